package fi.jyu.phys.grain.sort.eventparser;

import fi.jyu.phys.grain.GrainBootstrap;
import fi.jyu.phys.grain.sort.GrainEndOfStream;
import fi.jyu.phys.grain.sort.GrainGreatDatum;
import fi.jyu.phys.grain.sort.GrainGreatEvent;
import fi.jyu.phys.grain.sort.GrainJuroGamEvent;
import fi.jyu.phys.grain.sort.GrainJuroGamTNTEvent;
import fi.jyu.phys.grain.sort.GrainJurogam2Event;
import fi.jyu.phys.grain.sort.GrainJurogam2StandaloneEvent;
import fi.jyu.phys.grain.sort.GrainLisaEvent;
import fi.jyu.phys.grain.sort.GrainPreJ2Event;
import fi.jyu.phys.grain.sort.GrainSageEvent;
import fi.jyu.phys.grain.sort.GrainSolarCellEvent;
import fi.jyu.phys.grain.sort.GrainTDRBaseEvent;
import fi.jyu.phys.grain.sort.GrainUoytubeEvent;

import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * High speed ring data store for raw data parser. 
 * Handles building events, keeping simple statistics and creating histograms for successfully decoded data.
 * This is the abstract root class; use one of the extensions for given event types.
 */
public abstract class GrainTDRRingBuffer {
    
    /**
    * This array keeps datagram triples.
    */
    GrainGreatDatum store[] ;
    
    /**
    * Capasity of the ring array.
    */
    int capasity;
    
    /**
    * Current index in the ring array.
    */
    int idx;

    /**
    * Current cursor position in the ring array. This is updated/changed by
    * methods used for reading data from the ring buffer.
    */
    int cursor;
    
    /**
    * Number of iteration jumps done on the ring or number iteration starts.
    */
    int iter;
    
    /**
    * There is some string keeping simple run statistics here.
    */
    String[] stats;
    
    /**
    * Last measured system time.
    */
    long millis;
    
    /**
    * Type of the event to build (0-9, see the constructor).
    */
    int evt_type;
    
    /**
    * Logger for this class.
    */
    Logger logger;

    /**
    * Number of events from the datastore.
    */
    public long all;
    
    /**
    * Valid events.
    */
    public long goodies;
    
    /**
    * Valid events that were not saved.
    */
    public long baddies;
    
    public long triggered;
    public long failed;
    public long vetoed;
    public long piled;
    public long filtered;
    public long junk;
    
    /**
    * Used for returning a copy of channel_all.
    */
    long[] ret;
    
    /**
    * Quadratic gain coefficients for the channels.
    */
    double[][] cal;

    /**
    * Extra clock offsets for the channels from local timesetting.
    */
    long[] tdiff;
    
    //---------------------------------------------------
    /**
    * Flag for creating raw data histos.
    */
    boolean makehistos;
    boolean makeghistos;
    boolean makevhistos;
    boolean makephistos;
    boolean makefhistos;
    boolean makethistos;

    /**
    * Output queue.
    */
    BlockingQueue os;
    
    /**
    * Queue receiving the built events.
    */
    BlockingQueue bes;
    
    /**
    * Current position in the file.
    */
    int currentfile;
    int currentblock;
    
    /**
    * Current gain matching set.
    */
    int currentset;
    
    /**
    * Flag for turning write event output on/off.
    */
    public boolean output;
    
    /**
    * Possible next position in the file when next gain matching changes.
    */
    int nextfile;
    int nextblock;
    

    /**
    * Properties read from the gain matching file.
    */
    Properties gainprops ;
    
    //----------------------------------------
    /**
    * Number of bins in clean/raw spectra.
    */
    int histoslen;
    
    int ghistoslen;
    
    int phistoslen;
    
    int vhistoslen;
    
    int fhistoslen;
    
    int thistoslen;
    
    /**
    * Current resolution factor in clean/raw histogram.
    */
    double hfact;
    
    double ghfact;
    
    double phfact;
    
    double vhfact;
    
    double fhfact;
    
    double thfact;
    

    /**
    * Timestamp of last TDR pulse.
    */
    long LASTTRIGGER = Long.MIN_VALUE;
    
    /**
    * Temporary event handler.
    */
    GrainTDRBaseEvent evt;
    
    /**
    * Original event handler.
    */
    GrainTDRBaseEvent oevt;
    
    /**
    * Size of the event batches put to the queue. Zero puts events one by one.
    */
    int evt_array_size = 0 ;

    /**
    * Batch array used when evt_array_size > 0.
    */
    Object[] ea;
    
    /**
    * Temporary array index.
    */
    int iii = 0;
    
    /**
    * Configuration options.
    */
    Properties prop;
    
    HashMap<String,Integer> tdrbucket ;
        
    //----------------------------------------
    /**
    * Temporary clean/raw histos.
    */
    int[][] htemp;

    int[][] gtemp;

    int[][] vtemp;

    int[][] ptemp;
    
    int[][] ftemp;

    /**
    * Clean/raw hisograms.
    */
    IHistogram1D[] histos;
    
    IHistogram1D[] ghistos;
    
    IHistogram1D[] vhistos;
    
    IHistogram1D[] phistos;
    
    IHistogram1D[] fhistos;

    //---------------------------------------
    
