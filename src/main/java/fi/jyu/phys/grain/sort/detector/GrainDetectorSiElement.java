package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

/**
 * A single readout silicon strip.
 */
public class GrainDetectorSiElement extends GrainDetector
{
	/**
	 * Energy as a double.
	 */
	public double e;
	
	/**
	 * Strip number/index. 
	 */
	public int number;
	
	/** 
	 * Generate an invalid element.
	 */
	public GrainDetectorSiElement()
	{
		invalidate();
	}
	
	/**
	 * Generate a silicon strip element into position number, and supply it with data.
	 * @param number Position/number of the strip.
	 * @param data Data to be parsed.
	 */
	public GrainDetectorSiElement(int number, GrainGreatDatum data)
	{
		// Start from the reset state so that fields not set by feed keep their invalid marker
		// values.
		invalidate();
		feed(number, data);
	}

	/**
	 * Reset the state of this element.
	 */
	public void invalidate()
	{
		super.invalidate();
		// Minus one marks an element that has not been fed; valid strip numbers are zero or more.
		number = -1;
		e = -1;
	}
	
	/**
	 * Feed data to this element.  CHANNEL and offset are not used; the given number is
	 * stored as the element number. 
	 * @param number Element number of this element.
	 * @param data Data to be parsed for information of this element.
	 */
	public void feed(int number, GrainGreatDatum data)
	{
		super.feed(data);
		// The value is taken as is; no calibration is done here.
		e = data.value;
		this.number = number;
	}
}
