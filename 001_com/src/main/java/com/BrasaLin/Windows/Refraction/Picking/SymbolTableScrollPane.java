/*
 * Shows the shared SymbolTableModel in a scrolling JTable, with color cells drawn by
 * ColorCellRenderer and edited through SetupSettings. The pane registers with the model's listener
 * and passes on any event that the model sends as its own broadcast, so owners listen to the pane
 * instead of the model. setEnsemble sends the ensemble on to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;
import com.BrasaLin.Windows.Shared.SetupSettings;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SymbolTableScrollPane extends JScrollPane implements GenericObjectListener.Listener {
    /**
     * getInstance gives one model that every pane shares, so setEnsemble on one pane changes what
     * all of them show.
     */
    protected SymbolTableModel model = SymbolTableModel.getInstance();
    protected JTable table = new JTable();
    protected GenericObjectListener listener = new GenericObjectListener();
    protected JComboBox<String> symbolCombo = new JComboBox<>();

    public GenericObjectListener getListener()
    {
        return listener;
    }

    public SymbolTableScrollPane()
    {
        PickControl.getStrings();

        try {
            setViewportView(table);
            // Every new pane adds itself to the model's listener list, so each one passes model
            // changes on to its own listeners.
            model.getListener().addListener(this);
            table.setModel(model);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
            table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
            table.setDefaultEditor(Color.class, new SetupSettings());

            for (Java2D_PointSymbol shape : Java2D_PointSymbol.values()) {
                symbolCombo.addItem(shape.toString());
            }

            // Gives the first column room for names, and caps the next three at 30 pixels, which
            // suits narrow color or flag cells.
            table.getColumnModel().getColumn(0).setMinWidth(90);
            table.getColumnModel().getColumn(1).setMaxWidth(30);
            table.getColumnModel().getColumn(2).setMaxWidth(30);
            table.getColumnModel().getColumn(3).setMaxWidth(30);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object argument) {
        try {
            // Only events sent by the model are passed on. The original argument is dropped, and
            // null goes out instead.
            if (sender == model) {
                listener.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setEnsemble(Ensemble ensemble)
    {
        try {
            model.setEnsemble(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
