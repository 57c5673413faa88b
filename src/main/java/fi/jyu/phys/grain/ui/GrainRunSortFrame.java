/*
 * Builds the Swing window where a sort is set up and run, and wires a four-stage pipeline from the
 * chosen options and stored preferences. On Run, an input handler fills the block queue ds,
 * GrainTDRParser passes blocks to a ring buffer that fills the event queue es (and the output
 * queue os when output is on), a sort class loaded from a chosen .class file reads es into a new
 * AIDA tree, and an optional output handler drains os, each stage on its own thread. Two timers
 * then refresh the Statistics tab every second and the rate dialog every ten seconds. Stop
 * interrupts the input thread so the pipeline winds down, and Save Spectra writes the results tree
 * on a background saver.
 */
package fi.jyu.phys.grain.ui;

import fi.jyu.phys.grain.GrainBootstrap;
import fi.jyu.phys.grain.histoadapter.GrainAidaXMLSaver;
import fi.jyu.phys.grain.resources.GrainFileFilter;
import fi.jyu.phys.grain.sort.GrainBaseSorter;
import fi.jyu.phys.grain.sort.eventparser.GrainMultiplicityRingBuffer;
import fi.jyu.phys.grain.sort.eventparser.GrainTDRParser;
import fi.jyu.phys.grain.sort.eventparser.GrainTDRRingBuffer;
import fi.jyu.phys.grain.sort.eventparser.GrainTotalRingBuffer;
import fi.jyu.phys.grain.sort.inputhandler.GrainANSITapeInputHandler;
import fi.jyu.phys.grain.sort.inputhandler.GrainInputHandler;
import fi.jyu.phys.grain.sort.inputhandler.GrainMidasTCPInputHandler;
import fi.jyu.phys.grain.sort.inputhandler.GrainTCPProxyInputHandler;
import fi.jyu.phys.grain.sort.inputhandler.GrainTDRFile;
import fi.jyu.phys.grain.sort.inputhandler.GrainTdrFileInputHandler;
import fi.jyu.phys.grain.sort.outputhandler.GrainFileOutputHandler;
import fi.jyu.phys.grain.sort.outputhandler.GrainMidasTCPOutputHandler;
import fi.jyu.phys.grain.sort.outputhandler.GrainOutputHandler;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainANSITapeInputHandlerSetupDialog;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainFileInputHandlerSetupDialog;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainFileOutputHandlerSetupDialog;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainMIDASTCPInputHandlerSetupDialog;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainMIDASTCPOutputHandlerSetupDialog;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainTCPProxyStreamInputHandlerSetupDialog;
import fi.jyu.phys.grain.ui.sortSetupDialogs.GrainTotalRingBufferSetupDialog;

import hep.aida.IAnalysisFactory;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * GrainRunSortFrame is a utility class for running the sort
 * configuration files. It instantiates input, parse and output 
 * handlers and executes them.
 */
public class GrainRunSortFrame extends JFrame {
	/** AIDA tree */
  ITree tree;
  /** AIDA tree to which sorted data is filled */
  ITree ntree;
  /** AIDA analysis factory object */
  IAnalysisFactory af;
  /** Parent frame */
  GrainMainFrame parent;
    
  /** Timer task for the status display */
  TimerTask displayStats;
  /** Timer task for the rate histograms */
  TimerTask histStats;
  
  /** Thread for the input handler */
  Thread t1;
  /** Thread for the parser */
  Thread t2;
  /** Thread for the sorter */
  Thread t3;  
  /** Thread for the output handler */
  Thread t4;
  
  /** Input handler used */
  GrainInputHandler ih;
  /** Output handler used */
  GrainOutputHandler oh;
  /** Parser used */
  GrainTDRParser grp;
  /** Agent for saving AIDA files */
  GrainAidaXMLSaver xml;
  /** Proggress monitor */
  GrainProgressMonitor gpm;
  /** Agent for file saver */
  Timer loadTimer;
  /** Agent for the status timer.*/
  Timer jut1;
  /** Agent for the rate timer.*/
  Timer jut2;
  /** Start date.*/
  Date d;
  /** Date format.*/
  DateFormat df;
  /** Data store */
  BlockingQueue ds;
  /** Event store */
  BlockingQueue es;
  /** Output store */
  BlockingQueue os;
  /** The running event builder*/
  GrainTDRRingBuffer rb;
  /** Global settings database*/
  Preferences up;
  /** Local configuration.*/
  Properties prop;
  /** Local configuration.*/
  Properties prop2;
  /** The logger for information*/
  Logger logger;
  /** The external sort code*/
  GrainBaseSorter ggs;
  /** Rate dialog*/
  GrainRateDialog rateDialog;
  /** Initialisation string for devices*/
  String[] foos;
  /** Initialisation string for devices*/
  String dev;
  /** Input data handling method. */
  String hackMode = "Auto";
  /** Buffer sizes.*/
  int ds_size, os_size, es_size;
  
