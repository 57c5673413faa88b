package fi.jyu.phys.grain.plot;

import hep.aida.IAxis;
import hep.aida.IHistogram1D;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws the bins of a 1D histogram inside its limits. A mouse drag marks a region of interest
 * whose integral is shown.
 */
public class GrainPlotDataArea2D extends JComponent {
    
    /** Histogram drawn */
    IHistogram1D hist;
    /** Shown range: x = min, width = span; y likewise. Dialogs edit it in place. */
    Rectangle2D.Double limits = new Rectangle2D.Double();
    /**
     * The y range as the last fit left it. While the limits keep it, each paint fits y again, so a
     * growing histogram stays in view; any other y range stays as set.
     */
    private double fity, fith;
    /** Region of interest, null if none */
    GrainPlotROI roi;
    /** Integral of the region of interest at the last paint */
    int integral;
    /** Start of a drag, in x units */
    private double dragx;
    
    /**
     * Creates a data area showing the whole histogram.
     * @param hist Histogram to draw
     */
    public GrainPlotDataArea2D(IHistogram1D hist) {
        this.hist = hist;
        MouseAdapter ma = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Keys reach the plots through the panel, so it takes the focus
                Container p = SwingUtilities.getAncestorOfClass(GrainPlotPanel.class, GrainPlotDataArea2D.this);
                if(p != null)
                    p.requestFocusInWindow();
                // The start is kept in x units, so the region ends where the data were under the
                // mouse.
                dragx = toX(e.getX());
            }
            public void mouseDragged(MouseEvent e) {
                // Each drag event replaces the region. Only x is used; y is set to 0.
                roi = new GrainPlotROI(new Point2D.Double(dragx, 0), new Point2D.Double(toX(e.getX()), 0));
                repaint();
            }
        };
        addMouseListener(ma);
        addMouseMotionListener(ma);
        reset();
    }
    
    /**
     * The limits shown, the object itself.
     * @return Limits
     */
    public Rectangle2D.Double getLimits() {
        // The axis and GrainPlot read and edit this object in place.
        return limits;
    }
    
    /**
     * Shows the whole x range of the histogram and fits y to it.
     */
    void reset() {
        limits.x = hist.axis().lowerEdge();
        limits.width = hist.axis().upperEdge() - limits.x;
        expand();
    }
    
    /**
     * Fits y to the bins shown: from zero to 10 % above the highest one, or 0..1 if all are empty.
     */
    void expand() {
        IAxis a = hist.axis();
        // The bin width assumes equal bins across the axis.
        double bw = (a.upperEdge() - a.lowerEdge()) / a.bins();
        double max = 0;
        for(int i = 0; i < a.bins(); i++) {
            double lo = a.binLowerEdge(i);
            // A bin counts if any part of it overlaps the range: its upper edge lies above x and
            // its lower edge below x + width.
            if(lo + bw > limits.x && lo < limits.x + limits.width && hist.binHeight(i) > max)
                max = hist.binHeight(i);
        }
        limits.y = 0;
        // A highest bin of 200 gives y from 0 to 220. A height of 1 for empty bins keeps the y
        // scale from dividing by zero.
        limits.height = max > 0 ? max * 11 / 10 : 1;
        // This records the fit so paint can tell whether the y range has been changed since.
        fity = limits.y;
        fith = limits.height;
    }
    
    /** Pixel column to x units */
    private double toX(int px) {
        // With x from 0 to 4096 over 400 pixels, pixel 100 maps to 1024.
        return limits.x + px * limits.width / getWidth();
    }
    
    /** x units to pixel column */
    private double toPx(double x) {
        return (x - limits.x) / limits.width * getWidth();
    }
    
    /** y units to pixel row */
    private double toPy(double y) {
        // The bottom row is limits.y and the top row is limits.y + height.
        return getHeight() - (y - limits.y) / limits.height * getHeight();
    }
    
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The exact comparison holds only while nothing has changed y since expand() stored these
        // same values.
        if(limits.y == fity && limits.height == fith)
            expand();
        
        // The region is drawn before the histogram, so the histogram line lies on top of the
        // shading.
        if(roi != null) {
            double x1 = toPx(roi.x1.x);
            g2.setPaint(new Color(255, 200, 0, 80));
            g2.fill(new Rectangle2D.Double(x1, 0, toPx(roi.x2.x) - x1, getHeight()));
        }
        
        // Steps along the tops of the bins that reach into the x range
        IAxis a = hist.axis();
        double bw = (a.upperEdge() - a.lowerEdge()) / a.bins();
        GeneralPath p = new GeneralPath();
        boolean first = true;
        double hi = 0;
        for(int i = 0; i < a.bins(); i++) {
            double lo = a.binLowerEdge(i);
            if(lo + bw <= limits.x || lo >= limits.x + limits.width)
                continue;
            double y = toPy(hist.binHeight(i));
            if(first) {
                // The outline starts on the baseline under the left edge of the first visible bin.
                p.moveTo((float)toPx(lo), (float)toPy(0));
                first = false;
            }
            p.lineTo((float)toPx(lo), (float)y);
            p.lineTo((float)toPx(lo + bw), (float)y);
            // This tracks the right edge of the last visible bin, where the outline returns to the
            // baseline.
            hi = lo + bw;
        }
        // If no bin is in range, the path stays empty and nothing is closed.
        if(!first)
            p.lineTo((float)toPx(hi), (float)toPy(0));
        g2.setPaint(Color.blue);
        g2.draw(p);
        
        if(roi != null) {
            // The integral is recomputed at every paint, so it follows the histogram as it fills.
            integral = roi.integrate(hist);
            g2.setPaint(Color.black);
            g2.drawString("Integral: " + integral, 5, 15);
        }
    }
}
