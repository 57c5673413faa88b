/*
 * Edits the settings of a MIDAS TCP output link: tape server host and port, a transport mode
 * chosen from 1, 2 or 3, a block size and a queue size, all kept under MIDAS_OUTPUT_* keys in the
 * user preference node /grain. The constructor builds the widgets, adds the three mode items,
 * opens the node and fills every field from it. OK parses the three numeric fields and only then
 * writes all five keys before closing. Cancel and the close box dispose without writing.
 * setVisible centres the dialog whenever it is shown.
 */
package fi.jyu.phys.grain.ui.sortSetupDialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * UI dialog for MIDAS TCP output stream parameters.
 */
public class GrainMIDASTCPOutputHandlerSetupDialog extends JDialog
{
  /**
   * Preference node /grain under the user root, shared by getData and setData and assigned before
   * getData first reads from it.
   */
  Preferences up;
  
  public GrainMIDASTCPOutputHandlerSetupDialog( final Frame parent, boolean modal )
  {
    super( parent, modal );
    
    initComponents();
    
    // The items must exist before getData runs, because setSelectedIndex needs an item at the
    // stored index; list positions 0, 1 and 2 hold the numbers 1, 2 and 3.
    modeComboBox.addItem( new Integer( 1 ) );
    modeComboBox.addItem( new Integer( 2 ) );
    modeComboBox.addItem( new Integer( 3 ) );
    
    up = Preferences.userRoot().node("/grain");
    getData();    
  }

