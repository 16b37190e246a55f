/*
 * Shows a modal dialog in which the user maps columns of the session's table onto rows of three
 * combo boxes, where the third combo is optional, with up to 20 rows. The column choices come from
 * the table's column names, with a few reserved names dropped case-insensitively, sorted, and a
 * blank entry at index 0 that means nothing is chosen. The add button appends a numbered row and
 * the remove button drops the last one; both rebuild the spacer and the OK and Cancel buttons
 * below the rows. Callers construct the dialog, call showDialog (which blocks), then read
 * confirmed, optionChecked and rows.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Acts as its own listener: button and checkbox events arrive in actionPerformed, and combo events
 * arrive in handleGenericObjectListener.
 */
@SuppressWarnings("serial")
public class ColumnSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    /**
     * Grid row 0 holds the column headers and rows 1 to n hold the column rows; the spacer and the
     * OK and Cancel buttons sit in the two grid rows below the last column row.
     */
    protected GridLayoutWidget grid;
    protected ComboStringListWrapper headerCombo;
    /**
     * Controls two things: whether every third combo is enabled, and whether OK requires a choice
     * in it.
     */
    protected JCheckBox optionalCheckBox = new JCheckBox(strings[12]);
    protected JButton addButton = new JButton(strings[18]);
    /**
     * This button is replaced by a new one on every add and remove, so it only ever sits beside
     * the newest row.
     */
    protected JButton removeButton = new JButton("");
    protected JLabel spacerLabel = new JLabel(" ");
    protected JButton okButton = new JButton(strings[19]);
    protected JButton cancelButton = new JButton(strings[22]);
    protected JLabel countLabel = new JLabel(" ");

    /**
     * Set to true only after OK passes validation; it stays false on Cancel or when the window is
     * closed.
     */
    public boolean confirmed = false;
    public boolean optionChecked = false;
    /**
     * The entry at list position i is shown in grid row i + 1; the constructor adds the first
     * entry, so the list starts with one row.
     */
    public ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();

    /**
     * Holds the components of one grid row. All three combos are given the same list of column
     * names.
     */
    public class ColumnRow {

        public JLabel valueLabel = new JLabel();
        public ComboStringListWrapper firstCombo = new ComboStringListWrapper();
        public ComboStringListWrapper secondCombo = new ComboStringListWrapper();
        public ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
        public boolean active = false;

        public ColumnRow() {}

    }

    /**
     * Errors are reported to ExceptionMonitor and not thrown, so a failure leaves a partly built
     * dialog instead of no dialog.
     */
    public ColumnSelectDialog() {

        super();

        try {

            //Frame properties
            setTitle(strings[16]);

            //Content pane
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget linLayoutWidget = LinearLayoutWidget.vert(3, null);
            getContentPane().add(linLayoutWidget, strings[20]);

            //Header
            linLayoutWidget.createHorizontal(3, strings[13], 0);
            GridLayoutWidget headerGrid = linLayoutWidget.createGridLayoutWidget(3, 0);
            headerGrid.addSimple(0, new JLabel(strings[8]), headerCombo);

            //Add column button
            GridLayoutWidget addGrid = linLayoutWidget.createGridLayoutWidget(3, 0);
            optionalCheckBox.setSelected(false);
            optionalCheckBox.addActionListener(this);
            addButton.addActionListener(this);
            addGrid.addSimple(0, countLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), addButton);

            //Collect available column names, excluding reserved ones
            ArrayList<String> stringList = new ArrayList<String>();
            // The reserved name is the table's own name plus a suffix. It and the other excluded
            // names are matched ignoring case.
            String specialColumn = RefractionSession2.getInstance().getData().getTable().name() + strings[5];

            for(String columnName : RefractionSession2.getInstance().getData().getTable().column_listOfNames()) {
                if(!columnName.equalsIgnoreCase(specialColumn)
                   && !columnName.equalsIgnoreCase(strings[4])
                   && !columnName.equalsIgnoreCase(strings[6])
                   && !columnName.equalsIgnoreCase(strings[1])
                 ) {
                    stringList.add(columnName);
                }
            }

            //Sort list
            Collections.sort(stringList);
            // The blank is inserted after sorting so that it stays at index 0, which the OK
            // handler treats as no choice.
            stringList.add(0, " ");

            //Add first row
            grid = linLayoutWidget.createGridLayoutWidget(0, 10);
            JLabel idLabel = new JLabel(strings[17]);
            JLabel tooLabel = new JLabel(strings[14]);
            JLabel depthLabel = new JLabel(strings[11]);
            JLabel timeDepthLabel = new JLabel(strings[15]);
            // The header labels fill columns 0 to 3 of grid row 0; the later doubles are layout
            // weights passed through to the grid widget.
            grid.addComponent(idLabel, 0, 0, 1.0, 10.0);
            grid.addComponent(tooLabel, 0, 1, 1.0, 6.0);
            grid.addComponent(depthLabel, 0, 2, 1.0, 6.0);
            grid.addComponent(timeDepthLabel, 0, 3, 1.0, 6.0);
            ColumnRow row = new ColumnRow();
            row.valueLabel.setText("");
            row.firstCombo.setStringArray(stringList);
            row.secondCombo.setStringArray(stringList);
            row.thirdCombo.setStringArray(stringList);
            // The first row goes in grid row 1 with an empty number label; rows added later show
            // their index.
            grid.addComponent(row.valueLabel, 1, 0, 0.0, 10.0);
            grid.addComponent(row.firstCombo, 1, 1, 0.0, 6.0);
            grid.addComponent(row.secondCombo, 1, 2, 0.0, 6.0);
            grid.addComponent(row.thirdCombo, 1, 3, 0.0, 6.0);
            rows.add(row);
            row.firstCombo.listener().addListener(this);
            row.secondCombo.listener().addListener(this);
            row.thirdCombo.listener().addListener(this);
            // Matches the checkbox, which starts unselected, so the third combo starts disabled.
            row.thirdCombo.setEnabled(optionalCheckBox.isSelected());

            //Add ok and cancel buttons
            spacerLabel = new JLabel(" ");
            // OK and Cancel go in grid row 3, directly below the single column row and the blank
            // row 2.
            okButton = new JButton(strings[19]);
            cancelButton = new JButton(strings[22]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            grid.addComponent(new JLabel(" "), 2, 1, 0.0, 6.0);
            grid.addComponent(okButton, 3, 1, 0.0, 6.0);
            grid.addComponent(cancelButton, 3, 3, 0.0, 6.0);

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Because the dialog is application-modal, setVisible(true) does not return until OK or Cancel
     * disposes it or the window is closed.
     */
    public void showDialog() {

        try{

            //Set the modality to block execution
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides the dialog, which leaves confirmed at false.
            setDefaultCloseOperation(HIDE_ON_CLOSE);

            //Pack and set location
            pack();
            // A null reference centres the dialog on the screen.
            setLocationRelativeTo(null);

            //Show dialog
            setVisible(true);
            requestFocus();

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Builds the same filtered name list as the constructor, but adds the blank first and does not
     * sort.
     */
    protected void loadColumnNames() {

       try {

            //Initialize new string list
            ArrayList<String> stringList = new ArrayList<String>();
            stringList.add(" ");

            //Collect the column names
            String specialColumn = RefractionSession2.getInstance().getData().getTable().name() + strings[5];

            for(String columnName : RefractionSession2.getInstance().getData().getTable().column_listOfNames()) {
                if(!columnName.equalsIgnoreCase(specialColumn)
                   && !columnName.equalsIgnoreCase(strings[4])
                   && !columnName.equalsIgnoreCase(strings[6])
                   && !columnName.equalsIgnoreCase(strings[1])
                 ) {
                    stringList.add(columnName);
                }
            }

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * The index is both the grid row and the number shown on the new row. For example, with one
     * row present it is 2: the row goes in grid row 2, the spacer in row 3 and the buttons in row
     * 4.
     */
    public void addRow(int index) {

        try {

            //Initialize new string list
            ArrayList<String> stringList = new ArrayList<String>();

            //load each column into the list of combo boxes
            String specialColumn = RefractionSession2.getInstance().getData().getTable().name() + strings[3];

            for(String columnName : RefractionSession2.getInstance().getData().getTable().column_listOfNames()) {
                if(!columnName.equalsIgnoreCase(specialColumn)
                   && !columnName.equalsIgnoreCase(strings[23])
                   && !columnName.equalsIgnoreCase(strings[7])
                   && !columnName.equalsIgnoreCase(strings[21])
                 ) {
                    stringList.add(columnName);
                }
            }

            //Sort list
            Collections.sort(stringList);
            stringList.add(0, " ");

            //Add extra combo box
            ColumnRow row = new ColumnRow();
            row.valueLabel.setText(Integer.toString(index));
            row.firstCombo.setStringArray(stringList);
            row.secondCombo.setStringArray(stringList);
            row.thirdCombo.setStringArray(stringList);
            // The buttons and spacer are removed first so they do not overlap the new row, which
            // takes their old grid position.
            grid.remove(okButton);
            grid.remove(cancelButton);
            grid.remove(spacerLabel);
            grid.remove(removeButton);
            // A fresh remove button goes in column 4 of the new row, so only the last row can be
            // removed.
            removeButton = new JButton("");
            removeButton.addActionListener(this);
            grid.addComponent(row.valueLabel, index, 0, 0.0, 10.0);
            grid.addComponent(row.firstCombo, index, 1, 0.0, 6.0);
            grid.addComponent(row.secondCombo, index, 2, 0.0, 6.0);
            grid.addComponent(row.thirdCombo, index, 3, 0.0, 6.0);
            grid.addComponent(removeButton, index, 4, 0.0, 6.0);
            rows.add(row);
            row.firstCombo.listener().addListener(this);
            row.secondCombo.listener().addListener(this);
            row.thirdCombo.listener().addListener(this);
            row.thirdCombo.setEnabled(optionalCheckBox.isSelected());

            //Reinstate ok and cancel button
            spacerLabel = new JLabel(" ");
            // New OK and Cancel buttons are made and registered each time because actionPerformed
            // matches events by identity against these fields.
            okButton = new JButton(strings[19]);
            cancelButton = new JButton(strings[22]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            grid.addComponent(spacerLabel, index + 1, 1, 0.0, 6.0);
            grid.addComponent(okButton, index + 2, 1, 0.0, 6.0);
            grid.addComponent(cancelButton, index + 2, 3, 0.0, 6.0);

            //Pack to refresh the layout
            pack();

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * For example, with 3 rows the index is 3: list entry 2 in grid row 3 is removed, and the
     * remove button moves to grid row 2. The spacer then goes in row 3 and the buttons in row 4.
     */
    protected void removeLastRow() {

        try {

            //Remove buttons
            grid.remove(okButton);
            grid.remove(cancelButton);
            grid.remove(spacerLabel);
            grid.remove(removeButton);
            removeButton = new JButton("");
            removeButton.addActionListener(this);

            //Get last row
            int index = rows.size();
            ColumnRow row = rows.get(index - 1);

            try {

                //Remove combo boxes
                grid.remove(row.valueLabel);
                grid.remove(row.firstCombo);
                grid.remove(row.secondCombo);
                grid.remove(row.thirdCombo);

                //Remove from array
                rows.remove(index - 1);

                //Add remove button to the end of the set of rows
                if(rows.size() > 1) {
                    // No remove button is placed once only one row is left, so the first row
                    // cannot be removed.
                    grid.addComponent(removeButton, index - 1, 4, 0.0, 6.0);
                }

            } catch(Exception e) {
                // Rethrowing sends the error to the outer catch, which reports it and skips
                // rebuilding the buttons.
                throw e;
            }

            //Reinstate ok and cancel button
            spacerLabel = new JLabel(" ");
            okButton = new JButton(strings[10]);
            cancelButton = new JButton(strings[0]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            grid.addComponent(spacerLabel, index, 1, 0.0, 6.0);
            grid.addComponent(okButton, index + 1, 1, 0.0, 6.0);
            grid.addComponent(cancelButton, index + 1, 3, 0.0, 6.0);

            //Pack to refresh
            pack();

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Finds the source by comparing references with the current component fields, so components
     * that have been replaced no longer trigger anything.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        try {

            //If optional checkbox is toggled, enable/disable the combo box
            if(event.getSource() == optionalCheckBox) {

                for(ColumnRow row : rows) {
                    // Only enables or disables the combos; their current selections are kept.
                    row.thirdCombo.setEnabled(optionalCheckBox.isSelected());
                }

            }

            //If adding, add new row
            else if(event.getSource() == addButton) {

                //If the number of rows is already equal to the maximum
                if(rows.size() >= 20) {
                    return;
                }

                // The new row is numbered one past the current count, which is also its grid row.
                addRow(rows.size() + 1);

            }

            //If removing, delete last row
            else if(event.getSource() == removeButton) {

                removeLastRow();

            }

            //If ok, confirm selection
            else if(event.getSource() == okButton) {

                // Every row needs its first and second combo set to an entry other than the blank.
                // The third combo is checked only when the checkbox is selected. At the first row
                // that fails, a warning is shown and the dialog stays open.
                for(ColumnRow row : rows) {

                    if(row.firstCombo.getSelectedIndex() == 0) {
                        showWarning();
                        return;
                    }

                    if(row.secondCombo.getSelectedIndex() == 0) {
                        showWarning();
                        return;
                    }

                    if(optionalCheckBox.isSelected() && row.thirdCombo.getSelectedIndex() == 0) {
                        showWarning();
                        return;
                    }

                }

                //Set state and close
                optionChecked = optionalCheckBox.isSelected();
                confirmed = true;
                // dispose() ends the modal wait in showDialog.
                dispose();

            }

            //If cancel, close
            else if(event.getSource() == cancelButton) {

                //Set state and close
                confirmed = false;
                dispose();

            }

        } catch(Exception e) {

            ExceptionMonitor.add(e);

        }

    }

    /**
     * Shows an error message box with no parent window.
     */
    protected void showWarning() {
        JOptionPane.showMessageDialog(null, strings[2],
                                      strings[9], JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Every combo registers this dialog, but selection changes are ignored; the values are read
     * only when OK is pressed.
     */
    public void handleGenericObjectListener(Object object, Object value) {
        //Do nothing
    }

//Obfuscated string table

    private static final String[] strings;

    static {

        // Holds 24 entries, matching the highest index used above, 23. The count moves forward
        // once for each decoded chunk.
        String[] table = new String[24];
        int count = 0;

        {
            //Two packed sources: chunks are length-prefixed and XOR-decoded, first with key 61, then with key 117
            String packed = "";
            int length = packed.length();
            // Only the first chunk uses this fixed length; the length of each later chunk is read
            // from the character just before it.
            char chunkLength = (char)6;
            int pos = -1;
            if(length > 0) outer: do {
                int key = 61;
                String chunk = packed.substring(++pos, pos + chunkLength);
                int phase = -1;
                do {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    for(int idx = 0; charCount > idx; idx++) {
                        // Each character is XORed with the current key and with one of seven
                        // constants chosen by its position modulo 7.
                        chars[idx] ^= key ^ (idx % 7 != 0 ? idx % 7 != 1 ? idx % 7 != 2 ? idx % 7 != 3 ? idx % 7 != 4 ? idx % 7 != 5 ? 97 : 83 : 72 : 76 : 61 : 123 : 12);
                    }

                    String decoded = new String(chars).intern();
                    // While the phase is -1 the first source is being read. Once that source runs
                    // out, it is replaced by the second source, and the key changes to 117 with
                    // the phase set to 0.
                    switch(phase) {
                        case 0:
                            // In phase 0 each chunk is stored and reading goes on with the second
                            // source, until its characters run out and the whole loop ends.
                            table[count++] = decoded;
                            if(length > (pos += chunkLength)) {
                                chunkLength = packed.charAt(pos);
                                break;
                            }
                            break outer;
                        default:
                            table[count++] = decoded;
                            if(length > (pos += chunkLength)) {
                                chunkLength = packed.charAt(pos);
                                continue outer;
                            }
                            packed = "";
                            length = "".length();
                            chunkLength = (char)6;
                            pos = -1;
                            break;
                    }
                    key = 117;
                    chunk = packed.substring(++pos, pos + chunkLength);
                    phase = 0;
                } while(true);
            } while(true);
        }

        strings = table;

    }

}
