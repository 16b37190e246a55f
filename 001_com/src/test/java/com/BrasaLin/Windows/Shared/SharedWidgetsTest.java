/*
 * Checks two shared Swing widgets through what they show and send: the renderer a JTable uses for
 * Color cells, and the change broadcast of the point style widget. The renderer test prepares the
 * same cell twice, first unselected and then selected. Selection shows only as a border in the
 * table's selection colour, and the background keeps the cell's own colour. The widget test
 * changes the symbol on the event thread, then checks that the listener heard the widget as the
 * source.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

public class SharedWidgetsTest
{
    /** As the symbol table uses it: the default renderer of Color cells. */
    @Test
    public void colorCellsShowTheirColorWithASelectionBorder() throws Exception
    {
        // The anonymous model reports Color for every column, so the table uses the renderer
        // registered for Color.class below instead of its Object default.
        JTable table = new JTable(new DefaultTableModel(new Object[][] { { new Color(12, 34, 56) } }, new Object[] { "c" })
        {
            @Override
            public Class<?> getColumnClass(int column) { return Color.class; }
        });
        table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
        // prepareRenderer sets up the renderer with the table's current selection state, and no
        // row is selected yet.
        Component plain = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        assertEquals(new Color(12, 34, 56), plain.getBackground());
        String tip = ((JComponent) plain).getToolTipText();
        assertTrue(tip.contains("12") && tip.contains("34") && tip.contains("56"), tip);
        Insets normal = ((JComponent) plain).getBorder().getBorderInsets(plain);
        // The unselected border is 2 pixels deep at the top and bottom and 5 at the sides.
        assertEquals(new Insets(2, 5, 2, 5), normal);

        table.setRowSelectionInterval(0, 0);
        Component selected = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        // Selecting the row changes only the border, into a MatteBorder in the selection colour.
        assertEquals(table.getSelectionBackground(), ((MatteBorder) ((JComponent) selected).getBorder()).getMatteColor());
        assertEquals(new Color(12, 34, 56), selected.getBackground());
    }

    @Test
    public void pointStyleChangesAreBroadcast() throws Exception
    {
        PointStyleWidget widget = new PointStyleWidget("Shots");
        List<Object> heard = new ArrayList<Object>();
        // The listener is kept in a local that stays reachable until the fence at the end, so it
        // cannot be collected before setSymbol fires.
        GenericObjectListener.Listener listener = (source, value) -> heard.add(source);
        widget.getListener().addListener(listener);
        // invokeAndWait blocks until setSymbol has run on the event thread, so the assertions
        // below see its result.
        SwingUtilities.invokeAndWait(() -> widget.setSymbol(Java2D_PointSymbol.FilledSquare));
        assertEquals(Java2D_PointSymbol.FilledSquare, widget.getSymbol());
        assertTrue(heard.contains(widget));
        java.lang.ref.Reference.reachabilityFence(listener);   // listeners are held weakly
    }
}
