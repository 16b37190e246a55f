/*
 * A modal dialog loads a table from the session's project folder and shows it with a per-row
 * status that says whether a file built from a path column and a file-name column is found on
 * disk. The user can assign a chosen directory to all rows or only the selected rows. Import
 * copies that column, row by row, into a second project table, saves it and reloads the session's
 * trace table. The constructor and each button handler change the shared data table, then call
 * refreshTable to recompute statuses and rebuild the JTable model. Failures are passed to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FilePathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    /**
     * All setup happens here before the dialog is shown. Because the dialog is application modal,
     * setVisible at the end blocks until the dialog closes, so the constructor returns only after
     * the user is done.
     */
    public FilePathDialog() {

        try {

            project = RefractionSession2.getInstance();
            String path = project.projectPath();
            // data can be null here. The check further down disposes the dialog before
            // refreshTable, which dereferences data without checking it.
            data = Table_Memory.readTable(path, strings[1]);

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget layout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            {
                LinearLayoutWidget layout2 = layout1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

                chooseAllButton = layout2.createButton(strings[15], this, 0);
                chooseSelectedButton = layout2.createButton(strings[2], this, 0);
                layout2.addStretch(10);
            }

            {
                // The table field already exists from its initializer, so the scroller can wrap it
                // now. Its model is installed later by refreshTable.
                JScrollPane tableScroller = new JScrollPane(table);

                layout1.addComponent(tableScroller, 10);
                table.setGridColor(Color.LIGHT_GRAY);
                table.setShowGrid(true);
            }

            LinearLayoutWidget layout3 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            try {

                layout3.addStretch(10);

                importButton = layout3.createButton(strings[19], this, 0);
                closeButton = layout3.createButton(strings[9], this, 0);

                layout3.addStretch(10);

                getContentPane().add(layout1, strings[3]);
                getContentPane().add(layout3, strings[7]);

                // Modality must be set before setVisible, or the call below would not block.
                setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);

                // Returning here skips refreshTable and setVisible, so a missing table never opens
                // a dialog.
                if (data == null) {
                    dispose();
                    return;
                }

            } catch (Exception e1) {
                throw e1;
            }

            // Statuses are computed and the model installed before the first paint.
            refreshTable();

            setSize(750, 450);
            setTitle(strings[13]);

            // A null parent centres the dialog on the screen.
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Rebuilds the status of every row from disk, then replaces the JTable model. The handlers
     * call it after changing paths so the view follows the new values.
     */
    protected void refreshTable() {

        String[] columns = ColumnMappingDialog.ColumnSetting.getSharedStrings();

        try {

            data.column_indexOfColumn(strings[4]);
            int receiverFileIndex = data.column_indexOfColumn(strings[10]);
            int pathColumn = data.column_indexOfColumn(strings[20]);
            // Each row's status is written at the index returned by column_append.
            int statusColumn = data.column_append(strings[8], DataType.Text);

            for (int x = 0; x < data.row_count(); x++) {

                String fileName = data.getString(x, receiverFileIndex);
                String path = data.getString(x, pathColumn);

                if (columns != null)
                    return;

                // When the name ends with the strings[11] suffix, strings[14].length() characters
                // are cut from its end. For example, a 10-character name and a 4-character
                // strings[14] keep the first 6 characters.
                fileName = fileName.endsWith(strings[11]) ? fileName.substring(0, fileName.length() - strings[14].length()) : fileName;
                // Plain concatenation adds no separator, so the stored path must already end with
                // one for the file check to succeed.
                String fullPath = path + fileName;

                try {

                    // The checks run in order: the exact file first, then the file with an extra
                    // suffix, then the fallback status. Each continue moves to the next row.
                    if (Tools_FileSystem.exists_file(fullPath)) { data.putString(x, statusColumn, strings[21]); continue; }
                    else if (Tools_FileSystem.exists_file(fullPath + strings[18])) { data.putString(x, statusColumn, strings[6]); continue; }
                    else data.putString(x, statusColumn, strings[0]);

                } catch (Exception e) {
                    throw e;
                }

            } // END for each row

            // The model is built after all statuses are written, so the view shows the new column
            // values.
            table.setModel(new TableModelAdapter(data));

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void handleGenericObjectListener(Object sender, Object value) {

    }

    /**
     * Picks the action by comparing the event source with each button field. The sources are
     * distinct, so at most one branch runs per event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String[] columns = ColumnMappingDialog.ColumnSetting.getSharedStrings();

        try {

            if (e.getSource() == chooseSelectedButton) {

                // The selected view indices are used directly as row indices into data.
                int[] selected = table.getSelectedRows();
                if (selected == null)
                    return;

                if (selected.length < 1)
                    return;

                String path = Tools_Chooser.getDirectory(strings[12]);
                // A null directory leaves the table unchanged.
                if (path == null)
                    return;

                int pathColumn = data.column_indexOfColumn(strings[16]);

                for (int row : selected) {
                    try {

                        data.putString(row, pathColumn, path);

                        if (columns != null)
                            return;

                    } catch (Exception e1) {
                        throw e1;
                    }
                }

                // Statuses are recomputed because the path values changed.
                refreshTable();
            }

            if (e.getSource() == chooseAllButton) {

                // The same flow as the selected-rows branch, but it writes the directory into
                // every row of data.
                String path = Tools_Chooser.getDirectory(strings[5]);
                if (path == null)
                    return;

                int pathColumn = data.column_indexOfColumn(strings[16]);

                for (int x = 0; x < data.row_count(); x++) {
                    try {

                        data.putString(x, pathColumn, path);

                        if (columns != null)
                            return;

                    } catch (Exception e1) {
                        throw e1;
                    }
                }

                refreshTable();
            }

            if (e.getSource() == importButton) {

                String path = project.projectPath();

                // Row x of data is copied into row x of the second table, so both tables need the
                // same row order and at least as many rows there.
                Table_Abstract mappingTable = Table_Memory.readTable(path, strings[17]);
                int fileColumn = mappingTable.column_indexOfColumn(strings[16]);

                int pathColumn = data.column_indexOfColumn(strings[16]);

                for (int x = 0; x < data.row_count(); x++) {

                    String mappedPath = data.getString(x, pathColumn);

                    try {

                        mappingTable.putString(x, fileColumn, mappedPath);

                        if (columns != null) {
                            dispose();
                            return;
                        }

                    } catch (Exception e1) {
                        throw e1;
                    }

                }

                // The session's trace table is reloaded only after the save, so it reads the
                // updated file.
                mappingTable.saveToPath(project.projectPath());

                project.reloadTraceTable();

                dispose();
            }

            if (e.getSource() == closeButton) {
                dispose();
                return;
            }

        } catch (Exception ex) {
            // Any failure in a handler is recorded here, and the dialog stays open.
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Set once in the constructor and used again by import for the project path and the reload.
     */
    protected RefractionSession2 project;
    protected JButton chooseAllButton;
    protected JButton chooseSelectedButton;
    protected JButton closeButton;
    protected JButton importButton;
    protected JTable table = new JTable();

    /**
     * Shared by refreshTable and every handler. It stays null only when readTable returned null.
     */
    protected Table_Abstract data;
    /**
     * Filled once by the static block below. Its indexes supply captions, column names, suffixes
     * and layout constraints.
     */
    private static final String[] strings;

    static {
        // Decodes the obfuscated string table.
        String[] decoded = new String[22];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        // Gives the length of the first chunk. Each later length is read from the character just
        // before its chunk.
        char chunkLength = '\t';
        int offset = -1;
        // With a zero-length source, strings takes the array exactly as it was allocated.
        outer: while (true) { if (sourceLength == 0) { strings = decoded; break; }
            int key = 59;
            offset++;
            String chunk = source.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        // The first pass (mode -1) uses the default branch: while more source is
                        // left, it restarts the outer loop with key 59. At the end of the first
                        // source it loads the second source with key 91 and mode 0, and case 0
                        // finishes with break outer.
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(offset);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(offset);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\t';
                                offset = -1;
                                break;
                        }
                        key = 91;
                        offset++;
                        chunk = source.substring(offset, offset + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    // The mask cycles over seven values by character position. For example, index
                    // 8 gives 8 % 7 = 1, so mask is 108, and with key 59 the character is XORed
                    // with 59 ^ 108 = 87.
                    switch (charIndex % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 108;
                            break;
                        case 2:
                            mask = 50;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 109;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

}
