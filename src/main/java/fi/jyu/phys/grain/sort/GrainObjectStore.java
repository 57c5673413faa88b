/*
 * Bounded FIFO buffer guarded by the object's monitor. putItem blocks while the buffer is full and
 * getItem blocks while it is empty. After markLast, consumers drain the remaining items and then
 * receive null.
 */
package fi.jyu.phys.grain.sort;

import java.util.ArrayList;

/**
 * GrainObjectStore - buffer for transfer objects between threads.
 */
public class GrainObjectStore {

    ArrayList store;
    Object item;
    int size;
    boolean stop;

    /**
     * The capacity bounds the queue; putItem blocks when it is full.
     */
    public GrainObjectStore(int capacity) {
	size = capacity;
	store = new ArrayList(size);
    }
    
    public synchronized void putItem(Object block) throws InterruptedException {
	while(store.size() >= size) wait();
	store.add(block);
	notifyAll();
    }
    
    public boolean hasSpace() {
	return (store.size() < size);
    }
    
    public synchronized void markLast() throws InterruptedException {
	stop = true;
	notifyAll();
    }

    public synchronized Object getItem() throws InterruptedException {
	while(store.size() <= 0) {
	    // Once stop is set, an empty store returns null instead of waiting.
	    if(stop) return null;
	    wait();
	}
	item = store.remove(0);
	notifyAll();
	return item;
    }

    public synchronized int fillState() {
	// Percent full, truncated: 3 items with capacity 8 gives 37.
	return (int)(store.size()*1.0/(size*1.0)*100.0);
    }

}
