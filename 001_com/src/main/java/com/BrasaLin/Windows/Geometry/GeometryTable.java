package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GeometryTable
{

  protected Ensemble           ensemble;

  protected EnsembleGroupManager     groupManager        = new EnsembleGroupManager();
  protected int                      selectedGroup;
  protected boolean                  hasGroups           = false;

  protected Table_Abstract           groupTable;
  protected int                      groupColumn;
  protected int                      minColumn;
  protected int                      maxColumn;

  protected Table_Abstract           traceTable;
  protected int                      firstKeyColumn;
  protected int                      secondKeyColumn;
  protected int                      thirdKeyColumn;
  protected int                      fourthKeyColumn;
  protected int                      fifthKeyColumn;
  protected int                      firstTimeColumn;
  protected int                      secondTimeColumn;

  protected int                      traceCount = 0;
  protected int                    [] firstKeys = new int[1000];
  protected int                    [] secondKeys = new int[1000];

  public GeometryTable( Ensemble ensemble )
  {

    try
    {
      this.ensemble = ensemble;

      traceTable = new Table_Memory();
      traceTable.setName( strings[13] );
      firstKeyColumn = traceTable.column_append( strings[4], DataType.Int );
      secondKeyColumn = traceTable.column_append( strings[20], DataType.Int );
      thirdKeyColumn = traceTable.column_append( strings[3], DataType.Int );
      fourthKeyColumn = traceTable.column_append( strings[9], DataType.Int );
      fifthKeyColumn = traceTable.column_append( strings[8], DataType.Int );
      firstTimeColumn = traceTable.column_append( strings[24], DataType.Long );
      secondTimeColumn = traceTable.column_append( strings[7], DataType.Int );

      groupTable = new Table_Memory();
      groupTable.setName( strings[17] );
      groupColumn = groupTable.column_append( strings[18], DataType.Int );
      minColumn = groupTable.column_append( strings[19], DataType.Int );
      maxColumn = groupTable.column_append( strings[16], DataType.Int );

    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public Table_Abstract getTraceTable()
  {

    return traceTable;

  }

  public Table_Abstract getGroupTable()
  {

    return groupTable;

  }

  public int getSelectedGroup()
  {

    return selectedGroup;

  }
  
  public void setSelectedGroup( int group )
  {

    selectedGroup = group;
    buildTraceTable();

  }
  
  public boolean isValid()
  {

    return hasGroups;

  }

  public void showGroupLabel( JLabel groupLabel )
  {

    try
    {
      if ( !hasGroups )
      {
        groupLabel.setText( strings[14] );
        groupLabel.setForeground( Color.red );
        return;
      }

      clampSelectedGroup();
      EnsembleGroupManager.GroupInfo group = groupManager.groups.get( selectedGroup );

      groupLabel.setForeground( Color.blue );
      groupLabel.setText( String.format( strings[5], (int) group.key ) );

    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  protected void clampSelectedGroup()
  {

    try
    {
      if ( !hasGroups )
        return;
      
      selectedGroup = Math.max( selectedGroup, 0 );
      selectedGroup = Math.min( selectedGroup, groupManager.groups.size() - 1 );
    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void loadGroups()
  {

    try
    {
      selectedGroup = 0;

      groupManager.setParentEnsemble( ensemble );
      groupManager.prepareGroupsBasedOnInteger( strings[21], strings[18] );
      hasGroups = groupManager.groups.size() > 0;
      if ( !hasGroups )
        return;

      buildGroupTable();
      buildTraceTable();

    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void buildGroupTable()
  {

    try
    {
      groupTable.row_clear( false );
      if ( !hasGroups )
        return;

      for ( int i = 0, imax = groupManager.groups.size(); i < imax; i++ )
      {
        EnsembleGroupManager.GroupInfo group = groupManager.groups.get( i );
        int groupVal = (int) group.key;
        Ensemble ensemble = group.ensemble;

        int traceKey = ensemble.dictionary().getEntryIndex( strings[0], strings[10] );
        int minVal = Integer.MAX_VALUE;
        int maxVal = Integer.MIN_VALUE;
        for ( int j = 0; j < ensemble.traceCount(); j++ )
        {
          EnsembleTrace trace = ensemble.trace( j );
          int value = trace.header().getInt( traceKey );
          minVal = Math.min( minVal, value );
          maxVal = Math.max( maxVal, value );
        }

        int row = groupTable.row_increment();
        groupTable.putInt( row, groupColumn, groupVal );
        groupTable.putInt( row, minColumn, minVal );
        groupTable.putInt( row, maxColumn, maxVal );
      }

    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  public void buildTraceTable()
  {

    try
    {
      traceTable.row_clear( false );
      if ( !hasGroups )
        return;

      clampSelectedGroup();
      EnsembleGroupManager.GroupInfo group = groupManager.groups.get( selectedGroup );
      Ensemble ensemble = group.ensemble;

      ensemble.sortInt( 0, strings[0], strings[10], strings[0], strings[22] );
      traceCount = ensemble.traceCount();
      if( traceCount > firstKeys.length )
      {
        firstKeys = new int[ traceCount + 200 ];
        secondKeys = new int[ traceCount + 200 ];
      }

      int firstKeyColumn = ensemble.dictionary().getEntryIndex( strings[0], strings[10] );
      int secondKeyColumn = ensemble.dictionary().getEntryIndex( strings[0], strings[22] );
      int thirdKeyColumn = ensemble.dictionary().getEntryIndex( strings[0], strings[23] );
      int fourthKeyColumn = ensemble.dictionary().getEntryIndex( strings[0], strings[11] );
      int fifthKeyColumn = ensemble.dictionary().getEntryIndex( strings[12], strings[15] );
      int firstTimeColumn = ensemble.dictionary().getEntryIndex( strings[6], strings[1] );
      int secondTimeColumn = ensemble.dictionary().getEntryIndex( strings[6], strings[2] );
      for ( int i = 0; i < traceCount; i++ )
      {
        int row = traceTable.row_increment();

        Column_Abstract header = ensemble.trace( i ).header();

        int firstKey = header.getInt( firstKeyColumn );
        int secondKey = header.getInt( secondKeyColumn );
        firstKeys[i] = firstKey;
        secondKeys[i] = secondKey;
        
        traceTable.putInt( row, this.firstKeyColumn, header.getInt( firstKeyColumn ) );
        traceTable.putInt( row, this.secondKeyColumn, header.getInt( secondKeyColumn ) );
        traceTable.putInt( row, this.thirdKeyColumn, header.getInt( thirdKeyColumn ) );
        traceTable.putInt( row, this.fourthKeyColumn, header.getInt( fourthKeyColumn ) );
        traceTable.putInt( row, this.fifthKeyColumn, header.getInt( fifthKeyColumn ) );
        traceTable.putLong( row, this.firstTimeColumn, header.getLong( firstTimeColumn ) );
        traceTable.putLong( row, this.secondTimeColumn, header.getLong( secondTimeColumn ) );
      }

    }
    catch ( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  private static final String[] strings;
  // Decodes the string table.
  static
  {
    // @formatter:off
    String[] decoded = new String[25];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\b';
    int position = -1;
    outer:
    while ( true )
    {
      if ( packedLength == 0 ) { strings = decoded; break outer; }
      int key = 93;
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
                chunkLength = '\u0007';
                position = -1;
                break;
            }
            key = 20;
            position++;
            chunk = packed.substring( position, position + chunkLength );
            mode = 0;
            break;
          }
          int mask;
          switch ( index % 7 )
          {
            case 0:
              mask = 7;
              break;
            case 1:
              mask = 29;
              break;
            case 2:
              mask = 119;
              break;
            case 3:
              mask = 40;
              break;
            case 4:
              mask = 16;
              break;
            case 5:
              mask = 57;
              break;
            default:
              mask = 79;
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
