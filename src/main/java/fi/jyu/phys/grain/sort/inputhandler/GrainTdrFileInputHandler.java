/*
 * Reads a list of TDR data files, plain or gzipped, in fixed-size blocks and hands them to a
 * blocking queue as GrainDataBlock objects, followed by one GrainEndOfStream. run opens the first
 * non-empty file and then loops on readBlock, which moves to the next file whenever a read comes
 * back short and returns 0 after the last file. The block size is either fixed by the constructor
 * argument or, in automatic mode, taken from each file's GrainTDRFile.getBlocksize when that file
 * is opened. report turns blockcounter, donelength and runlength, which the reading loop updates,
 * into progress, rate and time left.
 */
package fi.jyu.phys.grain.sort.inputhandler;

import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainEndOfStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.NumberFormat;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * Inputhandler class for TDR data files.
 * 
 */
public class GrainTdrFileInputHandler extends GrainInputHandler {
    /**
     * Bytes per block; a read counts as a full block only when it returns exactly this many. The
     * default is 64 kB, replaced by the constructor's number or, in automatic mode, per file in
     * getInputStream.
     */
    int BLOCKSIZE = 64*1024;
    /**
     * Expected total of uncompressed bytes over all files, summed in the constructor; the
     * denominator for progress and time left.
     */
    public long runlength;
    public long donelength;
    /**
     * Holds the done value of the previous report call, so the rate covers only the interval since
     * then.
     */
    public long lastdone; // for statistics
    int currentfile;
    /**
     * Index of the current block within the current file; it starts at -1 so that the first
     * increment in readBlock gives 0.
     */
    int blockcounter;
    long millis;
    long start;
    String[] stats;
    NumberFormat nf;
    
	String magic;
    GrainTDRFile[] f;
    InputStream is;
    
    FileInputStream fis;
    FileChannel fc;
    ReadableByteChannel rbc;
    
    ByteBuffer block; // FIXME: do some re-use!

    BlockingQueue store = null;
    GrainDataBlock data;
    
    Logger logger;
    
    boolean bsAuto = false;
    
    public GrainTdrFileInputHandler(GrainTDRFile[] fs, 
            String bs) {
    	
    	logger = Logger.getLogger("fi.jyu.phys.grain");
    	
        f = fs;
        
        // Count run size for statistics.
        for (int i=0; i<fs.length; i++) {
            if (fs[i].getAbsolutePath().endsWith(".gz")) {
                // Read the uncompressed size from the gzip trailer.
                try {
                    RandomAccessFile raf = new RandomAccessFile(fs[i],"r");
                    // The last four bytes of a gzip file hold the uncompressed size modulo 2^32,
                    // least significant byte first, so they are read into b4 down to b1.
                    raf.seek(raf.length()-4);
                    int b4 = raf.read();
                    int b3 = raf.read();
                    int b2 = raf.read();
                    int b1 = raf.read();
                    // The shifted bytes do not overlap, so mixing | and + gives the same value.
                    // Example: trailer bytes 00 00 01 00 give b2=1 and val=65536.
                    int val = (b1 << 24) | (b2 << 16) + (b3 << 8) + b4;
                    raf.close();
                    runlength += val;
                } catch (Exception e) {
                    // Estimate uncompressed size from compressed size.
                    runlength += fs[i].length() * 1.8;
                }
            } else {
                runlength += fs[i].length();
            }
        }
        donelength = 0;
        
        currentfile = 0;
        data = new GrainDataBlock();
        
        if (bs.equalsIgnoreCase("automatic")) {
        	this.bsAuto = true;
        } else {
        	// Any string other than "automatic" must parse as an int; otherwise parseInt throws
        	// and construction fails.
        	this.BLOCKSIZE = Integer.parseInt(bs);
        }
        logger.info("Using block size: " + bs);
        
        stats = new String[6];
        nf = NumberFormat.getInstance();
        nf.setMaximumIntegerDigits(2);
        nf.setMinimumIntegerDigits(2);
        nf.setGroupingUsed(false);
        blockcounter = -1;
    }

    /**
     * Wraps plain inputstreams with GZIPInputStreams when needed.
     * 
     * @return InputStream
     */
    private InputStream getInputStream() throws IOException {
    	if (bsAuto) {
    		// The block size is read again for every file opened, so files with different block
    		// sizes can follow each other.
    		this.BLOCKSIZE = f[currentfile].getBlocksize();
    	}
        if (f[currentfile].getName().toLowerCase().endsWith(".gz")) {
        	logger.info("Opening " + f[currentfile].getName() + " in GZIP mode.");
            // The gzip buffer holds ten blocks.
            return new GZIPInputStream(new FileInputStream(f[currentfile]), 10*BLOCKSIZE);
        } else {
        	logger.info("Opening " + f[currentfile].getName() + " in normal mode.");
        	return new FileInputStream(f[currentfile]);
        }
    }
    
