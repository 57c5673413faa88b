package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * Planar germanium strip detector of GREAT, 48 strips.
 * Element n is connected to the TDR channel named by planar.channel.n in the file named
 * by great.config (defaults: great.properties).
 */
public class GrainDetectorPlanarGe extends GrainDetectorElementArray<GrainDetectorStrip>
{
	/**
	 * Create array and connect its elements through the alias table.
	 * @param offset TDR offset of the array.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorPlanarGe(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		// Shares the great configuration with the PIN array; the planar.channel. prefix keeps
		// their keys apart.
		super(offset, 48, p, tdrnames, "great", "planar.channel.");
	}

	/**
	 * Create array with the same channels as another array.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	public GrainDetectorPlanarGe(int offset, GrainDetectorPlanarGe array)
	{
		// Takes the channel assignment from the given array instead of from properties and
		// aliases.
		super(offset, array);
	}

	GrainDetectorStrip element(int number, GrainGreatDatum data)
	{
		// Unlike the other arrays, each strip also keeps the TDR channel of its hit besides its
		// number.
		return new GrainDetectorStrip(data.channel, number, data);
	}
}
