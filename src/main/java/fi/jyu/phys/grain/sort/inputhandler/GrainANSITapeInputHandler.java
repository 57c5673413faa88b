package fi.jyu.phys.grain.sort.inputhandler;

import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainEndOfStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Inputhandler for ANSI labelled tapes. Each read of the device gives one record, and a read
 * that returns -1 is a tape mark. A tape file is HDR labels, a tape mark, the data records, a
 * tape mark, EOF labels and a tape mark; two tape marks in a row end the tape.
 */
public class GrainANSITapeInputHandler extends GrainInputHandler {
    /**
     * Largest tape record read.
     */
    static final int RECORD = 256*1024;

    String device;
    String[] files;
    int blockSize;
    boolean zipped;

    FileChannel tape;
    /**
     * Holds one record, up to RECORD bytes; readRecord refills it on every read.
     */
    ByteBuffer record = ByteBuffer.allocate(RECORD);

    /**
     * setBlockStore must be called before run().
     */
    BlockingQueue store = null;
    /**
     * File identifier of the current tape file.
     */
    volatile String current = "";
    volatile boolean stopped;
    long blocks;
    long lastblocks; // for statistics
    long millis;
    String[] stats;
    Logger logger;

    /**
     * @param device Tape device, e.g. /dev/nst0.
     * @param files File identifiers of the tape files to read; all files when empty.
     * @param blockSize Size of the blocks the file data is cut into.
     * @param zipped Whether the data of each file is gzip.
     */
    public GrainANSITapeInputHandler(String device, String[] files, int blockSize, boolean zipped) {
        logger = Logger.getLogger("fi.jyu.phys.grain");
        this.device = device;
        this.files = files;
        this.blockSize = blockSize;
        this.zipped = zipped;
        stats = new String[6];
    }

    /**
     * Reads the tape up to its end, then ends the stream; a device that can not be opened ends
     * it at once.
     */
    public void run() {
        try (FileChannel channel = new FileInputStream(device).getChannel()) {
            tape = channel;
            readTape();
        } catch (IOException e) {
            logger.severe("Tape device " + device + ": " + e);
        } catch (InterruptedException e) {
        }
        // Clears a pending interrupt so the end-of-stream put below is not cut short.
        Thread.interrupted();
        try {
            store.put(new GrainEndOfStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set only after the end of stream is queued.
        stopped = true;
    }

    /**
     * Follows the labels: a tape mark after HDR labels starts the data records of the file
     * named by the last HDR1 (bytes 4-20).
     */
    void readTape() throws IOException, InterruptedException {
        int count = 0; // tape files seen
        int index = -1; // index of the current file in the list, -1 if not wanted
        // Any record resets it to 0, so only marks with nothing between them end the tape.
        int marks = 0; // tape marks in a row
        String label = "";
        while (marks < 2) {
            if (readRecord() < 0) {
                marks++;
                // A tape mark right after HDR labels starts the data records of the file.
                if (label.startsWith("HDR")) readFile(index);
                // Cleared so the marks after the data and after the EOF labels start no read.
                label = "";
                continue;
            }
            marks = 0;
            // The first four bytes name the label, such as HDR1, HDR2 or EOF1.
            label = new String(record.array(), 0, 4, "US-ASCII");
            if (label.equals("HDR1")) {
                // Bytes 4-20 hold the file identifier, padded with spaces.
                current = new String(record.array(), 4, 17, "US-ASCII").trim();
                // With no list every file is read, numbered in tape order; otherwise its number is
                // its list position, or -1 when absent.
                index = files.length == 0 ? count : Arrays.asList(files).indexOf(current);
                count++;
                logger.info("Tape file " + current + (index < 0 ? " skipped." : " read."));
            }
        }
        logger.info("End of tape.");
    }

    /**
     * Reads the data records of one tape file up to its tape mark. A wanted file is unzipped
     * when zipped is set and cut into blocks; a short last block is dropped.
     * @param index File number given to the blocks, -1 to skip the file.
     */
    void readFile(int index) throws IOException, InterruptedException {
        // Stream over the data records that ends at the next tape mark; that mark is read here, so
        // readTape never sees it.
        InputStream data = new InputStream() {
            boolean end;
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }
            public int read(byte[] b, int off, int len) throws IOException {
                while (!end && !record.hasRemaining()) end = readRecord() < 0;
                if (end) return -1;
                len = Math.min(len, record.remaining());
                record.get(b, off, len);
                return len;
            }
        };
        if (index >= 0) {
            try {
                DataInputStream in = new DataInputStream(zipped ? new GZIPInputStream(data) : data);
                for (int block = 0; ; block++) {
                    byte[] b = new byte[blockSize];
                    // A short last block makes readFully throw EOFException, which drops it and
                    // ends the loop.
                    in.readFully(b);
                    // Type 1: each block begins with the 24-byte header that the parser reads.
                    store.put(new GrainDataBlock(1, ByteBuffer.wrap(b), index, block, 0));
                    blocks++;
                }
            } catch (EOFException e) {
            }
        }
        // Whatever is left up to the tape mark.
        data.skip(Long.MAX_VALUE);
    }

    /**
     * Reads one record into the record buffer.
     * @return Bytes in the record, -1 for a tape mark.
     */
    int readRecord() throws IOException {
        record.clear();
        // Returns -1 at a tape mark.
        int n = tape.read(record);
        record.flip();
        return n;
    }

    public synchronized String[] report() {
        long old = millis;
        millis = System.currentTimeMillis();
        stats[0] = "GrainANSITapeInputHandler " + (stopped ? "Stopped..." : "Running...");
        stats[1] = "Device " + device;
        stats[2] = "Current file: " + current;
        // The +1 keeps the first report, with millis still 0, and two reports in one millisecond
        // from dividing by zero. Example: 500 blocks in 1000 ms give 499 blocks/s.
        stats[3] = "Current input rate: " + (blocks-lastblocks)*1000/(millis-old+1) + " blocks/s";
        stats[4] = "Blocks read: " + blocks;
        stats[5] = "";
        lastblocks = blocks;
        // A copy, so a later report does not change lines already handed out.
        return stats.clone();
    }

    public void setBlockStore(BlockingQueue store) {
        this.store = store;
    }
}
