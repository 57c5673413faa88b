/*
 * Decodes one raw TDR data word into the flags and values that event building reads, using
 * per-card and per-channel settings taken from a Properties object. The constructor fills static
 * configuration tables that every instance shares, so the properties of the most recently
 * constructed datum govern all of them, while bkeep and bveto are allocated per instance. setData
 * then resets the per-word state and branches on the datum kind. Each kind sets channel, module,
 * adc, value, trigger, save, validity and veto information in its own way. print, printConfig and
 * clone report on or copy the decoded state.
 */
package fi.jyu.phys.grain.sort;

import fi.jyu.phys.grain.resources.GrainConstants;

import java.text.NumberFormat;
import java.util.Properties;
import java.util.logging.Logger;

/** Formatted Grain Detector Datum used to form Multiplicity Events
 */

public class GrainGreatDatum implements Cloneable
{

    /*-----------------------------------------------------------------------------------------------
        GRAIN UNIQ
    -----------------------------------------------------------------------------------------------*/
    final public static int             NONE            =   0;
    /**
     * Kind codes compared against the kind argument of setData. DATA, TRACE, PILEUP, SYNC and
     * BLOCKINFO each get their own branch, and the ADC overrange, overflow and underflow kinds
     * share one. PAUSE, RESUME, SCANTABLE, EXTENDED, TRIGGERSEQUENCE, DATALINK and SHARCLINK share
     * another, and every other value, including NONE, ADCUNDERRANGE and OTHER, falls to the final
     * branch.
     */
    final public static int             PILEUP          =   1;
    final public static int             PAUSE           =   2;
    final public static int             RESUME          =   3;
    final public static int             SYNC            =   4;
    final public static int             EXTENDED        =   7;
    final public static int             SCANTABLE       =   8;
    final public static int             ADCUNDERRANGE   =   9;
    final public static int             ADCOVERRANGE    =  10;
    final public static int             ADCOVERFLOW     =  11;
    final public static int             ADCUNDERFLOW    =  12;
    final public static int             TRIGGERSEQUENCE =  13;
    final public static int             DATALINK        =  14;
    final public static int             SHARCLINK       =  15;
    final public static int             DATA            =  16;
    final public static int             TRACE           =  17;
    final public static int             OTHER           =  32;
    final public static int             BLOCKINFO       =  48;

    /**
     * Time of the datum as passed to setData; a triggering DATA word copies it into stamp.
     */
    public long         clock;
    public long         stamp;              // trigger time stamp, -1 if not a trigger
    /**
     * Reset to Long.MIN_VALUE by each setData call and not otherwise set in this class.
     */
    public long         puclock;

    /**
     * Kept whole; the PILEUP, ADC range, SYNC and PAUSE-group branches read their module and field
     * back from it.
     */
    public int          data;               // raw data
    /**
     * Stored as given to setData and not read anywhere in this class.
     */
    public int          lowtime;
    public int          kind;               // datum kind: normal data, trace data, etc
    /**
     * The 14- or 16-bit amplitude for DATA words, 0 for most other kinds and negative infinity for
     * traces; the trigger level limits are compared against it.
     */
    public double       value;              // decoded data
    public double       td;                 // transition detector transformed data
    /**
     * Copied from value once a DATA word is decoded, left at 0 for pattern words and other kinds,
     * and negative infinity for traces.
     */
    public double       orig;               // uncorrected decoded data

    /**
     * For DATA and TRACE taken from bits 16 to 27 of the word; channel/32-1 gives module and
     * channel%32 gives adc, and the per-channel tables start at channel 32, which is module 0, adc
     * 0.
     */
    public int          channel;            // Identification number
    public int          module;
    public int          adc;
    /**
     * Bits 20 to 23 of the word for PILEUP, ADC range and PAUSE-group kinds, the SYNC constant for
     * SYNC words, and 0 for the rest.
     */
    public int          code;
    public int          field;
    /**
     * Index into bveto that a shielding channel sets, channel + VETO_OFFSET, or 0 when the datum
     * shields nothing.
     */
    public int          vetoes;
    /**
     * Low 16 bits of a pattern word, moved to the upper half for adc above 0; cleared by most
     * non-data kinds.
     */
    public int          pattern;
    /**
     * Set only by DATA words: the channel's trigger group when it triggers, otherwise -1.
     */
    public int          triggergroup;

