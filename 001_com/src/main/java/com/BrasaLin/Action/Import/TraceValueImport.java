package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;
import guard.ExecutionGuard;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceValueImport
  extends ActionBase
{
  public String columnName = STRINGS[6];
  public String fileName = "";
  public double valueOffset = 0.0D;
  protected Ensemble ensemble;
  protected int traceNumberEntry;
  protected int traceRowEntry;
  protected Table_Abstract shotTable;
  protected int secondKeyColumn;
  protected int firstKeyColumn;
  protected int shotColumn;
  protected ITraceTable traceTable;
  protected int valueColumn;
  
  public TraceValueImport()
  {
    enabled = true;
    
    title = STRINGS[2];
    usesParameters = false;
    flags = 512;
  }
  
  @Override
  protected void initialize() {}
  
  // Loads the ensemble of the shot whose key columns match the given keys.
  protected void selectEnsemble(int firstKey, int secondKey)
    throws Exception
  {
    String[] guard = ExecutionGuard.state.tokens();
    try
    {
      ensemble = null;
      RefractionSession2 session = RefractionSession2.getInstance();
      int row = 0;
      do
      {
        if (row >= shotTable.row_count()) {
          return;
        }
        int second = shotTable.getInt(row, secondKeyColumn);
        int first = shotTable.getInt(row, firstKeyColumn);
        if (guard == null) {
          return;
        }
        if ((second == secondKey) && (first == firstKey))
        {
          int shot = shotTable.getInt(row, shotColumn);
          ensemble = new Ensemble();
          session.ensemble_Shot(ensemble, shot, false);
          EnsembleHeaderDictionary dictionary = ensemble.dictionary();
          traceNumberEntry = dictionary.getEntryIndex(STRINGS[4], STRINGS[9]);
          traceRowEntry = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[1]);
          return;
        }
        row++;
      } while (guard != null);
      return;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  // Stores the value, shifted by the offset, for the given trace of the current ensemble.
  protected void setTraceValue(int traceNumber, float value)
    throws Exception
  {
    String[] guard = ExecutionGuard.state.tokens();
    try
    {
      if (ensemble == null) {
        return;
      }
      value += (float)valueOffset;
      int index = 0;
      do
      {
        if (index >= ensemble.traceCount()) {
          return;
        }
        int number = ensemble.trace(index).header().getInt(traceNumberEntry);
        if (guard == null) {
          return;
        }
        if (number == traceNumber)
        {
          long row = ensemble.trace(index).header().getInt(traceRowEntry);
          traceTable.putFloat(row, valueColumn, value);
          return;
        }
        index++;
      } while (guard != null);
      return;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  @Override
  public boolean execute(IProgressMonitor monitor)
  {
    String[] guard = ExecutionGuard.state.tokens();
    try
    {
      if (!Tools_FileSystem.exists_file(fileName)) {
        return false;
      }
      RefractionSession2 session = RefractionSession2.getInstance();
      shotTable = session.shotTable();
      secondKeyColumn = shotTable.column_indexOfColumn(STRINGS[8]);
      firstKeyColumn = shotTable.column_indexOfColumn(STRINGS[0]);
      shotColumn = shotTable.column_indexOfColumn(STRINGS[3]);
      traceTable = session.getDataset().traceTable();
      valueColumn = traceTable.column_append(columnName, DataType.Float);
      
      monitor.setMessage_Level1(STRINGS[7]);
      // Fill the new column with the no-value marker.
      long row = 0L;
      while (true)
      {
        if (row < traceTable.rowCount())
        {
          traceTable.putFloat(row, valueColumn, -9999.0F);
          if (guard == null) {
            break;
          }
          try
          {
            if (row % 10000L == 0L) {
              monitor.setPercentDone(100.0D * row / traceTable.rowCount());
            }
          }
          catch (Exception ex)
          {
            throw passThrough(ex);
          }
          row += 1L;
          if (guard != null) {
            continue;
          }
        }
        monitor.setPercentDone(0.0D);
        monitor.setMessage_Level1(STRINGS[5]);
        break;
      }
      BufferedReader reader = new BufferedReader(new FileReader(fileName));
      String line = reader.readLine();
      int traceNumber = 1;
      int previousFirst = -9999;
      int previousSecond = -9999;
      while (line != null)
      {
        boolean stop = cancelled;
        if (guard == null) {
          return stop;
        }
        if (stop) {
          break;
        }
        if (!line.startsWith(""))
        {
          ArrayList<String> tokens = Tools_Strings.tokenizer(line);
          if (tokens.size() >= 1)
          {
            if (tokens.get(0).equalsIgnoreCase(""))
            {
              if (tokens.size() == 2)
              {
                float value = Float.parseFloat(tokens.get(1));
                setTraceValue(traceNumber, value);
              }
              traceNumber++;
            }
            if ((tokens.size() == 3) && (tokens.get(0).equalsIgnoreCase("")))
            {
              traceNumber = 1;
              int first = Integer.parseInt(tokens.get(1));
              int second = Integer.parseInt(tokens.get(2));
              selectEnsemble(first, second);
            }
          }
        }
        line = reader.readLine();
        if (guard == null) {
          break;
        }
      }
      reader.close();
      
      traceTable.saveCurrentSection();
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
    String[] decoded = new String[11];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\n';
    int position = -1;
    int mask = 64;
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
          key = 80;
          break;
        case 1: 
          key = 112;
          break;
        case 2: 
          key = 23;
          break;
        case 3: 
          key = 45;
          break;
        case 4: 
          key = 93;
          break;
        case 5: 
          key = 108;
          break;
        default: 
          key = 24;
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
      chunkLength = '\u0007';
      position = -1;
      mask = 40;
      part = 0;
    }
    STRINGS = decoded;
  }
}