    // Parser statistics
    long[] parser_all;
    long[] parser_good;
    long[] parser_bad;
    long[] parser_trig;
    long[] parser_veto;
    long[] parser_fail;
    long[] parser_pile;
    long[] parser_filt;
    IHistogram1D parser_allhist;
    IHistogram1D parser_goodhist;
    IHistogram1D parser_badhist;
    IHistogram1D parser_trighist;
    IHistogram1D parser_vetohist;
    IHistogram1D parser_failhist;
    IHistogram1D parser_pilehist;
    IHistogram1D parser_filthist;
     
    // Module statistics
    long[] module_all;
    long[] module_undefined;
    long[] module_pileup;
    long[] module_pause;
    long[] module_resume;
    long[] module_sync;
    long[] module_extended;
    long[] module_scantable;
    long[] module_overrange;
    long[] module_underrange;
    long[] module_triggersequence;
    long[] module_datalink;
    long[] module_sharclink;
    long[] module_data;
    long[] module_trace;
    IHistogram1D module_allhist;
    IHistogram1D module_undefinedhist;
    IHistogram1D module_pileuphist;
    IHistogram1D module_pausehist;
    IHistogram1D module_resumehist;
    IHistogram1D module_synchist;
    IHistogram1D module_extendedhist;
    IHistogram1D module_scantablehist;
    IHistogram1D module_overrangehist;
    IHistogram1D module_underrangehist;
    IHistogram1D module_triggersequencehist;
    IHistogram1D module_datalinkhist;
    IHistogram1D module_sharclinkhist;
    IHistogram1D module_datahist;
    IHistogram1D module_tracehist;
    
    // Channel data statistics
    long[] channel_all;
    long[] channel_data;
    long[] channel_trace;
    long[] channel_overrange;
    long[] channel_underrange;
    long[] channel_pileup;
    long[] channel_undefined;
    IHistogram1D channel_allhist;
    IHistogram1D channel_datahist;
    IHistogram1D channel_tracehist;
    IHistogram1D channel_pilehist;
    IHistogram1D channel_overrangehist;
    IHistogram1D channel_underrangehist;
    IHistogram1D channel_undefinedhist;
    
    
    /**
     * Builds the ring of `size` preallocated datums, loads the TDR name map, creates the prototype
     * event for `et` (0-9) and then sets up batching, histograms and gain matching. A type outside
     * 0-9 leaves oevt and evt null. readTDRconfig must run before the event constructors, because
     * several of them receive tdrbucket.
     */
    public GrainTDRRingBuffer(Properties prop, int size, ITree tree, 
            IHistogramFactory hf, BlockingQueue es, BlockingQueue os, int et) {
        logger = Logger.getLogger("fi.jyu.phys.grain");
        this.prop = prop;
        // Conversion info
        store = new GrainGreatDatum[size];
        for(int i = 0; i < store.length; i++) store[i] = new GrainGreatDatum(prop); 
        store[0].printConfig(logger);
        idx = 0;
        capasity = size;
        evt_type = et;
        stats = new String[6];
        bes = es;
        this.os = os;
        // read name bucket mapping
        tdrbucket = new HashMap<String,Integer>();
        readTDRconfig();
        if ( evt_type == 0 ) {
            oevt    = new GrainGreatEvent(0, prop, tdrbucket);
        }
        else if ( evt_type == 1) {
            oevt    = new GrainJurogam2StandaloneEvent(0, prop, tdrbucket);   
        }
        else if ( evt_type == 2) {
            oevt    = new GrainJuroGamEvent(0, prop, tdrbucket);   
        }
        else if ( evt_type == 3) {
            oevt    = new GrainSolarCellEvent(0, prop, tdrbucket);   
        }
        else if ( evt_type == 4) {
            oevt    = new GrainJuroGamTNTEvent(0, prop, tdrbucket);   
        }
        else if ( evt_type == 5) {
            oevt    = new GrainPreJ2Event(0, prop, tdrbucket);   
        }
        else if ( evt_type == 6) {
            oevt    = new GrainJurogam2Event(0, prop, tdrbucket);   
        }
        else if ( evt_type == 7) {
            oevt    = new GrainLisaEvent(0, prop, tdrbucket);   
        }
        else if ( evt_type == 8) {
            oevt    = new GrainSageEvent(0, prop, tdrbucket);   
        }
        else if ( evt_type == 9) {
            oevt    = new GrainUoytubeEvent(0, prop, tdrbucket);
        }
        evt = oevt;
        // trigger.queue is read with Integer.decode, so "0x20" and "040" are accepted as well as
        // decimal. A negative value makes the array allocation below throw.
        evt_array_size = Integer.decode(prop.getProperty("trigger.queue","0").trim()); 
        logger.info("Using event queue size " + evt_array_size + ".");
        // With a zero batch size this is an empty array that eject never touches.
        ea = new Object[evt_array_size];
        // create histos
        createHistos(tree, hf) ;
        // Gain matching
        readGainMatching(prop);
    }
    
    public abstract void printConfig();
    
    //------------------------------
    /**
    * Create all histograms. Called by the constructor.
    * This method calls all createSomeHistogram methods. 
    * Override here if you need other
    * histogramming setup.
    * @param tree Tree in which the histograms are placed.
    * @param hf Histogram factory used to create the histograms.
    */
    public void createHistos(ITree tree, IHistogramFactory hf) {
        // 64*32 = 2048 is the fixed channel space: 64 modules of 32 channels each. Every
        // per-channel array in this class uses that size, so a channel index of 2048 or more
        // overflows all of them.
        ret = new long[64*32];
        // The directory changes must stay paired. Each create*Histograms method makes and enters
        // its own subdirectory and returns with cd(".."), so the histograms land under
        // ParserStatistics/Module, ParserStatistics/Channel and so on.
        tree.mkdir("ParserStatistics"); tree.cd("ParserStatistics");
        createModuleHistograms(tree,hf);
        createChannelHistograms(tree,hf);
        createParserHistograms(tree,hf);
        tree.cd("..");
        tree.mkdir("Histograms"); tree.cd("Histograms");
        createDataHistograms(tree,hf);
        tree.cd("..");
    }

