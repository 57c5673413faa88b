package fi.jyu.phys.grain.sort;

/**
 * GrainTDRBaseEvent - base class for TDR readout fragment events
 */
public class GrainTDRBaseEvent extends GrainEvent {

    public long stamp;
    public int trigger;
    
    /**
     * trigger stays 0 until a datum flagged as trigger arrives.
     */
    public GrainTDRBaseEvent(long stamp) {
	this.stamp = stamp;
	trigger = 0;
    }

    /** Sets value to detector structure. */
    public void set(GrainGreatDatum d) {
	// The last trigger datum's channel overwrites earlier ones.
	if(d.trigger) trigger = d.channel;
    }

    /** Post event processing and value filling. Contract for GrainEvent class. */
    public void build() {
    }

}
