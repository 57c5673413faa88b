/*
 * Edits the ANSI tape input settings stored in the user preferences node. The constructor builds
 * the form, then loads the stored values into the fields. OK parses both sizes, writes all five
 * keys and closes the dialog, while Cancel and the close box close it without writing anything.
 * The constructor does not show the dialog, so the caller must call setVisible(true). The chosen
 * values are not returned to the caller; they exist only in the preferences.
 */
package fi.jyu.phys.grain.ui.sortSetupDialogs;

import fi.jyu.phys.grain.resources.GrainConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * UI dialog for ANSI tape input parameters: the tape device, the files to read (comma-separated,
 * empty for all), block size, queue size and whether the data is gzipped.
 */
public class GrainANSITapeInputHandlerSetupDialog extends JDialog
{
  /** The shared "/grain" preferences node; GrainRunSortFrame reads the same keys. */
  Preferences up;
  
  public GrainANSITapeInputHandlerSetupDialog( final Frame parent, boolean modal )
  {
    super( parent, modal );
    
    // This must run before getData, which sets text on fields that initComponents creates; if the
    // order were swapped, getData would hit null fields.
    initComponents();
    
    // up is assigned before getData reads from it; setData later writes to the same node.
    up = Preferences.userRoot().node( GrainConstants.GRAIN_ROOT_NODE );
    getData();
  }

