/*
 * Collects a geometry name, three table names and a mode choice in a modal dialog, then writes
 * them out as a new GeometryData. Every edit notification and button press reruns updateStatus,
 * which enables OK only when all inputs pass validation. Callers call showDialog, which blocks
 * until the dialog is disposed. They then read accepted and geometryName. Pressing OK runs
 * saveGeometry before accepted is set and the dialog closes, so a failed save leaves the dialog
 * open with accepted unchanged.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Windows.Refraction.AppRegistry;
import com.BrasaLin.Windows.Shared.LabeledTextField;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class GeometryNameDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton cancelButton;
    protected JLabel statusLabel;
    protected JButton okButton;
    protected LabeledTextField firstField;
    protected LabeledTextField secondField;
    protected LabeledTextField thirdField;
    /**
     * Set true only after saveGeometry returns without throwing, and set false by the constructor
     * and by Cancel; callers read it once showDialog returns.
     */
    public boolean accepted;
    /**
     * Assigned at the start of saveGeometry, so it already holds the new name even when a later
     * step of the save throws.
     */
    public String geometryName;
    private static final String[] strings;
    /**
     * Built at declaration, so it exists before the constructor body adds it to the layout and
     * subscribes to its broadcaster.
     */
    protected AppRegistry nameWidget = new AppRegistry(3, AppRegistry.AppStarterInstance.Geometry);
    protected ModeSelectorWidget pathChooser;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001b';
        int offset = -1;
        outer:
        while (true) {
            if (packedLength == 0) { strings = decoded; break outer; }
            int seed = 73;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                while (position < chars.length) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 30;
                            break;
                        case 1:
                            mask = 24;
                            break;
                        case 2:
                            mask = 73;
                            break;
                        case 3:
                            mask = 103;
                            break;
                        case 4:
                            mask = 56;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 31;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (seed ^ mask));
                    position++;
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '1';
                        offset = -1;
                        break;
                }
                seed = 4;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * The third super argument makes the dialog modal. Construction runs inside one try, so an
     * exception is reported to ExceptionMonitor and leaves a partly built dialog rather than
     * failing the caller.
     */
    public GeometryNameDialog(Frame owner) {
        super(owner, strings[0], true);
        this.statusLabel = new JLabel(strings[8], JLabel.CENTER);
        this.accepted = false;

        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            layout.addComponent(this.nameWidget, 0);
            this.nameWidget.starterInstance = AppRegistry.AppStarterInstance.Geometry;
            // Subscribing here routes every change in the name widget to
            // handleGenericObjectListener, which revalidates the form.
            this.nameWidget.getBroadcaster().addListener(this);
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[3], 0);
            this.firstField = new LabeledTextField(grid, 0, strings[17], this);
            this.secondField = new LabeledTextField(grid, 1, strings[2], this);
            this.thirdField = new LabeledTextField(grid, 2, strings[7], this);
            this.pathChooser = new ModeSelectorWidget(LinearLayoutWidget.Direction.Horizontal, strings[19], strings[12], strings[11]);
            layout.addComponent(this.pathChooser, 0);
            LinearLayoutWidget buttonRow = layout.createHorizontal(0, null, 0);
            this.okButton = buttonRow.createButton(strings[6], this, 0);
            this.cancelButton = buttonRow.createButton(strings[15], this, 0);
            buttonRow.addComponent(this.statusLabel, 10);
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(layout, strings[13]);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            // pack must come first: it sets the preferred size that the next line reads and then
            // widens by 200 pixels, keeping the packed height.
            this.pack();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            // A null reference component centres the dialog on the screen.
            this.setLocationRelativeTo(null);
            this.firstField.textField.setText(strings[20]);
            this.secondField.textField.setText(strings[5]);
            this.thirdField.textField.setText(strings[16]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Starts pessimistic: the label is red and OK is disabled, and only the final branch, where
     * every check passes, turns it blue and enables OK. Checks run in a fixed order (name widget,
     * then first, second and third field), and only the first failure's message is shown. For
     * example, a valid name with an empty second field shows strings[14] and leaves OK disabled.
     */
    protected void updateStatus() {
        try {
            this.statusLabel.setForeground(Color.red);
            this.okButton.setEnabled(false);
            if (!this.nameWidget.isInputValid()) {
                this.statusLabel.setText(strings[1]);
            } else if (!this.firstField.isFilled()) {
                this.statusLabel.setText(strings[10]);
            } else if (!this.secondField.isFilled()) {
                this.statusLabel.setText(strings[14]);
            } else if (!this.thirdField.isFilled()) {
                this.statusLabel.setText(strings[9]);
            } else {
                this.statusLabel.setText(strings[18]);
                this.statusLabel.setForeground(Color.blue);
                this.okButton.setEnabled(true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Refreshing the status first makes the OK button match the current field contents on every
     * reopen of a reused dialog. Because the dialog is modal, setVisible blocks until the dialog
     * is disposed or hidden.
     */
    public void showDialog() {
        try {
            this.updateStatus();
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Fired by the name widget's broadcaster; it only revalidates and never reads source or data.
     */
    public void handleGenericObjectListener(Object source, Object data) {
        try {
            this.updateStatus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Also only revalidates, so item changes update the OK button the same way text changes do.
     */
    public void onItemEvent(ItemEvent event) {
        try {
            this.updateStatus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Builds a GeometryData under the name taken from the name widget. It stores Pecos.F and the
     * current date text as parameters, and records the three table names from the text fields. It
     * then loads each of the three documents and applies the mode-specific setup to it. The
     * channel document gets the type variant of that setup. Finally it saves the parameters and
     * the documents.
     */
    protected void saveGeometry() throws Exception {
        int[] guard = DataFormatWidget.getGuard();

        try {
            this.geometryName = this.nameWidget.getValue();
            GeometryData index = new GeometryData(this.geometryName);
            index.getParameters().string_put(strings[21], Pecos.F);
            index.getParameters().string_put(strings[4], (new Date()).toString());
            index.putValue(GeometryData.SOURCE_TABLE_NAME, this.firstField.textField.getText());
            index.putValue(GeometryData.RECEIVER_TABLE_NAME, this.secondField.textField.getText());
            index.putValue(GeometryData.CHANNEL_TABLE_NAME, this.thirdField.textField.getText());
            // Mode index 0 selects the primary setup; any other index means the secondary branch
            // below runs.
            boolean primaryMode = this.pathChooser.getMode() == 0;
            if (primaryMode) {
                index.loadDocument(GeometryData.SOURCE_TABLE_NAME).applyPrimaryMode();
                index.loadDocument(GeometryData.RECEIVER_TABLE_NAME).applyPrimaryMode();
                index.loadDocument(GeometryData.CHANNEL_TABLE_NAME).applyPrimaryTypeMode();
            }
            // The secondary setup also runs after the primary one when no guard is present.
            if (!primaryMode || guard == null) {
                index.loadDocument(GeometryData.SOURCE_TABLE_NAME).applySecondaryMode();
                index.loadDocument(GeometryData.RECEIVER_TABLE_NAME).applySecondaryMode();
                index.loadDocument(GeometryData.CHANNEL_TABLE_NAME).applySecondaryTypeMode();
            }

            // Parameters are written before the documents, so a failure in saveDocuments can leave
            // parameters on disk without their documents.
            index.saveParameters();
            index.saveDocuments();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Rethrown after logging so that actionPerformed skips setting accepted and keeps the
            // dialog open.
            throw e;
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Revalidation runs before the source check, so every action event, including ones
            // from the text fields, refreshes the label and the OK button.
            this.updateStatus();
            if (event.getSource() == this.okButton) {
                this.saveGeometry();
                this.accepted = true;
                this.dispose();
            } else {
                // Events from any source other than OK or Cancel stop here once the status has
                // been refreshed, leaving the dialog open.
                if (event.getSource() != this.cancelButton) {
                    return;
                }

                // Cancel clears accepted and disposes without saving, so nothing is written and
                // geometryName keeps whatever value it had before.
                this.accepted = false;
                this.dispose();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }
}
