package fi.jyu.phys.grain.acquisition;

import fi.jyu.phys.grain.sort.GrainObjectStore;

import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;

import java.util.prefs.Preferences;

/**
 * Singe-Channel Histogrammer.
 * This thread creates histograms in the AIDA histogram store from pha-mcs pair data
 * coming from the data reading task.
 */
public class GrainSingleChannelHistogrammer
    extends Thread
{
  
    /** Configuration database. */
    Preferences up;
    /** Object store. */
    GrainObjectStore store;
    /** Channel data. */
    GrainSingleChannelData data;
    /** Pha spectrum. */
    IHistogram1D pha;
    /** Mcs histogram. */
    IHistogram1D mcs;
    /** Array of timed pha spectra. */
    IHistogram1D[] phas;
    /** Make pha spectra. */
    public boolean dopha;
    /** Make mcs histograms.  */
    public boolean domcs;
    /** Make timed pha spectra. */
    public boolean dophas;
    /** The number of bins in pha. */
    public int phalen;
    /** The length of the mcs histogram in seconds. */
    public int mcslen;
    /** The width of one mcs bin in seconds. */
    public int mcsdwell;
    /** The number of bins in a timed pha histogram. */
    public int phaslen;
    /** The time in seconds covered by each timed pha spectrum. */
    public int phasdwell;
    /** The number of timed pha spectra recorded. */
    public int phasnum;
  
    /**
     * Constructor.
     * @param store Pass incoming ADC data here
     */
    public GrainSingleChannelHistogrammer(GrainObjectStore store) {
        // Everything starts off and zero; the caller sets the public fields before createSpectra.
        this.store = store;
        dophas = false;
        domcs = false;
        dopha = false;
        phasdwell = 0;
        phaslen = 0;
        phasnum = 0;
        mcsdwell = 0;
        mcslen = 0;
        phalen = 0;
    }
  
    /**
     * Create spectra used for this run.
     * @param hf IHistogramFactory where histograms are created.
     * @param num Run number to identify histograms.
     */
    public void createSpectra(IHistogramFactory hf, int num) {
        // One bin per channel: phalen bins over [0, phalen).
        if(dopha)
            pha = hf.createHistogram1D("Run "+num+" Pha", phalen, 0, phalen);
        // Bin count uses integer division and mcsdwell must be nonzero; 600 s with 10 s dwell
        // gives 60 bins over 0..600.
        if(domcs)
            mcs = hf.createHistogram1D("Run "+num+" Mcs", mcslen/mcsdwell, 0, mcslen);
        if(dophas) {
            phas = new IHistogram1D[phasnum];
            for(int i = 0; i < phasnum; i++)
                phas[i] = hf.createHistogram1D("Run "+num+" Pha, timed "+(i+1), phaslen, 0, phaslen);
        }
    }
  
    /**
     * Run histogrammer.
     */
    public void run() {
        // Times are measured from thread start, not from the first event.
        long start = System.currentTimeMillis();
    
        while(!Thread.interrupted()) {
            try {
                Object o = store.getItem();
                // A null item ends the thread, and so does any exception below, including a wrong
                // item type.
                if(o == null) return;
                data = (GrainSingleChannelData)o;
            
                // Whole seconds since the thread started; 12,345 ms gives 12.
                long time = (data.time - start) / 1000;
            
                if(dopha)
                    pha.fill(data.value);
                if(domcs)
                    mcs.fill(time);
            
                if(dophas) {
                    // Timed spectrum index; with phasdwell 60, an event at 125 s goes to phas[2].
                    // A phasdwell of 0 throws, which ends the thread.
                    int bin = (int)(time/phasdwell);
                    // Events after phasnum*phasdwell seconds are dropped here, but pha and mcs
                    // were already filled.
                    if(bin < 0 || bin >= phasnum) continue;
                    phas[bin].fill(data.value);
                }
            
            } catch(Exception e) {
                return;
            }
        }
    }
}
