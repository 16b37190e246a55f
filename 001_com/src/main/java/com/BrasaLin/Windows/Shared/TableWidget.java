/*
 * Puts a single JTable in the scroll pane's viewport; callers reach it through getTable.
 */
package com.BrasaLin.Windows.Shared;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A JTable in a scroll pane.
 */
public class TableWidget extends JScrollPane
{
    protected JTable table = new JTable();

    public TableWidget()
    {
        setViewportView(table);
    }

    public JTable getTable()
    {
        return table;
    }

    /**
     * Sets only the preferred width, which the table's resize mode may still change.
     */
    public void setColumnWidth(int column, int width)
    {
        table.getColumnModel().getColumn(column).setPreferredWidth(width);
    }
}
