/* Stand-in for the AIDA histogramming interfaces (hep.aida), which no registry here serves. */
package hep.aida;

public interface ITreeFactory {
    /** An in-memory tree. */
    ITree create();
    /** A tree that remembers storeName; the tree itself reads and writes nothing. */
    ITree create(String storeName, String storeType, boolean readOnly, boolean createNew);
}