    public boolean      save;               // Save
    public boolean      trigger;            // Mark as Trigger
    public boolean      valid;              // Mark Valid
    public boolean      veto;               // Mark Vetoed
    public boolean      fail;               // Mark Failed
    public boolean      shield;             // Mark Shielded
    public boolean      piled;              // Mark Piled Up
    public boolean      ignore_veto;        // Ignore veto
    public boolean      ignore_pileup;      // Ignore pile up events
    public boolean      piles;              // Mark as pileup
    public boolean      filtered;           // Mark as filter used
    public boolean      blockinfo;          // Is block info
    /**
     * Reset to false by setData and never set true in this class.
     */
    public boolean      triggered;
    /**
     * Set for DATA on modules configured with lyrtech.module equal to 1, adcs 0 to 15 marking data
     * and 16 to 31 baseline; TRACE words always set lyrtechdata.
     */
    public boolean      lyrtechdata;
    public boolean      lyrtechbaseline;
    public boolean      istrace;
    public boolean      isdata;
    /**
     * True after a pattern-mode 1 word has loaded bveto from its bit pattern.
     */
    public boolean      bgopattern;
    /**
     * Marks a pattern word whose card has any nonzero pattern mode other than 1.
     */
    public boolean      rawpattern;
    /**
     * Set for TRACE words on adc 16 to 31.
     */
    public boolean      rawdata;

    /**
     * Reset to 0 by setData and not otherwise changed here.
     */
    public int          fold;

    /**
     * Per-card 32-bit masks read from the properties, where index 0 holds the card configured with
     * suffix .1; being static, each construction replaces them for all instances.
     */
    private static int[]          keep;
    private static int[]          trig;
    private static int[]          bgos;
    private static int[]          igpu;
    private static int[]          igve;
    private static int[]          filt;
    private static int[]          bgopatternoffset;
    private static int[]          patternmode;
    private static int[]          lyrtechmodule;
    private static int[]          trggrp;
    /**
     * All false and never written; copied over bveto to clear it before a shield sets new entries.
     */
    private static boolean[]      empty;
    /**
     * Per-channel expansions of the card masks, indexed by channel number.
     */
    private static boolean[]      btrig;
    private static boolean[]      bbgos;
    private static boolean[]      bigpu;
    private static boolean[]      bigve;
    private static boolean[]      bfilt;
    /**
     * Per-instance expansion of the always_save masks, read by setData for DATA and TRACE words.
     */
    public  boolean[]      bkeep;
    /**
     * Per-instance table of vetoed indexes, cleared and refilled only when a DATA word shields;
     * any other word leaves it as the last shielding word set it.
     */
    public  boolean[]      bveto;

    /**
     * Holds the very array passed to setData for TRACE words; null after every other kind.
     */
    public  short[]        tracebuffer;               // Trace samples

    private static int            VETO_OFFSET;                   // Offset added to a shielding channel to get its veto index

    /**
     * Bounds on value for a DATA trigger, both ends kept, so a value equal to a bound still
     * triggers.
     */
    private static int            trigger_min_level;
    private static int            trigger_max_level;

    /**
     * When false, a trigger on a datum with the veto, pile-up or fail flag is dropped; each
     * defaults to enabled from the value 1, and any value above zero enables it.
     */
    private static boolean        allow_vetoed_trigger;
    private static boolean        allow_piledup_trigger;
    private static boolean        allow_failed_trigger;

    /** create new grain datum and it's flags from configuration
     * @param prop configuration management
     */

