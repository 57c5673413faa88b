package fi.jyu.phys.grain.sort.eventparser;

import fi.jyu.phys.grain.resources.GrainConstants;
import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainEndOfStream;
import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

/**
 * Parser for TDR data blocks. Decodes the items of each block taken from the input queue and
 * hands them to the event builder (ring buffer).
 */
public class GrainTDRParser implements Runnable {

    /**
    * Input queue of data blocks, ended by a GrainEndOfStream.
    */
    BlockingQueue ds;

    /**
    * Event builder receiving the items.
    */
    GrainTDRRingBuffer rb;

    /**
    * "Swap event data" choice: "Auto", "On" or "Off".
    */
    String hackMode;

    /**
    * Timestamp bits 47-28 from the last SYNC item.
    */
    long highclock;

    /**
    * Full clock of the last item passed on.
    */
    long clock;

    /**
     * @param ds Input queue of data blocks.
     * @param rb Event builder.
     * @param hackMode "Auto" takes the data byte order from the block header (big-endian for
     * blocks without a header), "On" reads the data little-endian, "Off" big-endian.
     * @param prop Event builder configuration; the parser reads nothing from it.
     */
    public GrainTDRParser(BlockingQueue ds, GrainTDRRingBuffer rb, String hackMode, Properties prop) {
	this.ds = ds;
	this.rb = rb;
	this.hackMode = hackMode;
    }

    /**
     * Parses blocks until the end of stream, then drains the event builder. An interrupt ends
     * the parser without draining.
     */
    public void run() {
	try {
	    while (true) {
		// take() blocks until a block arrives; an interrupt here ends the parser.
		Object o = ds.take();
		// The builder is locked for a whole block, so its counts never change during
		// fillHists() on the rate timer's thread.
		synchronized (rb) {
		    if (o instanceof GrainEndOfStream) {
			// Inside the lock, so the last events are flushed before any other thread reads the
			// counts.
			rb.drain();
			return;
		    }
		    parse((GrainDataBlock)o);
		}
	    }
	} catch (InterruptedException e) {
	}
    }

    /**
     * Hands the block position and then each item of the block to the event builder. Items
     * that can not be decoded are counted in the builder's junk and skipped.
     * @param block Type 1 starts with the 24-byte EBYEDATA header, type 0 holds items only.
     */
    void parse(GrainDataBlock block) {
	ByteBuffer d = block.data;
	// Type 0 blocks carry no header and are read big-endian unless hackMode says otherwise.
	ByteOrder order = ByteOrder.BIG_ENDIAN;
	int pos = 0;
	int end = block.length;
	if (block.type == 1) {
	    // An endian short reads 0x0001 for a big-endian part and 0x0100 for a little-endian one.
	    d.order(ByteOrder.BIG_ENDIAN);
	    // The short at 18 gives the byte order of the items.
	    if (d.getShort(18) == 0x0100) order = ByteOrder.LITTLE_ENDIAN;
	    // The short at 16 gives the order of the header itself, which the length at 20 is read
	    // with.
	    if (d.getShort(16) == 0x0100) d.order(ByteOrder.LITTLE_ENDIAN);
	    pos = 24;
	    // Example: a data length of 16000 makes the items end at byte 16024.
	    end = 24 + d.getInt(20);
	}
	// "On" and "Off" override whatever the header said.
	if (hackMode.equals("On")) order = ByteOrder.LITTLE_ENDIAN;
	else if (hackMode.equals("Off")) order = ByteOrder.BIG_ENDIAN;
	d.order(order);
	// A length past the buffer is cut to its capacity.
	end = Math.min(end, d.capacity());

	// Carries the clock of the last item passed on, since no item of this block is decoded yet.
	rb.set(GrainGreatDatum.BLOCKINFO, block.file, block.block, clock, null);
	// Only whole 8-byte items are read; a trailing partial item is ignored.
	for (; pos+8 <= end; pos += 8) {
	    int word0 = d.getInt(pos);
	    // An all-ones first word ends the items of the block.
	    if (word0 == 0xFFFFFFFF) break;
	    // Only the low 28 timestamp bits are kept; SYNC items supply bits 47-28.
	    int low = d.getInt(pos+4) & 0x0FFFFFFF;
	    // Bits 31-30 give the item type, bits 27-16 the channel.
	    int type = word0 >>> 30;
	    int channel = (word0 >>> 16) & 0xFFF;
	    if (type == 3) {
		// ADC data; cards 1..63 hold data.
		if (channel < 32 || channel >= GrainConstants.MAX_CHL) rb.junk++;
		else set(GrainGreatDatum.DATA, word0, low, null);
	    } else if (type == 2) {
		// Information: card, code and field.
		int card = (word0 >>> 24) & 0x3F;
		int code = (word0 >>> 20) & 0xF;
		int field = word0 & 0xFFFFF;
		// Set before set() below, so the SYNC item itself already carries the new high bits.
		if (code == GrainGreatDatum.SYNC) highclock = field;
		// && binds tighter than ||, so the card and field check applies to pileup and the ADC
		// range codes alike.
		if ((code == GrainGreatDatum.PILEUP || code >= GrainGreatDatum.ADCUNDERRANGE && code <= GrainGreatDatum.ADCUNDERFLOW) && (card < 1 || field > 31)) rb.junk++;
		else set(code, word0, low, null);
	    } else if (type == 1) {
		// Trace header; the next ceil(n/4) items hold four 14-bit samples each: word0 bits
		// 29-16 and 13-0, then word1 likewise.
		int n = word0 & 0xFFFF;
		// Samples left unread when the block ends inside the trace stay zero.
		short[] samples = new short[n];
		// Example: n = 6 uses two sample items, the second holding only samples 4 and 5. The outer
		// loop's pos += 8 then steps past the last one.
		for (int i = 0; i < n && pos+16 <= end; i += 4) {
		    pos += 8;
		    for (int j = 0; j < 4 && i+j < n; j++) {
			// j/2*4 picks word0 for samples 0 and 1, word1 for samples 2 and 3.
			int word = d.getInt(pos + j/2*4);
			samples[i+j] = (short)((j % 2 == 0 ? word >>> 16 : word) & 0x3FFF);
		    }
		}
		if (channel < 32 || channel >= GrainConstants.MAX_CHL) rb.junk++;
		else set(GrainGreatDatum.TRACE, word0, low, samples);
	    } else {
		// Sample item outside a trace.
		rb.junk++;
	    }
	}
    }

    /**
     * Passes one item on with its full clock.
     */
    void set(int kind, int word0, int low, short[] samples) {
	// Example: highclock 1 and low 5 give 0x10000005.
	clock = highclock << 28 | low;
	rb.set(kind, word0, low, clock, samples);
    }
}
