/*
 * Receives fixed-length blocks from one input client at a time and copies each raw block to an
 * optional tape server. It acknowledges each block unless its flags field is 2, and puts a copy of
 * every inproc-th block into the shared store. setSocket runs on the super server's thread: it
 * reads the client's first block as a configuration header, takes the block length from it and
 * then publishes the stream. run, on its own thread, polls for a published stream and reads blocks
 * of that length until a newer stream replaces it or an I/O error occurs, reconnecting the tape
 * server after a failure.
 */
package fi.jyu.phys.grain.eventproxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Logger;

public class GrainTCPProxyInputServer implements Runnable{
    ServerSocket server=null;
    Socket client=null,tape=null;
    OutputStream ts;
    /**
     * Published by setSocket and compared in run's inner loop outside any lock, hence volatile.
     */
    volatile BufferedInputStream in=null;
    int inport,tapeport,inproc;
    String tapeserver;
    GrainProxyStore store=null;
    String stats;
    int blocklength,datalength,counter;
    /**
     * output starts true and is set false after the first data block, so only that block's header,
     * and configuration headers read before it, are logged.
     */
    boolean verbose,output,do_tape;
    Logger logger;

    public GrainTCPProxyInputServer(GrainProxyStore store,int inport,boolean do_tape,String tapeserver,int tapeport,int inproc){
        this.store=store;
        this.inport=inport;
        this.inproc=inproc;
        this.tapeserver=tapeserver;
        this.tapeport=tapeport;
        this.do_tape=do_tape;
        output=true;
        logger=Logger.getLogger("fi.jyu.phys.grain.eventproxy");
    }

    /**
     * Holds the lock while the configuration block is read, so run's snapshot at the top of its
     * loop sees the stream and block length of the same client.
     */
    public synchronized void setSocket(Socket client){
        this.client=client;
        int line;
        short o_flags,o_stream,o_endian,o_spare;
        int o_sequence,o_blocklength,o_datalength,o_offset;
        int o_magic1,o_magic2;
        // The run thread takes the new stream only once its configuration block has been read.
        BufferedInputStream in;
        try {
            logger.info("Waiting for a client on input...");
            // The 64 KiB buffers match the largest block length accepted below.
            client.setReceiveBufferSize(65536);
            in=new BufferedInputStream(client.getInputStream(),65536);
            logger.info("Connection from "+client.getInetAddress().getHostAddress()+":"+client.getPort());
            line=0;
        }
        catch (IOException e){
            logger.info("Input connection failed...");
            return;
        }
        try {
            byte[] table=new byte[1024];
            DataInputStream dis=new DataInputStream(new ByteArrayInputStream(table));
            // Reads at most 1024 bytes in one call; the whole 1024-byte table is copied to the
            // tape server if one is connected.
            line=in.read(table,0,1024);
            if (tape!=null) ts.write(table);
            dis.skipBytes(12);
            // The header is read big-endian from the table's start: four shorts (flags, stream,
            // endian, spare), then six ints (sequence, block length, data length, offset and two
            // magic words), 32 bytes in all.
            DataInputStream dis1=new DataInputStream(new ByteArrayInputStream(table));
            o_flags=dis1.readShort();
            o_stream=dis1.readShort();
            o_endian=dis1.readShort();
            o_spare=dis1.readShort();
            o_sequence=dis1.readInt();
            o_blocklength=dis1.readInt();
            o_datalength=dis1.readInt();
            o_offset=dis1.readInt();
            o_magic1=dis1.readInt();
            o_magic2=dis1.readInt();
            if (output) logger.info("#"+o_flags+"#"+o_stream+"#"+o_endian+"#"+o_spare+"#"+
            o_sequence+"#"+o_blocklength+"#"+o_datalength+"#"+o_offset+"#"+o_magic1+"#"+o_magic2);
            // Every block whose flags field is not 2 gets an acknowledgement, this configuration
            // block included.
            if (o_flags!=2)ack();
            // A configuration block must carry data length -1 and a block length from 1 to 65536.
            // For example, a length of 8192 is accepted, while 0 or 70000 stops the whole process.
            if(o_datalength!=-1 || o_blocklength<=0 || o_blocklength>65536){
                logger.info("Bad configuration block.");
                System.exit(-1);
            }
            blocklength=o_blocklength;
            datalength=o_datalength;
            logger.info("Datalength configured to "+blocklength);
            // Assigned last, so run sees the new stream only once blocklength already holds its
            // length.
            this.in=in;
        }
        catch (IOException e){
            try{
                in.close();
                logger.info("Closing socket.");
            }
            catch (IOException ie){
                logger.info("Could not close.");
                System.exit(-1);
            }
        }
    }


