package fi.jyu.phys.grain.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The monitor's status stays OK until Cancel, which sets the cancel status and closes it.
 * (Closing by itself is tested through Save Spectra in GrainRunSortFrameTest.)
 */
public class GrainProgressMonitorTest {

    @Test
    public void cancelSetsTheStatus() throws Exception {
        final GrainProgressMonitor m = new GrainProgressMonitor(null, false);
        m.setTitleMessage("Title", "Message");
        // The status is OK before the dialog is shown, so only Cancel can change it.
        assertEquals(GrainProgressMonitor.RET_OK, m.getReturnStatus());
        // invokeAndWait returns only after the dialog is shown and, below, after the click has
        // run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { m.setVisible(true); }
        });
        final JButton cancel = SwingTestSupport.field(m, "cancelButton");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { cancel.doClick(); }
        });
        SwingTestSupport.flush();
        assertEquals(GrainProgressMonitor.RET_CANCEL, m.getReturnStatus());
        assertFalse(m.isVisible());
    }
}
