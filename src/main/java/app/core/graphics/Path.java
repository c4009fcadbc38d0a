package app.core.graphics;

/**
 * A path that a PathPainter strokes, fills and draws.
 */
public interface Path {
} // Path