    public void run(){
        while (true){
        // The tape server is connected again after a failure closed it.
        if (do_tape && tape==null){
            try{
                logger.info("Connecting to tape server "+tapeserver+":"+tapeport);
                tape=new Socket(tapeserver,tapeport);
                tape.setSendBufferSize(65536);
                ts=tape.getOutputStream();
            }
            catch (IOException e){
                logger.info("Tape server connection failed...");
                // A failed tape connection ends this thread, after which no more input is read.
                return;
            }
        }

            BufferedInputStream in;
            int blocklength;
            // Takes both values under the lock in one step; run uses these local copies for the
            // whole connection.
            synchronized (this){ in=this.in; blocklength=this.blocklength; }
            // No client has been configured yet, so the loop polls every 500 ms.
            if (in==null || blocklength==0) {
                try{Thread.sleep(500);}
                catch (Exception e){e.printStackTrace();}
                continue;
            }
            try {
                short o_flags,o_stream,o_endian,o_spare;
                int o_sequence,o_blocklength,o_datalength,o_offset;
                int o_magic1,o_magic2;
                // The RX counter shown by report starts from zero for each connection.
                counter=0;
                
                // One buffer is reused for every block of this connection, which is why stored
                // blocks are cloned below.
                byte[] table=new byte[blocklength];
                DataInputStream dis1;
                int line=0;
                while (true){
                    // A new client has been configured: this one's stream is closed and the next starts over.
                    if (in!=this.in){ in.close(); break; }
                    // Reads only when a whole block is already buffered; line is still checked
                    // below before the block is stored.
                    if (in.available()>=blocklength){
                        line=in.read(table,0,blocklength);
                        if (tape!=null) ts.write(table);
                        dis1=new DataInputStream(new ByteArrayInputStream(table));
                        // The flags field is read for every block because it decides the
                        // acknowledgement; the rest of the header is read only while output is
                        // true.
                        o_flags=dis1.readShort();
                        if (output){
                            o_stream=dis1.readShort();
                            o_endian=dis1.readShort();
                            o_spare=dis1.readShort();
                            o_sequence=dis1.readInt();
                            o_blocklength=dis1.readInt();
                            o_datalength=dis1.readInt();
                            o_offset=dis1.readInt();
                            o_magic1=dis1.readInt();
                            o_magic2=dis1.readInt();
                            logger.info("#"+o_flags+"#"+o_stream+"#"+o_endian+"#"+o_spare+"#"+
                            o_sequence+"#"+o_blocklength+"#"+o_datalength+"#"+o_offset+"#"+o_magic1+"#"+o_magic2);
                        }
                        output=false;
                        if (o_flags!=2)ack();
                        // Prints one # to standard output per 1000 blocks as a progress mark.
                        if (counter%1000==0) System.out.print("#");
                        counter++;
                        if (line==blocklength){
                            try {
                                // counter has already been incremented, so with inproc 10 the
                                // 10th, 20th and 30th blocks are stored, and with inproc 1 every
                                // block is. The clone keeps the stored block from being
                                // overwritten by the next read.
                                if (counter%inproc==0)store.putItem(table.clone());
                            }
                            catch (InterruptedException e){e.printStackTrace();};
                        }
                    }
                    else {
                        try{
                            // While a full block is not yet available, the loop polls available()
                            // and yields the CPU when counter is a multiple of 100.
                            if (counter%100==0) Thread.yield();
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                }
            }
            catch (IOException e){
                try{
                    in.close();
                    // Clears this.in only if setSocket has not already installed a newer stream,
                    // so a client that arrived meanwhile is kept.
                    synchronized (this){ if (this.in==in) this.in=null; }
                    // A null tape makes the next pass of the outer loop reconnect to the tape
                    // server when tape copying is enabled.
                    if (tape!=null) tape.close();
                    tape=null;
                    logger.info("Closing sockets...");
                }
                catch (IOException ie){
                    logger.info("Could not close.");
                    System.exit(-1);
                }
            }
        }
    }

    /**
     * Sends a 32-byte big-endian reply to the current client: two ints of 65536 followed by six
     * zero ints. A write failure is only printed.
     */
    private void ack(){
        ByteBuffer bb=ByteBuffer.allocate(32);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(65536);
        bb.putInt(65536);
        bb.putInt(0);
        bb.putInt(0);
        bb.putInt(0);
        bb.putInt(0);
        bb.putInt(0);
        bb.putInt(0);
        try{client.getOutputStream().write(bb.array());}
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Called by the frame on quit. It closes whichever of the stream, tape socket, client socket
     * and server socket are set, and exits with status -1 if a close fails.
     */
    protected void finalize(){
        try {
            logger.info("Finalizing input socket...");
            if (in!=null) in.close();
            if (tape!=null) tape.close();
            if (client!=null) client.close();
            if (server!=null) server.close();
        }
        catch (IOException e){
            logger.info("Could not finalize.");
            System.exit(-1);
        }
    }
    
    /**
     * Runs on the timer thread. Before any client has connected, client is null; the resulting
     * exception is caught and No connection is reported.
     */
    public synchronized String report(){
        stats="Input server listening to port "+inport+"\n";
        stats+="Transmitting every "+inproc+"th block.\n";
        String tmp;
        try{
            tmp="Connection from "+client.getInetAddress().getHostAddress()+":"+client.getPort()+"\n";
        }
        catch (Exception e){
            tmp="No connection\n";
        }
        stats+=tmp;
        stats+="RX counter "+counter+"\n";
        return stats;
    }

}
