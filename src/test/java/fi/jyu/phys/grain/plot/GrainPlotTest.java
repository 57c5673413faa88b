/*
 * Builds a panel holding one plot of a 100-bin histogram and drives it as a user would: toolbar
 * buttons and keys change the plot's limits, a mouse drag marks a region whose integral is read
 * back, and the draw-option dialog is scrolled to its last entry. Painting into an off-screen
 * image is what makes the plot refit a fitted y range and compute the dragged integral.
 */
package fi.jyu.phys.grain.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.histoadapter.GrainAidaAdapter;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotAdapterListModel;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotDrawOptionDialog;
import fi.jyu.phys.grain.ui.SwingTestSupport;

import hep.aida.IAnalysisFactory;
import hep.aida.IHistogram1D;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.Before;
import org.junit.Test;

public class GrainPlotTest {

    IHistogram1D h;
    GrainPlotPanel panel;
    GrainPlot plot;
    Rectangle2D.Double l;

    /** 100 bins over 0..100: bin 10 holds 50 counts, bin 50 holds 10. */
    @Before
    public void setUp() {
        IAnalysisFactory af = IAnalysisFactory.create();
        h = af.createHistogramFactory(af.createTreeFactory().create()).createHistogram1D("H", 100, 0, 100);
        h.fill(10.5, 50);
        h.fill(50.5, 10);
        panel = new GrainPlotPanel();
        plot = new GrainPlot(new GrainAidaAdapter(h, "/H"));
        panel.addPlot(plot, "/H");
        // l is fetched once here and read after every action, so the plot must change this
        // rectangle in place for the asserts to see new limits.
        l = plot.getDA2D().getLimits();
    }

    /**
     * Calls keyPressed on the panel directly, so no focus is needed.
     */
    private void key(int code) {
        panel.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * BufferedImage rejects a zero width or height, so the data area must be given a size before
     * this is called.
     */
    private void paint() {
        GrainPlotDataArea2D da = plot.getDA2D();
        da.paint(new BufferedImage(da.getWidth(), da.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    private void assertLimits(double x, double w, double y, double hh) {
        assertEquals(x, l.x, 1e-9);
        assertEquals(w, l.width, 1e-9);
        assertEquals(y, l.y, 1e-9);
        assertEquals(hh, l.height, 1e-9);
    }

    @Test
    public void toolbarAndKeysChangeLimits() {
        // 55 here and 110 later are 1.1 times the highest bin, 50 and then 100.
        assertLimits(0, 100, 0, 55);
        Component[] b = ((Container)plot.toolbar.getComponent(0)).getComponents();
        // left, right, up, down, expand, reset
        ((JButton)b[0]).doClick();
        // Left moves x by a quarter of the width, 100/4 = 25; up halves the height and down
        // doubles it.
        assertLimits(-25, 100, 0, 55);
        ((JButton)b[1]).doClick();
        ((JButton)b[2]).doClick();
        assertLimits(0, 100, 0, 27.5);
        ((JButton)b[3]).doClick();
        ((JButton)b[3]).doClick();
        assertLimits(0, 100, 0, 110);
        key(KeyEvent.VK_PAGE_UP);
        // Page Up keeps the middle half of the x range: 0..100 becomes 25..75.
        assertLimits(25, 50, 0, 110);
        ((JButton)b[4]).doClick();
        // This button turns height 110 into 11 and End below turns 55 into 11, so the result is
        // not a fixed factor of the old height.
        assertLimits(25, 50, 0, 11);
        ((JButton)b[5]).doClick();
        assertLimits(0, 100, 0, 55);

        // The keys reach every plot of the panel
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_DOWN);
        assertLimits(-25, 100, 0, 110);
        key(KeyEvent.VK_RIGHT);
        key(KeyEvent.VK_UP);
        key(KeyEvent.VK_PAGE_DOWN);
        assertLimits(-50, 200, 0, 55);
        key(KeyEvent.VK_PAGE_UP);
        key(KeyEvent.VK_PAGE_UP);
        key(KeyEvent.VK_END);
        assertLimits(25, 50, 0, 11);
        key(KeyEvent.VK_HOME);
        assertLimits(0, 100, 0, 55);

        // A fitted y range follows the histogram as it grows; one set by hand stays
        plot.getDA2D().setSize(200, 100);
        h.fill(10.5, 50);
        paint();
        assertLimits(0, 100, 0, 110);
        key(KeyEvent.VK_UP);
        h.fill(10.5, 50);
        paint();
        assertLimits(0, 100, 0, 55);
    }

    @Test
    public void draggedRegionShowsIntegral() {
        GrainPlotDataArea2D da = plot.getDA2D();
        da.setSize(200, 100);
        // Pixels 20 and 121 are x = 10 and 60.5: bins 10 to 60
        da.dispatchEvent(new MouseEvent(da, MouseEvent.MOUSE_PRESSED, 0, 0, 121, 50, 1, false));
        da.dispatchEvent(new MouseEvent(da, MouseEvent.MOUSE_DRAGGED, 0, 0, 20, 50, 1, false));
        paint();
        assertEquals(60, da.integral);
        assertEquals(new GrainPlotROI(new Point2D.Double(10, 0), new Point2D.Double(60.5, 0)).integrate(h), da.integral);
        // Ends beyond the axis stop at its edges: under- and overflow are not summed
        h.fill(-5, 7);
        h.fill(150, 3);
        assertEquals(60, new GrainPlotROI(new Point2D.Double(-20, 0), new Point2D.Double(150, 0)).integrate(h));
        assertEquals(0, new GrainPlotROI(new Point2D.Double(120, 0), new Point2D.Double(150, 0)).integrate(h));
        key(KeyEvent.VK_ESCAPE);
        assertNull(da.roi);
    }

    /** Draw Options scrolls to the last of many histograms. */
    @Test
    public void drawOptionsReachesEveryEntry() throws Exception {
        Vector<GrainAidaAdapter> v = new Vector<GrainAidaAdapter>();
        // Twenty entries share one histogram and differ only in path.
        for (int i = 0; i < 20; i++) v.add(new GrainAidaAdapter(h, "/H" + i));
        GrainPlotDrawOptionDialog d = new GrainPlotDrawOptionDialog(null, false, new GrainPlotAdapterListModel(v));
        JList list = SwingTestSupport.field(d, "histogramList");
        // The list is laid out again on the event thread once its model is set
        SwingTestSupport.flush();
        SwingTestSupport.flush();
        list.ensureIndexIsVisible(19);
        assertTrue(list.getVisibleRect().intersects(list.getCellBounds(19, 19)));
        d.dispose();
    }
}
