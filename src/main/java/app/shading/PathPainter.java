package app.shading;

import app.core.graphics.Anchor;
import app.core.graphics.Path;
import app.core.graphics.Stroke;

/**
 * Every method takes the target Canvas first and returns void, so no outcome comes back to the
 * caller, not even from hitTestPath. Filling and drawing outlines take a dotsPerInch value.
 * Stroking takes a width and a Stroke. strokeOutlineJoined adds an int join style.
 */
public interface PathPainter {
   /**
    * Strokes the given <code>Path</code> with the given <code>width</code> and
    * <code>Stroke</code>.
    */
   public void strokePath (Canvas canvas, Path path, float width, Stroke stroke);

   /**
    * Fills the outline in the given <code>Path</code>.
    */
   public void fillOutline (Canvas canvas, Path path, float dotsPerInch);

   /**
    * Draws the outline in the given <code>Path</code>.
    */
   public void drawOutline (Canvas canvas, Path path, float dotsPerInch);

   /**
    * Clips later drawing to the interior of the given <code>Path</code>.
    */
   public void clipOutline (Canvas canvas, Path path);

   /**
    * Resets the given <code>Path</code>.
    */
   public void resetPath (Canvas canvas, Path path);

   /**
    * Tests the given <code>Path</code> against a pick within <code>pickDistance</code>.
    */
   public void hitTestPath (Canvas canvas, Path path, float pickDistance);

   /**
    * Blends the given <code>Path</code>.
    */
   public void blendPath (Canvas canvas, Path path);

   /**
    * Strokes the <code>Path</code> using the indicated join style.
    */
   public void strokeOutlineJoined (Canvas canvas, Path path, float width, int join, Stroke stroke);

   /**
    * Prepares the indicated outline <code>Path</code> for subsequent drawing.
    */
   public void prepareOutline (Canvas canvas, Path path);

   /**
    * Shades the given <code>Path</code> within the tolerance <code>truline</code>.
    */
   public void shadePath (Canvas canvas, Path path, float truline);

   /**
    * Draws the provided string label for the given <code>Path</code> at the indicated
    * anchor-point using the indicated canvas.
    */
   public void drawLabeledPath (Canvas canvas, Path path, Anchor anchor, String label);

} // PathPainter interface