    /**
    * Updates all histograms from the cached counts and resets the caches. Synchronized, as the
    * parser is while it hands on a block, so that no count changes while it is read and reset.
    * @return Copy of the channel_all array (number of all items received from each channel).
    */
    public synchronized long[] fillHists() {
        // The counts are copied before fillChannelHistograms clears channel_all. Swapping the
        // order would return zeros. The same ret array is reused, so a caller that keeps it sees
        // it overwritten on the next call.
        System.arraycopy(channel_all,0,ret,0,64*32);
        fillModuleHistograms();
        fillChannelHistograms();
        fillParserHistograms();
        fillDataHistograms();
        return ret;
    }

    /**
    * Generate the run statistics to give it to
    * any possible GUI.
    * @return String array containing some run statistics from the
    * parsing.
    */
    public synchronized String[] report(){
        // The elapsed time since the previous report is computed but not used in the strings.
        // millis starts at zero, so the first call measures from the epoch.
        long now = millis;
        millis = System.currentTimeMillis();
        long time = millis - now ;
        try{
            stats[0] = "GrainFilteringEventParser Running...";
            stats[1] = "Received : "+all;
            stats[2] = "Filtered : "+filtered;
            stats[3] = "Accepted : "+goodies;
            stats[4] = "Triggered: "+triggered;
            stats[5] = "Junk: "+junk;
        }
        catch(Exception e){}
        // A copy is returned so the GUI cannot change the shared stats array.
        return stats.clone();
    }
    
    /**
    * Prints the current item.
    */
    public void printCurrent() {store[idx].print(true);}

    /**
    * Adds a new item to the ring buffer.
    * @param kind Item kind (GrainGreatDatum.DATA, TRACE, BLOCKINFO, ...).
    * @param datum Raw data word of the item (the file number for BLOCKINFO).
    * @param lowclock Low timestamp bits of the item (the block number for BLOCKINFO).
    * @param clock Timestamp of the item.
    * @param buf Trace samples of the item, or null.
    */
    public abstract void set(int kind, int datum, int lowclock, long clock, short buf[]) ;
    
    /**
    * Puts the current event to the output queue (in batches when
    * evt_array_size > 0) and starts a new event.
    * @param stamp Timestamp (clock value) for the new event.
    */
    public void eject(long stamp){
        // In batch mode events collect in ea, and a full Object[] goes to the queue only when
        // evt_array_size events are present. A partial batch stays here until more events arrive.
        // A fresh array is made after each put, because the consumer now holds the old one.
        // The prototype oevt, the event before the first one, holds no data and is not put.
        if(evt == oevt) {
        } else if(evt_array_size > 0 ) {
            ea[iii] = evt;
            iii++;
            if(iii >= evt_array_size) {
                 iii=0;
                 try {
                    bes.put(ea);
                    ea = new Object[evt_array_size];
                 } catch(Exception e) {e.printStackTrace();}
            }
        } else {
            try { bes.put(evt); } catch(Exception e) {e.printStackTrace();}
        }
        // New events are built from the prototype oevt, so per-type configuration such as the
        // tdrbucket mapping carries over.
        if (evt_type == 0) {
            evt = new GrainGreatEvent(stamp, (GrainGreatEvent)oevt);
        } else if (evt_type == 1) {
            evt = new GrainJurogam2StandaloneEvent(stamp, (GrainJurogam2StandaloneEvent)oevt);
        } else if (evt_type == 2) {
            evt = new GrainJuroGamEvent(stamp, (GrainJuroGamEvent)oevt);
        } else if (evt_type == 3) {
            evt = new GrainSolarCellEvent(stamp, (GrainSolarCellEvent)oevt);
        } else if (evt_type == 4) {
            evt = new GrainJuroGamTNTEvent(stamp, (GrainJuroGamTNTEvent)oevt);
        } else if (evt_type == 5) {
            evt = new GrainPreJ2Event(stamp, (GrainPreJ2Event)oevt);
        } else if (evt_type == 6) {
            evt = new GrainJurogam2Event(stamp, (GrainJurogam2Event)oevt);
        } else if (evt_type == 7) {
            evt = new GrainLisaEvent(stamp, (GrainLisaEvent)oevt);
        } else if (evt_type == 8) {
            evt = new GrainSageEvent(stamp, (GrainSageEvent)oevt);
        } else if (evt_type == 9) {
            evt = new GrainUoytubeEvent(stamp, (GrainUoytubeEvent)oevt);
        }
        // The new event records the file/block position current at the moment it is started.
        evt.setPosition(currentfile,currentblock);
    }
    
