/*
 * Starts the application. main picks a Swing look and feel from the user preferences and the
 * operating system, and does so before any window exists. It then constructs the bootstrap, which
 * builds and shows the main frame, optionally behind a splash screen. The frame is kept in a
 * static field so other code can reach it through getMainFrame once construction has finished.
 */
package fi.jyu.phys.grain;

import ch.randelshofer.quaqua.QuaquaManager;

import fi.jyu.phys.grain.ui.GrainMainFrame;
import fi.jyu.phys.grain.ui.GrainSplashScreen;

import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

/**
 * GRaIN application bootstrap class.
 * Loading this class should start up everything with nice splashscreen.
 */
public class GrainBootstrap {
  
    /**
     * Set only by the constructor; until it runs, getMainFrame returns null.
     */
    static GrainMainFrame gmf;
  
    /**
     * Constructor. Opens the splash screen and loads the main frame.
     */
    public GrainBootstrap() {
    
        Preferences up = Preferences.userRoot().node("/grain");
        // The splash defaults to on. It is shown before the frame is built and handed to it, and
        // closed only after the frame is visible, so it covers the whole load.
        if(up.getBoolean("showsplash", true)) {
            GrainSplashScreen gss = new GrainSplashScreen();
            gss.setVisible(true);
            gmf = new GrainMainFrame(gss);
            gmf.setVisible(true);
            gss.close();
        } else {
            gmf = new GrainMainFrame(null);
            gmf.setVisible(true);
        }
    }
  
    /**
     * Returns the mainframe object.
     */
    public static GrainMainFrame getMainFrame() {
        return gmf;
    }
  
    /**
     * Main method. Calls the bootstrap class.
     */
    public static void main(String[] args) {
        boolean plafok = false;
        try {
            Preferences up = Preferences.userRoot().node("/grain");
            if(up.getBoolean("metal_look_and_feel", false))
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            else {
                String osName = System.getProperty("os.name");
                if(osName.startsWith("Mac OS X"))
                    UIManager.setLookAndFeel(QuaquaManager.getLookAndFeel());
                else
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            plafok = true;
        } catch(Exception e) {
            // If the system look and feel also fails, the program exits with status -1 before any
            // window is created.
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch(Exception ex) {
                System.out.println("Can not set look & feel, Aborting...");
                System.exit(-1);
            }
        }
    
        new GrainBootstrap();
    
        if(!plafok)
            Logger.getLogger("fi.jyu.phys.grain").warning("Can not load preferred look and feel. Reverting to default.");
    }
}
