package fi.jyu.phys.grain.sort.detector;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A detector which is represented with single channel in tdr. This includes for example plastic TAC.
 */
public class GrainDetectorSingle extends GrainDetector
{
	/**
	 * Channel number which is interpreted as connected to this detector.
	 */
	int chl;

	/**
	 * Build detector skeleton.
	 */
	public GrainDetectorSingle()
	{
	}
	
	/**
	 * Build detector skeleton from another detector.
	 * @param single Another single detector.
	 */
	public GrainDetectorSingle(GrainDetectorSingle single)
	{
		// Only the channel link is copied; the runtime state is not.
		this.chl = single.chl;
	}

	void fillChannelTable(Properties prop, HashMap<String, Integer> tdrnames, String key)
	{
		Logger log = Logger.getLogger("fi.jyu.phys.grain");
		// The key must exist, either from the user file or from the defaults, or this line throws.
		// "none" leaves chl unchanged.
		if (prop.getProperty(key).equalsIgnoreCase("none"))
			log.fine("Connecting parameter "+key+" -> None.");
		else if (tdrnames.containsKey(prop.getProperty(key))) {
			chl = tdrnames.get(prop.getProperty(key));
			log.fine("Connecting parameter "+key+" -> "+prop.getProperty(key)+" -> "+chl+".");
		}
		else {
			// An unknown alias leaves chl at its previous value, which is zero for a new detector.
			log.severe("No information for "+prop.getProperty(key)+" in tdrnames, requested for "+key+".");
		}
	}
	
	/**
	 * Does the single channel represent the given channel number. 
	 * @param channel Channel number to test for.
	 * @return True if channel numbers match.
	 */
	@Override
	public boolean contains(int channel)
	{
		return channel == chl;
	}
}
