package fi.jyu.phys.grain.acquisition;

/**
 * Single pha channel data and timestamp.
 */
public class GrainSingleChannelData {
  
    /** Pha recording. */
    public double value;
    /** Timestamp. */
    public long time;
  
    /**
     * Constructor.
     * @param data Pha recording
     * @param when Timestamp
     */
    public GrainSingleChannelData(int data, long when) {
        // Because of the cheap hardware, randomization of channel numbers is
        // needed to get even-looking spectra. This is not a bug in the program,
        // this just makes it more usable!
        this.value = data + (Math.random() - 0.5);
        // The value above lies in [data-0.5, data+0.5); 100 becomes 99.5 to just under 100.5.
        this.time = when;
    }
}
