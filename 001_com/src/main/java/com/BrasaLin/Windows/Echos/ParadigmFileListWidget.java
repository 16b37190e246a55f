/*
 * Shows the exportable file records of a survey in a single-selection table with name, line
 * description, size and path columns, and keeps parallel lists of name, size and id for each shown
 * row. loadSurvey clears those lists and the table, then walks the survey's file records, skipping
 * any whose export flag is zero, and looks up each kept file's description among the survey's
 * lines. Callers get the selected row through getSelection, or listen for the property change that
 * valueChanged fires. They then pass that row index to getFileName, getFileSize and getFileId.
 * Errors during construction, loading and selection handling are reported to ExceptionMonitor
 * instead of being thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Echos.EchoFormat;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmFileDescr;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ParadigmFileListWidget extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener,ListSelectionListener  {
  /**
   * Table name, column headers, number pattern, error message and property-change name are all
   * taken from this array, filled once by the static block below.
   */
  static final private String labels[];

  // labels are stored encoded: two segments of length-prefixed chunks, each XOR-decoded with its own key
  static {
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int length = "".length();
    int chunkLength = 4;
    int key = 78;
    boolean lastSegment = false;
    // pos starts at -1 because each pass pre-increments it, which also steps over the length char
    // read after the previous chunk.
    int pos = -1;
    while (length > 0) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0: mask = 74; break;
          case 1: mask = 35; break;
          case 2: mask = 40; break;
          case 3: mask = 118; break;
          case 4: mask = 2; break;
          case 5: mask = 95; break;
          default: mask = 3; break;
        }
        // Each char is XORed with the segment key combined with a mask chosen by the char's
        // position modulo 7.
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // After a chunk, pos points at the char holding the next chunk's length; decoding continues
      // in this segment while data remains.
      if ((pos += chunkLength) < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      // When the first segment runs out the decoder switches to the second segment's data, chunk
      // length and key; running out of the second ends the loop.
      if (lastSegment) break;
      data = "";
      length = "".length();
      chunkLength = 8;
      key = 24;
      pos = -1;
      lastSegment = true;
    }
    labels = decoded;
  }
  
  /**
   * Backing store for the visible table; loadSurvey calls fireTableDataChanged on the adapter
   * after refilling it so the view refreshes.
   */
  protected Table_Abstract table = new Table_Memory();
  protected TableModelAdapter tableModel;
  protected TableWidget tablePane;
  protected int nameColumn,startColumn,idColumn,dateColumn,sizeColumn,lengthColumn,pathColumn;

  /**
   * Entries are added only when a table row is added, so the n-th entry of names, sizes and ids
   * describes the n-th row loaded.
   */
  ArrayList<String> names=new ArrayList<String>();
  ArrayList<Long> sizes=new ArrayList<Long>();
  ArrayList<Integer> ids=new ArrayList<Integer>();
  /**
   * Last row reported by valueChanged, used as the old value of the next property change; -1 means
   * no row.
   */
  int selectedIndex=-1;
  
  public ParadigmFileListWidget(){
    super(Direction.Vertical,3,null);
    try{
      tablePane = new TableWidget();
      this.addComponent(tablePane,10);
      
      table.setName(labels[7]);
      
      nameColumn = table.column_append(labels[4],DataType.Text);
      dateColumn = table.column_append(labels[6],DataType.Text);
      sizeColumn = table.column_append(labels[1],DataType.Text);
      pathColumn = table.column_append(labels[5],DataType.Text);
      
      tableModel = new TableModelAdapter(table);
      tablePane.getTable().setModel(tableModel);
      
      tablePane.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
      tablePane.getTable().getColumnModel().getColumn(startColumn).setMinWidth(130);
      tablePane.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(130);
      tablePane.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(130);
      tablePane.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(130);
      
      tablePane.getTable().setSelectionModel(new SingleRowSelectionModel());
      tablePane.getTable().getSelectionModel().addListSelectionListener(this);
      
      
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Returns the JTable's selected row indexes, or null if reading them throws.
   */
  public int[] getSelectedRows2()
    {
      int ia[] = null;
      try { ia = tablePane.getTable().getSelectedRows(); }
      catch (Exception e) { ia=null; }
      return(ia);
    }
  
  public String getFileName(int index){
    String s="";
    
    // Out-of-range indexes, including -1 for no selection, give an empty name.
    if (index>=0 && index<names.size()) s=names.get(index);
    return s;
  }
  
  public long getFileSize(int index){
    // -1 signals an index outside the loaded rows.
    long size=-1;
    if (index>=0 && index<sizes.size()) size=sizes.get(index);
    return size;
  }
  
  public int getFileId(int index){
    int id=-1;
    // sizes and ids are always cleared and appended together, so the bound taken from sizes also
    // holds for ids.
    if (index>=0 && index<sizes.size()) id=ids.get(index);
    return id;
  }
  
  public void loadSurvey(XtParadigmSurvey survey)
  { selectedIndex=-1;
    try {
      names.clear();
      sizes.clear();
      ids.clear();
      
      tablePane.getTable().clearSelection();
      // Without EchoFormat.environment the load stops after the lists and selection are cleared
      // but before the old table rows are deleted.
      if (EchoFormat.environment == null) throw new Exception(labels[2]);
      while (table.row_count()>0) table.row_delete(0); 


      XtParadigmFileRecList xtfl=survey.getFileRecords();

      DecimalFormat df = new DecimalFormat(labels[0]);
      int fcount=xtfl.getCount();
      int pcount=survey.getLineCount();
      for(int i=0;i<fcount;i++){
        
        XtParadigmFileRec rec = xtfl.getRecord(i);
        rec.getFileType();
        rec.getFileCode();
        int fid = rec.getFileId();
        String fname = rec.getFileName();
        long fileSize = rec.getFileSize();
        long pgySize = rec.getPgySize();
        XtParadigmFileDescr fDescr = rec.getFileDescr();
        // Only records with a nonzero export flag become rows; the others leave no entry in the
        // table or the lists.
        boolean exportable = fDescr.getExportFlag()!=0;
        String pathname = fDescr.getPathname();
        
        if (exportable) {
          // the last line whose id matches the file id supplies the description
          String description = "";
          for (int j=0;j<pcount;j++)
          {
            XtLineInfo ld = survey.getLine(j);
            if (ld.getId()==fid)
            {
              description = ld.getName();
            }
          }
          
          int row=table.row_increment();
          
          table.putString(row, nameColumn, fname);
          
          table.putString(row, dateColumn, description);
            
          // Bytes are divided by 1024³, so 3221225472 bytes gives 3.0 before the DecimalFormat
          // pattern is applied.
          double fsize = fileSize/((double)(1024*1024*1024));
          String s = df.format(fsize);
          table.putString(row, sizeColumn, s);
          
          table.putString(row, pathColumn, pathname);
          
          // The stored size is the pgy size, not the file size shown in the table, so getFileSize
          // can differ from the displayed value.
          sizes.add(pgySize);
          names.add(fname);
          ids.add(fid);
        }
        
      }
      
      tableModel.fireTableDataChanged();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  public int[] getSelection(){
    int[] list = this.getSelectedRows2();
    return list;
  }
  
  @Override
  public void actionPerformed(ActionEvent arg0) {
    
  }
  public void handleGenericObjectListener(Object arg0, Object arg1) {
    
  }
  @Override
  public void valueChanged(ListSelectionEvent arg0) {
	    try{
	      int index=selectedIndex;
	      // getSelectedRow gives -1 when nothing is selected, and listeners receive that as the
	      // new value.
	      selectedIndex=tablePane.getTable().getSelectedRow();
	      
	      // Old and new values are row indexes, which callers can pass to the getters above.
	      firePropertyChange(labels[3],index,selectedIndex);
	    }catch (Exception e){
	      ExceptionMonitor.add(e);
	    }

	  }
  
  
}
