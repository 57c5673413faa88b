/*
 * Runs a whole sort from the Sort window: a two-block TDR file, a channel-names file and a ring
 * buffer configuration are written to a temporary folder, a user sort class is compiled against
 * the program's classes, and the window is pointed at them through user preferences and its text
 * fields. After the sort thread ends, the Trigger spectrum is checked in the main tree and in the
 * AIDA XML results file, which Save Spectra then writes again. The preference keys the test sets
 * are removed before and after each test; a second test stops and closes a window that never ran.
 */
package fi.jyu.phys.grain.ui;

import static fi.jyu.phys.grain.ui.SwingTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.resources.GrainConstants;
import fi.jyu.phys.grain.sort.GrainGreatSorter;

import hep.aida.IAnalysisFactory;
import hep.aida.IHistogram1D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A whole sort run from the Sort window: TDR file in, a user's sort class, spectra in the main
 * tree and in the results file. And closing a Sort window that never ran.
 */
public class GrainRunSortFrameTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The node of the user's own preferences, so clearKeys removes only the file_input keys and
     * the ring buffer key.
     */
    Preferences up = Preferences.userRoot().node(GrainConstants.GRAIN_ROOT_NODE);
    GrainMainFrame main;
    GrainRunSortFrame frame;

    /**
     * Items in the first block; each becomes one event, so the Trigger spectrum expects this many
     * entries.
     */
    static final int TRIGGERS = 50;

    @Before
    public void clearKeys() throws Exception {
        for (String k : up.keys())
            if (k.startsWith("file_input") || k.equals(GrainConstants.RINGBUFFER_CONF)) up.remove(k);
    }

    @After
    public void tearDown() throws Exception {
        clearKeys();
        if (frame != null) frame.dispose();
        if (main != null) main.dispose();
    }

    /** Presses the button on the event thread. */
    void click(String button) throws Exception {
        // The button is taken from the window's field of that name.
        final JButton b = field(frame, button);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { b.doClick(); }
        });
    }

    /** Writes two 16384-byte TDR blocks, the first with TRIGGERS ADC items of channel 33. */
    static void writeTdr(File f) throws Exception {
        // The header is an 8-byte tag, the block number, four shorts and the data length items * 8
        // + 4 (8 bytes per item plus the 4-byte end word): 404 for block 0, 4 for the empty block
        // 1.
        ByteBuffer b = ByteBuffer.allocate(2 * 16384);
        for (int block = 0; block < 2; block++) {
            int items = block == 0 ? TRIGGERS : 0;
            b.position(block * 16384);
            b.put("EBYEDATA".getBytes("US-ASCII")).putInt(block).putShort((short) 0)
                .putShort((short) 0).putShort((short) 1).putShort((short) 1).putInt(items * 8 + 4);
            for (int k = 0; k < items; k++)
                b.putInt(0xC0000000 | 33 << 16 | 100 + k % 5).putInt(1000 * (k + 1));
            // The all-ones word ends the block's data; the rest of the 16384 bytes stays zero.
            b.putInt(0xFFFFFFFF);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
    }

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** Entries of the bin in the named histogram of an AIDA XML file, 0 if not written. */
    static int xmlEntries(File f, String name, String bin) throws Exception {
        // Matches the histogram by its name attribute and the bin by its binNum text, and gives 0
        // both for a missing histogram and a missing bin.
        NodeList hs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
            .getElementsByTagName("histogram1d");
        for (int i = 0; i < hs.getLength(); i++) {
            Element h = (Element) hs.item(i);
            if (!h.getAttribute("name").equals(name)) continue;
            NodeList bins = h.getElementsByTagName("bin1d");
            for (int j = 0; j < bins.getLength(); j++) {
                Element e = (Element) bins.item(j);
                if (e.getAttribute("binNum").equals(bin)) return Integer.parseInt(e.getAttribute("entries"));
            }
        }
        return 0;
    }

    @Test(timeout = 60000)
    public void sortRunsFromTheWindow() throws Exception {
        File dir = tmp.getRoot();
        File data = new File(dir, "run1.tdr");
        writeTdr(data);
        write(new File(dir, "tdrnames.config"), "# channel  anything  name\n33 adc ADC33\n");
        File conf = new File(dir, "ringbuffer.conf");
        write(conf, "tdrnames.config=" + new File(dir, "tdrnames.config").getAbsolutePath()
            + "\ntrigger.1=0x2\ntrigger.width=100\ntrigger.eventwidth=100\n");
        // The user's sort class, compiled against the program.
        write(new File(dir, "TestSort.java"), "public class TestSort extends "
            + GrainGreatSorter.class.getName() + " {\n hep.aida.IHistogram1D h;\n"
            + " public void initialise() { h = hf.createHistogram1D(\"Trigger\", 64, 0, 64); }\n"
            + " public void process() { h.fill(event.trigger); }\n}\n");
        // The classpath is where GrainGreatSorter's classes were loaded from, so the user class
        // can extend it; run returns 0 when compilation succeeds.
        String cp = new File(GrainGreatSorter.class.getProtectionDomain().getCodeSource()
            .getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp,
            "-d", dir.getPath(), new File(dir, "TestSort.java").getPath()));

        // Set before the window is built: the input file list, automatic block size, and the ring
        // buffer configuration path.
        up.put("file_input_list_0", data.getAbsolutePath());
        up.put("file_input_bsize", "Automatic");
        up.put(GrainConstants.RINGBUFFER_CONF, conf.getAbsolutePath());
        File results = new File(dir, "out.aida");

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                main = new GrainMainFrame(null);
                frame = new GrainRunSortFrame(main, main.tree, main.af);
                frame.setVisible(true);
            }
        });
        ((JTextField) field(frame, "scTextField")).setText(new File(dir, "TestSort.class").getPath());
        ((JTextField) field(frame, "rfTextField")).setText(results.getPath());
        click("runButton");
        // t3 is the sort thread; joining it makes the spectra complete before they are checked.
        assertNotNull("sort not started", frame.t3);
        frame.t3.join();

        // Results are mounted under /sort: by the results file name.
        IHistogram1D h = (IHistogram1D) main.tree.find("/sort:/out.aida/Trigger");
        // One event per trigger.
        assertEquals(TRIGGERS, h.entries());
        // Every event fills its trigger, 33 here, into bin 33 of the 64-bin spectrum, so that bin
        // holds all 50 entries in the file.
        assertEquals(TRIGGERS, xmlEntries(results, "Trigger", "33"));
        JTextArea status = field(frame, "statusTextArea");
        // The status text may lag the sort, so it is polled for up to 10 s.
        for (int i = 0; i < 100 && !status.getText().contains("Received : "); i++) Thread.sleep(100);
        String text = status.getText();
        assertTrue(text, text.contains("GrainFileInputHandler") && text.contains("Received : "));

        // Save Spectra writes the file again; the progress monitor closes by itself.
        assertTrue(results.delete());
        final CountDownLatch returned = new CountDownLatch(1);
        final JButton save = field(frame, "jButton1");
        // The latch is released only when doClick has returned on the event thread, so await
        // covers the whole save, including the progress monitor.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                save.doClick();
                returned.countDown();
            }
        });
        returned.await();
        assertFalse(frame.gpm.isVisible());
        assertEquals(TRIGGERS, xmlEntries(results, "Trigger", "33"));
    }

    /**
     * Stop with no sort running must leave the window open; only Close hides it.
     */
    @Test(timeout = 20000)
    public void stopAndCloseBeforeAnyRun() throws Exception {
        IAnalysisFactory af = IAnalysisFactory.create();
        frame = new GrainRunSortFrame(null, af.createTreeFactory().create(), af);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { frame.setVisible(true); }
        });
        click("stopButton");
        assertTrue(frame.isVisible());
        click("closeButton");
        assertFalse(frame.isVisible());
    }
}
