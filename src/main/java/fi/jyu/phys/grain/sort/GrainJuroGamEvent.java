/*
 * Extends the great event with a JuroGam germanium array, which receives any datum whose channel
 * it contains in addition to whatever the parent routing does.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.sort.detector.GrainDetectorGermaniumArray;
import fi.jyu.phys.grain.sort.detector.GrainDetectorJuroGamArray;

import java.util.HashMap;
import java.util.Properties;

/** Feeds data from TDR data into juroGam detectors
 */

public class GrainJuroGamEvent  extends GrainGreatEvent
{
    /**
     * Built by a field initializer, which runs after super(stamp) returns.
     */
    public    GrainDetectorGermaniumArray juro      =   new GrainDetectorJuroGamArray(352);

    public GrainJuroGamEvent(long stamp)
    {
        super(stamp);
    }

    public GrainJuroGamEvent(long stamp,Properties prop, HashMap<String,Integer> tdrcodes)
    {
        super(stamp, prop, tdrcodes);
    }

    /**
     * juro comes from the field initializer, not from e, so the copy gets a fresh array.
     */
    public GrainJuroGamEvent(long stamp,GrainJuroGamEvent e)
    {
        super(stamp, e);
    }

    public void set(GrainGreatDatum datum)
    {
        super.set(datum);

        int channel = datum.channel;

        // Checked after the parent chain, so a channel claimed there can also reach juro.
        if     ( juro         .contains(channel)  )       juro      .feed(datum);
    }

    public void build()
    {
        super.build();
    }
}
