/*
 * Builds a tools menu on a Swing menu bar and sends each item click, through actionPerformed, to
 * one of a set of utility and test actions. The constructor adds only the geometry and
 * project-path items. The other item fields are compared against the event source but are not
 * assigned anywhere in this class. Most actions read the RefractionSession2 singleton for the open
 * project, its database and its bin geometry, and print results to standard output. Labels, paths,
 * queries and format strings come from stringTable, which the static initializer fills when the
 * class loads, before any constructor runs.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.StackBuilder;
import com.BrasaLin.Stack.StackComputer;
import com.BrasaLin.Windows.Refraction.Import.ImportStaticsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ToolMenu implements ActionListener
   {
   /**
    * menu is the top-level menu attached to the bar. The item fields act as identity keys that
    * actionPerformed compares against the event source.
    */
   protected JMenu menu;
   protected JMenuItem toggleItem;
   protected JMenuItem exceptionItem;
   protected JMenuItem bulkItem;
   protected JMenuItem floatTestItem;
   protected JMenuItem importItem;
   protected JMenuItem stackItem;
   protected JMenuItem exportItem;
   protected JMenuItem stackToolItem;
   protected JMenuItem exportTableItem;
   protected JMenuItem matrixTestItem;
   protected JMenuItem emptyItem;
   protected JMenuItem geometryItem;
   protected JMenuItem projectPathItem;
   protected JMenu testMenu;

