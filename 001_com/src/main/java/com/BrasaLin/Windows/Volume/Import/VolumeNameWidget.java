/*
 * Grid panel holding a volume name field, a message label and a label showing the resulting path.
 * Every edit of the field revalidates the name and then broadcasts a change through
 * changeListener. validateName accepts a name of at least three characters that passes
 * Tools_Strings.isAlphaNumeric, does not start with a number, and whose path under the
 * VolumeManager data directory does not exist yet. A static flag shared by all instances is read
 * on validateName's error path.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Volume.VolumeManager;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener {

    /**
     * Filled with the same chunk scheme as the dialog's table; indices 0 to 9 are read, matching
     * the 10 slots.
     */
    private static final String[] strings;

    static {

        // the texts are stored encoded; each chunk is XOR-ed with a key and a seven-entry table

        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 25;
        int position = -1;
        int key = 102;
        boolean secondPart = false;

        setSuppressValidation(false);

        while (true) {
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 47;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < dataLength) {
                // The character after each chunk gives the next chunk's length, as in the dialog.
                chunkLength = data.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = 31;
            position = -1;
            key = 13;
            secondPart = true;
        }

        strings = decoded;
    }

    /**
     * Listeners receive this widget and a null parameter after each edit has been validated.
     */
    protected GenericObjectListener changeListener = new GenericObjectListener();

    protected JTextField nameField     = new JTextField("");
    protected JLabel     messageLabel  = new JLabel("", JLabel.LEFT);
    protected JLabel     pathLabel     = new JLabel("", JLabel.LEFT);

    public VolumeNameWidget(int margin) {

        super(margin, strings[4]);

        try {


            // Every document change runs validateName before broadcasting, so listeners see fresh
            // messages.
            nameField.getDocument().addDocumentListener(this);

            // Three rows: name field, validation message, and resulting path.
            int row = 0;
            addComponent(new JLabel(strings[9]), row, 0, 0.0, 0.0);
            addComponent(nameField, row, 1, 0.0, 10.0);

            row++;
            addComponent(new JLabel(strings[6]), row, 0);
            addComponent(messageLabel, row, 1, 1.0, 10.0);

            row++;
            addComponent(new JLabel(strings[5]), row, 0, 0.0, 0.0);
            addComponent(pathLabel, row, 1, 1.0, 10.0);
            Tools_FontChanger.changeSizeOfFont(pathLabel, -2);


            row++;
            // Shows a message from the start: the empty field fails the length check.
            validateName();


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public GenericObjectListener getChangeListener() {
        return changeListener;
    }

    public String   getVolumeName() {
        return nameField.getText();
    }

    /**
     * Returns true only when every check passes; the first failing check sets a red message and
     * returns false. The path label is updated only after the format checks pass, so it keeps the
     * last path while the name is malformed.
     */
    public boolean  validateName() {

        boolean suppressed = isSuppressValidation();

        try {

            String name = nameField.getText();

            messageLabel.setText("");

            // For example, "ab" fails here, while "abc" goes on to the character checks.
            if (name.length() < 3) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[1]);
                return false;
            }

            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[2]);
                return false;
            }

            if (Tools_Strings.startsWithNumber(name)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[8]);
                return false;
            }

            String  location_name  = VolumeManager.getInstance().getDataDirectory();
            String  path           = location_name + "" + name;

            pathLabel.setText(path);

            // An existing path means a volume with that name is already present, so the name is
            // rejected.
            if (Tools_FileSystem.exists_path(path)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[0]);
                return false;
            }

            messageLabel.setForeground(Color.blue);
            messageLabel.setText(strings[7]);

            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Logs the error and shows a fallback message; the label colour is not reset here.
            messageLabel.setText(strings[3]);

            if (suppressed) {
                RefractionSession2.setValues(new int[4]);
            }

            return false;
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {

        try {

            validateName();
            changeListener.broadcast(this, null);

        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }
    @Override
    public void removeUpdate(DocumentEvent e) {

        try {

            validateName();
            changeListener.broadcast(this, null);

        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }
    @Override
    public void changedUpdate(DocumentEvent e) {

        try {

            validateName();
            changeListener.broadcast(this, null);

        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    /**
     * Static, so one flag is shared by every instance; it starts false.
     */
    private static boolean suppressValidation;

    public static void setSuppressValidation(boolean suppress) {
        suppressValidation = suppress;
    }

    public static boolean isSuppressValidation() {
        return suppressValidation;
    }

    public static boolean isValidationEnabled() {
        return !isSuppressValidation();
    }


}
