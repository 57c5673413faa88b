/*
 * Worker that builds each GrainJurogam2Event taken from eventstore and hands it to process()
 * through event, stopping at an end-of-stream item and then calling finalise() and commit().
 */
package fi.jyu.phys.grain.sort;

/**
 * GrainJurogam2Sorter - sorter for Jurogam2 array.
 */
public abstract class GrainJurogam2Sorter extends GrainBaseSorter {

    public GrainJurogam2Event event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainJurogam2Event) {
		    event = (GrainJurogam2Event)e;
		    event.build();
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainJurogam2Event)evs[i];
			event.build();
			process();
		    }
		}
            } catch(InterruptedException ex) {
		return;
            } catch(Exception ex) {
		// If report() returns true, the loop ends and finalise() and commit() still run; otherwise
		// the failed item is skipped. An exception mid-batch drops the rest of that batch.
		if(report(ex)) break;
		continue;
            }
	}
	finalise();
	commit();
    }

}
