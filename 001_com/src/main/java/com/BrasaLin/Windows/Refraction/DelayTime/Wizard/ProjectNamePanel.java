/*
 * Wizard page that asks for a project name, checks it as the user types, and stores the resulting
 * file name in the shared DelayTimeModel. validateName is the single check. It clears
 * model.fileName, rejects names shorter than three characters or ones failing the alphanumeric
 * test, and prefixes a fixed string to form the full name. If FileNameChecker reports that the
 * name exists, the overwrite box must be ticked before the name is accepted. Text edits, overwrite
 * toggles, page entry and validatePage all rerun this check, so model.fileName follows the current
 * text. applySettings only sets the quality to Normal.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.DelayTimeQuality;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProjectNamePanel
        extends LinearLayoutWidget
        implements ItemListener, ActionListener, WizardPage, DocumentListener {

    // Encoded UI strings, decoded once when the class is loaded
    private static final String[] strings;

    static {
        // Same chunked XOR scheme as the other wizard page, with this class's own lengths, keys
        // and mask, filling ten entries across the two sections.
        String[] sections = { "", "" };
        char[] firstLengths = { '\u001c', '\b' };
        int[] sectionKeys = { 62, 20 };
        int[] mask = { 31, 32, 92, 88, 88, 88, 103 };
        String[] decoded = new String[10];
        int count = 0;
        for (int section = 0; section < sections.length; section++) {
            String data = sections[section];
            int chunkLength = firstLengths[section];
            int pos = -1;
            while (true) {
                if (data.isEmpty()) break;
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (chars[k] ^ (sectionKeys[section] ^ mask[k % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= data.length()) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
        }
        strings = decoded;
    }

    protected DelayTimeModel model;
    /**
     * Replaced in the constructor by the field that createSubTextField builds; the document
     * listener is attached to that replacement.
     */
    protected JTextField nameField = new JTextField(strings[1]);
    protected JLabel statusLabel = new JLabel("");
    protected JCheckBox overwriteCheck = new JCheckBox(strings[4]);
    /**
     * Status colours: this olive tone marks an accepted overwrite, blue marks a new name, and red
     * marks any rejection.
     */
    protected Color okColor = new Color(150, 150, 00);

    public ProjectNamePanel(DelayTimeModel model) {

        super(Direction.Vertical, 3, null);

        try {

            this.model = model;

            // Name field
            nameField = createSubTextField(strings[9], strings[8], null);
            // Every insert, removal or attribute change in the name text reruns validateName
            // through the DocumentListener methods below.
            nameField.getDocument().addDocumentListener(this);

            // Status Label
            addComponent(statusLabel, 0);

            // Overwrite
            addComponent(overwriteCheck, 0);
            // Starts unchecked, so an existing name is refused until the user opts in to
            // overwriting.
            overwriteCheck.setSelected(false);
            overwriteCheck.addActionListener(this);

            addStretch(10);

            // Validate file name
            validateName();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onEnter() {

        try {
            // Rechecks on entry so the existence test reflects the files present at the moment the
            // page is shown.
            validateName();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            // Toggling overwrite can flip an existing name between refused and accepted, so the
            // status is recomputed.
            if (e.getSource() == overwriteCheck) {
                validateName();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    // -----------------------------------------------------
    // Wizard interface
    // -----------------------------------------------------
    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean validatePage() {
        // The wizard's go-ahead is exactly the result of the name check, which also refreshes
        // model.fileName.
        return validateName();
    }

    @Override
    public void applySettings() {

        try {
            model.quality = DelayTimeQuality.Normal;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void reset() {
        // Do nothing
    }

    // -----------------------------------------------------
    // Helpers
    // -----------------------------------------------------
    public boolean validateName() {

        try {
            // Cleared first so every early return leaves no stale name in the model; only the two
            // accepting branches set it again.
            model.fileName = "";

            String name = nameField.getText();
            // For example, "ab" has length 2 and stops at the first check with an error message,
            // returning false.
            statusLabel.setText("");

            // Length
            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[6]);
                return false;
            }

            // Alpha numeric
            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[2]);
                return false;
            }

            // Does it already exist?
            String fullName = strings[3] + name;

            // The overwrite box is visible only while the name exists. Its checked state is kept
            // while hidden, so if it was ticked earlier, a name that later turns out to exist is
            // accepted straight away.
            boolean exists = FileNameChecker.exists(fullName, true, true);
            overwriteCheck.setVisible(exists);

            if (exists) {
                // Overwrite?
                if (overwriteCheck.isSelected()) {
                    // An existing name is accepted only when overwrite is ticked, and the model
                    // then takes the full prefixed name.
                    model.fileName = fullName;
                    statusLabel.setForeground(okColor);
                    statusLabel.setText(String.format(strings[5], fullName));
                    return true;
                } else {
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText(String.format(strings[7], fullName));
                    return false;
                }
            }

            // All ok
            model.fileName = fullName;
            // A new name that passes both checks is stored and shown in blue.
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(String.format(strings[0], fullName));
            return true;

        } catch (Exception ex) {
            // Returning false here refuses the page, and model.fileName is still the empty string
            // set at the start.
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    // -----------------------------------------------------
    // Document listener interface
    // -----------------------------------------------------
    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            // Each text change reruns the full check, so the label and model.fileName follow every
            // keystroke.
            validateName();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            validateName();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
