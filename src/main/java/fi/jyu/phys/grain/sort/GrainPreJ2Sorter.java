/*
 * Worker that builds each GrainPreJ2Event from eventstore, alone or in an Object[] batch, and
 * calls process() on it, then runs finalise() and commit() after the end-of-stream item.
 */
package fi.jyu.phys.grain.sort;

public abstract class GrainPreJ2Sorter extends GrainBaseSorter {
    /**
     * Holds the event most recently taken; it is assigned just before each process() call.
     */
    public GrainPreJ2Event event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainPreJ2Event) {
		    event = (GrainPreJ2Event)e;
		    event.build();
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainPreJ2Event)evs[i];
			event.build();
			process();
		    }
		}
            } catch(InterruptedException ex) {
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
