/*
 * Takes items from eventstore until an end-of-stream marker, builds each GrainJuroGamTNTEvent and
 * calls process() with it held in event, then runs finalise() and commit().
 */
package fi.jyu.phys.grain.sort;

public abstract class GrainJuroGamTNTSorter extends GrainBaseSorter {

    public GrainJuroGamTNTEvent event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainJuroGamTNTEvent) {
		    event = (GrainJuroGamTNTEvent)e;
		    event.build();
		    process();
		} else {
		    // Any other item is cast to Object[]; an item of the wrong type throws
		    // ClassCastException, which the generic catch passes to report().
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainJuroGamTNTEvent)evs[i];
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
