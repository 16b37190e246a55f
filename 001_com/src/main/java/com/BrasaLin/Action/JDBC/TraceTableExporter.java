/*
 * Exports the current session's trace table to a delimited text file under a project subdirectory.
 * execute removes and recreates a temporary subdirectory of the project path, then calls
 * writeTable. writeTable writes a header line of column names, then one line per row with each
 * cell's string value, reporting progress as it goes. Both methods read the shared array from
 * TraceColumnUpdater.getInstances, and on an exception they log it to ExceptionMonitor, copy its
 * message to errorMessage, set failed and return false.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExporter extends ActionBase {

  /**
   * Sets the action's fixed properties. If TraceColumnUpdater holds no shared instances array, it
   * also gives RefractionSession2 a new five-element marker array. The title comes from texts,
   * which the static block has already filled, since it runs before any constructor.
   */
  public TraceTableExporter() {
    super();
    enabled = true;
    RefractionSession2[] guard = TraceColumnUpdater.getInstances();
    title = texts[7];
    usesParameters = false;
    flags = 512;
    if (guard == null) RefractionSession2.setMarkers(new int[5]);
  }

  /**
   * Returns true only after every row has been written and the writer closed. Returns false if the
   * guard array is missing or any step throws.
   */
  protected boolean writeTable(IProgressMonitor progressMonitor) {
    RefractionSession2[] guard = TraceColumnUpdater.getInstances();
    RefractionSession2 session = null;
    ITraceTable traceTable = null;
    BufferedWriter writer;
    try {
      progressMonitor.setMessage_Level1(texts[3]);
      session = RefractionSession2.getInstance();
      traceTable = session.getDataSet().traceTable();

      String projectPath = session.projectPath();
      String tablePath =
          Tools_FileSystem.confirmSubDirectoryExists(projectPath, texts[4]);
      String destinationPath = tablePath + "" + texts[0];

      writer = new BufferedWriter(new FileWriter(destinationPath));
      // Without the shared guard array the header line is left unterminated.
      header:
      {
        // The separator is written before each column except the first, so N columns give N names
        // and N-1 separators.
        for (int colIdx = 0; colIdx < traceTable.column_count(); ++colIdx) {
          if (guard == null) break header;
          if (colIdx >= 1) writer.write(texts[5]);
          writer.write(traceTable.column_name(colIdx));
        }
        writer.newLine();
      }

      // rowCount is a long, so the row index is a long as well.
      for (long row = 0; row < traceTable.rowCount(); ++row) {
        if (guard == null) return false;

        for (int col = 0; col < traceTable.column_count(); ++col) {
          // Cells use a separator from a different texts entry than the header does.
          if (col >= 1) writer.write(texts[2]);
          writer.write(traceTable.getString(row, col));
        }
        writer.newLine();
        // Progress is reported on row 0 and every 1000th row after it. The +1 in the divisor keeps
        // the value below 100: with 4999 rows, row 2000 reports 100*2000/5000 = 40.0.
        if ((row % 1000) == 0) {
          double percentDone = 100.0 * row / (traceTable.rowCount() + 1);
          progressMonitor.setPercentDone(percentDone);
        }
      }
      // Closing flushes the buffered output to the file.
      writer.close();
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      failed = true;
      return false;
    }
  }

  @Override
  protected void initialize() {}

  @Override
  public boolean execute(IProgressMonitor progressMonitor) {
    RefractionSession2 session = null;
    try {
      session = RefractionSession2.getInstance();
      session.getDataSet().traceTable();

      // The temporary directory is deleted and then recreated through confirmSubDirectoryExists,
      // so each export starts with an empty directory.
      String tempDirectoryPath = session.projectPath() + "" + texts[1];
      Tools_FileSystem.deletePathIfExists(tempDirectoryPath);
      tempDirectoryPath =
          Tools_FileSystem.confirmSubDirectoryExists(
              session.projectPath(), texts[1]);
      String stagingPath = tempDirectoryPath + "" + texts[6];
      writeTable(progressMonitor);
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.errorMessage = e.getMessage();
      failed = true;
      return false;
    }
  }
  private static final String[] texts;

  // Decodes the string table.
  static {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\t';
    int pos = -1;
    outer:
    while (true) {
      if (dataLength == 0) { texts = decoded; break outer; }
      int key = 22;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
          int mask;
          switch (idx % 7) {
          case 0:
            mask = 48;
            break;
          case 1:
            mask = 83;
            break;
          case 2:
            mask = 62;
            break;
          case 3:
            mask = 72;
            break;
          case 4:
            mask = 80;
            break;
          case 5:
            mask = 48;
            break;
          default:
            mask = 92;
            break;
          }
          chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (stage) {
        case 0:
          decoded[count++] = value;
          if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            break;
          }
          texts = decoded;
          break outer;
        default:
          decoded[count++] = value;
          if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            continue outer;
          }
          data = "";
          dataLength = "".length();
          chunkLength = '\b';
          pos = -1;
          break;
        }
        key = 115;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }
  }
}
