package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * PIN diode array of GREAT, 32 diodes.
 * Element n is connected to the TDR channel named by pin.channel.n in the file named
 * by great.config (defaults: great.properties).
 */
public class GrainDetectorPinArray extends GrainDetectorElementArray<GrainDetectorSiElement>
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorPinArray(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// Reads pin.channel.n from the great configuration, which the planar detector also uses;
		// only the prefix differs.
		super(offset, 32, p, tdrnames, "great", "pin.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorPinArray(int offset, GrainDetectorPinArray array)
	{
		// Takes the channel assignment from the given array instead of from properties and
		// aliases.
		super(offset, array);
	}

	GrainDetectorSiElement element(int number, GrainGreatDatum data)
	{
		// PIN hits are kept as plain silicon elements, number and energy.
		return new GrainDetectorSiElement(number, data);
	}
}
