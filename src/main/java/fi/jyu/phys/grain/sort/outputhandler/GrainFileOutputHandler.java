/*
 * Takes GrainDataBlock objects from a blocking queue and writes each one as a 16384-byte block to
 * a series of numbered files in one directory. Each block is built in one reused buffer: a 24-byte
 * header that begins with EBYEDATA, the block's data, a -1 end marker, and filler bytes up to the
 * end. Files are named prefix, three-digit major, "_", three-digit minor. Each pass of the outer
 * loop starts a new major file, and after 125001 blocks the minor number moves on. report shares a
 * lock with nextFile.
 */
package fi.jyu.phys.grain.sort.outputhandler;

import fi.jyu.phys.grain.sort.GrainDataBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.NumberFormat;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Logger;

/**
 * A class to handle physical data storage.
 * 
 * Writes all data passed to numbered output files.
 * 
 */
public class GrainFileOutputHandler extends GrainOutputHandler {
    FileOutputStream out = null;
    File dir;
    File opf;
    int major;
    int minor;
    BlockingQueue store = null;
    String[] stats;
    int sequence;
    int blength;
    String prefix;
    Logger logger;
    NumberFormat nf;
    
    public GrainFileOutputHandler(File dir, 
        String prefix,
        int major,
        int minor,
        int blength) {
        
        this.dir = dir;
        this.prefix = prefix;
        // Stored one less because the first nextFile(true) in run adds one, so major 5 gives a
        // first file named prefix005_000.
        this.major = major-1;
        this.blength = blength;
        this.minor = minor;
        stats = new String[6];
        logger = Logger.getLogger("fi.jyu.phys.grain");
        nf = NumberFormat.getInstance();
        // Three digits, zero-padded; NumberFormat keeps only the last three digits of larger
        // numbers.
        nf.setMaximumIntegerDigits(3);
        nf.setMinimumIntegerDigits(3);
        nf.setGroupingUsed(false);
    }

    /**
     * Closes the current file first, then either raises major and resets minor, or raises minor;
     * sequence restarts at 0, so block numbers count within a file.
     */
    public synchronized void nextFile(boolean big) throws IOException {
    	if (out != null) out.close();
    	if (big) {
    		major++;
    		minor=0;
    	} else {
    		minor++;
    	}
    	opf = new File(dir, prefix+nf.format(major)+
                "_" + nf.format(minor));
        out = new FileOutputStream(opf);
        sequence = 0;
        logger.info("Opening output file " + opf);
    }
    
    public void run() {
        // Main loop.
    	
    	main:
    	while (!Thread.interrupted()) {
    		  		
    		// Each pass ends when the inner loop stops through an interrupt, a failed write or a
    		// failed file change.
    		try {
			    // Make a new file with the next major number when starting.
			    nextFile(true);
			} catch (IOException e) {
			    logger.warning("Opening output file failed.");
			    finalize();
			    return;
			}
    		
	        // Allocate the block for writing and transmission.
	        // FIXME: fetch blength from file info.
	        ByteBuffer bb = ByteBuffer.allocate(16384);
	        // Header layout: bytes 0-7 hold the magic word, 8 the sequence, 12 and 16 two fixed
	        // words, 20 the bank length, and the data starts at 24.
	        bb.position(0);
	        // Define endianness.
	        bb.order(ByteOrder.BIG_ENDIAN);
	        bb.put((byte)'E'); // magic word for UltraMIDAS
	        bb.put((byte)'B');
	        bb.put((byte)'Y');
	        bb.put((byte)'E');
	        bb.put((byte)'D');
	        bb.put((byte)'A');
	        bb.put((byte)'T');
	        bb.put((byte)'A');
	        bb.putInt(0xffffffff); // -1
	        bb.putInt(0x00010001); // flags+stream
	        bb.putInt(0x00010001); // endian+spare
	        // Initial value only; it is overwritten for each block at offset 20.
	        bb.putInt(16324);      // bank length
	    
	        while (!Thread.currentThread().isInterrupted()) { // the flag stays for the outer loop
	            Object o;
	            try {
	                o = store.take();
	                if (o == null) break;
	                GrainDataBlock gdb;
	                // An object that is not a GrainDataBlock fails this cast and is skipped by the
	                // generic catch below.
	                gdb = (GrainDataBlock)o;
	        
	                bb.position(8);
	                bb.putInt(sequence);
	                // Example: 16000 bytes of data give 16004.
	                bb.putInt(20, gdb.data.capacity()+4); // bank length: the items and the end marker
	        
	                bb.position(24);
	                // The whole backing array is copied. Data longer than 16356 bytes (16384 minus
	                // the 24-byte header and the 4-byte end marker) overflows the buffer, and that
	                // block is skipped by the generic catch.
	                bb.put(gdb.data.array());
	                bb.position(24+gdb.data.capacity());
	                bb.putInt(0xffffffff); // end marker for UltraMIDAS
	        
	                // Fills the rest so that every block written is exactly 16384 bytes.
	                while (bb.position() < bb.capacity()) {
	                    bb.put((byte)94); // CTRL^
	                }
		        
	                try {
	                    out.write(bb.array());
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    // A failed write leaves the inner loop; finalize closes the file and,
	                    // unless the thread is interrupted, the outer loop opens a new major file.
	                    break;
	                }
	        
	                sequence++;
	        
	                // sequence counts blocks already written, so this fires after block 125001, at
	                // 125001 × 16384 = 2048016384 bytes.
	                if (sequence > 125000) // 2gb limit.. 16k blocks
	                    try {
	                    	logger.info("Closing 2GB file size limit, increasing minor number.");
	                        nextFile(false);
	                    } catch (IOException e) {
	                        logger.warning("Opening output file failed.");
	                        finalize();
	                        // Leaves both loops, so run ends without opening another file.
	                        break main;
	                    }
	            } catch (InterruptedException e) {
	                // Keep the interrupt, so that the outer loop ends too.
	                Thread.currentThread().interrupt();
	                break;
	            } catch (Exception e) {
	            	e.printStackTrace();
	                continue;
	            }
	        }
	        finalize();
    	}
    }
    
    public void setBlockStore(BlockingQueue store) {
        this.store = store;
    }
    
    /**
     * Closes the current file; run calls it after each pass and on failures.
     */
    protected void finalize() {
    	try {
			if (out != null) out.close();
		} catch (IOException e) {
	    	logger.warning("Could not close output file.");
		}
    }

    public synchronized String[] report() {      
        stats[0] = "GrainFileOutputHandler running.";
        stats[1] = "Outputting to file:";
        if (opf != null) {
            stats[2] = opf.getAbsolutePath();
        } else {
            stats[2] = "-";
        }
        // Counts only the blocks in the current file, since nextFile resets sequence.
        stats[3] = "Blocks written " + sequence;
        stats[4] = "";
        stats[5] = "";
        return stats.clone();
    }
}
