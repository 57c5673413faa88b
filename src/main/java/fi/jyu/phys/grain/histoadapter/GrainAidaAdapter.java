package fi.jyu.phys.grain.histoadapter;

import hep.aida.IBaseHistogram;

/**
 * Ties an AIDA histogram to its path in the tree, for the tree view and the plots.
 */
public class GrainAidaAdapter {

    public IBaseHistogram hist;
    public String path;

    public GrainAidaAdapter(IBaseHistogram hist, String path) {
	this.hist = hist;
	this.path = path;
    }

    /**
     * The tree view shows the histogram title, not its path.
     */
    public String toString() {
	return hist.title();
    }
}
