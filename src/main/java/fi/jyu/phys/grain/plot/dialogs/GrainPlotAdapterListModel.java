/*
 * Wraps a caller-supplied Vector as a Swing ListModel, so a list's size and element lookups read
 * that shared Vector directly and any later change to it shows on the next query.
 */
package fi.jyu.phys.grain.plot.dialogs;

import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class GrainPlotAdapterListModel implements ListModel {
    private Vector listeners = new Vector();
    Vector elements;

    /** Creates a new instance of GrainPlotAdapterListModel */
    public GrainPlotAdapterListModel(Vector elements) {
        this.elements = elements;
    }

    public void addListDataListener(ListDataListener listener) {
        // A null listener is ignored, and a listener already registered is not added a second
        // time.
        if ((listener != null) && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListDataListener(ListDataListener listener) {
        if (listener != null) {
            listeners.removeElement(listener);
        }
    }

    public Object getElementAt(int index) {
        return elements.elementAt(index);
    }

    public int getSize() {
        return elements.size();
    }
}
