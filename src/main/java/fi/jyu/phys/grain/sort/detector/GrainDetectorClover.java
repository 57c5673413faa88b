package fi.jyu.phys.grain.sort.detector;

import java.util.HashMap;
import java.util.Properties;

/**
 * Clover germanium detector of GREAT, 32 channels.
 * Element n is connected to the TDR channel named by clover.channel.n in the file named
 * by great.config (defaults: great.properties).
 */
public class GrainDetectorClover extends GrainDetectorGermaniumArray
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorClover(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// Elements 0 to 31 are read from keys clover.channel.0 to clover.channel.31. The lookup
		// goes through the table, not the offset.
		super(offset, 32, p, tdrnames, "great", "clover.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorClover(int offset, GrainDetectorClover array)
	{
		// The channel table of array is shared. The offset is stored but is not used for lookup
		// while a table is set.
		super(offset, array);
	}
}
