/*
 * Holds one integer count per bin for an AIDA 1D histogram, deriving height and errors from that
 * count alone; the x value passed to fill is ignored.
 */
package fi.jyu.phys.grain.binner;

import hep.aida.ref.histogram.binner.Binner1D;

/**
 * Binner1D implementation keeping integer entry counts per bin.
 *
 * @see hep.aida.ref.histogram.binner.Binner1D
 */
public abstract class GrainBinner1D
    implements Binner1D
{
  
    private int[] entries;
    private int bins;
  
    /**
     * Creates a GrainBinner1D object
     *
     * @param bins Number of bins
     */
    public GrainBinner1D(int bins)
    {
	// Zero bins is accepted and gives an empty array.
	if (bins < 0)
	    throw new IllegalArgumentException("Number of bins cannot be negative!!! "+bins);
      
	setNumberOfBins(bins);
    }
  
    public void fill(int bin, double x, double weight)
    {
	// The compound assignment narrows the sum to int, so a weight of 1.5 added to a count of 2
	// stores 3.
	entries[bin] += weight;
    }
  
    public void clear()
    {
	createArrays(bins);
    }
  
    public void setNumberOfBins(int bins)
    {
	this.bins = bins;
	// The array is replaced, so resizing also drops all counts.
	createArrays(bins);
    }
  
    public int entries(int bin)
    {
	return entries[bin];
    }
  
    public double height(int bin)
    {
	return entries[bin];
    }
  
    public double plusError(int bin)
    {
	// The error is the square root of the count: 9 entries give 3 above and 3 below.
	return Math.sqrt(entries[bin]);
    }
  
    public double minusError(int bin)
    {
	return Math.sqrt(entries[bin]);
    }
  
    public double mean(int bin)
    {
	return 0.0;
    }
  
    public double rms(int bin)
    {
	return 0.0;
    }
  
    public void scale(double param)
    {
    }
  
    public void setBinContent(int bin, int entries, double height, double plusError, double minusError, double mean, double rms)
    {
	this.entries[bin] = entries;
    }
  
    private void createArrays(int n)
    {
	entries = new int [ n ];
    }
  
}