    /**
    * Empties the ring buffer, fills the histograms and
    * signals the end of the stream.
    */
    public void drain(){
        // last flush to the end of the data
        for(int counter =0; counter < capasity; counter++){
            // clear all the former data leaving just one time slot
            set(0,0,0,0,null);
        }
        // The event still being built goes out too, with a batch that is not yet full.
        eject(0);
        if(iii > 0) try {bes.put(java.util.Arrays.copyOf(ea,iii));} catch(Exception e) {}
        // Trigger histogram fillers before the end is signalled, so the sorter saves them full
        fillHists();
	// An interrupt does not drop the end of the stream: the put is made again and the flag kept.
	boolean interrupted = false;
	while (true) try {bes.put(new GrainEndOfStream()); break;} catch(InterruptedException e) {interrupted = true;}
	if (interrupted) Thread.currentThread().interrupt();
    }
    
    /**
     * Same as drain but without the end-of-stream marker or the histogram fill, so parsing can
     * continue afterwards.
     */
    public void flush(){
        // last flush to the end of the data
        for(int counter =0; counter < capasity; counter++){
            // clear all the former data leaving just one time slot
            set(0,0,0,0,null);
            all--;
        }
    }

     /**
    * Moves the index one step forward around the ring.
    */
   public void incrementIdx(){
       // Wraps to 0 at capasity, keeping idx in [0, capasity).
       idx++;
       if(idx >= capasity) idx=0;
   }
    
 /**
    * Method incrementCursor.
    */
   public void incrementCursor(){
       // iter counts every cursor step in either direction, not laps of the ring.
       iter++;
       cursor++;
       if(cursor >= capasity) cursor=0;
   }

   /**
   * Method decrementCursor.
   */
  public void decrementCursor(){
      iter++;
      cursor--;
      // Wraps backward, so stepping from 0 lands on capasity-1.
      if(cursor < 0) cursor=capasity-1;
  }

   

    /**
     * This method does gain matching and TDR clock offsets to datum in
     * THIS store.
     * @param item GrainGreatDatum to be used.
     */
    public void gainmatch(GrainGreatDatum item){
        // Zero or negative values are left as they are, with no calibration and no clock shift.
        // That keeps empty items out of the positive range.
        if(item.value <= 0) return;
        // Randomize within the bin and convert
        item.value += Math.random()  -0.5;
        item.value = cal[item.channel][0]+item.value*cal[item.channel][1]+item.value*item.value*cal[item.channel][2];
        
        // The per-channel clock offset is applied only to items that passed the value check above.
        item.clock += tdiff[item.channel];
    }
    
    /**
     * Resets the gain matching coefficients and reads them from the gain
     * matching file. Each channel index has a line with the coefficients
     * a, b, c and the clock adjust.
     */
    private void readGainMatching(Properties prop) {
        // Reset gain matching coefficients
        tdiff = new long[64*32];
        // Defaults form the identity calibration with no clock offset. Any channel without a valid
        // line in the file keeps these values, and so does every channel if the file cannot be
        // loaded.
        cal = new double[64*32][3];
        for(int i=0; i < 64*32; i++) {
            cal[i][0]  = 0.0;
            cal[i][1]  = 1.0;
            cal[i][2]  = 0.0;
            tdiff[i] = 0l;
        }
        try{
            gainprops = new Properties();
            // The default file name is resolved against the working directory. On failure the
            // stack trace is printed and the identity defaults stay in place.
            FileInputStream gains = new FileInputStream(prop.getProperty("gainmatch.file","calib.coeffs"));
            gainprops.load(gains);
            gains.close();
            currentset=0;
            checkGains();
            setGains(true);
        } catch(Exception e) {e.printStackTrace();}
    }
    
    /**
     * Validates every set in the file before use, showing a dialog for each malformed line. The
     * unprefixed initial set comes first, then "0.", "1." and so on, for as long as a "<n>.file"
     * key exists. Set 0 is always checked even when it has no file key. A line needs four
     * whitespace-separated numbers: a b c and an integer clock offset.
     */
    public void checkGains() {
        boolean isnext = true;
        String  line;
        double  a, b, c;
        long    d;
        int calcount = -1;
        String token = "";
        while(isnext) {
            line = null;
            for(int i=0; i < 64*32; i++) {
                try {
                    // Keys are the set prefix followed by the channel index
                    line = gainprops.getProperty(""+token + i,"");
                    line = line.trim();
                    if(line.startsWith("#") || line.equals("")) continue;
                    // Use tokenizer
                    StringTokenizer st = new StringTokenizer(line);
                    //
                    a = Double.parseDouble(st.nextToken());
                    b = Double.parseDouble(st.nextToken());
                    c = Double.parseDouble(st.nextToken());
                    d = Long.parseLong(st.nextToken());
                } catch(Exception e) {
			JOptionPane.showMessageDialog(GrainBootstrap.getMainFrame(),"Error reading gainmatching for set "+token+i,"Error in gainmatching",JOptionPane.ERROR_MESSAGE);
                }
            }
            // calcount starts at -1, so the first pass covers the unprefixed keys and the second
            // covers "0.". The calcount==0 override forces that second pass to happen.
            if(++calcount >= 0)
                token = ""+calcount+".";
            isnext = gainprops.containsKey(token+"file");
            if(calcount == 0)
                isnext = true;
        }
    }
    
