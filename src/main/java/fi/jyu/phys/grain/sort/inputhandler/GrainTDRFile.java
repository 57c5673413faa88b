package fi.jyu.phys.grain.sort.inputhandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

/**
 * File class that tries to find out the
 * size of input blocks in TDR data file.
 * 
 */
public class GrainTDRFile extends File {
	/**
	 * Bytes per block found by findBlockSize; 0 means empty, not TDR data or unreadable.
	 */
	private int blocksize;
	
	public GrainTDRFile(String pathname) {
		super(pathname);
		findBlockSize();
	}
	
	public void setBlockSize(int blocksize) {
		this.blocksize = blocksize;
	}

	public int getBlocksize() {
		return blocksize;
	}
	
	/**
	 * Assumes every block starts with "EBYEDATA" and finds the block size as the offset of the
	 * second one, reading in 1024-byte steps. A file of 16384-byte blocks reads its second magic
	 * at j = 16384.
	 */
	public void findBlockSize() {
		Logger logger = Logger.getLogger("fi.jyu.phys.grain");
		
		if (this.length() == 0) {
			logger.warning("File "+this.getAbsolutePath()+" is zero length.");
			blocksize = 0;
			return;
		}
		
		ReadableByteChannel rbc;
		InputStream is;
		try {
		    if (getAbsolutePath().endsWith(".gz")) {
		        is = new GZIPInputStream(new FileInputStream(this), 1024);
		    } else {
		        is = new FileInputStream(this);
		    }
		    rbc = Channels.newChannel(is);

		    // If the length of the file is less than 1024,
		    // then the file contains only one block. A gzipped file's length says nothing of its
		    // blocks.
		    if (this.length() < 1024 && !getAbsolutePath().endsWith(".gz")) {
		        byte[] cbuf = new byte[8];
		        ByteBuffer block = ByteBuffer.wrap(cbuf);
		        rbc.read(block);
		
		        if (new String(cbuf,0,8).equals("EBYEDATA")) {
		            blocksize = (int) this.length();
		            logger.info("Verified TDR data file " + 
		                    this.getAbsolutePath() +
		                    ". Blocksize is " + 
		                    blocksize + ".");
		        }
		    // Otherwise if data starts with EBYEDATA, find blocksize.
		    } else {
		        byte[] cbuf = new byte[1024];
		        ByteBuffer block = ByteBuffer.wrap(cbuf);
		        int total = rbc.read(block);
				
		        // The search stops at 256 kB or the file length (256 kB for a gzipped file). If the
		        // data ends first, the file holds one block of all its (unzipped) data; if nothing
		        // ends it, blocksize keeps its earlier value.
		        int maxlength = getAbsolutePath().endsWith(".gz") ? 256*1024 : Math.min(256*1024, (int)this.length());
		
		        if (new String(cbuf,0,8).equals("EBYEDATA")) {
		            for (int j=1024; j<=maxlength; j+=1024) {
		                // Reuses the same 1024-byte array, so j is always the offset of the chunk
		                // now in cbuf.
		                block.rewind();
		                int n = rbc.read(block);
		                if (new String(cbuf,0,8).equals("EBYEDATA")) {
		                    blocksize = j;
		                    break;
		                }
		                // A short read is the end of the data.
		                total += Math.max(n, 0);
		                if (n < cbuf.length) {
		                    blocksize = total;
		                    break;
		                }
		            }
		            
		            logger.info("Verified TDR data file " + 
		                    this.getAbsolutePath() +
		                    ". Blocksize is " + 
		                    blocksize + ".");
		            
		        } else {
		            logger.warning("File " + 
		                    this.getAbsolutePath() +
		            " is not TDR data.");
		            blocksize = 0;
		        
		        }
		    }
		    is.close();
		} catch (IOException e) {
			logger.warning("File "+
					this.getAbsolutePath()+
					" can not be verified.");
			blocksize = 0;
		}	
	}
}
