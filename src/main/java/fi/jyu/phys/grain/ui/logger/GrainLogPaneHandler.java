package fi.jyu.phys.grain.ui.logger;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Log handler that appends each formatted record to a text pane. Records may come from any
 * thread; the pane is changed on the event thread.
 */
public class GrainLogPaneHandler extends Handler {

  JTextPane pane;

  public GrainLogPaneHandler(JTextPane pane) {
    this.pane = pane;
  }

  public void publish(LogRecord record) {
    // Level and filter are checked on the publishing thread, before any formatting work.
    if (!isLoggable(record)) return;
    // A formatter must be set before the first record arrives. Formatting here fixes the text
    // before it is queued.
    final String s = getFormatter().format(record);
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Document doc = pane.getDocument();
          // Inserted at the length read on the event thread, so records appear in the order they
          // were queued.
          try { doc.insertString(doc.getLength(), s, null); }
          catch (BadLocationException e) { e.printStackTrace(); }
        }
      });
  }

  public void flush() {}

  public void close() {}
}
