package fi.jyu.phys.grain;

import fi.jyu.phys.grain.eventproxy.GrainProxyFrame;

import java.util.Properties;

import javax.swing.SwingUtilities;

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
     * Start the proxy server. The frame is built and shown on the event thread, where its log
     * pane is written.
     */
    public void serve() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GrainProxyFrame gpf = new GrainProxyFrame();
                gpf.setVisible(true);
            }
        });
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
