/*
 * Binds the input port once and then, on its own thread, accepts input clients forever, passing
 * each to the input server's setSocket. setSocket reads the client's configuration block before
 * returning, so the next accept waits until then. A bind failure ends the process; an accept
 * failure is logged and the loop continues.
 */
package fi.jyu.phys.grain.eventproxy;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

public class GrainTCPProxySuperServer implements Runnable{
    GrainTCPProxyInputServer is;
    int inport;
    Logger logger;
    Socket client;
    ServerSocket server;

    public GrainTCPProxySuperServer(int inport,GrainTCPProxyInputServer is){
        this.inport=inport;
        this.is=is;
        logger=Logger.getLogger("fi.jyu.phys.grain.eventproxy");
    }

    public void run(){
        try{
            logger.info("Listening on input port "+inport);
            server=new ServerSocket(inport);
        }
        catch (Exception e){
            logger.info("Server bind failed...");
            System.exit(-1);
        }
        while (true){
            try{
                client=server.accept();
                is.setSocket(client);
            }
            catch (IOException e){
                logger.warning("Server accept failed.");
                e.printStackTrace();
            }
        }
    }
}
