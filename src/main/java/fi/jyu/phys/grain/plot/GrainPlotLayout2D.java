/*
 * Lays out a 2D plot's toolbar, title, axis and data area by absolute position. Each add call
 * files a component into one slot by its type, so a second component of the same type replaces the
 * first, and components of other types are ignored. layoutContainer places the header row first,
 * then the axis below it, and reads the axis offsets to inset the data area, so the axis must be
 * sized before its offsets are read.
 */
package fi.jyu.phys.grain.plot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

/**
 * Layout for 2D plots.
 * 
 */
public class GrainPlotLayout2D implements LayoutManager2 {
    
    //Components
    private GrainPlotAxis2D axis;
    private GrainPlotDataArea2D data;
    private GrainPlotTitle title;
    private GrainPlotToolBar toolbar;
    
    //Spacing
    private int pad = 5;
    
    /** Creates a new instance of GrainPlotLayout2D */
    public GrainPlotLayout2D() {
    }
    
    public void addLayoutComponent(Component comp, Object constraints) {
        if(comp instanceof GrainPlotTitle)
            title=(GrainPlotTitle)comp;
        if(comp instanceof GrainPlotDataArea2D)
            data=(GrainPlotDataArea2D)comp;
        if(comp instanceof GrainPlotAxis2D)
            axis=(GrainPlotAxis2D)comp;
        if(comp instanceof GrainPlotToolBar)
            toolbar=(GrainPlotToolBar)comp;
    }
    
    /**
     * The name is passed on as the constraint, which the typed overload ignores.
     */
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }
    
    public void invalidateLayout(Container target) {
    }
    
    public void layoutContainer(Container parent) {
        Dimension pd = parent.getSize();
        int shift = 0;
        int hh = 0;
        // With no axis, these one-pixel insets are used as the left, right, top and bottom margins
        // of the data area.
        float[] offsets = {1.0f, 1.0f, 1.0f, 1.0f};
        if(toolbar !=null) {
            Dimension d = toolbar.getPreferredSize();
            
            toolbar.setSize(d.width, d.height);
            toolbar.setLocation(pad+48, pad*2);
            hh = d.height;
        }
        
        if(title !=null) {
            Dimension d = title.getPreferredSize();
            // The header row is as tall as the taller of the toolbar and the title; shift only
            // grows when there is a title, so a toolbar alone does not push the axis down.
            if(d.height>hh)
                hh = d.height;
            // The title fills the right half of the width, leaving the left side to the toolbar,
            // which sits 48 pixels in from the padding.
            title.setSize(pd.width/2-pad-pad, hh);
            title.setLocation(pad+pd.width/2, pad);
            shift += hh+pad;
        }
        
        if(axis!=null) {
            axis.getPreferredSize();
            axis.setSize(pd.width-pad-pad,pd.height-shift-pad);
            axis.setLocation(pad,shift);
            offsets = axis.getOffsets();
        }
        
        // Example: a 400x300 parent with a 17-pixel header gives shift 22; with axis offsets
        // {40,10,5,30} the data area is 339x237 at (46,28).
        if(data !=null) {
            // Data area sits inside the axis borders
            data.setSize((int)(pd.width-offsets[0]-offsets[1]-pad-pad-1), (int)(pd.height-shift-offsets[2]-offsets[3]-pad-1));
            data.setLocation((int)(offsets[0]+pad)+1,(int)(shift+offsets[2])+1);
        }
    }
    
    public Dimension maximumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }
    
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }
    
    /**
     * Minimum and maximum sizes both come from here, so the size hint is the title's alone, or
     * 10x10 without a title.
     */
    public Dimension preferredLayoutSize(Container parent) {
        if(title!=null) {
            return title.getPreferredSize();
        } else
            return new Dimension(10, 10);
    }
    
    /**
     * Matches by identity, clearing a slot only if it holds this very component.
     */
    public void removeLayoutComponent(Component comp) {
        if(comp == title)
            title=null;
        if(comp == data)
            data=null;
        if(comp == axis)
            axis=null;
        if(comp == toolbar)
            toolbar=null;
    }
    
    void restoreDefaultLayout() {
        
    }
    
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }
    
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }
    
    boolean hasDefaultLayout() {
        return true;
    }
}
