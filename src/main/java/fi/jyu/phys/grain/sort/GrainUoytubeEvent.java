/*
 * Uoytube array event extending GrainJurogam2Event. After the Jurogam2 routing in super.set,
 * uoytube is fed any datum whose channel it claims, so such data can also reach juro2 or the base
 * event.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorUoytubeArray;

import java.util.HashMap;
import java.util.Properties;

/**
 * GrainUoytubeEvent - class for Uoytube array event
 */
public class GrainUoytubeEvent extends GrainJurogam2Event {

    public GrainDetectorUoytubeArray uoytube;

    public GrainUoytubeEvent(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
	super(stamp, prop, tdrnames);
	uoytube = new GrainDetectorUoytubeArray(0, prop, tdrnames);
    }
    
    public GrainUoytubeEvent(long stamp, GrainUoytubeEvent evt) {
	super(stamp, evt);
	// The array takes its setup argument from evt.uoytube instead of from Properties.
	uoytube = new GrainDetectorUoytubeArray(0, evt.uoytube);
    }

    public void set(GrainGreatDatum d) {
	super.set(d);
  	int c = d.channel;
	if(uoytube.contains(c)) uoytube.feed(d);
	
    }
    
    public void build() {
  	super.build();
    }
    

}
