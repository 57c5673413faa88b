package fi.jyu.phys.grain.plot;

import fi.jyu.phys.grain.histoadapter.GrainAidaAdapter;

import hep.aida.IHistogram1D;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A plot of one histogram: title, toolbar, axis and data area, placed by GrainPlotLayout2D.
 */
public class GrainPlot extends JPanel implements GrainPlotEventListener {
    
    /** Adapters of the histograms shown, for the draw options list */
    public Vector adapters = new Vector();
    
    GrainPlotTitle title;
    GrainPlotToolBar toolbar;
    GrainPlotAxis2D axis;
    GrainPlotDataArea2D da;
    
    /**
     * Creates a plot of a 1D histogram.
     * @param gaa Adapter of the histogram
     */
    public GrainPlot(GrainAidaAdapter gaa) {
        // The list holds only this plot's histogram.
        adapters.add(gaa);
        setLayout(new GrainPlotLayout2D());
        setBackground(UIManager.getDefaults().getColor("TextArea.background"));
        title = new GrainPlotTitle(gaa.hist.title());
        toolbar = new GrainPlotToolBar();
        toolbar.setParent(this);
        // The adapter must hold an IHistogram1D, or this cast throws ClassCastException.
        da = new GrainPlotDataArea2D((IHistogram1D) gaa.hist);
        // The axis reads its numbers from the data area, so the data area must exist first.
        axis = new GrainPlotAxis2D(da);
        // Earlier components lie on top: the toolbar over the axis, the data area inside it
        add(title);
        add(toolbar);
        add(da);
        add(axis);
    }
    
    /**
     * The data area of this plot.
     * @return Data area
     */
    public GrainPlotDataArea2D getDA2D() {
        return da;
    }
    
    /**
     * Acts on a command: LEFT and RIGHT pan x by a quarter of the range, UP halves and DOWN doubles
     * the y range, Z_UP halves and Z_DOWN doubles the x range about its middle, EXPAND fits y to
     * the bins shown, RESET shows the whole histogram, ESCAPE and CLEARTAGS clear the region of
     * interest. Other commands are ignored.
     */
    public void plotChanged(GrainPlotEvent evt) {
        // This is the live limits object, so the edits below change the shown range directly, and
        // the repaint at the end shows them.
        Rectangle2D.Double l = da.getLimits();
        switch(evt.getCode()) {
            case GrainPlotEvent.CMD_LEFT:
                l.x -= l.width / 4;
                break;
            case GrainPlotEvent.CMD_RIGHT:
                l.x += l.width / 4;
                break;
            // Changing the height makes the limits differ from the last fit, so later paints stop
            // refitting y until EXPAND or RESET.
            case GrainPlotEvent.CMD_UP:
                l.height /= 2;
                break;
            case GrainPlotEvent.CMD_DOWN:
                l.height *= 2;
                break;
            // The shift uses the old width, so the middle stays put. x = 0, width 4096 becomes x =
            // 1024, width 2048, still centred on 2048.
            case GrainPlotEvent.CMD_Z_UP:
                l.x += l.width / 4;
                l.width /= 2;
                break;
            // This reverses Z_UP: x = 1024, width 2048 becomes x = 0, width 4096.
            case GrainPlotEvent.CMD_Z_DOWN:
                l.x -= l.width / 2;
                l.width *= 2;
                break;
            case GrainPlotEvent.CMD_EXPAND:
                da.expand();
                break;
            case GrainPlotEvent.CMD_RESET:
                da.reset();
                break;
            case GrainPlotEvent.CMD_ESCAPE:
            case GrainPlotEvent.CMD_CLEARTAGS:
                // Without a region, the data area neither shades nor shows an integral.
                da.roi = null;
                break;
        }
        repaint();
    }
}
