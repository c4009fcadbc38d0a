package app.shading;

/**
 * The regions of earlier scans come in through currentScan, alongside the maxima in maxList.
 */
public interface SpanRasterizer {
   /**
    * Fills the scanned span between the maxima given in maxList. The currentScan holds
    * the regions of previous scans.
    */
   public void rasterizeSpan (RenderContext renderContext,
                              float[][] maxList, float[] initialLeftIntersect, int maxIndex,
                              int whichMax, Region[] currentScan);

} // SpanRasterizer interface
