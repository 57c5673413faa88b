package fi.jyu.phys.grain.plot;

import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * This class acts as the Event container to be passed between 
 * plots and other objects
 */
public class GrainPlotEvent extends java.util.EventObject
{
    //COMMANDS
    /**
     * Key press up
     */
    public static final int CMD_UP = KeyEvent.VK_UP;
    /**
     * Key press right
     */
    public static final int CMD_RIGHT = KeyEvent.VK_RIGHT;
    /**
     * Key press left
     */
    public static final int CMD_LEFT = KeyEvent.VK_LEFT;
    /**
     * Key press down
     */
    public static final int CMD_DOWN = KeyEvent.VK_DOWN;
    /**
     * Key press page up
     */
    public static final int CMD_Z_UP = KeyEvent.VK_PAGE_UP;
    /**
     * Key press page down
     */
    public static final int CMD_Z_DOWN = KeyEvent.VK_PAGE_DOWN;
    /**
     * Internal command for when tags have been restored.
     */
    public static final int CMD_RESTORETAGS = 128;
    /**
     * key press Home
     */
    public static final int CMD_RESET = KeyEvent.VK_HOME;
    /**
     * Internal command for placing cursor to last moved one
     */
    public static final int CMD_REFRESH = 32;
    /**
     * Internal command to update only y scales
     */
    public static final int CMD_EXPAND = 35;
    /**
     * Interanl command to clear all tags
     */
    public static final int CMD_CLEARTAGS = 127;
    /**
     * Internal command to clear tagged items
     */
    public static final int CMD_ESCAPE = KeyEvent.VK_ESCAPE;
    /**
     * Select none
     */
    public static final int CMD_SELECT_NONE = 3065;
    /**
     * Select all
     */
    public static final int CMD_SELECT_ALL = 1065;
    /**
     * Codes match AWT key codes for plain keys. GrainPlotPanel.keyPressed adds 1000 for Ctrl, 2000
     * for Shift and 3000 for both, so CMD_SELECT_ALL (1065) is Ctrl with key code 65 and
     * CMD_SELECT_NONE (3065) is Ctrl+Shift with the same key.
     */
    private int code;
    
    /**
     * Tags sometimes referenced with an event
     */
    Vector tags;
    
    /**
     * Creates a new plot event
     * @param s
     * @param c
     */
    public GrainPlotEvent( Object s, int c) {
        super(s);
        code = c;
    }
    
    /**
     * Create an event with some tags
     * @param s
     * @param c
     * @param v
     */
    public GrainPlotEvent( Object s, int c, Vector v ) {
        // Tags are kept as the given Vector and may be null.
        super(s);
        code = c;
        tags = v;
    }
    
    /**
     * Returns the event code associated with this event.
     * @return
     */
    public int getCode() {
        return code;
    }
    
    /**
     * Returns any tags referenced with an event.
     * @return
     */
    public Vector getTags() {
        // Null when the two-argument constructor was used.
        return tags;
    }
    
    
}
