package fi.jyu.phys.grain.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows the count rates of the running sort. Each key of the rate meter configuration is a label
 * and its value a list of channels and ranges, e.g. "352-367,400"; a label's rate is the summed
 * counts of its channels per second. With no keys every channel that counted is shown.
 */
public class GrainRateDialog extends JDialog {
  /** Channels of each label, labels in key order */
  TreeMap<String,ArrayList<Integer>> channels = new TreeMap<String,ArrayList<Integer>>();

  /** Creates new form GrainRateDialog */
  public GrainRateDialog(Frame parent, boolean modal, Properties prop) {
    super(parent, modal);
    initComponents();
    // Parsed once here, so a malformed list throws NumberFormatException out of the constructor.
    // The TreeMap shows labels in alphabetical key order, whatever order the properties file had.
    for (String key : prop.stringPropertyNames())
      channels.put(key, parseChannels(prop.getProperty(key)));
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    jScrollPane1 = new JScrollPane();
    rateTextArea = new JTextArea();

    setTitle("Grain Rates");
    rateTextArea.setEditable(false);
    rateTextArea.setFont(new Font("DejaVu Sans Mono", Font.PLAIN, 11));
    rateTextArea.setRows(20);
    rateTextArea.setColumns(40);
    jScrollPane1.setViewportView(rateTextArea);

    getContentPane().add(jScrollPane1, BorderLayout.CENTER);

    pack();
  }

  /** Reads a list such as "352-367,400" into channel numbers. */
  private ArrayList<Integer> parseChannels(String s) {
    ArrayList<Integer> ret = new ArrayList<Integer>();
    // An empty value splits to one empty item, and parseInt throws on it.
    String[] items = s.split(",");
    for (int i = 0; i < items.length; i++) {
      String[] range = items[i].split("-");
      // "352-367" gives 352 to 367, 16 channels; "400" splits to one element, so first and last
      // are both 400. A reversed range such as "367-352" adds nothing, and a channel listed twice
      // is summed twice.
      int last = Integer.parseInt(range[range.length-1].trim());
      for (int c = Integer.parseInt(range[0].trim()); c <= last; c++) ret.add(c);
    }
    return ret;
  }

  /**
   * Shows the rates from counts gathered over the given time. Called from the sort's timer
   * thread; the text is set on the event thread.
   * @param counts counts of each channel
   * @param seconds time over which they were counted
   */
  public void set(long[] counts, int seconds) {
    // Built on the caller's thread and final so the queued Runnable reads the finished text.
    final StringBuffer text = new StringBuffer();
    // With labels configured, the per-channel listing is skipped and only the labels are shown.
    if (channels.isEmpty()) {
      for (int c = 0; c < counts.length; c++)
        if (counts[c] > 0) text.append("Channel " + c + " : " + (double)counts[c]/seconds + " /s\n");
    }
    for (Map.Entry<String,ArrayList<Integer>> e : channels.entrySet()) {
      long sum = 0;
      // A configured channel at or beyond counts.length throws ArrayIndexOutOfBoundsException.
      for (int c : e.getValue()) sum += counts[c];
      text.append(e.getKey() + " : " + (double)sum/seconds + " /s\n");
    }
    SwingUtilities.invokeLater(new Runnable() {
        public void run() { rateTextArea.setText(text.toString()); }
      });
  }

  // Variables declaration
  private JScrollPane jScrollPane1;
  private JTextArea rateTextArea;
  // End of variables declaration
}
