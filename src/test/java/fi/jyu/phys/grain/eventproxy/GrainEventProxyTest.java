package fi.jyu.phys.grain.eventproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the event proxy as a child process in a folder of its own and sends MIDAS blocks through it.
 */
public class GrainEventProxyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes proxy.conf (unless conf is null) into dir and starts the proxy there, with dir as home. */
    private static Process start(File dir, String conf) throws IOException {
        if (conf != null) {
            FileWriter w = new FileWriter(new File(dir, "proxy.conf"));
            w.write(conf);
            w.close();
        }
        // The child runs on this JVM and class path; user.home and the preferences root point at
        // dir, so its settings and files stay in this case's folder.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + dir, "-Duser.home=" + dir,
                "fi.jyu.phys.grain.GrainEventProxy")
                .directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
    }

    /**
     * Takes a port the system reports as unused and closes it again so the proxy can bind it.
     */
    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    /** Connects to the proxy, waiting for it to listen. */
    private static Socket connect(int port) throws Exception {
        // Up to 201 attempts 100 ms apart, about 20 s, before the last failure is rethrown.
        for (int i = 0;; i++) {
            try {
                Socket s = new Socket("localhost", port);
                // A block that never comes fails the read after 20 s instead of hanging the test.
                s.setSoTimeout(20000);
                return s;
            } catch (IOException e) {
                if (i == 200) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Waits until the proxy's log file in home holds the text n times. */
    private static boolean waitLog(File home, String text, int n) throws Exception {
        File f = new File(home, "grainproxy0.log");
        for (int i = 0; i < 200; i++, Thread.sleep(100))
            if (f.exists() && new String(Files.readAllBytes(f.toPath()), "UTF-8").split(text, -1).length > n) return true;
        return false;
    }

    /** A MIDAS TCP block: header, then the rest filled with the sequence number. */
    private static byte[] block(int flags, int seq, int size, int blen, int dlen) {
        ByteBuffer bb = ByteBuffer.allocate(size);
        // The header is 32 bytes: four shorts and six ints. dlen = size - 32 is what follows it,
        // and each acknowledgement is checked as 32 bytes.
        bb.putShort((short) flags).putShort((short) 1).putShort((short) 1).putShort((short) 0);
        bb.putInt(seq).putInt(blen).putInt(dlen).putInt(0).putInt(0x19062002).putInt(0x09592400);
        while (bb.hasRemaining()) bb.put((byte) seq);
        return bb.array();
    }

    private static byte[] read(Socket s, int n) throws IOException {
        byte[] b = new byte[n];
        new DataInputStream(s.getInputStream()).readFully(b);
        return b;
    }

    private static String conf(int in, int out, int proc, int tape) {
        return "input.port=" + in + "\noutput.port=" + out + "\ninput.process=" + proc
            + "\ntapeserver.enable=" + (tape > 0 ? 1 : 0) + "\ntapeserver.name=localhost\ntapeserver.port=" + tape + "\n";
    }

    /**
     * A sender's blocks reach the reader unchanged, every input.process-th one; blocks smaller than
     * the output buffer are not held back; with flags != 2 each block is acknowledged; the tape
     * server gets the configuration block and every data block; the log file is written. A sender
     * that comes after the first is served with its own block length.
     */
    @Test
    public void forwardsBlocks() throws Exception {
        ServerSocket tapeServer = new ServerSocket(0);
        tapeServer.setSoTimeout(20000);
        // The first case forwards every block and sends flags 2. The second forwards every second
        // block, uses flags 0 and runs with the tape server.
        int[][] cases = {{1, 2, 0}, {2, 0, tapeServer.getLocalPort()}}; // input.process, flags, tape port
        for (int[] c : cases) {
            int in = freePort(), out = freePort(), size = 1024;
            File dir = tmp.newFolder();
            Process p = start(dir, conf(in, out, c[0], c[2]));
            try {
                // The tape connection is accepted first, before any sender or reader.
                Socket tape = c[2] > 0 ? tapeServer.accept() : null;
                Socket reader = connect(out);
                waitLog(dir, "Connection from", 1); // the reader is served: blocks are kept from now on
                Socket sender = connect(in);
                // The configuration block carries sequence 0, the block length size and dlen -1.
                byte[] config = block(c[1], 0, 1024, size, -1);
                OutputStream os = sender.getOutputStream();
                Thread.sleep(600); // a slow sender: the proxy must wait for its configuration block
                os.write(config);
                for (int seq = 1; seq <= 6; seq++) os.write(block(c[1], seq, size, size, size - 32));
                // With input.process 2 the reader sees only 2, 4 and 6.
                for (int seq = c[0]; seq <= 6; seq += c[0])
                    assertArrayEquals(block(c[1], seq, size, size, size - 32), read(reader, size));
                // The configuration block and six data blocks are acknowledged: 7 * 32 = 224
                // bytes.
                if (c[1] != 2) assertEquals(7 * 32, read(sender, 7 * 32).length);
                if (tape != null) {
                    assertArrayEquals(config, read(tape, 1024));
                    for (int seq = 1; seq <= 6; seq++)
                        assertArrayEquals(block(c[1], seq, size, size, size - 32), read(tape, size));
                }
                assertTrue(waitLog(dir, "Connection from 127.0.0.1", 2));
                // The next sender, with another block length, is served once the first has gone
                sender.close();
                sender = connect(in);
                os = sender.getOutputStream();
                config = block(c[1], 0, 1024, 2 * size, -1);
                os.write(config);
                for (int seq = 7; seq <= 8; seq++) os.write(block(c[1], seq, 2 * size, 2 * size, 2 * size - 32));
                // The count goes on across senders: 7 and 8 with input.process 1, only 8 with
                // input.process 2.
                for (int seq = 6 + c[0]; seq <= 8; seq += c[0])
                    assertArrayEquals(block(c[1], seq, 2 * size, 2 * size, 2 * size - 32), read(reader, 2 * size));
                // The configuration block and two data blocks: 3 * 32 = 96 bytes.
                if (c[1] != 2) assertEquals(3 * 32, read(sender, 3 * 32).length);
                if (tape != null) assertArrayEquals(config, read(tape, 1024));
                sender.close();
                reader.close();
            } finally {
                // The child has ended before the next case starts on new ports.
                p.destroy();
                p.waitFor(20, TimeUnit.SECONDS);
            }
        }
        tapeServer.close();
    }

    /** The proxy exits without proxy.conf, and on a configuration block whose block length is out of range. */
    @Test
    public void exitsOnBadSettings() throws Exception {
        Process p = start(tmp.newFolder(), null);
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        assertTrue(p.exitValue() != 0);
        int in = freePort();
        p = start(tmp.newFolder(), conf(in, freePort(), 1, 0));
        try {
            // Block length 65537, one past 64 KiB.
            connect(in).getOutputStream().write(block(2, 0, 1024, 65537, -1));
            assertTrue(p.waitFor(20, TimeUnit.SECONDS));
            assertTrue(p.exitValue() != 0);
        } finally {
            p.destroy();
        }
    }
}
