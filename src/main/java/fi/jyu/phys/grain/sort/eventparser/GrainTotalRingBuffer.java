package fi.jyu.phys.grain.sort.eventparser;

import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;

/**
 * Filtering event parser: the multiplicity event parser with no multiplicity condition, so
 * every trigger starts an event.
 */
public class GrainTotalRingBuffer extends GrainMultiplicityRingBuffer
{
	public GrainTotalRingBuffer(Properties prop, int size, ITree tree, IHistogramFactory hf, BlockingQueue es,
			BlockingQueue os, int et)
	{
		super(prop, size, tree, hf, es, os, et);
		// Zero means no multiplicity condition. It is set after the base constructor has run.
		MULTIPLICITY = 0;
	}

	public void printConfig()
	{
		logger.info("Using Filtering TDR Raw Event Parser.");
	}
}
