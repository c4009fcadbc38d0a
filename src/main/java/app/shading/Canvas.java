package app.shading;

/**
 * The surface a PathPainter draws on.
 */
public interface Canvas {
} // Canvas
