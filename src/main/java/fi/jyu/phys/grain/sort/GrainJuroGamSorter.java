/*
 * Consumer loop that takes items from eventstore, builds each GrainJuroGamEvent, whether it comes
 * alone or in an Object[] batch, and calls the subclass's process() with it in the event field. An
 * end-of-stream item stops the loop, then finalise() and commit() run.
 */
package fi.jyu.phys.grain.sort;

public abstract class GrainJuroGamSorter  extends GrainBaseSorter {

    public GrainJuroGamEvent event;

    @Override
    public void run() {
        while(!Thread.interrupted()) {
            try  {
		Object e = eventstore.take();
		if(e instanceof GrainEndOfStream) {
		    break;
		} else if(e instanceof GrainJuroGamEvent) {
		    event = (GrainJuroGamEvent)e;
		    event.build();
		    process();
		} else {
		    final Object[] evs = (Object[])e;
		    for(int i = 0; i < evs.length; i++) {
			event = (GrainJuroGamEvent)evs[i];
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
