/*
 * Shows the histograms held by a caller-supplied ListModel in a scrolled list, using
 * GrainPlotAdapterListRenderer for each row, with the first entry selected. OK, Apply and Cancel
 * sit in a right-aligned row below the list. Cancel and the window's close box both hide and
 * dispose the dialog.
 */
package fi.jyu.phys.grain.plot.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class GrainPlotDrawOptionDialog extends JDialog {

    private JScrollPane jScrollPane1;
    private JPanel buttonPanel;
    private JButton okButton;
    private JList histogramList;
    private JButton cancelButton;
    private JButton applyButton;

    /** Creates new form GrainPlotDrawOptionDialog */
    public GrainPlotDrawOptionDialog(Frame parent, boolean modal, ListModel model) {
        super(parent, modal);
        initComponents();
        // The model is set only after initComponents, because the list does not exist until that
        // method creates it.
        histogramList.setModel(model);
        // This renderer casts every element to GrainAidaAdapter, so the model must hold only
        // those.
        histogramList.setCellRenderer(new GrainPlotAdapterListRenderer());
        // On an empty model JList ignores an index at or beyond the size, so nothing is selected.
        histogramList.setSelectedIndex(0);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        applyButton = new JButton();
        cancelButton = new JButton();
        jScrollPane1 = new JScrollPane();
        histogramList = new JList();

        setTitle("Grain - Draw Options");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        buttonPanel.add(okButton);

        applyButton.setText("Apply");
        buttonPanel.add(applyButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        // The button row goes at the south edge and the scrolled list at the north edge of the
        // default BorderLayout.
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // The scroll pane has a fixed preferred size; the list inside it grows with its entries.
        jScrollPane1.setPreferredSize(new Dimension(0, 50));
        jScrollPane1.setViewportView(histogramList);

        getContentPane().add(jScrollPane1, BorderLayout.NORTH);

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // closeDialog does not use its event, so null is passed here.
        closeDialog(null);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
