/*
 * Removes from an ensemble every trace whose boolean header value, looked up by a key/value
 * dictionary entry, equals a chosen flag. The editor gathers the key, the value and a two-item
 * choice; any listener callback copies them into parameters and broadcasts a change. work() checks
 * that the dictionary has the entry, finds its index, then walks the traces from last to first and
 * drops the matches. A flag from GuardFlags is read in both the editor and work(), and it changes
 * what each of them does. The single output is the same ensemble object passed to work(), after
 * the removals. Labels and keys come from a static array filled when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class HeaderBoolFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
    /**
     * Assigned in work() before the dictionary check, so output 0 returns the ensemble even when
     * the run is marked as failed.
     */
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget activeWidget;
    protected JTextField uiField;
    protected JTextField uiValue;
    protected JComboBox<String> uiChoice;

    public HeaderBoolFilterWorker() {
        try {
            displayName = LabelDefConstants[11];
            baseName = LabelDefConstants[1];
            description = LabelDefConstants[15];
            experimental = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return LabelDefConstants[17];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            updateParametersFromWidget(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Choice index 0 is stored as true and index 1 as false; work() later compares each trace's
     * header boolean with this value. Needs the editor to be built, because the text fields and
     * combo box start out null.
     */
    protected void updateParametersFromWidget(boolean fireEvent) {
        try {
            parameters.string_put(LabelDefConstants[9], uiField.getText());
            parameters.string_put(LabelDefConstants[18], uiValue.getText());
            parameters.bool_put(LabelDefConstants[0], uiChoice.getSelectedIndex() == 0);
            
            if (fireEvent)
                broadcast(this, LabelDefConstants[12]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object source, Object obj) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            updateParametersFromWidget(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            updateParametersFromWidget(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Does nothing until the editor exists, and never broadcasts, because it passes false.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if (activeWidget == null) {
                return;
            }
            updateParametersFromWidget(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        // this overriding method tells the caller that this worker has an editor that is associated with it.
        return true;
    }

    /**
     * Builds the editor once and caches it. The grid holds the key and value fields, and pressing
     * Enter in either field reaches actionPerformed. The red bevelled label sits above them.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        boolean unguarded = GuardFlags.isUnguarded();
        try {
            if (activeWidget == null) {
                activeWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // lay out all of the widgets needed to gather parameter information
                JLabel uiWarning = new JLabel(LabelDefConstants[2]);
                uiWarning.setForeground(Color.red);
                uiWarning.setBorder(BorderFactory.createRaisedBevelBorder());
                activeWidget.addComponent(uiWarning, 0);
                String s1 = parameters.string_get(LabelDefConstants[5], "");
                String s2 = parameters.string_get(LabelDefConstants[13], "");
                boolean choice = parameters.bool_get(LabelDefConstants[10], true);
                uiField = new JTextField(s1);
                uiValue = new JTextField(s2);
                uiField.addActionListener(this);
                uiValue.addActionListener(this);
                GridLayoutWidget tmpGrid = activeWidget.createGridLayoutWidget(3, 0);
                tmpGrid.addSimple(0, new JLabel(LabelDefConstants[19]), uiField);
                tmpGrid.addSimple(1, new JLabel(LabelDefConstants[4]), uiValue);
                uiChoice = new JComboBox<String>();
                uiChoice.addItem(LabelDefConstants[8]);
                uiChoice.addItem(LabelDefConstants[3]);
                // Each condition is checked on its own. When choice is true and the flag is true,
                // only index 0 is selected. When choice is false or the flag is false, index 1
                // ends up selected.
                if (choice)
                    uiChoice.setSelectedIndex(0);
                if (!choice || !unguarded)
                    uiChoice.setSelectedIndex(1);
                // The item listener is attached only after the initial selection is set, so
                // setting up the choice does not trigger a broadcast.
                uiChoice.addItemListener(this);
                activeWidget.addHorzPair(new JLabel(LabelDefConstants[16]), 0, uiChoice, 10);
                activeWidget.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(activeWidget, -2, null, true);
            }
            return activeWidget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * The flag is read once before the loop, so it stays the same for every trace in this run.
     */
    protected void work(Ensemble obj) throws Exception {
        boolean unguarded = GuardFlags.isUnguarded();
        try {
            ensemble = obj;
            String tKey = parameters.string_get(LabelDefConstants[9], "");
            String tVal = parameters.string_get(LabelDefConstants[18], "");
            boolean tChoice = parameters.bool_get(LabelDefConstants[0], true);
            // If the key/value pair is missing from the dictionary, the run fails with a fixed
            // message and no traces are removed.
            if (!ensemble.dictionary().containsEntry(tKey, tVal)) {
                workSucceeded = false; // sets run successful flag to false
                errorMessage = LabelDefConstants[7];
                return;
            }
            int index = ensemble.dictionary().getEntryIndex(tKey, tVal);
            // Counting down means a removal at i leaves the indices still to be visited, all below
            // i, unchanged. For example, with three traces whose header booleans are true, false,
            // true and a choice of true, traces 2 and then 0 are removed and trace 1 remains.
            for (int i = (ensemble.traceCount()-1); i >= 0; i--) {
                boolean val = ensemble.trace(i).header().getBool(index);
                // When the flag is false, the method returns after reading the header of the last
                // trace and before removing anything.
                if (!unguarded) {
                    return;
                }
                if (val == tChoice) {
                    ensemble.removeTrace(i);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false; // sets run successful flag to false
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        switch (index) {
            case 0:
                return ensemble != null;
            default:
                return false;
        }
    }

    /**
     * Any index other than 0 gets a second label, even though outputValid reports that index as
     * invalid.
     */
    public String outputName(int index) throws Exception {
        switch (index) {
            case 0:
                return LabelDefConstants[14];
            default:
                return LabelDefConstants[6];
        }
    }

    @Override
    public Ensemble output(int index) throws Exception {
        switch (index) {
            case 0:
                return ensemble;
            default:
                return null;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private final static String[] LabelDefConstants;

    static {
        String[] strings = new String[20];
        // The first call returns how many entries it filled, and the second call continues from
        // that slot in the same array.
        int count = unpackStrings("", 5, 116, strings, 0);
        unpackStrings("", 6, 56, strings, count);
        LabelDefConstants = strings;
    }

    // each packed string holds its entries back to back; every entry after the first is preceded by its length
    private static int unpackStrings(String packed, int length, int seed, String[] out, int count) {
        // On empty input the method returns count as it was. Otherwise each entry's chars are
        // XORed with seed XOR maskAt(position), interned, and stored at out[count++].
        int index = 0;
        if (packed.isEmpty()) return count;
        while (true) {
            char[] chars = packed.substring(index, index + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (seed ^ maskAt(j)));
            }
            out[count++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                return count;
            }
            length = packed.charAt(index);
            index++;
        }
    }

    /**
     * Only position mod 7 is used, so masks repeat every seven chars; for example, positions 1 and
     * 8 both get 76.
     */
    private static int maskAt(int position) {
        switch (position % 7) {
            case 0:
                return 20;
            case 1:
                return 76;
            case 2:
                return 93;
            case 3:
                return 37;
            case 4:
                return 17;
            case 5:
                return 34;
            default:
                return 53;
        }
    }
}
