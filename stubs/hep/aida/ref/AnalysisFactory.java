/* Stand-in for the AIDA reference implementation (hep.aida.ref), which no registry here serves: trees and histograms in memory. */
package hep.aida.ref;

import hep.aida.IAnalysisFactory;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;
import hep.aida.ITreeFactory;
import hep.aida.ITupleFactory;

public class AnalysisFactory extends IAnalysisFactory {
    public ITreeFactory createTreeFactory() {
        return new TreeFactory();
    }
    public IHistogramFactory createHistogramFactory(ITree tree) {
        return new HistogramFactory((Tree) tree);
    }
    /** Tuples are never booked: the factory is only handed on. */
    public ITupleFactory createTupleFactory(ITree tree) {
        return new ITupleFactory() {};
    }
}
