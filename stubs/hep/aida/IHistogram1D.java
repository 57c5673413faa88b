/* Stand-in for the AIDA histogramming interfaces (hep.aida), which no registry here serves. */
package hep.aida;

/** Bin indices run 0..bins-1; UNDERFLOW_BIN (-2) and OVERFLOW_BIN (-1) as AIDA numbers them. */
public interface IHistogram1D extends IBaseHistogram {
    int UNDERFLOW_BIN = -2;
    int OVERFLOW_BIN = -1;
    void fill(double x);
    void fill(double x, double weight);
    IAxis axis();
    double binHeight(int index);
    int binEntries(int index);
    double binError(int index);
}
