package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Base class of the detectors and their elements. A detector owns the TDR channels from offset
 * up to, but not including, limit unless a subclass says otherwise.
 */
public abstract class GrainDetector
{
	/**
	 * First TDR channel, number of channels and first channel after the detector.
	 */
	int offset, span, limit;

	/**
	 * Clock of the last datum fed, -1 when none.
	 */
	public long time;

	/**
	 * Reset the state of this detector.
	 */
	public void invalidate()
	{
		// -1 means no datum has been fed since the last invalidate().
		time = -1;
	}

	/**
	 * Feed data to this detector.
	 * @param data Data to be parsed.
	 */
	public void feed(GrainGreatDatum data)
	{
		// Only the clock is kept here. An override that does not call this leaves time as it was.
		time = data.clock;
	}

	/**
	 * Does this detector own the given channel.
	 * @param channel Channel number to test for.
	 * @return True if offset &lt;= channel &lt; limit.
	 */
	public boolean contains(int channel)
	{
		// The range is half-open: offset 10 with limit 42 owns channels 10 to 41.
		return offset <= channel && channel < limit;
	}

	/**
	 * p is the user configuration, key names a file path in it, and the loaded values go into
	 * prop. Call this before readDefaultProperties so defaults only fill gaps.
	 */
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
		// A missing bundle throws MissingResourceException, which nothing in this method catches.
		ResourceBundle rb = ResourceBundle.getBundle(defaults);
		Enumeration keys = rb.getKeys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = rb.getString(key);
			// User values win; defaults only fill keys that are not yet present.
			if (!prop.containsKey(key)) prop.put(key, value);
		}
	}
}
