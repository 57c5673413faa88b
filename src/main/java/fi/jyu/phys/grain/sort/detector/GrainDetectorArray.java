package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.resources.GrainConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A detector made of numbered elements. The element of a channel comes from the channel table
 * when one is filled, else from the channel's place after the offset.
 */
public abstract class GrainDetectorArray extends GrainDetector
{
	/**
	 * Element number of each TDR channel, -1 for a channel not connected. Null for an array
	 * with fixed channels.
	 */
	int[] chltable;

	/**
	 * Connect elements first to last-1 to the TDR channels named by the keys prefix+number. A
	 * missing key or "none" connects nothing.
	 * @param prop Channel names of the elements.
	 * @param tdrnames TDR alias manager.
	 * @param first First element number.
	 * @param last Element number after the last one.
	 * @param prefix Key of an element without its number.
	 */
	void fillChannelTable(Properties prop, HashMap<String, Integer> tdrnames, int first, int last, String prefix)
	{
		Logger log = Logger.getLogger("fi.jyu.phys.grain");
		// The table is indexed by TDR channel, and -1 means unconnected. A new table replaces any
		// earlier one.
		chltable = new int[GrainConstants.MAX_CHL];
		Arrays.fill(chltable, -1);
		for (int i = first; i < last; i++) {
			String key = prefix+i;
			// A missing key counts as "none", compared case-insensitively.
			String name = prop.getProperty(key, "none");
			if (name.equalsIgnoreCase("none"))
				log.fine("Connecting parameter "+key+" -> None.");
			else if (tdrnames.containsKey(name)) {
				// The alias must map to 0 to MAX_CHL - 1, or this throws. If two keys name one
				// channel, the later element number wins.
				chltable[tdrnames.get(name)] = i;
				log.fine("Connecting parameter "+key+" -> "+name+" -> "+tdrnames.get(name)+".");
			}
			else log.severe("No information for "+name+" in tdrnames, requested for "+key+".");
		}
	}

	/**
	 * Element number of a channel.
	 * @param channel TDR channel number.
	 * @return Element number, -1 when the channel is not connected to this array.
	 */
	public int channel2nro(int channel)
	{
		// With a table, offset and limit play no part, and channels outside the table give -1
		// instead of throwing.
		if (chltable != null)
			return channel >= 0 && channel < chltable.length ? chltable[channel] : -1;
		// An offset below zero leaves the array with no channels.
		return offset >= 0 && offset <= channel && channel < limit ? channel-offset : -1;
	}

	/**
	 * Is the channel connected to an element of this array.
	 * @param channel Channel number to test for.
	 * @return True if the channel has an element number.
	 */
	@Override
	public boolean contains(int channel)
	{
		// This replaces the base range check: with a table, a channel outside offset to limit can
		// still belong.
		return channel2nro(channel) >= 0;
	}
}
