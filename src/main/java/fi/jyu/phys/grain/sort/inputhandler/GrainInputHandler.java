package fi.jyu.phys.grain.sort.inputhandler;

import java.util.concurrent.BlockingQueue;

/**
 * Generic superclass for inputhandlers. All inputhandlers put their data blocks to the block
 * store and end the stream with a GrainEndOfStream.
 */
public abstract class GrainInputHandler implements Runnable {
    public GrainInputHandler() {
    }

    /**
     * Every block, and the final GrainEndOfStream, go to this queue; it must be set before the
     * handler runs.
     */
    public abstract void setBlockStore(BlockingQueue store);
    /**
     * Status lines for display.
     */
    public abstract String[] report();
}