    /**
     * Ignores zero length files.
     */
    private void ignoreZeroLengthFiles() {
        // Needs a non-empty file at or after currentfile, since the loop has no bound of its own.
        while (f[currentfile].length() <= 0) {
        	logger.info("Skipping zero length file " + f[currentfile].getName() + ".");
            currentfile++;
        }
    }
    
	public int realRead() {
        try {
            // Each read gets a fresh buffer, so a block already queued is not overwritten by the
            // next read.
            block = ByteBuffer.allocate(BLOCKSIZE);
            // Returns the count of this single read, or -1 at end of stream; a failed read is
            // logged and gives 0.
            return rbc.read(block);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return 0;
	}
    
    /**
     * Fetch one block from source data file.
     * @return BLOCKSIZE, or 0 when no more data is available
     */
    public int readBlock() {
        
        try {
        
            blockcounter++;
            // Any result other than a full block (-1 at end of file, 0 after an error, or a
            // partial count) ends the current file, and the bytes of a partial read are not passed
            // on.
            while (realRead() != BLOCKSIZE) {
                // File boundary reached. Next file.
                donelength += f[currentfile].length();
                currentfile++;
                if (currentfile < f.length) {
                	is.close();
                	ignoreZeroLengthFiles();
                    
                    is = getInputStream();
                    rbc = Channels.newChannel(is);
                    blockcounter = 0;
                } else {
                    is.close();
                    // Past the last file the stream is closed, and 0 tells run to stop.
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        	return 0;
        }
        
        return BLOCKSIZE;
    }

    public synchronized String[] report() {
        try {
            long old = millis;
            millis = System.currentTimeMillis() - start;
            // Bytes of finished files plus the full blocks of the current one. Example: donelength
            // 10000000 and blockcounter 100 at 65536 bytes give 16553600.
            long done = (long) blockcounter*BLOCKSIZE+donelength;
            // Bytes per millisecond equal 1000 bytes per second, shown as kB/s; if two calls fall
            // in the same millisecond, the division throws and the empty catch keeps the previous
            // stats.
            long speed = (done-lastdone)/(millis-(old));
            // Seconds left: remaining bytes over the average rate in bytes per second, with 1
            // added so that the divisor is never zero. Example: runlength 100000000, done 50000000
            // after 10000 ms gives 5000 bytes/ms, 5000001 bytes/s and 9 s.
            long left = (runlength-done) / ((( (done)/millis )*1000)+1);

            if (Thread.currentThread().isAlive()) {
                stats[0] = "GrainFileInputHandler Running...";
                stats[1] = "Current file ("+(currentfile+1)+"/"+f.length+
                ") :" + f[currentfile].getName();
                stats[2] = "Current input rate: "+speed+" kB/s";
                stats[3] = "Percentage completed "
                    + ((done)*100/(runlength+1)) +"%";
                // Minutes and two-digit seconds, so 125 s prints as 2:05.
                stats[4] = "Estimated time left: "
                    + (left/60) + ":" + nf.format(left%60);
                stats[5] = "";
                
            } else {
                stats[0] = "GrainFileInputHandler Stopped...";
                stats[2] = "Current input rate: "+speed+" kB/s";
            }
            lastdone=done;
        } catch (Exception e) {

        }
        return stats.clone();
    }
    public void run() {

        try {
        	// If opening fails, rbc stays null, so the first readBlock fails and returns 0 and run
        	// goes straight to the end-of-stream marker.
        	ignoreZeroLengthFiles();
            is = getInputStream();      
            rbc = Channels.newChannel(is);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        start = System.currentTimeMillis();
        
        // The loop stops at 0: after the last file or on a read error.
        while (readBlock() == BLOCKSIZE) {
            if (Thread.interrupted() == true) {
                break;
            }
                
            // Each block carries its file index and its index within that file.
            data = new GrainDataBlock(1,
                    block,
                    currentfile,
                    blockcounter, 0);
                    
            try {
                // Retry with short sleeps so that an interrupt
                // can end the thread.
                while (!store.offer(data)) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the stream as the check above does.
                break;
            } catch (Exception e) {
                // Any other failure, such as a store never set with setBlockStore, returns without
                // sending the end-of-stream marker.
                e.printStackTrace();
                return;
            }
                
        }
        
        // An interrupt during a read ends the files with the flag still set: clear it, so that
        // the end-of-stream put is not cut short.
        Thread.interrupted();
        try {
            // Signal end of stream.
            store.put(new GrainEndOfStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before run starts.
     */
    public void setBlockStore(BlockingQueue store) {
        this.store = store;
    }
}
