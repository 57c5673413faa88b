/*
 * Drives the event builder, tape and file output setup dialogs against the user preferences node,
 * reaching their components through private field names. clear removes every key before and after
 * each test, so stored values come only from the test itself. By the assertions, jButton1 stores
 * the fields and jButton2 or the close box leaves the preferences as they were. The file output
 * test clicks its button off the test thread, polls for an "Error" dialog, and then checks that
 * nothing was stored and the dialog stayed open.
 */
package fi.jyu.phys.grain.ui.sortSetupDialogs;

import static fi.jyu.phys.grain.ui.SwingTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.resources.GrainConstants;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The event builder and ANSI tape setup dialogs show the stored settings; OK stores the edits,
 * Cancel and the close box do not. A number field that holds no number stores nothing.
 */
public class GrainSetupDialogsTest {

    Preferences up = Preferences.userRoot().node(GrainConstants.GRAIN_ROOT_NODE);
    /**
     * Every key a test puts or a dialog may store. A key left out of this list would carry over
     * between tests and into the user's real settings.
     */
    static final String[] KEYS = {GrainConstants.RINGBUFFER_CONF, GrainConstants.GAINMATCH_FILE,
        GrainConstants.RATE_CONFIG, GrainConstants.ANSITAPE_INPUT_DEVICE,
        GrainConstants.ANSITAPE_INPUT_LIST, GrainConstants.ANSITAPE_INPUT_BSIZE,
        GrainConstants.ANSITAPE_INPUT_QSIZE, GrainConstants.ANSITAPE_ZIPPED_DATA,
        GrainConstants.FILE_OUTPUT_DIR, GrainConstants.FILE_OUTPUT_PREFIX};

    /**
     * It runs before and after each test, so a failing test leaves nothing behind either.
     */
    @Before
    @After
    public void clear() {
        for (String k : KEYS) up.remove(k);
    }

