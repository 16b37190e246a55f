/*
 * Summarises a geometry in a table whose model refresh rebuilds from scratch. refresh runs
 * whenever the panel is added to a displayable container and whenever the Refresh button fires. It
 * walks geometry.tables in the map's iteration order. For each table it writes a header row with
 * the row count, then one row per column with the smallest and largest numeric cell.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

/**
 * What a geometry holds: its folder and, for each table read from its files, the rows and the range of each column.
 */
public class GeometryInfoPanel extends LinearLayoutWidget implements ActionListener
{
    protected GeometryData geometry;
    protected JLabel folderLabel = new JLabel(" ");
    protected JButton refreshButton;
    protected TableWidget summary = new TableWidget();

    public GeometryInfoPanel(GeometryData geometry)
    {
        super(Direction.Vertical, 3, null);
        this.geometry = geometry;
        try
        {
            LinearLayoutWidget row = createHorizontal(3, null, 0);
            refreshButton = row.createButton("Refresh", this, 0);
            row.addComponent(folderLabel, 10);
            addComponent(summary, 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        refresh();
    }

    /** Lists each table with its rows, and each column with its smallest and largest value. */
    public void refresh()
    {
        try
        {
            // The label is set before the model is built, so if building fails below, the label
            // shows the new folder while the old model stays, since setModel at the end is never
            // reached.
            folderLabel.setText(geometry.getDirectory());
            DefaultTableModel model = new DefaultTableModel(new Object[] { "Table", "Column", "Rows", "Minimum", "Maximum" }, 0);
            for (Map.Entry<String, Table_Abstract> entry : geometry.tables.entrySet())
            {
                Table_Abstract table = entry.getValue();
                model.addRow(new Object[] { entry.getKey(), "", table.row_count(), "", "" });
                for (int c = 0; c < table.column_count(); c++)
                {
                    // Infinite starting bounds mean a column with no convertible cell keeps min
                    // greater than max, and its range cells stay blank; cells 3, text, 7 give a
                    // minimum of 3 and a maximum of 7.
                    double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
                    for (int r = 0; r < table.row_count(); r++)
                        if (table.canConvertToDouble(r, c))
                        {
                            min = Math.min(min, table.getDouble(r, c));
                            max = Math.max(max, table.getDouble(r, c));
                        }
                    model.addRow(new Object[] { "", table.column_name(c), "", min <= max ? min : "", min <= max ? max : "" });
                }
            }
            summary.getTable().setModel(model);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void actionPerformed(ActionEvent event)
    {
        refresh();
    }
}
