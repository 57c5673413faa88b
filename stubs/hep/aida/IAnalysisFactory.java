/* Stand-in for the AIDA histogramming interfaces (hep.aida), which no registry here serves. */
package hep.aida;

public abstract class IAnalysisFactory {
    public static IAnalysisFactory create() {
        return new hep.aida.ref.AnalysisFactory();
    }
    public abstract ITreeFactory createTreeFactory();
    public abstract IHistogramFactory createHistogramFactory(ITree tree);
    public abstract ITupleFactory createTupleFactory(ITree tree);
}
