package fi.jyu.phys.grain.ui;

import fi.jyu.phys.grain.resources.GrainConstants;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Splash screen shown while the main window is built: the version on a blank placeholder.
 */
public class GrainSplashScreen extends JWindow {
    
    /** Creates the splash screen in the middle of the screen, not yet shown */
    public GrainSplashScreen() {
        JLabel label = new JLabel("Grain " + GrainConstants.VERSIONSTRING, SwingConstants.CENTER);
        // JLabel is transparent by default; without this the white background is not painted.
        label.setOpaque(true);
        label.setBackground(Color.white);
        label.setBorder(BorderFactory.createLineBorder(Color.black));
        label.setPreferredSize(new Dimension(300, 150));
        getContentPane().add(label);
        pack();
        // pack() must come first so the size is known; null centres the window on the screen.
        setLocationRelativeTo(null);
    }
    
    /**
     * Hides the splash screen and releases it.
     */
    public void close() {
        setVisible(false);
        dispose();
    }
}
