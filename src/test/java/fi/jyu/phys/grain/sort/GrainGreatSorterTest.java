/*
 * Runs GrainGreatSorter's loop through a subclass that logs each call to process, finalise and
 * commit, once with saving on and once off.
 */
package fi.jyu.phys.grain.sort;

import static org.junit.Assert.assertEquals;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrainGreatSorterTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the calls the sort loop makes. */
    static class Recorder extends GrainGreatSorter {
        StringBuilder calls = new StringBuilder();
        /**
         * event is the inherited field the loop sets before each call, so its stamp names the
         * event in the log.
         */
        public void process() { calls.append("p" + event.stamp + " "); }
        public void finalise() { calls.append("finalise "); }
        /**
         * super.commit() still runs, so whether the file appears is left to the sorter's own code.
         */
        public void commit() { calls.append("commit"); super.commit(); }
    }

    /**
     * Single events and arrays are processed in turn and a foreign item is skipped; the file is
     * written only when save is set.
     */
    @Test
    public void sortsQueueThenCommits() throws Exception {
        for (boolean save : new boolean[] {true, false}) {
            // Each case has its own file name, so the second case cannot see the first one's file.
            File out = new File(tmp.getRoot(), "run" + save + ".aida");
            IAnalysisFactory af = IAnalysisFactory.create();
            ITree tree = af.createTreeFactory().create(out.getPath(), null, false, true);
            LinkedBlockingQueue q = new LinkedBlockingQueue();
            q.put(new GrainGreatEvent(1));
            q.put("not an event");
            q.put(new Object[] {new GrainGreatEvent(2), new GrainGreatEvent(3)});
            q.put(new GrainEndOfStream());
            Recorder s = new Recorder();
            s.setUp(q, tree, af.createHistogramFactory(tree), af.createTupleFactory(tree));
            s.setSave(save);
            s.run();
            // The string gives no call, the array's two events are processed in order, and the end
            // of the stream brings finalise and then a single commit.
            assertEquals("p1 p2 p3 finalise commit", s.calls.toString());
            assertEquals(save, out.exists());
        }
    }
}
