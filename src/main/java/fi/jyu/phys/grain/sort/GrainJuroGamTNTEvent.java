/*
 * Event that passes every datum to the base GrainGreatEvent and also feeds it to the JuroGam array
 * when that array claims the channel, so such data reach both.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorGermaniumArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorJuroGamArray;

import java.util.HashMap;
import java.util.Properties;

public class GrainJuroGamTNTEvent extends GrainGreatEvent {
    public GrainDetectorGermaniumArray juro;

    public GrainJuroGamTNTEvent(long stamp) {
  	super(stamp);
	juro = new GrainDetectorJuroGamArray(672); //Detector JuroGam
    }

    public GrainJuroGamTNTEvent(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
  	super(stamp, prop, tdrnames);
	juro = new GrainDetectorJuroGamArray(672);
    }

    public GrainJuroGamTNTEvent(long stamp, GrainJuroGamTNTEvent evt) {
  	super(stamp, evt);
	// The array starts new rather than being taken from evt; evt goes only to the base
	// constructor.
	juro = new GrainDetectorJuroGamArray(672);
    }

    public void set(GrainGreatDatum d) {
  	super.set(d);
	int c = d.channel;
	if(juro.contains(c)) juro.feed(d);
    }

    public void build() {
  	super.build();
    }
}
