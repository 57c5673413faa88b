/*
 * Edits the list of run files that a sort reads, plus a block size and a queue size, all kept in
 * the user preferences node "/grain". The constructor builds the widgets, attaches an empty list
 * model of File objects and loads stored values through getData. Add, Remove and Read File List
 * change only that model, and Save File List writes it to a text file with one absolute path per
 * line. Nothing reaches the preferences until OK runs setData, which rewrites the numbered
 * file_input_list_ keys from the model. Cancel and closing the window dispose the dialog and drop
 * unsaved edits.
 */
package fi.jyu.phys.grain.ui.sortSetupDialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** class GrainFileInputHandlerSetupDialog
 *
 *  This class implements the Dialog to select filenames as input
 *  for the sort.
 *
 */
public class GrainFileInputHandlerSetupDialog extends JDialog {

    /**
     * List model behind fileList; every element is a File, and both the save handler and setData
     * cast elements to File.
     */
    DefaultListModel dm;
    /**
     * Preferences node "/grain". It supplies the chooser start directory and holds the stored file
     * list, block size and queue size.
     */
    Preferences up;

    Logger logger;

    /** Creates new form GrainFileInputHandlerSetupDialog */
    public GrainFileInputHandlerSetupDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first because it creates fileList, which the next lines give its
        // model.
        initComponents();
        dm = new DefaultListModel();
        fileList.setModel(dm);
        
        // Get the user info from the preferences
        up = Preferences.userRoot().node("/grain");

        logger = Logger.getLogger("fi.jyu.phys.grain");

        // Runs last because it needs dm, up and logger to be set; it fills the model and the block
        // and queue fields from stored values.
        getData();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        acceptButton = new JButton();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        fileList = new JList();
        jPanel5 = new JPanel();
        browseButton = new JButton();
        removeButton = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        readButton = new JButton();
        saveButton = new JButton();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        bsComboBox = new JComboBox();
        jPanel41 = new JPanel();
        jLabel11 = new JLabel();
        qsTextField = new JTextField();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        acceptButton.setText("OK");
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        jPanel1.add(acceptButton);

        jButton1.setText("Cancel");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel1.add(jButton1);

        // OK and Cancel sit along the bottom, while jPanel2 in the center stacks the run-file,
        // block and queue sections vertically.
        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

        jPanel3.setBorder(BorderFactory.createTitledBorder("Runfiles"));
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setPreferredSize(new Dimension(400, 200));
        fileList.setFont(new Font("Dialog", Font.PLAIN, 10));
        jScrollPane1.setViewportView(fileList);

        jPanel3.add(jScrollPane1);

        jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.Y_AXIS));

        browseButton.setText("Add");
        browseButton.setMaximumSize(new Dimension(123, 25));
        browseButton.setMinimumSize(new Dimension(123, 25));
        browseButton.setPreferredSize(new Dimension(123, 25));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        jPanel5.add(browseButton);

        removeButton.setText("Remove");
        removeButton.setMaximumSize(new Dimension(123, 25));
        removeButton.setMinimumSize(new Dimension(123, 25));
        removeButton.setPreferredSize(new Dimension(123, 25));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        jPanel5.add(removeButton);

        jButton2.setText("Move Up");
        jButton2.setMaximumSize(new Dimension(123, 25));
        jButton2.setMinimumSize(new Dimension(123, 25));
        jButton2.setPreferredSize(new Dimension(123, 25));
        jButton2.setEnabled(false);
        jPanel5.add(jButton2);

        jButton3.setText("Move Down");
        jButton3.setMaximumSize(new Dimension(123, 25));
        jButton3.setMinimumSize(new Dimension(123, 25));
        jButton3.setPreferredSize(new Dimension(123, 25));
        jButton3.setEnabled(false);
        jPanel5.add(jButton3);

        readButton.setText("Read File List");
        readButton.setMaximumSize(new Dimension(123, 25));
        readButton.setMinimumSize(new Dimension(123, 25));
        readButton.setPreferredSize(new Dimension(123, 25));
        readButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                readButtonActionPerformed(evt);
            }
        });

        jPanel5.add(readButton);

        saveButton.setText("Save File List");
        saveButton.setMaximumSize(new Dimension(123, 25));
        saveButton.setMinimumSize(new Dimension(123, 25));
        saveButton.setPreferredSize(new Dimension(123, 25));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        jPanel5.add(saveButton);

        jPanel3.add(jPanel5);

        jPanel2.add(jPanel3);

        jPanel4.setBorder(BorderFactory.createTitledBorder("Block Settings"));
        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("Block size: ");
        jLabel1.setMaximumSize(new Dimension(100, 18));
        jLabel1.setMinimumSize(new Dimension(100, 18));
        jLabel1.setPreferredSize(new Dimension(100, 15));
        jPanel4.add(jLabel1);

        // setData stores the chosen entry as a string, so the saved block size is either the word
        // Automatic or one of these numbers as text.
        bsComboBox.setModel(new DefaultComboBoxModel(new String[] { "Automatic", "16384", "32768", "65536", "131072", "262144" }));
        jPanel4.add(bsComboBox);

        jPanel2.add(jPanel4);

        jPanel41.setBorder(BorderFactory.createTitledBorder("Queue Settings"));
        jPanel41.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel11.setText("Queue size: ");
        jLabel11.setMaximumSize(new Dimension(100, 18));
        jLabel11.setMinimumSize(new Dimension(100, 18));
        jLabel11.setPreferredSize(new Dimension(100, 15));
        jPanel41.add(jLabel11);

        qsTextField.setHorizontalAlignment(JTextField.TRAILING);
        qsTextField.setPreferredSize(new Dimension(100, 28));
        jPanel41.add(qsTextField);

        jPanel2.add(jPanel41);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void saveButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        try {
            // If the stored path can't be used, the exception only prints a message and the
            // chooser still opens.
            chooser.setCurrentDirectory(new File(up.get("event_data_path", "")));
        } catch (Exception e) {
            System.out.println("Wrong spectrum path");
        }
        chooser.setMultiSelectionEnabled(false);
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            logger.info("Saving run files list to " + f.getAbsolutePath());
            // The writer is closed also when a write fails.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(f))) {
                String filename = "";
                // Writes one absolute path per line in list order, which is the same format
                // readButtonActionPerformed parses back.
                for (int i = 0; i < dm.size(); i++) {
                    filename = ((File) dm.elementAt(i)).getAbsolutePath();
                    out.write(filename + "\n");
                }
            } catch (IOException x) {
                x.printStackTrace();
                logger.warning("Could not save run files list to " + f.getAbsolutePath());
            }
        }
    }

    private void readButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        try {
            chooser.setCurrentDirectory(new File(up.get("event_data_path", "")));
        } catch (Exception e) {
            System.out.println("Wrong spectrum path");
        }
        chooser.setMultiSelectionEnabled(false);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();
            logger.info("Reading run files list from " + f.getAbsolutePath());
            // The list is cleared before the file is opened, so a read replaces the list rather
            // than appending to it. A failed open leaves the list empty, and a read error partway
            // leaves only the lines read so far.
            dm.clear();
            // Read data from disk and write it to the window
            // The reader is closed when the list has been read or a read fails.
            try (BufferedReader in = new BufferedReader(new FileReader(f))) {
                String filename = "";
                while ((filename = in.readLine()) != null) {
                    // Surrounding whitespace is trimmed and blank lines are skipped, so a trailing
                    // newline or an empty line adds no entry.
                    filename = filename.trim();
                    if (!filename.equals("")) {
                        dm.addElement(new File(filename));
                    }
                }
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Cancel skips setData, so the preferences keep their old values and the next dialog shows
        // them again.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Counts the keys that start with file_input_list, then reads file_input_list_0 up to count-1.
     * This relies on setData having written contiguous indices from 0: for example, keys _0, _1
     * and _2 give a count of 3 and the three paths in index order. A missing index within that
     * range yields a File built from the default empty string.
     */
    private void getData() {
        try {
            // Get the current filenames from preferences

            String[] keys = up.keys();
            int count = 0;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].startsWith("file_input_list")) {
                    count++;
                }
            }
            File[] files = new File[count];
            count = 0;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].startsWith("file_input_list")) {
                    // The key is rebuilt from the counter instead of taken from keys[i], so the
                    // list order follows the indices rather than the order in which keys() returns
                    // them.
                    dm.addElement(new File(up.get("file_input_list_" + count, "")));
                    count++;
                }
            }

            // The defaults Automatic and 100 apply when nothing has been stored yet.
            String bstxt = up.get("file_input_bsize", "Automatic");
            qsTextField.setText(Integer.toString(up.getInt("file_input_qsize", 100)));
            bsComboBox.setSelectedItem(bstxt);

        } catch (Exception e) {
            // Any failure here, such as keys() failing on the backing store, is only logged, and
            // whatever was loaded so far stays in the dialog.
            logger.warning("Could not save files list to preferences.");
        }

    }

    /**
     * Writes the model and the block and queue settings to the preferences; it is called only from
     * the OK handler.
     */
    private void setData() {
        // A queue size that is not a number throws NumberFormatException to the OK handler before
        // anything is stored.
        int qsize = Integer.parseInt(qsTextField.getText());
        // The parse sits outside this try so that its NumberFormatException isn't swallowed by the
        // catch-all below and can reach the OK handler.
        try {
            // Save the current filenames to preferences

            String str = "";
            // First remove all the old keys
            String[] keys = up.keys();
            // Old entries are removed first so that a shorter list leaves no stale keys. With five
            // stored and three now, keys _3 and _4 would otherwise survive, and getData would
            // count five.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].startsWith("file_input_list")) {
                    up.remove(keys[i]);
                }
            }

            for (int i = 0; i < dm.size(); i++) {
                str = ((File) dm.get(i)).getAbsolutePath();
                // Indices restart at 0 and run without gaps, which is what the counting in getData
                // depends on.
                up.put("file_input_list_" + i, str);
            }

            up.putInt("file_input_qsize", qsize);
            up.put("file_input_bsize", (String) bsComboBox.getSelectedItem());

        } catch (Exception e) {
            // Failures here are only logged, and the OK handler still closes the dialog as if
            // saving had succeeded.
            logger.warning("Could not save files list to preferences.");
        }
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
        // removeElement drops the first entry equal to each value. If the same path was added
        // twice, the earliest copy is removed, which may not be the selected row.
        Object[] objs = fileList.getSelectedValues();
        for (int i = 0; i < objs.length; i++) {
            dm.removeElement(objs[i]);
        }
    }

    private void browseButtonActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        try {
            chooser.setCurrentDirectory(new File(up.get("event_data_path", "")));
        } catch (Exception e) {
            System.out.println("Wrong spectrum path");
        }
        // Several files can be picked at once; they are appended after the existing entries with
        // no check for duplicates.
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File[] fs = chooser.getSelectedFiles();
            for (int i = 0; i < fs.length; i++) {
                dm.addElement(fs[i]);
            }
        }
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        try {
            this.setData();
        } catch (NumberFormatException e) {
            // Nothing is stored, and the dialog stays open for a corrected entry.
            JOptionPane.showMessageDialog(this, "Queue size must be a whole number!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        this.setVisible(false);
        this.dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Closing the window acts like Cancel, so nothing is stored.
        this.setVisible(false);
        this.dispose();
    }

    // Variables declaration - do not modify
    private JButton acceptButton;
    private JButton browseButton;
    private JComboBox bsComboBox;
    private JList fileList;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel41;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JTextField qsTextField;
    private JButton readButton;
    private JButton removeButton;
    private JButton saveButton;
    // End of variables declaration//GEN-END:variables
}
