/*
 * Runs a Swing window that hosts a TCP block relay. It reads proxy.conf, builds one bounded store
 * shared by an input server and an output server, and starts three threads: one accepts input
 * connections, one reads blocks into the store and one sends them out. Log records go both to a
 * file in the user's home directory and to the window's log pane. A timer refreshes the statistics
 * panel from the three report methods once a second. The constructor's order matters: the log pane
 * must exist before the logger uses it, the logger before anything is logged, and the
 * configuration before the servers read it.
 */
package fi.jyu.phys.grain.eventproxy;

import fi.jyu.phys.grain.ui.logger.GrainLogFilter;
import fi.jyu.phys.grain.ui.logger.GrainLogFormatter;
import fi.jyu.phys.grain.ui.logger.GrainLogPaneHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class GrainProxyFrame extends JFrame {
    GrainTCPProxySuperServer ss;
    GrainTCPProxyInputServer is;
    GrainTCPProxyOutputServer os;
    GrainProxyStore gps;
    Thread t0,t1,t2;
    TimerTask displayStats;
    Properties prop;
    Logger logger;
    /**
     * Ports and the input decimation factor read from proxy.conf; an inproc of n means only every
     * n-th received block is forwarded to the store.
     */
    int inport,outport,tapeport,inproc;
    String tapeserver;
    /**
     * True when tapeserver.enable is any non-zero integer; only then are tapeserver and tapeport
     * read, otherwise they stay null and 0.
     */
    boolean tsenable;

    public GrainProxyFrame() {
        // Creates logTextPane, which initLogger hands to the pane handler, so this has to run
        // first.
        initComponents();
        initLogger();
        logger.info("Starting Grain TCP Proxy.");
        // initServers reads prop, so the configuration must be loaded before it.
        loadProperties();
        initServers();
        // The super server thread accepts input clients and hands each one to is, which t1 then
        // reads from.
        t0=new Thread(ss);
        t0.start();
        t1=new Thread(is);
        // The reading thread is raised to the highest priority; the accept and send threads keep
        // the default.
        t1.setPriority(Thread.MAX_PRIORITY);
        t1.start();
        t2=new Thread(os);
        t2.start();
        displayStats=new TimerTask(){
            public void run(){showStatus();}
        };
        // The first run comes after one second and then every 1000 ms, on the Timer's own thread
        // rather than the Swing event thread.
        new Timer().schedule(displayStats,1000,1000);
    }

    /**
     * Creates the store with room for 1000 blocks, then the two servers. Each required property is
     * parsed as an int; a missing one (parseInt of null throws) or a non-numeric one logs a
     * message and ends the process with status -1.
     */
    public void initServers(){
        gps=new GrainProxyStore(1000);
        try{
            outport=Integer.parseInt(prop.getProperty("output.port"));
        }
        catch(Exception e){
            logger.info("No output port definition found.Exiting.");
            System.exit(-1);
        }
        // The output server needs only the store and its port, so it is built before the input
        // settings are read.
        os=new GrainTCPProxyOutputServer(gps,outport);
        try{
            inport=Integer.parseInt(prop.getProperty("input.port"));
        }
        catch(Exception e){
            logger.info("No input port definition found. Exiting.");
            System.exit(-1);
        }
        try{
            inproc=Integer.parseInt(prop.getProperty("input.process"));
        }
        catch(Exception e){
            logger.info("No input process definition found. Exiting.");
            System.exit(-1);
        }
        try{
            // Any non-zero value enables the tape copy, for example 1 or 2; 0 disables it.
            tsenable=0!=Integer.parseInt(prop.getProperty("tapeserver.enable"));
        }
        catch(Exception e){
            logger.info("No tape server enable value found. Exiting.");
            System.exit(-1);
        }
        if (tsenable) try{
            tapeport=Integer.parseInt(prop.getProperty("tapeserver.port"));
            tapeserver=prop.getProperty("tapeserver.name");
        }
        catch(Exception e){
            logger.info("No tape server name and/or port found. Exiting.");
            System.exit(-1);
        }
        is=new GrainTCPProxyInputServer(gps,inport,tsenable,tapeserver,tapeport,inproc);
        // Built last because it needs the input server to hand accepted sockets to.
        ss=new GrainTCPProxySuperServer(inport,is);
    }

    /**
     * Uses the package-wide logger that every server also fetches by name, so their records reach
     * the same handlers.
     */
    public void initLogger(){
        logger=Logger.getLogger("fi.jyu.phys.grain.eventproxy");
        // Parent handlers are off and existing handlers are removed, so records go only to the two
        // handlers added here and a repeated call does not add duplicates.
        logger.setUseParentHandlers(false);
        Handler[] hand=logger.getHandlers();
        for (int i=0;i<hand.length;i++)  logger.removeHandler(hand[i]);
        try{
            // %h expands to the user's home directory and %u to a number that keeps concurrent
            // instances from sharing one file.
            FileHandler fh=new FileHandler("%h/grainproxy%u.log");
            fh.setFormatter(new SimpleFormatter());
            fh.setFilter(new GrainLogFilter());
            fh.setLevel(Level.FINEST);
            logger.addHandler(fh);
        }
        catch (Exception e){System.out.println("Can not initialise file logger!");}
        GrainLogPaneHandler lh=new GrainLogPaneHandler(logTextPane);
        lh.setFilter(new GrainLogFilter());
        lh.setFormatter(new GrainLogFormatter());
        logger.addHandler(lh);
    }

    /**
     * Reads proxy.conf from the working directory; any failure to open or parse it ends the
     * process with status -1.
     */
    public void loadProperties(){
        prop=new Properties();
        try{
            logger.info("Load configuration from proxy.conf... ");
            FileInputStream conf=new FileInputStream("proxy.conf");
            prop.load(conf);
            conf.close();
        }
        catch(Exception e){
            logger.info("Loading configuration failed. Exiting.");
            System.exit(-1);
        }
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        statusTextArea = new JTextArea();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        logTextPane = new JTextPane();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();

        setTitle("Grain TCP Proxy");
        // Closing the window takes the same path as the Quit menu item.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout());

        jPanel1.setBorder(new TitledBorder("Statistics"));
        jPanel1.setMaximumSize(null);
        jPanel1.setMinimumSize(new Dimension(510, 224));
        statusTextArea.setBackground(new Color(204, 204, 204));
        statusTextArea.setEditable(false);
        statusTextArea.setMinimumSize(new Dimension(0, 200));
        statusTextArea.setPreferredSize(new Dimension(500, 200));
        jPanel1.add(statusTextArea, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel2.setLayout(new BorderLayout());

        jPanel2.setBorder(new TitledBorder("Event Log"));
        jPanel2.setMaximumSize(new Dimension(32767, 200));
        jPanel2.setMinimumSize(new Dimension(523, 200));
        jPanel2.setPreferredSize(new Dimension(523, 200));
        jScrollPane1.setAutoscrolls(true);
        logTextPane.setEditable(false);
        jScrollPane1.setViewportView(logTextPane);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        jMenu1.setText("Menu");
        jMenuItem1.setText("Quit");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Reset Input");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // Sizes the frame from the panels' preferred sizes.
        pack();
    }

    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        
    }

    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        quit();
    }

    /**
     * Called by the timer every second. The three reports are gathered on the timer thread, each
     * under its own object's lock. The text area is then updated on the Swing event thread, and
     * the update is skipped while the frame is hidden.
     */
    public void showStatus(){
        if (isVisible()) 
        	SwingUtilities.invokeLater(new UpdateStatus(is.report(),os.report(),gps.report()));
 
    }

    /**
     * Carries the three report strings captured in one tick, so the event thread shows them
     * together as one block of text.
     */
    private class UpdateStatus implements Runnable{
        private String stats,stats2,stats3;
        public UpdateStatus(String stats,String stats2,String stats3){
            this.stats=stats;
            this.stats2=stats2;
            this.stats3=stats3;
        }
        public void run(){
            statusTextArea.setText(stats+"\n"+stats2+"\n"+stats3);
        }
    }
    
    private void exitForm(WindowEvent evt) {
        quit();
    }
    
    /**
     * Closes the input and output servers' streams and sockets through their finalize methods,
     * then exits with status 0.
     */
    private void quit(){
        is.finalize();
        os.finalize();
        System.exit(0);
    }

    private JScrollPane jScrollPane1;
    private JMenuItem jMenuItem2;
    private JPanel jPanel2;
    private JTextArea statusTextArea;
    private JMenuItem jMenuItem1;
    private JTextPane logTextPane;
    private JPanel jPanel1;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    
}
