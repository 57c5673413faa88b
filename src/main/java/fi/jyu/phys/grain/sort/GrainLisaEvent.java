/*
 * Adds a Lisa array on top of GrainJurogam2Event. set() first runs the Jurogam2 routing, then also
 * feeds lisa when it claims the channel, so one datum can reach lisa as well as juro2 or the base
 * event.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorLisaArray;

import java.util.HashMap;
import java.util.Properties;

/**
 * GrainLisaEvent - class for Lisa array event
 */
public class GrainLisaEvent extends GrainJurogam2Event {

    public GrainDetectorLisaArray lisa;

    public GrainLisaEvent(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
	super(stamp, prop, tdrnames);
	lisa = new GrainDetectorLisaArray(0, prop, tdrnames);
    }
    
    public GrainLisaEvent(long stamp, GrainLisaEvent evt) {
	super(stamp, evt);
	lisa = new GrainDetectorLisaArray(0, evt.lisa);
    }

    public void set(GrainGreatDatum d) {
	super.set(d);
  	int c = d.channel;
	if(lisa.contains(c)) lisa.feed(d);
	
    }
    
    public void build() {
  	super.build();
    }
    

}
