/*
 * Event that sends each datum either to the Jurogam2 detector array, when that array claims the
 * channel, or to the base GrainGreatEvent, but not both. The Lisa, SAGE and Uoytube events extend
 * set() to feed further arrays after this routing.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorJurogam2Array;

import java.util.HashMap;
import java.util.Properties;

/**
 * GrainJurogam2Event - class for Jurogam2 array event
 */
public class GrainJurogam2Event extends GrainGreatEvent {

    public GrainDetectorJurogam2Array juro2;

    public GrainJurogam2Event(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
	super(stamp, prop, tdrnames);
	juro2 = new GrainDetectorJurogam2Array(0, prop, tdrnames);
    }
    
    public GrainJurogam2Event(long stamp, GrainJurogam2Event evt) {
	super(stamp, evt);
	// The array is built from evt.juro2 instead of from Properties and TDR names.
	juro2 = new GrainDetectorJurogam2Array(0, evt.juro2);
    }

    public void set(GrainGreatDatum d) {
  	int c = d.channel;
	if(juro2.contains(c)) juro2.feed(d);
	else super.set(d);
    }
    
    public void build() {
  	super.build();
    }
    

}
