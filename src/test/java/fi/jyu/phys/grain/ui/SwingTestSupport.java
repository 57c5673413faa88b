package fi.jyu.phys.grain.ui;

import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

/**
 * Shared by the window tests: reads private components and waits for the event thread.
 */
public class SwingTestSupport {

    /** The value of the named field declared by the object's class. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // Inherited fields are not found; they give NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Returns once everything queued on the event thread so far has run. */
    public static void flush() throws Exception {
        // Must not be called on the event thread, where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }
}
