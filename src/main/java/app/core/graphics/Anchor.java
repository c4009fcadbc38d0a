package app.core.graphics;

/**
 * The anchor point a PathPainter draws a label at.
 */
public interface Anchor {
} // Anchor
