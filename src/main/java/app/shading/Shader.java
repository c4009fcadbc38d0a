package app.shading;

/**
 * A Shader that a ShaderBrush wraps.
 */
public class Shader {
} // Shader