    /** Clicks the button on the event thread. */
    static void click(Object dialog, String button) throws Exception {
        final JButton b = field(dialog, button);
        // invokeAndWait means the click's handlers have finished before the caller reads the
        // preferences.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { b.doClick(); }
        });
    }

    @Test
    public void ringBufferDialogShowsAndStores() throws Exception {
        up.put(GrainConstants.RINGBUFFER_CONF, "/c/ringbuffer.conf");
        up.put(GrainConstants.GAINMATCH_FILE, "/c/gains");
        up.put(GrainConstants.RATE_CONFIG, "/c/rates");
        GrainTotalRingBufferSetupDialog d = new GrainTotalRingBufferSetupDialog(null, false);
        JTextField conf = field(d, "confTextField");
        JTextField gain = field(d, "gainTextField");
        JTextField rate = field(d, "rateTextField");
        assertEquals("/c/ringbuffer.conf", conf.getText());
        assertEquals("/c/gains", gain.getText());
        assertEquals("/c/rates", rate.getText());
        conf.setText("/x");
        // The edit to /x is dropped: jButton2 acts as Cancel.
        click(d, "jButton2");
        assertEquals("/c/ringbuffer.conf", up.get(GrainConstants.RINGBUFFER_CONF, null));

        d = new GrainTotalRingBufferSetupDialog(null, false);
        conf = field(d, "confTextField");
        conf.setText("/x");
        // WINDOW_CLOSING is what the close box sends; like Cancel, it stores nothing.
        d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        assertEquals("/c/ringbuffer.conf", up.get(GrainConstants.RINGBUFFER_CONF, null));

        d = new GrainTotalRingBufferSetupDialog(null, false);
        ((JTextField) field(d, "confTextField")).setText("/d/rb.conf");
        ((JTextField) field(d, "gainTextField")).setText("/d/gains");
        ((JTextField) field(d, "rateTextField")).setText("/d/rates");
        // jButton1 stores all three fields at once.
        click(d, "jButton1");
        assertEquals("/d/rb.conf", up.get(GrainConstants.RINGBUFFER_CONF, null));
        assertEquals("/d/gains", up.get(GrainConstants.GAINMATCH_FILE, null));
        assertEquals("/d/rates", up.get(GrainConstants.RATE_CONFIG, null));
    }

    @Test
    public void tapeDialogShowsAndStores() throws Exception {
        // Nothing stored: the defaults GrainRunSortFrame uses.
        GrainANSITapeInputHandlerSetupDialog d = new GrainANSITapeInputHandlerSetupDialog(null, false);
        // With nothing stored, the fields show /dev/nst0, an empty list, 16384 and 100, and the
        // box is unchecked.
        assertEquals("/dev/nst0", ((JTextField) field(d, "deviceTextField")).getText());
        assertEquals("", ((JTextField) field(d, "listTextField")).getText());
        assertEquals("16384", ((JTextField) field(d, "bsizeTextField")).getText());
        assertEquals("100", ((JTextField) field(d, "qsizeTextField")).getText());
        assertFalse(((JCheckBox) field(d, "zippedCheckBox")).isSelected());
        ((JTextField) field(d, "deviceTextField")).setText("/dev/nst1");
        ((JTextField) field(d, "listTextField")).setText("R1,R2");
        ((JTextField) field(d, "bsizeTextField")).setText("32768");
        ((JTextField) field(d, "qsizeTextField")).setText("50");
        ((JCheckBox) field(d, "zippedCheckBox")).setSelected(true);
        click(d, "jButton1");
        assertEquals("/dev/nst1", up.get(GrainConstants.ANSITAPE_INPUT_DEVICE, null));
        assertEquals("R1,R2", up.get(GrainConstants.ANSITAPE_INPUT_LIST, null));
        // The sizes are stored as numbers, so getInt reads back 32768 and 50 rather than text.
        assertEquals(32768, up.getInt(GrainConstants.ANSITAPE_INPUT_BSIZE, 0));
        assertEquals(50, up.getInt(GrainConstants.ANSITAPE_INPUT_QSIZE, 0));
        assertTrue(up.getBoolean(GrainConstants.ANSITAPE_ZIPPED_DATA, false));

        // A new dialog shows what the last OK stored.
        d = new GrainANSITapeInputHandlerSetupDialog(null, false);
        assertEquals("/dev/nst1", ((JTextField) field(d, "deviceTextField")).getText());
        assertEquals("32768", ((JTextField) field(d, "bsizeTextField")).getText());
        assertTrue(((JCheckBox) field(d, "zippedCheckBox")).isSelected());
        ((JTextField) field(d, "deviceTextField")).setText("/dev/st0");
        click(d, "jButton2");
        assertEquals("/dev/nst1", up.get(GrainConstants.ANSITAPE_INPUT_DEVICE, null));
    }

    /**
     * The loop below waits with no limit of its own; the timeout ends the test if no error dialog
     * ever appears.
     */
    @Test(timeout = 20000)
    public void fileOutputDialogRefusesTextForANumber() throws Exception {
        up.put(GrainConstants.FILE_OUTPUT_PREFIX, "R");
        // The stored prefix R is to be kept, since the dialog's edits include the non-number 16k.
        final GrainFileOutputHandlerSetupDialog d = new GrainFileOutputHandlerSetupDialog(null, false);
        ((JLabel) field(d, "dirLabel")).setText(System.getProperty("java.io.tmpdir"));
        ((JTextField) field(d, "prefixTextField")).setText("S");
        ((JTextField) field(d, "bsTextField")).setText("16k");
        final JButton close = field(d, "jButton13");
        // invokeLater leaves the test thread free to find and close the error dialog while the
        // click may still be waiting on it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { close.doClick(); }
        });
        JDialog error = null;
        // Polls every 100 ms through all windows for a showing JDialog titled "Error".
        while (error == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && "Error".equals(((JDialog) w).getTitle())) error = (JDialog) w;
        }
        // The prefix edit S was not stored and the directory stays unset, so the bad size stopped
        // the whole store.
        assertEquals("R", up.get(GrainConstants.FILE_OUTPUT_PREFIX, null));
        assertNull(up.get(GrainConstants.FILE_OUTPUT_DIR, null));
        final JDialog shown = error;
        // The dialog is disposed on the event thread and has closed before the check that follows.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { shown.dispose(); }
        });
        // The setup dialog is still displayable: the refused input kept it open.
        assertTrue(d.isDisplayable());
        d.dispose();
    }
}
