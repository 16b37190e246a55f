/*
 * Builds and shows a modal settings dialog: a vertical box with a model panel, a directory chooser
 * set to a home subdirectory from SharedApplicationData, a row with options and radio-choice
 * panels, and a file list, plus OK and Cancel buttons underneath. Both buttons only close the
 * dialog. Because the dialog is modal, the constructor does not return until it is closed. The
 * static block at the end fills the string table the constructor reads.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.OptionsPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;
import com.BrasaLin.Windows.Shared.StringListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class RefractionSettingsDialog
  extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  protected JButton           okButton;
  protected JButton           cancelButton;
  protected FileChooserWidget fileChooser;
  protected AppRegistry       modelPanel;
  protected StringListPanel   fileList;
  protected OptionsPanel      optionsPanel;
  protected RadioChoicePanel  controlPanel;
  
  /**
   * Widgets are created before the try block, so a failure there propagates to the caller, while
   * errors during layout and display go to ExceptionMonitor.
   */
  public RefractionSettingsDialog()
  {
    okButton = new JButton( strings[ 8 ] );
    cancelButton = new JButton( strings[ 2 ] );
    modelPanel = new AppRegistry( 3, AppRegistry.AppStarterInstance.Statics );
    fileList = new StringListPanel( strings[ 5 ] ); 
    optionsPanel = new OptionsPanel( 3, strings[ 1 ] );
    controlPanel = new RadioChoicePanel( 3 );
    
    try
    {
      getContentPane().setLayout( new BorderLayout() );
      
      LinearLayoutWidget vBox = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
      vBox.addComponent( modelPanel, 0 );
      
      String initFileDirectory = SharedApplicationData.singleton().homeSubDirectory( strings[ 7 ] );
      fileChooser = new FileChooserWidget( true, 3, strings[ 0 ], this );
      fileChooser.setPath( initFileDirectory );
      vBox.addComponent( fileChooser, 0 );
      
      LinearLayoutWidget hBox = vBox.createLinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null, 0 );
      hBox.addComponent( optionsPanel, 10 );
      hBox.addComponent( controlPanel, 10 );
      vBox.addComponent( fileList, 10 );
      
      LinearLayoutWidget buttonBox = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      
      buttonBox.addComponent( okButton, 0 );
      buttonBox.addComponent( cancelButton, 0 );
      
      okButton.addActionListener( this );
      cancelButton.addActionListener( this );
      
      buttonBox.addStretch( 10 );
      
      getContentPane().add( vBox, strings[ 4 ] );
      getContentPane().add( buttonBox, strings[ 3 ] );
      
      setModalityType( ModalityType.APPLICATION_MODAL );
      setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
      setSize( 650, 700 );
      setTitle( strings[ 6 ] );
      setLocationRelativeTo( null );
      // On this application-modal dialog, setVisible blocks until actionPerformed disposes it or
      // the window is closed.
      setVisible( true );
      requestFocus();
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }
  }
  
  /**
   * Returns true only when the model panel reports valid input and the file list holds at least
   * one item; an exception is logged and treated as invalid, so callers never see it.
   */
  protected boolean validateInput()
  {
    try
    {
      if ( modelPanel.isInputValid() == false )
        return false;
      if ( fileList.getItems().size() < 1 )
        return false;
      
      return true;
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
      return false;
    }
  }
  
  @Override public void handleGenericObjectListener( Object sender, Object data )
  {
    
  }
  
  /**
   * Both buttons dispose the dialog without reading any widget values; events from any other
   * source are ignored.
   */
  @Override public void actionPerformed( ActionEvent e )
  {
    try
    {
      if ( e.getSource() == okButton )
      {
        dispose();
      }
      else if ( e.getSource() == cancelButton )
      {
        dispose();
      }
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }
  }
  private static final String[] strings;

  // Decodes the string table from two packed blocks of length-prefixed segments.
  static
  {
    String[] decoded = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 27;
    int position = -1;
    int seed = 86;
    boolean secondBlock = false;
    while ( packedLength > 0 )
    {
      // Position starts at -1, so the first segment begins at 0. After each segment, the character
      // at position gives the next length and is skipped by this increment.
      position++;
      char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
      for ( int index = 0; index < chars.length; index++ )
      {
        int mask;
        // The mask is chosen by index mod 7 (index 9 gives 9 % 7 = 2, so mask 104) and combined
        // with the current block's seed.
        switch ( index % 7 )
        {
          case 0:
            mask = 46;
            break;
          case 1:
            mask = 33;
            break;
          case 2:
            mask = 104;
            break;
          case 3:
            mask = 40;
            break;
          case 4:
            mask = 122;
            break;
          case 5:
            mask = 1;
            break;
          default:
            mask = 26;
            break;
        }
        chars[index] = (char) ( chars[index] ^ ( seed ^ mask ) );
      }
      decoded[count++] = new String( chars ).intern();
      position += segmentLength;
      if ( position < packedLength )
      {
        segmentLength = packed.charAt( position );
        continue;
      }
      // When the first block runs out, the loop restarts on a second block with first-segment
      // length 18 and seed 59, filling decoded from the next free slot; running out of the second
      // block ends the loop.
      if ( secondBlock )
        break;
      packed = "";
      packedLength = packed.length();
      segmentLength = 18;
      position = -1;
      seed = 59;
      secondBlock = true;
    }
    strings = decoded;
  }
}
