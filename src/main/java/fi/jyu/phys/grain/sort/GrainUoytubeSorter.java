/*
 * Worker for GrainUoytubeEvent that takes items from eventstore, builds and processes each event,
 * and calls finalise() then commit() once an end-of-stream marker arrives.
 */
package fi.jyu.phys.grain.sort;

/**
 * GrainUoytubeSorter - sorter for Uoytube array.
 */
public abstract class GrainUoytubeSorter extends GrainBaseSorter {

    public GrainUoytubeEvent event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainUoytubeEvent) {
		    event = (GrainUoytubeEvent)e;
		    event.build();
		    process();
		} else {
		    // A batch is handled in order, with event reassigned before each build() and process()
		    // pair.
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainUoytubeEvent)evs[i];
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
