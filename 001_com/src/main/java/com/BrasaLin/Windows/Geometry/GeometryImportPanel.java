/*
 * Swing panel that merges ASCII geometry tables into SEG-Y trace headers and writes the accepted
 * traces to one output SEG-Y file. The left side holds four file-list tabs, and every change to
 * them is saved into the GeometryData parameter tree. The right side holds the output path, the
 * run button, progress and status labels, and six result tables. Run calls processGeometry, which
 * loads the tables with loadAsciiTable, builds the bin and offset geometries, then streams each
 * file's traces in blocks through processTrace and copyRowValues, which patch header bytes in the
 * shared read buffer. Scale factors, formats, the reject table and the current file and trace
 * fields are instance state that processGeometry sets up before the per-trace methods read them.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Geometry.HierarchyTableBuilder;
import com.BrasaLin.Geometry.OffsetGeometry;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.StringListPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class GeometryImportPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
   /**
    * Shared geometry state that supplies the parameter tree, saves parameters and loads the ASCII
    * format documents.
    */
   protected GeometryData context;

   // File managers
   protected StringListPanel sourceFilesPanel;
   protected StringListPanel receiverFilesPanel;
   protected StringListPanel channelFilesPanel;
   protected StringListPanel offsetFilesPanel;

   // Table displays
   protected TableWidget sourceTablePane;
   protected TableWidget receiverTablePane;
   protected TableWidget channelTablePane;
   protected TableWidget binTablePane;
   protected TableWidget offsetTablePane;
   protected TableWidget outputTablePane;

   // Layouts
   protected LinearLayoutWidget leftLayout;
   protected LinearLayoutWidget rightLayout;

   // Widgets for user interaction
   protected JTextField outputPathField = new JTextField("");
   protected JButton browseButton;
   protected JProgressBar progressBar = new JProgressBar(); // Placed next to the run button in the grid
   protected JButton runButton = new JButton(STRINGS[5]);
   protected JLabel statusLabel = new JLabel(STRINGS[21]);
   protected JLabel summaryLabel = new JLabel(STRINGS[33]);

   // State tracking
   public String lastMessage = "";

   // Internal data structures
   //
   protected Table_Abstract sourceTable;
   protected Table_Abstract receiverTable;
   protected Table_Abstract channelTable;

   protected HierarchyTableBuilder binGeometry;
   protected OffsetGeometry offsetGeometry;

   /**
    * Filled by loadAsciiTable with each existing input file name and its 1-based file number;
    * sourceKeys and receiverKeys are passed on to the geometry builders.
    */
   protected HashMap_Integers<String> sourceKeys = new HashMap_Integers<String>();
   protected HashMap_Integers<String> receiverKeys = new HashMap_Integers<String>();
   protected HashMap_Integers<String> channelKeys = new HashMap_Integers<String>();

   /**
    * Set by readScalars: copyRowValues multiplies columns flagged useXScale by xScale, and
    * processTrace stores xScaleShift in every accepted trace.
    */
   protected double xScale = 1.0;
   protected short xScaleShift = 0;
   /**
    * Offset from the start of each trace, used as is, without the 1-based adjustment that
    * copyRowValues applies to format byte positions.
    */
   protected int xScaleBytePos = 70;

   protected double yScale = 1.0;
   protected short yScaleShift = 0;
   protected int yScaleBytePos = 68;

   /**
    * Formats that map table columns onto trace header bytes; processGeometry loads them and
    * attaches their tables, and processTrace reads them.
    */
   protected AsciiFormat sourceAscii = null;
   protected AsciiFormat receiverAscii = null;

   /**
    * Reject table, with one row for each trace whose source or channel was not found, capped by
    * processTrace.
    */
   protected Table_Abstract outputTable;
   /**
    * Column indexes into outputTable, assigned when processGeometry creates it.
    */
   protected int fileNameColumn = 0;
   protected int traceNumberColumn = 0;
   protected int firstIdColumn = 0;
   protected int secondIdColumn = 0;
   
   // Track current trace for output table
   protected String currentFileName = "";
   protected int currentTraceIndex = 0;
   
   // Track rejected traces
   protected int rejectedCount;
   protected int rejectedSourceCount;
   protected int rejectedReceiverCount;

   /**
    * Builds the left then the right side; an exception goes to ExceptionMonitor and can leave the
    * panel partly built.
    */
   public GeometryImportPanel(GeometryData context_)
   {
      super(JSplitPane.HORIZONTAL_SPLIT);

      try
      {
         context = context_;

         leftLayout = LinearLayoutWidget.vert(3, null);
         rightLayout = LinearLayoutWidget.vert(3, null);

         buildLeftPanel();
         buildRightPanel();

         this.setLeftComponent(leftLayout);
         this.setRightComponent(rightLayout);

      } catch (Exception e) { ExceptionMonitor.add(e); }
   }

   /**
    * Lays out the output-path row with its browse button, the run and progress grid, and a tab for
    * each result table; this panel is the listener for both buttons.
    */
   protected void buildRightPanel()
   {
      try
      {
         // Section for the output path fields
         LinearLayoutWidget layout = rightLayout.createVertical(3, STRINGS[45], 0);

         layout.createLabel(STRINGS[12], 2, 0);
         LinearLayoutWidget ll = layout.createHorizontal(0, null, 0);
         ll.addComponent(new JLabel(STRINGS[17]), 0);
         ll.addComponent(outputPathField, 10);
         browseButton = ll.createButton(STRINGS[19], this, 0);
         // Restores the previously saved output path from the parameter tree.
         outputPathField.setText(context.getParameterTree().string_get(STRINGS[35], ""));

         // Section for the Run Button and the Progress Bar

         GridLayoutWidget gl = layout.createGridLayoutWidget(0, 0);
         // The progress bar sits in the second column beside the run button, with the status and
         // summary labels in the rows below it.
         gl.addSimple(0, runButton, progressBar);
         gl.addSimple(1, new JLabel(" "), statusLabel);
         gl.addSimple(2, new JLabel(" "), summaryLabel);
         runButton.addActionListener(this);

         // Table of results
         JTabbedPane tp = new JTabbedPane();
         sourceTablePane = new TableWidget();
         receiverTablePane = new TableWidget();
         channelTablePane = new TableWidget();
         binTablePane = new TableWidget();
         offsetTablePane = new TableWidget();
         outputTablePane = new TableWidget();
         tp.addTab(STRINGS[15], sourceTablePane);
         tp.addTab(STRINGS[37], receiverTablePane);
         tp.addTab(STRINGS[20], channelTablePane);
         tp.addTab(STRINGS[32], binTablePane);
         tp.addTab(STRINGS[39], offsetTablePane);
         tp.addTab(STRINGS[46], outputTablePane);
         rightLayout.addComponent(tp, 11);

      } catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Creates the four file lists and fills each one from the parameter tree; each list reports its
    * changes to this panel through its broadcaster, only the first allows editing, and none allows
    * reordering.
    */
   protected void buildLeftPanel()
   {
      try
      {
         JTabbedPane leftTabs = new JTabbedPane();

         sourceFilesPanel = new StringListPanel(STRINGS[38]);
         sourceFilesPanel.getBroadcaster().addListener(this);
         sourceFilesPanel.allowEditing = true;
         sourceFilesPanel.allowReordering = false;
         ArrayList<String> list = context.getParameterTree().stringList_get(STRINGS[18]);
         sourceFilesPanel.setItems(list, false);
         leftTabs.addTab(STRINGS[6], sourceFilesPanel);

         receiverFilesPanel = new StringListPanel(STRINGS[14]);
         receiverFilesPanel.getBroadcaster().addListener(this);
         receiverFilesPanel.allowEditing = false;
         receiverFilesPanel.allowReordering = false;
         list = context.getParameterTree().stringList_get(STRINGS[40]);
         receiverFilesPanel.setItems(list, false);
         leftTabs.addTab(STRINGS[2], receiverFilesPanel);

         channelFilesPanel = new StringListPanel(STRINGS[36]);
         channelFilesPanel.getBroadcaster().addListener(this);
         channelFilesPanel.allowEditing = false;
         channelFilesPanel.allowReordering = false;
         list = context.getParameterTree().stringList_get(STRINGS[11]);
         channelFilesPanel.setItems(list, false);
         leftTabs.addTab(STRINGS[0], channelFilesPanel);

         offsetFilesPanel = new StringListPanel(STRINGS[1]);
         offsetFilesPanel.getBroadcaster().addListener(this);
         offsetFilesPanel.allowEditing = false;
         offsetFilesPanel.allowReordering = false;
         list = context.getParameterTree().stringList_get(STRINGS[29]);
         offsetFilesPanel.setItems(list, false);
         leftTabs.addTab(STRINGS[27], offsetFilesPanel);

         leftLayout.addComponent(leftTabs, 10);

      } catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Runs on a change from any of the four lists and writes all four lists back before saving, so
    * the stored parameters always match the panel.
    */
   public void handleGenericObjectListener(Object source, Object data)
   {
      try {
         context.getParameterTree().stringList_put(STRINGS[44], sourceFilesPanel.getItems());
         context.getParameterTree().stringList_put(STRINGS[4], receiverFilesPanel.getItems());
         context.getParameterTree().stringList_put(STRINGS[41], channelFilesPanel.getItems());
         context.getParameterTree().stringList_put(STRINGS[42], offsetFilesPanel.getItems());
         context.saveParameters();

      } catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent evt)
   {
      try
      {
         // Browse only fills the path field; it does not start a run.
         if (evt.getSource() == browseButton)
         {
            String str = Tools_Chooser.getSaveFileName(STRINGS[23]);
            if (str != null) outputPathField.setText(str);
         }

         // A browse click reaches this line and returns here, so only the run button starts
         // processing.
         if (evt.getSource() != runButton) return;

         // Button actions arrive on the Swing event thread, so the UI is blocked until this
         // returns; this is why the progress bar is repainted with paintImmediately.
         processGeometry();

      } catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Parses every file listed under the parameter tkey into a new in-memory table named textName,
    * using the format document of the same name. Two extra Int columns record the file number and
    * line number of each row, and keys receives the file-to-number mapping. Returns null if
    * anything throws.
    */
   protected Table_Abstract loadAsciiTable(String textName, String tkey, String skip, HashMap_Integers<String> keys)
   {
      try
      {
         // Create the empty table
         //
         Table_Abstract result = new Table_Memory();
         result.setName(textName);

         // Create the format
         //
         AsciiFormat af = context.loadDocument(textName);
         af.prepareTable(result);

         int fileColumn = result.column_append(STRINGS[3], DataType.Int);
         int lineColumn = result.column_append(STRINGS[10], DataType.Int);

         // Process all file sources
         //
         int fileNbr = 1;

         ArrayList<String> fileNames = context.getParameterTree().stringList_get(tkey);
         for (String fileName : fileNames)
         {
            // Missing files are skipped without a number, so numbers count only the files that
            // exist: with A, missing B and C, A gets 1 and C gets 2.
            if (!Tools_FileSystem.exists_file(fileName)) continue;
            keys.put(fileName, fileNbr);

            File rf = new File(fileName);
            BufferedReader bf = new BufferedReader(new FileReader(fileName));

            int lineNbr = 1;

            String line = bf.readLine();
            while (line != null)
            {
               // Only lines that begin with skip are parsed; lineNbr still counts every line, so
               // it stays the real 1-based line number in the file.
               if (line.startsWith(skip))
               {
                  af.parseLine(result, line, 0);
                  // Relies on parseLine having appended the new row last, so row_count()-1 is the
                  // row to tag.
                  int ridx = result.row_count();
                  result.putInt(ridx-1, fileColumn, fileNbr);
                  result.putInt(ridx-1, lineColumn, lineNbr);
               }

               line = bf.readLine();
               lineNbr = lineNbr + 1;
            }

            bf.close();
            fileNbr = fileNbr + 1;
         }

         // Finish up and return
         //
         int nbrRows = result.row_count();
         System.out.println(String.format(STRINGS[13], textName, nbrRows));
         return result;

      } catch (Exception e) { ExceptionMonitor.add(e); }

      return null;
   }

   /**
    * Turns the two saved mode parameters into a multiplier and a matching negative scalar for each
    * axis.
    */
   protected void readScalars()
   {
      try
      {
         int xMode = context.getParameterTree().int_get(STRINGS[9], 0);
         int yMode = context.getParameterTree().int_get(STRINGS[16], 0);

         yScale = 1.0;
         yScaleShift = 0;
         // Modes 1 to 3 select a factor of 10, 100 or 1000, and any other mode leaves 1.0 and 0.
         // For example, mode 2 stores a coordinate of 1234.56 as 123456 with a shift of -100,
         // which under the SEG-Y convention means divide by 100.
         if (yMode == 1) { yScale = 10.0; yScaleShift = -10; }
         if (yMode == 2) { yScale = 100.0; yScaleShift = -100; }
         if (yMode == 3) { yScale = 1000.0; yScaleShift = -1000; }

         xScale = 1.0;
         xScaleShift = 0;
         if (xMode == 1) { xScale = 10.0; xScaleShift = -10; }
         if (xMode == 2) { xScale = 100.0; xScaleShift = -100; }
         if (xMode == 3) { xScale = 1000.0; xScaleShift = -1000; }

      } catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Runs the whole import. It clears the views, loads the three tables, builds and checks both
    * geometries, then copies every trace whose source and channel are found, with patched headers,
    * into the output file. It finishes by showing the reject table and a summary.
    */
   protected void processGeometry()
   {
      try
      {
         statusLabel.setText(" ");
         summaryLabel.setText(" ");

         // Old models are cleared first, so a run that stops early does not leave the previous
         // results on show.
         sourceTablePane.getTable().setModel(new DefaultTableModel());
         receiverTablePane.getTable().setModel(new DefaultTableModel());
         channelTablePane.getTable().setModel(new DefaultTableModel());
         binTablePane.getTable().setModel(new DefaultTableModel());
         offsetTablePane.getTable().setModel(new DefaultTableModel());
         outputTablePane.getTable().setModel(new DefaultTableModel());

         // Save the path used for saving processed SEGY
         //
         String path = outputPathField.getText();
         context.getParameterTree().string_put(STRINGS[22], path);
         context.saveParameters();

         // Create the tables, attach them to the context, and display them
         //
         sourceTable = loadAsciiTable(GeometryData.SOURCE_TABLE_NAME, STRINGS[40], "", sourceKeys);
         receiverTable = loadAsciiTable(GeometryData.RECEIVER_TABLE_NAME, STRINGS[11], "", receiverKeys);
         channelTable = loadAsciiTable(GeometryData.CHANNEL_TABLE_NAME, STRINGS[29], "", channelKeys);

         sourceTablePane.getTable().setModel(new TableModelAdapter(sourceTable));
         receiverTablePane.getTable().setModel(new TableModelAdapter(receiverTable));
         channelTablePane.getTable().setModel(new TableModelAdapter(channelTable));

         // Make the bin geometry and display it
         //
         binGeometry = new HierarchyTableBuilder(sourceTable, channelTable, sourceKeys);
         binTablePane.getTable().setModel(new TableModelAdapter(binGeometry.getResultTable()));

         if (!binGeometry.isBuilt())
         {
            statusLabel.setText(STRINGS[30] + binGeometry.getErrorMessage());
            statusLabel.setForeground(Color.red);
            return;
         }

         // Make the offset geometry and display it
         //
         offsetGeometry = new OffsetGeometry(receiverTable, channelTable, receiverKeys);
         offsetTablePane.getTable().setModel(new TableModelAdapter(offsetGeometry.getResultTable()));

         if (!offsetGeometry.isValid())
         {
            statusLabel.setText(STRINGS[28] + offsetGeometry.getErrorMessage());
            statusLabel.setForeground(Color.red);
            return;
         }

         // Create the output table
         //
         outputTable = new Table_Memory();
         outputTable.setName(STRINGS[7]);

         firstIdColumn = outputTable.column_append(STRINGS[31], DataType.Int);
         secondIdColumn = outputTable.column_append(STRINGS[26], DataType.Int);
         fileNameColumn = outputTable.column_append(STRINGS[25], DataType.Text);
         traceNumberColumn = outputTable.column_append(STRINGS[47], DataType.Int);

         // Gather needed parameters
         //
         readScalars();
         sourceAscii = context.loadDocument(STRINGS[15]);
         receiverAscii = context.loadDocument(STRINGS[37]);

         sourceAscii.attachTable(sourceTable);
         receiverAscii.attachTable(receiverTable);

         // Load the segy sources and count the total traces
         //
         ArrayList<String> fileNames = context.getParameterTree().stringList_get(STRINGS[18]);

         ArrayList<Segy> segys = new ArrayList<Segy>();
         int nbrTraces = 0;

         // Files that fail isFileOK are dropped; the trace total of the rest becomes the progress
         // bar maximum.
         for (String fileName : fileNames)
         {
            Segy seg = new Segy();
            seg.setFileName(fileName);

            if (!seg.isFileOK()) continue;
            segys.add(seg);

            nbrTraces = (int) (nbrTraces + seg.traceCount());
         }

         // Try to open the output file for writing
         //
         RandomAccessFile raf = new RandomAccessFile(path, STRINGS[43]);
         if (raf == null) return;

         // The header and the trace size are taken from the first file
         //
         int traceSamples = 0;           // Samples per trace of the first file
         int traceSize = 0;              // Trace size in bytes of the first file
         // Placeholder only; it is replaced once the first file's trace size is known.
         ByteBuffer tracesBuf = ByteBuffer_Shared.buffer(0, 111);
         ByteBuffer traceBuf = null;     // A few traces worth, for writing
         // For example, 4240 bytes per trace gives two buffers of 8,480,000 bytes each.
         int traceGroups = 2000;         // Number of traces to read at once
         byte[] traceBytes = null;
         byte[] traceBytes2 = null;

         boolean writeHeader = true;     // No header written, set at first file
         int nbrGathered = 0;            // Input traces read so far

         progressBar.setMaximum(nbrTraces);
         progressBar.setMinimum(0);
         progressBar.setValue(0);
         progressBar.paintImmediately(0,0,400,30);
         rejectedSourceCount = 0;
         rejectedCount = 0;
         rejectedReceiverCount = 0;
         int nbrTracesRead = 0;
         int nbrTracesPut = 0;

         // Run the SEGY files; files whose trace size differs from the
         // first file are skipped
         //
         for (Segy seg : segys)
         {
            boolean sameTraceSize = true;

            // Write the header from the first file
            //
            if (writeHeader)
            {
               byte[] b1 = seg.ebcdicBytes();
               byte[] b2 = seg.headerBytes();
               raf.write(b1, 0, 3200);
               raf.write(b2, 0, 400);

               traceSamples = seg.samplesPerTrace();
               traceSize = seg.bytesPerTrace();

               int blocksize = traceSize * traceGroups;
               tracesBuf = ByteBuffer_Shared.buffer(0, blocksize);
               tracesBuf.order(seg.binaryHeader().byteOrder);
               traceBytes = tracesBuf.array();

               traceBuf = ByteBuffer.allocate(blocksize);
               traceBuf.order(seg.binaryHeader().byteOrder);
               traceBytes2 = traceBuf.array();

            } else if (seg.bytesPerTrace() != traceSize) {
               sameTraceSize = false;
            }

            if (sameTraceSize)
            {
               currentFileName = seg.fileName();
               RandomAccessFile rafSegy = new RandomAccessFile(seg.fileName(), STRINGS[8]);
               // Reads past the 3600-byte file header so that the next read starts at the first
               // trace; these bytes are overwritten by that read.
               rafSegy.read(tracesBuf.array(), 0, 3600);

               // Read traces and load into buffer
               //
               for (int i = 0; i < seg.traceCount(); )
               {
                  int nbrToRead = Math.min(traceGroups, (int) seg.traceCount() - i);
                  nbrGathered += nbrToRead;
                  int nbrBytes = nbrToRead * traceSize;
                  rafSegy.read(tracesBuf.array(), 0, nbrBytes);
                  int outPutPtr = 0;

                  // Process traces, and copy and pack trace data only when
                  // source and channel are listed in the files.
                  //
                  for (int j = 0; j < nbrToRead; j++)
                  {
                     nbrTracesRead += 1;
                     currentTraceIndex = i + j;
                     
                     int bufPtr = j * traceSize;
                     // Source and channel numbers are the 4-byte integers at offsets 8 and 12 of
                     // each trace, read in the file's byte order.
                     int sourceNumber = tracesBuf.getInt(bufPtr + 8);
                     int channelNumber = tracesBuf.getInt(bufPtr + 12);

                     // processTrace patches the header in place in tracesBuf. Only accepted traces
                     // are copied, packed one after another into traceBuf, so rejected traces
                     // leave no gaps in the output.
                     if (processTrace(sourceNumber, channelNumber, tracesBuf, bufPtr))
                     {
                        for (int k = 0; k < traceSize; k++)
                        {
                           traceBytes2[k + outPutPtr] = traceBytes[k + bufPtr];
                        }
                        nbrTracesPut += 1;
                        outPutPtr = outPutPtr + traceSize;
                     }
                  }

                  progressBar.setValue(nbrGathered);
                  progressBar.paintImmediately(0,0,400,30);

                  // Bulk put to output
                  if (outPutPtr > 0)
                  {
                     raf.write( traceBuf.array(), 0, outPutPtr );
                  }
                  i = i + traceGroups;                // Set up for next loop
               }
               rafSegy.close();
            }
            // Cleared after the first usable file, so that only this file supplies the header and
            // the trace size.
            writeHeader = false;
         } // End of Segy files loop
         raf.close();

         progressBar.setValue(0);
         progressBar.paintImmediately(0,0,400,30);
         outputTablePane.getTable().setModel(new TableModelAdapter(outputTable));
         
         // The summary turns red and adds the source and receiver reject counts when any trace was
         // rejected.
         String msg = String.format(STRINGS[34], nbrTracesRead, nbrTracesPut );
         String msg2 = "";
         summaryLabel.setForeground(Color.blue);
         if (rejectedCount >= 1)
         {
            msg2 = String.format(STRINGS[24], rejectedSourceCount, rejectedReceiverCount);
            summaryLabel.setForeground(Color.red);
         }
         summaryLabel.setText(msg + msg2);

      } catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * Writes one table row's mapped columns into the trace header that starts at outputPos, sized
    * by each format column's data type. Returns false if an exception stops it partway, which can
    * leave only some fields written.
    */
   protected boolean copyRowValues(AsciiFormat asciiFormat, Table_Abstract inputTable, int inputRow, ByteBuffer output, int outputPos)
   {
      try
      {
         for (AsciiFormat.AsciiColumn aCol : asciiFormat.getColumns())
         {
            // A negative tableColumn marks a format column that is not mapped to the table, so it
            // is skipped.
            if (aCol.tableColumn < 0) continue;

            // Shorts
            if (aCol.dataType == DataType.Short)
            {
               // The unscaled value is overridden when a scale flag is set; if both flags are set,
               // the Y scale wins because it is assigned last. Casting keeps only the low 16 bits
               // of the integer part.
               short value = (short) inputTable.getInt(inputRow, aCol.tableColumn);
               if (aCol.useXScale ) value = (short) (xScale * inputTable.getDouble(inputRow, aCol.tableColumn));
               if (aCol.useYScale ) value = (short) (yScale * inputTable.getDouble(inputRow, aCol.tableColumn));
               // Format byte positions are 1-based, so position 73 writes at outputPos + 72.
               output.putShort(outputPos + aCol.bytePosition-1, value);
            }

            // Floats
            if (aCol.dataType == DataType.Float)
            {
               float value  = inputTable.getFloat(inputRow, aCol.tableColumn);
               if (aCol.useXScale) value = (float) (xScale * inputTable.getDouble(inputRow, aCol.tableColumn));
               if (aCol.useYScale) value = (float) (yScale * inputTable.getDouble(inputRow, aCol.tableColumn));
               output.putFloat(outputPos + aCol.bytePosition-1, value);
            }

            // Integers
            if (aCol.dataType == DataType.Int)
            {
               int value = inputTable.getInt(inputRow, aCol.tableColumn);
               if (aCol.useXScale) value = (int) (xScale * inputTable.getDouble(inputRow, aCol.tableColumn));
               if (aCol.useYScale) value = (int) (yScale * inputTable.getDouble(inputRow, aCol.tableColumn));
               output.putInt(outputPos + aCol.bytePosition-1, value);
            }
         }

         return true;

      } catch (Exception e) { ExceptionMonitor.add(e); }

      return false;
   }

   /**
    * Checks one trace against the geometries. If its source or channel is unknown, it records the
    * trace in the reject table and returns false. Otherwise it writes the source row, the receiver
    * row and both scalars into the trace header and returns true. An exception also returns false,
    * which drops the trace.
    */
   protected boolean processTrace(int sourceNumber, int channelNumber, ByteBuffer traces, int tracePosition)
   {
      try
      {
         // List missing source
         if (!binGeometry.getNodeMap().containsKey(sourceNumber))
         {
            rejectedCount += 1;
            rejectedSourceCount += 1;
            // Reject rows stop at 10000, but the counters keep counting, so the summary still
            // gives the full totals.
            if (outputTable.row_count() >= 10000) return false;
            
            int row = outputTable.row_increment();
            outputTable.putString(row, fileNameColumn, currentFileName);
            outputTable.putInt(row, traceNumberColumn, currentTraceIndex + 1);
            outputTable.putInt(row, firstIdColumn, sourceNumber);
            outputTable.putInt(row, secondIdColumn, channelNumber);
            return false;
         }

         // Found a source. Now find a channel
         HierarchyTableBuilder.Node node2 = binGeometry.getNodeMap().get(sourceNumber);
         int offsetRow = offsetGeometry.findOffsetIndex(node2.childRows, channelNumber);

         // List missing channel
         if (offsetRow < 0)
         {
            rejectedCount += 1;
            rejectedReceiverCount += 1;
            if (outputTable.row_count() >= 10000) return false;
            
            int row = outputTable.row_increment();
            outputTable.putString(row, fileNameColumn, currentFileName);
            outputTable.putInt(row, traceNumberColumn, currentTraceIndex + 1);
            outputTable.putInt(row, firstIdColumn, sourceNumber);
            outputTable.putInt(row, secondIdColumn, channelNumber);
            return false;
         }
         
         // Write source and receiver values

         copyRowValues(sourceAscii, sourceTable, node2.parentRow, traces, tracePosition);
         copyRowValues(receiverAscii, receiverTable, offsetRow, traces, tracePosition);

         // Store along trace information on header fields used to scale X,Y
         traces.putShort(tracePosition + xScaleBytePos, xScaleShift);
         traces.putShort(tracePosition + yScaleBytePos, yScaleShift);

         return true;

      } catch (Exception e) { ExceptionMonitor.add(e); }

      return false;
   }
   
  /**
   * Text used for labels, parameter keys and format names throughout the class; it is filled by
   * the static initializer below, which runs at class initialization, before any instance field
   * initializer such as runButton's reads it.
   */
  private static final String[] STRINGS;

  // Decodes the string table
  static
  {
    // Walks data in length-prefixed parts, XORs each character with key combined with a mask
    // chosen by its position modulo 7, and stores each result as one entry. The character after a
    // part gives the next part's length. When data runs out, a single second pass starts with new
    // data, a new key and a new length, and lastPart ends the loop after that pass.
    String[] strings = new String[48];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char partLength = 8;
    int pos = -1;
    int key = 110;
    boolean lastPart = false;
    while (dataLength > 0)
    {
      pos++;
      char[] arrayOfChar = data.substring(pos, pos + partLength).toCharArray();
      for (int n = 0; n < arrayOfChar.length; n++)
      {
        char ch = arrayOfChar[n];
        char mask;
        switch (n % 7)
        {
        case 0: 
          mask = '(';
          break;
        case 1: 
          mask = ']';
          break;
        case 2: 
          mask = '\023';
          break;
        case 3: 
          mask = '9';
          break;
        case 4: 
          mask = '\\';
          break;
        case 5: 
          mask = 'b';
          break;
        default: 
          mask = 'r';
        }
        arrayOfChar[n] = ((char)(ch ^ (key ^ mask)));
      }
      strings[count++] = new String(arrayOfChar).intern();
      pos += partLength;
      if (pos < dataLength)
      {
        partLength = data.charAt(pos);
        continue;
      }
      if (lastPart) break;
      data = "";
      dataLength = data.length();
      partLength = 6;
      pos = -1;
      key = 65;
      lastPart = true;
    }
    STRINGS = strings;
  }
}
