/*
 * Solar cell event built on GrainTDRBaseEvent. set() records the trigger through the base, then
 * sends channels 0 to 511 to the first of juro, scarray and scgetac that claims them. build() does
 * nothing.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorGermaniumArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorJuroGamArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorSolarCellArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorTAC;

import java.util.HashMap;
import java.util.Properties;

/**
 * GrainSolarCellEvent - class for Solar Cell event
 */
public class GrainSolarCellEvent extends GrainTDRBaseEvent {

    public GrainDetectorTAC scgetac;
    public GrainDetectorGermaniumArray juro;
    public GrainDetectorSolarCellArray scarray;

    public GrainSolarCellEvent(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
	super(stamp);
	scarray = new GrainDetectorSolarCellArray(240);      //gsc
	scgetac = new GrainDetectorTAC(434, prop, tdrnames, "sigammatac");          //sigammatac
	juro = new GrainDetectorJuroGamArray(352);                    //ph1spe
    }
    
    public GrainSolarCellEvent(long stamp, GrainSolarCellEvent evt) {
	super(stamp);
	scarray = new GrainDetectorSolarCellArray(240);
	// Only the TAC is built from the source event; both arrays start new.
	scgetac = new GrainDetectorTAC(434, evt.scgetac);
	juro = new GrainDetectorJuroGamArray(352);
    }

    public void set(GrainGreatDatum d) {

	super.set(d);

	int c = d.channel;

	// Channels outside 0..511 stop here, after super.set has already recorded any trigger; channel
	// 512 or -1 feeds no detector.
	if(c<0 || c>=512) return;

	if(juro.contains(c)) juro.feed(d);
	else if(scarray.contains(c)) scarray.feed(d);
	else if(scgetac.contains(c)) scgetac.feed(d);

    }

    /** contract of GrainEvent class */
    public void build() {
    }

}
