/* Stand-in for the AIDA reference binner interface, which no registry here serves. */
package hep.aida.ref.histogram.binner;

public interface Binner1D {
    void fill(int bin, double x, double weight);
    void clear();
    void setNumberOfBins(int bins);
    int entries(int bin);
    double height(int bin);
    double plusError(int bin);
    double minusError(int bin);
    double mean(int bin);
    double rms(int bin);
    void scale(double param);
    void setBinContent(int bin, int entries, double height, double plusError, double minusError, double mean, double rms);
}
