/* Stand-in for the AIDA histogramming interfaces (hep.aida), which no registry here serves. */
package hep.aida;

public interface IHistogramFactory {
    /** The title is the name too; the histogram goes to the tree's current folder. */
    IHistogram1D createHistogram1D(String title, int bins, double lower, double upper);
}
