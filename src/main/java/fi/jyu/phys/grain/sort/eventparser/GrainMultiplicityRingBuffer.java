/*
 * Builds events from a ring buffer of timed data items and can copy the saved items to an output
 * queue. Each set call first finishes the item in slot idx: a shield item vetoes later items
 * within the backward veto gate, a trigger item checks how many distinct trigger groups fall
 * within the trigger gate and, if enough, marks the following items within the event gate for
 * saving under its clock stamp. Saved items are packed into bb, histograms and statistics are
 * filled, and valid saved triggered items go into evt. The slot is then overwritten with the new
 * datum, which applies forward veto and pileup to earlier items before idx advances.
 */
package fi.jyu.phys.grain.sort.eventparser;

import fi.jyu.phys.grain.resources.GrainConstants;
import fi.jyu.phys.grain.sort.GrainDataBlock;
import fi.jyu.phys.grain.sort.GrainGreatDatum;

import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

/**
 * Multiplicity event parser.
 */
public class GrainMultiplicityRingBuffer extends GrainTDRRingBuffer
{
	/**
	 * Gate widths in clock units relative to the triggering or shielding item; the constructor
	 * replaces all these defaults from properties.
	 */
	long FORWARD_GATE = -200;
	long TRIGGER_GATE = 1200;
	long BACKWARD_GATE = 1200;
	long FORWARD_VETO_GATE = -20;
	long BACKWARD_VETO_GATE = 20;
	long PILEUP_GATE = -1000;
	long EXTRA_PILEUP_GATE = -1500;
	long DEADTIME = Long.MIN_VALUE;
	
	/**
	 * Output buffer of 16320 bytes, which is 2040 items of two ints each, the count at which set
	 * flushes it.
	 */
	ByteBuffer bb;
	
	int counter;
	int dos;
	
	/**
	 * Minimum number of distinct trigger groups for an event; at 0 every trigger item passes,
	 * since its own group is always counted.
	 */
	int MULTIPLICITY = 0;
	
	/**
	 * Used as a set: only the keys matter, to count distinct trigger groups.
	 */
	HashMap map = new HashMap();
	
	public GrainMultiplicityRingBuffer(Properties prop, int size, ITree tree, IHistogramFactory hf, BlockingQueue es,
			BlockingQueue os, int et)
	{
		super(prop, size, tree, hf, es, os, et);
		bb = ByteBuffer.allocate(16320);
		if (os != null) output = true;
		FORWARD_GATE = 0;
		TRIGGER_GATE = FORWARD_GATE+Long.parseLong(prop.getProperty("trigger.width", "0"));
		// Event width defaults to the trigger width, so with trigger.width 500 and no
		// trigger.eventwidth both gates are 500.
		BACKWARD_GATE = FORWARD_GATE+Long.parseLong(prop.getProperty("trigger.eventwidth", ""+TRIGGER_GATE));
		FORWARD_VETO_GATE = Long.parseLong(prop.getProperty("veto.delay", "0"));
		BACKWARD_VETO_GATE = FORWARD_VETO_GATE+Long.parseLong(prop.getProperty("veto.width", "0"));
		PILEUP_GATE = Long.parseLong(prop.getProperty("pileup.width", "0"));
		DEADTIME = Long.parseLong(prop.getProperty("trigger.deadtime", "0"));
		// A zero deadtime becomes Long.MIN_VALUE, so printConfig skips reporting it.
		if (DEADTIME == 0) DEADTIME = Long.MIN_VALUE;
		MULTIPLICITY =Integer.parseInt(prop.getProperty("trigger.multiplicity", "0"));
		printConfig();
	}
	
	public void printConfig()
	{
		logger.info("Using Multiplicity Event Parser.");
		logger.info("Event builder trigger multiplicity : "+MULTIPLICITY);
		logger.info("Event builder trigger width : "+(TRIGGER_GATE-FORWARD_GATE));
		logger.info("Event builder event width : "+(BACKWARD_GATE-FORWARD_GATE));
		logger.info("Event builder pileup width : "+PILEUP_GATE);
		logger.info("Event builder veto delay : "+FORWARD_VETO_GATE);
		logger.info("Event builder veto width : "+(BACKWARD_VETO_GATE-FORWARD_VETO_GATE));
		if (DEADTIME > 0) logger.info("Event builder artificial deadtime : "+DEADTIME);
	}

	/**
	 * Drains the ring buffer, then queues the part-filled output buffer, so the output holds
	 * every saved item.
	 */
	public void drain()
	{
		super.drain();
		if (output && counter > 0) queueOutput();
	}