    public  GrainGreatDatum(Properties prop)
    {
        bgos        =   new int[GrainConstants.MAX_CARD];
        igpu        =   new int[GrainConstants.MAX_CARD];
        igve        =   new int[GrainConstants.MAX_CARD];
        keep        =   new int[GrainConstants.MAX_CARD];
        trig        =   new int[GrainConstants.MAX_CARD];
        filt        =   new int[GrainConstants.MAX_CARD];

        for(int i = 0;i<GrainConstants.MAX_CARD;i++)
        {
            // Long.decode accepts 0x forms, and intValue keeps the low 32 bits, so 0xFFFFFFFF
            // becomes -1 with all bits set; property suffixes count cards from 1, array indexes
            // from 0.
            bgos[i]     =   (Long.decode(prop.getProperty("veto."   + (i+1) , "0x0").trim())).intValue();
            igpu[i]     =   (Long.decode(prop.getProperty("ignore_pileup." + (i+1), "0x0").trim())).intValue();
            igve[i]     =   (Long.decode(prop.getProperty("ignore_veto."   + (i+1), "0x0").trim())).intValue();
            keep[i]     =   (Long.decode(prop.getProperty("always_save."   + (i+1), "0x0").trim())).intValue();
            trig[i]     =   (Long.decode(prop.getProperty("trigger."   + (i+1), "0x0").trim())).intValue();
            filt[i]     =   (Long.decode(prop.getProperty("filtered."   + (i+1), "0x0").trim())).intValue();
        }

        patternmode =   new int[GrainConstants.MAX_CARD];
        bgopatternoffset = new int[GrainConstants.MAX_CARD];
        lyrtechmodule = new int[GrainConstants.MAX_CARD];

        for(int i = 0;i<GrainConstants.MAX_CARD;i++)
        {
            // These settings default to 0, which leaves pattern mode off and the card outside the
            // Lyrtech handling.
            lyrtechmodule[i]     =   (Long.decode(prop.getProperty("lyrtech.module."   + (i+1), "0").trim())).intValue();
            patternmode[i]     =   (Long.decode(prop.getProperty("pattern.mode."   + (i+1), "0").trim())).intValue();
            bgopatternoffset[i]     =   (Long.decode(prop.getProperty("pattern.bgooffset."   + (i+1), "0").trim())).intValue();
        }

        VETO_OFFSET =   Integer.decode(prop.getProperty("veto.offset", "0").trim());

        allow_vetoed_trigger    =   Integer.decode(prop.getProperty("trigger.allow_vetoed_trigger","1").trim()).intValue() > 0 ? true : false;
        allow_piledup_trigger   =   Integer.decode(prop.getProperty("trigger.allow_piledup_trigger","1").trim()).intValue() > 0 ? true : false;
        allow_failed_trigger    =   Integer.decode(prop.getProperty("trigger.allow_failed_trigger","1").trim()).intValue() > 0 ? true : false;

        empty   =   new boolean[GrainConstants.MAX_CHL];
        bveto   =   new boolean[GrainConstants.MAX_CHL];
        bbgos   =   new boolean[GrainConstants.MAX_CHL];
        bigpu   =   new boolean[GrainConstants.MAX_CHL];
        bigve   =   new boolean[GrainConstants.MAX_CHL];
        bkeep   =   new boolean[GrainConstants.MAX_CHL];
        btrig   =   new boolean[GrainConstants.MAX_CHL];
        bfilt   =   new boolean[GrainConstants.MAX_CHL];

        // Go through 64 data cards and their channels
        // and update the per channel arrays with the configured bit masks
        for(int i=0;i<GrainConstants.MAX_CHL-32;i++)
        {
            // Channel i+32 takes bit i%32 of card mask i/32. Channel 70 (i = 38) reads bit 6 of
            // the card configured as .2, which matches setData, where channel 70 gives module 1,
            // adc 6. Channels 0 to 31 stay false.
            bbgos[i+32] =   (bgos[i/32]&(1<<(i%32))) != 0 ? true : false;
            bigpu[i+32] =   (igpu[i/32]&(1<<(i%32))) != 0 ? true : false;
            bigve[i+32] =   (igve[i/32]&(1<<(i%32))) != 0 ? true : false;
            bkeep[i+32] =   (keep[i/32]&(1<<(i%32))) != 0 ? true : false;
            btrig[i+32] =   (trig[i/32]&(1<<(i%32))) != 0 ? true : false;
            bfilt[i+32] =   (filt[i/32]&(1<<(i%32))) != 0 ? true : false;
        }

        trggrp  =   new int[GrainConstants.MAX_CHL];

        // -1 marks channels that belong to no trigger group.
        for(int i =0;i<trggrp.length;i++)trggrp[i]=-1;

        for(int i=0;i<GrainConstants.MAX_TRIGGER_GROUP;i++)
        {
            // Key trigger.group.i.j covers channels j*32 to j*32+31, the same block as card suffix
            // j. Since j starts at 1, channels below 64 get no group. A channel listed in several
            // groups keeps the highest group number, because later groups overwrite.
            for(int j=1;j<GrainConstants.MAX_CARD;j++)
            {
                int mask = (Long.decode(prop.getProperty("trigger.group." + i + "." + j, "0x0").trim())).intValue();

                for(int k=0;k<32;k++)
                {
                    if( (mask&(1<<k)) != 0) trggrp[j*32 + k]=i;
                }
            }
        }

        // Defaults of plus and minus 2147483647 leave the level check open unless configured.
        trigger_min_level   =   Integer.decode(prop.getProperty("trigger.minimum_level","-2147483647").trim());
        trigger_max_level   =   Integer.decode(prop.getProperty("trigger.maximum_level","2147483647").trim());
    }

