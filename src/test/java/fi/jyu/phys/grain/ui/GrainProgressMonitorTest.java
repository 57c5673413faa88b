package fi.jyu.phys.grain.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The monitor closes when told to, even when told before its modal display, and Cancel sets
 * the cancel status.
 */
public class GrainProgressMonitorTest {

    @Test(timeout = 20000)
    public void closesWhenToldBeforeShownAndCancels() throws Exception {
        final GrainProgressMonitor m = new GrainProgressMonitor(null, true);
        assertEquals(GrainProgressMonitor.RET_OK, m.getReturnStatus());
        // As in GrainRunSortFrame: the job's timer ends it from another thread while the event
        // thread is on its way to the modal display.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Thread t = new Thread() {
                    public void run() { m.doClose(GrainProgressMonitor.RET_OK); }
                };
                t.start();
                try { t.join(); } catch (InterruptedException e) {}
                m.setVisible(true);
            }
        });
        assertFalse(m.isVisible());

        final GrainProgressMonitor c = new GrainProgressMonitor(null, false);
        c.setTitleMessage("Title", "Message");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { c.setVisible(true); }
        });
        final JButton cancel = SwingTestSupport.field(c, "cancelButton");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { cancel.doClick(); }
        });
        SwingTestSupport.flush();
        assertEquals(GrainProgressMonitor.RET_CANCEL, c.getReturnStatus());
        assertFalse(c.isVisible());
    }
}
