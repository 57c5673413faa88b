package fi.jyu.phys.grain.acquisition;

import fi.jyu.phys.grain.sort.GrainObjectStore;

import java.util.logging.Logger;

/**
 * Basic object for reading data from an external device
 * and passing the data to an object store using a separate thread for reading.
 * This class really shoud be an interface.
 */
public class GrainBaseDeviceReader extends Thread {
  
    /** Object store for reader. */
    GrainObjectStore store;
    /** Do not actually read data. */
    boolean paused;
    /** Run terminated. */
    boolean stopped;
    /** Event logger. */
    Logger log;
  
    /**
     * Constructor.
     * Specifies the object store where data is put.
     * @param store Object store for reader
     */
    public GrainBaseDeviceReader(GrainObjectStore store) {
        // Both flags start false.
        this.store = store;
        paused = false;
        stopped = false;
    
        log = Logger.getLogger("fi.jyu.phys.grain");
    }
  
    /**
     * Pause or unpause reader thread.
     * @param state <b>true</b> pauses operation and <b>false</b> continues
     */
    public synchronized void setPaused(boolean state) {
        // Accessors are synchronized so another thread's change is seen by the reader thread.
        paused = state;
    }
  
    /**
     * Check if reading operation is paused.
     * @return <b>true</b> if operation has been paused, otherwise <b>false</b>
     */
    public synchronized boolean getPaused() {
        return paused;
    }
  
    /**
     * Stop the reading thread.
     */
    public synchronized void setStopped(boolean state) {
        // Sets the flag to the given value, so false clears it; subclasses check it in their read
        // loop.
        stopped = state;
    }
  
    /**
     * Check if reading operation has been stopped.
     * @return <b>true</b> if operation has been stopped, otherwise <b>false</b>
     */
    public synchronized boolean getStopped() {
        return stopped;
    }
  
    /**
     * Perform shutdown. Child classes should override this method if they
     * implement something that needs to be shut down after use. For example,
     * closing USB device should be done from here.
     */
    public void shutdown() {
    }
  
    /**
     * Reading operation. Should be overridden by child classes,
     * containing actual means to read data from the physical
     * device in a separate thread.
     */
    public void run() {
    }
}