    /**
     * Overwrites this datum from one raw word, reusing the object, so any field a branch does not
     * set keeps its value from the previous call; _kind selects the branch, and trb is kept only
     * for TRACE.
     */
    public        void     setData(int _kind,int dat,int lowclo, long _clock,short[] trb)
    {
        // valid starts true here, and the branches below can only clear it.
        valid           =   true;
        data            =   dat;
        kind            =   _kind;
        lowtime         =   lowclo;
        clock           =   _clock;
        puclock         =   Long.MIN_VALUE;
        piles           =   false;
        piled           =   false;
        triggered       =   false;
        veto            =   false;
        orig            =   0;
        fold            =   0;
        lyrtechdata     =   false;
        lyrtechbaseline =   false;
        rawdata         =   false;
        istrace         =   false;
        isdata          =   false;
        tracebuffer     =   null;

        // If raw DATA
        if(kind==DATA)
        {
            isdata      =   true;
            // For dat = 0x0046C1F4 the channel is 0x046 = 70, so module is 1 and adc is 6.
            channel     =   (dat & 0x0FFF0000) >>> 16;

            module      =   channel/32-1;
            adc         =   channel%32;

            // If pattern mode is defined for this module, use this
            if( patternmode[module] != 0 )
            {
                // pattern is a 16bit value, upper adcs carry the upper half
                pattern     =   data & 0xFFFF;
                // For example, pattern 0x0005 on any adc above 0 becomes 0x00050000, setting bits
                // 16 and 18.
                if(adc > 0) pattern <<= 16;

                if(patternmode[module] == 1)
                {
                    // then use pattern to select BGO channels
                    shield      =   true;
                    bgopattern  =   true;

                    System.arraycopy(empty,0,this.bveto,0,GrainConstants.MAX_CHL);

                    // Bit i of the pattern sets bveto entry bgopatternoffset + i, so each word
                    // rewrites 32 consecutive entries after clearing the whole table.
                    for(int i=0;i<32;i++) this.bveto[bgopatternoffset[module] + i] =   (pattern & (1<<i)) != 0 ? true : false;

                    valid       =   false;
                }
                else
                {
                    // This is used to mark rawpattern
                    shield    =   false;
                    rawpattern = true;
                }

                // By default set all the flags to off
                channel             =   0;
                // With trigger cleared here, the shared tail below gives the pattern word stamp -1
                // and triggergroup -1.
                valid               =   false;
                save                =   false;
                trigger             =   false;
                field               =   0;
                code                =   0;
                adc                 =   0;
                module              =   0;
                value               =   0d;
                veto                =   false;
                fail                =   false;
                vetoes              =   0;
                td                  =   Double.NEGATIVE_INFINITY;
                ignore_pileup       =   false;
                blockinfo           =   false;
            }
            else
            {
                // apply keep by channel in grain module
                save        =   bkeep[channel];

                // apply trig by channel in grain module
                trigger     =   btrig[channel];

                // trigger is always saved
                if(trigger)
                {
                    save    =   true;
                }

                // If bgos is set for this channel
                if(bbgos[channel])
                {
                    // Only entry channel + VETO_OFFSET stays set; with an offset of 200, channel
                    // 70 would mark index 270.
                    shield      =   true;

                    // clear all veto flags
                    System.arraycopy(empty,0,this.bveto,0,GrainConstants.MAX_CHL);
                    // But only this one is shielded
                    this.bveto[channel+VETO_OFFSET] =   true;

                    // We also add vetoes
                    vetoes      =   channel + VETO_OFFSET;
                    // The shielding channel's own datum is marked invalid.
                    valid       =   false;
                }
                else
                {
                    vetoes      =   0;
                }

                // If Lyrtech module
                if( lyrtechmodule[module] == 1)
                {
                    // lower 16 adcs carry data, the rest baseline
                    if( adc < 16 )
                    {
                        lyrtechdata = true;
                    }
                    else
                    {
                        lyrtechbaseline = true;
                    }
                }

                // ignore pileup flag
                ignore_pileup   =   bigpu[channel];

                // ignore veto flag ("veto" but not leave the event !invalid)
                ignore_veto     =   bigve[channel];

                // bit 28 is veto bit
                veto            =   (dat&0x10000000) > 0;

                // bit 29 is fail bit
                fail            =   (dat&0x20000000) > 0;

                code            =   0;
                field           =   0;
                td              =   Double.NEGATIVE_INFINITY;
                filtered        =   bfilt[channel];

                // With dat = 0x0046C1F4 on a filtered channel, value is 0x01F4 = 500, bit 15 sets
                // veto and bit 14 sets piled. Unfiltered, value is 0xC1F4 = 49652 and piled keeps
                // the false set at the top.
                if(filtered)
                {
                    // lower 14 bits hold the value
                    value       =   dat&0x3FFF;

                    // bit 15 is veto bit
                    veto        =   veto || (dat&0x8000) > 0;

                    // bit 14 is pileup bit
                    piled       =   (dat&0x4000) > 0;
                }
                else
                {
                    // lower 16 bits hold the value
                    value       =   dat&0xFFFF;
                }

                // if we are not ignoring vetoes and this is vetoed; Mark as invalid
                if(!ignore_veto && veto) valid = false;
                // if we are not ignoring pile ups and this is piled up; Mark as invalid
                if(!ignore_pileup && piled) valid = false;

                // Taken after both branches of the filter test, so orig holds the masked amplitude
                // in either mode.
                orig            =   value;

                blockinfo       =   false;
            }

            // Drop trigger for vetoed, piled up or failed data unless allowed
            if( (veto||piled||fail) && trigger)
            {
                // Each allow flag can only remove the trigger, never restore it, so one disallowed
                // flag is enough to drop it.
                if(veto && !allow_vetoed_trigger) trigger = false;
                if(piled && !allow_piledup_trigger) trigger = false;
                if(fail && !allow_failed_trigger) trigger = false;
            }

            // Make sure trigger limits.
            if(value<trigger_min_level && trigger)
               trigger = false;

            if(value>trigger_max_level && trigger)
                trigger = false;

            // just force stamp to clock if channel is defined as trigger
            if(trigger)
            {
                // A trigger channel outside every group still gets triggergroup -1 from the table.
                stamp           =   clock;
                triggergroup    =   trggrp[channel];
            }
            else
            {
                stamp           =   -1;
                triggergroup    =   -1;
            }
            return;
        }
        // Else If TRACE
        else if(kind == TRACE)
        {

            // Decodes the channel as for DATA but never triggers or reads the filter settings;
            // only the veto bit can clear valid, and piled keeps the false set at the top.
            istrace         =   true;
            // The caller's array is referenced, so later writes to it show through this datum.
            tracebuffer     =   trb;
            channel         =   (dat & 0x0FFF0000) >>> 16;
            module          =   channel/32-1;
            adc             =   channel%32;
            save            =   bkeep[channel];

            trigger         =   false;
            vetoes          =   0;

            lyrtechdata     =   true;

            // Adcs 16 to 31 of a trace are flagged as raw data.
            if(adc > 15) rawdata = true;

            ignore_pileup   =   bigpu[channel];
            ignore_veto     =   bigve[channel];

            veto            =   (dat&0x10000000) > 0;
            fail            =   (dat&0x20000000) > 0;

            if(!ignore_veto && veto) valid = false;

            code            =   0;
            field           =   0;
            td              =   Double.NEGATIVE_INFINITY;
            filtered        =   false;
            value           =   Double.NEGATIVE_INFINITY;
            orig            =   value;
            blockinfo       =   false;
            stamp           =   -1L;
            return;
        }
        // Else If Pileup
        else if(kind == PILEUP)
        {
            // Bits 24 to 29 give a card field and bits 0 to 19 an offset within it. dat =
            // 0x02300005 gives code 3, card field 2 and field 5, so channel is 69, then module 1
            // and adc 5.
            piles           =   true;
            code            =   (dat&0x00F00000)>>20;
            module          =   (data&0x3F000000)>>24;
            field           =   (data) & 0x000FFFFF;

            channel         =   module*32 + field;
            module          =   channel/32-1;
            adc             =   channel%32;
            // Reads the card mask directly, which gives the same answer as bkeep[channel] for adc
            // 0 to 31.
            save            =   (keep[module] & (1<<adc)) != 0;
            trigger         =   false;
            value           =   0d;
            veto            =   false;
            fail            =   false;
            vetoes          =   0;
            td              =   Double.NEGATIVE_INFINITY;
            shield          =   (bgos[module] & (1<<adc)) != 0;

            // A shielding channel reports a veto index and stops counting as a pile-up.
            if( shield  )
            {
                vetoes      =   channel + VETO_OFFSET;
                piles       =   false;
            }

            // The marker itself is never valid.
            ignore_pileup   =   true;
            valid           =   false;
            blockinfo       =   false;
            bgopattern      =   false;
            rawpattern      =   false;

            pattern         =   0;
            stamp           =   -1;
            return;
        }
        // Else If ADCOVERRANGE ADCOVERFLOW ADCUNDERFLOW
        else if(kind == ADCOVERRANGE || kind == ADCOVERFLOW || kind == ADCUNDERFLOW)
        {
            // Decoded the same way as PILEUP but marked failed rather than piled; ADCUNDERRANGE is
            // not among these kinds and goes to the final branch.
            piles           =   false;
            code            =   (dat&0x00F00000)>>20;
            module          =   (data&0x3F000000)>>24;
            field           =   (data) & 0x000FFFFF;
            channel         =   module*32 + field;
            module          =   channel/32 - 1;
            adc             =   channel%32;
            save            =   (keep[module] & (1<<adc)) != 0;
            trigger         =   false;
            value           =   0d;
            veto            =   false;
            fail            =   true;
            vetoes          =   0;
            td              =   Double.NEGATIVE_INFINITY;
            shield          =   (bgos[module] & (1<<adc)) != 0;

            if( shield  )
            {
                vetoes      =   channel + VETO_OFFSET;
                piles       =   false;
            }

            ignore_pileup   =   true;
            valid           =   false;
            blockinfo       =   false;
            bgopattern      =   false;
            rawpattern      =   false;
            pattern         =   0;
            stamp           =   -1;
            value           = 0d;
            return;
        }
        // Else if sync
        else if(kind == SYNC)
        {
            // Unlike PILEUP, module keeps the raw bits 24 to 29 without the channel/32-1 step, and
            // the word is saved though invalid.
            code        =   SYNC;
            save        =   true;
            trigger     =   false;
            value       =   0d;
            veto        =   true;
            fail        =   true;
            field       =   (data) & 0x000FFFFF;
            module      =   (data&0x3F000000)>>24;
            adc         =   0;
            channel     =   0;
            shield      =   false;
            vetoes      =   0;
            td          =   Double.NEGATIVE_INFINITY;
            valid       =   false;
            blockinfo   =   false;
            bgopattern  =   false;
            rawpattern  =   false;
            pattern     =   0;
            stamp       =   -1;
            return;
        }
        // Else If pause resume scantable extended triggersequence datalink sharclink
        else if(kind == PAUSE || kind == RESUME || kind == SCANTABLE || kind == EXTENDED || kind == TRIGGERSEQUENCE || kind == DATALINK || kind == SHARCLINK)
        {
            // Saved but invalid, with veto and fail set; code and module are raw word fields
            // without channel arithmetic.
            code        =   (dat&0x00F00000)>>20;
            module      =   (data&0x3F000000)>>24;

            valid       =   false;
            save        =   true;
            trigger     =   false;
            field       =   0;
            adc         =   0;
            channel     =   0;
            value       =   0d;
            veto        =   true;
            fail        =   true;
            shield      =   false;
            vetoes      =   0;
            td          =   Double.NEGATIVE_INFINITY;
            ignore_pileup=  false;
            blockinfo   =   false;
            bgopattern  =   false;
            rawpattern  =   false;
            pattern     =   0;
            stamp       =   -1;
            return;
        }
        // Else If block info
        else if(kind == BLOCKINFO)
        {
            // The only branch that sets blockinfo true; the word is not saved.
            code        =   0;
            valid       =   false;
            save        =   false;
            trigger     =   false;
            field       =   0;
            adc         =   0;
            module      =   0;
            channel     =   0;
            value       =   0d;
            veto        =   true;
            fail        =   true;
            shield      =   false;
            vetoes      =   0;
            td          =   Double.NEGATIVE_INFINITY;
            ignore_pileup=  false;
            blockinfo   =   true;
            bgopattern  =   false;
            rawpattern  =   false;
            pattern     =   0;
            stamp       =   -1;
            return;
        }
        // Else other
        else
        {
            // Catches every kind not handled above; such words are neither saved nor valid.
            code        =   0;
            valid       =   false;
            save        =   false;
            trigger     =   false;
            field       =   0;
            adc         =   0;
            module      =   0;
            channel     =   0;
            value       =   0d;
            veto        =   true;
            fail        =   true;
            shield      =   false;
            vetoes      =   0;
            td          =   Double.NEGATIVE_INFINITY;
            ignore_pileup=  false;
            blockinfo   =   false;
            bgopattern  =   false;
            rawpattern  =   false;
            stamp       =   -1;
            pattern     =   0;
            return;
        }
    }

