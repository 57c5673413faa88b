package fi.jyu.phys.grain.plot;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JPanel;

/**
 * The Plot Panel can contain multiple instances of GrainPlot
 *    components that can be reordered quite freely.  It is able
 *    to handle plot events, queries and printing orders.
 */
public class GrainPlotPanel extends JPanel implements Printable,KeyListener {
  /**
   * Installed in the constructor after initComponents, whose setLayout(null) would otherwise
   * replace it.
   */
  GrainPlotPanelLayout mgr = new GrainPlotPanelLayout();
  
  /**
   * Current plots, stored here
   */
  public Vector plots;
  
  GrainPlot lastPlot = null;
  
  /** Is the panel locked for any modifications (adding plots, removing etc.)*/
  boolean lock;
  
  private transient Vector plotlisteners;
  
  /** Creates new form GrainPlotPanel */
  public GrainPlotPanel() {
    initComponents();
    addKeyListener( this );
    setLayout( mgr );
  }
  
  private void initComponents() {
    setBackground(javax.swing.UIManager.getDefaults().getColor("TextArea.background"));
    setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    setLayout(null);
  }
  
  /**
   * Toggles the lock.
   * @return True if locked after toggle
   */
  public boolean toggleLock() {
    lock = !lock;
    return lock;
  }
  
  /**
   * Return if locked.
   * @return Is the plot collection available to modifications?
   */
  public boolean isLocked() { return lock; }
  
  /**
   * Add a plot component to the panel.  Layout is updated automatically.
   * @param comp Component (should be an instance of GrainPlot) to add
   * @param txt Label for the component
   */
  public void addPlot(Component comp, String txt) {
    // When locked the call is silently ignored.
    if( lock ) {
      return;
    }
    add( comp, txt);
    // The component must implement GrainPlotEventListener and be a GrainPlot, or a
    // ClassCastException is thrown after it has already been added.
    addPlotListener( (GrainPlotEventListener) comp );
    lastPlot = (GrainPlot) comp;
  }
  
  /**
   * Imposes ordering (grid, columns, rows, ... ) on the plots in the PlotPanel
   * @see GrainPlotPanelLayout
   * @param columns Number of columns to be used (or a constant)
   */
  public void doReorder(int columns ){
    mgr.doShuffle( columns );
  }
  
  /**
   * Removes all plots from the panel
   */
  public void clearAll() {
    if( lock ) {
      return;
    }
    // Children that are not listeners throw ClassCastException, which is swallowed so the rest are
    // still removed.
    Component c[] = getComponents();
    for( int i = 0; i < c.length; i++ ) {
      try {
        removePlotListener( (GrainPlotEventListener) c[i] );
      } catch( Exception e ) {
      }
    }
    removeAll();
    lastPlot = null;
  }
  
  /**
   * Returns the last plot that was was done.  Methods should be used in accessing this and
   * should relay the last plot where applicable. Null, if there are no plots.
   * @return The last plot
   */
  public GrainPlot getLastPlot() { return lastPlot; }
  
  /**
   * Remove the GrainPlotEventListener l from the current list of listeners
   * @param l Listener to remove
   */
  public synchronized void removePlotListener(GrainPlotEventListener l) {
    // Copy-on-write: the Vector is replaced rather than changed, so a snapshot taken by
    // firePlotChanged stays stable.
    if ( plotlisteners != null && plotlisteners.contains( l ) ) {
      Vector v = (Vector) plotlisteners.clone();
      v.removeElement( l );
      plotlisteners = v;
    }
  }
  /** Add the GrainPlotEventListener to the list of current listeners
   * @param l GrainPlotEventListener to add
   */
  public synchronized void addPlotListener(GrainPlotEventListener l) {
    // Duplicates are ignored; the list is only replaced when something is added.
    Vector v = plotlisteners == null ? new Vector( 2 ) : (Vector) plotlisteners.clone();
    if ( !v.contains( l ) ) {
      v.addElement( l );
      plotlisteners = v;
    }
  }
  
  /**
   * Routes the event to all listeners.
   * @param e GrainPlotEven to route
   */
  public void firePlotChanged( GrainPlotEvent e  ) {
    Vector listeners;
    // Only the snapshot is taken under the lock, so listeners added or removed during dispatch
    // take effect from the next event. Repaint happens only when listeners exist.
    synchronized ( this ) {
      listeners = plotlisteners;
    }
    if ( listeners != null ) {
      int count = listeners.size();
      for ( int i = 0; i < count; i++ ) {
        ((GrainPlotEventListener)listeners.elementAt( i )).plotChanged( e );
      }
      repaint();
    }
  }
  