  /** Creates new form GrainRunSortFrame */
  public GrainRunSortFrame(GrainMainFrame parent, ITree tree, IAnalysisFactory af) {
    // The shared tree receives each run's results tree as a mount under /sort:, and af is the
    // factory used to create that per-run tree and its histogram and tuple factories.
    this.parent = parent;
    this.tree = tree;
    this.af = af;
    // initComponents must run first, because initComponentData fills the combo boxes that it
    // creates.
    initComponents();
    initComponentData();
    initSetupDialogs();
    
    // df formats the start time in the status text, and the /grain preferences node holds every
    // handler setting that runButtonActionPerformed reads.
    df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
    up = Preferences.userRoot().node("/grain");
    logger = Logger.getLogger("fi.jyu.phys.grain");
    
    // Both timer tasks are created once here but are only scheduled when a run starts. showStatus
    // and doHistsRates read ih, rb and rateDialog, which exist only after a run has been set up.
    // Each java.util.Timer runs its task on its own background thread, not on the event dispatch
    // thread.
    displayStats = new TimerTask() {
        public void run() { showStatus(); }
      };
    jut1 = new Timer();
    
    histStats = new TimerTask() {
        public void run() { doHistsRates(); }
    };
    jut2 = new Timer();
    
   
    // These are the starting queue capacities. ds_size and os_size are replaced on each run from
    // stored settings, while es_size stays at 100 and is also the divisor for the event bar.
    ds_size = 100;
    os_size = 100;
    es_size = 100;
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // Lays out a button row at the bottom and two tabs. The Setup tab has one titled panel for
    // each pipeline stage and the Statistics tab has the status text and two queue fill bars.
    hackbuttonGroup = new javax.swing.ButtonGroup();
    jPanel6 = new javax.swing.JPanel();
    runButton = new javax.swing.JButton();
    stopButton = new javax.swing.JButton();
    jButton1 = new javax.swing.JButton();
    jButton2 = new javax.swing.JButton();
    closeButton = new javax.swing.JButton();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jPanel3 = new javax.swing.JPanel();
    jPanel4 = new javax.swing.JPanel();
    ihComboBox = new javax.swing.JComboBox();
    ihsButton = new javax.swing.JButton();
    jPanel5 = new javax.swing.JPanel();
    jPanel7 = new javax.swing.JPanel();
    edpComboBox = new javax.swing.JComboBox();
    edpButton = new javax.swing.JButton();
    jPanel12 = new javax.swing.JPanel();
    hackLabel = new javax.swing.JLabel();
    hackAutoRadioButton = new javax.swing.JRadioButton();
    hackOnRadioButton = new javax.swing.JRadioButton();
    hackOffRadioButton = new javax.swing.JRadioButton();
    jPanel52 = new javax.swing.JPanel();
    gefComboBox = new javax.swing.JComboBox();
    gefButton = new javax.swing.JButton();
    jPanel521 = new javax.swing.JPanel();
    jPanel9 = new javax.swing.JPanel();
    ohComboBox = new javax.swing.JComboBox();
    ohsButton = new javax.swing.JButton();
    jPanel10 = new javax.swing.JPanel();
    majorButton = new javax.swing.JButton();
    minorButton = new javax.swing.JButton();
    jPanel51 = new javax.swing.JPanel();
    scTextField = new javax.swing.JTextField();
    scButton = new javax.swing.JButton();
    jPanel511 = new javax.swing.JPanel();
    rfTextField = new javax.swing.JTextField();
    rfButton = new javax.swing.JButton();
    jPanel1 = new javax.swing.JPanel();
    statusTextArea = new javax.swing.JTextArea();
    jPanel11 = new javax.swing.JPanel();
    jPanel21 = new javax.swing.JPanel();
    dLabel = new javax.swing.JLabel();
    dProgressBar = new javax.swing.JProgressBar();
    jPanel2 = new javax.swing.JPanel();
    eLabel = new javax.swing.JLabel();
    eProgressBar = new javax.swing.JProgressBar();

    setTitle("Grain Sorter");
    // Closing the window only hides the frame through exitForm and does not call stopSort, unlike
    // the Close button.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        exitForm(evt);
      }
    });

    jPanel6.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    runButton.setText("Run");
    runButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        runButtonActionPerformed(evt);
      }
    });

    jPanel6.add(runButton);

    stopButton.setText("Stop");
    stopButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        stopButtonActionPerformed(evt);
      }
    });

    jPanel6.add(stopButton);

    jButton1.setText("Save Spectra");
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    jPanel6.add(jButton1);

    jButton2.setText("Show Rates");
    jButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButton2ActionPerformed(evt);
      }
    });

    jPanel6.add(jButton2);

    closeButton.setText("Close");
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeButtonActionPerformed(evt);
      }
    });

    jPanel6.add(closeButton);

    getContentPane().add(jPanel6, java.awt.BorderLayout.SOUTH);

    // The tab pane's preferred size of 700 by 500 sets the frame size when pack runs at the end of
    // this method.
    jTabbedPane1.setPreferredSize(new java.awt.Dimension(700, 500));
    jPanel3.setLayout(new javax.swing.BoxLayout(jPanel3, javax.swing.BoxLayout.Y_AXIS));

    jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Input Handler"));
    jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    ihComboBox.setMinimumSize(new java.awt.Dimension(232, 28));
    ihComboBox.setPreferredSize(new java.awt.Dimension(232, 28));
    jPanel4.add(ihComboBox);

    ihsButton.setText("Setup");
    ihsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        ihsButtonActionPerformed(evt);
      }
    });

    jPanel4.add(ihsButton);

    jPanel3.add(jPanel4);

    jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Event Data Parser"));
    jPanel5.setLayout(new javax.swing.BoxLayout(jPanel5, javax.swing.BoxLayout.Y_AXIS));

    jPanel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    edpComboBox.setMinimumSize(new java.awt.Dimension(232, 28));
    edpComboBox.setPreferredSize(new java.awt.Dimension(232, 28));
    jPanel7.add(edpComboBox);

    edpButton.setText("Setup");
    edpButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        edpButtonActionPerformed(evt);
      }
    });

    jPanel7.add(edpButton);

    jPanel5.add(jPanel7);

    jPanel12.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    // The three radio buttons share one handler. Each button's text ("Auto", "On" or "Off") is its
    // action command and becomes hackMode, which is given to the parser when a run starts.
    hackLabel.setText("Swap event data :");
    jPanel12.add(hackLabel);

    hackbuttonGroup.add(hackAutoRadioButton);
    hackAutoRadioButton.setSelected(true);
    hackAutoRadioButton.setText("Auto");
    hackAutoRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        hackGroupActionPerformed(evt);
      }
    });

    jPanel12.add(hackAutoRadioButton);

    hackbuttonGroup.add(hackOnRadioButton);
    hackOnRadioButton.setText("On");
    hackOnRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        hackGroupActionPerformed(evt);
      }
    });

    jPanel12.add(hackOnRadioButton);

    hackbuttonGroup.add(hackOffRadioButton);
    hackOffRadioButton.setText("Off");
    hackOffRadioButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        hackGroupActionPerformed(evt);
      }
    });

    jPanel12.add(hackOffRadioButton);

    jPanel5.add(jPanel12);

    jPanel3.add(jPanel5);

    jPanel52.setBorder(javax.swing.BorderFactory.createTitledBorder("Grain Event Format"));
    jPanel52.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    gefComboBox.setMinimumSize(new java.awt.Dimension(232, 28));
    gefComboBox.setPreferredSize(new java.awt.Dimension(232, 28));
    jPanel52.add(gefComboBox);

    gefButton.setText("Setup");
    jPanel52.add(gefButton);

    jPanel3.add(jPanel52);

    jPanel521.setBorder(javax.swing.BorderFactory.createTitledBorder("Output Handler"));
    jPanel521.setLayout(new javax.swing.BoxLayout(jPanel521, javax.swing.BoxLayout.Y_AXIS));

    jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    ohComboBox.setMinimumSize(new java.awt.Dimension(232, 28));
    ohComboBox.setPreferredSize(new java.awt.Dimension(232, 28));
    jPanel9.add(ohComboBox);

    ohsButton.setText("Setup");
    ohsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        ohsButtonActionPerformed(evt);
      }
    });

    jPanel9.add(ohsButton);

    jPanel521.add(jPanel9);

    jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    // The file number buttons start disabled, and setAccessible enables them only while a run uses
    // a file output handler.
    majorButton.setText("Increase major #");
    majorButton.setEnabled(false);
    majorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        majorButtonActionPerformed(evt);
      }
    });

    jPanel10.add(majorButton);

    minorButton.setText("Increase minor #");
    minorButton.setEnabled(false);
    minorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        minorButtonActionPerformed(evt);
      }
    });

    jPanel10.add(minorButton);

    jPanel521.add(jPanel10);

    jPanel3.add(jPanel521);

    jPanel51.setBorder(javax.swing.BorderFactory.createTitledBorder("Sort Class"));
    jPanel51.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    scTextField.setMinimumSize(new java.awt.Dimension(224, 28));
    scTextField.setPreferredSize(new java.awt.Dimension(224, 28));
    jPanel51.add(scTextField);

    scButton.setText("Browse");
    scButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        scButtonActionPerformed(evt);
      }
    });

    jPanel51.add(scButton);

    jPanel3.add(jPanel51);

    jPanel511.setBorder(javax.swing.BorderFactory.createTitledBorder("Results File"));
    jPanel511.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    rfTextField.setMinimumSize(new java.awt.Dimension(224, 28));
    rfTextField.setPreferredSize(new java.awt.Dimension(224, 28));
    jPanel511.add(rfTextField);

    rfButton.setText("Browse");
    rfButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        rfButtonActionPerformed(evt);
      }
    });

    jPanel511.add(rfButton);

    jPanel3.add(jPanel511);

    jTabbedPane1.addTab("Setup", jPanel3);

    jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Sort Status"));
    jPanel1.setMinimumSize(new java.awt.Dimension(600, 145));
    jPanel1.setPreferredSize(new java.awt.Dimension(240, 100));
    jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

    statusTextArea.setEditable(false);
    statusTextArea.setFont(new java.awt.Font("DejaVu Sans Mono", java.awt.Font.PLAIN, 11));
    statusTextArea.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    statusTextArea.setMargin(new java.awt.Insets(4, 4, 4, 4));
    statusTextArea.setMinimumSize(new java.awt.Dimension(25, 80));
    jPanel1.add(statusTextArea);

    jPanel11.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

    dLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    dLabel.setText("Block Queue:");
    dLabel.setEnabled(false);
    dLabel.setMaximumSize(new java.awt.Dimension(154, 15));
    dLabel.setMinimumSize(new java.awt.Dimension(54, 15));
    jPanel21.add(dLabel);

    // Both bars stay disabled until a run starts. They keep the default JProgressBar range of 0 to
    // 100, which matches the percentages that UpdateStatus sets.
    dProgressBar.setEnabled(false);
    dProgressBar.setPreferredSize(new java.awt.Dimension(100, 16));
    jPanel21.add(dProgressBar);

    jPanel11.add(jPanel21);

    eLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    eLabel.setText("Event Queue:");
    eLabel.setEnabled(false);
    eLabel.setMaximumSize(new java.awt.Dimension(154, 15));
    jPanel2.add(eLabel);

    eProgressBar.setEnabled(false);
    eProgressBar.setPreferredSize(new java.awt.Dimension(100, 16));
    jPanel2.add(eProgressBar);

    jPanel11.add(jPanel2);

    jPanel1.add(jPanel11);

    jTabbedPane1.addTab("Statistics", jPanel1);

    getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

    // pack sizes the frame from the preferred sizes set above.
    pack();
  }
  
  /** Shows the rate dialog */
  private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
    // Each run makes its own rate dialog; before the first run there is none to show.
    if (rateDialog!=null) rateDialog.setVisible(true);
  }
  
  /** Increases minor number */
  private void minorButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Only a file output handler can roll over to a new file. nextFile(false) is used here for the
    // minor number and nextFile(true) for the major number, and with no handler or any other
    // handler the click does nothing.
    try {
      if (oh instanceof GrainFileOutputHandler) {
        oh.nextFile(false);
      }
    }
    catch (java.io.IOException e) { e.printStackTrace(); }
  }
  
  /** Increases major number */
  private void majorButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // This is the same guard as for the minor number, but true asks the file output handler to
    // advance the major number.
    try {
      if (oh instanceof GrainFileOutputHandler) {
        oh.nextFile(true);
      }
    }
    catch (java.io.IOException e) { e.printStackTrace(); }
  }
  
  /** Results file name to write */
  private void rfButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // The chooser opens in the stored spectrum_path, and any exception there only prints a
    // message. Nothing is written here: the chosen path only fills rfTextField, which Run reads
    // later.
    JFileChooser fc = new JFileChooser();
    try { fc.setCurrentDirectory(new File(up.get("spectrum_path",""))); }
    catch (Exception e) { System.out.println("Wrong spectrum path"); }
    fc.setFileFilter(new GrainFileFilter("aida", "Aida Files (*.aida)"));
    int returnVal = fc.showOpenDialog(this);
    if (returnVal==JFileChooser.APPROVE_OPTION) {
      String f = fc.getSelectedFile().getAbsolutePath();
      rfTextField.setText(f);
    }
  }
  
  /** Sort class dialog */
  private void scButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // The chosen path goes into scTextField. Run later splits it into a folder for the class
    // loader and a class name taken from the file name, so the class has to be in the default
    // package at the root of that folder.
    JFileChooser fc = new JFileChooser();
    try { fc.setCurrentDirectory(new File(up.get("sort_code_path",""))); }
    catch (Exception e) { System.out.println("Wrong spectrum path"); }
    fc.setFileFilter(new GrainFileFilter("class", "Java Class Files (*.class)"));
    int returnVal = fc.showOpenDialog(this);
    if (returnVal==JFileChooser.APPROVE_OPTION) {
      String f = fc.getSelectedFile().getAbsolutePath();
      scTextField.setText(f);
    } 
  }
  
  /** Closes the dialog */
  private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // stopSort runs first and may ask whether to save before the frame is hidden.
    stopSort();
    setVisible(false);
  }
  
  /** The event data parser */
  private void edpButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Both parser choices open the same ring buffer setup dialog. The case numbers follow the item
    // order of edpComboBox.
    switch (edpComboBox.getSelectedIndex()) {
      case 0 : new GrainTotalRingBufferSetupDialog(this,true).setVisible(true); break;
      case 1 : new GrainTotalRingBufferSetupDialog(this,true).setVisible(true); break;        
    }
  }
  
  /** The output handler setup dialog */
  private void ohsButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Index 0 is "None", which has no settings, so no dialog opens for it.
    switch(ohComboBox.getSelectedIndex()) {
      case 1 : new GrainFileOutputHandlerSetupDialog(this, true).setVisible(true); break;
      case 2 : new GrainMIDASTCPOutputHandlerSetupDialog(this, true).setVisible(true); break;
    }
  }
  
  /** Stops the sort */
  private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
    stopSort();
  }
  
  /** Stops the sort */
  private void stopSort() {
    // Before the first run there are no threads and no sorter: nothing to stop or save.
    if (t1==null) return;
    // The question is shown over the main application frame instead of this one. Any answer other
    // than No, such as closing the dialog, leaves the sorter's save setting unchanged.
    int answer = JOptionPane.showConfirmDialog(GrainBootstrap.getMainFrame(),
      "Do you want to save spectra\nto disk on the background?","Save spectra?",
      JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
    // The save flag is set before the input thread is interrupted, so the sorter already holds
    // the user's choice when the stream ends.
    if (answer==JOptionPane.NO_OPTION) ggs.setSave(false);
    // The interrupted input handler ends the stream; the parser then drains what is queued, and
    // the sorter ends through finalise() and commit().
    if (t1.isAlive()) t1.interrupt();
    // t4 is only started when the ring buffer reports output, so it can still be null here. It is
    // interrupted once the parser has drained into it, so that a full output queue can not hold
    // the parser, and with it the end of the sort.
    if (t4!=null && t4.isAlive()) {
      // The join waits on its own helper thread so the event dispatch thread is not blocked while
      // the parser finishes. Local copies keep this helper tied to this run's threads even if a
      // later run replaces t2 and t4.
      final Thread parser = t2, output = t4;
      new Thread() {
        public void run() {
          try { parser.join(); } catch (InterruptedException e) {}
          output.interrupt();
        }
      }.start();
    }
  }
    
  /** Saves spectra to a file */
  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
    // Saves ntree, the results tree of the latest run. The saver runs as its own thread, and a
    // one-second timer polls it through showLoaderStatus. The timer is scheduled before the
    // progress monitor is shown, so polling goes on while the monitor is open.
    logger.info("Saving AIDA file. Please wait!");
    try {
      xml = new GrainAidaXMLSaver(ntree);
      xml.start();
      TimerTask loaderTask = new TimerTask() {
        public void run() { showLoaderStatus(); }
      };
      gpm = new GrainProgressMonitor(this,true);
      gpm.setTitleMessage("Grain File Save","Saving AIDA file.");
      loadTimer = new Timer();
      loadTimer.schedule(loaderTask,0,1000);
      gpm.setVisible(true);
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
    /** Checking the save status. */
  public void showLoaderStatus() {
    // Runs on the loadTimer thread about once a second. While the saver is alive, a cancel in the
    // monitor interrupts it and stops polling. Once the saver has ended, finishLoading closes the
    // monitor.
    if (xml.isAlive()) {
      if (gpm.getReturnStatus()==GrainProgressMonitor.RET_CANCEL) {
        xml.interrupt();
        loadTimer.cancel();
        logger.info("AIDA file loading cancelled by the user.");
      }
    }
    else finishLoading();
  }
    
  /** Finishes saving of a file */
  public void finishLoading() {
    try {
      // Closing the monitor and cancelling the timer makes this the last poll, so the message is
      // logged only once for each save.
      gpm.doClose(0);
      loadTimer.cancel();
      logger.info("AIDA file saved successfully.");
    }
    catch (Exception e) { e.printStackTrace(); }
  }
  
  /** The input handler setup dialog */
  private void ihsButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // The case numbers follow the ihComboBox item order: TDR file, ANSI tape, MIDAS TCP stream,
    // then proxy stream.
    switch (ihComboBox.getSelectedIndex()) {
      case 0 : new GrainFileInputHandlerSetupDialog(this,true).setVisible(true); break;
      case 1 : new GrainANSITapeInputHandlerSetupDialog(this,true).setVisible(true); break;
      case 2 : new GrainMIDASTCPInputHandlerSetupDialog(this,true).setVisible(true); break;
      case 3 : new GrainTCPProxyStreamInputHandlerSetupDialog(this,true).setVisible(true); break;
    }
  }
  
  /** Begin the sorting */
  private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Every stage is built before any thread starts. Any exception thrown before that point
    // reaches the catch at the end, which logs it and leaves the setup controls enabled for
    // another try.
    try {
      
      // Input handler setup
      
      d = new Date();
      // The event queue is created before the input branch runs and always uses es_size (100). The
      // status bar in UpdateStatus.run relies on the queue and es_size staying in step.
      es = new LinkedBlockingQueue(es_size); // Initialise event parser queue
      // Each case builds its handler from stored preferences and sets the capacity for the block
      // queue.
      switch (ihComboBox.getSelectedIndex()) {
        case 0 :
          // The file list is stored under keys file_input_list_0, file_input_list_1 and so on. The
          // first pass counts keys with that prefix to size the array, and the second pass reads
          // entries by a running index. For example, three such keys give entries 0, 1 and 2.
          String[] keys = up.keys();
          int count = 0;
          for (int i=0; i<keys.length; i++)
            if (keys[i].startsWith("file_input_list")) ++count;
          GrainTDRFile[] files = new GrainTDRFile[count];
          count = 0;
          for (int i=0; i<keys.length; i++)
            if (keys[i].startsWith("file_input_list")) {
              files[count] = new GrainTDRFile(up.get("file_input_list_"+count,""));
              ++count;
            }
          ih = new GrainTdrFileInputHandler(
            files, up.get("file_input_bsize","Automatic"));
          // ds_size is set inside each branch because the data queue below the switch is created with
          // it only after the handler is chosen.
          ds_size = up.getInt("file_input_qsize",100);
          break;
        case 1 :
          // The tape file list is comma separated, so "a,b" gives the two entries {"a","b"}. This
          // is a local array, separate from the field of the same name.
          String fos = up.get("ansitape_input_list", "");
          StringTokenizer stok = new StringTokenizer(fos, ",");
          String[] foos = new String[stok.countTokens()];
          int ii = 0;
          while (stok.hasMoreTokens()) { foos[ii] = stok.nextToken(); ii++; }
          ds_size = up.getInt("ansitape_input_qsize",100);
          // The defaults are device /dev/nst0, a block size of 16384 and unzipped data.
          ih = new GrainANSITapeInputHandler(
            up.get("ansitape_input_device", "/dev/nst0"),
            foos,
            up.getInt("ansitape_input_bsize", 16384),
            up.getBoolean("ansitape_zipped_data", false));
          break;
        case 2 :
          // The MIDAS stream input listens on the stored port, which defaults to 10305.
          ds_size = up.getInt("MIDAS_INPUT_SIZE",100);
          ih = new GrainMidasTCPInputHandler(up.getInt("MIDAS_INPUT_PORT",10305));
          break;
        case 3 :
          ds_size = up.getInt("PROXY_INPUT_SIZE",100);
          // The proxy input uses the stored host and port, which default to localhost and 50301.
          ih = new GrainTCPProxyInputHandler(
            up.get("PROXY_INPUT_HOST","localhost"),
            up.getInt("PROXY_INPUT_PORT",50301),
            65536);
          break;
      }
      // The block queue is created after the switch so that it gets the capacity chosen by the
      // branch. The input handler puts blocks into it and the parser takes them out.
      ds = new LinkedBlockingQueue(ds_size); // Initialise for input data queue
      ih.setBlockStore(ds);                  // Give access to input queue
      
      // Output handler setup

      switch (ohComboBox.getSelectedIndex()) {
        // With "None", oh stays null, so os is null as well, and the ring buffers receive a null
        // output queue.
        case 0 :
          oh = null;
          break;
        case 1 :
          oh = new GrainFileOutputHandler(
            new File(up.get("file_output_dir",".")),
            up.get("file_output_prefix", "S"),
            up.getInt("file_output_major",0),
            up.getInt("file_output_minor",0),
            up.getInt("file_output_bsize",16384));
          // File output always uses a queue of 100 blocks, and only the MIDAS output reads its
          // queue size from preferences.
          os_size = 100;
          break;
        case 2 :
          oh = new GrainMidasTCPOutputHandler(
            up.get("MIDAS_OUTPUT_HOST","localhost"),
            up.getInt("MIDAS_OUTPUT_PORT",10305),
            up.getInt("MIDAS_OUTPUT_BSIZE",16384));
          os_size = up.getInt("MIDAS_OUTPUT_QSIZE",100);
          break;
      }
      // The output queue is shared by two stages: the ring buffer receives it and writes into it,
      // and the output handler reads from it.
      if (oh!=null) {
        os = new LinkedBlockingQueue(os_size);
        oh.setBlockStore(os);
      }
      else os = null;
      
      // Parser setup and startup
      
      loadProperties();
      // The results name always ends in .aida, so "run12" becomes "run12.aida".
      String resultsName = rfTextField.getText();
      if (!resultsName.endsWith(".aida")) resultsName+=".aida";
      File f = new File(resultsName);
      // For a relative name only the last path element is kept, and it is placed under the stored
      // spectrum_path, or the working folder when that is unset. For example, "a/b.aida" becomes
      // spectrum_path/b.aida.
      if (!f.isAbsolute()) f = new File(new File(up.get("spectrum_path","")).getAbsoluteFile(),f.getName());
      
      
      // An IllegalArgumentException from mkdir is ignored, so an existing /sort: folder is simply
      // reused.
      boolean overwrite = false;
      try {
        tree.mkdir("/sort:");
      }
      catch (IllegalArgumentException e) {}
      catch (Exception e) {e.printStackTrace(); }
      // cd succeeds only when a folder with this results name is already mounted under /sort:, and
      // that success is what triggers the overwrite question.
      try {
        tree.cd("/sort:/"+f.getName());
        overwrite = true;
      }
      catch (IllegalArgumentException e) {}
      catch (Exception e) {e.printStackTrace();}
      // Cancel returns before anything new is created, so the earlier results stay mounted and no
      // thread starts.
      if (overwrite) {
        int answer = JOptionPane.showConfirmDialog(GrainBootstrap.getMainFrame(),
          "Folder /sort:"+f.getName()+" exists.\nDo you want to overwrite it?","Overwrite folder?",
          JOptionPane.OK_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE);
        if (answer==JOptionPane.OK_OPTION) {
          // The old tree must be unmounted before the new one is mounted at the same path by
          // tree.mount below. The garbage collector is then asked to free the old histograms.
          try { tree.unmount("/sort:/"+f.getName()); }
          catch (Exception e) { e.printStackTrace(); }
          System.gc();
        }
        else { return; }
      }
      // Creates a new writable file-backed tree at the absolute results path, with readOnly false
      // and createNew true. The histogram factory below is bound to this tree, so everything the
      // sorter books is stored there.
      ntree = af.createTreeFactory().create(f.getAbsolutePath(),null,false,true);
      IHistogramFactory nhf = af.createHistogramFactory(ntree);
      // Both ring buffers receive the same parser properties, the event queue and the output
      // queue. Index 0 builds the total buffer and index 1 builds the multiplicity buffer.
      switch (edpComboBox.getSelectedIndex()) {
        case 0 :
          // 1000 is the ring buffer size. The gefComboBox index selects the event format, so its
          // order must match the item order set in initComponentData.
          rb = new GrainTotalRingBuffer(
            prop,1000,ntree,nhf,es,os,gefComboBox.getSelectedIndex());
          break;
        case 1 :
          rb = new GrainMultiplicityRingBuffer(
            prop,1000,ntree,nhf,es,os,gefComboBox.getSelectedIndex());
          break;
      }
      // The parser reads blocks from ds and feeds rb. hackMode is read only here, so changing the
      // radio buttons during a run does not affect that run.
      grp = new GrainTDRParser(ds,rb,hackMode,prop);
      // The class name is the file name without its extension. For example,
      // /data/sorts/MySort.class gives MySort, loaded from /data/sorts. A name without a dot makes
      // substring throw, which ends in the catch below.
      File sortClassFile = new File(scTextField.getText());
      String scname = sortClassFile.getName();
      scname = scname.substring(0,scname.lastIndexOf("."));
      URL urls = sortClassFile.getParentFile().toURL();
      // The loader's parent is the system class loader, so GrainBaseSorter resolves there and the
      // cast can succeed.
      ClassLoader loader = new URLClassLoader(new URL[] {urls});
      // newInstance needs a public no-argument constructor. A class that is not a GrainBaseSorter
      // fails the cast, which is handled by the catch below.
      ggs = (GrainBaseSorter)loader.loadClass(scname).newInstance();
      // The tree is set back to its root before setUp, so the sorter's histograms and tuples start
      // from the top of the results tree.
      ntree.cd("/");
      ggs.setUp(es,ntree,nhf,af.createTupleFactory(ntree));
      
      // A new rate dialog, using the rate properties that loadProperties just read, is made for
      // each run. It stays hidden until Show Rates is pressed.
      rateDialog = new GrainRateDialog(this,false,prop2);
      tree.mount("/sort:/"+f.getName(),ntree,"/");
      parent.handleTree("/");
      
      // Priorities are set right after each thread starts. The parser and output threads get the
      // highest priority, and the input and sorter threads get the lowest.
      t1 = new Thread(ih);
      t1.start(); t1.setPriority(Thread.MIN_PRIORITY);
      t2 = new Thread(grp);
      t2.start(); t2.setPriority(Thread.MAX_PRIORITY);
      t3 = new Thread(ggs);
      t3.start(); t3.setPriority(Thread.MIN_PRIORITY);
      // The output thread is created only when the ring buffer reports output.
      if (rb.output) { t4 = new Thread(oh);
        t4.start(); t4.setPriority(Thread.MAX_PRIORITY);
      }
      try {
        // Status refreshes start after one second and repeat each second, and rate refreshes start
        // after ten seconds and repeat every ten. Any exception from scheduling is ignored.
        jut1.schedule(displayStats,1000,1000);
        jut2.schedule(histStats,10000,10000);
      }
      catch (Exception e) {}
      // Locks the setup controls and enables the queue bars and, for file output, the file number
      // buttons.
      setAccessible(false);
      repaint();
    }
    catch (Exception e) {
      logger.warning("Sort not started due to an exception in initialisation.");
      System.out.println("Error in skim"); e.printStackTrace();
    }
    
  }
  
  /** Loads parser and rate meter properties */
  public void loadProperties() {
    // Reads the ring buffer configuration file and then stores the gainmatch path under
    // gainmatch.file. If the file cannot be opened, the exception also skips the gainmatch line,
    // and prop stays empty.
    prop = new Properties();
    try {
      String f = up.get("ringbuffer_conf","");
      logger.info("Loading parser configuration from "+f);
      FileInputStream in = new FileInputStream(f);
      prop.load(in);
      in.close();
      f = up.get("gainmatch_file","");
      logger.info("Loading gainmatching from "+f);
      prop.setProperty("gainmatch.file",f);
    }
    catch (Exception e) {
      logger.warning("Loading event builder configuration failed. Using defaults.");
    }
    // The rate meter properties load independently. If they fail, prop2 stays empty and the ring
    // buffer properties are not affected.
    prop2 = new Properties();
    try {
      String f = up.get("rate_config","");
      logger.info("Loading rate meter configuration from "+f);
      FileInputStream in = new FileInputStream(f);
      prop2.load(in);
      in.close();
    }
    catch (Exception e) {
      logger.warning("Loading rate meter configuration failed. Using defaults.");
    }
  }
  
  /** Sets the (in)sensitive of gui components */
  public void setAccessible(boolean mode) {
    // One flag drives the whole form. Setup controls follow mode and the queue bars take its
    // opposite, while Stop, Save Spectra and Show Rates are never changed here.
    ihsButton.setEnabled(mode);
    ohComboBox.setEnabled(mode);
    ohsButton.setEnabled(mode);
    ihComboBox.setEnabled(mode);
    edpComboBox.setEnabled(mode);
    edpButton.setEnabled(mode);
    scButton.setEnabled(mode);
    scTextField.setEnabled(mode);
    gefComboBox.setEnabled(mode);
    gefButton.setEnabled(mode);
    rfTextField.setEnabled(mode);
    rfButton.setEnabled(mode);
    runButton.setEnabled(mode);
    closeButton.setEnabled(mode);
    hackAutoRadioButton.setEnabled(mode);
    hackOnRadioButton.setEnabled(mode);
    hackOffRadioButton.setEnabled(mode);

    eProgressBar.setEnabled(!mode);
    eLabel.setEnabled(!mode);
    dProgressBar.setEnabled(!mode);
    dLabel.setEnabled(!mode);
    // The file number buttons are only changed when oh is a file handler. With any other handler
    // they keep their current state.
    if (oh instanceof GrainFileOutputHandler) {
      majorButton.setEnabled(!mode);
      minorButton.setEnabled(!mode);
    }
  }
  
  /** Shows status of threads etc.*/
  public void showStatus() {
    // Runs on the timer thread and only while the frame is visible. Reports are gathered here, and
    // the Swing update is passed to the event dispatch thread. Without an output handler, a
    // six-element array of nulls stands in for its report.
    if (isVisible()) {
      String[] ohstrings;
      if (oh!=null) ohstrings = oh.report();
      else ohstrings = new String[6];
      SwingUtilities.invokeLater(
        new UpdateStatus(ih.report(), rb.report(), ohstrings));
    }
  }
  
  /** A utility method for local calls */
  public void doHistsRates() { rateDialog.set(rb.fillHists(),10); }
  
  /** Updates the status of sort on the event dispatcher thread */
  private class UpdateStatus implements Runnable {
    private int percentage;
    /**
     * These hold the reports of the input handler, ring buffer and output handler in that order.
     * run reads indexes 0 to 5 of each, so every report needs at least six entries.
     */
    private String[] stats;
    private String[] stats2;
    private String[] stats3;

    public UpdateStatus(String[] stats, String[] stats2, String[] stats3) {
      this.stats = stats;
      this.stats2 = stats2;
      this.stats3 = stats3;
    }
    public void run() {
      
      // Once the input, parser or sorter thread has ended, the setup controls are enabled again so
      // that a new run can be started.
      if (t1.isAlive()==false || t2.isAlive()==false || t3.isAlive()==false) {
        statusTextArea.setText("Stopped");
        setAccessible(true);
        repaint();
      }
      // Writes six lines from each report, in the order input, ring buffer, output, followed by
      // the start time of the run.
      statusTextArea.setText(
        stats[0]+"\n"+stats[1]+"\n"+stats[2]+"\n"+stats[3]+"\n"+stats[4]+"\n"+
        stats[5]+"\n"+
        stats2[0]+"\n"+stats2[1]+"\n"+stats2[2]+"\n"+stats2[3]+"\n"+stats2[4]+"\n"+
        stats2[5]+"\n"+
        stats3[0]+"\n"+stats3[1]+"\n"+stats3[2]+"\n"+stats3[3]+"\n"+stats3[4]+"\n"+
        stats3[5]+"\n"+
        "Started at "+df.format(d)+"\n");
      // Used space is the capacity minus the remaining capacity. For example, with es_size 100 and
      // 40 slots remaining, 60 are used and the bar shows 60 percent, which relies on each queue
      // having been created with these sizes.
      int es_used = es_size - es.remainingCapacity();
      int ds_used = ds_size - ds.remainingCapacity();
      eProgressBar.setValue((int)(100.0*es_used/es_size));
      dProgressBar.setValue((int)(100.0*ds_used/ds_size));
    }
    
  }
  
  /** Initialises combo boxes */
  private void initComponentData() {
    //JComboBoxes
    ihComboBox.addItem("TDR File");
    // The item order here is the index order tested by the switch statements in the setup and Run
    // handlers, so adding or reordering items must be matched there.
    ihComboBox.addItem("ANSI Tape");
    ihComboBox.addItem("MIDAS TCP Stream");
    ihComboBox.addItem("Grain TCP Proxy Stream");
    
    edpComboBox.addItem("Filtering TDR Raw");
    edpComboBox.addItem("TDR Multiplicity Trigger");
    
    // The event format is passed to the ring buffer as this list's index, so the order of these
    // items is part of that contract.
    gefComboBox.addItem("Great Standalone");
    gefComboBox.addItem("JuroGam2 Standalone");    
    gefComboBox.addItem("Great+JuroGam");
    gefComboBox.addItem("SolarCell+JuroGam");
    gefComboBox.addItem("Great+JuroGamTNT");
    gefComboBox.addItem("Great+PreJuroGam2");
    gefComboBox.addItem("Great+JuroGam2");
    gefComboBox.addItem("Great+JuroGam2+Lisa");
    gefComboBox.addItem("Great+JuroGam2+Sage");
    gefComboBox.addItem("Great+JuroGam2+UoYTube");
    
    // "None" must stay at index 0, because Run maps index 0 to no output handler.
    ohComboBox.addItem("None");
    ohComboBox.addItem("File");
    ohComboBox.addItem("MIDAS Tape Server");
  }
  
  /** Init setup dialogs */
  private void initSetupDialogs() {
    
  }
  
  /** Close the dialog */
  private void exitForm(java.awt.event.WindowEvent evt) {
    // Only hides the frame. A running sort and its timers go on, although showStatus skips updates
    // while the frame is hidden.
    setVisible(false);
  }
  
  /** Sets hack mode. */
  private void hackGroupActionPerformed(java.awt.event.ActionEvent evt) {
    // The action command defaults to the button text, so hackMode is one of "Auto", "On" or "Off".
    hackMode = evt.getActionCommand();
  }
  
  
  
  // Variables declaration
  private javax.swing.JButton closeButton;
  private javax.swing.JLabel dLabel;
  private javax.swing.JProgressBar dProgressBar;
  private javax.swing.JLabel eLabel;
  private javax.swing.JProgressBar eProgressBar;
  private javax.swing.JButton edpButton;
  private javax.swing.JComboBox edpComboBox;
  private javax.swing.JButton gefButton;
  private javax.swing.JComboBox gefComboBox;
  private javax.swing.JRadioButton hackAutoRadioButton;
  private javax.swing.JLabel hackLabel;
  private javax.swing.JRadioButton hackOffRadioButton;
  private javax.swing.JRadioButton hackOnRadioButton;
  /**
   * The group makes the three swap mode radio buttons mutually exclusive.
   */
  private javax.swing.ButtonGroup hackbuttonGroup;
  private javax.swing.JComboBox ihComboBox;
  private javax.swing.JButton ihsButton;
  private javax.swing.JButton jButton1;
  private javax.swing.JButton jButton2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel10;
  private javax.swing.JPanel jPanel11;
  private javax.swing.JPanel jPanel12;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel21;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JPanel jPanel4;
  private javax.swing.JPanel jPanel5;
  private javax.swing.JPanel jPanel51;
  private javax.swing.JPanel jPanel511;
  private javax.swing.JPanel jPanel52;
  private javax.swing.JPanel jPanel521;
  private javax.swing.JPanel jPanel6;
  private javax.swing.JPanel jPanel7;
  private javax.swing.JPanel jPanel9;
  private javax.swing.JTabbedPane jTabbedPane1;
  private javax.swing.JButton majorButton;
  private javax.swing.JButton minorButton;
  private javax.swing.JComboBox ohComboBox;
  private javax.swing.JButton ohsButton;
  private javax.swing.JButton rfButton;
  /**
   * Holds the results file name, which Run extends with .aida and resolves against spectrum_path
   * when the name is relative.
   */
  private javax.swing.JTextField rfTextField;
  private javax.swing.JButton runButton;
  private javax.swing.JButton scButton;
  /**
   * Holds the full path to the sort .class file, which Run splits into a folder and a class name.
   */
  private javax.swing.JTextField scTextField;
  /**
   * Shows the combined report text, which the status timer replaces every second during a run.
   */
  private javax.swing.JTextArea statusTextArea;
  private javax.swing.JButton stopButton;
  // End of variables declaration
  
}
