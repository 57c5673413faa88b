package fi.jyu.phys.grain.ui;

import fi.jyu.phys.grain.acquisition.GrainSingleChannelHistogrammer;
import fi.jyu.phys.grain.acquisition.GrainUSBReader;
import fi.jyu.phys.grain.histoadapter.GrainAidaAdapter;
import fi.jyu.phys.grain.plot.GrainPlot;
import fi.jyu.phys.grain.plot.GrainPlotDataArea2D;
import fi.jyu.phys.grain.plot.GrainPlotPanel;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotAdapterListModel;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotCustomViewDialog;
import fi.jyu.phys.grain.plot.dialogs.GrainPlotDrawOptionDialog;
import fi.jyu.phys.grain.resources.GrainConstants;
import fi.jyu.phys.grain.sort.GrainObjectStore;
import fi.jyu.phys.grain.ui.logger.GrainLogFilter;
import fi.jyu.phys.grain.ui.logger.GrainLogFormatter;
import fi.jyu.phys.grain.ui.logger.GrainLogPaneHandler;

import hep.aida.IAnalysisFactory;
import hep.aida.IBaseHistogram;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The main window: the AIDA tree on the left, the plots above the log on the right, and the
 * menus that start sorting and single-channel acquisition.
 */
public class GrainMainFrame extends JFrame {
    
    /** AIDA analysis factory */
    IAnalysisFactory af;
    /** AIDA tree holding every histogram */
    ITree tree;
    /** Histogram factory of the tree */
    IHistogramFactory hf;
    /** View of the tree */
    JTree jtree;
    /** Model of the view */
    DefaultTreeModel model;
    /** Plots */
    GrainPlotPanel plotPanel;
    /** Log */
    JTextPane logPane;
    /** Repaints the plots once a second, so growing spectra show */
    Timer timer;
    /** Sort window, made on first use */
    GrainRunSortFrame sortFrame;
    /** Store between the reader and the histogrammer */
    GrainObjectStore store;
    /** Single-channel ADC reader */
    GrainUSBReader reader;
    /** Single-channel histogrammer */
    GrainSingleChannelHistogrammer histogrammer;
    /** Number of the last acquisition run */
    int run = 0;
    /** The logger for information */
    Logger logger;
    
    private JMenuItem startItem;
    private JMenuItem stopItem;
    private JCheckBoxMenuItem lockItem;
    
