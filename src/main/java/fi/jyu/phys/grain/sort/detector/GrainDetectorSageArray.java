package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * SAGE silicon array, 96 channels.
 * Element n is connected to the TDR channel named by sage.channel.n in the file named
 * by sage.config (defaults: sage.properties).
 */
public class GrainDetectorSageArray extends GrainDetectorElementArray<GrainDetectorSiElement>
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorSageArray(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// 96 elements, each placed through its sage.channel.n alias; "sage" selects the
		// configuration file key.
		super(offset, 96, p, tdrnames, "sage", "sage.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorSageArray(int offset, GrainDetectorSageArray array)
	{
		// Takes the channel assignment from the given array instead of from properties and
		// aliases.
		super(offset, array);
	}

	GrainDetectorSiElement element(int number, GrainGreatDatum data)
	{
		// SAGE hits are kept as plain silicon elements, number and energy.
		return new GrainDetectorSiElement(number, data);
	}
}