    /**
     * Applies a gain matching set: the initial set, or the current set
     * when the file position has reached it. After a non-initial set the
     * position of the next set is read.
     * @param initial True for the initial set.
     */
    public void setGains(boolean initial) {
        // Use gain matching set only if it belongs to current file
        if(!initial && (currentfile != nextfile || currentblock != nextblock))
            return;
       
        int calcount = 0;
        String token = "";
        // The initial set uses bare channel keys such as "17". Later sets use "<set>.17".
        if(!initial)
            token = ""+currentset+".";
        
        String  line = null;
        int     index;
        double  a, b, c;
        long    d;
        String s1 = "", s2 = "", s3 = "", s4 = "", s5 = "";
        
        for(int i=0; i < 64*32; i++) {
            try {
                // Keys are the set prefix followed by the channel index
                line = gainprops.getProperty(""+token + i,"");
                line = line.trim();
                // Lines that are blank or commented keep the previous coefficients for that
                // channel, so a set only has to list the channels that change.
                if(line.startsWith("#") || line.equals("")) continue;
                // Use tokenizer
                StringTokenizer st = new StringTokenizer(line);
                //
                s1 = st.nextToken();
                s2 = st.nextToken();
                s3 = st.nextToken();
                s4 = st.nextToken();
                //
                a = Double.parseDouble(s1);
                b = Double.parseDouble(s2);
                c = Double.parseDouble(s3);
                d = Long.parseLong(s4);
                //
                cal[i][0]  = a;
                cal[i][1]  = b;
                cal[i][2]  = c;
                tdiff[i] = d;
                calcount++;
            } catch(Exception e) {
                // A malformed line is logged and skipped. If parsing fails partway, the
                // coefficients for that channel are not half-written, because assignment happens
                // only after all four tokens parse.
                logger.warning("Error reading gainmatching for set "+token+i);
            }
        }
        // After the initial set, currentset stays 0 and nextfile/nextblock stay 0. Set "0." then
        // applies when the parser reaches file 0 block 0, or on the first call if that position
        // already holds.
        if(initial)
            logger.info("Read gainmatching for "+calcount+" channels using initial set.");
        else
            logger.info("Read gainmatching for "+calcount+" channels using set "+currentset);
        
        if(!initial) {
            currentset++;
            try {
                // A missing or unparsable "<n>.file" moves the next switch point to MAX_VALUE, so
                // no further set is applied. A missing block defaults to 0.
                nextfile = Integer.parseInt(gainprops.getProperty(currentset+".file","").trim());
                nextblock = Integer.parseInt(gainprops.getProperty(currentset+".block","0").trim());
                logger.info("Next gain matching change at file "+nextfile+" block "+nextblock);
            } catch(Exception e) {
                nextfile = Integer.MAX_VALUE;
                nextblock = Integer.MAX_VALUE;
            }
        }

    }
    
    //------------------------------------------------------------------------
    // Histogram creation and handling methods
    
    void createDataHistograms(ITree tree, IHistogramFactory hf) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumIntegerDigits(4); nf.setMinimumIntegerDigits(4); nf.setGroupingUsed(false);
        NumberFormat nf2 = NumberFormat.getInstance();
        nf2.setMaximumIntegerDigits(2); nf2.setMinimumIntegerDigits(2); nf2.setGroupingUsed(false);
        makehistos = false; makeghistos = false; makevhistos = false;
        makephistos = false; makefhistos = false;
        // A bin count of zero or less disables that histogram family, and its temp array is never
        // allocated. Every family covers the range 0 to 16384. For example, 4096 bins gives a
        // factor of 4, so value 1000 goes to bin 250.
        histoslen = Integer.decode(prop.getProperty("histograms.raw","0").trim());
        ghistoslen = Integer.decode(prop.getProperty("histograms.clean","0").trim());
        vhistoslen = Integer.decode(prop.getProperty("histograms.vetoed","0").trim());
        phistoslen = Integer.decode(prop.getProperty("histograms.piledup","0").trim());
        fhistoslen = Integer.decode(prop.getProperty("histograms.failed","0").trim());
        if(histoslen > 0) {
            htemp = new int[64*32][histoslen]; 
            makehistos = true;
            hfact = 16384d / histoslen ;
            logger.info("Histogramming raw data using "+histoslen+" bins.");
        }
        if(ghistoslen > 0) {
            makeghistos = true;
            gtemp = new int[64*32][ghistoslen];
            ghfact = 16384d / ghistoslen;
            logger.info("Histogramming clean data using "+ghistoslen+" bins.");
        }
        
        if(vhistoslen > 0) {
            makevhistos = true;
            vtemp = new int[64*32][vhistoslen];
            vhfact = 16384d / vhistoslen;
            logger.info("Histogramming vetoed data using "+vhistoslen+" bins.");
        }
        if(phistoslen > 0) {
            makephistos = true;
            ptemp = new int[64*32][phistoslen];
            phfact = 16384d / phistoslen;
            logger.info("Histogramming piled-up data using "+phistoslen+" bins.");
        }
        if(fhistoslen > 0) {
            makefhistos = true;
            ftemp = new int[64*32][fhistoslen];
            fhfact = 16384d / fhistoslen;
            logger.info("Histogramming failed data using "+fhistoslen+" bins.");
        }
        
        // The arrays always exist, but their entries are non-null only for enabled families. The
        // make* flags have to be checked before every access.
        histos = new IHistogram1D[64*32];
        ghistos = new IHistogram1D[64*32];
        vhistos = new IHistogram1D[64*32];
        phistos = new IHistogram1D[64*32];
        fhistos = new IHistogram1D[64*32];
        
