package fi.jyu.phys.grain.sort.detector;

import java.util.HashMap;
import java.util.Properties;

/**
 * Jurogam2 germanium array, 96 channels.
 * Element n is connected to the TDR channel named by jurogam2.channel.n in the file named
 * by jurogam2.config (defaults: jurogam2.properties).
 */
public class GrainDetectorJurogam2Array extends GrainDetectorGermaniumArray
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorJurogam2Array(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// 96 elements, each placed through its jurogam2.channel.n alias; "jurogam2" selects the
		// configuration file key.
		super(offset, 96, p, tdrnames, "jurogam2", "jurogam2.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorJurogam2Array(int offset, GrainDetectorJurogam2Array array)
	{
		// Takes the channel assignment from the given array instead of from properties and
		// aliases.
		super(offset, array);
	}
}
