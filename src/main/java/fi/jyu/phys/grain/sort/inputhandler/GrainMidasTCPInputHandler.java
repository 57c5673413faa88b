package fi.jyu.phys.grain.sort.inputhandler;

import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainEndOfStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

/**
 * Inputhandler for a MIDAS TCP stream. Listens on a port, serves one sender and puts the
 * items of each data block to the block store.
 */
public class GrainMidasTCPInputHandler extends GrainInputHandler {
    /**
     * Acknowledgement sent for each block when the sender's flags are not 2.
     */
    static final byte[] ACK = ByteBuffer.allocate(32).putInt(65536).putInt(65536).array();

    int port;
    /**
     * Connection to the sender. Its reads end with an exception when the thread is
     * interrupted.
     */
    SocketChannel channel;
    DataInputStream in;
    BlockingQueue store = null;
    /**
     * What the handler is doing, for report().
     */
    volatile String status;
    volatile boolean stopped;
    long blocks;
    long bytes;
    long lastbytes; // for statistics
    long millis;
    String[] stats;
    Logger logger;

    public GrainMidasTCPInputHandler(int port) {
        logger = Logger.getLogger("fi.jyu.phys.grain");
        this.port = port;
        status = "Not started";
        stats = new String[6];
    }

    /**
     * Receives blocks until the sender closes, the stream fails or the thread is interrupted,
     * then ends the stream.
     */
    public void run() {
        try {
            receive();
        } catch (EOFException e) {
            logger.info("Input connection closed.");
        } catch (Exception e) {
            logger.info("Input stopped: " + e);
        }
        // Thread.interrupted() clears the flag, so the end-of-stream put is not cut short by
        // the same interrupt.
        Thread.interrupted();
        try {
            store.put(new GrainEndOfStream());
            // Closed after the end-of-stream put; channel is null when no sender connected.
            if (channel != null) channel.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set only after the end of stream is queued.
        stopped = true;
        status = "Stopped";
    }

    /**
     * Serves one sender: reads its configuration block and then data blocks of the configured
     * length.
     */
    void receive() throws Exception {
        // Serves a single sender: the listening socket is closed once it has connected.
        ServerSocketChannel server = ServerSocketChannel.open();
        server.socket().bind(new InetSocketAddress(port));
        status = "Listening on port " + port;
        channel = server.accept();
        server.close();
        status = "Connection from " + channel.socket().getRemoteSocketAddress();
        logger.info(status);
        in = new DataInputStream(Channels.newInputStream(channel));
        // The configuration block is always 1024 bytes, read before any data block.
        byte[] conf = new byte[1024];
        in.readFully(conf);
        // A flags short of 2 means the sender wants no acknowledgements.
        boolean ack = ByteBuffer.wrap(conf).getShort(0) != 2;
        // Bytes 12-15 give the length of every data block that follows.
        int blength = ByteBuffer.wrap(conf).getInt(12);
        // The configuration block is acknowledged even when its length is then refused.
        if (ack) channel.write(ByteBuffer.wrap(ACK));
        // A length outside 1 to 65536 ends the connection; run() then ends the stream.
        if (blength < 1 || blength > 65536) {
            logger.severe("Bad configuration block: block length " + blength + ".");
            return;
        }
        while (true) {
            byte[] b = new byte[blength];
            in.readFully(b);
            // The acknowledgement goes out before put(), which may block while the store is full.
            if (ack) channel.write(ByteBuffer.wrap(ACK));
            put(b);
        }
    }

    /**
     * Puts the items of a block, from byte 32 on, to the store as a type 0 block numbered by
     * the header's sequence; its length is the header's data length.
     */
    void put(byte[] b) throws InterruptedException {
        ByteBuffer header = ByteBuffer.wrap(b);
        // Bytes 0-31 are the header; only the items after it are queued.
        store.put(new GrainDataBlock(0, ByteBuffer.wrap(Arrays.copyOfRange(b, 32, b.length)),
                0, header.getInt(8), header.getInt(16)));
        blocks++;
        // Counts the whole block, header included.
        bytes += b.length;
    }

    public synchronized String[] report() {
        long old = millis;
        millis = System.currentTimeMillis();
        stats[0] = getClass().getSimpleName() + (stopped ? " Stopped..." : " Running...");
        stats[1] = status;
        // Bytes per millisecond is about kB/s.
        stats[2] = "Current input rate: " + (bytes-lastbytes)/(millis-old+1) + " kB/s";
        stats[3] = "Blocks received: " + blocks;
        stats[4] = "";
        stats[5] = "";
        lastbytes = bytes;
        return stats.clone();
    }

    public void setBlockStore(BlockingQueue store) {
        this.store = store;
    }
}
