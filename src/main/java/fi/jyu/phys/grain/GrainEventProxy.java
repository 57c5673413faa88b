package fi.jyu.phys.grain;

import fi.jyu.phys.grain.eventproxy.GrainProxyFrame;

import java.util.Properties;

/**
 * GRaIN External Event Proxy control class.
 */
public class GrainEventProxy {
  
    Properties prop;
    int inport, outport, tapeport;
    String tapeserver;
    boolean tsenable;
  
    /**
     * Empty constructor.
     */
    public GrainEventProxy() {
    }
  
    /**
     * Start the proxy server.
     */
    public void serve() {
        GrainProxyFrame gpf = new GrainProxyFrame();
        gpf.setVisible(true);
    }
  
    /**
     * Start the proxy.
     */
    public static void main(String[] args) {
        boolean verb = false;
      
        // Arguments are ignored; main only builds the proxy and opens its frame.
        GrainEventProxy gep = new GrainEventProxy();
        gep.serve();
    }
}
