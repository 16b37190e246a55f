/*
 * A modal Swing dialog that collects a column name and one of two data types, then adds that
 * column through the database connection and, in dual-table mode, also to the in-memory tables it
 * was given. The constructor builds the form and shows the dialog; the OK button calls addColumn,
 * and the dialog closes only if that succeeds. All visible texts, layout constraints and table
 * names come from the labels array, which the static initializer fills when the class loads.
 * Errors are not thrown to the caller but logged to ExceptionMonitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.FileNameChecker;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ColumnAddDialog extends JDialog implements ActionListener, ItemListener
{   
    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected GridLayoutWidget formPanel = new GridLayoutWidget(3, null);

    protected JButton okButton; 
    protected JButton cancelButton; 
    
    protected JCheckBox firstTableCheckBox;
    protected JCheckBox secondTableCheckBox;
    protected JTextField columnNameField;
    protected JComboBox<String> dataTypeCombo;
    
    protected DatabaseConnection database;
    protected String tableName;
    /**
     * True when the dialog's table name matches labels[3] or labels[12], ignoring case; it adds
     * the two table check boxes to the form and changes which tables addColumn writes to.
     */
    protected boolean dualTableMode;
    protected Table_Abstract firstTable;
    protected Table_Abstract secondTable;

    /**
     * Because the dialog is modal and the constructor ends with setVisible(true), this call blocks
     * until the dialog is disposed.
     */
    public ColumnAddDialog(String tableName, Frame owner, String title, DatabaseConnection database, Table_Abstract firstTable, Table_Abstract secondTable)
    {
        super(owner, title, true);
        
        okButton = new JButton(labels[1]);
        cancelButton = new JButton(labels[9]);
        firstTableCheckBox = new JCheckBox(labels[4]);
        secondTableCheckBox = new JCheckBox(labels[2]);
        columnNameField = new JTextField("");
        dataTypeCombo = new JComboBox<String>();
        dualTableMode = false;
        this.firstTable = null;
        this.secondTable = null;
        
        try
        {
            this.firstTable = firstTable;
            this.secondTable = secondTable;
            this.database = database;
            this.tableName = tableName;
            // A null tableName throws here, after the fields are set; the catch below logs it and
            // the dialog is never shown.
            this.dualTableMode = tableName.equalsIgnoreCase(labels[3]) || tableName.equalsIgnoreCase(labels[12]);
            
            getContentPane().setLayout(new BorderLayout());
            // labels[13] here and labels[11] for the button panel are used as BorderLayout
            // constraint strings.
            getContentPane().add(formPanel, labels[13]);    
            int row = 0;
            if(dualTableMode)
            {
                formPanel.addComponent(firstTableCheckBox, row, 1, 1.0, 5.0);
                firstTableCheckBox.setSelected(true);
                row++;
                formPanel.addComponent(secondTableCheckBox, row, 1, 1.0, 5.0);
                secondTableCheckBox.setSelected(true);
                row++;
            }

            formPanel.addComponent(new JLabel(labels[0]), row, 0, 1.0, 1.0); 
            formPanel.addComponent(columnNameField, row, 1, 1.0, 5.0);  
            row++;

            formPanel.addComponent(new JLabel(labels[10]), row, 0, 1.0, 1.0); 
            formPanel.addComponent(dataTypeCombo, row, 1, 1.0, 5.0);  
            dataTypeCombo.setEditable(false);
            dataTypeCombo.addItem(labels[6]);
            dataTypeCombo.addItem(labels[8]);
            // Index 1 is the second item added, so the default choice maps to DataType.Double in
            // addColumn.
            dataTypeCombo.setSelectedIndex(1);

            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(12);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(buttonPanel, labels[11]);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);                
            pack();
            setLocationRelativeTo(null);
            setVisible(true);
        }
        catch(Exception e)
        {
            // Any failure while building the form is only logged, so the caller gets back a dialog
            // object that may never have been shown.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }

    /**
     * Returns true only after every selected target has been updated and listeners have been
     * notified; on a rejected name or any exception it returns false, and the dialog stays open.
     */
    protected boolean addColumn()
    {
        int CHECK_ADD_FILTER = Counter.value();
        
        try
        {
            DataType dataType = DataType.Double;
            
            // Only index 0 gives Int; every other index keeps the Double default.
            if(dataTypeCombo.getSelectedIndex() == 0) dataType = DataType.Int;
            
            // get the proposed column name and make sure it is valid
            String columnName = columnNameField.getText();
            columnName = FileNameChecker.check(columnName, true, false);
            // A name that FileNameChecker reduces to nothing clears the field and leaves the
            // dialog open so the user can retype.
            if(columnName.length() < 1)
            {
                columnNameField.setText("");
                return false;
            }
            
            if(dualTableMode)
            {
                // The second table is handled before the first, so if the first fails, the column
                // already added to the second table and its database table is not removed.
                if(secondTableCheckBox.isSelected())
                {
                    try
                    {
                        if(secondTable != null)
                        {
                            secondTable.column_append(columnName, dataType);
                        }
                    }
                    catch(Exception e)
                    {
                        // wrapException hands back the same exception, so this rethrow reaches the
                        // outer catch, which logs it and returns false.
                        throw wrapException(e);
                    }
                    
                    // The database column is added even when the in-memory secondTable is null.
                    database.addColumn(labels[7], columnName, dataType);
                }
                if(firstTableCheckBox.isSelected())
                {
                    try
                    {
                        if(firstTable != null)
                        {
                            firstTable.column_append(columnName, dataType);
                        }
                    }
                    catch(Exception e)
                    {
                        throw wrapException(e);
                    }                    
                      
                    database.addColumn(labels[5], columnName, dataType);
                    // a non-zero counter also adds the column to the dialog's own table
                    if(CHECK_ADD_FILTER != 0)
                    {
                        database.addColumn(this.tableName, columnName, dataType);
                    }
                }
            }
            else
            {
                // Outside dual-table mode the check boxes are not on the form, and only the
                // dialog's own table gets the column.
                database.addColumn(this.tableName, columnName, dataType);
            }
            // Sent only on the success paths, so listeners are not told about a failed or rejected
            // add.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == okButton)
            {
                // A false result keeps the dialog open with its current input.
                if(!addColumn()) return;
                this.dispose();
            }
            else if(e.getSource() == cancelButton)
            {
                this.dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Filled once by the static initializer below; slots are read by fixed index throughout the
     * class.
     */
    private static final String[] labels;

    // decodes the label strings: each source holds length-prefixed chunks XOR-ed with a key and a 7-step mask
    static
    {
        String[] decoded = new String[14];
        int count = 0;
        String[] sources = { "", "" };
        int[] firstChunkLengths = { 11, 8 };
        int[] keys = { 70, 45 };
        int[] mask = { 43, 79, 85, 105, 59, 41, 59 };
        for(int part = 0; part < sources.length; part++)
        {
            String source = sources[part];
            int position = 0;
            int chunkLength = firstChunkLengths[part];
            // Each pass XORs one chunk into a new interned string, and count runs on across both
            // sources into the 14 slots.
            while(source.length() > 0)
            {
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                for(int index = 0; index < chars.length; index++)
                {
                    // index restarts at zero for every chunk, so each chunk begins at mask[0]
                    // again.
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if(position >= source.length()) break;
                // After the first chunk, each chunk's length is the numeric value of the char just
                // before it, and that char is skipped.
                chunkLength = source.charAt(position);
                position++;
            }
        }
        labels = decoded;
    }

    
    /**
     * Returns its argument unchanged; callers rethrow the result.
     */
    static private Exception wrapException(Exception e)
    {
        return e;
    }    
}