    /**
     * Prints saved datums, and unsaved ones only when bads is true, with module + 1 matching the
     * card suffix of the configuration. Numbers are zero-padded to 4 digits and the clock to 14,
     * with no grouping, and a number with more digits keeps only its lowest ones.
     */
    public        void     print(boolean bads)
    {
        NumberFormat    lf      =   NumberFormat.getInstance();
        NumberFormat    nf      =   NumberFormat.getInstance();
        lf.setMaximumIntegerDigits(14);
        nf.setMaximumIntegerDigits(4);
        lf.setMinimumIntegerDigits(14);
        nf.setMinimumIntegerDigits(4);
        lf.setGroupingUsed(false);
        nf.setGroupingUsed(false);

        if(save)
        {
            System.out.println("Saving    " + nf.format( module + 1 ) + " " + nf.format( adc ) + " " + nf.format(channel) + " " + lf.format(clock) + " " + nf.format(kind));
        }
        else if(bads)
        {
            // The cast drops any fraction of value.
            System.out.println("Removing  " + nf.format( module + 1 ) + " " + nf.format( adc ) + " " + nf.format(channel) + " " + lf.format(clock) + " " + nf.format(kind) + " " + (int)value);
        }
    }

    /**
     * Logs one line per card with its trigger, veto, ignore-pileup and save masks, then the veto
     * offset; card numbers are the 1-based configuration suffixes, padded to two digits.
     */
    public void         printConfig(Logger l)
    {
        NumberFormat    nf      =   NumberFormat.getInstance();
        nf.setMaximumIntegerDigits(2);
        nf.setMinimumIntegerDigits(2);
        nf.setGroupingUsed(false);

        String              ret =   "Event builder card configuration" + "\n";

        for(int i =0;i<GrainConstants.MAX_CARD;i++)
        {
            ret +=  "\tCard " + nf.format(i+1) + ": Trig( " + buildHexString(trig[i])      + " ) "
                                                           + "Veto( " + buildHexString(bgos[i])      + " ) "
                                                           + "Ig.P( " + buildHexString(igpu[i])      + " ) "
                                                           + "Save( " + buildHexString(keep[i])      + " )"   ;

            // No newline follows card index 63.
            if(i<63)    ret +=  "\n";
        }

        l.info                  (ret);

        l.info                  ("Event builder veto offset : " + VETO_OFFSET);
    }

    /**
     * Left-pads the hex form to 8 digits, so 31 gives 1f and then 0x0000001F. Integer.toHexString
     * never exceeds 8 digits, so the substring length never goes negative, and negative masks
     * print all 8 digits.
     */
    private String      buildHexString( int in )
    {
        String ret      =   "00000000";
        String val      =   Integer.toHexString(in);
        ret             =   "0x" + ret.substring( 0 , ret.length() - val.length() ) + val.toUpperCase();

        return ret;
    }

    /**
     * A shallow copy from Object.clone. The clone shares the bkeep, bveto and tracebuffer arrays
     * with the original and the static tables with every instance. Returns null, after printing
     * the stack trace, if cloning throws.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