	/**
	 * Queues the items in the output buffer as a block of just those items, and empties the
	 * buffer.
	 */
	void queueOutput()
	{
		try {
			// Only the filled part is sent: 2040 items give 16320 bytes.
			os.put(new GrainDataBlock(0, ByteBuffer.wrap(Arrays.copyOf(bb.array(), counter*8)),
				0, 0, counter*8));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resetting counter and position lets the next putInt write from the start of bb.
		counter = 0;
		bb.position(0);
	}

	public void set(int kind, int datum, int lowclock, long clock, short[] buf)
	{
		GrainGreatDatum item = store[idx];
		if (0 <= item.channel && item.channel < GrainConstants.MAX_CHL) {
			if (item.blockinfo) {
				currentfile = item.data;
				currentblock = item.lowtime;
				setGains(false);
			}
			if (item.shield) {
				// Veto later data within the backward veto gate.
				cursor = idx;
				iter = 0;
				incrementCursor();
				// The scan ends at the first item outside the gate, or when iter reaches capasity
				// so it cannot loop around the ring indefinitely.
				for (GrainGreatDatum stored = store[cursor]; stored.clock-item.clock < BACKWARD_VETO_GATE; stored = store[cursor]) {
					if (item.bveto[stored.channel]) {
						stored.veto = true;
						if (!stored.ignore_veto) stored.valid = false;
						item.td = stored.clock-item.clock;
					}
					incrementCursor();
					if (iter == capasity) break;
				}
			}
			if (item.trigger) {
				// Collect distinct trigger groups within the trigger gate.
				cursor = idx;
				iter = 0;
				map.clear();
				map.put(item.triggergroup, null);
				incrementCursor();
				GrainGreatDatum stored;
				for (stored = store[cursor]; stored.clock-item.clock < TRIGGER_GATE; stored = store[cursor]) {
					if (stored.trigger) map.put(stored.triggergroup, null);
					incrementCursor();
					if (iter == capasity) break;
				}
				// The map already holds the item's own group, so MULTIPLICITY 2 needs a trigger
				// from another group within the gate.
				if (map.size() >= MULTIPLICITY) {
					item.triggered = true;
					item.save = true;
					cursor = idx;
					iter = 0;
					incrementCursor();
					for (stored = store[cursor]; stored.clock-item.clock < BACKWARD_GATE; stored = store[cursor]) {
						stored.save = true;
						stored.stamp = item.clock;
						stored.triggered = true;
						// Clearing trigger stops these followers from opening their own events
						// when they reach idx.
						stored.trigger = false;
						incrementCursor();
						if (iter == capasity) break;
					}
				}
				else {
					item.save = false;
					item.triggered = false;
				}
			}
			// Block info items are not written; the block info branch above only updates the
			// current file and block.
			if (output && item.save && item.kind != GrainGreatDatum.BLOCKINFO) {
				bb.putInt(item.data);
				bb.putInt(item.lowtime);
				if (++counter == 2040) queueOutput();
			}
			doParserHistograms(item);
			doDataHistograms(item);
			fillStatistics(item);
			if (item.valid && item.save && item.triggered) {
				// Items sharing one stamp go into the same event; a new stamp ejects the previous
				// event first.
				if (evt.stamp != item.stamp) eject(item.stamp);
				gainmatch(item);
				evt.set(item);
			}
			// The finished slot is reused for the incoming datum.
			item.setData(kind, datum, lowclock, clock, buf);
			doModuleHistograms(item);
			doChannelHistograms(item);
			if (item.shield) {
				// Veto earlier data within the forward veto gate.
				cursor = idx;
				iter = 0;
				decrementCursor();
				for (GrainGreatDatum stored = store[cursor]; stored.clock-item.clock > FORWARD_VETO_GATE; stored = store[cursor]) {
					if (item.bveto[stored.channel]) {
						stored.veto = true;
						if (!stored.ignore_veto) stored.valid = false;
						item.td = stored.clock-item.clock;
					}
					decrementCursor();
					if (iter == capasity) break;
				}
			}
			if (item.piles) {
				// Mark the previous hit on the same channel as piled up.
				cursor = idx;
				iter = 0;
				decrementCursor();
				// Only the nearest earlier hit on the same channel within the pileup gate is
				// marked; the break stops after it.
				for (GrainGreatDatum stored = store[cursor]; stored.clock-item.clock > PILEUP_GATE; stored = store[cursor]) {
					if (stored.channel == item.channel && !stored.ignore_pileup) {
						stored.piled = true;
						stored.puclock = item.clock;
						if (!stored.ignore_pileup) stored.valid = false;
						break;
					}
					decrementCursor();
					if (iter == capasity) break;
				}
			}
			incrementIdx();
		}
	}
}
