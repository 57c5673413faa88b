package fi.jyu.phys.grain.plot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Layout for the plot panel: the plots fill a grid of n columns in the order they were added,
 * with as many rows as they need.
 */
public class GrainPlotPanelLayout implements LayoutManager2 {
    
    /** Number of columns */
    private int columns = 1;
    
    /** Creates a new instance of GrainPlotPanelLayout */
    public GrainPlotPanelLayout() {
    }
    
    /**
     * Sets the number of columns. The container is laid out anew on its next validation.
     * @param n Number of columns
     */
    public void doShuffle(int n) {
        // n must be at least 1, because layoutContainer divides by it.
        columns = n;
    }
    
    /**
     * Constraints and names are ignored; only the order in which components were added decides
     * where they go.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
    }
    
    public void addLayoutComponent(String name, Component comp) {
    }
    
    public void removeLayoutComponent(Component comp) {
    }
    
    public void invalidateLayout(Container target) {
    }
    
    /**
     * Three plots in two columns take two rows: the first row holds two plots and the second one.
     */
    public void layoutContainer(Container parent) {
        Component c[] = parent.getComponents();
        // Returning early avoids dividing by zero rows.
        if(c.length == 0)
            return;
        Insets in = parent.getInsets();
        // The division rounds up: 3 plots in 2 columns give (3 + 1) / 2 = 2 rows.
        int rows = (c.length + columns - 1) / columns;
        // Integer division can leave up to columns - 1 pixels unused at the right.
        int w = (parent.getWidth() - in.left - in.right) / columns;
        int h = (parent.getHeight() - in.top - in.bottom) / rows;
        for(int i = 0; i < c.length; i++) {
            // Plot i goes to column i % columns and row i / columns. With 2 columns, plot 2 starts
            // the second row.
            c[i].setBounds(in.left + (i % columns) * w, in.top + (i / columns) * h, w, h);
        }
    }
    
    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(400, 300);
    }
    
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(10, 10);
    }
    
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }
    
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }
}
