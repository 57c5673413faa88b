package fi.jyu.phys.grain.histoadapter;

import hep.aida.IAxis;
import hep.aida.IHistogram1D;
import hep.aida.IManagedObject;
import hep.aida.ITree;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes every histogram of a tree to the tree's store file as AIDA XML. Run it as a thread, or
 * call run() to write in the caller's thread.
 */
public class GrainAidaXMLSaver extends Thread {

    ITree tree;

    public GrainAidaXMLSaver(ITree tree) {
	this.tree = tree;
    }

    public void run() {
	try {
	    // This replaces any existing file at tree.storeName(). The UTF-8 writer matches the
	    // encoding declared on the next line.
	    PrintWriter out = new PrintWriter(new OutputStreamWriter(
		new FileOutputStream(tree.storeName()), "UTF-8"));
	    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    out.println("<aida version=\"3.3\">");
	    // The listing is recursive, so histograms in subfolders are written too.
	    String[] names = tree.listObjectNames("/", true);
	    for (int i = 0; i < names.length; i++) {
		// Folder names end with "/" and are no objects.
		if (names[i].endsWith("/")) continue;
		IManagedObject o = tree.find(names[i]);
		// Only 1D histograms are written; other managed objects are skipped.
		if (o instanceof IHistogram1D) write(out, (IHistogram1D)o, names[i]);
	    }
	    out.println("</aida>");
	    out.close();
	    // PrintWriter does not throw on write errors, so checkError() after close is the only way
	    // a failed write is detected here.
	    if (out.checkError()) throw new IOException("Writing failed.");
	}
	catch (IOException e) {
	    Logger.getLogger("fi.jyu.phys.grain").log(Level.SEVERE,
		"Could not write " + tree.storeName(), e);
	}
    }

    /** Writes one histogram; path is its full path in the tree. */
    private void write(PrintWriter out, IHistogram1D h, String path) {
	// For "/a/h" the folder is "/a". For "/h" it is empty and is written as "/".
	String folder = path.substring(0, path.lastIndexOf('/'));
	IAxis axis = h.axis();
	out.println("  <histogram1d name=\"" + escape(h.name()) + "\" title=\"" + escape(h.title())
	    + "\" path=\"" + escape(folder.length() == 0 ? "/" : folder) + "\">");
	out.println("    <axis direction=\"x\" numberOfBins=\"" + axis.bins() + "\" min=\""
	    + axis.lowerEdge() + "\" max=\"" + axis.upperEdge() + "\"/>");
	out.println("    <statistics entries=\"" + h.entries() + "\"/>");
	out.println("    <data1d>");
	// Index -2 is the underflow and -1 the overflow bin.
	for (int i = IHistogram1D.UNDERFLOW_BIN; i < axis.bins(); i++) {
	    // Empty bins, including empty underflow and overflow, are left out of the file.
	    if (h.binEntries(i) == 0) continue;
	    String num = i == IHistogram1D.UNDERFLOW_BIN ? "UNDERFLOW"
		: i == IHistogram1D.OVERFLOW_BIN ? "OVERFLOW" : Integer.toString(i);
	    out.println("      <bin1d binNum=\"" + num + "\" entries=\"" + h.binEntries(i)
		+ "\" height=\"" + h.binHeight(i) + "\" error=\"" + h.binError(i) + "\"/>");
	}
	out.println("    </data1d>");
	out.println("  </histogram1d>");
    }

    /** Escapes text for an XML attribute value. */
    static String escape(String s) {
	// "&" must be replaced first, or the "&" of the entities added afterwards would be escaped
	// again.
	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
	    .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
