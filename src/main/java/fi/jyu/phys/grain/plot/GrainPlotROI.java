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
        
        double sum =0;
        for (int i=b1; i<=b2; i++) {
            double yval = oh.binHeight(i);
            sum+=yval;
        }
        return (int)sum;
    }
}
