/*
 * Lets the user type x and y plot limits into a shared Rectangle2D.Double and have them take
 * effect. The constructor builds the widgets, keeps the caller's rectangle and data area, and
 * copies the rectangle's edges into four min/max fields. Set parses the fields, writes the
 * rectangle in place and repaints the container holding the data area, leaving the dialog open for
 * more edits. Close or the window's close box records RET_CANCEL, hides the dialog and disposes
 * it.
 */
package fi.jyu.phys.grain.plot.dialogs;

import fi.jyu.phys.grain.plot.GrainPlotDataArea2D;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GrainPlotCustomViewDialog extends JDialog {

    /** A return status code - returned if the dialog is closed or Close is pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code */
    public static final int RET_OK = 1;
    private Rectangle2D.Double limits;
    private GrainPlotDataArea2D dataArea;
    private JButton cancelButton;
    private JLabel histoLabel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JButton okButton;
    private JTextField xMaxField;
    private JTextField xMinField;
    private JTextField yMaxField;
    private JTextField yMinField;

    /** Creates new form GrainPlotCustomViewDialog */
    public GrainPlotCustomViewDialog(Frame parent, boolean modal, Rectangle2D.Double limits, GrainPlotDataArea2D dataArea) {
        super(parent, modal);
        // This must run before getValues, because the text fields are null until it creates them.
        initComponents();
        // The rectangle is kept by reference, so every Set changes the caller's own object.
        this.limits = limits;
        this.dataArea = dataArea;
        getValues();
    }

    /** @return the return status of this dialog */
    public int getReturnStatus() {
        // Holds RET_CANCEL unless doClose has stored another value.
        return returnStatus;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel5 = new JPanel();
        jLabel5 = new JLabel();
        histoLabel = new JLabel();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        xMinField = new JTextField();
        jLabel2 = new JLabel();
        xMaxField = new JTextField();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        yMinField = new JTextField();
        jLabel4 = new JLabel();
        yMaxField = new JTextField();
        jPanel2 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Grain Plot Custom View");
        setAlwaysOnTop(true);
        // Routes the title-bar close to the same path as the Close button, so both record
        // RET_CANCEL.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // The content pane stacks the limits panel above the button row.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel1.setBorder(BorderFactory.createTitledBorder("Custom Plot Limits"));
        jPanel1.setMaximumSize(new Dimension(300, 300));
        jPanel1.setMinimumSize(new Dimension(300, 270));
        jPanel1.setPreferredSize(new Dimension(300, 100));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.PAGE_AXIS));

        jPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel5.setText("Histogram: ");
        jPanel5.add(jLabel5);

        jPanel5.add(histoLabel);

        jPanel1.add(jPanel5);

        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.LINE_AXIS));

        jLabel1.setText("X-Axis: Min: ");
        jPanel3.add(jLabel1);

        // The texts "0" and "1" are placeholders; the constructor overwrites all four fields from
        // the rectangle straight after this method.
        xMinField.setText("0");
        xMinField.setMaximumSize(new Dimension(100, 28));
        xMinField.setPreferredSize(new Dimension(26, 28));
        // Pressing Enter in this field reaches an empty handler, so it does not apply the limits;
        // only Set does.
        xMinField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                xMinFieldActionPerformed(evt);
            }
        });

        jPanel3.add(xMinField);

        jLabel2.setText("Max: ");
        jPanel3.add(jLabel2);

        xMaxField.setText("1");
        xMaxField.setMaximumSize(new Dimension(100, 28));
        xMaxField.setPreferredSize(new Dimension(26, 28));
        jPanel3.add(xMaxField);

        jPanel1.add(jPanel3);

        jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.LINE_AXIS));

        jLabel3.setText("Y-Axis: Min: ");
        jPanel4.add(jLabel3);

        yMinField.setText("0");
        yMinField.setMaximumSize(new Dimension(100, 28));
        yMinField.setPreferredSize(new Dimension(26, 28));
        jPanel4.add(yMinField);

        jLabel4.setText("Max: ");
        jPanel4.add(jLabel4);

        yMaxField.setText("1");
        yMaxField.setMaximumSize(new Dimension(100, 28));
        yMaxField.setPreferredSize(new Dimension(26, 28));
        jPanel4.add(yMaxField);

        jPanel1.add(jPanel4);

        getContentPane().add(jPanel1);

        jPanel2.setMaximumSize(new Dimension(300, 40));
        jPanel2.setPreferredSize(new Dimension(300, 40));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Set applies the limits without closing, so it can be pressed again after each change.
        okButton.setText("Set");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        cancelButton.setText("Close");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        getContentPane().add(jPanel2);

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        setValues();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    private void xMinFieldActionPerformed(ActionEvent evt) {
    }

    private void doClose(int retStatus) {
        // The status is stored before the dialog is hidden, so a caller reading getReturnStatus
        // after a modal show gets the new value.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private int returnStatus = RET_CANCEL;

    /**
     * Mutates the caller's rectangle rather than making a new one. Text that is not a number makes
     * parseDouble throw NumberFormatException before any limit is set and before the repaint.
     */
    private void setValues() {

        double xmin = Double.parseDouble(xMinField.getText()), xmax = Double.parseDouble(xMaxField.getText());
        double ymin = Double.parseDouble(yMinField.getText()), ymax = Double.parseDouble(yMaxField.getText());
        limits.x = xmin;
        // The width is max minus min: xmin 2 and xmax 10 give x 2 and width 8, while an xmax below
        // xmin stores a negative width.
        limits.width = xmax - limits.x;

        limits.y = ymin;
        limits.height = ymax - limits.y;

        // Asks the container around the data area to repaint once all four limits are written.
        dataArea.getParent().repaint();
    }

    /**
     * Turns the rectangle into min/max text, where each max is the origin plus its extent.
     */
    private void getValues() {

        xMinField.setText(limits.x + "");
        // Java evaluates left to right, so the two doubles are added before the string is
        // appended: x 2.0 and width 8.0 give "10.0", not "2.08.0".
        xMaxField.setText(limits.x + limits.width + "");

        yMinField.setText(limits.y + "");
        yMaxField.setText(limits.y + limits.height + "");
    
    }
}
