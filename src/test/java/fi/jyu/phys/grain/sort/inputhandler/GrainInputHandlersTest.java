package fi.jyu.phys.grain.sort.inputhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.jyu.phys.grain.eventproxy.GrainProxyStore;
import fi.jyu.phys.grain.eventproxy.GrainTCPProxyInputServer;
import fi.jyu.phys.grain.eventproxy.GrainTCPProxyOutputServer;
import fi.jyu.phys.grain.eventproxy.GrainTCPProxySuperServer;
import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainEndOfStream;
import fi.jyu.phys.grain.sort.outputhandler.GrainMidasTCPOutputHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MIDAS, proxy and tape input handlers.
 */
public class GrainInputHandlersTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets an empty folder and an
     * empty log.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records logged on a logger while the test runs. */
    final List<LogRecord> log = Collections.synchronizedList(new ArrayList<LogRecord>());
    /**
     * Collects log records. Each test adds it to a logger and removes it in a finally block, so
     * later tests do not collect into it.
     */
    final Handler handler = new Handler() {
        public void publish(LogRecord r) { log.add(r); }
        public void flush() {}
        public void close() {}
    };

    /** The MIDAS sender; close() is its own closing of the connection. */
    static class Sender extends GrainMidasTCPOutputHandler {
        Sender(int port) { super("localhost", port, 16384); }
        void close() { finalize(); }
    }

    /**
     * Port 0 lets the system pick an unused loopback port. The socket is closed again so the
     * handler under test can bind the port itself.
     */
    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        return s.getLocalPort();
    }

    /** A MIDAS TCP block: header, then random bytes. */
    static byte[] block(int flags, int seq, int size, int blength, int dlength) {
        // The header fills the first 32 bytes: four shorts (flags, 1, 1, 0) and six ints
        // (sequence, block length, data length, 0 and two fixed words). The random fill stays in
        // bytes 32 onwards.
        ByteBuffer bb = ByteBuffer.allocate(size);
        // Seeding with the sequence number makes two calls with the same seq give the same bytes.
        new Random(seq).nextBytes(bb.array());
        bb.putShort((short) flags).putShort((short) 1).putShort((short) 1).putShort((short) 0);
        bb.putInt(seq).putInt(blength).putInt(dlength).putInt(0).putInt(0x19062002).putInt(0x09592400);
        return bb.array();
    }

    /** Starts a MIDAS input handler on a free port and waits until it listens. */
    static int listen(BlockingQueue ds) throws Exception {
        int port = freePort();
        GrainMidasTCPInputHandler ih = new GrainMidasTCPInputHandler(port);
        ih.setBlockStore(ds);
        new Thread(ih).start();
        while (!ih.report()[1].startsWith("Listening")) Thread.sleep(10);
        return port;
    }

    static Object next(BlockingQueue ds) throws InterruptedException {
        // Returns null after 20 s, so a block that never comes fails the cast or assertion instead
        // of hanging the test.
        return ds.poll(20, TimeUnit.SECONDS);
    }

    /** Waits until a message starting with text is logged. */
    void waitLog(String text) throws InterruptedException {
        // Gives up silently after 2000 × 10 ms, about 20 s; the next step of the test then fails.
        for (int i = 0; i < 2000; i++, Thread.sleep(10))
            synchronized (log) {
                for (LogRecord r : log) if (r.getMessage().startsWith(text)) return;
            }
    }

    /** Blocks of GrainMidasTCPOutputHandler arrive whole, each header giving its length; the stream ends when the sender closes. */
    @Test
    public void midasBlocksArriveWhole() throws Exception {
        BlockingQueue ds = new LinkedBlockingQueue(), os = new LinkedBlockingQueue();
        Sender oh = new Sender(listen(ds));
        oh.setBlockStore(os);
        Thread t4 = new Thread(oh);
        t4.start();
        byte[][] sent = {new byte[16320], new byte[6760]}; // a full block and a short last one
        for (int i = 0; i < 2; i++) {
            new Random(i).nextBytes(sent[i]);
            os.put(new GrainDataBlock(0, ByteBuffer.wrap(sent[i]), 0, 0, sent[i].length));
        }
        for (int i = 0; i < 2; i++) {
            GrainDataBlock got = (GrainDataBlock) next(ds);
            assertEquals(0, got.type);
            // Block numbers start at 1.
            assertEquals(i + 1, got.block);
            assertEquals(sent[i].length + 4, got.length); // 16324 for a full block
            // copyOf pads with zeros up to the received length. For example, 6760 bytes become
            // 6764, and the marker is written at offset 6760.
            byte[] items = Arrays.copyOf(sent[i], got.length);
            ByteBuffer.wrap(items).putInt(sent[i].length, -1); // the sender's end marker
            assertArrayEquals(items, Arrays.copyOf(got.data.array(), got.length));
        }
        oh.close();
        assertTrue(next(ds) instanceof GrainEndOfStream);
        // At its next block the sender finds the connection closed, and it can not reconnect.
        os.put(new GrainDataBlock(0, ByteBuffer.wrap(new byte[16320]), 0, 0, 16320));
        t4.join(20000);
    }

    /** Flags other than 2 get an acknowledgement for each block; a bad block length ends the stream. */
    @Test
    public void midasAcknowledgesAndRefusesBadBlockLength() throws Exception {
        BlockingQueue ds = new LinkedBlockingQueue();
        Socket s = new Socket("localhost", listen(ds));
        OutputStream o = s.getOutputStream();
        // This opening block has data length -1 and is never delivered: the first block in the
        // store is number 7.
        o.write(block(0, 0, 1024, 64, -1));
        byte[] sent = block(0, 7, 64, 64, 40);
        o.write(sent);
        byte[] acks = new byte[64];
        new DataInputStream(s.getInputStream()).readFully(acks);
        // Two 32-byte acknowledgements, one for each block sent. Each starts with two ints of
        // 65536, and the rest is zero.
        assertArrayEquals(ByteBuffer.allocate(64).putInt(65536).putInt(65536).putInt(32, 65536).putInt(36, 65536).array(), acks);
        GrainDataBlock got = (GrainDataBlock) next(ds);
        assertEquals(7, got.block);
        assertEquals(40, got.length);
        // The data is what follows the 32-byte header.
        assertArrayEquals(Arrays.copyOfRange(sent, 32, 64), got.data.array());
        s.close();
        assertTrue(next(ds) instanceof GrainEndOfStream);

        s = new Socket("localhost", listen(ds));
        // A block length of 0 ends the stream without delivering any block.
        s.getOutputStream().write(block(2, 0, 1024, 0, -1));
        assertTrue(next(ds) instanceof GrainEndOfStream);
        s.close();
    }

    /**
     * Blocks sent to the proxy servers, built as GrainProxyFrame builds them, reach the proxy
     * input handler; an interrupt ends its stream.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void proxyBlocksArrive() throws Exception {
        Logger.getLogger("fi.jyu.phys.grain.eventproxy").addHandler(handler);
        int in = freePort(), out = freePort();
        GrainProxyStore gps = new GrainProxyStore(1000);
        GrainTCPProxyInputServer is = new GrainTCPProxyInputServer(gps, in, false, null, 0, 1);
        Thread[] t = {new Thread(new GrainTCPProxySuperServer(in, is)), new Thread(is),
            new Thread(new GrainTCPProxyOutputServer(gps, out))};
        for (Thread x : t) {
            // Daemon threads, so servers left running cannot keep the JVM alive.
            x.setDaemon(true);
            x.start();
        }
        try {
            // The proxy input handler connects only once the output server waits for a client.
            waitLog("Waiting for a client on output");
            BlockingQueue ds = new LinkedBlockingQueue();
            GrainTCPProxyInputHandler ih = new GrainTCPProxyInputHandler("localhost", out, 65536);
            ih.setBlockStore(ds);
            Thread t1 = new Thread(ih);
            t1.start();
            waitLog("Connection from"); // logged once the output server has emptied its store
            Socket s = null;
            // Retries about every 10 ms and rethrows the connect failure after 2000 tries.
            for (int i = 0; s == null; i++, Thread.sleep(10))
                try { s = new Socket("localhost", in); } catch (IOException e) { if (i == 2000) throw e; }
            // As with the MIDAS handler, this opening block is not delivered; blocks 1 and 2 are.
            s.getOutputStream().write(block(2, 0, 1024, 1024, -1));
            byte[][] sent = {block(2, 1, 1024, 1024, 1000), block(2, 2, 1024, 1024, 1000)};
            for (byte[] b : sent) s.getOutputStream().write(b);
            for (int i = 0; i < 2; i++) {
                GrainDataBlock got = (GrainDataBlock) next(ds);
                assertEquals(i + 1, got.block);
                assertEquals(1000, got.length);
                assertArrayEquals(Arrays.copyOfRange(sent[i], 32, 1024), got.data.array());
            }
            t1.interrupt();
            assertTrue(next(ds) instanceof GrainEndOfStream);
            s.close();
        } finally {
            Logger.getLogger("fi.jyu.phys.grain.eventproxy").removeHandler(handler);
            t[2].interrupt(); // the output server waits for blocks
            t[1].stop(); // the input server polls its socket for ever
        }
    }

    /** A tape device that can not be opened is logged and the stream ends. */
    @Test
    public void tapeThatCannotBeOpenedEndsStream() throws Exception {
        // The path lies in an empty temporary folder, so the device does not exist.
        String device = new File(tmp.getRoot(), "nst0").getPath();
        BlockingQueue ds = new LinkedBlockingQueue();
        GrainANSITapeInputHandler ih = new GrainANSITapeInputHandler(device, new String[0], 16384, false);
        ih.setBlockStore(ds);
        Logger.getLogger("fi.jyu.phys.grain").addHandler(handler);
        try {
            // Runs on the test thread, so the end of stream and the log record are in place when
            // run returns.
            ih.run();
        } finally {
            Logger.getLogger("fi.jyu.phys.grain").removeHandler(handler);
        }
        assertTrue(ds.poll() instanceof GrainEndOfStream);
        assertTrue(ds.isEmpty());
        assertEquals(Level.SEVERE, log.get(0).getLevel());
        assertTrue(log.get(0).getMessage().contains(device));
    }
}
