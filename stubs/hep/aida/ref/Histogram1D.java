/* Stand-in for the AIDA reference implementation (hep.aida.ref), which no registry here serves: trees and histograms in memory. */
package hep.aida.ref;

import hep.aida.IAxis;
import hep.aida.IHistogram1D;

/**
 * A 1D histogram filled from sorter and acquisition threads while windows read it, so fills and
 * reads are synchronized. Every fill of a weight other than 0 counts as one entry; the height is
 * the sum of the weights and the error the square root of the sum of their squares. A fill of
 * weight 0 (the event builder adds its cached counts to every bin) changes nothing.
 */
public class Histogram1D implements IHistogram1D {
    private final String name;
    private final Axis axis;
    /** Slot 0 is the underflow, 1..bins the bins, bins+1 the overflow. */
    private final double[] heights, squares;
    private final int[] entries;
    /** Entries inside the range. */
    private int inRange;

    public Histogram1D(String name, int bins, double lower, double upper) {
        this.name = name;
        axis = new Axis(bins, lower, upper);
        heights = new double[bins + 2];
        squares = new double[bins + 2];
        entries = new int[bins + 2];
    }
    public String name() {
        return name;
    }
    public String title() {
        return name;
    }
    public IAxis axis() {
        return axis;
    }
    public void fill(double x) {
        fill(x, 1);
    }
    public synchronized void fill(double x, double weight) {
        if (weight == 0)
            return;
        int index = axis.coordToIndex(x);
        int i = slot(index);
        heights[i] += weight;
        squares[i] += weight * weight;
        entries[i]++;
        if (index >= 0)
            inRange++;
    }
    public synchronized int entries() {
        return inRange;
    }
    public synchronized double binHeight(int index) {
        return heights[slot(index)];
    }
    public synchronized int binEntries(int index) {
        return entries[slot(index)];
    }
    public synchronized double binError(int index) {
        return Math.sqrt(squares[slot(index)]);
    }
    private int slot(int index) {
        if (index == UNDERFLOW_BIN)
            return 0;
        if (index == OVERFLOW_BIN)
            return heights.length - 1;
        return index + 1;
    }
}
