package fi.jyu.phys.grain.sort.eventparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainEndOfStream;
import fi.jyu.phys.grain.sort.GrainGreatSorter;
import fi.jyu.phys.grain.sort.GrainUoytubeEvent;
import fi.jyu.phys.grain.sort.detector.GrainDetectorCsIElement;
import fi.jyu.phys.grain.sort.inputhandler.GrainTDRFile;
import fi.jyu.phys.grain.sort.inputhandler.GrainTdrFileInputHandler;

import hep.aida.IAnalysisFactory;
import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TDR data through input handler, parser, event builder and sorter, joined as GrainRunSortFrame
 * joins them, with the Great+JuroGam2+UoYTube event format (9).
 */
public class GrainTDRParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Clock bits 47-28 set by the SYNC item of the data. */
    static final long HIGH = 1L << 28;

    GrainTDRRingBuffer rb;
    /** Trace samples that the parser passed to the event builder. */
    short[] trace;

    /** Keeps the events it is given. */
    public static class Collect extends GrainGreatSorter {
        List<GrainUoytubeEvent> events = new ArrayList<GrainUoytubeEvent>();
        public void process() { events.add((GrainUoytubeEvent) event); }
    }

    static int[] data(int channel, int value, int clock) {
        // Bits 31-30 are set, the channel is from bit 16 and the value is in the low 16 bits; the
        // clock is the second word.
        return new int[] {0xC0000000 | channel << 16 | value, clock};
    }

    static int[] info(int card, int code, int field, int clock) {
        // Bit 31 is set, the card is from bit 24, the code from bit 20 and the field is in the low
        // 20 bits.
        return new int[] {0x80000000 | card << 24 | code << 20 | field, clock};
    }

    /** A 1024-byte TDR block. Random padding keeps a gzipped file longer than a block. */
    static byte[] block(ByteOrder order, int[]... items) {
        ByteBuffer bb = ByteBuffer.allocate(1024).order(order);
        // A fixed seed keeps the padding the same on every run; the header and items overwrite its
        // start.
        new Random(1).nextBytes(bb.array());
        // The header is 24 bytes (8 + 4 + 4 + 2 + 2 + 4), which items() strips.
        bb.put("EBYEDATA".getBytes()).putInt(0).putInt(0).putShort((short) 1).putShort((short) 1);
        // The length counts 8 bytes per item plus the 4-byte -1 end marker.
        bb.putInt(items.length * 8 + 4);
        for (int[] i : items) bb.putInt(i[0]).putInt(i[1]);
        return bb.putInt(-1).array();
    }

    /** Block 0: SYNC, a trace, five junk items, event A (trigger groups 0 and 1). */
    static byte[] block0(ByteOrder order) {
        return block(order, info(1, 4, 1, 0),
            new int[] {0x40000000 | 100 << 16 | 5, 100}, new int[] {1 << 16 | 2, 3 << 16 | 4}, new int[] {5 << 16, 0},
            data(5, 7, 200), data(2100, 7, 210), info(0, 1, 3, 220), info(2, 10, 40, 230), new int[] {1, 240},
            data(64, 1000, 1000), data(65, 2000, 1010), data(66, 3000, 1050));
    }

    /** Block 1: event B, trigger group 0 only. */
    static byte[] block1(ByteOrder order) {
        // Only group 0 fires here, so the multiplicity of 2 is not met.
        return block(order, data(64, 500, 5000));
    }

    File write(String name, byte[] b) throws Exception {
        File f = new File(tmp.getRoot(), name);
        OutputStream o = new FileOutputStream(f);
        if (name.endsWith(".gz")) o = new GZIPOutputStream(o);
        o.write(b);
        o.close();
        return f;
    }

    File tdr(String name, ByteOrder order) throws Exception {
        // Two 1024-byte blocks in one 2048-byte file.
        byte[] b = Arrays.copyOf(block0(order), 2048);
        System.arraycopy(block1(order), 0, b, 1024, 1024);
        return write(name, b);
    }

    /** Channels 64 (group 0) and 65 (group 1) trigger; 64-66 are UoYTube bars 0-2. */
    Properties prop() throws Exception {
        Properties p = new Properties();
        p.setProperty("tdrnames.config", write("tdrnames", "64 a CSI0\n65 a CSI1\n66 a CSI2\n".getBytes()).getPath());
        p.setProperty("uoytube.config", write("uoytube",
            "uoytube.channel.0=CSI0\nuoytube.channel.1=CSI1\nuoytube.channel.2=CSI2\n".getBytes()).getPath());
        p.setProperty("gainmatch.file", write("gains", new byte[0]).getPath());
        // Channels 64 and 65 are bits 0 and 1 of word 2 (64 = 2 * 32): 0x3.
        p.setProperty("trigger.2", "0x3");
        p.setProperty("trigger.group.0.2", "0x1");
        p.setProperty("trigger.group.1.2", "0x2");
        p.setProperty("trigger.width", "100");
        p.setProperty("trigger.eventwidth", "200");
        p.setProperty("trigger.multiplicity", "2");
        return p;
    }

    List<GrainUoytubeEvent> sort(Properties p, boolean total, String hack, File f) throws Exception {
        // Bounded, so the input handler waits when the parser falls behind.
        BlockingQueue ds = new LinkedBlockingQueue(100);
        GrainTdrFileInputHandler ih = new GrainTdrFileInputHandler(
            new GrainTDRFile[] {new GrainTDRFile(f.getPath())}, "Automatic");
        ih.setBlockStore(ds);
        new Thread(ih).start();
        return sort(p, total, hack, ds);
    }

    List<GrainUoytubeEvent> sort(Properties p, boolean total, String hack, BlockingQueue ds) throws Exception {
        IAnalysisFactory af = IAnalysisFactory.create();
        ITree tree = af.createTreeFactory().create();
        IHistogramFactory hf = af.createHistogramFactory(tree);
        BlockingQueue es = new LinkedBlockingQueue(100);
        trace = null;
        // Format 9 is Great+JuroGam2+UoYTube; the ring holds 1000 items.
        rb = total ? new GrainTotalRingBuffer(p, 1000, tree, hf, es, null, 9)
            : new GrainMultiplicityRingBuffer(p, 1000, tree, hf, es, null, 9) {
                // Keeps the trace buffer passed with an item for the test to check.
                public void set(int kind, int dat, int low, long clock, short[] buf) {
                    if (buf != null) trace = buf;
                    super.set(kind, dat, low, clock, buf);
                }
            };
        Collect s = new Collect();
        s.setSave(false);
        s.setUp(es, tree, hf, af.createTupleFactory(tree));
        Thread t2 = new Thread(new GrainTDRParser(ds, rb, hack, p)), t3 = new Thread(s);
        t2.start();
        t3.start();
        // The sorter ends when the end of the stream reaches it; after 60 s the test fails.
        t3.join(60000);
        assertFalse(t3.isAlive());
        return s.events;
    }

    /** Event A: triggered by 64, bars 0-2 with the values and clocks of 64-66. */
    static void checkA(GrainUoytubeEvent e) {
        // The event stamp is the clock of trigger 64.
        assertEquals(HIGH | 1000, e.stamp);
        assertEquals(64, e.trigger);
        assertEquals(0, e.block);
        assertEquals(3, e.uoytube.fold);
        int[] value = {1000, 2000, 3000}, clock = {1000, 1010, 1050};
        for (int i = 0; i < 3; i++) {
            GrainDetectorCsIElement el = e.uoytube.elements.get(i);
            assertEquals(i, el.number);
            assertEquals(value[i], el.e, 0.5); // gain matching spreads a value within its bin
            assertEquals(HIGH | clock[i], el.time);
        }
    }

    /** The items of both blocks as type-0 blocks (no header), and the end of the stream. */
    static BlockingQueue items(ByteOrder order) {
        BlockingQueue ds = new LinkedBlockingQueue();
        byte[][] b = {block0(order), block1(order)};
        for (int i = 0; i < 2; i++)
            ds.add(new GrainDataBlock(0, ByteBuffer.wrap(Arrays.copyOfRange(b[i], 24, 1024)), 0, i, 1000));
        ds.add(new GrainEndOfStream());
        return ds;
    }

    /**
     * Plain and gzipped files (block size found automatically), little-endian blocks under
     * "Auto" and "On", and item-only blocks (big-endian under "Auto") give event A; event B, with
     * one trigger group, is dropped; junk items are counted and skipped; the trace reaches the
     * event builder.
     */
    @Test
    public void blocksGiveEvents() throws Exception {
        Properties p = prop();
        File le = tdr("le", ByteOrder.LITTLE_ENDIAN);
        Object[][] cases = {{tdr("be", ByteOrder.BIG_ENDIAN), "Auto"}, {tdr("be.gz", ByteOrder.BIG_ENDIAN), "Auto"},
            {le, "Auto"}, {le, "On"}, {ByteOrder.BIG_ENDIAN, "Auto"}, {ByteOrder.LITTLE_ENDIAN, "On"}};
        for (Object[] c : cases) {
            List<GrainUoytubeEvent> events = c[0] instanceof File ? sort(p, false, (String) c[1], (File) c[0])
                : sort(p, false, (String) c[1], items((ByteOrder) c[0]));
            assertEquals(1, events.size());
            checkA(events.get(0));
            assertEquals(5, rb.junk);
            assertArrayEquals(new short[] {1, 2, 3, 4, 5}, trace);
            assertEquals("Received : 4", rb.report()[1]);
        }
    }

    /** A file of one block, plain or gzipped, is one block of all its data and sorts to its end. */
    @Test
    public void oneBlockFileSorts() throws Exception {
        Properties p = prop();
        for (String name : new String[] {"one", "one.gz"}) {
            // Zero padding to 2048 bytes makes the file one 2048-byte block.
            File f = write(name, Arrays.copyOf(block0(ByteOrder.BIG_ENDIAN), 2048));
            assertEquals(2048, new GrainTDRFile(f.getPath()).getBlocksize());
            List<GrainUoytubeEvent> events = sort(p, false, "Auto", f);
            assertEquals(1, events.size());
            checkA(events.get(0));
        }
    }

    /** With no multiplicity condition event B is kept, numbered by its block. */
    @Test
    public void totalRingBufferKeepsEveryTrigger() throws Exception {
        List<GrainUoytubeEvent> events = sort(prop(), true, "Auto", tdr("be", ByteOrder.BIG_ENDIAN));
        assertEquals(2, events.size());
        checkA(events.get(0));
        GrainUoytubeEvent b = events.get(1);
        // Event B keeps its own stamp and block number.
        assertEquals(HIGH | 5000, b.stamp);
        assertEquals(1, b.block);
        assertEquals(500, b.uoytube.elements.get(0).e, 0.5);
    }

    /**
     * At the end of the stream the output gets the part-filled buffer, just the saved items (the
     * SYNC and those of events A and B), and the histograms are full when the end reaches the sorter.
     */
    @Test
    public void drainSendsOutputTailAndFillsHistogramsFirst() throws Exception {
        Properties p = prop();
        p.setProperty("histograms.raw", "16");
        IAnalysisFactory af = IAnalysisFactory.create();
        final ITree tree = af.createTreeFactory().create();
        final double[] entries = {-1};
        // Records bin 0 when the end marker is put, so it shows what the histograms held at that
        // moment.
        BlockingQueue es = new LinkedBlockingQueue() {
            public void put(Object o) throws InterruptedException {
                if (o instanceof GrainEndOfStream)
                    entries[0] = ((IHistogram1D) tree.find("/Histograms/Card 02/Channel 0064 ,Raw")).binHeight(0);
                super.put(o);
            }
        };
        BlockingQueue os = new LinkedBlockingQueue();
        new GrainTDRParser(items(ByteOrder.BIG_ENDIAN), new GrainTotalRingBuffer(p, 1000, tree,
            af.createHistogramFactory(tree), es, os, 9), "Auto", p).run();
        assertEquals(2, entries[0], 0);
        assertEquals(1, os.size());
        ByteBuffer out = ((GrainDataBlock) os.take()).data;
        // The trace and junk items are not saved: 5 items * 8 = 40 bytes.
        int[][] saved = {info(1, 4, 1, 0), data(64, 1000, 1000), data(65, 2000, 1010), data(66, 3000, 1050), data(64, 500, 5000)};
        assertEquals(saved.length * 8, out.capacity());
        for (int[] i : saved) assertArrayEquals(i, new int[] {out.getInt(), out.getInt()});
    }

    /** A gain matching line a b c t gives a + b*v + c*v*v and shifts the clock by t. */
    @Test
    public void gainMatchingChangesValues() throws Exception {
        Properties p = prop();
        // Overwrites the empty gains file named in prop().
        write("gains", "64=10 2 0 5\n".getBytes());
        GrainUoytubeEvent e = sort(p, false, "Auto", tdr("be", ByteOrder.BIG_ENDIAN)).get(0);
        // 10 + 2 * 1000 + 0 * 1000 * 1000 = 2010, and the clock 1000 + 5 = 1005.
        assertEquals(2010, e.uoytube.elements.get(0).e, 1.0);
        assertEquals(HIGH | 1005, e.uoytube.elements.get(0).time);
        // Channel 65 has no line and keeps its value.
        assertEquals(2000, e.uoytube.elements.get(1).e, 0.5);
    }
}
