/*
 * Draws each list entry as the title of the adapter's histogram, with an icon chosen from the
 * histogram's type. The icons are loaded from the classpath once, when the renderer is built, and
 * this one component is reused for every cell.
 */
package fi.jyu.phys.grain.plot.dialogs;

import fi.jyu.phys.grain.histoadapter.GrainAidaAdapter;

import hep.aida.IHistogram1D;
import hep.aida.IHistogram2D;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class GrainPlotAdapterListRenderer extends DefaultListCellRenderer {

    ImageIcon h1Icon = new ImageIcon(getClass().getResource("/fi/jyu/phys/grain/resources/icons/Histogram1D.gif"));
    ImageIcon h2Icon = new ImageIcon(getClass().getResource("/fi/jyu/phys/grain/resources/icons/Histogram2D.gif"));
    ImageIcon qIcon = new ImageIcon(getClass().getResource("/fi/jyu/phys/grain/resources/icons/Question.gif"));
    ImageIcon folderIcon ;
   public GrainPlotAdapterListRenderer() {
        folderIcon = new ImageIcon(getClass().getResource("/fi/jyu/phys/grain/resources/icons/Folder.gif"));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass call applies selection and focus colours, font and border first; text and
        // icon are then replaced below.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Each element in the list must be a GrainAidaAdapter, because any other type makes this
        // cast throw ClassCastException.
        GrainAidaAdapter gaa = (GrainAidaAdapter) value;

        setText(gaa.hist.title());
        // The 2D test runs first, so an object that is both kinds gets the 2D icon, and any other
        // kind gets the question icon.
        if (gaa.hist instanceof IHistogram2D) {
            setIcon(h2Icon);
            
        } else if (gaa.hist instanceof IHistogram1D) {
            setIcon(h1Icon);
            
        }

        else {
            setIcon(qIcon);
        }
        return this;
    }


}
