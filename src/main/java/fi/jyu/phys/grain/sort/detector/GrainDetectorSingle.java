package fi.jyu.phys.grain.sort.detector;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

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

	void readUserProperties(Properties p, Properties prop, String key)
	{
		Logger log = Logger.getLogger("fi.jyu.phys.grain");

		// The key names a file path; when it is absent, only the bundled defaults are used.
		String s = p.getProperty(key);
		if (s != null) {
			try {
				File f = new File(s);
				// A relative path is resolved against the configs_path user preference, keeping
				// only the file name. For example, "sub/a.cfg" becomes configs_path + "a.cfg".
				// When configs_path is not a directory, the relative path is used as given.
				if (!f.isAbsolute()) {
					Preferences up = Preferences.userRoot().node("/grain");
					File d = new File(up.get("configs_path", ""));
					if (d.isDirectory()) {
						String ds = d.getAbsolutePath();
						if (!ds.endsWith(File.separator))
							ds+=File.separator;
						f = new File(ds+f.getName());
					}
				}
				log.info("Loading "+key+" from " + f);
				// Any failure is logged and swallowed, so the defaults fill in every key
				// afterwards.
				prop.load(new FileInputStream(f));
			} catch (Exception e) {
				log.severe("Loading "+key+" failed.");
			}
		} else log.info("Using default "+key+".");
	}

	void readDefaultProperties(Properties prop, String defaults)
	{
		ResourceBundle rb = ResourceBundle.getBundle(defaults);
		Enumeration keys = rb.getKeys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = rb.getString(key);
			// User values win; defaults only fill keys that are not yet present.
			if (!prop.containsKey(key)) prop.put(key, value);
		}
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