  /**
   * Get access to currently shown plot's data area
   * @return 2D plot's data area
   */
  public GrainPlotDataArea2D getDA() {
    // Throws NullPointerException before any plot is added.
    return lastPlot.getDA2D();
  }
  
  public void keyTyped(KeyEvent e) {
    
  }
  
  public void keyPressed( KeyEvent e ) {
    int code = e.getKeyCode();
    
    System.out.println(code);
    // Both-modifier case must be tested first. Alt and other modifiers are not encoded. Example:
    // Ctrl+key 65 fires 1065, CMD_SELECT_ALL.
    if ( e.isControlDown() && e.isShiftDown() ){
      firePlotChanged( new GrainPlotEvent( this, code + 3000) );
    } else if ( e.isControlDown() ){
      firePlotChanged( new GrainPlotEvent( this, code + 1000) );
    } else if ( e.isShiftDown() ){
      firePlotChanged( new GrainPlotEvent( this, code + 2000) );
    } else {
      firePlotChanged( new GrainPlotEvent( this, code) );
    }
  }
  
  public void keyReleased(KeyEvent e) {
    
  }
  
  public int print( Graphics graphics, PageFormat pageFormat, int pageIndex ) throws PrinterException  {
    // Everything fits on one page, so only index 0 exists.
    if( pageIndex >= 1 ) {
      return NO_SUCH_PAGE;
    }
    Graphics2D  g2 = (Graphics2D)graphics;
    g2.translate( pageFormat.getImageableX(), pageFormat.getImageableY() );
    double scalex = pageFormat.getImageableWidth() / getWidth();
    double scaley = pageFormat.getImageableHeight() / getHeight();
    // The smaller ratio keeps the aspect ratio. Example: imageable 720x500 and panel 800x400 give
    // 0.9 and 1.25, so 0.9.
    double scale = scalex < scaley ? scalex : scaley;
    g2.scale( scale, scale );
    // Clip is in panel coordinates because it follows the scale, leaving a 2-pixel margin on each
    // side.
    g2.clip( new Rectangle2D.Double( 2, 2,getWidth()-4,getHeight()-4 ) );
    paintChildren( g2  );
    return PAGE_EXISTS;
  }
  
  /**
   * Print the contents of the plot panel
   */
  public void doPrint() {
    Preferences upref = Preferences.userRoot().node("/grain");
    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    
    PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
    pras.add(MediaSizeName.ISO_A4);
    // These attributes filter the printers listed and are shared with the dialog, whose changes
    // reach job.print.
    pras.add(OrientationRequested.LANDSCAPE);
    String dir = upref.get("spectrum_path", "");
    if (!dir.endsWith(File.separator)) dir = dir+File.separator;
    
    // look up a print service:
    // we're using a default one here, but it could also be a stream
    // see PrintServiceLookup and StreamPrintServiceFactory
    
    PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
    PrintService[] printServices =
    PrintServiceLookup.lookupPrintServices(flavor, pras);
    // The dialog is still shown when no printer matches.
    if( printServices.length== 0 )
      System.out.println( "No printers..." );
    // customize the print dialog a bit:
    PrintService printService =
    ServiceUI.printDialog(null,200,200,
    printServices,defaultService,flavor,pras);
    // Null when the user cancels the dialog.
    if (printService == null) return;
    
    // create a print job for the chosen service
    DocPrintJob job = printService.createPrintJob();
    
    // register a listener to get information on what happens with the print job
    // note that the print service may have no information or may just not support
    // notifications at all
    PrintJobListener pjlistener = new PrintJobAdapter() {
      public void printDataTransferCompleted(PrintJobEvent pje) {
        System.out.println("Print job finished...");
      }
    };
    job.addPrintJobListener(pjlistener);
    
    DocAttributeSet das = new HashDocAttributeSet();
    
    // create the document to print from this panel
    Doc doc = new SimpleDoc(this, flavor, das);
    
    try {
      // the pras set from the dialog is used directly
      job.print(doc, pras);
    } catch (PrintException pe) {
      pe.printStackTrace();
      Logger.getLogger("fi.jyu.phys.grain").warning("Printing failed: " + pe.getMessage());
    }
    
    
  }
  
}
