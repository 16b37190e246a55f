/*
 * Presents a library table to Swing's JTable, reading every cell as a string. A failed read of a
 * name or cell is reported to ExceptionMonitor and shows as an empty string.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Shows a table of the library in a JTable: one row and one column for each of the table's.
 */
public class TableModelAdapter extends AbstractTableModel
{
    protected Table_Abstract table;

    public TableModelAdapter(Table_Abstract table)
    {
        this.table = table;
    }

    @Override
    public int getRowCount()
    {
        // A null table reports zero rows and columns, so JTable never asks the name and cell
        // getters below for anything.
        if (table == null) return 0;
        return table.row_count();
    }

    @Override
    public int getColumnCount()
    {
        if (table == null) return 0;
        return table.column_count();
    }

    @Override
    public String getColumnName(int column)
    {
        try { return table.column_name(column); }
        catch (Exception e) { ExceptionMonitor.add(e); }
        return "";
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        try { return table.getString(row, column); }
        catch (Exception e) { ExceptionMonitor.add(e); }
        return "";
    }
}
