import fi.jyu.phys.grain.sort.GrainJurogam2Sorter;
import fi.jyu.phys.grain.sort.detector.GrainDetectorGeElement;
import fi.jyu.phys.grain.sort.detector.GrainDetectorStrip;

import hep.aida.IHistogram1D;

/**
 * Example sort class for the event format "Great+JuroGam2", with conf/ringbuffer.conf.
 * Compile against the program: javac -cp target/grain.jar -d examples examples/ExampleSort.java
 * and choose examples/ExampleSort.class as the sort class.
 */
public class ExampleSort extends GrainJurogam2Sorter
{
	IHistogram1D ge, fold, dssd;

	/**
	 * Book the histograms.
	 */
	public void initialise()
	{
		// 4096 bins over 0 to 16384 make each bin 4 units wide.
		ge = hf.createHistogram1D("Jurogam2 energy", 4096, 0, 16384);
		fold = hf.createHistogram1D("Jurogam2 fold", 32, 0, 32);
		dssd = hf.createHistogram1D("DSSD energy", 4096, 0, 16384);
	}

	/**
	 * Fill the histograms from the current event.
	 */
	public void process()
	{
		// This is the number of kept elements. With 32 bins of width 1 from 0, a fold of 32 or
		// more goes to the overflow bin.
		fold.fill(event.juro2.elements.size());
		for (GrainDetectorGeElement g : event.juro2.elements)
			ge.fill(g.e);
		for (GrainDetectorStrip s : event.strip.elements)
			dssd.fill(s.e);
	}
}
