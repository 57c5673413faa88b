/* Stand-in for the AIDA reference implementation (hep.aida.ref), which no registry here serves: trees and histograms in memory. */
package hep.aida.ref;

import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;

public class HistogramFactory implements IHistogramFactory {
    private final Tree tree;

    public HistogramFactory(Tree tree) {
        this.tree = tree;
    }
    /** The histogram is named by its title and put in the tree's current folder, replacing one of that name. */
    public IHistogram1D createHistogram1D(String title, int bins, double lower, double upper) {
        Histogram1D h = new Histogram1D(title, bins, lower, upper);
        tree.add(h);
        return h;
    }
}
