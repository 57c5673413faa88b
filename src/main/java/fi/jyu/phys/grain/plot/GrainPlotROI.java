package fi.jyu.phys.grain.plot;

import hep.aida.IHistogram1D;

import java.awt.geom.Point2D;

public class GrainPlotROI {
    Point2D.Double x1;
    Point2D.Double x2;
    
    public GrainPlotROI(Point2D.Double x1,Point2D.Double x2) {
        // Keep the lower x in x1 so integrate runs upwards
        if (x1.x>x2.x) { Point2D.Double tmp = x1; x1=x2; x2=tmp; }
        this.x1=x1;
        this.x2=x2;
    }
    
    /**
     * Both end bins are included, and the sum is truncated toward zero.
     */
    protected int integrate(IHistogram1D oh) {
        int b1 = oh.axis().coordToIndex(x1.getX());
        int b2 = oh.axis().coordToIndex(x2.getX());
        // Ends beyond the axis stop at its first or last bin; a region wholly outside sums nothing.
        if (b1 == IHistogram1D.UNDERFLOW_BIN) b1 = 0;
        if (b2 == IHistogram1D.OVERFLOW_BIN) b2 = oh.axis().bins() - 1;
        if (b1 < 0 || b2 < 0) return 0;
        
        double sum =0;
        for (int i=b1; i<=b2; i++) {
            sum+=oh.binHeight(i);
        }
        return (int)sum;
    }
}
