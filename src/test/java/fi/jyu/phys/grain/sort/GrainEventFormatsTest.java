package fi.jyu.phys.grain.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.sort.detector.GrainDetectorGeElement;
import fi.jyu.phys.grain.sort.detector.GrainDetectorSiElement;
import fi.jyu.phys.grain.sort.detector.GrainDetectorStrip;
import fi.jyu.phys.grain.sort.eventparser.GrainMultiplicityRingBuffer;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ten event formats as GrainRunSortFrame builds them: data go through the event builder
 * into the detectors of the event.
 */
public class GrainEventFormatsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Channels fed to every format; 42 is named none, 245 and up are fixed channels. */
    static final int[] CHANNELS = {33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 245, 355, 674, 689};

    /** Event classes in the order of the "Grain Event Format" list. */
    static final Class[] FORMATS = {GrainGreatEvent.class, GrainJurogam2StandaloneEvent.class,
        GrainJuroGamEvent.class, GrainSolarCellEvent.class, GrainJuroGamTNTEvent.class,
        GrainPreJ2Event.class, GrainJurogam2Event.class, GrainLisaEvent.class,
        GrainSageEvent.class, GrainUoytubeEvent.class};

    Properties prop = new Properties();

    File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** A data item of the channel whose value is the channel number. */
    static int word(int channel) {
        // Bits 31-30 are set, the channel is from bit 16 and the value is in the low 16 bits. This
        // sum of parts holds only while the value fits in 16 bits.
        return 0xC0000000 | channel << 16 | channel;
    }

    /**
     * Runs a trigger (channel 1000) at clock 100 followed by CHANNELS through the event builder
     * of the format; a second trigger closes the event and later data push it out of the ring.
     */
    GrainEvent event(int format) throws Exception {
        LinkedBlockingQueue q = new LinkedBlockingQueue();
        IAnalysisFactory af = IAnalysisFactory.create();
        ITree tree = af.createTreeFactory().create();
        // The ring holds 32 items; format picks the event class as in FORMATS.
        GrainMultiplicityRingBuffer rb = new GrainMultiplicityRingBuffer(prop, 32, tree,
            af.createHistogramFactory(tree), q, null, format);
        rb.set(16, word(1000), 0, 100, null);
        // Clocks 101 to 114 all lie within the event width of 50 after the trigger at 100.
        for (int i = 0; i < CHANNELS.length; i++) rb.set(16, word(CHANNELS[i]), 0, 101 + i, null);
        // At 1000 this trigger is far past the width and starts a new event.
        rb.set(16, word(1000), 0, 1000, null);
        // 32 items, the ring size, push the first event out to the queue.
        for (int i = 0; i < 32; i++) rb.set(16, word(1001), 0, 2000 + i, null);
        GrainTDRBaseEvent e = (GrainTDRBaseEvent) q.take();
        assertEquals(100, e.stamp);
        return e;
    }

    /** The list holds one element, of the given number, fed from the given channel. */
    static void one(List<? extends GrainDetectorSiElement> l, int number, int channel) {
        assertEquals(1, l.size());
        assertEquals(number, l.get(0).number);
        assertEquals(channel, l.get(0).e, 0.5); // gain matching spreads the value in its bin
    }

    static void strip(List<GrainDetectorStrip> l, int coord, int channel) {
        assertEquals(1, l.size());
        assertEquals(coord, l.get(0).coord);
        assertEquals(channel, l.get(0).e, 0.5);
    }

    /** Only the configured channels reach the GREAT detectors. */
    static void great(GrainGreatEvent g) {
        strip(g.strip.elements, 5, 33);
        one(g.pinarray.elements, 3, 34);
        strip(g.planar.elements, 7, 35);
        one(g.clover.elements, 2, 36);
        assertEquals(41, g.sigammatac.t, 0.5);
        assertEquals(0, g.gas.fold + g.gas2.fold + g.pmtarray.fold + g.fparray.fold);
    }

    @Test
    public void everyFormatFeedsItsDetectors() throws Exception {
        File names = write("tdrnames.config", "# comment\n33 a DX5\n34 a PIN3\n35 a PL7\n36 a CL2\n"
            + "37 a JG10\n38 a LI4\n39 a SA9\n40 a UY1\n41 a TACG\n42 a none\n");
        // Channel 6 is mapped to none and channel 7 to a name that does not exist, so neither may
        // add a strip.
        File det = write("detectors.config", "dssd.channel.5=DX5\ndssd.channel.6=none\n"
            + "dssd.channel.7=NOSUCH\npin.channel.3=PIN3\nplanar.channel.7=PL7\nclover.channel.2=CL2\n"
            + "sigammatac.channel=TACG\njurogam2.channel.10=JG10\nlisa.channel.4=LI4\n"
            + "sage.channel.9=SA9\nuoytube.channel.1=UY1\n");
        prop.setProperty("tdrnames.config", names.getPath());
        for (String k : new String[] {"great", "jurogam2", "lisa", "sage", "uoytube"})
            prop.setProperty(k + ".config", det.getPath());
        prop.setProperty("gainmatch.file", write("gains", "").getPath());
        // Channel 1000 is bit 8 of word 31 (1000 = 31 * 32 + 8): 0x100.
        prop.setProperty("trigger.31", "0x100");
        prop.setProperty("trigger.eventwidth", "50");
        for (int f = 0; f < 10; f++) {
            GrainEvent e = event(f);
            assertEquals(FORMATS[f], e.getClass());
            if (e instanceof GrainGreatEvent) great((GrainGreatEvent) e);
            if (e instanceof GrainJurogam2Event) one(((GrainJurogam2Event) e).juro2.elements, 10, 37);
            if (e instanceof GrainJurogam2StandaloneEvent)
                one(((GrainJurogam2StandaloneEvent) e).juro2.elements, 10, 37);
            if (e instanceof GrainJuroGamEvent) one(((GrainJuroGamEvent) e).juro.elements, 3, 355);
            if (e instanceof GrainSolarCellEvent) {
                GrainSolarCellEvent s = (GrainSolarCellEvent) e;
                one(s.juro.elements, 3, 355);
                assertEquals(1, s.scarray.cells.size());
                assertEquals(5, s.scarray.cells.get(0).number);
                assertEquals(41, s.scgetac.t, 0.5);
            }
            if (e instanceof GrainJuroGamTNTEvent) {
                List<GrainDetectorGeElement> l = ((GrainJuroGamTNTEvent) e).juro.elements;
                assertEquals(2, l.size()); // 672-719 holds 674 and 689
                assertEquals(2, l.get(0).number);
                assertEquals(17, l.get(1).number);
            }
            if (e instanceof GrainPreJ2Event) {
                GrainPreJ2Event p = (GrainPreJ2Event) e;
                one(p.ph1s.elements, 3, 355);
                one(p.dph1s.elements, 2, 674);
                one(p.clos.elements, 1, 689);
            }
            if (e instanceof GrainLisaEvent) one(((GrainLisaEvent) e).lisa.elements, 4, 38);
            if (e instanceof GrainSageEvent) one(((GrainSageEvent) e).sage.elements, 9, 39);
            if (e instanceof GrainUoytubeEvent) one(((GrainUoytubeEvent) e).uoytube.elements, 1, 40);
        }
    }

    /** A pattern word of a module in pattern mode 1 vetoes the BGO channels of its set bits only. */
    @Test
    public void patternWordVetoesItsChannels() {
        prop.setProperty("pattern.mode.2", "1");
        prop.setProperty("pattern.bgooffset.2", "100");
        GrainGreatDatum d = new GrainGreatDatum(prop);
        // Channel 64 is the first of module 2 (64 = 2 * 32). Value bit 0 vetoes BGO 100 + 0.
        d.setData(16, 64 << 16 | 0x0001, 0, 0, null);
        assertTrue(d.shield && d.bveto[100]);
        // Bit 1 is clear, so 101 is not vetoed; 132 is past the 32 bits of the word.
        assertFalse(d.bveto[101] || d.bveto[132]);
    }
}
