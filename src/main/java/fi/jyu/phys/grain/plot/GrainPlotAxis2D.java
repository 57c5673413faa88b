package fi.jyu.phys.grain.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * Draws the frame around a data area, with ticks and numbers for its limits.
 */
public class GrainPlotAxis2D extends JComponent {
    
    /** Data area whose limits are drawn */
    GrainPlotDataArea2D da;
    /** Margins: left, right, top and bottom, in pixels */
    private float[] offsets = {50.0f, 10.0f, 10.0f, 20.0f};
    Font f = new Font("Helvetica", Font.PLAIN , 10);
    private DecimalFormat format = new DecimalFormat("0.###");
    
    /**
     * Creates the axis of a data area.
     * @param da Data area
     */
    public GrainPlotAxis2D(GrainPlotDataArea2D da) {
        this.da = da;
    }
    
    /**
     * The margins that GrainPlotLayout2D leaves around the data area.
     * @return Left, right, top and bottom margins in pixels
     */
    public float[] getOffsets() {
        return offsets;
    }
    
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(f);
        g2.setPaint(Color.black);
        FontMetrics fm = g2.getFontMetrics();
        // The offsets are ordered left, right, top, bottom, so index 2 is the top margin.
        int l = (int)offsets[0];
        int t = (int)offsets[2];
        int w = getWidth() - l - (int)offsets[1];
        int h = getHeight() - t - (int)offsets[3];
        g2.drawRect(l, t, w, h);
        
        // The data area starts one pixel inside the frame
        Rectangle2D.Double lim = da.getLimits();
        // This aims at roughly one x tick per 80 pixels and one y tick per 40. step() raises a
        // count below 1 to 1.
        double step = step(lim.width, w / 80);
        // k starts at the first multiple of step at or above lim.x. A zero span gives step 0 and a
        // negative span gives NaN; either one ends the loop at once.
        for(long k = (long)Math.ceil(lim.x / step); step > 0 && k * step <= lim.x + lim.width; k++) {
            // Positions use the data area's width rather than w, so ticks line up with the drawn
            // bins.
            int x = l + 1 + (int)((k * step - lim.x) / lim.width * da.getWidth());
            String s = format.format(k * step);
            g2.drawLine(x, t + h, x, t + h - 4);
            g2.drawString(s, x - fm.stringWidth(s) / 2, t + h + fm.getAscent() + 2);
        }
        step = step(lim.height, h / 40);
        for(long k = (long)Math.ceil(lim.y / step); step > 0 && k * step <= lim.y + lim.height; k++) {
            // Pixel rows grow downward, so y is measured up from the bottom of the data area.
            int y = t + 1 + da.getHeight() - (int)((k * step - lim.y) / lim.height * da.getHeight());
            String s = format.format(k * step);
            g2.drawLine(l, y, l + 4, y);
            g2.drawString(s, l - fm.stringWidth(s) - 3, y + fm.getAscent() / 2);
        }
    }
    
    /**
     * Tick spacing: 1, 2 or 5 times a power of ten, the smallest that gives at most n ticks over
     * the span. A span of 4096 with n = 5 gives 1000.
     */
    static double step(double span, int n) {
        if(n < 1)
            n = 1;
        // For span 4096 and n = 5: 819.2 gives 100, then 200, 500 and 1000 as long as more than 5
        // ticks remain.
        double s = Math.pow(10, Math.floor(Math.log10(span / n)));
        if(span / s > n)
            s *= 2;
        if(span / s > n)
            s *= 2.5;
        if(span / s > n)
            s *= 2;
        return s;
    }
}
