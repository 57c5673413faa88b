package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * Double-sided silicon strip detectors of GREAT, 208 strips.
 * Element n is connected to the TDR channel named by dssd.channel.n in the file named
 * by great.config (defaults: great.properties).
 */
public class GrainDetectorDSSD extends GrainDetectorElementArray<GrainDetectorStrip>
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorDSSD(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// Elements 0 to 207 are read from keys dssd.channel.0 to dssd.channel.207 and looked up
		// through the table.
		super(offset, 208, p, tdrnames, "great", "dssd.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorDSSD(int offset, GrainDetectorDSSD array)
	{
		// The table is shared with array, so both map channels to the same strips.
		super(offset, array);
	}

	GrainDetectorStrip element(int number, GrainGreatDatum data)
	{
		// The strip gets both the raw TDR channel and its element number, in that order.
		return new GrainDetectorStrip(data.channel, number, data);
	}
}
