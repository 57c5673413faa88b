/*
 * Bounded FIFO of blocks between the input server, which adds to it, and the output server, which
 * removes from it. A full store drops its oldest blocks and counts them, so putItem never waits,
 * while getItem waits until a block arrives.
 */
package fi.jyu.phys.grain.eventproxy;

import java.util.LinkedList;

public class GrainProxyStore {
    LinkedList store;
    Object o;
    int size,counter;
    String stats;

    public GrainProxyStore(int size){
        this.size=size;
        store=new LinkedList();
    }

    public synchronized void putItem(Object block)throws InterruptedException{
        // When full, drop the oldest blocks and count them
        while (store.size()>=size){
            store.removeFirst();
            counter++;
        }
        store.addLast(block);
        notifyAll();
    }

    public synchronized Object getItem()throws InterruptedException{
        // Rechecks after each wakeup, so a spurious wakeup cannot remove from an empty list.
        while (store.size()<=0){
            wait();
        }
        o=store.removeFirst();
        notifyAll();
        return o;
    }

    public synchronized void wipe(){
        store.clear();
    }

    public synchronized String report(){
        stats="Output buffers: "+size+" total, "+store.size()+" in use, "+counter+" dropped.\n";
        return stats;
    }
}
