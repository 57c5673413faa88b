/*
 * Collects decoded datums into detector objects for one event, identified by its time stamp. The
 * configured constructor builds the detectors from the properties and code table, while the copy
 * constructor rebuilds them from another event's detectors. set passes each datum to the base
 * class, then to the detector that claims its channel. build does nothing here, and the sorter
 * calls it before processing each event so that subclasses can hook in.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorClover;
import fi.jyu.phys.grain.sort.detector.GrainDetectorDSSD;
import fi.jyu.phys.grain.sort.detector.GrainDetectorFocalPlaneArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorGermaniumArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorMWPC;
import fi.jyu.phys.grain.sort.detector.GrainDetectorPMTArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorPinArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorPlanarGe;
import fi.jyu.phys.grain.sort.detector.GrainDetectorTAC;

import java.util.HashMap;
import java.util.Properties;

/** Peculiar TDR multiplicity event class
 */

public class GrainGreatEvent extends GrainTDRBaseEvent
{

    /*
        ALL GRAIN DETECTORS BELOW
    */

    public GrainDetectorDSSD            strip;                  // DSSD/Silicon Strip sorting

    /**
     * Built from a number alone in both constructors, so they take no configuration and are not
     * copied from another event.
     */
    public GrainDetectorMWPC            gas;                    // Gas detector sorting...
    public GrainDetectorMWPC            gas2;                   // gas detector

    /**
     * The TAC detectors differ by the name string passed at construction, and five of the seven
     * share the number 432.
     */
    public GrainDetectorTAC             sigastac;
    public GrainDetectorTAC             sigastac2;

    public GrainDetectorTAC             sipintac;
    public GrainDetectorTAC             sigammatac;
    public GrainDetectorTAC             siclovertac;
    public GrainDetectorTAC             siplanartac;
    public GrainDetectorTAC             sifpgetac;

    public GrainDetectorClover          clover;

    public GrainDetectorPinArray        pinarray;

    public GrainDetectorPlanarGe        planar;

    /**
     * Declared as the germanium array type but built as the focal-plane array subclass, with -1 as
     * its number.
     */
    public GrainDetectorGermaniumArray  fparray;

    public GrainDetectorPMTArray        pmtarray;

    /**
     * Builds no detectors, so it cannot be fed or copied; events fed with data are built with
     * the (stamp, prop, tdrcodes) or the copy constructor.
     */
    public GrainGreatEvent(long stamp)
    {
        super(stamp);
    }

    /**
     * Only strip, pinarray, planar, clover and the TACs receive prop and tdrcodes; the MWPC, PMT
     * and focal-plane detectors are built from numbers alone.
     */
    public GrainGreatEvent(long stamp,Properties prop, HashMap<String,Integer> tdrcodes)
    {
        super(stamp);

        strip       =   new GrainDetectorDSSD           (32  , prop, tdrcodes);
        pinarray    =   new GrainDetectorPinArray       (240 , prop, tdrcodes);
        planar      =   new GrainDetectorPlanarGe       (272 , prop, tdrcodes);
        clover      =   new GrainDetectorClover         (320 , prop, tdrcodes);

        gas         =   new GrainDetectorMWPC           (416 );
        gas2        =   new GrainDetectorMWPC           (424 );

        sigastac    =   new GrainDetectorTAC            (432 , prop, tdrcodes, "sigastac"   );
        sigastac2   =   new GrainDetectorTAC            (437 , prop, tdrcodes, "sigastac2"  );
        sipintac    =   new GrainDetectorTAC            (432 , prop, tdrcodes, "sipintac"   );
        sigammatac  =   new GrainDetectorTAC            (432 , prop, tdrcodes, "sigammatac" );
        siclovertac =   new GrainDetectorTAC            (432 , prop, tdrcodes, "siclovertac");
        siplanartac =   new GrainDetectorTAC            (432 , prop, tdrcodes, "siplanartac");
        sifpgetac   =   new GrainDetectorTAC            (432 , prop, tdrcodes, "sifpgetac"  );

        pmtarray    =   new GrainDetectorPMTArray       (400 );

        fparray     =   new GrainDetectorFocalPlaneArray(  -1);
    }

    /**
     * Takes configuration from e's detectors through their copy constructors; gas, gas2, pmtarray
     * and fparray are rebuilt fresh, as in the configured constructor.
     */
    public GrainGreatEvent(long stamp,GrainGreatEvent e)
    {
        super(stamp);

        strip       =   new GrainDetectorDSSD           (32  , e.strip      );
        pinarray    =   new GrainDetectorPinArray       (240 , e.pinarray   );
        planar      =   new GrainDetectorPlanarGe       (272 , e.planar     );
        clover      =   new GrainDetectorClover         (320 , e.clover     );

        gas         =   new GrainDetectorMWPC           (416 );
        gas2        =   new GrainDetectorMWPC           (424 );

        sigastac    =   new GrainDetectorTAC            (432 , e.sigastac   );
        sigastac2   =   new GrainDetectorTAC            (437 , e.sigastac2  );
        sipintac    =   new GrainDetectorTAC            (432 , e.sipintac   );
        sigammatac  =   new GrainDetectorTAC            (432 , e.sigammatac );
        siclovertac =   new GrainDetectorTAC            (432 , e.siclovertac);
        siplanartac =   new GrainDetectorTAC            (432 , e.siplanartac);
        sifpgetac   =   new GrainDetectorTAC            (432 , e.sifpgetac  );

        pmtarray    =   new GrainDetectorPMTArray       (400 );

        fparray     =   new GrainDetectorFocalPlaneArray(  -1);
    }

    public void set(GrainGreatDatum datum)
    {
        super.set(datum);

        // Order decides ownership: the chain stops at the first detector whose contains matches,
        // so when several TACs built with 432 claim a channel, the earliest in this list gets it.
        int channel = datum.channel;

        // Feed the datum to the first detector owning this channel

        if     ( strip        .contains(channel)  )       strip       .feed(datum);
        else if( planar       .contains(channel)  )       planar      .feed(datum);
        else if( pinarray     .contains(channel)  )       pinarray    .feed(datum);
        else if( gas          .contains(channel)  )       gas         .feed(datum);
        else if( sigastac     .contains(channel)  )       sigastac    .feed(datum);
        else if( sipintac     .contains(channel)  )       sipintac    .feed(datum);
        else if( sigammatac   .contains(channel)  )       sigammatac  .feed(datum);
        else if( siclovertac  .contains(channel)  )       siclovertac .feed(datum);
        else if( siplanartac  .contains(channel)  )       siplanartac .feed(datum);
        else if( sifpgetac    .contains(channel)  )       sifpgetac   .feed(datum);
        else if( sigastac2    .contains(channel)  )       sigastac2   .feed(datum);
        else if( gas2         .contains(channel)  )       gas2        .feed(datum);
        else if( clover       .contains(channel)  )       clover      .feed(datum);

        // fparray and pmtarray are tested separately, so a datum can reach them as well as one
        // detector from the chain above.
        if(      fparray      .contains(channel)  )       fparray     .feed(datum);

        if(      pmtarray     .contains(channel)  )       pmtarray    .feed(datum);
    }

    /**
     * Empty here; subclasses override it to run their own build steps.
     */
    public void build()
    {
    }
}
