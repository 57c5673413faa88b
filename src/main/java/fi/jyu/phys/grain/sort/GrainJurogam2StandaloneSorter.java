/*
 * Consumer loop for GrainJurogam2StandaloneEvent items or Object[] batches from eventstore. Each
 * event goes to process() through event, and finalise() and commit() run after an end-of-stream
 * item.
 */
package fi.jyu.phys.grain.sort;

/**
 * GrainJurogam2StandaloneSorter - sorter for Jurogam2 array in stand alone mode.
 */
public abstract class GrainJurogam2StandaloneSorter extends GrainBaseSorter {

    public GrainJurogam2StandaloneEvent event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainJurogam2StandaloneEvent) {
		    event = (GrainJurogam2StandaloneEvent)e;
		    // No build() call precedes process() here, unlike the other sorters; the event arrives
		    // as its set() calls left it.
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainJurogam2StandaloneEvent)evs[i];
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
