/*
 * Loop that builds each GrainSolarCellEvent taken from eventstore, single or batched, and calls
 * process() with it in event, finishing with finalise() and commit() after end of stream.
 */
package fi.jyu.phys.grain.sort;

public abstract class GrainSolarCellSorter extends GrainBaseSorter {
    public GrainSolarCellEvent event;

    @Override
    public void run() {
        // Thread.interrupted() clears the interrupt flag as it reads it, so a set flag ends the
        // loop and the flag is gone afterwards.
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainSolarCellEvent) {
		    event = (GrainSolarCellEvent)e;
		    event.build();
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainSolarCellEvent)evs[i];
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
