package fi.jyu.phys.grain.ui.logger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record as time, level and message on one line.
 */
public class GrainLogFormatter extends Formatter {

  public String format(LogRecord record) {
    // %1$tT prints the record time as hours, minutes and seconds, e.g. 14:03:09; formatMessage
    // fills in the record's parameters.
    return String.format("%1$tT %2$s %3$s%n",
      record.getMillis(), record.getLevel().getName(), formatMessage(record));
  }
}