  private void initComponents()
  {
    jPanel1 = new JPanel();
    jButton1 = new JButton();
    jButton2 = new JButton();
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    jLabel1 = new JLabel();
    deviceTextField = new JTextField();
    jPanel31 = new JPanel();
    jLabel11 = new JLabel();
    listTextField = new JTextField();
    jPanel32 = new JPanel();
    jLabel12 = new JLabel();
    bsizeTextField = new JTextField();
    jPanel33 = new JPanel();
    jLabel13 = new JLabel();
    qsizeTextField = new JTextField();
    jPanel34 = new JPanel();
    zippedCheckBox = new JCheckBox();
    
    // The close box goes through closeDialog just as Cancel does, so closing the window never
    // writes to the preferences.
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent evt )
      {
        closeDialog( evt );
      }
    } );
    
    jPanel1.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
    
    jButton1.setText( "OK" );
    // OK goes through jButton1ActionPerformed instead of closing directly, so the dialog can stay
    // open when a size does not parse.
    jButton1.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        jButton1ActionPerformed( evt );
      }
    } );
    
    jPanel1.add( jButton1 );
    
    jButton2.setText( "Cancel" );
    jButton2.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        // Cancel passes null, which is harmless because closeDialog never reads its argument.
        closeDialog( null );
      }
    } );
    
    jPanel1.add( jButton2 );
    
    getContentPane().add( jPanel1, BorderLayout.SOUTH );
    
    jPanel2.setBorder( BorderFactory.createTitledBorder( "ANSI Tape Input Handler Configuration" ) );
    // A vertical BoxLayout stacks the row panels top to bottom in the order they are added:
    // device, files, block size, queue size, and the zipped check box.
    jPanel2.setLayout( new BoxLayout( jPanel2, BoxLayout.Y_AXIS ) );
    
    jPanel3.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel1.setText( "Tape device:" );
    // Every label has the same 100-pixel width, so the fields in the left-aligned rows line up in
    // one column.
    jLabel1.setPreferredSize( new Dimension( 100, 15 ) );
    jPanel3.add( jLabel1 );
    
    deviceTextField.setPreferredSize( new Dimension( 200, 28 ) );
    jPanel3.add( deviceTextField );
    
    jPanel2.add( jPanel3 );
    
    jPanel31.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel11.setText( "Files:" );
    jLabel11.setPreferredSize( new Dimension( 100, 15 ) );
    jPanel31.add( jLabel11 );
    
    listTextField.setToolTipText( "File identifiers separated by commas, empty for all files" );
    listTextField.setPreferredSize( new Dimension( 200, 28 ) );
    jPanel31.add( listTextField );
    
    jPanel2.add( jPanel31 );
    
    jPanel32.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel12.setText( "Block size:" );
    jLabel12.setPreferredSize( new Dimension( 100, 15 ) );
    jPanel32.add( jLabel12 );
    
    // The numeric fields are right-aligned, as numbers usually are.
    bsizeTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    bsizeTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel32.add( bsizeTextField );
    
    jPanel2.add( jPanel32 );
    
    jPanel33.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel13.setText( "Queue size:" );
    jLabel13.setPreferredSize( new Dimension( 100, 15 ) );
    jPanel33.add( jLabel13 );
    
    qsizeTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    qsizeTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel33.add( qsizeTextField );
    
    jPanel2.add( jPanel33 );
    
    jPanel34.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    zippedCheckBox.setText( "Zipped data" );
    jPanel34.add( zippedCheckBox );
    
    jPanel2.add( jPanel34 );
    
    getContentPane().add( jPanel2, BorderLayout.CENTER );
    
    // pack sizes the dialog from the preferred sizes set above.
    pack();
  }

  /**
   * Fills the fields from stored values, with the defaults GrainRunSortFrame uses.
   */
  private void getData()
  {
    deviceTextField.setText( up.get( GrainConstants.ANSITAPE_INPUT_DEVICE, "/dev/nst0" ) );
    listTextField.setText( up.get( GrainConstants.ANSITAPE_INPUT_LIST, "" ) );
    // Preferences.getInt returns the default 16384 both when the key is missing and when the
    // stored text is not an int.
    bsizeTextField.setText( Integer.toString( up.getInt( GrainConstants.ANSITAPE_INPUT_BSIZE, 16384 ) ) );
    qsizeTextField.setText( Integer.toString( up.getInt( GrainConstants.ANSITAPE_INPUT_QSIZE, 100 ) ) );
    // getBoolean yields true only for a stored "true", ignoring case; any other value falls back
    // to false.
    zippedCheckBox.setSelected( up.getBoolean( GrainConstants.ANSITAPE_ZIPPED_DATA, false ) );
  }
  
  /**
   * Stores the fields. Non-numeric sizes make parseInt throw NumberFormatException before a key
   * is written, and the OK handler shows an error with the dialog still open.
   */
  private void setData()
  {
    // Integer.parseInt accepts no surrounding spaces. For example, a block size of "16384 " or a
    // queue size of "1e2" throws, and nothing is written, not even the other size even if it was
    // valid.
    int bsize = Integer.parseInt( bsizeTextField.getText() ), qsize = Integer.parseInt( qsizeTextField.getText() );
    up.putInt( GrainConstants.ANSITAPE_INPUT_BSIZE, bsize );
    up.putInt( GrainConstants.ANSITAPE_INPUT_QSIZE, qsize );
    // The device and file list are stored exactly as typed; an empty file list is stored as an
    // empty string.
    up.put( GrainConstants.ANSITAPE_INPUT_DEVICE, deviceTextField.getText() );
    up.put( GrainConstants.ANSITAPE_INPUT_LIST, listTextField.getText() );
    up.putBoolean( GrainConstants.ANSITAPE_ZIPPED_DATA, zippedCheckBox.isSelected() );
  }
  
  private void jButton1ActionPerformed( ActionEvent evt )
  {
    try { setData(); }
    catch( NumberFormatException e )
    {
      // Nothing is stored, and the dialog stays open for a corrected entry.
      JOptionPane.showMessageDialog( this, "Block size and queue size must be whole numbers!", "Error", JOptionPane.ERROR_MESSAGE );
      return;
    }
    // Hiding the dialog ends a modal setVisible(true) in the caller, and dispose then releases the
    // window's native resources.
    setVisible( false );
    dispose();
  }  
  
  /** Cancel and the close box discard the edits. */
  private void closeDialog( WindowEvent evt )
  {
    // No put call is made here, so every key keeps the value it had before the dialog opened.
    setVisible( false );
    dispose();
  }
  
  private JButton jButton1;
  private JButton jButton2;
  private JLabel jLabel1;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel13;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel31;
  private JPanel jPanel32;
  private JPanel jPanel33;
  private JPanel jPanel34;
  private JTextField deviceTextField;
  private JTextField listTextField;
  private JTextField bsizeTextField;
  private JTextField qsizeTextField;
  private JCheckBox zippedCheckBox;
}
