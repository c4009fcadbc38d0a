/*
 * An immutable colour value: kind and the three channels are set once by the constructor and never
 * change, and no range check is made.
 */
package app.shading;

/**
 * A Brush: its kind and its red, green and blue (0 to 1).
 */
public class Brush {

   public final int kind;
   public final float red;
   public final float green;
   public final float blue;

   public Brush (int kind, float red, float green, float blue)
   {
      this.kind = kind;
      this.red = red;
      this.green = green;
      this.blue = blue;
   }

} // Brush
