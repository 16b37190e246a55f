/*
 * Lets the user pick files and import them into the current RefractionSession2. showDialog resets
 * confirmed and blocks on the modal dialog, and only the Import button sets confirmed before
 * closing, so a caller can read it afterwards before calling importFiles. importFiles drops files
 * already listed in the project's trace table or rejected by Segy.isFileOK, then hands the rest to
 * a SegyImportAction run by the session.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.StringListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class SegyImportDialog
  extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  protected RefractionSession2 refractionProject = null;
  protected FileChooserWidget  fileChooser;
  protected StringListPanel    fileList;
  /**
   * These initializers read strings at construction time, after class initialization has already
   * run the static block at the end.
   */
  protected JButton            importButton = new JButton( strings[ 5 ] );
  protected JButton            cancelButton = new JButton( strings[ 0 ] );
  public boolean               confirmed = false;
  
  public SegyImportDialog()
  {
    try
    {
      refractionProject = RefractionSession2.getInstance();
      getContentPane().setLayout( new BorderLayout() );
      
      LinearLayoutWidget vBox = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );

      fileChooser = new FileChooserWidget( false, false, 3, strings[ 3 ], this );
      vBox.addComponent( fileChooser, 0 );
      
      fileList = new StringListPanel( strings[ 6 ] );
      vBox.addComponent( fileList, 10 );
      
      LinearLayoutWidget buttonBox = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      buttonBox.addComponent( importButton, 0 );
      buttonBox.addComponent( cancelButton, 0 );
      buttonBox.addStretch( 10 );
      
      importButton.addActionListener( this );
      cancelButton.addActionListener( this );
      
      getContentPane().add( vBox, strings[ 10 ] );
      getContentPane().add( buttonBox, strings[ 9 ] );
      
      setModalityType( ModalityType.APPLICATION_MODAL );
      // The window button only hides the dialog, and pack sizes it to its contents; it is not
      // shown here, since showDialog does that.
      setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );
      pack();
      setTitle( strings[ 1 ] );
      setLocationRelativeTo( null );
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }
  }
  
  public ArrayList<String> getSelectedFiles()
  {
    return fileList.getItems();
  }
  
  public String getFilePath()
  {
    return fileChooser.getPath();
  }
  
  public void showDialog()
  {
    try
    {
      // Reset first so that closing through Cancel or the window button leaves confirmed false.
      confirmed = false;
      setVisible( true );
      requestFocus();
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }
  }
  
  @Override public void handleGenericObjectListener( Object sender, Object data )
  {
    
  }
  
  /**
   * Returns false when no file survives the checks or an exception occurs, and true once the
   * action has been handed to the session. For example, with selections a and b where a already
   * appears in the trace table, only b is imported, provided Segy accepts it.
   */
  public boolean importFiles()
  {
    // If this is null, the loop breaks on its first file, goodFiles stays empty and the error
    // message is shown.
    RefractionSession2[] eventB = AppRegistry.AppStarterInstance.sessions();
    
    try
    {
      SegyImportAction action = new SegyImportAction();
      
      action.parameters.string_put( strings[ 11 ], fileChooser.getPath() );
      
      ArrayList<String> selectedFiles = getSelectedFiles();
      ArrayList<String> goodFiles = new ArrayList();
      Iterator<String> fileIterator = selectedFiles.iterator();
      
      while ( fileIterator.hasNext() )
      {
        String fullFileName = fileIterator.next();
        boolean isDuplicate = false;
        
        // The trace table is re-read from the project path for every selected file, and both
        // column indexes are looked up each time.
        String traceFilePath = RefractionSession2.getInstance().projectPath() + "";
        Table_Abstract traceFileTable = Table_Memory.readTable( traceFilePath, strings[8] );
        int colIndex1 = traceFileTable.column_indexOfColumn( strings[2] );
        int colIndex2 = traceFileTable.column_indexOfColumn( strings[4]  );
        
        // without a session list no file is accepted
        if ( eventB == null )
          break;
        
        for ( int r = 0; r < traceFileTable.row_count(); ++r )
        {
          // Joins the two column values in that order and compares the result case-insensitively
          // with the selected path; one matching row is enough to mark a duplicate.
          String tableFileName = traceFileTable.getString( r, colIndex2 ) + "" + traceFileTable.getString( r, colIndex1 );
          if ( tableFileName.equalsIgnoreCase( fullFileName ) )
            isDuplicate = true;
        }
        
        // The file is opened through Segy even when it is a duplicate; it is kept only when
        // isFileOK passes and no row matched.
        Segy segyFile = new Segy();
        segyFile.setFileName( fullFileName, true );
        
        if ( (segyFile.isFileOK()) && ( isDuplicate == false ))
          goodFiles.add( fullFileName );
      }
      
      // An empty selection also ends here, since the loop then adds nothing.
      if ( goodFiles.size() < 1 )
      {
        JOptionPane.showMessageDialog( null, strings[ 7 ], strings[ 13 ], JOptionPane.ERROR_MESSAGE );
        return false;
      }
      
      // Only the filtered list is passed, alongside the chooser path stored before the loop.
      action.parameters.stringList_put( strings[ 12 ], goodFiles );
      
      refractionProject.performAction( action );
      
      return true;
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
      return false;
    }
  }
  
  @Override public void actionPerformed( ActionEvent e )
  {
    try
    {
      // Import only sets confirmed and closes the dialog; the import itself happens when
      // importFiles is called.
      if ( e.getSource() == importButton )
      {
        confirmed = true;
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
    String[] decoded = new String[14];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 6;
    int position = -1;
    int seed = 98;
    boolean secondBlock = false;
    while ( packedLength > 0 )
    {
      position++;
      // Each segment is read starting one past the previous length character, as position was left
      // on it.
      char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
      for ( int index = 0; index < chars.length; index++ )
      {
        int mask;
        switch ( index % 7 )
        {
          case 0:
            mask = 17;
            break;
          case 1:
            mask = 39;
            break;
          case 2:
            mask = 127;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 53;
            break;
          case 5:
            mask = 71;
            break;
          default:
            mask = 122;
            break;
        }
        // Each character is XORed with seed ^ mask; the mask follows index mod 7, and the seed
        // changes from 98 to 60 when the second block starts.
        chars[index] = (char) ( chars[index] ^ ( seed ^ mask ) );
      }
      decoded[count++] = new String( chars ).intern();
      position += segmentLength;
      if ( position < packedLength )
      {
        segmentLength = packed.charAt( position );
        continue;
      }
      // After the first block is exhausted, the loop resets position and uses 8 as the second
      // block's first segment length; exhausting the second block ends it.
      if ( secondBlock )
        break;
      packed = "";
      packedLength = packed.length();
      segmentLength = 8;
      position = -1;
      seed = 60;
      secondBlock = true;
    }
    strings = decoded;
  }
}
