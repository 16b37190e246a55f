package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GeometryListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
    protected GenericObjectListener broadcaster;
    protected JButton refreshButton;
    protected JButton newButton;
    protected JButton importButton;
    protected TableWidget table;
    protected Table_Abstract geometryTable;
    protected TableModelAdapter tableModel;
    protected int nameColumn;
    protected int descriptionColumn;
    protected int dateColumn;
    protected GeometryNameDialog nameDialog;
    protected GeometryDialog openDialog;
    public String selectedName;
    public String selectedValue;
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        outer:
        while (true) {
            if (packedLength == 0) { strings = decoded; break outer; }
            int seed = 4;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                while (position < chars.length) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 94;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (seed ^ mask));
                    position++;
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0015';
                        offset = -1;
                        break;
                }
                seed = 124;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    public GeometryListPanel(GenericObjectListener.Listener listener) {
        super(Direction.Vertical, 3, null);
        this.broadcaster = new GenericObjectListener();
        this.geometryTable = new Table_Memory();
        this.selectedName = "";
        this.selectedValue = "";
        this.openDialog = null;

        try {
            this.broadcaster.addListener(listener);
            LinearLayoutWidget buttonColumn = this.createVertical(3, null, 0);
            this.refreshButton = buttonColumn.createButton(strings[9], this, 0);
            this.newButton = buttonColumn.createButton(strings[10], this, 0);
            this.importButton = buttonColumn.createButton(strings[3], this, 0);
            buttonColumn.addStretch(11);
            this.table = new TableWidget();
            this.addComponent(this.table, 10);
            this.geometryTable.setName(strings[1]);
            this.nameColumn = this.geometryTable.column_append(strings[6], DataType.Text);
            this.descriptionColumn = this.geometryTable.column_append(strings[5], DataType.Text);
            this.dateColumn = this.geometryTable.column_append(strings[11], DataType.Text);
            this.tableModel = new TableModelAdapter(this.geometryTable);
            this.table.getTable().setModel(this.tableModel);
            this.table.getTable().getColumnModel().getColumn(this.nameColumn).setMinWidth(130);
            this.table.getTable().getColumnModel().getColumn(this.descriptionColumn).setMinWidth(60);
            this.table.getTable().getColumnModel().getColumn(this.dateColumn).setMinWidth(210);
            this.table.getTable().getSelectionModel().addListSelectionListener(this);
            this.refreshList();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void refreshList() {
        int[] guard = DataFormatWidget.getGuard();

        try {
            this.geometryTable.row_clear(true);
            String projectPath = SharedApplicationData.geometryProjectPath();
            ArrayList<String> directories = Tools_FileSystem.subdirectories(projectPath, false);

            for (String directory : directories) {
                String directoryPath = projectPath + "" + directory;
                String parameterPath = directoryPath + "" + strings[8];
                if (guard == null) {
                    return;
                }
                if (Tools_FileSystem.exists_file(parameterPath)) {
                    ParameterTree parameters = new ParameterTree();
                    parameters.read(parameterPath);
                    int row = this.geometryTable.row_increment();
                    this.geometryTable.putString(row, this.nameColumn, directory);
                    this.geometryTable.putString(row, this.dateColumn, parameters.string_get(strings[7], strings[0]));
                    this.geometryTable.putString(row, this.descriptionColumn, parameters.string_get(strings[2], strings[4]));
                }

                if (guard == null) {
                    break;
                }
            }

            this.tableModel.fireTableDataChanged();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void createGeometry() {
        try {
            if (this.nameDialog == null) {
                this.nameDialog = new GeometryNameDialog(null);
            }

            this.nameDialog.showDialog();
            if (this.nameDialog.accepted) {
                this.selectedName = this.nameDialog.geometryName;
                this.selectedValue = Pecos.F;
                this.refreshList();
                this.broadcaster.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void importGeometry() {
        try {
            if (this.openDialog == null) {
                this.openDialog = new GeometryDialog(null);
            }

            this.openDialog.showDialog();
            if (this.openDialog.confirmed) {
                this.selectedName = this.openDialog.ensembleName;
                this.selectedValue = Pecos.E;
                this.refreshList();
                this.broadcaster.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        try {
            if (event.getSource() == this.table.getTable().getSelectionModel()) {
                int row = this.table.getTable().getSelectedRow();
                if (row < 0) {
                    return;
                }
                this.selectedName = this.geometryTable.getString(row, this.nameColumn);
                this.selectedValue = this.geometryTable.getString(row, this.descriptionColumn);
                this.broadcaster.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == this.importButton) {
                this.importGeometry();
            } else if (event.getSource() == this.refreshButton) {
                this.refreshList();
            } else if (event.getSource() == this.newButton) {
                this.createGeometry();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void handleGenericObjectListener(Object source, Object data) {
    }
}
