/*
 * Checks that the log pane keeps only records at or above the stored loglevel, and that with no
 * stored loglevel the cut-off is INFO. Each filter is set after its preference change, and the
 * pane is read once on the event thread's side, after a flush.
 */
package fi.jyu.phys.grain.ui.logger;

import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.resources.GrainConstants;
import fi.jyu.phys.grain.ui.SwingTestSupport;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Test;

/**
 * The log pane as the windows set it up: handler, formatter and the loglevel filter.
 */
public class GrainLogPaneHandlerTest {

    Preferences up = Preferences.userRoot().node(GrainConstants.GRAIN_ROOT_NODE);

    @After
    public void tearDown() {
        // The test writes to the real user preferences node, so the loglevel is removed even when
        // the test fails.
        up.remove(GrainConstants.LOGLEVEL);
    }

    @Test
    public void paneShowsRecordsAtOrAboveLoglevel() throws Exception {
        JTextPane pane = new JTextPane();
        GrainLogPaneHandler h = new GrainLogPaneHandler(pane);
        h.setFormatter(new GrainLogFormatter());
        Logger logger = Logger.getLogger("fi.jyu.phys.grain.logtest");
        // Parent handlers are off so records reach only this pane, and the level is ALL so that
        // only the handler's filter decides.
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(h);

        up.put(GrainConstants.LOGLEVEL, "WARNING");
        h.setFilter(new GrainLogFilter());
        logger.info("one below");
        logger.warning("one at");
        logger.severe("one above");
        // Without the preference the level is INFO.
        up.remove(GrainConstants.LOGLEVEL);
        h.setFilter(new GrainLogFilter());
        logger.fine("two below");
        logger.info("two at");
        // Anything the handler queued on the event thread has run before the pane is read.
        SwingTestSupport.flush();
        String text = pane.getText();
        // Each line is a time (hh:mm:ss), the level and the message, ending in any line break
        // (\R); FINE and the first INFO must be absent.
        assertTrue(text, text.matches(
            "\\d\\d:\\d\\d:\\d\\d WARNING one at\\R\\d\\d:\\d\\d:\\d\\d SEVERE one above\\R"
            + "\\d\\d:\\d\\d:\\d\\d INFO two at\\R"));
    }
}
