package app.shading;

/**
 * A region of an earlier scan, as SpanRasterizer takes them.
 */
public interface Region {
} // Region
