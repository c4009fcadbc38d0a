package app.core.graphics;

/**
 * The stroke a PathPainter strokes a path with.
 */
public interface Stroke {
} // Stroke
