package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
  public ProjectListPanel() {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    table = new Table_Memory();

    titleText = STRINGS[2];
    toolTipText = STRINGS[20];
    helpText = STRINGS[21];
    footerText = STRINGS[11];

    //  create table widget
    try {
      tableWidget = new TableWidget();
      addComponent(tableWidget, 10);

      //  create table columns
      table.setName(STRINGS[25]);
      nameColumn = table.column_append(STRINGS[9], DataType.Text);
      pathColumn = table.column_append(STRINGS[0], DataType.Text);
      titleColumn = table.column_append(STRINGS[35], DataType.Text);
      locationColumn = table.column_append(STRINGS[10], DataType.Text);
      dateColumn = table.column_append(STRINGS[40], DataType.Text);
      versionColumn = table.column_append(STRINGS[29], DataType.Text);
      authorColumn = table.column_append(STRINGS[32], DataType.Text);
      statusColumn = table.column_append(STRINGS[24], DataType.Text);
      sizeColumn = table.column_append(STRINGS[15], DataType.Text);
      typeColumn = table.column_append(STRINGS[8], DataType.Text);
      modeColumn = table.column_append(STRINGS[5], DataType.Text);
      scaleColumn = table.column_append(STRINGS[37], DataType.Text);
      unitsColumn = table.column_append(STRINGS[31], DataType.Text);
      sourceColumn = table.column_append(STRINGS[23], DataType.Text);

      //  assign model to table
      tableModel = new TableModelAdapter(table);
      tableWidget.getTable().setModel(tableModel);
      tableWidget.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
      tableWidget.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(locationColumn).setMinWidth(210);
      tableWidget.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(210);
      tableWidget.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(80);
      tableWidget.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(80);
      tableWidget.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(modeColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(scaleColumn).setMinWidth(100);
      tableWidget.getTable().getColumnModel().getColumn(unitsColumn).setMinWidth(90);
      tableWidget.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(90);

      //  reload list from project directory
      reloadProjects();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  //  button methods

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  //  table retrieval

  protected void reloadProjects() {
    try {
      //  clear table and scan project directory
      table.row_clear(true);
      String topDirectory = SharedApplicationData.staticsProjectPath();
      ArrayList<String> projectList = Tools_FileSystem.subdirectories(topDirectory, false);
      for (String projectFile : projectList) {
        String projectPath = topDirectory + "" + projectFile;
        if (Tools_FileSystem.exists_path(projectPath)) {
          String projectName = projectFile;
          if (projectName.endsWith(STRINGS[39])) {
            int nLength = projectName.length();
            int nExt = STRINGS[26].length();
            int nBeg = 0;
            int nEnd = nLength - nExt;
            projectName = projectName.substring(nBeg, nEnd);
          }

          //  read settings file
          String settingsFile = projectPath + "" + STRINGS[38];
          ParameterTree settings = new ParameterTree();
          settings.read(settingsFile);

          //  create row
          int row = table.row_increment();
          table.putString(row, nameColumn, projectName);
          table.putString(row, titleColumn, settings.string_get(STRINGS[4], STRINGS[41]));
          table.putString(row, locationColumn, settings.string_get(STRINGS[13], STRINGS[33]));
          table.putString(row, dateColumn, settings.string_get(STRINGS[36], STRINGS[1]));
          table.putString(row, versionColumn, settings.string_get(STRINGS[12], STRINGS[14]));
          table.putString(row, authorColumn, settings.string_get(STRINGS[28], STRINGS[33]));
          table.putString(row, statusColumn, settings.string_get(STRINGS[17], STRINGS[33]));
          table.putString(row, sizeColumn, settings.string_get(STRINGS[18], STRINGS[33]));
          table.putString(row, typeColumn, settings.string_get(STRINGS[30], STRINGS[33]));
          table.putString(row, pathColumn, settings.string_get(STRINGS[6], STRINGS[33]));
          table.putString(row, modeColumn, settings.string_get(STRINGS[16], STRINGS[33]));
          table.putString(row, scaleColumn, settings.string_get(STRINGS[7], STRINGS[34]));
          table.putString(row, unitsColumn, settings.string_get(STRINGS[19], STRINGS[22]));
          table.putString(row, sourceColumn, settings.string_get(STRINGS[3], STRINGS[22]));
        }
      }
      tableModel.fireTableDataChanged();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public boolean hasSelection() {
    try {
      int row = tableWidget.getTable().getSelectedRow();
      if ((row >= 0) && (row < table.row_count())) {
        return (true);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return (false);
  }

  //  library data retrieval

  public ArrayList<String> getSelectedProjectNames() {
    ArrayList<String> selected = new ArrayList<String>();
    try {
      
      //  get selected rows
      int[] rows = tableWidget.getTable().getSelectedRows();

      //  process all selected rows
      if (rows != null) {
        for (int rowPosn = 0; rowPosn < rows.length; ++rowPosn) {
          String projectName = table.getString(rows[rowPosn], nameColumn);
          selected.add(projectName);
          System.out.println(STRINGS[27] + projectName);
        }
      }

      } catch (Exception e) {
      ExceptionMonitor.add(e);
      return (new ArrayList<String>());
    }
    return (selected);
  }

  public String getSelectedProjectName() {
    try {
      if (hasSelection()) {
        int row = tableWidget.getTable().getSelectedRow();
        String projectName = table.getString(row, nameColumn);
        return (projectName);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return ("");
  }

  public void handleGenericObjectListener(Object source, Object data) {
  }

  //  widgets

  protected TableWidget tableWidget;
  protected String titleText;
  protected String toolTipText;
  protected String helpText;
  protected String footerText;

  //  data

  protected Table_Abstract table;
  protected TableModelAdapter tableModel;
  protected int nameColumn;
  protected int pathColumn;
  protected int modeColumn;
  protected int locationColumn;
  protected int dateColumn;
  protected int versionColumn;
  protected int authorColumn;
  protected int statusColumn;
  protected int sizeColumn;
  protected int typeColumn;
  protected int scaleColumn;
  protected int unitsColumn;
  protected int sourceColumn;
  protected int titleColumn;

  //  decode the packed string table

  private static final String[] STRINGS;
  static {
    String[] decoded = new String[42];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char segmentLength = '\u0006';
    int position = -1;
    int key = 36;
    boolean lastPart = false;
    while (encoded.length() > 0) {
      position++;
      char[] buffer = encoded.substring(position, position + segmentLength).toCharArray();
      for (int charPosn = 0; charPosn < buffer.length; charPosn++) {
        int mask;
        switch (charPosn % 7) {
          case 0: mask = 72;
            break;
          case 1: mask = 123;
            break;
          case 2: mask = 56;
            break;
          case 3: mask = 13;
            break;
          case 4: mask = 39;
            break;
          case 5: mask = 126;
            break;
          default: mask = 119;
            break;
        }
        buffer[charPosn] = (char)(buffer[charPosn] ^ (key ^ mask));
      }
      decoded[count++] = new String(buffer).intern();
      position += segmentLength;
      if (position < encodedLength) {
        segmentLength = encoded.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }

      //  second block uses another key
      lastPart = true;
      encoded = "";
      encodedLength = "".length();
      segmentLength = '\u0010';
      position = -1;
      key = 94;
    }
    STRINGS = decoded;
  }

}
