package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

/**
 * Detector module for a silicon strip.  Silicon strip may have front and back
 * side detectors with strip position deduced from channel number.
 */
public class GrainDetectorStrip extends GrainDetector
{
	/**
	 * Calibrated energy as a double.
	 */
	public double e;
	
	/**
	 * Original energy as a double.
	 */
	public double oe;

	/**
	 * Value as a double.
	 */
	public double value;

	/**
	 * Original value as a double with no calibration.
	 */
	public double ovalue;
	
	/**
	 * Channel number of this strip.
	 */
	public int channel;
	
	/**
	 * Strip coordinate on strip array.
	 */
	public int coord;
	
	/**
	 * Create strip with given offset and span (width in channels used for this strip).
	 * @param offset TDR offset for the strip.
	 */
	public GrainDetectorStrip(int offset)
	{
		// Span is one channel, so limit is offset plus one. The offset field itself is not stored
		// here.
		span = 1;
		invalidate();
		limit = offset+span;
	}

	/**
	 * Create new detector strip from given data block and with given strip index.
	 * @param offset TDR offset of the strip.
	 * @param coordinate Strip coordinate on strip array.
	 * @param data Data to be parsed.
	 */
	public GrainDetectorStrip(int offset, int coordinate, GrainGreatDatum data)
	{
		span = 1;
		invalidate();
		limit = offset+span;
		// The coordinate comes from the caller; it is not derived from the channel.
		feed(data, coordinate);
	}
	
	/**
	 * Reset the state of this strip.
	 */
	public void invalidate()
	{
		super.invalidate();
		channel = -1;
		coord = -1;
		oe = e = -1.0;
		ovalue = value = -1.0;
	}
	
	/**
	 * Feed data to this strip.  
	 * @param data Data to be parsed for information of this strip.
	 * @param coordinate Strip coordinate on strip array.
	 */
	public void feed(GrainGreatDatum data, int coordinate)
	{
		super.feed(data);
		// Calibrated and raw values start out equal. The e/value pair and the oe/ovalue pair are
		// separate fields.
		e = value = data.value;
		oe = ovalue = data.orig;
		channel = data.channel;
		coord = coordinate;
	}
}
