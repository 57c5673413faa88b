package fi.jyu.phys.grain.plot;

import java.util.EventListener;

/**
 * 
 * Plots that listen to user input from other plots
 */
public interface GrainPlotEventListener extends EventListener {
    /**
     * Process event
     * @param evt
     */
    public void plotChanged( GrainPlotEvent evt );
}
