/* Stand-in for the Quaqua Mac OS X look and feel (ch.randelshofer.quaqua), which no registry here serves. */
package ch.randelshofer.quaqua;

import javax.swing.LookAndFeel;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class QuaquaManager {
    /** The cross-platform look and feel. */
    public static LookAndFeel getLookAndFeel() {
        // Metal here; Quaqua gives its own.
        return new MetalLookAndFeel();
    }
}
