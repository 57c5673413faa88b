/*
 * Drives the main window through its menu bar and tree as a user would: buttons are found by their
 * text, showing dialogs are picked from all open windows, tree rows are found by node name and
 * clicked with synthesized mouse events. Each step that touches Swing runs through edt on the
 * event thread, and each frame a test makes is recorded in frames so tearDown stops its timer and
 * disposes it. The tests cover plotting, column layouts, printing, the view and draw dialogs,
 * locking, the Sort window sharing the main tree, and an acquisition replayed from a file named by
 * the usb.replay property.
 */
package fi.jyu.phys.grain.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.GrainBootstrap;
import fi.jyu.phys.grain.acquisition.GrainSingleChannelHistogrammer;
import fi.jyu.phys.grain.histoadapter.GrainAidaAdapter;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotCustomViewDialog;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotDrawOptionDialog;

import hep.aida.IHistogram1D;
import hep.aida.ITree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrainMainFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every frame a test creates must be added here, or tearDown leaves its timer running and the
     * window undisposed.
     */
    List<GrainMainFrame> frames = new ArrayList<GrainMainFrame>();

    /**
     * Like Runnable but allowed to throw checked exceptions, so the test lambdas can call throwing
     * code directly.
     */
    interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the event thread and waits for it. */
    static void edt(final Job j) throws Exception {
        // A one-element array because the anonymous Runnable can only capture effectively final
        // locals, yet must hand an exception back out.
        final Exception[] e = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    j.run();
                } catch(Exception x) {
                    // Only Exceptions are caught here; an Error such as a failed assertion escapes
                    // run() and invokeAndWait rethrows it wrapped in an InvocationTargetException.
                    e[0] = x;
                }
            }
        });
        // Rethrown after invokeAndWait returns, so a failure inside the job fails the test on the
        // test thread.
        if(e[0] != null)
            throw e[0];
    }

    /**
     * The frame is built and shown on the event thread, then registered from the test thread once
     * edt has returned.
     */
    GrainMainFrame frame() throws Exception {
        final GrainMainFrame[] f = new GrainMainFrame[1];
        edt(() -> {
            f[0] = new GrainMainFrame(null);
            f[0].setVisible(true);
        });
        frames.add(f[0]);
        return f[0];
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the timer before dispose keeps it from firing into a disposed frame.
        edt(() -> {
            for(GrainMainFrame f : frames) {
                f.timer.stop();
                f.dispose();
            }
        });
    }

    /** The components of a type below c, depth first. */
    static <T> List<T> find(Container c, Class<T> type, List<T> out) {
        // A JMenu keeps its items in a popup, so getMenuComponents is needed for menu items to be
        // found; the recursion then reaches nested menus too.
        for(Component k : c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents()) {
            if(type.isInstance(k))
                out.add(type.cast(k));
            if(k instanceof Container)
                find((Container)k, type, out);
        }
        return out;
    }

    /**
     * Returns the first exact text match in depth-first order, or null, so clicking a label that
     * does not exist fails with a NullPointerException.
     */
    static AbstractButton button(Container c, String text) {
        for(AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>()))
            if(text.equals(b.getText()))
                return b;
        return null;
    }

    static void click(GrainMainFrame f, String text) {
        button(f.getJMenuBar(), text).doClick();
    }

    /**
     * Only showing windows count, so a dialog hidden or disposed by an earlier step is skipped.
     */
    static <T> T window(Class<T> type) {
        for(Window w : Window.getWindows())
            if(type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    /**
     * Only rows currently visible in the tree are counted, so a node under a collapsed folder
     * gives -1.
     */
    static int row(GrainMainFrame f, String name) {
        for(int i = 0; i < f.jtree.getRowCount(); i++)
            if(f.jtree.getPathForRow(i).getLastPathComponent().toString().equals(name))
                return i;
        return -1;
    }

    /** Presses, releases and clicks twice on a row; the pointer stays put while the view may scroll. */
    static void doubleClick(GrainMainFrame f, String name) {
        // Scrolling first makes the row bounds below fall inside the visible area.
        f.jtree.scrollRowToVisible(row(f, name));
        Rectangle r = f.jtree.getRowBounds(row(f, name));
        // The pointer is fixed in the parent's (viewport's) coordinates, 3 pixels inside the row's
        // right end and 5 below its top.
        Point p = SwingUtilities.convertPoint(f.jtree, r.x + r.width - 3, r.y + 5, f.jtree.getParent());
        for(int n = 1; n <= 2; n++)
            for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Converted afresh for each event: if the first click expands the folder and the
                // view scrolls, later events hit whatever row now lies under the same spot.
                Point q = SwingUtilities.convertPoint(f.jtree.getParent(), p, f.jtree);
                // The click count is 1 for the first press, release and click, then 2, which the
                // tree sees as a double-click.
                f.jtree.dispatchEvent(new MouseEvent(f.jtree, id, 0, 0, q.x, q.y, n, false, MouseEvent.BUTTON1));
            }
    }

    @Test
    public void mainWindowPlotsViewsAndPrints() throws Exception {
        // GrainBootstrap builds the main frame itself; it is added to frames so tearDown disposes
        // it.
        edt(() -> new GrainBootstrap());
        final GrainMainFrame f = GrainBootstrap.getMainFrame();
        frames.add(f);
        final IHistogram1D[] h = new IHistogram1D[1];
        edt(() -> {
            assertTrue(f.isShowing() && f.jtree.isShowing() && f.plotPanel.isShowing() && f.logPane.isShowing());
            assertNull(window(GrainSplashScreen.class));
            // The log pane must already hold the start-up message.
            assertTrue(f.logPane.getText().contains("Grain 12.3 started."));
            f.tree.mkdir("/t");
            f.tree.cd("/t");
            // 100 bins over [0, 100) are 1 wide, so 20.5 lands in bin 20 with weight 7.
            h[0] = f.hf.createHistogram1D("Spec", 100, 0, 100);
            h[0].fill(20.5, 7);
            // A double-click on a folder expands it, its histograms scroll under the pointer,
            // and nothing is plotted
            f.tree.mkdir("/many");
            f.tree.cd("/many");
            // Sixty histograms make the expanded folder taller than the view, so expanding it
            // scrolls them under the pointer.
            for(int i = 0; i < 60; i++)
                f.hf.createHistogram1D("H" + i, 10, 0, 10);
            f.handleTree("/");
            // Collapsed first, so it is the double-click that expands the folder.
            f.jtree.collapseRow(row(f, "many"));
            doubleClick(f, "many");
            assertTrue(f.jtree.isExpanded(row(f, "many")));
            assertEquals(0, f.plotPanel.getComponentCount());
            doubleClick(f, "Spec");
            doubleClick(f, "Spec");
            assertEquals(2, f.plotPanel.getComponentCount());
            assertSame(h[0], ((GrainAidaAdapter)f.plotPanel.getLastPlot().adapters.get(0)).hist);
            // The layout is checked in the next edt call, so that work the click queues on the
            // event thread runs before the positions are read.
            click(f, "2 Columns");
        });
        edt(() -> {
            Component[] c = f.plotPanel.getComponents();
            // Same y and a larger x: two columns put the plots side by side.
            assertTrue(c[0].getY() == c[1].getY() && c[1].getX() > c[0].getX());
            click(f, "1 Column");
        });
        edt(() -> {
            Component[] c = f.plotPanel.getComponents();
            // Same x and a larger y: one column stacks them.
            assertTrue(c[0].getX() == c[1].getX() && c[1].getY() > c[0].getY());

            // Printing draws the plots, the histogram in blue
            BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            // Page 0 exists and page 1 does not, so both plots go on a single page.
            assertEquals(Printable.PAGE_EXISTS, f.plotPanel.print(img.createGraphics(), new PageFormat(), 0));
            assertEquals(Printable.NO_SUCH_PAGE, f.plotPanel.print(img.createGraphics(), new PageFormat(), 1));
            // Every pixel is tested for exactly Color.blue.
            boolean blue = false;
            for(int x = 0; x < 612; x++)
                for(int y = 0; y < 792; y++)
                    blue |= img.getRGB(x, y) == Color.blue.getRGB();
            assertTrue(blue);
            click(f, "Custom View...");
        });
        edt(() -> {
            GrainPlotCustomViewDialog d = window(GrainPlotCustomViewDialog.class);
            List<JTextField> t = find(d.getContentPane(), JTextField.class, new ArrayList<JTextField>());
            // The four fields are lower x, upper x, lower y, upper y: 10, 30, 0, 5 become limits
            // at x 10, y 0, width 30 - 10 = 20, height 5 - 0 = 5.
            t.get(0).setText("10");
            t.get(1).setText("30");
            t.get(2).setText("0");
            t.get(3).setText("5");
            button(d.getContentPane(), "Set").doClick();
            d.dispose();
            assertEquals(new Rectangle2D.Double(10, 0, 20, 5), f.plotPanel.getDA().getLimits());
            click(f, "Draw Options...");
        });
        edt(() -> {
            GrainPlotDrawOptionDialog d = window(GrainPlotDrawOptionDialog.class);
            // The list is read before Cancel and checked after the dialog has closed.
            JList l = find(d.getContentPane(), JList.class, new ArrayList<JList>()).get(0);
            button(d.getContentPane(), "Cancel").doClick();
            assertFalse(d.isShowing());
            assertEquals(1, l.getModel().getSize());
            assertEquals("Spec", ((JLabel)l.getCellRenderer().getListCellRendererComponent(
                l, l.getModel().getElementAt(0), 0, false, false)).getText());

            // Lock keeps the plots as they are
            click(f, "Lock");
            // Lock is a check box menu item and must show as selected while the panel is locked.
            assertTrue(f.plotPanel.isLocked() && ((JCheckBoxMenuItem)button(f.getJMenuBar(), "Lock")).isSelected());
            // While locked, neither a new double-click nor Clear changes the two plots.
            doubleClick(f, "Spec");
            click(f, "Clear");
            assertEquals(2, f.plotPanel.getComponentCount());
            // The second click unlocks, and only then does Clear remove the plots.
            click(f, "Lock");
            click(f, "Clear");
            assertEquals(0, f.plotPanel.getComponentCount());
        });
    }

    @Test
    public void sortWindowGetsMainTreeAndItsFolderShows() throws Exception {
        final GrainMainFrame f = frame();
        edt(() -> {
            click(f, "Sort...");
            GrainRunSortFrame s = f.sortFrame;
            // The Sort window shares the main frame's tree and analysis factory and has the main
            // frame as parent.
            assertTrue(s.isShowing() && s.tree == f.tree && s.af == f.af && s.parent == f);
            s.setVisible(false);
            click(f, "Sort...");
            // Reopening after hiding reuses the same window.
            assertTrue(f.sortFrame == s && s.isShowing());
            s.dispose();

            // A sort mounts its results tree and refreshes the view, as GrainRunSortFrame does
            ITree n = f.af.createTreeFactory().create(tmp.getRoot() + "/x.aida", null, false, true);
            f.af.createHistogramFactory(n).createHistogram1D("Sorted", 10, 0, 10);
            f.tree.mkdir("/sort:");
            // Mounted under /sort:/x.aida, so its histogram shows in the main tree as a new last
            // row after the refresh.
            f.tree.mount("/sort:/x.aida", n, "/");
            f.handleTree("/");
            TreePath p = f.jtree.getPathForRow(f.jtree.getRowCount() - 1);
            assertEquals("[/, sort:, x.aida, Sorted]", p.toString());
            assertEquals("/sort:/x.aida/Sorted",
                ((GrainAidaAdapter)((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject()).path);
        });
    }

    /** Values 291 and 2652 in turn, 31 a packet, packed as GrainUSBReader unpacks them. */
    @Test
    public void acquisitionFillsRunSpectraAndStops() throws Exception {
        // Three 64-byte packets; bytes 0 and 1 of each are left zero, leaving 31 two-byte values
        // per packet, 93 in all.
        byte[] b = new byte[3 * 64];
        for(int p = 0; p < 3; p++)
            for(int i = 2; i < 64; i += 2) {
                // Offsets 4, 8, …, 60 get 291 (15 per packet) and 2, 6, …, 62 get 2652 (16 per
                // packet), so 45 and 48 values over three packets.
                int v = i % 4 == 0 ? 291 : 2652;
                // Low byte first, each byte with its bits reversed: for 291 = 0x123 the low byte
                // 0x23 becomes 0xC4 and the high byte 0x01 becomes 0x80.
                b[p * 64 + i] = (byte)(Integer.reverse(v) >>> 24);
                b[p * 64 + i + 1] = (byte)(Integer.reverse(v >> 8) >>> 24);
            }
        File file = tmp.newFile("adc.bin");
        Files.write(file.toPath(), b);
        final List<String> log = new CopyOnWriteArrayList<String>();
        Handler hd = new Handler() {
            public void publish(LogRecord r) {
                log.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The handler collects messages so the no-device run can be checked for its log line.
        Logger.getLogger("fi.jyu.phys.grain").addHandler(hd);
        // Set before Start so the run reads the file; the finally block clears it so no other test
        // sees it.
        System.setProperty("usb.replay", file.getPath());
        try {
            final GrainMainFrame f = frame();
            edt(() -> click(f, "Start"));
            IHistogram1D pha = (IHistogram1D)f.tree.find("/acquisition/Run 1 Pha");
            IHistogram1D mcs = (IHistogram1D)f.tree.find("/acquisition/Run 1 Mcs");
            // Polls up to 100 times 100 ms until all 93 values are counted.
            for(int i = 0; i < 100 && pha.entries() < 93; i++)
                Thread.sleep(100);
            edt(() -> click(f, "Stop"));
            // Join waits at most 5 s; both threads must then have ended.
            f.histogrammer.join(5000);
            assertFalse(f.reader.isAlive() || f.histogrammer.isAlive());
            // A channel is spread over [v-0.5, v+0.5)
            assertEquals(45, pha.binHeight(290) + pha.binHeight(291), 0);
            assertEquals(48, pha.binHeight(2651) + pha.binHeight(2652), 0);
            assertEquals(93, pha.entries());
            assertEquals(93, mcs.entries());

            // Without the device the run starts, logs it and stops
            System.clearProperty("usb.replay");
            edt(() -> click(f, "Start"));
            // The histogrammer of run 2 is kept so that exactly this thread is joined after Stop.
            GrainSingleChannelHistogrammer h2 = f.histogrammer;
            String msg = "Could not open device at the beginning of acquisition.";
            for(int i = 0; i < 50 && !log.contains(msg); i++)
                Thread.sleep(100);
            edt(() -> click(f, "Stop"));
            h2.join(5000);
            assertTrue(log.contains(msg));
            assertFalse(f.reader.isAlive() || h2.isAlive());
            // Run 2's spectrum exists but got no entries.
            assertEquals(0, ((IHistogram1D)f.tree.find("/acquisition/Run 2 Pha")).entries());
        } finally {
            Logger.getLogger("fi.jyu.phys.grain").removeHandler(hd);
            System.clearProperty("usb.replay");
        }
    }
}
