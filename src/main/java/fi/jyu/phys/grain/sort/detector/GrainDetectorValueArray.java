package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.Arrays;

/**
 * Array with fixed channels from offset up to, but not including, offset+span that keeps the
 * value of each channel.
 */
public abstract class GrainDetectorValueArray extends GrainDetectorArray
{
	/**
	 * Value of each channel from the offset on, -1 for a channel with no hit.
	 */
	public double[] e;

	/**
	 * Fold of the array.
	 */
	public int fold;

	/**
	 * Create array of span channels from offset.
	 * @param offset TDR offset of the array.
	 * @param span Number of channels.
	 */
	GrainDetectorValueArray(int offset, int span)
	{
		this.offset = offset;
		this.span = span;
		// One past the last channel: offset 100, span 8 covers 100 to 107.
		limit = offset+span;
		e = new double[span];
		// A new array starts as after a reset, every channel at -1.
		invalidate();
	}

	/**
	 * Reset the state of this array.
	 */
	public void invalidate()
	{
		super.invalidate();
		Arrays.fill(e, -1);
	}

	/**
	 * Feed data to this array. A later hit on a channel replaces the earlier value.
	 * @param data Data to be parsed.
	 */
	public void feed(GrainGreatDatum data)
	{
		super.feed(data);
		// Counts every hit, so two hits on one channel add 2 to fold while e keeps only the later
		// value.
		fold++;
		e[channel2nro(data.channel)] = data.value;
	}
}
