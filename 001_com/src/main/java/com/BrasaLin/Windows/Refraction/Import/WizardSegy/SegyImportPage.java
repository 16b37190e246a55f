/*
 * Lets the user view, add and delete the entries of one named section of the wizard's
 * Segy_Dictionary. The constructor builds a fixed grid of 15 EntryRow lines. For some section
 * names, it pins reserved value names to the first rows and disables their delete buttons. reset()
 * rebinds and reveals rows from the dictionary, and saveEntry() copies widget edits back into each
 * bound Entry. Every rebinding path calls saveEntry() on all rows first, so edits survive the
 * reset() that follows. Labels and reserved names come from static string tables built when the
 * classes load.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SegyImportPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener, ActionListener {

    /**
     * Wizard state: its dictionary field is read again on each add, delete and reset, so the page
     * edits whatever dictionary the wizard holds at that moment.
     */
    protected SegyImportSettings wizard;
    /**
     * Selects the dictionary section. Every lookup, add and remove passes it, and the constructor
     * compares it, ignoring case, to choose the reserved value rows.
     */
    protected String dictionaryName;
    /**
     * Names kept out of the editable rows: reset skips columns matching any of them, and the add
     * handler rejects them, both ignoring case.
     */
    protected ArrayList<String> headerNames;

    protected JButton addButton;
    /**
     * One grid line of widgets bound to a single Segy_Dictionary.Entry; showEntry copies the entry
     * into the widgets, saveEntry copies back, and entry stays null while the row is unbound.
     */
    @SuppressWarnings("WeakerAccess")
    protected class EntryRow implements ActionListener {

        public Segy_Dictionary.Entry entry;

        public JButton deleteButton;
        public JTextField nameField;
        public JTextField indexField;
        public JComboBox<String> typeCombo;
        public JComboBox<String> modificationCombo;
        public JTextField lengthField;
        public JCheckBox enableCheck;
        public JTextField doubleField;

        /**
         * The widgets are created before the try, so each field is non-null even if filling the
         * combos throws.
         */
        public EntryRow() {

            deleteButton = new JButton(strings[0]);
            nameField = new JTextField("");
            indexField = new JTextField("");
            typeCombo = new JComboBox<>();
            modificationCombo = new JComboBox<>();
            lengthField = new JTextField("");
            enableCheck = new JCheckBox(strings[1]);
            doubleField = new JTextField("");

            try {
                // The name is the key used for dictionary lookups and removal, so it is displayed
                // read-only.
                nameField.setEditable(false);
                typeCombo.addItem(DataType.Short.Description);
                typeCombo.addItem(DataType.Int.Description);
                typeCombo.addItem(DataType.Float.Description);
                // Lists the Modification constants in declaration order, so a combo index equals
                // the ordinal used by showEntry and saveEntry.
                for (Segy_Dictionary.Modification modification : Segy_Dictionary.Modification.values())
                    modificationCombo.addItem(modification.Description);
                // The row listens to its own checkbox so it can hide or show the constant field.
                enableCheck.addActionListener(this);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Switches all eight widgets together; reset hides every row first and then reveals only
         * the rows it binds.
         */
        public void setRowVisible(boolean visible) {

            deleteButton.setVisible(visible);
            nameField.setVisible(visible);
            indexField.setVisible(visible);
            typeCombo.setVisible(visible);
            modificationCombo.setVisible(visible);
            lengthField.setVisible(visible);
            enableCheck.setVisible(visible);
            doubleField.setVisible(visible);
        }

        /**
         * Binds the row to src, so the next saveEntry writes into this same object.
         */
        public void showEntry(Segy_Dictionary.Entry src) {

            entry = src;
            nameField.setText(src.name);
            // The index is displayed one-based, so an entry index of 0 appears as 1.
            indexField.setText(Integer.toString(src.index + 1));
            lengthField.setText(Integer.toString(src.length));
            typeCombo.setSelectedIndex(src.type.ordinal());
            modificationCombo.setSelectedIndex(src.modification.ordinal());
            enableCheck.setSelected(src.enabled);
            // The constant field is visible only while the entry is disabled, matching the
            // checkbox handler.
            doubleField.setVisible(!enableCheck.isSelected());
            doubleField.setText(Double.toString(src.doubleValue));
        }

        /**
         * Called on every row before add, delete and apply, because reset rebinds all rows and
         * would otherwise discard the typed values.
         */
        public void saveEntry() {

            // Rows left unbound by reset have no entry and write nothing.
            if (entry == null) return;

            entry.name = nameField.getText();
            // Subtracting one undoes the one-based display from showEntry; typing 5 stores index
            // 4.
            entry.index = Tools_Widget.extractInteger(indexField, 1, 1, 237) - 1;
            entry.length = Tools_Widget.extractInteger(lengthField, 0, -1000000,  1000000);
            // The selected combo position is used directly as the DataType ordinal.
            entry.type = DataType.values()[typeCombo.getSelectedIndex()];
            entry.modification = Segy_Dictionary.Modification.values()[modificationCombo.getSelectedIndex()];
            entry.type = DataType.values()[typeCombo.getSelectedIndex()];
            entry.enabled = enableCheck.isSelected();
            entry.doubleValue = Tools_Widget.extractDouble(doubleField, 0, -1e20, 1e20);
        }

        /**
         * Labels for the row widgets, filled by the static block below.
         */
        private static final String[] strings;
        static {

            // Decodes the packed string table.
            String[] strs = new String[2];
            int idx = 0;

            String packed = "";
            int packedLength = packed.length();
            int partLength = 6;
            int pos = -1;
            while (packed.length() > 0) {

                pos++;
                char[] chars = packed.substring(pos, pos + partLength).toCharArray();
                for (int charIdx = 0; charIdx < chars.length; charIdx++) {

                    int mask;
                    switch (charIdx % 7) {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 40;
                            break;
                        case 5:
                            mask = 46;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    // Each character is XORed with a fixed key combined with a mask chosen by its
                    // position modulo seven. XOR is self-inverse, so this one step turns the
                    // stored text back into readable text.
                    chars[charIdx] = (char) (chars[charIdx] ^ (73 ^ mask));
                }
                strs[idx++] = new String(chars).intern();

                // After a part, the character at the new position gives the next part's length,
                // and the pos++ at the loop top steps past it; reaching the end stops the loop.
                if ((pos += partLength) < packedLength) {
                    partLength = packed.charAt(pos);
                    continue;
                }
                break;
            }

            strings = strs;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            try {
                // Events from any source other than the checkbox are ignored.
                if (e.getSource() != enableCheck) return;
                doubleField.setVisible(!enableCheck.isSelected());
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }

    /**
     * A fixed pool of 15 rows created once; reset reuses these rows instead of adding widgets, so
     * at most 15 entries are displayed.
     */
    protected ArrayList<EntryRow> rows;
    /**
     * Reserved value names, bound in order to the first pool rows.
     */
    protected ArrayList<String> values;

    public SegyImportPage(String dictionaryName, SegyImportSettings wizard) {
        super(Direction.Vertical, 3, null);

        headerNames = new ArrayList<>();
        rows = new ArrayList<>();
        values = new ArrayList<>();

        try {
            this.wizard = wizard;
            this.dictionaryName = dictionaryName;

            // Toolbar row holding the add button, with stretch after it.
            LinearLayoutWidget layoutWidget = createHorizontal(0, null, 0);
            addButton = layoutWidget.createButton(strings[4], this, 0);
            layoutWidget.addStretch(10);

            createGapLabel(20);

            // Header names listed here are excluded from the editable rows, as described for
            // headerNames.
            headerNames.add(strings[13]);
            headerNames.add(strings[0]);
            headerNames.add(strings[20]);
            headerNames.add(strings[1]);
            headerNames.add(strings[15]);
            headerNames.add(strings[6]);

            GridLayoutWidget grid = createGridLayoutWidget(0, 0);
            int rowIdx = 0;

            // Grid row 0 holds the column titles; entry rows start at grid row 1.
            grid.addComponent(new JLabel(" "), rowIdx, 0, 1, 8);
            grid.addComponent(new JLabel(strings[18]), rowIdx, 1, 1, 8);
            grid.addComponent(new JLabel(strings[7]), rowIdx, 2, 1, 8);
            grid.addComponent(new JLabel(strings[16]), rowIdx, 3, 1, 8);
            grid.addComponent(new JLabel(strings[17]), rowIdx, 4, 1, 8);
            grid.addComponent(new JLabel(strings[10]), rowIdx, 5, 1, 8);
            grid.addComponent(new JLabel(strings[9]), rowIdx, 6, 1, 8);
            grid.addComponent(new JLabel(strings[19]), rowIdx, 7, 1, 8);

            // Builds all 15 rows up front; reset later shows or hides them instead of creating
            // more.
            for (int rowCtr = 0; rowCtr < 15; ++rowCtr) {

                EntryRow row = new EntryRow();
                rows.add(row);
                ++rowIdx;

                // The page, not the row, handles delete clicks by matching the event source
                // against each row's delete button.
                row.deleteButton.addActionListener(this);
                grid.addComponent(row.deleteButton, rowIdx, 0, 1, 8);
                grid.addComponent(row.nameField, rowIdx, 1, 1, 8);
                grid.addComponent(row.indexField, rowIdx, 2, 1, 8);
                grid.addComponent(row.typeCombo, rowIdx, 3, 1, 8);
                grid.addComponent(row.modificationCombo, rowIdx, 4, 1, 8);
                grid.addComponent(row.lengthField, rowIdx, 5, 1, 8);
                grid.addComponent(row.enableCheck, rowIdx, 6, 1, 8);
                grid.addComponent(row.doubleField, rowIdx, 7, 1, 8);
            }

            addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            // This runs after the grid exists, because addValueRow takes over rows that are
            // already built.
            if (dictionaryName.equalsIgnoreCase(strings[3])) {

                addValueRow(strings[12]);
                addValueRow(strings[14]);
            }

            if (dictionaryName.equalsIgnoreCase(strings[11])) {

                addValueRow(strings[2]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reserves the next pool row for name; values.size() gives its position, so successive calls
     * fill rows 0, 1, 2 in order. A sixteenth call makes rows.get throw, and that exception is
     * caught and reported.
     */
    protected void addValueRow(String name) {

        try {
            int rowIdx = values.size();
            EntryRow row = rows.get(rowIdx);
            row.deleteButton.setEnabled(false);
            row.nameField.setText(name);
            values.add(name);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles the add button and all row delete buttons. Both paths save every row and end with
     * reset, which rebinds all rows from the dictionary.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            Segy_Dictionary segyDictionary = wizard.dictionary;

            if (e.getSource() == addButton) {

                // Saving before the dialog keeps current edits, because reset reloads every row
                // afterwards.
                for (EntryRow row : rows)
                    row.saveEntry();
                String name = JOptionPane.showInputDialog(null, strings[5], strings[8], JOptionPane.PLAIN_MESSAGE);

                //  No matter if already exists or not, a blank input is always ignored.

                if (name == null) return;
                if (name.length() < 1) return;
                // A name is rejected if the dictionary already has it, or if it matches a header
                // or reserved name, ignoring case.
                if (segyDictionary.hasEntry(dictionaryName, name)) return;

                boolean exists = false;
                for (String s : headerNames) exists = exists || s.equalsIgnoreCase(name);
                for (String s : values) exists = exists || s.equalsIgnoreCase(name);
                if (exists) return;

                // After adding, reset places the new entry in the next free row, provided one
                // remains.
                segyDictionary.addEntry(dictionaryName, name, DataType.Short, DataType.Double, 0, Segy_Dictionary.Modification.None, 1);
                reset();
                return;
            }

            // Removes the entry bound to the clicked delete button; a click from any other source
            // deletes nothing and returns.
            boolean deleted = false;
            for (EntryRow row : rows) {

                if (row.deleteButton == e.getSource()) {

                    segyDictionary.removeEntry(dictionaryName, row.entry.name);
                    deleted = true;
                }
            }

            if (!deleted) return;

            // The remaining rows are saved after removal and before reset rebinds them.
            for (EntryRow row : rows)
                row.saveEntry();

            reset();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onEnter() {

    }

    /**
     * Any change notification revalidates the page.
     */
    public void handleGenericObjectListener(Object sender, Object value) {

        try {
            validatePage();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getListener() {

        return null;
    }

    @Override
    public boolean validatePage() {

        return true;
    }

    /**
     * Writes every bound row's widget values into its entry; unbound rows are skipped inside
     * saveEntry.
     */
    @Override
    public void applySettings() {

        try {
            for (EntryRow row : rows) {

                row.saveEntry();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Unbinds and hides all rows, shows the reserved value rows first, then fills the following
     * rows with the other columns in the order columns() returns them.
     */
    @Override
    public void reset() {

        try {
            Segy_Dictionary segyDictionary = wizard.dictionary;

            for (EntryRow row : rows) {

                row.entry = null;
            }

            ArrayList<String> nameList = segyDictionary.columns(dictionaryName);
            for (EntryRow row : rows) {

                row.setRowVisible(false);
            }

            int rowIdx = 0;
            // Reserved rows come first, in the order of values, and their delete buttons stay
            // disabled.
            for (; rowIdx < values.size(); ++rowIdx) {

                String name = values.get(rowIdx);
                EntryRow row = rows.get(rowIdx);
                row.setRowVisible(true);
                row.deleteButton.setEnabled(false);
                Segy_Dictionary.Entry entry = segyDictionary.getEntry_Create(dictionaryName, name);

                row.showEntry(entry);
            }

            // Other columns continue after the reserved rows; rowIdx already equals values.size()
            // at this point.
            rowIdx = values.size();
            for (String name : nameList) {

                boolean exists = false;
                for (String s : headerNames)
                    exists = exists || s.equalsIgnoreCase(name);
                for (String s : values)
                    exists = exists || s.equalsIgnoreCase(name);

                // Columns that match a header or reserved name are skipped, because they are
                // excluded or already shown above.
                if (exists) continue;
                // Once all 15 rows are filled, remaining columns are skipped without notice.
                if (rowIdx >= rows.size()) continue;

                Segy_Dictionary.Entry entry = segyDictionary.getEntry(dictionaryName, name);
                EntryRow row = rows.get(rowIdx);
                row.setRowVisible(true);
                row.showEntry(entry);
                ++rowIdx;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Labels and names for the page, indexed directly by the constructor and handlers.
     */
    private static final String[] strings;
    static {

        // Decodes the packed string table, stored in two blocks with different keys.
        String[] strs = new String[21];
        int idx = 0;

        String packed = "";
        int packedLength = packed.length();
        int partLength = 8;
        // The first block uses this key; the end of the loop switches to a second block with its
        // own key and first part length.
        int key = 8;
        boolean lastBlock = false;
        int pos = -1;
        while (packed.length() > 0) {

            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int charIdx = 0; charIdx < chars.length; charIdx++) {

                int mask;
                switch (charIdx % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                chars[charIdx] = (char) (chars[charIdx] ^ (key ^ mask));
            }
            strs[idx++] = new String(chars).intern();

            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // When the first block ends, the loop restarts on the second block and keeps filling
            // strs; the end of the second block ends decoding.
            if (lastBlock) break;

            packed = "";
            packedLength = packed.length();
            partLength = 13;
            key = 71;
            lastBlock = true;
            pos = -1;
        }

        strings = strs;
    }
}
