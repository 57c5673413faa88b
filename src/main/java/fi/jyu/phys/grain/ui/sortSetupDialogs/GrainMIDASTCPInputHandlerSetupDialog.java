/*
 * Edits two integer settings, a server port and a queue size, kept as MIDAS_INPUT_PORT and
 * MIDAS_INPUT_SIZE in the user preference node /grain. The constructor builds the widgets, opens
 * the node and then fills both text fields from it. OK parses both fields and writes them back
 * before closing. Cancel and the window's close box dispose the dialog without writing, so typed
 * edits are dropped. setVisible centres the dialog each time it is shown.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * UI dialog for MIDAS TCP input stream parameters.
  */
public class GrainMIDASTCPInputHandlerSetupDialog extends JDialog
{
  /**
   * Preference node /grain under the user root, read by getData and written by setData; it is
   * assigned in the constructor before getData first uses it.
   */
  Preferences up;
  
  public GrainMIDASTCPInputHandlerSetupDialog( final Frame parent, boolean modal )
  {
    super( parent, modal );
    
    initComponents();
    
    // Opened after initComponents because getData, called next, writes into text fields that
    // initComponents creates; getInt returns the given default when a key is missing or its stored
    // text is not an int.
    up = Preferences.userRoot().node("/grain");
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
    portTextField = new JTextField();
    jPanel31 = new JPanel();
    jLabel11 = new JLabel();
    sizeTextField = new JTextField();
    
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
    
    jPanel2.setBorder( BorderFactory.createTitledBorder( "MIDAS TCP Input Handler Configuration" ) );
    jPanel2.setLayout( new BoxLayout( jPanel2, BoxLayout.Y_AXIS ) );
    
    jPanel3.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel1.setText( "Server port:" );
    // Both labels share a 100-pixel width so the two text fields start at the same x position.
    jLabel1.setPreferredSize( new Dimension( 100, 15 ) );
    jPanel3.add( jLabel1 );
    
    portTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    portTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel3.add( portTextField );
    
    jPanel2.add( jPanel3 );
    
    jPanel31.setPreferredSize( new Dimension( 243, 34 ) );
    jPanel31.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    
    jLabel11.setText( "Queue size:" );
    jLabel11.setPreferredSize( new Dimension( 100, 15 ) );
    jPanel31.add( jLabel11 );
    
    sizeTextField.setHorizontalAlignment( SwingConstants.TRAILING );
    sizeTextField.setPreferredSize( new Dimension( 100, 28 ) );
    jPanel31.add( sizeTextField );
    
    jPanel2.add( jPanel31 );
    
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
    // With no stored values the fields show 10305 and 1000.
    portTextField.setText( Integer.toString( up.getInt( "MIDAS_INPUT_PORT", 10305 ) ) );
    sizeTextField.setText( Integer.toString( up.getInt( "MIDAS_INPUT_SIZE", 1000 ) ) );
  }
  
  /**
   * Both numbers are read before a key is written. Empty or non-numeric text makes parseInt throw
   * NumberFormatException, so nothing is stored, and the OK handler shows an error.
   */
  private void setData()
  {
    // parseInt does not strip blanks, so text such as " 10305" with a leading space also reaches
    // the error path.
    int port = Integer.parseInt( portTextField.getText() ), size = Integer.parseInt( sizeTextField.getText() );
    up.putInt( "MIDAS_INPUT_PORT", port );
    up.putInt( "MIDAS_INPUT_SIZE", size );
  }
  
  public void setVisible( boolean show )
  {
    if( show )
    {
      // centre the dialog on the screen
      Dimension WindowSize = getSize();
      Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
      
      // Integer division of the free space: a 300x150 dialog on a 1920x1080 screen is placed at x
      // = (1920-300)/2 = 810, y = (1080-150)/2 = 465.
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
      JOptionPane.showMessageDialog( this, "Port and queue size must be whole numbers!", "Error", JOptionPane.ERROR_MESSAGE );
      return;
    }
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
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel31;
  private JTextField portTextField;
  private JTextField sizeTextField;  
}
