/* Stand-in for the AIDA histogramming interfaces (hep.aida), which no registry here serves. */
package hep.aida;

public interface ITree {
    /** Throws IllegalArgumentException if the folder exists or its parent is missing. */
    void mkdir(String path);
    /** Absolute, relative or ".."; IllegalArgumentException if missing. */
    void cd(String path);
    /** The other tree's folder treePath appears at path. */
    void mount(String path, ITree tree, String treePath);
    void unmount(String path);
    /** Full paths; folders end with "/". */
    String[] listObjectNames(String path, boolean recursive);
    IManagedObject find(String path);
    String storeName();
}
