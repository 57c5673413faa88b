/*
 * SAGE array event layered on GrainJurogam2Event. The inherited routing handles each datum first,
 * then sage also receives it whenever sage claims the channel.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorSageArray;

import java.util.HashMap;
import java.util.Properties;

/**
 * GrainSageEvent - class for SAGE array event
 */
public class GrainSageEvent extends GrainJurogam2Event {

    public GrainDetectorSageArray sage;

    public GrainSageEvent(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
	super(stamp, prop, tdrnames);
	sage = new GrainDetectorSageArray(0, prop, tdrnames);
    }
    
    public GrainSageEvent(long stamp, GrainSageEvent evt) {
	super(stamp, evt);
	// The SAGE array is built from the source event's sage rather than from Properties.
	sage = new GrainDetectorSageArray(0, evt.sage);
    }

    public void set(GrainGreatDatum d) {
	super.set(d);
  	int c = d.channel;
	if(sage.contains(c)) sage.feed(d);
	
    }
    
    public void build() {
  	super.build();
    }
    

}
