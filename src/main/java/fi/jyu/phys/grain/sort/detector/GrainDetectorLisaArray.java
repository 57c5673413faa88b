package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * Lisa silicon array, 64 channels.
 * Element n is connected to the TDR channel named by lisa.channel.n in the file named
 * by lisa.config (defaults: lisa.properties).
 */
public class GrainDetectorLisaArray extends GrainDetectorElementArray<GrainDetectorSiElement>
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorLisaArray(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// 64 elements, each placed through its lisa.channel.n alias; "lisa" selects the
		// configuration file key.
		super(offset, 64, p, tdrnames, "lisa", "lisa.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorLisaArray(int offset, GrainDetectorLisaArray array)
	{
		// Takes the channel assignment from the given array instead of from properties and
		// aliases.
		super(offset, array);
	}

	/**
	 * Lisa hits are kept as plain silicon elements, number and energy.
	 */
	GrainDetectorSiElement element(int number, GrainGreatDatum data)
	{
		return new GrainDetectorSiElement(number, data);
	}
}