        int nro = 0;
        for(int i = 0; i < histos.length; i++){
            // Every 32 channels a new "Card NN" directory is opened, and the previous one is left
            // first. The final cd("..") after the loop closes the last card.
            if(i % 32 == 0) {
                if(i != 0) tree.cd("..");
                nro = i/32;
                tree.mkdir("Card "+nf2.format(nro)); tree.cd("Card "+nf2.format(nro));
            }
            if(makehistos) histos[i] = hf.createHistogram1D("Channel "+nf.format(i)+" ,Raw",histoslen,0,16384);
            if(makeghistos) ghistos[i] = hf.createHistogram1D("Channel "+nf.format(i)+" ,Clean",ghistoslen,0,16384);
            if(makevhistos) vhistos[i] = hf.createHistogram1D("Channel "+nf.format(i)+" ,Vetoed",vhistoslen,0,16384);
            if(makephistos) phistos[i] = hf.createHistogram1D("Channel "+nf.format(i)+" ,Piled Up",phistoslen,0,16384);
            if(makefhistos) fhistos[i] = hf.createHistogram1D("Channel "+nf.format(i)+" ,Failed",fhistoslen,0,16384);
            }
        tree.cd("..");
    
    }
        
    void fillDataHistograms() {
        for(int i = 0; i < 64*32; i++){
            if(makehistos) {
                for(int j =0; j < histoslen; j++){
                    // Each bin is filled at its lower edge, j*factor, with the cached count as
                    // weight. The cache is then cleared, so each fill adds only the counts since
                    // the last call.
                    histos[i].fill(j*hfact,htemp[i][j]);
                    htemp[i][j] = 0;
                }            
            }
            if(makeghistos) {
                for(int j =0; j < ghistoslen; j++){
                    ghistos[i].fill(j*ghfact,gtemp[i][j]);
                    gtemp[i][j] = 0;
                }            
            }
            if(makevhistos) {
                for(int j =0; j < vhistoslen; j++){
                    vhistos[i].fill(j*vhfact,vtemp[i][j]);
                    vtemp[i][j] = 0;
                }            
            }
            if(makephistos) {
                for(int j =0; j < phistoslen; j++){
                    phistos[i].fill(j*phfact,ptemp[i][j]);
                    ptemp[i][j] = 0;
                }            
            }
            if(makefhistos) {
                for(int j =0; j < fhistoslen; j++){
                    fhistos[i].fill(j*fhfact,ftemp[i][j]);
                    ftemp[i][j] = 0;
                }            
            }
            
        }
    }
        
    void doDataHistograms(GrainGreatDatum item) {
        // Only kind 0x10 items, the data items counted as module_data, are histogrammed. Values
        // outside [0, 16384) are dropped, which keeps the bin index below the bin count.
        // Gain-matched values can exceed the range.
        if(item.kind == GrainGreatDatum.DATA) {
            if(makehistos && item.value >= 0 && item.value < 16384) 
                htemp[item.channel][(int)(item.value/hfact)]++; 
            if(item.valid && item.value >= 0 && item.value < 16384 && makeghistos)  
                gtemp[item.channel][(int)(item.value/ghfact)]++;
            if(item.fail && makefhistos && item.value >= 0 && item.value < 16384)  
                ftemp[item.channel][(int)(item.value/fhfact)]++;
            if(item.veto && item.value >= 0 && item.value < 16384 && makevhistos)  
                vtemp[item.channel][(int)(item.value/vhfact)]++;
            if(item.piled && makephistos && item.value >= 0 && item.value < 16384)  
                ptemp[item.channel][(int)(item.value/phfact)]++;
        }
    }
        
    void createParserHistograms(ITree tree, IHistogramFactory hf) {
        parser_all  = new long[64*32];
        parser_good = new long[64*32];
        parser_bad  = new long[64*32];
        parser_trig = new long[64*32];
        parser_veto = new long[64*32];
        parser_fail = new long[64*32];
        parser_pile = new long[64*32];
        parser_filt = new long[64*32];
        tree.mkdir("Parsed"); tree.cd("Parsed");
        parser_allhist   = hf.createHistogram1D("Received",64*32, 0, 64*32);
        parser_goodhist  = hf.createHistogram1D("Accepted",64*32, 0, 64*32);
        parser_badhist   = hf.createHistogram1D("Rejected",64*32, 0, 64*32);
        parser_trighist  = hf.createHistogram1D("Triggered",64*32, 0, 64*32);
        parser_vetohist  = hf.createHistogram1D("Vetoed",64*32, 0, 64*32);
        parser_failhist  = hf.createHistogram1D("Failed",64*32, 0, 64*32);
        parser_pilehist  = hf.createHistogram1D("Piled Up",64*32, 0, 64*32);
        parser_filthist  = hf.createHistogram1D("Filtered",64*32, 0, 64*32);
        tree.cd("..");
    }
      
    void fillParserHistograms() {
        for(int i = 0; i < 64*32; i++){
            parser_allhist.fill(i,parser_all[i]) ; parser_all[i] = 0 ;
            parser_goodhist.fill(i,parser_good[i]) ; parser_good[i] = 0 ;
            parser_badhist.fill(i,parser_bad[i]) ; parser_bad[i] = 0 ;
            parser_trighist.fill(i,parser_trig[i]) ; parser_trig[i] = 0 ;
            parser_vetohist.fill(i,parser_veto[i]) ; parser_veto[i] = 0 ;
            parser_failhist.fill(i,parser_fail[i]) ; parser_fail[i] = 0 ;
            parser_pilehist.fill(i,parser_pile[i]) ; parser_pile[i] = 0 ;
            parser_filthist.fill(i,parser_filt[i]) ; parser_filt[i] = 0 ;
            
        }
    }
        
    void doParserHistograms(GrainGreatDatum item) {
        // The per-channel parser counts follow the same rules as fillStatistics, except that
        // parser_trig counts every saved item without checking item.triggered.
        if(item.kind == GrainGreatDatum.DATA) {
            parser_all[item.channel]++;
            if(item.fail) {parser_fail[item.channel]++;}
            if(item.veto) parser_veto[item.channel]++;
                if(item.piled) parser_pile[item.channel]++;
                if(item.valid){
                    parser_good[item.channel]++;
                    if(item.save) parser_trig[item.channel]++;
                    else { parser_bad[item.channel]++;}
                } else parser_filt[item.channel]++;
        }
    }
        
    void createModuleHistograms(ITree tree, IHistogramFactory hf) {
        module_all  = new long[64];
        module_undefined = new long[64];
        module_pileup  = new long[64];
        module_pause = new long[64];
        module_resume = new long[64];
        module_sync = new long[64];
        module_extended = new long[64];
        module_scantable = new long[64];
        module_overrange = new long[64];
        module_underrange = new long[64];
        module_triggersequence = new long[64];
        module_datalink = new long[64];
        module_sharclink = new long[64];
        module_data = new long[64];
        module_trace = new long[64];
        tree.mkdir("Module"); tree.cd("Module");
        module_allhist   = hf.createHistogram1D("Received",64, 0, 64);
        module_undefinedhist  = hf.createHistogram1D("Undefined",64, 0, 64);
        module_pileuphist   = hf.createHistogram1D("Pile Up",64, 0, 64);
        module_pausehist  = hf.createHistogram1D("Pause",64, 0, 64);
        module_resumehist  = hf.createHistogram1D("Resume",64, 0, 64);
        module_synchist  = hf.createHistogram1D("Sync 100",64, 0, 64);
        module_extendedhist  = hf.createHistogram1D("Extended Item",64, 0, 64);
        module_scantablehist  = hf.createHistogram1D("Scantable Data",64, 0, 64);
        module_overrangehist  = hf.createHistogram1D("Overrange Data",64, 0, 64);
        module_underrangehist  = hf.createHistogram1D("Underrange Data",64, 0, 64);
        module_triggersequencehist  = hf.createHistogram1D("Trigger Sequence",64, 0, 64);
        module_datalinkhist  = hf.createHistogram1D("Data Link",64, 0, 64);
        module_sharclinkhist  = hf.createHistogram1D("Sharc Link",64, 0, 64);
        module_datahist  = hf.createHistogram1D("Data",64, 0, 64);
        module_tracehist  = hf.createHistogram1D("Trace",64, 0, 64);
        tree.cd("..");
    }
      
    void fillModuleHistograms() {
        for(int i = 0; i < 64; i++){
            module_allhist.fill(i,module_all[i]) ; module_all[i] = 0 ;
            module_undefinedhist.fill(i,module_undefined[i]) ; module_undefined[i] = 0 ;
            module_pileuphist.fill(i,module_pileup[i]) ; module_pileup[i] = 0 ;
            module_pausehist.fill(i,module_pause[i]) ; module_pause[i] = 0 ;
            module_resumehist.fill(i,module_resume[i]) ; module_resume[i] = 0 ;
            module_synchist.fill(i,module_sync[i]) ; module_sync[i] = 0 ;
            module_extendedhist.fill(i,module_extended[i]) ; module_extended[i] = 0 ;
            module_scantablehist.fill(i,module_scantable[i]) ; module_scantable[i] = 0 ;
            module_overrangehist.fill(i,module_overrange[i]) ; module_overrange[i] = 0 ;
            module_underrangehist.fill(i,module_underrange[i]) ; module_underrange[i] = 0 ;
            module_triggersequencehist.fill(i,module_triggersequence[i]) ; module_triggersequence[i] = 0 ;
            module_datalinkhist.fill(i,module_datalink[i]) ; module_datalink[i] = 0 ;
            module_sharclinkhist.fill(i,module_sharclink[i]) ; module_sharclink[i] = 0 ;
            module_datahist.fill(i,module_data[i]) ; module_data[i] = 0 ;
            module_tracehist.fill(i,module_trace[i]) ; module_trace[i] = 0 ;
        }
    }
        
    /**
     * The module index must be below 64. Kinds not listed here, such as 0x5, 0x6, 0xb and 0xc, are
     * counted as undefined.
     */
    void doModuleHistograms(GrainGreatDatum item) {
        module_all[item.module]++;
        switch(item.kind) {
            case GrainGreatDatum.NONE : module_undefined[item.module]++; break;
            case GrainGreatDatum.PILEUP : module_pileup[item.module]++; break;
            case GrainGreatDatum.PAUSE : module_pause[item.module]++; break;
            case GrainGreatDatum.RESUME : module_resume[item.module]++; break;
            case GrainGreatDatum.SYNC : module_sync[item.module]++; break;
            case GrainGreatDatum.EXTENDED : module_extended[item.module]++; break;
            case GrainGreatDatum.SCANTABLE : module_scantable[item.module]++; break;
            case GrainGreatDatum.ADCUNDERRANGE : module_underrange[item.module]++; break;
            case GrainGreatDatum.ADCOVERRANGE : module_overrange[item.module]++; break;
            case GrainGreatDatum.TRIGGERSEQUENCE : module_triggersequence[item.module]++; break;
            case GrainGreatDatum.DATALINK : module_datalink[item.module]++; break;
            case GrainGreatDatum.SHARCLINK : module_sharclink[item.module]++; break;
            case GrainGreatDatum.DATA : module_data[item.module]++; break;
            case GrainGreatDatum.TRACE : module_trace[item.module]++; break;
            default: module_undefined[item.module]++; break;
        }
    }
        
    /**
     * channel_undefined is counted but has no histogram created here. fillChannelHistograms
     * therefore never clears it, and channel_undefinedhist stays null.
     */
    void createChannelHistograms(ITree tree, IHistogramFactory hf) {
        channel_all  = new long[64*32];
        channel_data = new long[64*32];
        channel_trace = new long[64*32];
        channel_pileup = new long[64*32];
        channel_overrange = new long[64*32];
        channel_underrange = new long[64*32];
        channel_undefined = new long[64*32];
        tree.mkdir("Channel"); tree.cd("Channel");
        channel_allhist  = hf.createHistogram1D("Received",64*32, 0, 64*32);
        channel_datahist = hf.createHistogram1D("Data",64*32, 0, 64*32);
        channel_tracehist  = hf.createHistogram1D("Trace",64*32, 0, 64*32);
        channel_pilehist = hf.createHistogram1D("Pile Up",64*32, 0, 64*32);
        channel_overrangehist = hf.createHistogram1D("Over range",64*32, 0, 64*32);
        channel_underrangehist = hf.createHistogram1D("Under range",64*32, 0, 64*32);
        tree.cd("..");
    }

    void fillChannelHistograms() {
        for(int i = 0; i < 64*32; i++) {
            channel_allhist.fill(i,channel_all[i]) ; channel_all[i] = 0 ;
            channel_datahist.fill(i,channel_data[i]) ; channel_data[i] = 0 ;
            channel_tracehist.fill(i,channel_trace[i]) ; channel_trace[i] = 0 ;
            channel_pilehist.fill(i,channel_pileup[i]) ; channel_pileup[i] = 0 ;
            channel_overrangehist.fill(i,channel_overrange[i]) ; channel_overrange[i] = 0 ;
            channel_underrangehist.fill(i,channel_underrange[i]) ; channel_underrange[i] = 0 ;
        }
    }
    
    void doChannelHistograms(GrainGreatDatum item) {
        channel_all[item.channel]++;
        switch(item.kind) {
            case GrainGreatDatum.NONE : channel_undefined[item.channel]++; break;
            case GrainGreatDatum.PILEUP : channel_pileup[item.channel]++; break;
            case GrainGreatDatum.ADCUNDERRANGE : channel_underrange[item.channel]++; break;
            case GrainGreatDatum.ADCOVERRANGE : channel_overrange[item.channel]++; break;
            case GrainGreatDatum.DATA : channel_data[item.channel]++; break;
            case GrainGreatDatum.TRACE : channel_trace[item.channel]++; break;
            default: channel_undefined[item.channel]++; break;
        }
    }

    /**
     * Only data items update the global counters. A valid item is counted in goodies. If it is
     * saved it adds to triggered only when it is flagged triggered; if not saved it adds to
     * baddies. An item that is not valid adds to filtered. Fail, veto and pile flags are counted
     * independently and can overlap.
     */
    void fillStatistics(GrainGreatDatum item) {
        
        if(item.kind == GrainGreatDatum.DATA) {
            if(item.fail) {failed++;}
            if(item.veto) vetoed++;
                if(item.piled) piled++;
                if(item.valid){
                    goodies++;
                    if(item.save) {if(item.triggered) triggered++ ;}
                    else { baddies++;}
                } else filtered++;
                all++;
        }
    }
    
    /**
    * Reads TDR names from a file mapping TDR names (third column) to
    * numbers (first column).
    **/
    private void readTDRconfig() {

        BufferedReader br = null;
	// tdrnames.config is mandatory. If it is missing the error is logged, but new File(null) then
	// throws a NullPointerException out of the constructor.
	String s = prop.getProperty("tdrnames.config");
	if(s == null) { logger.severe("Configuration item tdrnames.config is mandatory."); } 
	File f = new File(s);
	// A relative name is looked up by its file name only in the user preference "configs_path"
	// when that directory exists. Otherwise it stays relative to the working directory.
	if(!f.isAbsolute()) {
		Preferences up = Preferences.userRoot().node("/grain");
		File d = new File(up.get("configs_path",""));
		if(d.isDirectory()) {
			String ds = d.getAbsolutePath();
			if(!ds.endsWith(File.separator)) ds += File.separator;
			f = new File(ds+f.getName());
		}
	}
        logger.info("Loading TDR Name configuration from "+f);
        try {
            br = new BufferedReader(new FileReader(f));
            String line;
            while((line = br.readLine())!=null){
                line = line.trim();
                if(line.startsWith("#")||line.startsWith("!")||line.equals("")) continue;
                // Columns are separated by whitespace. The third column is the name and the first
                // is the integer bucket. A later line with the same name replaces the earlier one.
                // A line with fewer than three columns ends reading, and whatever was read before
                // it is kept.
                String[] pieces = line.split("\\s+");
                tdrbucket.put(pieces[2],Integer.parseInt(pieces[0]));
            }
            logger.info("Read mapping for "+tdrbucket.size()+" channels");
        }
        catch(Exception ex) { logger.log(Level.SEVERE,null,ex); }
        finally{
            // If the file could not be opened, br is null and the close attempt logs an exception.
            try{ br.close();}
            catch(Exception ex){logger.log(Level.SEVERE,null,ex);}
        }
    }
        
}
