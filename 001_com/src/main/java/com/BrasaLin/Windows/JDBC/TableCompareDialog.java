/*
 * Shows a modal dialog in which a connection and a column are chosen on each of two sides, then
 * copies the values of the first side's column into the second side's column, matching rows by
 * integer id. Selecting a connection reloads that side's column list. The two option boxes choose
 * which listing call fills the column lists and which of two base names are merged. Running checks
 * the target column and asks for confirmation, then calls mergeTables once per checked option.
 * Each merge loads both tables, matches rows by id, and writes the changed column back over the
 * second connection.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;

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

/**
 * Dialog that copies the values of a column of a table in one connection into
 * a column of the table with the same name in another connection.
 */
public class TableCompareDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    /**
     * Starts the copy; refreshFirstColumns enables or disables it depending on whether any option
     * box is checked.
     */
    protected JButton runButton = new JButton(texts[17]);
    protected JButton closeButton = new JButton(texts[11]);
    /**
     * The first pair of combos (connection and column) is the source side; the second pair is the
     * side whose column mergeTables overwrites.
     */
    protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper firstConnectionCombo = new ComboStringListWrapper();
    protected JButton spareButton; // not used now
    protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondConnectionCombo = new ComboStringListWrapper();
    protected JButton unusedButton; // not used now
    /**
     * Each option box selects one base name that mergeTables runs for, and also decides which
     * listing call fills the column combos.
     */
    protected JCheckBox optionOneCheck = new JCheckBox(texts[1]);
    protected JCheckBox optionTwoCheck = new JCheckBox(texts[4]);
    
    /**
     * Constructs the dialog, preselecting the given connection name in both
     * connection combo boxes.
     **/
    public TableCompareDialog(String mode) {
        // Any failure while building is recorded and swallowed, so the dialog can come out only
        // partly built.
        try {
            this.getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget combos = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            // **************************** WIDGET GROUP *****************************\\
            GridLayoutWidget tableConnectionGrid = combos.createGridLayoutWidget(3, texts[8], 0);
            tableConnectionGrid.addSimple(0, new JLabel(texts[13]), this.firstConnectionCombo);
            tableConnectionGrid.addSimple(1, new JLabel(texts[10]), this.firstColumnCombo);
            tableConnectionGrid = combos.createGridLayoutWidget(3, texts[24], 0);
            tableConnectionGrid.addSimple(0, new JLabel(texts[19]), this.secondConnectionCombo);
            tableConnectionGrid.addSimple(1, new JLabel(texts[6]), this.secondColumnCombo);
            // Only the connection combos are listened to; a change there reloads just the matching
            // column combo through handleGenericObjectListener.
            this.firstConnectionCombo.listener().addListener(this);
            this.secondConnectionCombo.listener().addListener(this);
            // The same preferred connection name is given to both sides, and it is set before the
            // lists of names are filled.
            this.firstConnectionCombo.setPreferredSelected(mode);
            this.secondConnectionCombo.setPreferredSelected(mode);
            
            // Add the list of available connections
            ArrayList<String> sessionList = RefractionSession2.getInstance().listAllNames();
            // Both combos are filled from one name list taken from the session.
            this.firstConnectionCombo.setStringArray(sessionList);
            this.secondConnectionCombo.setStringArray(sessionList);
            
            // Add options
            LinearLayoutWidget optionalStuff = combos.createHorizontal(3, texts[7], 0);
            optionalStuff.addComponent(this.optionOneCheck, 0);
            optionalStuff.addComponent(this.optionTwoCheck, 0);
            // Both options start checked, so the first listing uses listBoth and a run merges both
            // base names.
            this.optionOneCheck.setSelected(true);
            this.optionTwoCheck.setSelected(true);
            this.optionOneCheck.addActionListener(this);
            this.optionTwoCheck.addActionListener(this);
            
            // ************************ The Action Buttons ***************************\\
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttons.addComponent(this.runButton, 0);
            buttons.addComponent(this.closeButton, 0);
            this.runButton.addActionListener(this);
            this.closeButton.addActionListener(this);
            buttons.addStretch(10);
            
            // ********************* Add everything to the dialog ********************\\
            this.getContentPane().add(combos, texts[12]);
            this.getContentPane().add(buttons, texts[14]);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides the dialog, whereas the close button disposes it.
            this.setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
            this.pack();
            // Widens the packed size by 100 pixels and keeps its height.
            setSize(this.getSize().width + 100, this.getSize().height);
            setTitle(texts[22]);
            setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Whenever the connection combo boxes are changed, the associated combo box
     * should refresh its list of columns.
     **/
    @Override
    public void handleGenericObjectListener(Object broadcaster, Object packet) {
        try {
            // Matches the broadcaster by identity; events from any other source are ignored.
            if (broadcaster == this.secondConnectionCombo) {
                refreshSecondColumns();
            } else if (broadcaster == this.firstConnectionCombo) {
                refreshFirstColumns();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /** Resets the connection list, but not the table list. **/
    protected void refreshLists() {
        // Leaves the column combos untouched; their contents stay as they are until one of the
        // column refreshes runs.
        try {
            ArrayList<String> sessionList = RefractionSession2.getInstance().listAllNames();
            this.firstConnectionCombo.setStringArray(sessionList);
            this.secondConnectionCombo.setStringArray(sessionList);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /** Resets the list of "first" table columns. **/
    protected void refreshFirstColumns() {
        try {
            // Cleared first, so when no option is checked the combo stays empty.
            this.firstColumnCombo.removeAllItems();
            String connectionString = this.firstConnectionCombo.getSelectedString();
            ArrayList<String> tableList = null;
            // The three tests cover option one only, option two only, and both; with neither
            // checked, tableList stays null. Example: with only option two checked, listOnlyTwo is
            // called.
            if (optionOneCheck.isSelected() && optionTwoCheck.isSelected()) {
                tableList = RefractionSession2.getInstance().listBoth(connectionString, true);
            }
            if (optionOneCheck.isSelected() && !optionTwoCheck.isSelected()) {
                tableList = RefractionSession2.getInstance().listOnlyOne(connectionString);
            }
            if (!optionOneCheck.isSelected() && optionTwoCheck.isSelected()) {
                tableList = RefractionSession2.getInstance().listOnlyTwo(connectionString);
            }
            if (tableList != null) {
                this.firstColumnCombo.setStringArray(tableList);
            }
            // enable the run button only if at least one option is selected
            this.runButton.setEnabled(optionOneCheck.isSelected() || optionTwoCheck.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /** Resets the list of "second" table columns. **/
    protected void refreshSecondColumns() {
        try {
            // Mirrors refreshFirstColumns for the second connection, filling the combo whose
            // selected column mergeTables overwrites.
            this.secondColumnCombo.removeAllItems();
            String connectionString = this.secondConnectionCombo.getSelectedString();
            ArrayList<String> tableList = null;
            if (optionOneCheck.isSelected() && optionTwoCheck.isSelected()) {
                tableList = RefractionSession2.getInstance().listBoth(connectionString, true);
            }
            if (optionOneCheck.isSelected() && !optionTwoCheck.isSelected()) {
                tableList = RefractionSession2.getInstance().listOnlyOne(connectionString);
            }
            if (!optionOneCheck.isSelected() && optionTwoCheck.isSelected()) {
                tableList = RefractionSession2.getInstance().listOnlyTwo(connectionString);
            }
            if (tableList != null) {
                this.secondColumnCombo.setStringArray(tableList);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Called by "showDialog()" to prepare anything that needs to be done in the
     * inherited class before displaying the dialog.
     **/
    protected void prepare() {
    }
    
    /**
     * Resets all necessary combo/option boxes, then displays the dialog as a
     * modal application dialog.
     **/
    public void showDialog() {
        try {
            // prepare runs before the column lists are reloaded, so a subclass can change
            // selections that the reload then uses.
            this.prepare();
            this.refreshFirstColumns();
            this.refreshSecondColumns();
            // Because the dialog is application-modal, setVisible blocks until the dialog is
            // hidden or disposed, so requestFocus runs only after that.
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Transfers the "first" columns to "second" columns for tables with the
     * specified naming in the two databases.
     */
    protected void mergeTables(String baseName) throws Exception {
        // The state is read once into a local, so the checks inside both loops see the same value.
        // When it is zero, each loop returns after its first row and nothing is written, while
        // finally still releases both connections.
        int state = DatabaseTabs.stateCode();
        DatabaseConnection secondConnection = null, firstConnection = null;
        try {
            // determine the columns named
            String secondColumnKey = this.secondColumnCombo.getSelectedString();
            String firstColumnKey = this.firstColumnCombo.getSelectedString();
            String secondConnectionString = this.secondConnectionCombo.getSelectedString();
            String firstConnectionString = this.firstConnectionCombo.getSelectedString();
            // Both connections are taken from the session here and must be handed back. The
            // finally block releases them on an early return and on an exception as well.
            secondConnection = RefractionSession2.getInstance().getConnection(secondConnectionString);
            firstConnection = RefractionSession2.getInstance().getConnection(firstConnectionString);
            
            // Load the ids of the second table first, and store
            // them into a hashmap along with their table indices
            String statement = String.format(texts[15], baseName, secondColumnKey, baseName);
            Table_Abstract newTable = secondConnection.query(baseName, statement, 10000000);
            // The id column's name is the base name with a suffix from texts appended.
            int idCol = newTable.column_indexOfColumn(baseName + texts[2]);
            int valCol = newTable.column_indexOfColumn(secondColumnKey);
            // Maps each id of the second table to its row index, so rows of the first table are
            // matched by id rather than by position. Example: if id 57 sits at row 3, a
            // first-table row with id 57 writes into row 3.
            HashMap_Integer rowHash = new HashMap_Integer();
            for (int i = 0; i < newTable.row_count(); i++) {
                rowHash.put(newTable.getInt(i, idCol), i);
                if (state == 0) {
                    return;
                }
            }
            
            // now load the ids and values of the first table.
            statement = String.format(texts[5], baseName, firstColumnKey, baseName);
            Table_Abstract oldTable = firstConnection.query(baseName, statement, 10000000);
            idCol = oldTable.column_indexOfColumn(baseName + texts[9]);
            int valColOld = oldTable.column_indexOfColumn(firstColumnKey);
            for (int i = 0; i < oldTable.row_count(); i++) {
                int id = oldTable.getInt(i, idCol);
                // Each first-table row is placed at the second-table row with the same id, and its
                // value is read as a double.
                int index = rowHash.get(id);
                double value = oldTable.getDouble(i, valColOld);
                // Only the in-memory table changes here; the database sees nothing until
                // updateColumnValues runs below.
                newTable.putDouble(index, valCol, value);
                if (state == 0) {
                    return;
                }
            }
            // write the table to the database
            secondConnection.updateColumnValues(newTable, secondColumnKey);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Rethrown after recording so that actionPerformed stops: the second merge and the
            // completion message are then skipped.
            throw e;
        } finally {
            RefractionSession2.getInstance().releaseConnection(firstConnection);
            RefractionSession2.getInstance().releaseConnection(secondConnection);
        }
    }
    
    /** Handles the option check boxes and the run and close buttons. **/
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Toggling either option reloads both column lists and returns without running
            // anything.
            if (e.getSource() == this.optionOneCheck || e.getSource() == this.optionTwoCheck) {
                this.refreshFirstColumns();
                this.refreshSecondColumns();
                return;
            }
            if (e.getSource() == this.runButton) {
                String secondColumnKey = this.secondColumnCombo.getSelectedString();
                // Two column keys, compared ignoring case, are refused with an error message
                // before any confirmation is asked.
                if (secondColumnKey.equalsIgnoreCase(texts[16]) || secondColumnKey.equalsIgnoreCase(texts[23])) {
                    JOptionPane.showMessageDialog(null, texts[21], texts[26], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The user must answer Yes; the message names the column that will be overwritten.
                int users_response = JOptionPane.showConfirmDialog(null, texts[25] + secondColumnKey, "", JOptionPane.YES_NO_OPTION);
                if (users_response != JOptionPane.YES_OPTION) {
                    return;
                }
                // Option one's base name is merged before option two's, and both run when both
                // boxes are checked.
                if (this.optionOneCheck.isSelected()) {
                    mergeTables(texts[18]);
                }
                if (this.optionTwoCheck.isSelected()) {
                    mergeTables(texts[3]);
                }
                JOptionPane.showMessageDialog(null, texts[0], texts[20], JOptionPane.INFORMATION_MESSAGE);
            }
            if (e.getSource() == this.closeButton) {
                // Dispose releases the dialog, whereas closing the window only hides it.
                dispose();
            }
        } catch (Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }
    
    /**
     * Label texts, query formats and id suffixes used throughout the class, indexed by position
     * and filled once by the static block below.
     */
    private final static String[] texts;
    static {
        // each chunk is prefixed by its length and decoded by a position dependent xor
        String[] decoded = new String[27];
        int count = 0;
        String data = "";
        int key = 62;
        int chunkLength = 8;
        int position = 0;
        boolean lastPart = false;
        // Walks data chunk by chunk; the first chunk's length comes from chunkLength, and each
        // later length comes from the character just before its chunk.
        while (data.length() > 0) {
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every seven characters and is combined with the current key
                // before the xor.
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Each decoded chunk fills the next slot of decoded, so slot numbers follow chunk
            // order.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // A character left after the chunk is read as the length of the next chunk and then
            // skipped.
            if (position < data.length()) {
                chunkLength = data.charAt(position);
                position++;
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first string runs out, one more pass runs over a second string with its own
            // key and first chunk length; the pass after that ends the loop.
            lastPart = true;
            data = "";
            key = 42;
            chunkLength = 29;
            position = 0;
        }
        texts = decoded;
    }
}
