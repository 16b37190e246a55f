/*
 * Lists the lines of a survey in a single-selection table of name, description and numeric id, and
 * lets callers read or set the selection by id. setSurvey records the id of the currently selected
 * row, loads the new survey's lines, then reselects the row with that id or falls back to the
 * first row. The getters read cells of the selected row from the backing table and return an empty
 * string or -1 when nothing is selected. Failures are reported to ExceptionMonitor instead of
 * propagating.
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
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SurveyLineListWidget extends LinearLayoutWidget implements ActionListener,GenericObjectListener.Listener  {
  static final private String labels[];

  // labels are stored encoded: two segments of length-prefixed chunks, each XOR-decoded with its own key
  static {
    String[] decoded = new String[5];
    int count = 0;
    String data = "";
    int length = "".length();
    int chunkLength = 2;
    int key = 4;
    boolean lastSegment = false;
    int pos = -1;
    while (length > 0) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0: mask = 23; break;
          case 1: mask = 30; break;
          case 2: mask = 33; break;
          case 3: mask = 53; break;
          case 4: mask = 36; break;
          case 5: mask = 104; break;
          default: mask = 88; break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (lastSegment) break;
      data = "";
      length = "".length();
      chunkLength = '"';
      key = 89;
      pos = -1;
      lastSegment = true;
    }
    labels = decoded;
  }
  
  protected Table_Abstract table = new Table_Memory();
  protected TableModelAdapter tableModel;
  protected TableWidget tablePane;
  protected int nameColumn,descriptionColumn,valueColumn;

  /**
   * Survey whose lines were last loaded; it is null until setSurvey is called, and loadLines does
   * nothing while it is null.
   */
  XtParadigmSurvey survey=null;
  
  public SurveyLineListWidget(){
    super(Direction.Vertical,3,null);
    try{
      tablePane = new TableWidget();
      this.addComponent(tablePane,10);
      
      table.setName(labels[4]);
      nameColumn = table.column_append(labels[1],DataType.Text);
      descriptionColumn = table.column_append(labels[2],DataType.Text);
      // The id column is declared as Int but is written and read as strings, so getSelectedValue
      // and selectValue parse it back.
      valueColumn = table.column_append(labels[0],DataType.Int);
      tableModel = new TableModelAdapter(table);
      tablePane.getTable().setModel(tableModel);
      tablePane.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(200);
      tablePane.getTable().setSelectionModel(new SingleRowSelectionModel());
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  

  
  public void setSurvey(XtParadigmSurvey newSurvey){
    try{
      // Read before the reload so the same line can be reselected afterwards; it is -1 when
      // nothing was selected.
      int selectedValue=getSelectedValue();
      survey=newSurvey;
      loadLines();
      // selectValue leaves the selection unchanged when no row holds the id, and the check below
      // then picks the first row; with no rows that call throws and is caught below.
      selectValue(selectedValue);
      if (getSelectedRow2()<0) tablePane.getTable().setRowSelectionInterval(0, 0); //select first line if no line found at selectedvalue
    }catch(Exception e){
      ExceptionMonitor.add(e); 
    }
  }
  
  public XtParadigmSurvey getSurvey(){
    return survey;
  }
  
  public int getSelectedRow2()
  { int i = -1;
  try { i = tablePane.getTable().getSelectedRow(); }
  catch (Exception e) { ExceptionMonitor.add(e); i = -1; }
  return(i);
  }
  public String getSelectedName(){
    String s="";
    try{
      int rowIndex=getSelectedRow2();
      if (rowIndex>=0) s=table.getString(rowIndex, nameColumn);
    }catch(Exception e){ 
      ExceptionMonitor.add(e);
    }
    return s;
  }

  public String getSelectedDescription(){
    String s="";
    try{
      int rowIndex=getSelectedRow2();
      if (rowIndex>=0) s=table.getString(rowIndex, descriptionColumn);
    }catch(Exception e){ 
      ExceptionMonitor.add(e);
    }
    return s;
  }
  
  public int getSelectedValue(){
    int ival=-1;
    try{
      int rowIndex=getSelectedRow2();
      if (rowIndex>=0){
        // A cell that does not parse as an integer is reported, and -1 is returned.
        String val=table.getString(rowIndex, valueColumn);
        ival=Integer.parseInt(val);
      }
    }catch(Exception e){ 
      ExceptionMonitor.add(e);
    }    
    return ival;
  }
  
  protected void loadLines(){
    
    try {
      if (survey==null) return;
      
      // A missing EchoFormat.environment stops the load before any row is added.
      if (EchoFormat.environment == null) throw new Exception(labels[3]);
      
      int lcount=survey.getLineCount();
      for(int i=0;i<lcount;i++){
        XtLineInfo line=survey.getLine(i);
        String name=line.getName();
        String description=line.getDescription();
        // The id, cast to int, is the value that setSurvey and selectValue later match on.
        int value=(int) line.getId();
        
        // Rows are appended after any rows already in the table, since nothing here removes
        // earlier rows.
        int row=table.row_increment();
        table.putString(row, nameColumn, name);
        table.putString(row, descriptionColumn, description);
        table.putString(row, valueColumn, Integer.toString(value));
        
        // The view is notified after each appended row, not once at the end.
        tableModel.fireTableDataChanged();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void actionPerformed(final ActionEvent event) {
    
  }
  
  public void handleGenericObjectListener(Object arg0, Object arg1) {
    
  }
  
  public void selectValue(int value){
    try{
      int row=-1;
      int count=table.row_count();
      // the last row holding the value wins
      for(int i=0;i<count;i++){
        String cval=table.getString(i, valueColumn);
        // Any cell that fails to parse ends the whole search, and the selection stays as it was.
        Integer ival=Integer.parseInt(cval);
        if (ival==value) {
          row=i;
        }
      }
      int selectedRow=getSelectedRow2();
      // The selection moves only when a match exists and differs from the current row, so an
      // already selected match triggers no new selection call.
      if (row>=0 && selectedRow!=row) tablePane.getTable().setRowSelectionInterval(row, row);
    }catch(Exception e){ 
      ExceptionMonitor.add(e);
    }
  }
}
