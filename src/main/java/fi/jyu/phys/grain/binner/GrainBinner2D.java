/*
 * Two-dimensional counterpart of the 1D binner: an xBins by yBins table of integer counts, from
 * which height and both errors are derived. Per-bin means and RMS are reported as zero, and the x
 * and y values passed to fill are not used.
 */
package fi.jyu.phys.grain.binner;

import hep.aida.ref.histogram.binner.Binner2D;

/**
 * Binner2D implementation keeping integer entry counts per bin.
 *
 * @see hep.aida.ref.histogram.binner.Binner2D
 */
public class GrainBinner2D implements Binner2D {
  
    private int[][] entries;
    private int xBins;
    private int yBins;
  
    /**
     * Creates a Binner2D object
     */
    public GrainBinner2D(int xBins, int yBins) {
        if(xBins < 0)
            throw new IllegalArgumentException("Number of bins cannot be negative!!! "+xBins);
    
        if(yBins < 0)
            throw new IllegalArgumentException("Number of bins cannot be negative!!! "+yBins);
    
        setNumberOfBins(xBins, yBins);
    }
  
    public void fill(int xBin, int yBin, double x, double y, double weight) {
        // The compound assignment truncates the double sum back to int, so a weight of 0.7 on an
        // empty bin leaves it at 0.
        entries[xBin][yBin] += weight;
    }
  
    public void clear() {
        // Rebuilds the table at the stored size, so every count returns to zero.
        createArrays(xBins, yBins);
    }
  
    public void setNumberOfBins(int xBins, int yBins) {
        this.xBins = xBins;
        this.yBins = yBins;
        createArrays(xBins, yBins);
    }
  
    public int entries(int xBin, int yBin) {
        return entries[xBin][yBin];
    }
  
    public double height(int xBin, int yBin) {
        return entries[xBin][yBin];
    }
  
    public double plusError(int xBin, int yBin) {
        // Square root of the count: 25 entries give an error of 5 each way.
        return Math.sqrt(entries[xBin][yBin]);
    }
  
    public double minusError(int xBin, int yBin) {
        return Math.sqrt(entries[xBin][yBin]);
    }
  
    public double meanX(int xBin, int yBin) {
        return 0.0;
    }
  
    public double meanY(int xBin, int yBin) {
        return 0.0;
    }
  
    public double rmsX(int xBin, int yBin) {
        return 0.0;
    }
  
    public double rmsY(int xBin, int yBin) {
        return 0.0;
    }
  
    public void scale(double param) {
    }
  
    public void setBinContent(int xBin, int yBin, int entries, double height, double plusError, double minusError, double meanX, double rmsX, double meanY, double rmsY) {
        // Only the count is stored; the other arguments are dropped.
        this.entries[xBin][yBin] = entries;
    }
  
    private void createArrays(int xBins, int yBins) {
        entries = new int [ xBins ] [ yBins ];
    }
  
}
