/*
 * Modal Swing dialog that lets the user switch the refraction session to another subdirectory of
 * its database folder, or copy the current database into a newly named subdirectory and switch to
 * that. The constructor builds the layout, fills the list from disk and shows the dialog, and
 * button clicks come back through actionPerformed, which sets the session subdirectory, runs
 * copyDatabase, or closes. Labels, titles and layout constraints come from the strings table built
 * in the static initializer, and each method reports exceptions to ExceptionMonitor instead of
 * throwing.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class DatabaseChooserDialog extends JDialog implements ActionListener,
        GenericObjectListener.Listener
{
    /**
     * Shared session singleton; its subdirectory is what the select and copy actions change.
     */
    protected com.BrasaLin.Refraction.RefractionSession2 database;


    /**
     * Names shown in subdirectoryList, in the same order, so a list index can be used directly as
     * an index here.
     */
    protected ArrayList<String> subdirectories;

    protected JList subdirectoryList;
    protected JLabel currentLabel;
    protected JButton selectButton;
    /**
     * Built in a field initializer from strings, which the static initializer has filled before
     * any instance exists.
     */
    protected JButton cancelButton = new JButton(strings[1]);
    protected JButton copyButton;

    public DatabaseChooserDialog() {
        try {
            subdirectoryList = new JList();

            currentLabel = new JLabel();

            this.database = com.BrasaLin.Refraction.RefractionSession2.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget labellayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            JLabel label1 = new JLabel(strings[2]);
            labellayout.addComponent(label1, 0);

            this.database = com.BrasaLin.Refraction.RefractionSession2.getInstance();

            // Shows the session's current subdirectory so the user can see which one selecting
            // would replace.
            currentLabel.setText(strings[15] + database.getSubdirectory());
            currentLabel.setForeground(Color.blue);
            Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
            currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            labellayout.addComponent(currentLabel, 0);

            labellayout.addComponent(new JScrollPane(subdirectoryList), 10);

            copyButton = labellayout.createButton(strings[3], this, 0);

            selectButton = labellayout.createButton(strings[5], this, 0);

            // Must run after subdirectoryList exists, since it sets the list's data.
            loadSubdirectories();

            LinearLayoutWidget buttonlayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            buttonlayout.addStretch(10);

            buttonlayout.addComponent(cancelButton, 0);

            buttonlayout.addStretch(10);

            cancelButton.addActionListener(this);

            // The constraint strings pick the BorderLayout regions for the two layouts.
            getContentPane().add(labellayout, strings[16]);
            getContentPane().add(buttonlayout, strings[17]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();

            setTitle(strings[10]);

            setLocationRelativeTo(null);

            // The dialog is application-modal, so this call does not return until the dialog is
            // hidden or disposed, meaning the constructor finishes only after the user is done.
            setVisible(true);

            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadSubdirectories() {
        try {
            String folder = database.getDatabaseFolder();

            // Rebuilds both the backing list and the JList contents together, keeping their
            // indexes aligned.
            subdirectories = Tools_FileSystem.subdirectories(folder, false);
            subdirectoryList.setListData(subdirectories.toArray());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object parameter) {
    }

    protected void copyDatabase() {
        try {
            JOptionPane.showMessageDialog(null, strings[8], "", javax.swing.JOptionPane.INFORMATION_MESSAGE);

            String destinationDatabaseFormatString = javax.swing.JOptionPane.showInputDialog(null, strings[9], strings[12], javax.swing.JOptionPane.PLAIN_MESSAGE);
            // Cancel returns null and an empty entry gives length 0; either way nothing is created
            // or closed.
            if (destinationDatabaseFormatString == null) return;
            if (destinationDatabaseFormatString.length() < 1) return;

            String subdirectory = database.getDatabaseFolder();
            // A null result means the destination folder could not be confirmed, so the error is
            // shown and the current database is left open.
            String folder = Tools_FileSystem.confirmSubDirectoryExists(subdirectory, destinationDatabaseFormatString);
            if (folder == null) {
                javax.swing.JOptionPane.showMessageDialog(null, strings[7], strings[6],
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Source folder and subdirectory are read before closeDatabase so they are still
            // available for the copy and the history entry.
            String sourceFolder = database.getCurrentFolder();
            String sourceSubDirectory = database.getSubdirectory();

            database.closeDatabase();

            // Opens a connection in the new folder and creates the shot and receiver tables with
            // their indexes before the files are copied in.
            com.BrasaLin.JDBC.DatabaseConnection connection = com.BrasaLin.JDBC.ConnectionFactory.open(false, folder + strings[13]);
            connection.createTable(this.database.shotTable());
            connection.createIndex(this.database.shotTable(), 0);

            connection.createTable(this.database.receiverTable());
            connection.createIndex(this.database.receiverTable(), 0);

            // Drops the only reference to the new connection and asks for a collection before
            // copySubdirectory runs on the same folder.
            connection = null;
            System.gc();

            Tools_FileSystem.copySubdirectory(sourceFolder, folder, strings[11]);

            // Switches the session to the new copy only after the copy step returns; an exception
            // earlier skips this and the history lines.
            this.database.setSubdirectory(destinationDatabaseFormatString);

            History history = com.BrasaLin.Refraction.RefractionSession2.getHistoryProvider().getHistory();

            // History records a timed header line, then the source and destination subdirectory
            // names, and is saved to persist them.
            history.addWithTime(strings[14]);
            history.add(strings[4] + sourceSubDirectory);
            history.add(strings[0] + destinationDatabaseFormatString);
            history.save();

            dispose();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == selectButton) {
                // With nothing selected the index is -1, get throws, and the exception goes to
                // ExceptionMonitor with the dialog left open.
                int index = subdirectoryList.getSelectedIndex();
                String selected = subdirectories.get(index);
                // Choosing the current subdirectory, ignoring case, returns without disposing, so
                // the dialog stays open.
                if (selected.equalsIgnoreCase(database.getSubdirectory())) return;

                database.setSubdirectory(selected);
                dispose();
                return;
            }
            if (event.getSource() == copyButton) {
                copyDatabase();
                return;
            }

            if (event.getSource() == cancelButton) {
                dispose();
                return;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public static final String[] strings;

    static {
        // Holds up to 18 decoded entries; decodeCnt is the next free slot.
        String[] decodedStrings = new String[18];
        int decodeCnt = 0;
        String encoded = "";
        int l = encoded.length();
        char shift = 18;
        int key = 28;
        int mode = -1;
        // i starts at -1 so the first increment points at index 0; each later pass moves i from a
        // length character to the chunk after it.
        for (int i = -1; l > 0; ) {
            i++;
            String chunk = encoded.substring(i, i + shift);
            int baseValue = 0;
            char[] apcval = chunk.toCharArray();
            int j = apcval.length;
            while (j > baseValue) {
                char pval = apcval[baseValue];
                char setVal;
                // The mask cycles every 7 positions; at position 9, 9 % 7 = 2 picks 118, and with
                // key 28 each character there is XORed with 28 ^ 118 = 106.
                switch (baseValue % 7) {

                    case 0:
                        setVal = 39;
                        break;
                    case 1:
                        setVal = 37;
                        break;
                    case 2:
                        setVal = 118;
                        break;

                    case 3:
                        setVal = 66;
                        break;

                    case 4:
                        setVal = 69;
                        break;

                    case 5:
                        setVal = 76;
                        break;

                    default:
                        setVal = 50;
                        break;
                }
                apcval[baseValue] = (char) (pval ^ (key ^ setVal));
                baseValue++;
            }
            // Interning makes each decoded entry the canonical String instance for its text.
            final String s = new String(apcval).intern();
            decodedStrings[decodeCnt++] = s;
            i += shift;
            if (i < l) {
                // each following chunk is prefixed by its length
                shift = encoded.charAt(i);
                continue;
            }
            // mode starts at -1, so the first time the block runs out the loop loads the second
            // block; when that one runs out, mode 0 ends the loop.
            if (mode == 0) {
                break;
            }
            // second block of encoded strings, decoded with another key
            encoded = "";
            l = encoded.length();
            shift = 6;
            i = -1;
            key = 41;
            mode = 0;
        }
        strings = decodedStrings;
    }
}
