/*
 * Runs as an ensemble worker that writes a named pick into each ensemble it processes and hands
 * that same ensemble on as its single output. editorWidget builds a Swing editor panel on its
 * first call. Listeners on the panel's fields, checkboxes, combo, mode picker and button route
 * changes into storeWidgetValues, which copies widget state into the worker's parameters and may
 * broadcast a notice. work reads those parameters, may filter the ensemble, writes picks and an
 * optional limit through EnsembleEventWriter, and registers the pick for plotting. All visible
 * text and parameter keys are looked up in a static string table through PS.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEventWriter;
import com.BrasaLin.Refraction.EventType;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.Picking.ModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker3
extends EnsembleWorker_Base
implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    /**
     * Set by work and read by outputValid and output. It stays null until work has run, so
     * outputValid(0) reports false before the first run.
     */
    protected Ensemble inputEnsemble = null;
    protected float [] pickedValues = null;

    /**
     * Built once by editorWidget. While it is null, storeWidgetValues and getParametersFromWidget
     * return at once, so they never read widgets that do not exist yet.
     */
    protected LinearLayoutWidget editorPanel;
    protected JTextField valueField;
    protected JTextField pickedField;
    protected ModeComboBox picker;
    protected JCheckBox indexCheckBox;
    protected JComboBox<String> indexCombo;
    protected JCheckBox limitEnableCheckBox;
    protected JTextField limitField;
    protected JButton actionButton;
    protected JCheckBox flagCheckBox;
    protected JCheckBox xCheckBox;
    protected JTextField minField;
    protected JTextField maxField;
    /**
     * Calling PS here works because the static initializer fills STRINGS before any instance is
     * constructed.
     */
    protected String columnLabel = PS(21);

    /**
     * Filled once in the static initializer. Every index passed to PS must be below 52 and inside
     * the run of slots that decoding actually filled.
     */
    private static final String[] STRINGS;

    // Builds the string table from two XOR-encoded segments of length-prefixed chunks.
    static
    {
        String[] strings = new String[52];
        // The second segment is written starting at the slot count returned by the first, so the
        // two segments fill one contiguous run of the array.
        int count = decodeSegment("", 11, 83, strings, 0);
        decodeSegment("", 5, 127, strings, count);
        STRINGS = strings;
    }

    /**
     * Reads chunks from data into strings, starting at slot count, and returns the next free slot.
     * The first chunk has firstLength characters. After each chunk, the character that follows it
     * gives the length of the next chunk.
     */
    private static int decodeSegment(String data, int firstLength, int key, String[] strings, int count)
    {
        int length = data.length();
        int chunkLength = firstLength;
        // Starts at -1 because the loop pre-increments, so the first chunk begins at index 0. On
        // later passes the pre-increment steps past the length character read at the end of the
        // previous pass.
        int position = -1;
        while (true)
        {
            if (++position >= length) return count;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                // The mask cycles with period 7 over the character's index within its chunk, so
                // index 8 uses the same mask as index 1 because 8 % 7 is 1.
                switch (i % 7)
                {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 55;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                // Each character is XORed with key combined with the mask. For key 83 and the
                // index-0 mask 56, the combined value is 83 ^ 56 = 107.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interning makes equal decoded strings share one instance.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length)
            {
                return count;
            }
            // The character right after a chunk is used as a number, not as text, for the next
            // chunk's length.
            chunkLength = data.charAt(position);
        }
    }

    /**
     * A slot that was never filled returns null, and an index of 52 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String PS(int index)
    {
        return STRINGS[index];
    }

    @Override
    public String uniqueID()
    {
        return PS(1);
    }

    public PickerWorker3()
    {
        // A failure here is reported to ExceptionMonitor rather than thrown, so construction
        // always completes, though the identity fields may be left unset.
        try
        {
            enabled = true;
            baseName = PS(50);
            displayName = PS(3);
            description = PS(45);
            acceptsInput = true;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void handleParameterWidgetChanged(Object object)
    {
        try
        {
            // Passes true, so a parameter widget change both stores values and broadcasts.
            storeWidgetValues(true);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }    

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorPanel == null) return;
            // Passes false, so the current widget values are stored without a broadcast.
            storeWidgetValues(false);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        // Fetched before the cached-panel check, so it runs on every call. Below, only whether it
        // is null is used: it controls the index-combo loop and the button label.
        RefractionSession2[] refractionSessionArray = PickingWorker.getSharedHandles();
        try
        {
            // Later calls return the same panel, so the widgets and their listeners are created
            // only once.
            if (editorPanel != null) return editorPanel;

            RefractionSession2 refractionSession = RefractionSession2.getInstance();
            boolean sessionActive = refractionSession.isActive();
            editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            JLabel titleLabel = new JLabel(PS(41));
            titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            double savedValue = parameters.double_get(PS(36), 0.0);
            pickedField = new JTextField(PS(17));
            pickedField.addActionListener(this);
            // Disabled, so it shows the pick name but cannot be edited.
            pickedField.setEnabled(false);
            valueField = new JTextField(Double.toString(savedValue));
            valueField.addActionListener(this);
            picker = new ModeComboBox();
            picker.getBroadcaster().addListener(this);
            indexCheckBox = new JCheckBox(PS(15));
            indexCheckBox.addActionListener(this);
            indexCombo = new JComboBox<String>();
            indexCombo.addItem(PS(0));
            int index = 1;
            while (true)
            {
                if (index < 10)
                {
                    try
                    {
                        indexCombo.addItem(String.format(PS(51), index));
                        ++index;
                        if (refractionSessionArray == null) break;
                        if (refractionSessionArray != null) continue;
                    }
                    catch (Exception exception)
                    {
                        throw passThrough(exception);
                    }
                }
                // The stored selection is clamped to 0..9 to match the ten combo entries. For
                // example, a stored 12 becomes 9 and a stored -3 becomes 0.
                int selectedIndex = parameters.int_get(PS(6), 0);
                selectedIndex = Math.max(selectedIndex, 0);
                selectedIndex = Math.min(selectedIndex, 9);
                indexCombo.setSelectedIndex(selectedIndex);
                // The listener is added after setSelectedIndex, so setting the initial selection
                // does not fire itemStateChanged and store values during construction.
                indexCombo.addItemListener(this);
                break;
            }
            boolean indexEnabled = parameters.bool_get(PS(13), false);
            indexCheckBox.setSelected(indexEnabled);
            String limitText = PS(42);
            limitEnableCheckBox = new JCheckBox(limitText);
            limitEnableCheckBox.addActionListener(this);
            boolean limitEnabled = parameters.bool_get(PS(31), false);
            limitEnableCheckBox.setSelected(limitEnabled);
            limitField = new JTextField();
            limitField.addActionListener(this);
            limitField.setText(PS(46));
            // The limit field keeps its default text unless a double is stored under this key.
            if (parameters.double_exists(PS(22)))
            {
                double limit = parameters.double_get(PS(22), 100.0);
                limitField.setText(Double.toString(limit));
            }
            GridLayoutWidget gridLayoutWidget = editorPanel.createGridLayoutWidget(3, 0);
            int row = 0;
            gridLayoutWidget.addSimple(row++, new JLabel(PS(16)), pickedField);
            gridLayoutWidget.addSimple(row++, new JLabel(PS(35)), picker);
            gridLayoutWidget.addSimple(row++, new JLabel(PS(28)), valueField);
            boolean flagSelected = parameters.bool_get(PS(43), true);
            flagCheckBox = new JCheckBox(PS(49));
            editorPanel.addComponent(flagCheckBox, 0);
            flagCheckBox.setSelected(flagSelected);
            flagCheckBox.addActionListener(this);
            editorPanel.addHorzPair(indexCheckBox, 0, indexCombo, 10);
            // Enabled states match the checkboxes at build time. storeWidgetValues reapplies the
            // same rule on every change.
            indexCombo.setEnabled(indexCheckBox.isSelected());
            editorPanel.addHorzPair(limitEnableCheckBox, 0, limitField, 10);
            limitField.setEditable(limitEnableCheckBox.isSelected());
            limitField.setEnabled(limitEnableCheckBox.isSelected());
            editorPanel.createGapLabel(20);
            row = 0;
            GridLayoutWidget filterGrid = editorPanel.createGridLayoutWidget(0, PS(37), 0);
            xCheckBox = new JCheckBox(PS(18));
            xCheckBox.setSelected(parameters.bool_get(PS(23), false));
            filterGrid.addComponent(xCheckBox, row++, 1, 1.0, 10.0);
            minField = new JTextField(parameters.string_get(PS(14), ""));
            maxField = new JTextField(parameters.string_get(PS(39), PS(9)));
            filterGrid.addSimple(row++, new JLabel(PS(2)), minField);
            filterGrid.addSimple(row++, new JLabel(PS(12)), maxField);
            String buttonText = "";
            // The first label is used only when a session is active and the shared handles exist.
            // Every other case gets the second label.
            if (sessionActive)
            {
                buttonText = PS(27);
                if (refractionSessionArray == null) buttonText = PS(19);
            }
            else
            {
                buttonText = PS(19);
            }
            actionButton = editorPanel.createButton(buttonText, this, 0);
            editorPanel.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
            return editorPanel;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
            // Unlike the other handlers, this one reports the exception and also rethrows it, so
            // the caller sees the failure.
            throw exception;
        }
    }
    
    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            // Events from any source other than the mode picker are ignored. A picker change
            // broadcasts only while the refraction controller is enabled.
            if (source != picker) return;
            if (RefractionController.getInstance().enabled)
            {
                broadcast(this, PS(29));
            }
            return;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    public void markDirty()
    {
        try
        {
            // Sets a boolean flag in parameters and does nothing else. No widget is updated and no
            // broadcast is sent.
            parameters.bool_put(PS(10), true);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Copies every widget into parameters, reading numbers through Tools_Widget.extractDouble, and
     * refreshes the enabled state of the index combo and limit field. It broadcasts only when
     * notify is true. Failures are reported, not thrown.
     */
    protected void storeWidgetValues(boolean notify)
    {
        try
        {
            if (editorPanel == null) return;

            double value = Tools_Widget.extractDouble(valueField, 0.0, -200000.0, 200000.0);
            parameters.double_put(PS(33), value);
            parameters.string_put(PS(48), pickedField.getText());
            parameters.bool_put(PS(7), flagCheckBox.isSelected());
            parameters.bool_put(PS(24), indexCheckBox.isSelected());
            parameters.int_put(PS(8), indexCombo.getSelectedIndex());
            indexCombo.setEnabled(indexCheckBox.isSelected());
            // Called with 100.0, 0.0 and 200000.0. The 100.0 is also the limit fallback used in
            // editorWidget and work.
            double limit = Tools_Widget.extractDouble(limitField, 100.0, 0.0, 200000.0);
            try
            {
                parameters.bool_put(PS(34), limitEnableCheckBox.isSelected());
                parameters.double_put(PS(5), limit);
                limitField.setEditable(limitEnableCheckBox.isSelected());
                limitField.setEnabled(limitEnableCheckBox.isSelected());
                parameters.bool_put(PS(26), xCheckBox.isSelected());
                parameters.double_put(PS(32), Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000.0));
                parameters.double_put(PS(47), Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000.0));
                if (notify)
                {
                    // Sent after every parameter is written, so listeners see the complete stored
                    // state.
                    broadcast(this, PS(40));
                }
                return;
            }
            catch (Exception exception)
            {
                throw passThrough(exception);
            }
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    
    @Override
    public String getColumnName()
    {
        try
        {
            // An empty name is returned only if the table lookup throws.
            return PS(20);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
        return "";
    }

    public void reloadEditorWidgetFromParams()
    {
    }
    
    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        try
        {
            // A JComboBox fires one DESELECTED and one SELECTED event per change, so a single
            // change of selection stores and broadcasts twice.
            storeWidgetValues(true);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            // The action button sends its own notice without storing widget values. Any other
            // source, such as a text field on Enter or a checkbox, stores and broadcasts.
            if (actionButton == actionEvent.getSource())
            {
                broadcast(this, PS(11));
                return;
            }
            storeWidgetValues(true);
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
    
    /**
     * Failures are not thrown. They are recorded in workSucceeded and errorMessage after being
     * reported, so the caller must check those fields.
     */
    protected void work(Ensemble ensemble) throws Exception
    {
        try
        {
            boolean filter = false;
            double minimum = 0.0;
            double maximum = 100000.0;
            // Filtering needs both the global settings switch and the stored per-worker flag. If
            // either is off, the ensemble is not filtered.
            if (settings.filterEnabled)
            {
                filter = parameters.bool_get(PS(23), false);
                minimum = parameters.double_get(PS(14), 0.0);
                maximum = parameters.double_get(PS(39), 0.0);
                try
                {
                    if (filter)
                    {
                        ensemble.filter(PS(25), PS(4), minimum, maximum);
                    }
                }
                catch (Exception exception)
                {
                    throw passThrough(exception);
                }
            }

            RefractionSession2 refractionSession = RefractionSession2.getInstance();
            boolean sessionActive = refractionSession.isActive();
                
            // Stored before the picks are written, so outputValid(0) and output(0) refer to this
            // ensemble even if a later step fails.
            inputEnsemble = ensemble;
            double value = parameters.double_get(PS(36), 0.0);
            String pickName = PS(17);
            parameters.bool_get(PS(38), false);
            boolean indexEnabled = parameters.bool_get(PS(13), false);
            int index = parameters.int_get(PS(6), 0);
            boolean flag = parameters.bool_get(PS(43), true);
            EventType eventType = RefractionController.getInstance().getEventType();
            // The stored double value is narrowed to float before being written with the pick.
            EnsembleEventWriter.writePicks(ensemble, pickName, eventType, (float)value, indexEnabled, index, flag);
            boolean limitEnabled = parameters.bool_get(PS(31), false);
            // The limit is written only when enabled, using the same pick name and value as the
            // picks above.
            if (limitEnabled)
            {
                double limit = parameters.double_get(PS(22), 100.0);
                EnsembleEventWriter.writeLimit(ensemble, pickName, (float)value, (float)limit);
            }
            try
            {
                // The pick is always marked as required for plotting. Its red filled-oval style is
                // added only when no refraction session is active.
                ensemble.pickPlotData().addRequiredPick(pickName);
                if (!sessionActive)
                {
                    ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
                }
            }
            catch (Exception exception)
            {
                throw passThrough(exception);
            }
            // Reached only when every step above completes, so a failed run never sets hasResult.
            hasResult = true;
            resultName = pickName;
            return;
        }
        catch (Exception exception)
        {
            ExceptionMonitor.add(exception);
            workSucceeded = false;
            errorMessage = exception.getMessage();
        }
    }


    /**
     * Exactly one output, at index 0.
     */
    public int outputCount()
    {
        return 1;
    }
    
    public boolean outputValid(int index) throws Exception
    {
        try
        {
            // Only index 0 can be valid, and only after work has stored an ensemble.
            if (index != 0) return false;
            return this.inputEnsemble != null;
        }
        catch (Exception exception)
        {
            try
            {
                throw passThrough(exception);
            }
            catch (Exception exception2)
            {
                throw passThrough(exception2);
            }
        }
    }
    
    public String outputName(int index) throws Exception
    {
        try
        {
            // Index 0 gets one name from the table. Every other index, including negative ones,
            // gets a second name.
            if (index == 0) return PS(30);
        }
        catch (Exception exception)
        {
            throw passThrough(exception);
        }
        return PS(44);
    }
    
    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            // Returns the ensemble reference held from work, not a new ensemble. Any other index
            // gives null.
            if (index == 0) return this.inputEnsemble;
            return null;
        }
        catch (Exception exception)
        {
            throw passThrough(exception);
        }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the original exception with
     * its original stack trace.
     */
    private static Exception passThrough(Exception exception)
    {
        return exception;
    }
    
}
