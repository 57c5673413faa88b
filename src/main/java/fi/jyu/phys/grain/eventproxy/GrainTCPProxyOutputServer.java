/*
 * Serves the stored blocks to one output client at a time. It binds the port, waits for a client,
 * empties the store so the client starts with blocks arriving from then on, and writes each block
 * taken from the store, flushing after each one. When a write fails, the stream and server socket
 * are closed and the loop binds and waits again. An interrupt while waiting on the store ends the
 * thread.
 */
package fi.jyu.phys.grain.eventproxy;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

public class GrainTCPProxyOutputServer implements Runnable{
    ServerSocket server=null;
    Socket client=null;
    BufferedOutputStream out=null;
    int port;
    int counter;
    GrainProxyStore store=null;
    String stats;
    Logger logger;

    public GrainTCPProxyOutputServer(GrainProxyStore store,int port){
        this.store=store;
        this.port=port;
        logger=Logger.getLogger("fi.jyu.phys.grain.eventproxy");
    }

    public void run(){
        while (true){
            try {
                logger.info("Listening on output port "+port);
                // A new server socket is made for each client and closed after that client drops,
                // so the port can be bound again on the next pass; a bind or accept failure ends
                // the process.
                server=new ServerSocket(port);
                logger.info("Waiting for a client on output...");
                client=server.accept();
                out=new BufferedOutputStream(client.getOutputStream());
                store.wipe();
            }
            catch (IOException e){
                logger.info("Accept failed: "+port);
                System.exit(-1);
            }
            logger.info("Connection from "+client.getInetAddress().getHostAddress()+":"+client.getPort());
            counter=0;
            try {
                while (true)
                {
                    // getItem blocks while the store is empty; the input server stores byte
                    // arrays, hence the cast.
                    out.write((byte[])store.getItem());
                    out.flush();
                    if (counter%1000==0) System.out.print("*");
                    counter++;
                }
            }
            catch (IOException e){
                try{
                    out.close();
                    server.close();
                }
                catch (IOException ie){
                    logger.info("Could not close.");
                    System.exit(-1);
                }
            }
            catch (InterruptedException e){
                e.printStackTrace();
                return;
            }
        }
    }

    protected void finalize(){
        try {
            logger.info("Closing output sockets...");
            if (out!=null) out.close();
            if (client!=null) client.close();
            if (server!=null) server.close();
        }
        catch (IOException e){
            logger.info("Could not close.");
            System.exit(-1);
        }
    }
    
    public synchronized String report(){
        stats="Output server listening to port "+port+"\n";
        String tmp;
        try{
            // client still holds the last accepted socket after a disconnect. Before the first
            // accept it is null, which is caught and reported as No connection.
            tmp="Connection from "+client.getInetAddress().getHostAddress()+":"+client.getPort()+"\n";
        }
        catch (Exception e){
            tmp="No connection\n";
        }
        stats+=tmp;
        stats+="TX counter "+counter+"\n";
        return stats;
    }
}
