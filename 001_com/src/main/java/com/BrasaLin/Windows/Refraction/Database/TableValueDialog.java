package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TableValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
    protected RefractionSession2 refraction;

    protected JButton
            cancelButton = new JButton(strings[27]),
            saveButton = new JButton(strings[18]);

    protected JCheckBox
            shotCheckBox = new JCheckBox(strings[23]),
            receiverCheckBox = new JCheckBox(strings[9]);

    protected ComboStringListWrapper
            selectionCombo = new ComboStringListWrapper();

    protected JTextField
            valueField = new JTextField(strings[17]);

    protected JLabel
            statusLabel = new JLabel(strings[24]);

    public TableValueDialog()
    {
        try
        {
            refraction = RefractionSession2.getSession();

            {
                getContentPane().setLayout(new BorderLayout());

                int verticalDivider = 3;

                LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, verticalDivider, null);

                {
                    LinearLayoutWidget choiceLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[14], 0);

                    choiceLayout.addComponent(selectionCombo, 0);
                    choiceLayout.addComponent(statusLabel, 0);

                    selectionCombo.listener().addListener(this);

                    selectionCombo.setPreferredSelected(strings[0]);
                }

                {
                    LinearLayoutWidget settingLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[10], 0);
                    GridLayoutWidget valueLayout = settingLayout.createGridLayoutWidget(3, 0);

                    valueLayout.addSimple(0, new JLabel(strings[4]), valueField);
                }

                {
                    LinearLayoutWidget optionsLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[6], 0);

                    optionsLayout.addComponent(shotCheckBox, 0);
                    optionsLayout.addComponent(receiverCheckBox, 0);

                    shotCheckBox.addActionListener(this);
                    shotCheckBox.setSelected(true);
                    receiverCheckBox.addActionListener(this);
                    receiverCheckBox.setSelected(true);
                }

                {
                    LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, verticalDivider, null);

                    buttonLayout.addStretch(10);
                    buttonLayout.addComponent(saveButton, 0);
                    buttonLayout.addComponent(cancelButton, 0);
                    buttonLayout.addStretch(10);

                    saveButton.addActionListener(this);
                    cancelButton.addActionListener(this);

                    getContentPane().add(mainLayout, strings[15]);
                    getContentPane().add(buttonLayout, strings[30]);
                }
            }

            {
                setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                pack();

                loadChoices();

                setTitle(strings[2]);
                setLocationRelativeTo(null);
                setVisible(true);

                requestFocus();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadChoices()
    {
        try
        {

            boolean fromReceivers = receiverCheckBox.isSelected();
            boolean fromShots = shotCheckBox.isSelected();

            ArrayList<String> selectionSet = null;

            if (fromShots && !fromReceivers)
            {
                selectionSet = getDatabase().getColumnNames(strings[5]);
            }

            if (!fromShots && fromReceivers)
            {
                selectionSet = getDatabase().getColumnNames(strings[22]);
            }

            if (fromShots && fromReceivers)
            {
                selectionSet = getDatabase().intersectColumns(strings[21], strings[16]);
            }

            selectionCombo.setEnabled(selectionSet != null);

            if (selectionSet != null)
            {
                selectionCombo.setStringArray(selectionSet);
            }

            validateInput();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void saveTables()
    {
        try
        {
            if (!validateInput())
            {
                return;
            }

            String columnName = selectionCombo.getSelectedString();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (receiverCheckBox.isSelected())
            {
                applyToTable(refraction.receiverTable());
                getDatabase().updateColumnValues(refraction.receiverTable(), columnName);
            }

            if (shotCheckBox.isSelected())
            {
                applyToTable(refraction.shotTable());
                getDatabase().updateColumnValues(refraction.shotTable(), columnName);
            }

            refraction.refresh();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyToTable(Table_Abstract table)
    {
        String modificationsPending[] = ColumnMappingDialog.ColumnSetting.getSharedStrings();

        try
        {
            AreaFilter                areaFilter = refraction.getAreaFilter();

            String columnName = selectionCombo.getSelectedString();
            table.name();
            double newValue = Tools_Widget.extractDouble(valueField, 0.0d, -1e30, 1e30);

            int
                    offsetColumnIndex = table.column_indexOfColumn(strings[8]),
                    distanceColumnIndex = table.column_indexOfColumn(strings[20]),
                    settingColumnIndex = table.column_indexOfColumn(columnName);

            for (int row = 0; row < table.row_count(); row++)
            {
                table.getDouble(row, settingColumnIndex);

                double
                        offset = table.getDouble(row, offsetColumnIndex),
                        distance = table.getDouble(row, distanceColumnIndex);

                if (modificationsPending == null)
                {
                    // only rows inside the current area filter receive the new value
                    if (areaFilter.contains(offset, distance))
                    {
                        table.putDouble(row, settingColumnIndex, newValue);
                    }
                }

                if (modificationsPending != null)
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean validateInput()
    {
        try
        {
            boolean validInput = receiverCheckBox.isSelected() || shotCheckBox.isSelected();

            saveButton.setEnabled(false);

            if (!validInput)
            {
                statusLabel.setText(strings[28]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            if (!selectionCombo.isEnabled())
            {
                statusLabel.setText(strings[25]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            String selectedColumn = selectionCombo.getSelectedString();
            boolean selectionIsUnsupported =
                    selectedColumn.equalsIgnoreCase(strings[7]) ||
                    selectedColumn.equalsIgnoreCase(strings[11]) ||
                    selectedColumn.equalsIgnoreCase(strings[26]) ||
                    selectedColumn.equalsIgnoreCase(strings[3]) ||
                    selectedColumn.equalsIgnoreCase(strings[12]) ||
                    selectedColumn.equalsIgnoreCase(strings[29]) ||
                    selectedColumn.equalsIgnoreCase(strings[19]);

            if (selectionIsUnsupported)
            {
                statusLabel.setText(strings[13]);
                statusLabel.setForeground(Color.red);
                return false;
            }

            statusLabel.setText(strings[1]);
            statusLabel.setForeground(Color.blue);
            saveButton.setEnabled(true);

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }

        return true;
    }

    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionSession2.getSession().getConnection();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object reason)
    {
        try
        {
            validateInput();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == receiverCheckBox ||
                    e.getSource() == shotCheckBox)
            {
                loadChoices();
            }
            else
            {
                if (e.getSource() == saveButton)
                {
                    saveTables();
                }
                else
                {
                    if (e.getSource() == cancelButton)
                    {
                        dispose();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    private static final String[] strings;

    // Decodes the dialog's string table.
    static {
        String[] decodedStrings = new String[31];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\t';
        int position = -1;
        outer: while (true) { if (dataLength == 0) { strings = decodedStrings; break; }
            int key = 54;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 62;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 109;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decodedStrings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        strings = decodedStrings;
                        break outer;
                    default:
                        decodedStrings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 21;
                position++;
                chunk = data.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }
}