    /**
     * Creates the main window.
     * @param splash Splash screen shown meanwhile, or null; the caller closes it
     */
    public GrainMainFrame(GrainSplashScreen splash) {
        af = IAnalysisFactory.create();
        tree = af.createTreeFactory().create();
        // Histograms made through hf go into tree, which the view lists.
        hf = af.createHistogramFactory(tree);
        initComponents();
        initLogger();
        // The model has a null root until the first rebuild.
        handleTree("/");
        // A Swing timer fires on the event dispatch thread, where repaint is called.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                plotPanel.repaint();
            }
        });
        timer.start();
        logger.info("Grain " + GrainConstants.VERSIONSTRING + " started.");
    }
    
    private void initComponents() {
        setTitle("Grain " + GrainConstants.VERSIONSTRING);
        // Closing the window ends the whole JVM, including sort and acquisition threads.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        
        // With asksAllowsChildren true, a folder node shows as a folder even when it holds
        // nothing.
        model = new DefaultTreeModel(null, true);
        jtree = new JTree(model);
        jtree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                TreePath p = jtree.getPathForLocation(evt.getX(), evt.getY());
                // A double-click on a folder expands it and may scroll another row under the
                // pointer: only the row that the press selected counts.
                if(evt.getClickCount() != 2 || p == null || !p.equals(jtree.getSelectionPath()))
                    return;
                // Folder nodes hold names, leaves hold adapters; only leaves are plotted.
                Object o = ((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
                if(o instanceof GrainAidaAdapter)
                    plot((GrainAidaAdapter)o);
            }
        });
        plotPanel = new GrainPlotPanel();
        logPane = new JTextPane();
        logPane.setEditable(false);
        
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, plotPanel, new JScrollPane(logPane));
        // The plots get 80% of any extra height, the log the rest.
        right.setResizeWeight(0.8);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(jtree), right);
        main.setDividerLocation(220);
        getContentPane().add(main);
        
        // One listener serves all items; menuAction tells them apart by their text, so a renamed
        // item must be renamed there too.
        ActionListener menus = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuAction(evt.getActionCommand());
            }
        };
        JMenuBar bar = new JMenuBar();
        JMenu m = new JMenu("File");
        addItem(m, new JMenuItem("Print"), menus);
        addItem(m, new JMenuItem("Quit"), menus);
        bar.add(m);
        m = new JMenu("Sort");
        addItem(m, new JMenuItem("Sort..."), menus);
        bar.add(m);
        m = new JMenu("Acquisition");
        startItem = addItem(m, new JMenuItem("Start"), menus);
        stopItem = addItem(m, new JMenuItem("Stop"), menus);
        // Stays disabled until an acquisition is started.
        stopItem.setEnabled(false);
        bar.add(m);
        m = new JMenu("View");
        addItem(m, new JMenuItem("Custom View..."), menus);
        addItem(m, new JMenuItem("Draw Options..."), menus);
        JMenu arrange = new JMenu("Arrange");
        addItem(arrange, new JMenuItem("1 Column"), menus);
        addItem(arrange, new JMenuItem("2 Columns"), menus);
        addItem(arrange, new JMenuItem("3 Columns"), menus);
        m.add(arrange);
        // The cast holds because addItem returns the item it was given.
        lockItem = (JCheckBoxMenuItem)addItem(m, new JCheckBoxMenuItem("Lock"), menus);
        addItem(m, new JMenuItem("Clear"), menus);
        bar.add(m);
        setJMenuBar(bar);
        
        setSize(1000, 700);
        setLocationRelativeTo(null);
    }
    
    private JMenuItem addItem(JMenu m, JMenuItem item, ActionListener l) {
        item.addActionListener(l);
        m.add(item);
        return item;
    }
    
    /** Adds the log pane to the logger */
    private void initLogger() {
        logger = Logger.getLogger("fi.jyu.phys.grain");
        GrainLogPaneHandler lh = new GrainLogPaneHandler(logPane);
        lh.setFilter(new GrainLogFilter());
        lh.setFormatter(new GrainLogFormatter());
        logger.addHandler(lh);
    }
    
    /**
     * Acts on a menu item, named by its text.
     */
    void menuAction(String c) {
        if(c.equals("Print"))
            plotPanel.doPrint();
        else if(c.equals("Quit"))
            System.exit(0);
        else if(c.equals("Sort...")) {
            // Made once, then the same window is shown again on later choices.
            if(sortFrame == null)
                sortFrame = new GrainRunSortFrame(this, tree, af);
            sortFrame.setVisible(true);
        } else if(c.equals("Start"))
            startAcquisition();
        else if(c.equals("Stop"))
            stopAcquisition();
        else if(c.equals("Custom View...") && plotPanel.getLastPlot() != null) {
            GrainPlotDataArea2D da = plotPanel.getDA();
            showDialog(new GrainPlotCustomViewDialog(this, false, da.getLimits(), da));
        } else if(c.equals("Draw Options...") && plotPanel.getLastPlot() != null)
            showDialog(new GrainPlotDrawOptionDialog(this, false,
                new GrainPlotAdapterListModel(plotPanel.getLastPlot().adapters)));
        else if(c.endsWith("Column") || c.endsWith("Columns")) {
            // The first character is the column count: "2 Columns" gives 2. It must stay a single
            // digit.
            plotPanel.doReorder(Integer.parseInt(c.substring(0, 1)));
            plotPanel.revalidate();
        } else if(c.equals("Lock"))
            lockItem.setSelected(plotPanel.toggleLock());
        else if(c.equals("Clear")) {
            plotPanel.clearAll();
            plotPanel.repaint();
        }
    }
    
    /** Shows a dialog over the middle of this window */
    private void showDialog(JDialog d) {
        // Placed before it is shown, so it opens over this window.
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
    
    /**
     * Adds a plot of a histogram to the plot panel.
     * @param gaa Adapter of the histogram
     */
    void plot(GrainAidaAdapter gaa) {
        plotPanel.addPlot(new GrainPlot(gaa), gaa.path);
        plotPanel.revalidate();
        plotPanel.repaint();
    }
    
    /**
     * Rebuilds the tree view from the AIDA tree.
     * @param path Folder shown as the root of the view
     */
    public void handleTree(String path) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(path, true);
        addNodes(root, path);
        // Replaces the whole view, so expansion and selection are lost and the rows are expanded
        // again below.
        model.setRoot(root);
        // getRowCount grows as rows expand, so nested folders are expanded too.
        for(int i = 0; i < jtree.getRowCount(); i++)
            jtree.expandRow(i);
    }
    
    /**
     * Adds the contents of a folder below a node: folders as nodes of their own, histograms as
     * leaves holding their adapters.
     */
    private void addNodes(DefaultMutableTreeNode node, String path) {
        // Lists one level only; folder names end with "/".
        String[] names = tree.listObjectNames(path, false);
        for(int i = 0; i < names.length; i++) {
            if(names[i].endsWith("/")) {
                // Example: "/a/b/" gives the node label "b".
                String n = names[i].substring(0, names[i].length() - 1);
                DefaultMutableTreeNode folder = new DefaultMutableTreeNode(n.substring(n.lastIndexOf('/') + 1), true);
                // Recurses with the full name, since the label keeps only the last part.
                addNodes(folder, names[i]);
                node.add(folder);
            } else
                node.add(new DefaultMutableTreeNode(
                    new GrainAidaAdapter((IBaseHistogram)tree.find(names[i]), names[i]), false));
        }
    }
    
    /**
     * Starts single-channel acquisition: the histogrammer's settings come from the preference node
     * /grain/acquisition, its spectra go to the folder /acquisition under the next run number.
     */
    void startAcquisition() {
        // Each setting falls back to the default given here when the preference is absent.
        Preferences ap = Preferences.userRoot().node(GrainConstants.GRAIN_ACQUISITION_NODE);
        store = new GrainObjectStore(1000);
        reader = new GrainUSBReader(store);
        histogrammer = new GrainSingleChannelHistogrammer(store);
        histogrammer.dopha = ap.getBoolean("dopha", true);
        histogrammer.phalen = ap.getInt("phalen", 4096);
        histogrammer.domcs = ap.getBoolean("domcs", true);
        histogrammer.mcslen = ap.getInt("mcslen", 600);
        histogrammer.mcsdwell = ap.getInt("mcsdwell", 1);
        histogrammer.dophas = ap.getBoolean("dophas", false);
        histogrammer.phaslen = ap.getInt("phaslen", 4096);
        histogrammer.phasdwell = ap.getInt("phasdwell", 60);
        histogrammer.phasnum = ap.getInt("phasnum", 10);
        // The exception is ignored so a folder made by an earlier run is reused.
        try {
            tree.mkdir("/acquisition");
        } catch(IllegalArgumentException e) {
        }
        // createSpectra makes its histograms in the current folder, so the folder is entered first
        // and left afterwards.
        tree.cd("/acquisition");
        // Runs are numbered from 1 within one session.
        histogrammer.createSpectra(hf, ++run);
        tree.cd("/");
        reader.start();
        histogrammer.start();
        // Rebuilt after the spectra exist, so they show in the view.
        handleTree("/");
        // Start stays disabled while running, so no second reader is made over the first.
        startItem.setEnabled(false);
        stopItem.setEnabled(true);
        logger.info("Acquisition run " + run + " started.");
    }
    
    /**
     * Stops the reader, then lets the histogrammer empty the store and end.
     */
    void stopAcquisition() {
        // The reader is stopped and joined first, so markLast comes after its last item and the
        // histogrammer empties the store before ending.
        reader.setStopped(true);
        try {
            reader.join();
            store.markLast();
        } catch(InterruptedException e) {
        }
        // After an interrupted join markLast is skipped, but the reader is still shut down.
        reader.shutdown();
        stopItem.setEnabled(false);
        startItem.setEnabled(true);
        logger.info("Acquisition run " + run + " stopped.");
    }
}