public ToolMenu(JMenuBar menuBar)
   {
   // stringTable is already filled here, because Java runs the static initializer before any
   // constructor.
   menu = new JMenu(stringTable[33]);
   emptyItem = null;
   testMenu = new JMenu(stringTable[4]);
   try
      {
      // The menu is attached before its items, so if adding an item throws, the menu stays in the
      // bar with the items added so far. The exception is recorded, not rethrown.
      menuBar.add(menu);
      geometryItem = addMenuItem(menu, stringTable[24]);
      projectPathItem = addMenuItem(menu, stringTable[19]);
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Creates an item, appends it to the given menu and registers this object as its listener, so its
 * clicks reach actionPerformed. Returns null if any step throws.
 */
protected JMenuItem addMenuItem(JMenu menu, String text)
   {
   try
      {
      JMenuItem item = new JMenuItem(text);
      menu.add(item);
      item.addActionListener(this);
      return item;
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   return null;
   }

/**
 * The exception is caught by the method's own handler and recorded in ExceptionMonitor, so the
 * method returns normally despite its throws clause.
 */
protected void raiseError() throws Exception
   {
   try
      {
      throw new Exception(stringTable[30]);
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

public void openStackWindow()
   {
   try
      {
      new StackComputer();
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Copies the 3600-byte file header (the SEG-Y textual plus binary header) into three new files. It
 * then reads traces in blocks and appends each trace to the file chosen by the 16-bit value at
 * byte 206 of the trace: 518 goes to the first file, 519 to the second and 520 to the third.
 * Traces with any other value are not written. Returns early when Segy reports the file as not OK.
 */
protected void splitSegy(File segyFile)
   {
   try
      {
      Segy ds = new Segy();
      ds.setFileName(segyFile.getAbsolutePath());
      if(!ds.isFileOK())
         {
         return;
         }
      System.out.println(segyFile.getAbsolutePath());
      Segy_FileHeader header = ds.binaryHeader();
      int trace_length = ds.bytesPerTrace();
      int num_traces = (int)ds.traceCount();
      // Byte offset, within each trace record, of the short that picks the output file.
      int offset = 206;
      // Each output path is the input's file name behind a different prefix from stringTable, so
      // same-named inputs in different folders map to the same outputs.
      String p1_path = stringTable[14] + "" + segyFile.getName();
      String p2_path = stringTable[32] + "" + segyFile.getName();
      String p3_path = stringTable[27] + "" + segyFile.getName();
      ByteBuffer header_buffer = ByteBuffer_Shared.buffer(0, 3600);
      RandomAccessFile raf = new RandomAccessFile(segyFile.getAbsolutePath(), "");
      long trace_bytes = raf.length() - 3600;
      long raf_num_traces = trace_bytes/trace_length;
      // Number of traces per block. The read buffer holds span*trace_length bytes, computed in
      // int.
      int span = 5000;
      RandomAccessFile p1Raf = new RandomAccessFile(p1_path, stringTable[31]);
      RandomAccessFile p2Raf = new RandomAccessFile(p2_path, stringTable[25]);
      RandomAccessFile p3Raf = new RandomAccessFile(p3_path, stringTable[25]);
      // The header is read once and written unchanged at the start of all three outputs.
      raf.read(header_buffer.array(), 0, 3600);
      p1Raf.write(header_buffer.array(), 0, 3600);
      p2Raf.write(header_buffer.array(), 0, 3600);
      p3Raf.write(header_buffer.array(), 0, 3600);
      int buffer_length = span*trace_length;
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, buffer_length);
      // getShort below reads in the byte order the binary header reports.
      buffer.order(header.byteOrder);
      for(int t0 = 0; t0 < num_traces; t0 += span)
         {
         // The last block is clipped. With 12000 traces, blocks start at 0, 5000 and 10000, and
         // the last one has t1 = 11999 and inc = 2000.
         int t1 = t0 + span - 1;
         if(t1 >= num_traces)
            {
            t1 = num_traces - 1;
            }
         int inc = t1 - t0 + 1;
         int num_bytes = inc*trace_length;
         // Trace data starts after the 3600-byte header. The long casts keep the product from
         // overflowing int in large files.
         long seek = 3600 + ((long)t0)*((long)trace_length);
         raf.seek(seek);
         raf.read(buffer.array(), 0, num_bytes);
         // Three passes over the same block, one per value. Each pass writes matching traces in
         // input order, so every output keeps the input's trace order.
         for(int t = 0; t < inc; t++)
            {
            int buffer_offset = t*trace_length;
            short line =  buffer.getShort(buffer_offset + offset);
            if(line == 518)
               {
               p1Raf.write(buffer.array(), buffer_offset, trace_length);
               }
            }
         for(int t = 0; t < inc; t++)
            {
            int buffer_offset = t*trace_length;
            short line =  buffer.getShort(buffer_offset + offset);
            if(line == 520)
               {
               p3Raf.write(buffer.array(), buffer_offset, trace_length);
               }
            }
         for(int t = 0; t < inc; t++)
            {
            int buffer_offset = t*trace_length;
            short line =  buffer.getShort(buffer_offset + offset);
            if(line == 519)
               {
               p2Raf.write(buffer.array(), buffer_offset, trace_length);
               }
            }
         }
      raf.close();
      p1Raf.close();
      p2Raf.close();
      p3Raf.close();
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Calls splitSegy for each direct entry whose absolute path ends with the suffix in
 * stringTable[18]. A path that is not a directory does nothing.
 */
protected void processDirectory(String path)
   {
   try
      {
      File folder = new File(path);
      if(!folder.isDirectory()) return;
      File[] files = folder.listFiles();
      for(File file:files)
         {
         if(file.getAbsolutePath().endsWith(stringTable[18])) splitSegy(file);
         }
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Runs processDirectory on the fixed folder path held in stringTable[11].
 */
protected void processDataFolder()
   {
   try
      {
      processDirectory(stringTable[11]);
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Encodes the float as a 4-byte IBM hex float: byte 0 holds the sign bit and a base-16 exponent
 * biased by 64, and bytes 1 to 3 hold a 24-bit fraction, most significant byte first. It then
 * decodes the bytes with Tools_ByteArray and prints both values. For 1.0, the exponent is (int)(1
 * + 0 + 64) = 65, the fraction is 1/16 = 0.0625 and intFraction is 0x100000, giving bytes 0x41
 * 0x10 0x00 0x00.
 */
protected void writeIbmFloat(float ieee_value, byte[] dataBytes)
   {
   try
      {
      boolean is_negative = false;
      double two = 2.0;
      double si_factor = 16777216;
      // The encoding works on the magnitude, and the sign returns later as bit 7 of the exponent
      // byte. Because ieee_value is negated here, the printout shows the magnitude.
      if(ieee_value < 0)
         {
         is_negative = true;
         ieee_value = -ieee_value;
         }
      // ln(x)/(4 ln 2) is log base 16. Adding 1 before truncating keeps the fraction below 1, and
      // 64 is the bias. For 100, log16 is about 1.66, so the exponent is 66 and the fraction is
      // 100/256 = 0.390625.
      int exponent_16 = (int)(1 + java.lang.Math.log(ieee_value)/(java.lang.Math.log(two)*4) + 64);
      double fraction = ieee_value/Math.pow(16, exponent_16 - 64);
      // Scaling by 2^24 turns the fraction into a 24-bit integer, whose bytes are then taken
      // lowest first.
      int intFraction = (int)(fraction*si_factor);
      int byteFraction0 = intFraction&0xff;
      intFraction = intFraction/256;
      int byteFraction1 = intFraction&0xff;
      intFraction = intFraction/256;
      int byteFraction2 = intFraction&0xff;
      int byteExponent = exponent_16;
      // Adding 128 sets the sign bit of the exponent byte.
      if(is_negative) byteExponent = byteExponent + 128;
      dataBytes[3] = (byte)toSignedByte(byteFraction0);
      dataBytes[2] = (byte)toSignedByte(byteFraction1);
      dataBytes[1] = (byte)toSignedByte(byteFraction2);
      dataBytes[0] = (byte)toSignedByte(byteExponent);
      // count is 1 for the 4-byte array used here, so floatValues[0] holds the decoded value.
      int count = dataBytes.length/4;
      float[] floatValues = new float[count];
      Tools_ByteArray.populateFloatUsingIBM(dataBytes, floatValues);
      float recoveredIbmFloat = floatValues[0];
      double test = fraction*Math.pow(16, exponent_16 - 64);
      System.out.println(
            String.format(
                  stringTable[21],
                  ieee_value,
                  recoveredIbmFloat));
      double d = 0;
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Maps 0 to 255 onto the signed value with the same bit pattern. Values below 128 are unchanged;
 * others return -(256 - x), so 200 gives -56 and 255 gives -1. For 128 the method returns +128,
 * which the caller's byte cast turns into -128.
 */
protected int toSignedByte(int unsigned_int)
   {
   try
      {
      if(unsigned_int < 128)
         {
         byte b = (byte)unsigned_int;
         return b;
         }
      int difference = 256 - unsigned_int;
      byte b = (byte)difference;
      return -b;
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   return 0;
   }

/**
 * Runs writeIbmFloat on positive and negative powers of ten from 1e-5 to 1e5, plus 1e7. Each call
 * overwrites the same 4-byte array, so only the printed lines carry results.
 */
protected void testIbmFloatConversion()
   {
   try
      {
      int count = 1;
      float[] values = new float[count];
      float[] floatValues = new float[count];
      byte[] dataBytes = new byte[4*count];
      float ds = 1;
      writeIbmFloat(1e-5f*ds, dataBytes);
      writeIbmFloat(1e-4f*ds, dataBytes);
      writeIbmFloat(1e-3f*ds, dataBytes);
      writeIbmFloat(1e-2f*ds, dataBytes);
      writeIbmFloat(1e-1f*ds, dataBytes);
      writeIbmFloat(1e0f*ds, dataBytes);
      writeIbmFloat(1e1f*ds, dataBytes);
      writeIbmFloat(1e2f*ds, dataBytes);
      writeIbmFloat(1e3f*ds, dataBytes);
      writeIbmFloat(1e4f*ds, dataBytes);
      writeIbmFloat(1e5f*ds, dataBytes);
      writeIbmFloat(1e7f*ds, dataBytes);
      writeIbmFloat(-1e-5f*ds, dataBytes);
      writeIbmFloat(-1e-4f*ds, dataBytes);
      writeIbmFloat(-1e-3f*ds, dataBytes);
      writeIbmFloat(-1e-2f*ds, dataBytes);
      writeIbmFloat(-1e-1f*ds, dataBytes);
      writeIbmFloat(-1e0f*ds, dataBytes);
      writeIbmFloat(-1e1f*ds, dataBytes);
      writeIbmFloat(-1e2f*ds, dataBytes);
      writeIbmFloat(-1e3f*ds, dataBytes);
      writeIbmFloat(-1e4f*ds, dataBytes);
      writeIbmFloat(-1e5f*ds, dataBytes);
      writeIbmFloat(-1e7f*ds, dataBytes);
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Does nothing when no project is open. For each index from 10 to 989, it queries the session
 * database with a string built from the project name, table name and index. When the result has
 * rows, it exports the result to a file under the project path whose name contains the table name
 * followed by the index, for example 42 for idx 42. That makes 980 queries per call.
 */
protected void exportProjectTables(String projectName, String tableName)
   {
   try
      {
      RefractionSession2 session = RefractionSession2.getSession();
      if(!session.isProjectOpen()) return;
      String projectPath = session.projectPath();
      DatabaseConnection sqlConnection = session.getDatabase();
      for(int idx = 10; idx < 990; idx++)
         {
         String query_string =
               stringTable[29] + projectName
               + stringTable[20] + tableName + stringTable[15]
               + Integer.toString(idx) + stringTable[23];
         Table_Abstract table = sqlConnection.queryTable(tableName, query_string, Pecos.B);
         // An empty result writes no file, so unused indices leave no empty files behind.
         if(table.row_count() > 0)
            {
            String file_path = projectPath + "" + stringTable[0] + tableName + "" + Integer.toString(idx) + stringTable[5];
            table.exportColumn(file_path);
            }
         }
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

protected void placeholder()
   {
   }

/**
 * Only prints the joined path of project path, project name and stringTable parts; no file is
 * opened or checked.
 */
public void printProjectPath()
   {
   try
      {
      String projectPath = RefractionSession2.getSession().projectPath() + "";
      String projectName = RefractionSession2.getSession().projectName();
      String filePath = projectPath + stringTable[17] + "" + projectName + stringTable[6] + stringTable[8];
      System.out.println(filePath);
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Prints the inline and crossline ranges, after passing both Range_Double objects to getRanges
 * with argument 0. It then prints the world coordinates of the origin and of the grid points
 * (inlineMax, crosslineMin), (inlineMin, crosslineMax) and (inlineMax, crosslineMax).
 */
public void printGeometry()
   {
   try
      {
      BinGeometry binSpecs = RefractionSession2.getSession().getGeometry();
      Range_Double inlineRange = new Range_Double();
      Range_Double crosslineRange = new Range_Double();
      binSpecs.getRanges(inlineRange, crosslineRange, 0);
      System.out.println(
            String.format(
                  stringTable[26],
                  inlineRange.rangeMin(),
                  inlineRange.rangeMax()));
      System.out.println(
            String.format(
                  stringTable[12],
                  crosslineRange.rangeMin(),
                  crosslineRange.rangeMax()));
      double inlineAngle = binSpecs.inlineAngle();
      double originX = binSpecs.originX();
      double originY = binSpecs.originY();
      double lineInlineSize = binSpecs.inlineBinSize()*binSpecs.numInline();
      double lineX = binSpecs.getWorldX(binSpecs.inlineMax(), binSpecs.crosslineMin());
      double lineY = binSpecs.getWorldY(binSpecs.inlineMax(), binSpecs.crosslineMin());
      double lineCrosslineSize = binSpecs.crosslineBinSize()*binSpecs.numCrossline();
      double crosslineX = binSpecs.getWorldX(binSpecs.inlineMin(), binSpecs.crosslineMax());
      double crosslineY = binSpecs.getWorldY(binSpecs.inlineMin(), binSpecs.crosslineMax());
      double rightX = binSpecs.getWorldX(binSpecs.inlineMax(), binSpecs.crosslineMax());
      double rightY = binSpecs.getWorldY(binSpecs.inlineMax(), binSpecs.crosslineMax());
      System.out.println(
            String.format(
                  stringTable[2],
                  originX,
                  originY));
      System.out.println(
            String.format(
                  stringTable[16],
                  lineX,
                  lineY));
      System.out.println(
            String.format(
                  stringTable[9],
                  crosslineX,
                  crosslineY));
      System.out.println(
            String.format(
                  stringTable[22],
                  rightX,
                  rightY));
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   }

/**
 * Dispatches on the identity of the event source, so a branch can run only for an item that is
 * assigned to its field and has this object as its listener. Exceptions from any branch go to
 * ExceptionMonitor.
 */
@Override
public void actionPerformed(ActionEvent action)
   {
   try
      {
      // The session is fetched before dispatch but is used only by the export-table and toggle
      // branches.
      RefractionSession2 session = RefractionSession2.getSession();
      if(action.getSource() == matrixTestItem)
         {
         ComplexMatrix_Tools.testConjugateGradientSolution();
         }
      else if(action.getSource() == emptyItem)
         {
         placeholder();
         }
      else if(action.getSource() == exportTableItem)
         {
         // export tables
         if(!session.isProjectOpen()) return;
         // Cancelling the dialog gives null, and an empty entry has length 0; both end the action
         // without exporting.
         String projectName = JOptionPane.showInputDialog(
               null, stringTable[13], stringTable[1], JOptionPane.PLAIN_MESSAGE);
         if(projectName == null)
            {
            return;
            }
         if(projectName.length() < 1)
            {
            return;
            }
         // Exports two tables, one after the other, for the entered project name, each over the
         // full index range.
         exportProjectTables(projectName, stringTable[10]);
         exportProjectTables(projectName, stringTable[3]);
         }
      else if(action.getSource() == toggleItem)
         {
         // The label is set from the new flag value, so after each click the item text matches
         // session.toggled.
         session.toggled = !session.toggled;
         if(session.toggled) toggleItem.setText(stringTable[7]);
         else toggleItem.setText(stringTable[28]);
         }
      else if(action.getSource() == stackToolItem)
         {
         StackBuilder.show();
         }
      else if(action.getSource() == floatTestItem)
         {
         testIbmFloatConversion();
         }
      else if(action.getSource() == stackItem)
         {
         openStackWindow();
         }
      else if(action.getSource() == exportItem)
         {
         processDataFolder();
         }
      else if(action.getSource() == exceptionItem)
         {
         raiseError();
         }
      else if(action.getSource() == importItem)
         {
         // The import runs only when the dialog leaves a non-null importAction, which a new
         // ActionManager then executes.
         ImportStaticsDialog importDialog = new ImportStaticsDialog();
         if(importDialog.importAction != null) new com.BrasaLin.Action.ActionManager().execute(importDialog.importAction);
         }
      else if(action.getSource() == geometryItem)
         {
         printGeometry();
         }
      else if(action.getSource() == projectPathItem) printProjectPath();
      }
   catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
   } 

/**
 * Static holder set and read through setStrings and getStrings. The static initializer sets it to
 * a one-element array before building stringTable.
 */
private static String[] sharedStrings;

public static void setStrings(String[] strings)
   {
   sharedStrings = strings;
   }

public static String[] getStrings()
   {
   return sharedStrings;
   }

/**
 * Returns its argument unchanged.
 */
private static Exception passThrough(Exception e)
   {
   return e;
   }

/**
 * Filled once by the static initializer with 34 entries and indexed throughout the class; an index
 * above 33 would throw.
 */
private static final String[] stringTable;

// Decodes the XOR-encoded string table: two blobs of length-prefixed chunks.
static
   {
   setStrings(new String[1]);
   // Slots are filled in decode order, so stringTable[i] is the i-th decoded chunk across both
   // blobs.
   String[] table = new String[34];
   int count = 0;
   String encoded = "";
   int length = "".length();
   // Starting state for the first blob: first chunk length 8, key 31, and pos at -1 so that the
   // first pos++ reads from index 0.
   char chunk = 8;
   int pos = -1;
   int key = 31;
   boolean lastBlob = false;
   while(length > 0)
      {
      // After the first chunk, this step skips the length character that comes before each chunk.
      pos++;
      char[] chars = encoded.substring(pos, pos + chunk).toCharArray();
      for(int c_idx = 0; c_idx < chars.length; c_idx++)
         {
         int m;
         // The mask cycles through seven values by character index within the chunk and is
         // combined with the blob key. Character 0 of a first-blob chunk is therefore XORed with
         // 31^8 = 23.
         switch(c_idx%7)
            {
            case 0:
               {
               m = 8;
               break;
               }
            case 1:
               {
               m = 31;
               break;
               }
            case 2:
               {
               m = 22;
               break;
               }
            case 3:
               {
               m = 13;
               break;
               }
            case 4:
               {
               m = 100;
               break;
               }
            case 5:
               {
               m = 6;
               break;
               }
            default:
               {
               m = 46;
               }
            }
         chars[c_idx] = (char)(chars[c_idx]^(key^m));
         }
      // intern() makes equal decoded strings share one instance.
      table[count++] = new String(chars).intern();
      pos += chunk;
      // The character at pos is read as the next chunk's length.
      if(pos < length)
         {
         chunk = encoded.charAt(pos);
         continue;
         }
      // After the second blob the loop ends. Otherwise the state is reset for the second blob,
      // with its own first chunk length and key 100.
      if(lastBlob) break;
      encoded = "";
      length = "".length();
      chunk = ')';
      pos = -1;
      key = 100;
      lastBlob = true;
      }
   // The final field is assigned once, only after every chunk has been decoded.
   stringTable = table;
   }
}
