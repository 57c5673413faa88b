package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.histoadapter.GrainAidaXMLSaver;

import hep.aida.IHistogramFactory;
import hep.aida.ITree;
import hep.aida.ITupleFactory;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of the sort classes. A user's sort class books its histograms in initialise() and
 * fills them in process() from the event that run() hands it.
 */
public abstract class GrainBaseSorter implements Runnable {

    /** Queue of built events, ended by a GrainEndOfStream. */
    protected BlockingQueue eventstore;
    /** Tree, histogram and tuple factories of the results file. */
    protected ITree tree;
    protected IHistogramFactory hf;
    protected ITupleFactory tf;
    /** Whether commit() writes the results file. */
    protected boolean save = true;

    /** Keeps the queue and factories, then calls initialise(). */
    public void setUp(BlockingQueue es, ITree tree, IHistogramFactory hf, ITupleFactory tf) {
	eventstore = es;
	this.tree = tree;
	this.hf = hf;
	this.tf = tf;
	// initialise() runs last, so the user's booking code already sees the tree and the factories.
	initialise();
    }

    /** User hook for booking histograms. */
    public void initialise() {
    }

    /** Handles the current event. */
    public abstract void process();

    /** User hook run when the stream has ended. */
    public void finalise() {
    }

    /**
     * Reports an exception from process().
     * @return true to stop sorting.
     */
    public boolean report(Exception e) {
	Logger.getLogger("fi.jyu.phys.grain").log(Level.SEVERE, "Exception in sort code.", e);
	// Returning false keeps sorting after a failed event. An override must return true to stop.
	return false;
    }

    /** Writes the results file when save is set. */
    public void commit() {
	// With save off, nothing is written or logged.
	if (!save) return;
	// Calling run() directly writes in this thread, so the file is done before the log line.
	new GrainAidaXMLSaver(tree).run();
	Logger.getLogger("fi.jyu.phys.grain").info("Spectra saved to " + tree.storeName());
    }

    public void setSave(boolean save) {
	this.save = save;
    }
}
