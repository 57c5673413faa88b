/*
 * Jurogam2 event without the GrainGreatEvent layer: it keeps only the stamp from GrainTDRBaseEvent
 * and feeds juro2 the channels it claims, ignoring all others.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorJurogam2Array;

import java.util.HashMap;
import java.util.Properties;

/**
 * GrainJurogam2StandaloneEvent - class for Jurogam2 array in stand alone mode event
 */
public class GrainJurogam2StandaloneEvent extends GrainTDRBaseEvent {

    public GrainDetectorJurogam2Array juro2;
    
    public GrainJurogam2StandaloneEvent(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
	super(stamp);
	juro2 = new GrainDetectorJurogam2Array(0, prop, tdrnames);
    }

    public GrainJurogam2StandaloneEvent(long stamp, GrainJurogam2StandaloneEvent evt) {
	super(stamp);
	juro2 = new GrainDetectorJurogam2Array(0, evt.juro2);
    }
    
    public void set(GrainGreatDatum d) {
  	int c = d.channel;
	// The base set() is not called, so trigger keeps the 0 given by the base constructor.
	if(juro2.contains(c)) juro2.feed(d);
    }
    
    public void build() {
  	super.build();
    }
    

}
