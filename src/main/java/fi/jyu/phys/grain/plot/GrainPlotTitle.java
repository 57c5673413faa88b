/*
 * Draws one line of title text in a fixed font and color, placed by the alignment factor, and
 * reports a preferred size taken from the font alone rather than from the text.
 */
package fi.jyu.phys.grain.plot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * A component that displays a title.
 */
public class GrainPlotTitle extends JComponent {
    Color titlecolor = Color.black;
    String title = "";
    Font f = new Font("Helvetica", Font.PLAIN , 10);
    float alignment = 1.0f;
    
    /**
     * Creates a new standard title
     */
    public GrainPlotTitle() {
        
    }
    
    /**
     * Constructor with given title text
     * @param t
     */
    public GrainPlotTitle(String t) { title = t; }
    
    public void paintComponent( Graphics g ) {
        super.paintComponent( g );
        
        Graphics2D g2 = (Graphics2D) g;
        Insets insets = getInsets();
        int currentWidth = getWidth() - insets.left - insets.right - 1;
        int currentHeight = getHeight() - insets.top - insets.bottom - 1;
        Font of = g2.getFont();
        
        g2.setFont( f );
        Paint op = g2.getPaint();
        g2.setPaint( titlecolor  );
        
        FontMetrics metrics = g2.getFontMetrics();
        // With alignment 1, the text's right end sits 10 pixels left of the inner width; putting
        // the baseline at the ascent puts the top of the text at the component's top.
        g2.drawString( title, 
                currentWidth*alignment - metrics.stringWidth(title)*alignment-10,
                metrics.getAscent() );
        
        // Restoring the font and paint keeps this component's settings out of later painting on
        // the shared Graphics.
        g2.setFont( of );
        g2.setPaint( op );
    }
    public Dimension getPreferredSize() {
        FontRenderContext frc = new FontRenderContext( null, true, false );
        // Measuring a sample with tall and descending glyphs gives a height that fits any text;
        // the width returned is the sample's, not the title's.
        Rectangle2D r = f.getStringBounds( "!1AaGgQq", frc );
        return new Dimension((int)r.getWidth(), (int)r.getHeight()+5);
    }
    
}
