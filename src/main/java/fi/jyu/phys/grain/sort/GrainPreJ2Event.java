/*
 * Event holding three PreJ2 detector arrays beside the base GrainGreatEvent. Every datum first
 * goes to the base set(), then to the first of ph1s, dph1s and clos that claims its channel.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorPreJ2CArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorPreJ2PArray;

import java.util.HashMap;
import java.util.Properties;

/**
 * 
 * GrainPreJ2Event - PreJ2 array event class
 */
public class GrainPreJ2Event extends GrainGreatEvent {

  public GrainDetectorPreJ2PArray ph1s;
  public GrainDetectorPreJ2PArray dph1s;
  public GrainDetectorPreJ2CArray clos;

  public GrainPreJ2Event(long stamp) {
  	super(stamp);
	ph1s = new GrainDetectorPreJ2PArray(352); //ph1spe
	dph1s = new GrainDetectorPreJ2PArray(672); //dph1spec
	clos = new GrainDetectorPreJ2CArray(688); //clos
   }

  public GrainPreJ2Event(long stamp, Properties prop, HashMap<String, Integer> tdrnames) {
  	super(stamp, prop, tdrnames);
	ph1s = new GrainDetectorPreJ2PArray(352);
	dph1s = new GrainDetectorPreJ2PArray(672);
	clos = new GrainDetectorPreJ2CArray(688);
   }

  /**
   * All three arrays start new; evt is passed only to the base constructor.
   */
  public GrainPreJ2Event(long stamp, GrainPreJ2Event evt) {
  	super(stamp, evt);
	ph1s = new GrainDetectorPreJ2PArray(352);
	dph1s = new GrainDetectorPreJ2PArray(672);
	clos = new GrainDetectorPreJ2CArray(688);
   }
  
    public void set(GrainGreatDatum d) {
  	super.set(d);

	int c = d.channel;

	// The else-if order sets priority: a channel claimed by both ph1s and clos reaches ph1s only.
	if(ph1s.contains(c)) ph1s.feed(d);
	else if(dph1s.contains(c)) dph1s.feed(d);
	else if(clos.contains(c)) clos.feed(d);
    }

    /** contract of GrainEvent class */
    public void build() {
  	super.build();
    }

}
