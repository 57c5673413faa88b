/* Stand-in for the AIDA reference implementation (hep.aida.ref), which no registry here serves: trees and histograms in memory. */
package hep.aida.ref;

import hep.aida.ITree;
import hep.aida.ITreeFactory;

public class TreeFactory implements ITreeFactory {
    public ITree create() {
        return new Tree(null);
    }
    /** Only the store name is kept; type and flags do not matter, as nothing is read or written. */
    public ITree create(String storeName, String storeType, boolean readOnly, boolean createNew) {
        return new Tree(storeName);
    }
}
