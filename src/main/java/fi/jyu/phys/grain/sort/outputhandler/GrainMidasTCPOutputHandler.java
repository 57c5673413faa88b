/*
 * Sends GrainDataBlock objects from a blocking queue to a TCP server as 16384-byte blocks. After
 * connecting, run first sends a 1024-byte block that holds only a header. Then, for each queued
 * item, it fills a reused 16384-byte buffer with a 32-byte header, the data, a -1 end marker and
 * filler bytes. A failed write closes the socket, and unless the thread is interrupted the outer
 * loop connects again with sequence back at 0; a failed connection ends run. nextFile does
 * nothing.
 */
package fi.jyu.phys.grain.sort.outputhandler;

import fi.jyu.phys.grain.sort.GrainDataBlock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

/**
 * Outputs data to tcp socket
 * in UltraMidas format.
 * 
 */
public class GrainMidasTCPOutputHandler extends GrainOutputHandler {
    Socket client = null;
    OutputStream out = null;
    String host;
    int port;
    int blength;
    BlockingQueue store = null;
    String[] stats;
    long counter;
    long first;
    long lasttime;
    long lastblock;
    long start;
    
    short flags;
    short stream;
    
    short endian;
    short spare;
    int sequence; 
    int blocklength;
    int datalength;
    int offset;
    
    int magic1;
    int magic2;
    
    public GrainMidasTCPOutputHandler(String host, 
        int port,
        int blength) {
        
        this.host = host;
        this.port = port;
        this.blength = blength;
        
        stats = new String[6];
        first = -1;
    }

    public void nextFile(boolean big) throws IOException {
      
    }
    
    public void run() {
        while (!Thread.interrupted()) {
        try {
            System.out.println("Connecting to port " + port + " on " + host);
            // Blocking connect; the send buffer is sized to one data block, and turning on
            // TCP_NODELAY sends each write without waiting to merge it with later ones.
            client = new Socket(host, port);
            client.setSendBufferSize(16384);
            client.setTcpNoDelay(true);
            sequence = 0;
        } catch (IOException e) {
            System.out.println("Connection failed.");
            finalize();
            // A failed connection ends run without retrying.
            return;
        }
        System.out.println("Connection succeeded.");
        
        // Allocate the block for writing and transmission.
        ByteBuffer bb = ByteBuffer.allocate(1024);
        
        // Define endianness.
        bb.order(ByteOrder.BIG_ENDIAN);
        // Define the rest of the block header.
        bb.putInt(0x00020001); // flags+stream
        // The endian word of this first block follows the sending machine's native byte order,
        // while every value is written big-endian; the data blocks use 0x00010000 regardless.
        if (ByteOrder.nativeOrder() != ByteOrder.BIG_ENDIAN) {        
            bb.putInt(0x01000000); // endian+spare
        } else {
            bb.putInt(0x00010000); // endian+spare
        }
        bb.putInt(sequence); // sequence number
        bb.putInt(16384);  // total length
        bb.putInt(0xffffffff); // end of subevents
        bb.putInt(0x00000000); // type 1
        bb.putInt(0x19062002); // magic
        bb.putInt(0x09592400); // magic
        
        
        try {
            // allocate zeroes the buffer, so the bytes after these eight words go out as zeros; a
            // failed write is only logged.
            client.getOutputStream().write(bb.array());
        } catch (IOException e) {
            e.printStackTrace();
        }
            
        // Allocate the block for writing and transmission.
        bb = ByteBuffer.allocate(16384);
        // Header layout: flags+stream at 0, endian+spare at 4, sequence at 8, total length at 12,
        // data length at 16, type at 20, the two magic words at 24 and 28, and the data from 32.
        bb.position(0);
        // Define endianness.
        bb.order(ByteOrder.BIG_ENDIAN);
        // Define the rest of the block header.
        bb.putInt(0x00020001); // flags+stream
        bb.putInt(0x00010000); // endian+spare
        bb.putInt(-1); // sequence number
        bb.putInt(16384);  // total length
        // Initial value only; it is overwritten for each block at offset 16.
        bb.putInt(16324);  // data length
        bb.putInt(0x00000000); // type1
        bb.putInt(0x19062002); // magic
        bb.putInt(0x09592400); // magic
    
        while (!Thread.currentThread().isInterrupted()) { // the flag stays for the outer loop
            Object o;
            try {
                o = store.take();
                if (o == null) break;
                GrainDataBlock gdb;
                gdb = (GrainDataBlock)o;
            
                // Incremented before use, so after a connect the header-only block carries 0 and
                // the first data block carries 1.
                sequence++;
                bb.position(8);
                bb.putInt(sequence); // sequence number
                // Example: 16000 bytes of data give 16004.
                bb.putInt(16, gdb.data.capacity()+4); // data length: the items and the end marker
        
                bb.position(32);
                // Data longer than 16348 bytes (16384 minus the 32-byte header and the 4-byte end
                // marker) overflows the buffer, and that block is skipped by the generic catch
                // after sequence has already moved on.
                bb.put(gdb.data.array());
                bb.position(32+gdb.data.capacity());
                bb.putInt(0xffffffff); // end marker for UltraMIDAS
        
                // Fills the rest so that every data block sent is exactly 16384 bytes.
                while (bb.position() < bb.capacity()) {
                    bb.put((byte)94); // CTRL^
                }
        
                try {
                    // Writes a copy of all 16384 bytes.
                    client.getOutputStream().
                        write(bb.array().clone(),0,16384);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write leaves the inner loop; finalize closes the socket, and the
                    // outer loop reconnects unless the thread is interrupted.
                    break;
                }
            } catch (InterruptedException e) {
                // Keep the interrupt, so that the outer loop ends too.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        
        }
        finalize();
        }
    }
    
    public void setBlockStore(BlockingQueue store) {
        this.store = store;
    }
    
    /**
     * Closes the socket; run calls it after each connection ends and on a failed connect.
     */
    protected void finalize() {
        try {
            System.out.println("Closing socket...");
            if (out != null) out.close();
            if (client != null) client.close();
        } catch (IOException e) {
            System.out.println("Could not close.");
        }
    }

    public synchronized String[] report() {
        stats[0] = "GrainMidasTCPOutputHandler running.";
        stats[1] = "Connected to port "+port+" on "+host;
        // Counts data blocks since the last connect, since run resets sequence on each connection.
        stats[2] = "Blocks sent " + sequence;
        stats[3] = "";
        stats[4] = "";
        stats[5] = "";
        return stats.clone();
    }
}
