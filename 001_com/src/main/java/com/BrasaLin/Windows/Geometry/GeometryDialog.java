package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Geometry.SettingsStore;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Refraction.AppRegistry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class GeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

  protected AppRegistry ensembleSelector     = new AppRegistry( 3, AppRegistry.AppStarterInstance.Geometry );
  protected JButton           okButton;
  protected JButton           cancelButton;
  protected FileChooserField  firstFileChooser;
  protected FileChooserField  secondFileChooser;
  protected JLabel            statusLabel          = new JLabel( strings[0], JLabel.CENTER );

  public boolean                      confirmed            = false;
  public String               ensembleName;

  public GeometryDialog( Frame parent )
  {

    super( parent, strings[2], true );
    try
    {
      LinearLayoutWidget top = LinearLayoutWidget.vert( 0, null );
      
      top.addComponent( ensembleSelector, 0 );
      ensembleSelector.starterInstance = AppRegistry.AppStarterInstance.Geometry;
      
      ensembleSelector.getBroadcaster().addListener( this );

      GridLayoutWidget grid = top.createGridLayoutWidget( 3, strings[8], 0 );
      firstFileChooser = new FileChooserField( grid, 0, strings[10], this );
      secondFileChooser = new FileChooserField( grid, 1, strings[6], this );

      LinearLayoutWidget bottom = top.createHorizontal( 0, null, 0 );
      okButton = bottom.createButton( strings[1], this, 0 );
      cancelButton = bottom.createButton( strings[5], this, 0 );
      bottom.addComponent( statusLabel, 10 );

      getContentPane().setLayout( new BorderLayout() );
      getContentPane().add( top, strings[9] );

      setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
      pack();
      setSize( getSize().width + 200, getSize().height );
      setLocationRelativeTo( null );
    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  protected void refreshState()
  {

    try
    {
      statusLabel.setForeground( Color.red );
      okButton.setEnabled( false );
      if ( !ensembleSelector.isInputValid() )
      {
        statusLabel.setText( strings[11] );
        return;
      }


      if ( !firstFileChooser.fileExists() )
      {
        statusLabel.setText( strings[4] );
        return;
      }
      
      if ( !secondFileChooser.fileExists() )
      {
        statusLabel.setText( strings[12] );
        return;
      }
      
      statusLabel.setText( strings[13] );
      statusLabel.setForeground( Color.blue );
      okButton.setEnabled( true );

    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void showDialog()
  {

    try
    {
      refreshState();
      setVisible( true );
      requestFocus();
    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void handleGenericObjectListener( Object source, Object action )
  {

    try
    {
      refreshState();
    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void onItemChanged( ItemEvent e )
  {

    try
    {
      refreshState();
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }

  }
  

  protected void runGeometry()
  {

    try
    {
      ensembleName = ensembleSelector.getValue();
      GeometryData geometry = new GeometryData( ensembleName );

      geometry.getParameters().string_put( strings[7], Pecos.VERSION );
      geometry.getParameters().string_put( strings[3], ( new Date() ).toString() );
      
      geometry.putValue( SettingsStore.loaded, firstFileChooser.pathField.getText() );
      geometry.putValue( SettingsStore.versionKey, secondFileChooser.pathField.getText() );
      
      AsciiFormat geometryTable = geometry.loadDocument( SettingsStore.loaded );
      geometryTable.applyPrimaryTypeMode();
      
      geometryTable = geometry.loadDocument( SettingsStore.versionKey );
      geometryTable.applyPrimaryMode();
      
      geometry.saveParameters();
      geometry.saveDocuments();
      
    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void actionPerformed( ActionEvent e )
  {

    try
    {
      refreshState();

      if ( e.getSource() == okButton )
      {
        runGeometry();
        confirmed = true;
        dispose();
        return;
      }

      if ( e.getSource() == cancelButton )
      {
        confirmed = false;
        dispose();
        return;
      }
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }

  }

  protected class FileChooserField implements DocumentListener, ActionListener
  {

    protected GenericObjectListener broadcaster   = new GenericObjectListener();
    public JTextField         pathField   = new JTextField();
    public JLabel             label       = new JLabel();
    public JButton            browseButton= new JButton( browseText );
    public boolean            required    = true;

    protected Color           invalidColor= new Color( 255, 200, 200 );

    public FileChooserField( GridLayoutWidget parent, int row, String title, GenericObjectListener.Listener listener )
    {

      try
      {
        label.setText( title );

        parent.addSimple( row, label, pathField, browseButton, 0, 10, 0 );

        pathField.getDocument().addDocumentListener( this );
        browseButton.addActionListener( this );
        broadcaster.addListener( listener );

        updateBackground();

      }
      catch ( Exception e )
      {
        ExceptionMonitor.add( e );
      }

    }

    public GenericObjectListener getBroadcaster()
    {

      return broadcaster;

    }

    public boolean fileExists()
    {

      try
      {
        return Tools_FileSystem.exists_file( pathField.getText() );
      }
      catch ( Exception ex )
      {
        ExceptionMonitor.add( ex );
      }
      return false;

    }

    public void actionPerformed( ActionEvent e )
    {

      try
      {
        if ( e.getSource() == browseButton )
        {
          String file;
          file = Tools_Chooser.getFileName();
          if ( file != null )
            pathField.setText( file );
        }

      }
      catch ( Exception ex )
      {
        ExceptionMonitor.add( ex );
      }

    }

    protected void updateBackground()
    {

      try
      {
        if ( !required )
        {
          pathField.setBackground( Color.white );
          return;
        }

        if ( !fileExists() )
        {
          pathField.setBackground( invalidColor );
          return;
        }

        pathField.setBackground( Color.white );

      }
      catch ( Exception ex )
      {
        ExceptionMonitor.add( ex );
      }

    }

    public void insertUpdate( DocumentEvent e )
    {

      try
      {
        updateBackground();
        broadcaster.broadcast( this, null );
      }
      catch ( Exception ex )
      {
        ExceptionMonitor.add( ex );
      }

    }

    public void removeUpdate( DocumentEvent e )
    {

      try
      {
        updateBackground();
        broadcaster.broadcast( this, null );
      }
      catch ( Exception ex )
      {
        ExceptionMonitor.add( ex );
      }

    }

    public void changedUpdate( DocumentEvent e )
    {

      try
      {
        updateBackground();
        broadcaster.broadcast( this, null );
      }
      catch ( Exception ex )
      {
        ExceptionMonitor.add( ex );
      }

    }

    private static final String browseText;
    // Decodes the browse button text.
    static
    {
      // @formatter:off
      char[] chars = "".toCharArray();
      int length = chars.length;
      int key = 113;
      int index = 0;
      while ( true )
      {
        if ( length <= index )
        {
          browseText = new String( chars ).intern();
          break;
        }
        int mask;
        switch ( index % 7 )
        {
          case 0:
            mask = 125;
            break;
          case 1:
            mask = 54;
            break;
          case 2:
            mask = 67;
            break;
          case 3:
            mask = 50;
            break;
          case 4:
            mask = 22;
            break;
          case 5:
            mask = 71;
            break;
          default:
            mask = 81;
            break;
        }
        chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
        index++;
      }
      // @formatter:on
    }

  }

  private static final String[] strings;
  // Decodes the string table.
  static
  {
    // @formatter:off
    String[] decoded = new String[14];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    outer:
    while ( true )
    {
      if ( packedLength == 0 ) { strings = decoded; break outer; }
      int key = 48;
      position++;
      String chunk = packed.substring( position, position + chunkLength );
      int mode = -1;
      while ( true )
      {
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        while ( true )
        {
          if ( length <= index )
          {
            String value = new String( chars ).intern();
            switch ( mode )
            {
              case 0:
                decoded[count++] = value;
                if ( ( position += chunkLength ) < packedLength )
                {
                  chunkLength = packed.charAt( position );
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ( ( position += chunkLength ) < packedLength )
                {
                  chunkLength = packed.charAt( position );
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u001c';
                position = -1;
                break;
            }
            key = 73;
            position++;
            chunk = packed.substring( position, position + chunkLength );
            mode = 0;
            break;
          }
          int mask;
          switch ( index % 7 )
          {
            case 0:
              mask = 13;
              break;
            case 1:
              mask = 81;
              break;
            case 2:
              mask = 96;
              break;
            case 3:
              mask = 53;
              break;
            case 4:
              mask = 104;
              break;
            case 5:
              mask = 110;
              break;
            default:
              mask = 29;
              break;
          }
          chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
          index++;
        }
      }
    }
    // @formatter:on
  }

}
