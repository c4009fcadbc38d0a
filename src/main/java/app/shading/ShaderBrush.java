package app.shading;

/**
 * This class is a Brush that wraps a Shader.
 */
public class ShaderBrush extends Brush {

   /**
    * The Shader associated with the ShaderBrush.
    */
   public Shader shader;

   /**
    * Constructor initializes the Shader reference to the provided shader.
    */
   public ShaderBrush (Shader shader)
   //============
   {
      super (4, 0.5f, 0.5f, 0.5f);
      this.shader = shader;
   }

   /**
    * Two ShaderBrushes are equal if their Shaders are equal.
    */
   @Override
   public boolean equals (Object o)
   //==============================
   {
      // Only the shader is compared, so the values passed to super play no part in equality.
      return o instanceof ShaderBrush && ((ShaderBrush) o).shader.equals(shader);
   }

   /**
    * The hash code of a ShaderBrush is the Shader hash code.
    */
   @Override
   public int hashCode ()
   //===================
   {
      // This agrees with equals, so equal brushes hash alike. The shader must be non-null here.
      return shader.hashCode();
   }

   public Shader getShader ()
   //============
   {
      return shader;
   }

} // ShaderBrush
