package fi.jyu.phys.grain.sort.outputhandler;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * Generic superclass for outputhandlers. All outputhandlers
 * must extend this class and implement its methods.
 * 
 */
public abstract class GrainOutputHandler implements Runnable {
    public GrainOutputHandler() {
    }
    
    /**
     * Does nothing; subclasses override it with their main loop.
     */
    public void run() {

    }
    
    public abstract void setBlockStore(BlockingQueue store);
    public abstract void nextFile(boolean big) throws IOException;
    public abstract String[] report();
}
