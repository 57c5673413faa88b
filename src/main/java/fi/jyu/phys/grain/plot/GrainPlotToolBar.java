/*
 * Builds a strip of six icon buttons, each of which sends one navigation command straight to the
 * GrainPlot set with setParent. Every click creates a GrainPlotEvent with this toolbar as its
 * source and passes it to the parent's plotChanged, so setParent must be called before any button
 * is pressed. The arrow and reset buttons reuse the codes of the arrow and Home keys, while the
 * zoom-in button sends the internal expand command.
 */
package fi.jyu.phys.grain.plot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The ToolBar is an extension of the GrainPlot, it's used to issue basic
 *    navigational commands to the GrainPlot components below.
 */
public class GrainPlotToolBar extends javax.swing.JPanel {
    
    /**
     * Receives every button's event; it is set only through setParent.
     */
    GrainPlot parent;
    
    private javax.swing.JButton downButton;
    private javax.swing.JButton expandButton;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JButton leftButton;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton rightButton;
    private javax.swing.JButton upButton;
    
    /** Creates new form GrainPlotToolBar */
    public GrainPlotToolBar() {
        // This runs after initComponents, so this color replaces the text-area background set
        // there.
        initComponents();
        jToolBar1.setBackground( new Color( 255, 255, 204, 255 ) );
    }
    
    /**
     * Hook a parent to this one for plotEvent notifications
     * @param parent Parent GrainPlot
     */
    public void setParent( GrainPlot parent ) {
        this.parent = parent;
    }
    
    private void initComponents() {
        jToolBar1 = new javax.swing.JToolBar();
        leftButton = new javax.swing.JButton();
        rightButton = new javax.swing.JButton();
        upButton = new javax.swing.JButton();
        downButton = new javax.swing.JButton();
        expandButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        
        setBackground(UIManager.getDefaults().getColor("TextArea.background"));
        setLayout(new java.awt.BorderLayout());
        
        jToolBar1.setBackground(UIManager.getDefaults().getColor("TextArea.background"));
        jToolBar1.setBorder(null);
        jToolBar1.setFloatable(false);
        // The fixed 16-pixel height and the 196-pixel preferred width become this panel's
        // preferred size through the BorderLayout, and GrainPlotLayout2D uses that size for the
        // toolbar.
        jToolBar1.setMaximumSize(new Dimension(960, 16));
        jToolBar1.setOpaque(false);
        jToolBar1.setPreferredSize(new Dimension(196, 16));
        // Icons are loaded by absolute path from the class path, so the images must be present
        // there when the toolbar is built.
        leftButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Back16.gif")));
        leftButton.setBorder(null);
        leftButton.setOpaque(false);
        // Each button forwards to its own handler below; the handlers differ only in the command
        // they send.
        leftButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                leftButtonActionPerformed(evt);
            }
        } );
        
        jToolBar1.add(leftButton);
        
        rightButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Forward16.gif")));
        rightButton.setBorder(null);
        rightButton.setOpaque(false);
        rightButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                rightButtonActionPerformed(evt);
            }
        } );
        
        jToolBar1.add(rightButton);
        
        upButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Up16.gif")));
        upButton.setBorder(null);
        
        upButton.setOpaque(false);
        upButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                upButtonActionPerformed(evt);
            }
        } );
        
        jToolBar1.add(upButton);
        
        downButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Down16.gif")));
        downButton.setBorder(null);
        downButton.setOpaque(false);
        downButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                downButtonActionPerformed(evt);
            }
        } );
        
        jToolBar1.add(downButton);
        
        expandButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/ZoomIn16.gif")));
        expandButton.setBorder(null);
        expandButton.setOpaque(false);
        expandButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                expandButtonActionPerformed(evt);
            }
        } );
        
        jToolBar1.add(expandButton);
        
        resetButton.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/ZoomOut16.gif")));
        resetButton.setBorder(null);
        resetButton.setOpaque(false);
        resetButton.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                resetButtonActionPerformed(evt);
            }
        } );
        
        jToolBar1.add(resetButton);
        
        add(jToolBar1, java.awt.BorderLayout.CENTER);
        
    }
    
    private void resetButtonActionPerformed(ActionEvent evt){
        // The reset command has the same value as the Home key code, so only the event source
        // tells this click apart from a Home keypress.
        parent.plotChanged( new GrainPlotEvent(this, GrainPlotEvent.CMD_RESET) );
    }
    
    private void expandButtonActionPerformed(ActionEvent evt){
        // Sends the internal expand command, which GrainPlotEvent documents as updating only the y
        // scales.
        parent.plotChanged( new GrainPlotEvent(this, GrainPlotEvent.CMD_EXPAND) );
    }
    
    private void rightButtonActionPerformed(ActionEvent evt){
        
        // The right, left, down and up buttons carry the same codes the arrow keys produce; only
        // the event source tells them apart.
        parent.plotChanged( new GrainPlotEvent(this, GrainPlotEvent.CMD_RIGHT) );
    }
    
    private void leftButtonActionPerformed(ActionEvent evt){
        
        parent.plotChanged( new GrainPlotEvent(this, GrainPlotEvent.CMD_LEFT) );
    }
    
    private void downButtonActionPerformed(ActionEvent evt){
        
        parent.plotChanged( new GrainPlotEvent(this, GrainPlotEvent.CMD_DOWN) );
    }
    
    private void upButtonActionPerformed(ActionEvent evt){
        
        
        parent.plotChanged( new GrainPlotEvent(this, GrainPlotEvent.CMD_UP) );
    }
}
