/*
 * Takes GrainLisaEvent items, single or batched, from eventstore, builds each one and calls
 * process() with it in event, until an end-of-stream item leads to finalise() and commit().
 */
package fi.jyu.phys.grain.sort;

/**
 * GrainLisaSorter - sorter for Lisa array.
 */
public abstract class GrainLisaSorter extends GrainBaseSorter {

    public GrainLisaEvent event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainLisaEvent) {
		    event = (GrainLisaEvent)e;
		    event.build();
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainLisaEvent)evs[i];
			event.build();
			process();
		    }
		}
            } catch(InterruptedException ex) {
		// Returns without finalise() and commit(), unlike the break paths.
		return;
            } catch(Exception ex) {
		if(report(ex)) break;
		continue;
            }
	}
	finalise();
	commit();
    }

}
