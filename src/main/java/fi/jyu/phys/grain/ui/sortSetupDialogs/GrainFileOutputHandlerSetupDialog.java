/*
 * Edits the sort output settings (output directory, filename prefix, major and minor numbers and
 * block size), which are kept in the "/grain" preferences node. The constructor builds the form,
 * then getData copies stored values or defaults into the fields. Browse is the only way to change
 * the directory, which lives in a label rather than a text field. Close runs setData, which
 * validates before writing anything and keeps the dialog open on a bad directory or a non-numeric
 * field. Closing the window discards the edits.
 */
package fi.jyu.phys.grain.ui.sortSetupDialogs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** class GrainFileOutputHandlerSetupDialog
 *
 *  This class implements the Dialog to select the directory
 *  to place the created sortfiles & to which name them.
 *
 */
public class GrainFileOutputHandlerSetupDialog extends JDialog {

    /**
     * Shared "/grain" node, which also supplies event_data_path as the Browse start directory.
     */
    Preferences up;

    /** Creates new form GrainFileOutputHandlerSetupDialog */
    public GrainFileOutputHandlerSetupDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Get user preferences
        up = Preferences.userRoot().node("/grain");
        // Must follow the assignment of up, because getData reads from it.
        getData();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel32 = new JPanel();
        jPanel3 = new JPanel();
        dirLabel = new JLabel();
        jPanel7 = new JPanel();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        prefixTextField = new JTextField();
        jLabel3 = new JLabel();
        majorTextField = new JTextField();
        jLabel31 = new JLabel();
        minorTextField = new JTextField();
        jPanel41 = new JPanel();
        jLabel21 = new JLabel();
        bsTextField = new JTextField();
        jPanel1 = new JPanel();
        jButton13 = new JButton();
        jPanel4 = new JPanel();

        setTitle("Grain - Parser Setup");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel32.setBorder(BorderFactory.createTitledBorder("Output Directory"));
        jPanel32.setLayout(new BoxLayout(jPanel32, BoxLayout.Y_AXIS));

        jPanel3.setPreferredSize(new java.awt.Dimension(482, 25));
        // Placeholder text that getData overwrites with the stored directory, or with an empty
        // string if none is stored.
        dirLabel.setText("File");
        dirLabel.setPreferredSize(new java.awt.Dimension(452, 15));
        jPanel3.add(dirLabel);

        jPanel32.add(jPanel3);

        jPanel7.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButton1.setText("Browse");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel7.add(jButton1);

        jPanel32.add(jPanel7);

        getContentPane().add(jPanel32);

        jPanel2.setBorder(BorderFactory.createTitledBorder("Filename Settings"));
        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel2.setText("Prefix: ");
        jPanel2.add(jLabel2);

        prefixTextField.setPreferredSize(new java.awt.Dimension(100, 28));
        jPanel2.add(prefixTextField);

        jLabel3.setText("Major number:");
        jPanel2.add(jLabel3);

        majorTextField.setPreferredSize(new java.awt.Dimension(50, 28));
        jPanel2.add(majorTextField);

        jLabel31.setText("Minor number:");
        jPanel2.add(jLabel31);

        minorTextField.setPreferredSize(new java.awt.Dimension(50, 28));
        jPanel2.add(minorTextField);

        getContentPane().add(jPanel2);

        jPanel41.setBorder(BorderFactory.createTitledBorder("Block Settings"));
        jPanel41.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel21.setText("Blocksize:");
        jPanel41.add(jLabel21);

        bsTextField.setPreferredSize(new java.awt.Dimension(100, 28));
        jPanel41.add(bsTextField);

        getContentPane().add(jPanel41);

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jButton13.setText("Close");
        jButton13.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton13ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton13);

        jPanel1.add(jPanel4);

        getContentPane().add(jPanel1);

        pack();
    }//GEN-END:initComponents

    /**
     * Defaults apply when nothing is stored: an empty directory, prefix S, block size 16384, and
     * major and minor 0.
     */
    private void getData() {
        // Get the current filenames from preferences
        dirLabel.setText(up.get("file_output_dir", ""));
        prefixTextField.setText(up.get("file_output_prefix", "S"));
        bsTextField.setText(Integer.toString(up.getInt("file_output_bsize", 16384)));
        majorTextField.setText(Integer.toString(up.getInt("file_output_major", 0)));
        minorTextField.setText(Integer.toString(up.getInt("file_output_minor", 0)));
    }

    // Stores the data to the preferences and checks whether they are valid
    private boolean setData() {
        // Returns true for failure and false for success. A path that is not an existing directory
        // returns true before any field is parsed, so a bad directory is reported ahead of bad
        // numbers.
        File dir = new File(dirLabel.getText());
        if (dir.isDirectory() == false) {
            return true;
        }
        if (dir.exists() == false) {
            return true;
        }
        // A non-numeric block size, major or minor number throws NumberFormatException to the
        // caller before anything is stored.
        int bsize = Integer.parseInt(bsTextField.getText()), major = Integer.parseInt(majorTextField.getText()),
            minor = Integer.parseInt(minorTextField.getText());
        // Writes happen only after all three numbers have parsed, so a bad number leaves every
        // stored value unchanged.
        up.put("file_output_dir", dirLabel.getText());
        up.put("file_output_prefix", prefixTextField.getText());
        up.putInt("file_output_bsize", bsize);
        up.putInt("file_output_major", major);
        up.putInt("file_output_minor", minor);
        return false;
    }

    private void jButton13ActionPerformed(ActionEvent evt) {
        try {
            // A false result means the values were stored, so only then does the dialog close;
            // otherwise it stays open with its edits.
            if (!setData()) {
                this.setVisible(false);
                this.dispose();
            } else {
                // Both error messages are parented to the owner frame rather than to this dialog.
                JOptionPane.showMessageDialog(this.getParent(), "Output directory does not exist!", "Error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this.getParent(), "Block size, major and minor must be whole numbers!", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        try {
            fc.setCurrentDirectory(new File(up.get("event_data_path", "")));
        } catch (Exception e) {
            System.out.println("Wrong event data path");
        }
        // Only directories are selectable, and the label changes only on approval, so cancelling
        // keeps the previous directory.
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            dirLabel.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

    @Override
    public void setVisible(boolean show) {
        if (show) {
            // Centers the dialog using its current size, which pack() in initComponents has set.
            // For example, a 500x300 dialog on a 1920x1080 screen is placed at 710, 390.
            Dimension WindowSize = getSize();
            Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
            setBounds((ScreenSize.width - WindowSize.width) / 2, (ScreenSize.height - WindowSize.height) / 2, WindowSize.width, WindowSize.height);
        }
        super.setVisible(show);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Skips setData, so the edits are discarded; setVisible(false) here bypasses the centering
        // branch.
        this.setVisible(false);
        this.dispose();
    }

    // Variables declaration - do not modify
    private JTextField bsTextField;
    private JLabel dirLabel;
    private JButton jButton1;
    private JButton jButton13;
    private JLabel jLabel2;
    private JLabel jLabel21;
    private JLabel jLabel3;
    private JLabel jLabel31;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel32;
    private JPanel jPanel4;
    private JPanel jPanel41;
    private JPanel jPanel7;
    private JTextField majorTextField;
    private JTextField minorTextField;
    private JTextField prefixTextField;
// End of variables declaration//GEN-END:variables
}
