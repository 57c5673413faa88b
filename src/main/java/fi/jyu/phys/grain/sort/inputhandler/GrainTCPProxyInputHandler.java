package fi.jyu.phys.grain.sort.inputhandler;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

/**
 * Inputhandler for the Grain TCP proxy. Connects to the proxy's output port and puts the items
 * of each forwarded MIDAS block to the block store.
 */
public class GrainTCPProxyInputHandler extends GrainMidasTCPInputHandler {
    String host;
    int maxBlock;

    public GrainTCPProxyInputHandler(String host, int port, int maxBlock) {
        super(port);
        this.host = host;
        this.maxBlock = maxBlock;
    }

    /**
     * Reads forwarded blocks; the 32-byte header of each gives its length, at most maxBlock.
     */
    void receive() throws Exception {
        // Connects out to the proxy instead of listening; no configuration block is read and no
        // acknowledgement is sent.
        channel = SocketChannel.open(new InetSocketAddress(host, port));
        status = "Connected to " + host + ":" + port;
        logger.info(status);
        in = new DataInputStream(Channels.newInputStream(channel));
        while (true) {
            byte[] header = new byte[32];
            in.readFully(header);
            int blength = ByteBuffer.wrap(header).getInt(12);
            // The length includes the 32-byte header, so it can not be below 32.
            if (blength < 32 || blength > maxBlock) {
                logger.severe("Bad block length " + blength + ".");
                return;
            }
            // The header goes to the front of the block; the rest is read in after it.
            byte[] b = Arrays.copyOf(header, blength);
            in.readFully(b, 32, blength-32);
            put(b);
        }
    }
}
