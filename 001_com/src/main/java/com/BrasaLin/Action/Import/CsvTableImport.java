package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;
import guard.ExecutionGuard;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CsvTableImport
  extends ActionBase
{
  public CsvTableImport()
  {
    enabled = true;
    
    title = STRINGS[15];
    usesParameters = false;
    flags = 512;
  }
  
  @Override
  protected void initialize() {}
  
  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    String[] guard = ExecutionGuard.state.tokens();
    try
    {
      String tableName = parameters.string_get(STRINGS[6], STRINGS[14]);
      RefractionSession2 session = RefractionSession2.getInstance();
      
      String csvPath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), STRINGS[17]);
      csvPath = csvPath + "" + tableName + STRINGS[18];
      if (!Tools_FileSystem.exists_file(csvPath))
      {
        errorMessage = STRINGS[16];
        return false;
      }
      monitor.setMessage_Level1(STRINGS[2]);
      BufferedReader reader = new BufferedReader(new FileReader(csvPath));
      String line = reader.readLine();
      if (line == null)
      {
        reader.close();
        JOptionPane.showMessageDialog(null, STRINGS[13], STRINGS[8], 0);
        return false;
      }
      String tablesPath = session.projectPath() + "" + STRINGS[3];
      
      String tableFolder = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), STRINGS[5]);
      
      Table_Abstract table = new Table_Memory();
      table.setName(STRINGS[10]);
      
      ArrayList<String> headers = Tools_Strings.tokenizer_comma(line, true);
      DataType[] columnTypes = new DataType[headers.size()];
      int columnCount = 0;
      
      // A suffix on the header selects the column type; its last two characters are dropped from the name.
      for (String header : headers)
      {
        DataType type = DataType.Float;
        String name = header;
        if (header.endsWith(STRINGS[1]))
        {
          type = DataType.Double;
          name = header.substring(0, header.length() - 2);
        }
        if (header.endsWith(STRINGS[9]))
        {
          type = DataType.Float;
          name = header.substring(0, header.length() - 2);
        }
        if (header.endsWith(STRINGS[11]))
        {
          type = DataType.Int;
          name = header.substring(0, header.length() - 2);
        }
        if (header.endsWith(STRINGS[12]))
        {
          type = DataType.Long;
          name = header.substring(0, header.length() - 2);
        }
        table.column_append(name, type);
        columnTypes[columnCount] = type;
        columnCount++;
        if (guard == null) {
          break;
        }
      }
      TraceTable_Huge traceTable = new TraceTable_Huge(tableFolder, STRINGS[10], table, 8);
      
      line = reader.readLine();
      int importedRows = 0;
      int remainingRows;
      while (true)
      {
        if (line != null)
        {
          ArrayList<String> values = Tools_Strings.tokenizer_improved(line, ',');
          
          int row = table.row_increment();
          remainingRows = 0;
          if (guard == null) {
            break;
          }
          int column = 0;
          while (column < values.size())
          {
            String value = values.get(column);
            if (value != null)
            {
              if (!value.isEmpty()) {
                table.putString(row, column, value);
              } else {
                table.putString(row, column, STRINGS[4]);
              }
            }
            else
            {
              table.putString(row, column, STRINGS[7]);
            }
            column++;
            if (guard == null) {
              break;
            }
          }
          line = reader.readLine();
          try
          {
            if (table.row_count() >= 1000)
            {
              traceTable.appendTable(table);
              
              table.row_clear(false);
            }
          }
          catch (Exception ex)
          {
            throw passThrough(ex);
          }
          try
          {
            importedRows++;
            if (importedRows % 10000 == 0) {
              monitor.setMessage_Level1(STRINGS[0] + Integer.toString(importedRows));
            }
          }
          catch (Exception ex)
          {
            throw passThrough(ex);
          }
          if (guard != null) {
            continue;
          }
        }
        remainingRows = table.row_count();
        break;
      }
      try
      {
        if (remainingRows >= 1)
        {
          traceTable.appendTable(table);
          
          table.row_clear(false);
        }
      }
      catch (Exception ex)
      {
        throw passThrough(ex);
      }
      // The old trace table goes only once the whole file was read; the new one is written in its place.
      session.releaseTraceTable();
      Tools_FileSystem.deletePathIfExists(tablesPath);
      traceTable.finishedAppending(null);
      
      reader.close();
      session.reloadTraceTable();
      
      Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
      return true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      
      errorMessage = ex.getMessage();
      failed = true;
    }
    return false;
  }
  
  private static Exception passThrough(Exception ex)
  {
    return ex;
  }
  
  private static final String[] STRINGS;
  
  // Decodes the string table of this class.
  static
  {
    String[] decoded = new String[19];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\r';
    int position = -1;
    int mask = 24;
    int part = -1;
    while (packedLength > 0)
    {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int key;
        switch (index % 7)
        {
        case 0: 
          key = 47;
          break;
        case 1: 
          key = 69;
          break;
        case 2: 
          key = 46;
          break;
        case 3: 
          key = 28;
          break;
        case 4: 
          key = 17;
          break;
        case 5: 
          key = 78;
          break;
        default: 
          key = 98;
          break;
        }
        chars[index] = ((char)(chars[index] ^ (mask ^ key)));
      }
      decoded[(count++)] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength)
      {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (part == 0) {
        break;
      }
      packed = "";
      packedLength = "".length();
      chunkLength = '\u000e';
      position = -1;
      mask = 77;
      part = 0;
    }
    STRINGS = decoded;
  }
}
