package app.shading;

/**
 * The state a SpanRasterizer renders with.
 */
public interface RenderContext {
} // RenderContext
