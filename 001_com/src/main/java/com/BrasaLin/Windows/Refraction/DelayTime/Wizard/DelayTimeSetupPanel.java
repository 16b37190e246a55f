/*
 * Wizard page where the user picks a delay-time mode and its parameters, which are then written
 * into a shared DelayTimeModel. The constructor builds a table over the model's tableData and a
 * CardLayout with one card per DelayTimeMode, each keyed by the mode's Description. The mode combo
 * holds those same Description strings, so itemStateChanged can show the card named by the
 * selected item. onEnter rebuilds the table and fills the layer combo from model.layerCount, which
 * applySettings later reads back by index. The custom-refractor checkbox toggles the velocity and
 * delay fields, and every working event or wizard method reports exceptions to ExceptionMonitor
 * instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.DelayTimeMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeSetupPanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

    // Encoded UI strings, decoded once when the class is loaded
    private static final String[] strings;

    static {
        // Each section is cut into chunks, and every char is XORed with its section key combined
        // with the mask entry at its position modulo 7; results fill one array in order across
        // both sections.
        String[] sections = { "", "" };
        char[] firstLengths = { '\u0014', '\u0016' };
        int[] sectionKeys = { 67, 2 };
        int[] mask = { 55, 33, 46, 111, 120, 11, 20 };
        String[] decoded = new String[18];
        int count = 0;
        for (int section = 0; section < sections.length; section++) {
            String data = sections[section];
            // The first chunk's length comes from firstLengths; after that, each chunk's length is
            // the char just past the previous chunk.
            int chunkLength = firstLengths[section];
            int pos = -1;
            while (true) {
                if (data.isEmpty()) break;
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (chars[k] ^ (sectionKeys[section] ^ mask[k % 7]));
                }
                // The count runs on across sections, so the indexes used below refer to this
                // combined order.
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= data.length()) {
                    break;
                }
                // pos now points at the length char; the pos++ at the top of the next pass skips
                // it before the chunk is read.
                chunkLength = data.charAt(pos);
            }
        }
        strings = decoded;
    }

    protected DelayTimeModel model;
    protected JComboBox<String> modeCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();

    // Surface
    protected GridLayoutWidget surfaceGrid;
    protected JTextField surfaceVelocityField = new JTextField(strings[13]);
    protected JTextField surfaceOffsetField = new JTextField(strings[15]);

    // Refractor Surface
    protected GridLayoutWidget depthGrid;
    protected JComboBox<String> layerCountCombo = new JComboBox<>();
    protected JCheckBox customCheck = new JCheckBox(strings[7]);
    protected JTextField velocityField = new JTextField(strings[16]);
    protected JTextField delayField = new JTextField(strings[12]);
    /**
     * True while the velocity and delay fields hold user input rather than the reset text, so
     * actionPerformed knows whether to save them before overwriting.
     */
    protected boolean customEnabled = false;

    // Fixed Depth
    protected LinearLayoutWidget depthPanel;
    protected JTextField elevationField = new JTextField(strings[2]);

    // Fixed Elevation
    protected LinearLayoutWidget elevationPanel;
    protected JTextField depthField = new JTextField(strings[11]);

    // Data table
    protected JTable table = new JTable();

    public DelayTimeSetupPanel(DelayTimeModel model) {
        super(Direction.Vertical, 3, null);

        try {

            this.model = model;

            // Data table
            this.addComponent(new JLabel(strings[3]), 0);
            table.setShowGrid(true);
            table.setGridColor(Color.LIGHT_GRAY);
            // The adapter is rebuilt in onEnter and reset as well, so the table shows whatever
            // tableData holds at that moment.
            table.setModel(new TableModelAdapter(model.tableData));
            this.addComponent(new JScrollPane(table), 11);

            // Setup cards
            cardPanel.setLayout(cardLayout);

            // Setup surface card
            {
                surfaceGrid = new GridLayoutWidget(0, null);
                int col = 0;
                surfaceGrid.addSimple(col++, new JLabel(strings[14]), surfaceVelocityField);
                surfaceGrid.addSimple(col++, new JLabel(strings[1]), surfaceOffsetField);
                // The trailing empty label takes the extra weight in the grid's last row.
                surfaceGrid.addComponent(new JLabel(""), col++, 0, 5, 5);

            }

            // Setup refractor surface, depth and elevation cards
            {

                depthGrid = new GridLayoutWidget(0, null);
                depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
                elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

                // Replaces the field created at declaration with the one the panel builds, so
                // applySettings reads the text field that is actually displayed.
                elevationField = depthPanel.createSubTextField(strings[10], strings[4], null);
                depthPanel.addStretch(10);
                depthField = elevationPanel.createSubTextField(strings[9], "", null);
                elevationPanel.addStretch(10);

                // Setup form
                int col = 0;
                depthGrid.addSimple(col++, new JLabel(strings[5]), layerCountCombo);
                depthGrid.addSimple(col++, new JLabel(" "), customCheck);
                depthGrid.addSimple(col++, new JLabel(strings[8]), velocityField);
                depthGrid.addSimple(col++, new JLabel(strings[6]), delayField);
                depthGrid.addComponent(new JLabel(""), col++, 0, 5, 5);

                customCheck.setSelected(false);
                customCheck.addActionListener(this);
                // Both fields start disabled to match the unchecked box, and actionPerformed keeps
                // them in step.
                velocityField.setEnabled(customCheck.isSelected());
                delayField.setEnabled(customCheck.isSelected());

            }

            // Build on these cards - the main mode
            createGapLabel(10);
            modeCombo = createSubComboBox(strings[0], this);
            // Items are added in values() order, so a combo index equals the mode's ordinal;
            // applySettings relies on this when it maps the index back through values()[index].
            for (DelayTimeMode mode : DelayTimeMode.values()) {
                modeCombo.addItem(mode.Description);
            }
            modeCombo.setSelectedIndex(0);

            // Add cards
            cardPanel.add(elevationPanel, DelayTimeMode.FixedElevation.Description);
            cardPanel.add(depthPanel, DelayTimeMode.FixedDepth.Description);
            cardPanel.add(depthGrid, DelayTimeMode.RefractorSurface.Description);
            cardPanel.add(surfaceGrid, DelayTimeMode.Surface.Description);

            this.addComponent(cardPanel, 10);

            // Show first card
            cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            if (e.getSource() == customCheck) {

                // Remember values
                if (customEnabled) {
                    model.refractorVelocity = Tools_Widget.extractDouble(velocityField, 100, 1, 999999);
                    model.refractorDelay = Tools_Widget.extractDouble(delayField, 0, -9999, 999999);
                }

                if (customCheck.isSelected()) {
                    velocityField.setText(Double.toString(model.refractorVelocity));
                    delayField.setText(Double.toString(model.refractorDelay));
                    customEnabled = true;
                } else {
                    // Unchecked fields show the reset text, and customEnabled drops to false so
                    // those texts are not saved on the next toggle.
                    velocityField.setText(strings[12]);
                    delayField.setText(strings[12]);
                    customEnabled = false;
                }

                velocityField.setEnabled(customCheck.isSelected());
                delayField.setEnabled(customCheck.isSelected());
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onEnter() {

        try {
            // Refresh the table and fill the layer combo
            table.setModel(new TableModelAdapter(model.tableData));
            layerCountCombo.removeAllItems();
            // Adds one entry per layer, numbered from 1. With layerCount 3 there are three items
            // at indexes 0 to 2; with layerCount 0 or less the combo stays empty, its selected
            // index is -1, and applySettings then stores refractorLayer 0.
            for (int i = 1; i <= model.layerCount; i++) {
                layerCountCombo.addItem(String.format(strings[17], i));
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        try {
            // ItemEvents fire for both deselection and selection, but each reads the current
            // selected item, so the final event always lands on the right card.
            cardLayout.show(cardPanel, (String) modeCombo.getSelectedItem());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    //--------------------------------------------------------------------------------
    // Wizard Methods
    //--------------------------------------------------------------------------------
    @Override
    public boolean validatePage() {
        // This page never blocks moving on; its inputs are clamped when they are read instead.
        return true;
    }

    @Override
    public void applySettings() {

        try {
            // Update object
            int index = modeCombo.getSelectedIndex();
            // The index is the mode's ordinal because of the order in which the combo was filled.
            model.mode = DelayTimeMode.values()[index];
            model.elevation = Tools_Widget.extractDouble(elevationField, 200, -999999, 999999);
            model.depth = Tools_Widget.extractDouble(depthField, 0, -999999, 999999);
            // Converts the 0-based combo index into a 1-based layer number, so the first entry is
            // layer 1.
            model.refractorLayer = 1 + layerCountCombo.getSelectedIndex();
            model.customRefractor = customCheck.isSelected();
            // Read whether or not custom is checked; unchecked fields hold the reset text at this
            // point.
            model.refractorVelocity = Tools_Widget.extractDouble(velocityField, 100, 1, 999999);
            model.refractorDelay = Tools_Widget.extractDouble(delayField, 0, 0, 999999);
            model.surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, 100, 1, 999999);
            model.surfaceOffset = Tools_Widget.extractDouble(surfaceOffsetField, 0, 0, 999999);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void reset() {
        try {
            // Rebuilds the table model over the current tableData, the same way onEnter does.
            table.setModel(new TableModelAdapter(model.tableData));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