  private void initComponents()
  {
    jPanel1 = new JPanel();
    jButton1 = new JButton();
    jButton2 = new JButton();
    jPanel2 = new JPanel();
    jPanel32 = new JPanel();
    jLabel12 = new JLabel();
    hostTextField = new JTextField();
    jPanel3 = new JPanel();
    jLabel1 = new JLabel();
    portTextField = new JTextField();
    jPanel3111 = new JPanel();
    jLabel1111 = new JLabel();
    modeComboBox = new JComboBox();
    jPanel31 = new JPanel();
    jLabel11 = new JLabel();
    bsizeTextField = new JTextField();
    jPanel311 = new JPanel();
    jLabel111 = new JLabel();
    qsizeTextField = new JTextField();
    
    // Closing the window takes the same path as Cancel, so the close box never saves.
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
        jButton2ActionPerformed( evt );
      }
    } );
    
    jPanel1.add( jButton2 );
    
    getContentPane().add( jPanel1, BorderLayout.SOUTH );
    
    jPanel2.setBorder( BorderFactory.createTitledBorder( "MIDAS TCP Output Handler Configuration" ) );
    jPanel2.setLayout( new BoxLayout( jPanel2, BoxLayout.Y_AXIS ) );
    
    jPanel32.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel12.setText( "Tape Server host:" );
    // All five labels are 120 pixels wide, so the host, port, mode, block size and queue size
    // inputs line up in one column.
    jLabel12.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel32.add( jLabel12 );
    
    hostTextField.setPreferredSize( new Dimension( 200, 28 ) );
    jPanel32.add( hostTextField );
    
    jPanel2.add( jPanel32 );
    
    jPanel3.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel1.setText( "Tape Server port:" );
    jLabel1.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel3.add( jLabel1 );
    
    portTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    portTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel3.add( portTextField );
    
    jPanel2.add( jPanel3 );
    
    jPanel3111.setPreferredSize( new Dimension( 243, 34 ) );
    jPanel3111.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel1111.setText( "Transport mode:" );
    jLabel1111.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel3111.add( jLabel1111 );
    
    modeComboBox.setPreferredSize( new Dimension( 52, 28 ) );
    jPanel3111.add( modeComboBox );
    
    jPanel2.add( jPanel3111 );
    
    jPanel31.setPreferredSize( new Dimension( 243, 34 ) );
    jPanel31.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel11.setText( "Block size:" );
    jLabel11.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel31.add( jLabel11 );
    
    bsizeTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    bsizeTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel31.add( bsizeTextField );
    
    jPanel2.add( jPanel31 );
    
    jPanel311.setPreferredSize( new Dimension( 243, 34 ) );
    jPanel311.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel111.setText( "Queue size:" );
    jLabel111.setPreferredSize( new Dimension( 120, 15 ) );
    jPanel311.add( jLabel111 );
    
    qsizeTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    qsizeTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel311.add( qsizeTextField );
    
    jPanel2.add( jPanel311 );
    
    getContentPane().add( jPanel2, BorderLayout.CENTER );
    
    // pack fixes the dialog at its preferred size, which setVisible later uses to centre it.
    pack();
  }

  private void jButton2ActionPerformed( ActionEvent evt )
  {
    setVisible( false );
    dispose();
  }  
  
  private void getData()
  {
    // getInt and get fall back to the given default when a key is missing; getInt also does so
    // when the stored text is not an int.
    portTextField.setText( Integer.toString( up.getInt( "MIDAS_OUTPUT_PORT", 10305 ) ) );
    qsizeTextField.setText( Integer.toString( up.getInt( "MIDAS_OUTPUT_QSIZE", 1000 ) ) );
    // The default block size is 16*1024 = 16384.
    bsizeTextField.setText( Integer.toString( up.getInt( "MIDAS_OUTPUT_BSIZE", 16*1024 ) ) );
    hostTextField.setText( up.get( "MIDAS_OUTPUT_HOST", "localhost" ) );
    // The stored mode is an index, so the default 0 selects the item showing 1; it must lie in
    // 0..2, since setSelectedIndex throws IllegalArgumentException for any other value.
    modeComboBox.setSelectedIndex( up.getInt( "MIDAS_OUTPUT_MODE", 0 ) );
  }
  
  /**
   * The mode is stored as the list index (0..2), not the displayed number (1..3). If a numeric
   * field holds empty or non-numeric text, parseInt throws NumberFormatException before a key is
   * written, and the OK handler shows an error with the dialog still open.
   */
  private void setData()
  {
    // All three parses run before the first put, so a bad entry in any numeric field leaves every
    // key unchanged, including mode and host; for example, a block size typed as 16k throws and
    // none of the five keys changes.
    int port = Integer.parseInt( portTextField.getText() ), qsize = Integer.parseInt( qsizeTextField.getText() ),
        bsize = Integer.parseInt( bsizeTextField.getText() );
    up.putInt( "MIDAS_OUTPUT_MODE", modeComboBox.getSelectedIndex() );
    up.putInt( "MIDAS_OUTPUT_PORT", port );
    up.putInt( "MIDAS_OUTPUT_QSIZE", qsize );
    up.putInt( "MIDAS_OUTPUT_BSIZE", bsize );
    // The host is stored exactly as typed, with no parsing, so it never leads to the error path.
    up.put( "MIDAS_OUTPUT_HOST", hostTextField.getText() );
  }
  
  public void setVisible( boolean show )
  {
    if( show )
    {
      // centre the dialog on the screen
      Dimension WindowSize = getSize();
      Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
      
      // Integer division of the free space: a 400x250 dialog on a 1280x1024 screen is placed at x
      // = (1280-400)/2 = 440, y = (1024-250)/2 = 387.
      setBounds( (ScreenSize.width - WindowSize.width) / 2, (ScreenSize.height - WindowSize.height) / 2,
          WindowSize.width, WindowSize.height );
    } // if
    
    super.setVisible( show );
  }
  
  private void jButton1ActionPerformed( ActionEvent evt )
  {
    try { setData(); }
    catch( NumberFormatException e )
    {
      // Nothing is stored, and the dialog stays open for a corrected entry.
      JOptionPane.showMessageDialog( this, "Port, queue size and block size must be whole numbers!", "Error", JOptionPane.ERROR_MESSAGE );
      return;
    }
    // Reached only when setData returned normally, that is, after all five keys were written.
    setVisible( false );
    dispose();
  }  
  
  private void closeDialog( WindowEvent evt )
  {
    setVisible( false );
    dispose();
  }
  
  private JButton jButton1;
  private JButton jButton2;
  private JLabel jLabel1;
  private JLabel jLabel11;
  private JLabel jLabel111;
  private JLabel jLabel1111;
  private JLabel jLabel12;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel31;
  private JPanel jPanel311; 
  private JPanel jPanel3111;
  private JPanel jPanel32;
  private JComboBox modeComboBox; 
  private JTextField portTextField;
  private JTextField qsizeTextField;  
  private JTextField bsizeTextField;
  private JTextField hostTextField;  
}
