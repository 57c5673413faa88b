/*
 * Edits three file names stored in the user preferences node: the event builder configuration, the
 * gain matching file and the rate meter configuration. The constructor builds the form, then loads
 * the stored names into the fields. Each Browse button opens a file chooser and puts the chosen
 * path into its own row's field. OK writes all three fields and closes the dialog, while Cancel
 * and the close box close it without writing anything. Nothing is parsed or checked, so any text,
 * including an empty field, is accepted.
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
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * UI dialog for the event builder: its configuration file, the gain matching file and the rate
 * meter configuration file.
 */
public class GrainTotalRingBufferSetupDialog extends JDialog
{
  /** The shared "/grain" preferences node; GrainRunSortFrame.loadProperties reads these keys. */
  Preferences up;
  
  public GrainTotalRingBufferSetupDialog( final Frame parent, boolean modal )
  {
    super( parent, modal );
    
    // initComponents must come first, because getData fills the text fields it creates.
    initComponents();
    
    // up must be set before getData reads from it and before browse and setData use it.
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
    confTextField = new JTextField();
    confButton = new JButton();
    jPanel31 = new JPanel();
    jLabel11 = new JLabel();
    gainTextField = new JTextField();
    gainButton = new JButton();
    jPanel32 = new JPanel();
    jLabel12 = new JLabel();
    rateTextField = new JTextField();
    rateButton = new JButton();
    
    setTitle( "Grain - Parser Setup" );
    // The window's close box is routed to closeDialog, the same path Cancel takes.
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent evt )
      {
        closeDialog( evt );
      }
    } );
    
    jPanel1.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
    
    jButton1.setText( "OK" );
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
        closeDialog( null );
      }
    } );
    
    jPanel1.add( jButton2 );
    
    getContentPane().add( jPanel1, BorderLayout.SOUTH );
    
    jPanel2.setBorder( BorderFactory.createTitledBorder( "Event Builder Configuration" ) );
    jPanel2.setLayout( new BoxLayout( jPanel2, BoxLayout.Y_AXIS ) );
    
    jPanel3.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel1.setText( "Configuration:" );
    jLabel1.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel3.add( jLabel1 );
    
    confTextField.setPreferredSize( new Dimension( 300, 28 ) );
    jPanel3.add( confTextField );
    
    confButton.setText( "Browse" );
    // Each Browse button passes its own field, so the single browse method serves all three rows.
    confButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        browse( confTextField );
      }
    } );
    
    jPanel3.add( confButton );
    
    jPanel2.add( jPanel3 );
    
    jPanel31.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel11.setText( "Gain matching:" );
    jLabel11.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel31.add( jLabel11 );
    
    gainTextField.setPreferredSize( new Dimension( 300, 28 ) );
    jPanel31.add( gainTextField );
    
    gainButton.setText( "Browse" );
    gainButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        browse( gainTextField );
      }
    } );
    
    jPanel31.add( gainButton );
    
    jPanel2.add( jPanel31 );
    
    jPanel32.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel12.setText( "Rate meter:" );
    jLabel12.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel32.add( jLabel12 );
    
    rateTextField.setPreferredSize( new Dimension( 300, 28 ) );
    jPanel32.add( rateTextField );
    
    rateButton.setText( "Browse" );
    rateButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent evt )
      {
        browse( rateTextField );
      }
    } );
    
    jPanel32.add( rateButton );
    
    jPanel2.add( jPanel32 );
    
    getContentPane().add( jPanel2, BorderLayout.CENTER );
    
    pack();
  }

  /** Lets the user pick a file for the field, starting in the configs path. */
  private void browse( JTextField field )
  {
    // A new chooser is made on every click, so it does not remember the last folder; it always
    // starts from the configs path.
    JFileChooser fc = new JFileChooser();
    // When no configs path is stored, the start directory is new File(""). If setting the
    // directory throws, only a message is printed and the chooser still opens.
    try { fc.setCurrentDirectory( new File( up.get( GrainConstants.CONFIGS_PATH, "" ) ) ); }
    catch( Exception e ) { System.out.println( "Wrong configs path" ); }
    // The field changes only when the user approves a file; cancelling the chooser leaves the
    // typed text as it was. The stored value is always an absolute path.
    if( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
      field.setText( fc.getSelectedFile().getAbsolutePath() );
  }
  
  /**
   * Fills the fields from stored values; a missing key shows an empty field.
   */
  private void getData()
  {
    // A missing key falls back to "", which leaves the field empty.
    confTextField.setText( up.get( GrainConstants.RINGBUFFER_CONF, "" ) );
    gainTextField.setText( up.get( GrainConstants.GAINMATCH_FILE, "" ) );
    rateTextField.setText( up.get( GrainConstants.RATE_CONFIG, "" ) );
  }
  
  /** Stores the file names as typed or chosen. */
  private void setData()
  {
    // The names are written without checking that the files exist, so an empty field stores an
    // empty string and replaces any earlier value.
    up.put( GrainConstants.RINGBUFFER_CONF, confTextField.getText() );
    up.put( GrainConstants.GAINMATCH_FILE, gainTextField.getText() );
    up.put( GrainConstants.RATE_CONFIG, rateTextField.getText() );
  }
  
  private void jButton1ActionPerformed( ActionEvent evt )
  {
    // There is no try/catch here because setData parses nothing; OK always stores the fields and
    // closes the dialog.
    setData();
    setVisible( false );
    dispose();
  }  
  
  /** Cancel and the close box discard the edits. */
  private void closeDialog( WindowEvent evt )
  {
    // No put call is made, so all three keys keep their earlier values.
    setVisible( false );
    dispose();
  }
  
  private JButton jButton1;
  private JButton jButton2;
  private JButton confButton;
  private JButton gainButton;
  private JButton rateButton;
  private JLabel jLabel1;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel31;
  private JPanel jPanel32;
  private JTextField confTextField;
  private JTextField gainTextField;
  private JTextField rateTextField;
}
