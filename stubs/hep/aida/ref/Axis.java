/* Stand-in for the AIDA reference implementation (hep.aida.ref), which no registry here serves: trees and histograms in memory. */
package hep.aida.ref;

import hep.aida.IAxis;
import hep.aida.IHistogram1D;

/** Equal bins from lowerEdge up to (not including) upperEdge. */
public class Axis implements IAxis {
    private final int bins;
    private final double lower, upper;

    public Axis(int bins, double lower, double upper) {
        this.bins = bins;
        this.lower = lower;
        this.upper = upper;
    }
    public int bins() {
        return bins;
    }
    public double lowerEdge() {
        return lower;
    }
    public double upperEdge() {
        return upper;
    }
    public int coordToIndex(double coord) {
        if (coord < lower)
            return IHistogram1D.UNDERFLOW_BIN;
        if (coord >= upper)
            return IHistogram1D.OVERFLOW_BIN;
        // Multiplying first keeps whole-number coordinates on whole-number bin widths exact;
        // rounding just below upper could give bins.
        return Math.min((int) ((coord - lower) * bins / (upper - lower)), bins - 1);
    }
    public double binLowerEdge(int index) {
        if (index == IHistogram1D.UNDERFLOW_BIN)
            return Double.NEGATIVE_INFINITY;
        if (index == IHistogram1D.OVERFLOW_BIN)
            return upper;
        return lower + index * (upper - lower) / bins;
    }
}
