package fi.jyu.phys.grain.ui.logger;

import fi.jyu.phys.grain.resources.GrainConstants;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.prefs.Preferences;

/**
 * Passes the records at or above the level named by the preference "loglevel" (node /grain),
 * INFO when it is not set. The level is read when the filter is made.
 */
public class GrainLogFilter implements Filter {

  Level level;

  public GrainLogFilter() {
    Preferences up = Preferences.userRoot().node(GrainConstants.GRAIN_ROOT_NODE);
    // Level.parse takes a name such as "FINE" or an integer value; an unknown name throws
    // IllegalArgumentException here. A changed preference takes effect only in a new filter.
    level = Level.parse(up.get(GrainConstants.LOGLEVEL, "INFO"));
  }

  public boolean isLoggable(LogRecord record) {
    // Compared by intValue, so custom levels fall between the standard ones by number.
    return record.getLevel().intValue() >= level.intValue();
  }
}
