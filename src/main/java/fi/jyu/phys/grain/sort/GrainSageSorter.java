/*
 * Consumer of GrainSageEvent items from eventstore. It builds each one and calls process(), and
 * after an end-of-stream item it runs finalise() and commit().
 */
package fi.jyu.phys.grain.sort;

/**
 * GrainSageSorter - sorter for SAGE.
 */
public abstract class GrainSageSorter extends GrainBaseSorter {

    public GrainSageEvent event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainSageEvent) {
		    event = (GrainSageEvent)e;
		    event.build();
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainSageEvent)evs[i];
			event.build();
			process();
		    }
		}
            } catch(InterruptedException ex) {
		return;
            } catch(Exception ex) {
		// A true result from report() ends the loop; false skips the failing item and takes the
		// next one.
		if(report(ex)) break;
		continue;
            }
	}
	finalise();
	commit();
    }

}
