package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColumnMappingDialog extends JDialog
    implements GenericObjectListener.Listener, ActionListener {

    protected RefractionSession      mode;
    protected String                 tableName;
    protected RefractionSession2     project;
    protected Table_Abstract         table;

    protected JButton                cancelButton = new JButton(strings[18]);
    protected JButton                okButton     = new JButton(strings[15]);
    
    protected ComboStringListWrapper sourceCombo  = new ComboStringListWrapper();
    protected ComboStringListWrapper keyCombo     = new ComboStringListWrapper();
    protected ComboStringListWrapper valueCombo   = new ComboStringListWrapper();
    protected ComboStringListWrapper targetCombo  = new ComboStringListWrapper();
    protected ComboStringListWrapper indexCombo   = new ComboStringListWrapper();
    protected JCheckBox              fillCheckBox = new JCheckBox(strings[ 2]);
    protected JTextField             valueField   = new JTextField(strings[12]);


    public ColumnMappingDialog(RefractionSession mode, String tableName) {
        try {
            this.mode      = mode;
            this.tableName = tableName;
            this.project   = RefractionSession2.instance();

            getContentPane().setLayout(new BorderLayout());

            // Create a GridLayoutWidget for controls

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget   _GUI   = layout.createGridLayoutWidget(3, strings[17], 0);

            // Assemble GUI

            _GUI.addSimple(0, new JLabel(strings[20]), sourceCombo);
            _GUI.addSimple(1, new JLabel(strings[ 0]), valueCombo);
            _GUI.addSimple(2, new JLabel(strings[10]), keyCombo);
            sourceCombo.listener().addListener(this);

            // Determine which table we're working with

            if (mode == RefractionSession.Geometry) {
               if (this.tableName.equalsIgnoreCase(strings[21]))
                  table = project.shotTable();
               if (this.tableName.equalsIgnoreCase(strings[22]))
                  table = project.receiverTable();
            }
            if (mode == RefractionSession.Import)
               table = project.getDatabase().query(this.tableName, strings[8] + this.tableName, Pecos.B);

            // Add target controls

            _GUI   = layout.createGridLayoutWidget(3, strings[7], 0);
            _GUI.addSimple(0, new JLabel(strings[14]), indexCombo);
            _GUI.addSimple(1, new JLabel(strings[ 4]), targetCombo);
            _GUI.addSimple(2, new JLabel(" "), fillCheckBox);
            _GUI.addSimple(3, new JLabel(strings[ 6]), valueField);

            fillCheckBox.setSelected(false);
            fillCheckBox.addActionListener(this);

            // Refresh combos

            indexCombo .setStringArray(table.column_listOfNames());
            targetCombo.setStringArray(table.column_listOfNames());
            sourceCombo.setStringArray(project.getDatabase().getTableNames());

            String importName = sourceCombo.getSelectedString();
            project.getDatabase().getColumnNames(importName);

            // Assemble buttons

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(okButton,     0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(10);

            okButton    .addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(layout,      strings[9 ]);
            getContentPane().add(buttonPanel, strings[13]);

            // Show dialog

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            refreshCombos();
            setSize(getSize().width+200,getSize().height);
            setTitle(strings[11]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    protected void refreshCombos() {

        try {
            String importName = sourceCombo.getSelectedString();
            ArrayList<String> columnList = project.getDatabase().getColumnNames(importName);

            keyCombo  .setStringArray(columnList);
            valueCombo.setStringArray(columnList);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }


    protected DatabaseConnection getDatabase() {
        DatabaseConnection result = null;

        try {
            result = RefractionSession2.instance().getDatabase();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return result;
    }


    @Override
    public void handleGenericObjectListener(Object caller, Object data) {

        try {
            if (caller == sourceCombo)
                refreshCombos();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }


    protected boolean applyMapping() {
        boolean result = false;

        try {

            // Get target columns

            String targetName = targetCombo.getSelectedString();
            String indexName  = indexCombo .getSelectedString();

            // Reject reserved target column names

            boolean targetInvalid = (targetName.equalsIgnoreCase(strings[5])) || (targetName.equalsIgnoreCase(strings[3]));

            if (targetInvalid) {
               JOptionPane.showMessageDialog(null, strings[1], " ", JOptionPane.ERROR_MESSAGE);
               return result;
            }

            // Get index columns

            int indexColumn  = table.column_indexOfColumn(indexName);
            int targetColumn = table.column_indexOfColumn(targetName);

            // Create reverse index for database table

            HashMap_Integer indexMap  = new HashMap_Integer();
    
            for (int row=0; row<table.row_count(); row++) {
                int indexOrder = table.getInt(row, indexColumn);

                if (indexMap.containsKey(indexOrder)) {
                   JOptionPane.showMessageDialog(null, strings[16], " ", JOptionPane.ERROR_MESSAGE);
                   return result;
                }

                indexMap.put(indexOrder, row);
            }

            // Perform fill if necessary

            if (fillCheckBox.isSelected()) {
               double fillValue = Tools_Widget.extractDouble(valueField, -9999.0, -1E20, 1E20);
               for (int row=0; row<table.row_count(); row++)
                   table.putDouble(row, targetColumn, fillValue);
            }

            // Apply mapping to database table

            String  sourceName   = sourceCombo.getSelectedString();
            String  keyColumn    = keyCombo   .getSelectedString();
            String  valueColumn  = valueCombo .getSelectedString();
            String  query        = String.format(strings[19], keyColumn, valueColumn, sourceName);
            Table_Abstract table = project.getDatabase().query(sourceName, query, Pecos.B);

            int    keyIndex   = table.column_indexOfColumn(keyColumn);
            int    valueIndex = table.column_indexOfColumn(valueColumn);

            for (int row=0; row<table.row_count(); row++) {
                int    rowIndex   = table.getInt   (row, keyIndex);
                double rowValue   = table.getDouble(row, valueIndex);
                if (indexMap.containsKey(rowIndex)) {
                   int tableRow = indexMap.get(rowIndex);
                   this.table.putDouble(tableRow, targetColumn, rowValue);
                }
            }

            // Update table

            if (mode == RefractionSession.Geometry)
               project.getDatabase().updateColumnValues(this.table, targetName);
            if (mode == RefractionSession.Import)
               project.getDatabase()  .updateColumnValues(this.table, targetName);

            result = true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return result;
    }


    // Handle button events

    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            if (event.getSource() == okButton) {
                if (!applyMapping())
                    return;

                dispose();
                return;
            }

            if (event.getSource() == cancelButton) {
                dispose();
                return;
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }


    //======================================================
    // Static constants
    //------------------------------------------------------
    private static final String[] strings;

    // Decodes the string table from two length-prefixed encoded blocks
    static {
        String[] decoded = new String[23];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0011';
        int position = -1;
        int key = 9;
        boolean secondBlock = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock)
                break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 43;
            secondBlock = true;
        }
        strings = decoded;
    }

}
