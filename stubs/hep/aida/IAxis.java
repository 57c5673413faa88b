/* Stand-in for the AIDA histogramming interfaces (hep.aida), which no registry here serves. */
package hep.aida;

public interface IAxis {
    int bins();
    double lowerEdge();
    double upperEdge();
    /** -2 below the range, -1 above it. */
    int coordToIndex(double coord);
    double binLowerEdge(int index);
}
