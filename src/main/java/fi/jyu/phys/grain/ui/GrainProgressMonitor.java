package fi.jyu.phys.grain.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A dialog with a message, an indeterminate progress bar and a Cancel button, shown while a
 * long job runs. The job's owner polls getReturnStatus() and closes the dialog with doClose().
 */
public class GrainProgressMonitor extends JDialog {
  /** A return status code - returned if Cancel button has been pressed */
  public static final int RET_CANCEL = 0;
  /** A return status code - the job has not been cancelled */
  public static final int RET_OK = 1;

  /** Set by Cancel or doClose(), polled from the job owner's thread. */
  private volatile int returnStatus = RET_OK;

  /** Creates new form GrainProgressMonitor */
  public GrainProgressMonitor(Frame parent, boolean modal) {
    // The owner must still call setVisible(true) itself; the dialog is only built and sized here.
    super(parent, modal);
    initComponents();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    messageLabel = new JLabel();
    progressBar = new JProgressBar();
    jPanel1 = new JPanel();
    cancelButton = new JButton();

    messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    getContentPane().add(messageLabel, BorderLayout.NORTH);

    // Indeterminate, so the bar shows activity only and never a fraction done.
    progressBar.setIndeterminate(true);
    getContentPane().add(progressBar, BorderLayout.CENTER);

    jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Cancel only records RET_CANCEL and closes the dialog; the job keeps running until its
        // owner polls getReturnStatus().
        doClose(RET_CANCEL);
      }
    });

    jPanel1.add(cancelButton);

    getContentPane().add(jPanel1, BorderLayout.SOUTH);

    pack();
  }

  /** Sets the window title and the message. */
  public void setTitleMessage(String title, String message) {
    setTitle(title);
    messageLabel.setText(message);
    // Packed again so the dialog grows or shrinks to fit the new message.
    pack();
  }

  /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
  public int getReturnStatus() {
    return returnStatus;
  }

  /**
   * Sets the return status and closes the dialog. The owner calls this from its own thread,
   * possibly before a modal setVisible(true) has shown the dialog, so the closing is queued on
   * the event thread: there it runs after the dialog is up.
   */
  public void doClose(int retStatus) {
    // Written before the close is queued, so a poller sees the status even while the dialog is
    // still on screen.
    returnStatus = retStatus;
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Hiding a modal dialog lets its pending setVisible(true) call return in the owner.
          setVisible(false);
          dispose();
        }
      });
  }

  // Variables declaration
  private JButton cancelButton;
  private JPanel jPanel1;
  private JLabel messageLabel;
  private JProgressBar progressBar;
  // End of variables declaration
}
