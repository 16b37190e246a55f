/*
 * Modal dialog that gathers a volume name, a data type, a SEG-Y file path and a second file from a
 * file chooser widget, then hands a configured import action to the VolumeManager. Changes from
 * the name and type widgets and from the browse button all rerun updateOkButton. That method
 * combines the name check, isInputValid and a Segy check of the chooser's file to enable OK.
 * Pressing OK rechecks everything, copies the five values into the action's parameters, registers
 * the action and disposes the dialog.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Action.Import.SegyImport2;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.TypeWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    /**
     * Members index into this array by position, so the order of decoded chunks must stay fixed;
     * indices up to 19 are read, which fits the 20 slots.
     */
    private static final String[] strings;

    static {

        // the texts are stored encoded; each chunk is XOR-ed with a key and a seven-entry table

        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        // Each pass first increments position to step over a length character, so starting at -1
        // makes the first chunk begin at 0 without a length prefix.
        int position = -1;
        int key = 37;
        boolean secondPart = false;

        while (true) {
            // An empty source ends decoding at once and leaves every slot unfilled.
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                // XOR with the same combined value is its own inverse, so encoding and decoding
                // use one operation.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < dataLength) {
                // The character right after a chunk holds, as its code value, the length of the
                // next chunk; the next pass's increment skips it.
                chunkLength = data.charAt(position);
                continue;
            }

            // Only two sources exist: after the first is used up, the loop switches to the second
            // with its own starting length and key, and it ends once the second is used up.
            if (secondPart) {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = 4;
            position = -1;
            key = 32;
            secondPart = true;
        }

        strings = decoded;
    }


    protected JButton okButton           = new JButton(strings[12]);
    protected JButton cancelButton       = new JButton(strings[9]);

    protected VolumeNameWidget  nameWidget   = new VolumeNameWidget(3);

    /**
     * Assigned in the constructor; updateOkButton reads it, so it must be set before any change
     * broadcast reaches this dialog.
     */
    protected FileChooserWidget fileWidget;

    protected TypeWidget typeWidget = new TypeWidget(3, strings[16]);

    /**
     * fileNameField and browseButton are created by buildFilePanel; actionPerformed compares event
     * sources against browseButton.
     */
    protected JTextField fileNameField;
    protected JButton    browseButton;
    /**
     * A single space keeps the label's height before any message is shown.
     */
    protected JLabel     statusLabel        = new JLabel(" ");

    public SegyImportDialog() {

        // build the dialog window

        try {
            // The two panels are added with constraint strings, which BorderLayout reads as
            // regions.
            getContentPane().setLayout(new BorderLayout());

            // name
            LinearLayoutWidget lw_main = new LinearLayoutWidget(Direction.Vertical, 3, null);

            lw_main.addComponent(nameWidget, 0);

            // type

            lw_main.addComponent(typeWidget, 0);
            // A type change makes the widget call handleGenericObjectListener, which revalidates
            // everything.
            typeWidget.getChangeListener().addListener(this);

            // file

            lw_main.addComponent(buildFilePanel(), 0);

            fileWidget = new FileChooserWidget(false, 3, strings[7], this);

            lw_main.addComponent(fileWidget, 10);

            nameWidget.getChangeListener().addListener(this);


            // buttons

            LinearLayoutWidget lw_buttons = new LinearLayoutWidget(Direction.Horizontal, 3, null);
            lw_buttons.addComponent(okButton, 0);
            lw_buttons.addComponent(cancelButton, 0);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            lw_buttons.addStretch(10);

            // add to dialog

            getContentPane().add(lw_main, strings[0]);
            getContentPane().add(lw_buttons, strings[14]);

            // Running validation before pack puts the final texts in the labels so the packed size
            // fits them.
            updateOkButton();

            // last changes

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // The window's close box only hides the dialog; only Cancel and a successful OK
            // dispose it.
            setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
            pack();
            // Width is fixed at 650 pixels and the packed height is kept.
            setSize(650, getSize().height);

            setTitle(strings[4]);
            setLocationRelativeTo(null);

            updateOkButton();

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Builds a titled vertical group with the path field and browse button on one row and the
     * status label on the next; if construction throws, it logs the error and returns null.
     */
    protected JComponent buildFilePanel() {

        try {

            LinearLayoutWidget vlw_file = new LinearLayoutWidget(Direction.Vertical, 3, strings[5]);

            LinearLayoutWidget lw_file = vlw_file.createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);

            fileNameField = lw_file.createTextField("", null, 10);
            // Read-only, so the path changes only through the browse handler.
            fileNameField.setEditable(false);
            browseButton = IconCatalog.addButtonTo(lw_file, ColorButtonStyle.FileOpen,"", this);
            
            lw_file = vlw_file.createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            lw_file.addComponent(statusLabel, 10);

            return vlw_file;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Checks the typed path in a fixed order: non-empty, an existing file, a name accepted by
     * Segy_Dictionary, then file contents matching the chosen type. The first failure writes a red
     * message and returns false; success writes a blue message. An exception is logged and counts
     * as invalid.
     */
    protected boolean isInputValid() {

        try {

            String fileName = fileNameField.getText();

            statusLabel.setText(" ");

            if (fileName.isEmpty()) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[13]);
                return false;
            }

            if (!Tools_FileSystem.exists_file(fileName)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[19]);
                return false;
            }

            Segy_Dictionary dict = new Segy_Dictionary();
            dict.setOpenFileName(fileName);

            if (!dict.isFileNameValid()) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[8]);
                return false;
            }

            // Only a selection equal to strings[15], ignoring case, passes true; any other type
            // passes false.
            boolean isPostStack = (typeWidget.getSelectedType().equalsIgnoreCase(strings[15]));

            if (!dict.isValidPostStack(isPostStack)) {
                statusLabel.setForeground(Color.red);
                // The dictionary's own error text explains why the file does not match the type.
                statusLabel.setText(dict.errorMessage);
                return false;
            }

            statusLabel.setForeground(Color.blue);
            statusLabel.setText(strings[10]);
            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }

    }

    public void display() {
        try {
            setVisible(true);
            // Because the dialog is application-modal, these calls run only after setVisible
            // returns.
            requestFocus();
            updateOkButton();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Disables OK first, then runs all three checks without stopping at the first failure, so each
     * check refreshes its own message. OK is enabled only when all three pass, and the result is
     * returned for the OK handler.
     */
    protected boolean updateOkButton() {

        try {

            statusLabel.setText(" ");
            okButton.setEnabled(false);

            boolean isValid = true;

            // name

            if (!nameWidget.validateName()) {
                isValid = false;
            }

            // input

            if (!isInputValid()) {
                isValid = false;
            }

            // file from the file chooser widget

            Segy seg = new Segy();

            // Checks the chooser widget's file separately from the typed path, through
            // Segy.isFileOK.
            String reportFileName = fileWidget.getFileName();
            seg.setFileName(reportFileName);
            if (!seg.isFileOK()) {
                isValid = false;
            }

            okButton.setEnabled(isValid);

            return isValid;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public void handleGenericObjectListener(Object source, Object parameter) {
        try {
            updateOkButton();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            // button - open file name

            if (e.getSource() == browseButton) {

                FileNameExtensionFilter filter = new FileNameExtensionFilter(strings[11], Segy_Dictionary.EXTENSIONS);
                String fileName = Tools_Chooser.getFileName(strings[2], filter);

                // A null name means the chooser was cancelled, so the field keeps its previous
                // path.
                if (fileName == null) {
                    return;
                }

                fileNameField.setText(fileName);

                updateOkButton();

            }

            // button - Ok

            try {

                if (e.getSource() == okButton) {

                    // Revalidates at click time, since the name or files may have changed after
                    // the last check.
                    if (!updateOkButton()) {
                        return;
                    }

                    SegyImport2.Volume action = new SegyImport2.Volume();

                    // The same data directory that VolumeNameWidget uses to build and check the
                    // volume path.
                    String dirName = VolumeManager.getInstance().getDataDirectory();
                    
                    // Stores the type, data directory, volume name, typed SEG-Y path and chooser
                    // file name as string parameters.
                    action.parameters.string_put(strings[6], typeWidget.getSelectedType());
                    action.parameters.string_put(strings[1], dirName);
                    action.parameters.string_put(strings[3], nameWidget.getVolumeName());
                    action.parameters.string_put(strings[17], fileNameField.getText());
                    action.parameters.string_put(strings[18], fileWidget.getFileName());

                    // The dialog only registers the action with the manager; it does not run it.
                    VolumeManager.getInstance().setAction(action);

                    dispose();
                }

            } catch (Exception e3) {
                throw e3;
            }

            // button - cancel

            if (e.getSource() == cancelButton) {
                dispose();
            }

        } catch (Exception e4) {
            ExceptionMonitor.add(e4);
        }

    }

}
