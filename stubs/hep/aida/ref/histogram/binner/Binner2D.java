/* Stand-in for the AIDA reference binner interface, which no registry here serves. */
package hep.aida.ref.histogram.binner;

/**
 * Declares per-cell fill and statistics, cells indexed by x and y bins.
 */
public interface Binner2D {
    void fill(int xBin, int yBin, double x, double y, double weight);
    void clear();
    void setNumberOfBins(int xBins, int yBins);
    int entries(int xBin, int yBin);
    double height(int xBin, int yBin);
    double plusError(int xBin, int yBin);
    double minusError(int xBin, int yBin);
    double meanX(int xBin, int yBin);
    double meanY(int xBin, int yBin);
    double rmsX(int xBin, int yBin);
    double rmsY(int xBin, int yBin);
    void scale(double param);
    void setBinContent(int xBin, int yBin, int entries, double height, double plusError, double minusError, double meanX, double rmsX, double meanY, double rmsY);
}
