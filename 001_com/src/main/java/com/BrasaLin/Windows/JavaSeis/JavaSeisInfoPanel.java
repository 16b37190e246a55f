package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPanel extends JTabbedPane implements ItemListener, GenericObjectListener.Listener, TabContent {

    protected FileChooserWidget fileSelector;
    protected JTable propertiesTable = new JTable();
    protected JTable gridTable = new JTable();
    protected JTable axisTable = new JTable();
    protected JTable rawTable = new JTable();
    protected JLabel axis4Label;
    protected JLabel axis3Label;
    protected JLabel axis2Label;
    protected JComboBox<String> axis4Combo;
    protected JComboBox<String> axis3Combo;
    protected JComboBox<String> axis2Combo;
    protected JavaSeisWrapper javaSeisWrapper;
    protected boolean suppressEvents;
    private static int[] keys;

    public JavaSeisInfoPanel() {
        axis4Label = new JLabel(strings[26], JLabel.RIGHT);
        axis3Label = new JLabel(strings[28], JLabel.RIGHT);
        axis2Label = new JLabel(strings[28], JLabel.RIGHT);
        axis4Combo = new JComboBox<>();
        axis3Combo = new JComboBox<>();
        axis2Combo = new JComboBox<>();
        javaSeisWrapper = new JavaSeisWrapper();
        suppressEvents = true;

        try {
            addTab(strings[29], buildMainPanel());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getTitle() {
        return strings[1];
    }

    @Override
    public String getSubtitle() {
        return strings[23];
    }

    @Override
    public String getDescription2() {
        return strings[22];
    }

    @Override
    public boolean isTabEnabled() {
        return true;
    }

    protected JComponent buildMainPanel() {
        try {
            // File selector and info tabs on the left, raw headers on the right
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            {
                LinearLayoutWidget layoutWidget = LinearLayoutWidget.vert(0, null);
                splitPane.setLeftComponent(layoutWidget);
                {
                    fileSelector = new FileChooserWidget(true, false, 0, strings[0], this);
                    layoutWidget.addComponent(fileSelector, 0);

                    JTabbedPane tabbedPane = new JTabbedPane();
                    layoutWidget.addComponent(tabbedPane, 10);
                    tabbedPane.addTab(strings[7], buildTablesPanel());
                    tabbedPane.addTab(strings[32], new JScrollPane(propertiesTable));
                }

                splitPane.setRightComponent(buildAxisPanel());
            }

            return splitPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected JComponent buildAxisPanel() {
        try {
            LinearLayoutWidget layoutWidget = LinearLayoutWidget.vert(5, null);
            {
                // Axis selectors in a row above the header table
                LinearLayoutWidget horizontal = layoutWidget.createHorizontal(3, null, 0);
                {
                    LinearLayoutWidget horizontal2 = horizontal.createHorizontal(3, strings[2], 10);
                    {
                        horizontal2.addComponent(axis4Label, 0);
                        horizontal2.addComponent(axis4Combo, 4);
                    }

                    {
                        horizontal2 = horizontal.createHorizontal(3, strings[21], 10);
                        {
                            horizontal2.addComponent(axis3Label, 0);
                            horizontal2.addComponent(axis3Combo, 4);
                        }

                        {
                            horizontal2 = horizontal.createHorizontal(3, strings[14], 10);
                            {
                                horizontal2.addComponent(axis2Label, 0);
                                horizontal2.addComponent(axis2Combo, 4);
                            }
                        }
                    }
                }
            }

            axis4Combo.addItemListener(this);
            axis3Combo.addItemListener(this);
            axis2Combo.addItemListener(this);
            layoutWidget.addComponent(new JScrollPane(rawTable), 10);
            return layoutWidget;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected JComponent buildTablesPanel() {
        try {
            LinearLayoutWidget layoutWidget = LinearLayoutWidget.vert(5, null);
            layoutWidget.addComponent(new JScrollPane(gridTable), 10);
            layoutWidget.addComponent(new JScrollPane(axisTable), 10);

            return layoutWidget;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    protected void loadFileInfo() {
        int[] params = getKeys();
        try {
            clearInfoTables();
            if (!Seisio.isJavaSeis(fileSelector.getSelectedPath())) {
                return;
            }

            Seisio seisio = new Seisio(fileSelector.getSelectedPath());
            seisio.open("");
            GridDefinition gridDef = seisio.getGridDefinition();
            DataDefinition dataDef = seisio.getDataDefinition();
            long numberOfDimensions = gridDef.getNumDimensions();

            // Grid and data summary
            Table_Abstract table = new Table_Memory();
            int nameColIdx = table.column_append(strings[24], DataType.Text);
            int valueColIdx = table.column_append(strings[4], DataType.Text);
            int rowIdx;

            if (numberOfDimensions >= 4) {
                rowIdx = table.row_increment();
                table.putString(rowIdx, nameColIdx, strings[20]);
                table.putString(rowIdx, valueColIdx, Long.toString(gridDef.getNumVolumesPerHypercube()));
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[18]);
            table.putString(rowIdx, valueColIdx, Long.toString(gridDef.getNumFramesPerVolume()));

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[30]);
            table.putString(rowIdx, valueColIdx, Long.toString(gridDef.getNumTracesPerFrame()));

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[10]);
            table.putString(rowIdx, valueColIdx, Long.toString(gridDef.getNumSamplesPerTrace()));

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[33]);
            table.putString(rowIdx, valueColIdx, Long.toString(gridDef.getNumDimensions()));

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[15]);
            table.putString(rowIdx, valueColIdx, dataDef.getByteOrderString());

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[5]);
            table.putString(rowIdx, valueColIdx, dataDef.getDataTypeString());

            rowIdx = table.row_increment();
            table.putString(rowIdx, nameColIdx, strings[36]);
            table.putString(rowIdx, valueColIdx, dataDef.getTraceFormatString());

            gridTable.setModel(new TableModelAdapter(table));

            // Per-axis details, one column per axis
            table = new Table_Memory();
            int descColIdx = table.column_append(strings[19], DataType.Text);
            int[] valueColIdxArray = new int[(int) numberOfDimensions];
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                valueColIdxArray[axisIdx] = table.column_append(strings[9] + Integer.toString(axisIdx), DataType.Text);
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[17]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], gridDef.getAxisDomainString(axisIdx));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[37]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], gridDef.getAxisLabelString(axisIdx));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[16]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], gridDef.getAxisUnitsString(axisIdx));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[38]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], Long.toString(gridDef.getAxisLength(axisIdx)));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[25]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], Long.toString(gridDef.getAxisLogicalDelta(axisIdx)));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[34]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], Long.toString(gridDef.getAxisLogicalOrigin(axisIdx)));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[6]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], Double.toString(gridDef.getAxisPhysicalDelta(axisIdx)));
                if (params != null) {
                    break;
                }
            }

            rowIdx = table.row_increment();
            table.putString(rowIdx, descColIdx, strings[11]);
            for (int axisIdx = 0; axisIdx < (int) numberOfDimensions; axisIdx++) {
                table.putString(rowIdx, valueColIdxArray[axisIdx], Double.toString(gridDef.getAxisPhysicalOrigin(axisIdx)));
                if (params != null) {
                    break;
                }
            }

            axisTable.setModel(new TableModelAdapter(table));

            // Refill the axis selectors without triggering header reloads
            suppressEvents = true;
            axis4Combo.removeAllItems();
            axis3Combo.removeAllItems();
            axis2Combo.removeAllItems();

            if (numberOfDimensions >= 5) {
                AxisDefinition axisDef = gridDef.getAxis(4);
                for (long arrayIdx = 0; arrayIdx < axisDef.getLength(); arrayIdx++) {
                    long logicalLocation = axisDef.getLogicalOrigin() + arrayIdx * axisDef.getLogicalDelta();
                    double physicalLocation = axisDef.getPhysicalOrigin() + arrayIdx * axisDef.getPhysicalDelta();
                    String description = String.format(strings[3], (int) logicalLocation, (float) physicalLocation);
                    axis4Combo.addItem(description);
                    if (params != null) {
                        break;
                    }
                }

                axis4Combo.setSelectedIndex(0);
                axis4Label.setText(gridDef.getAxisLabelString(4));
                axis4Combo.setEnabled(true);
            } else {
                axis4Label.setText(strings[8]);
                axis4Combo.setEnabled(false);
            }

            if (numberOfDimensions >= 4) {
                AxisDefinition axisDef = gridDef.getAxis(3);
                for (long arrayIdx = 0; arrayIdx < axisDef.getLength(); arrayIdx++) {
                    long logicalLocation = axisDef.getLogicalOrigin() + arrayIdx * axisDef.getLogicalDelta();
                    double physicalLocation = axisDef.getPhysicalOrigin() + arrayIdx * axisDef.getPhysicalDelta();
                    String description = String.format(strings[12], (int) logicalLocation, (float) physicalLocation);
                    axis3Combo.addItem(description);
                    if (params != null) {
                        break;
                    }
                }

                axis3Combo.setSelectedIndex(0);
                axis3Label.setText(gridDef.getAxisLabelString(3));
                axis3Combo.setEnabled(true);
            } else {
                axis3Label.setText(strings[13]);
                axis3Combo.setEnabled(false);
            }

            if (numberOfDimensions >= 3) {
                AxisDefinition axisDef = gridDef.getAxis(2);
                for (long arrayIdx = 0; arrayIdx < axisDef.getLength(); arrayIdx++) {
                    long logicalLocation = axisDef.getLogicalOrigin() + arrayIdx * axisDef.getLogicalDelta();
                    double physicalLocation = axisDef.getPhysicalOrigin() + arrayIdx * axisDef.getPhysicalDelta();
                    String description = String.format(strings[12], (int) logicalLocation, (float) physicalLocation);
                    axis2Combo.addItem(description);
                    if (params != null) {
                        break;
                    }
                }

                axis2Combo.setSelectedIndex(0);
                axis2Label.setText(gridDef.getAxisLabelString(2));
                axis2Combo.setEnabled(true);
            } else {
                axis2Label.setText(strings[13]);
                axis2Combo.setEnabled(false);
            }

            suppressEvents = false;

            // Trace property descriptions
            TraceProperties traceProperties = seisio.getTraceProperties();
            PropertyDescription[] propertyDescriptionArray = traceProperties.getTraceProperties();

            table = new Table_Memory();
            int countColIdx = table.column_append(strings[39], DataType.Text);
            valueColIdx = table.column_append(strings[35], DataType.Text);
            int formatStringColIdx = table.column_append(strings[27], DataType.Text);
            int labelColIdx = table.column_append(strings[40], DataType.Text);
            int offsetColIdx = table.column_append(strings[31], DataType.Text);

            for (rowIdx = 0; rowIdx < propertyDescriptionArray.length; rowIdx++) {
                int row = table.row_increment();
                table.putInt(row, countColIdx, propertyDescriptionArray[rowIdx].getCount());
                table.putString(row, valueColIdx, propertyDescriptionArray[rowIdx].getDescription());
                table.putString(row, formatStringColIdx, propertyDescriptionArray[rowIdx].getFormatString());
                table.putString(row, labelColIdx, propertyDescriptionArray[rowIdx].getLabel());
                table.putInt(row, offsetColIdx, propertyDescriptionArray[rowIdx].getOffset());
                if (params != null) {
                    return;
                }
            }

            propertiesTable.setModel(new TableModelAdapter(table));

            seisio.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadRawHeaders() {
        try {
            rawTable.setModel(new DefaultTableModel());
            javaSeisWrapper.setJavaSeisPath(fileSelector.getSelectedPath());
            if (!javaSeisWrapper.valid()) {
                return;
            }

            if (javaSeisWrapper.numDimensions() == 5) {
                int select4 = axis4Combo.getSelectedIndex();
                int select3 = axis3Combo.getSelectedIndex();
                int select2 = axis2Combo.getSelectedIndex();

                javaSeisWrapper.load_Cube_Volume_Frame(select4, select3, select2);

                TableModel tableModel = new TableModelAdapter(javaSeisWrapper.rawHeaderTable());
                rawTable.setModel(tableModel);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (suppressEvents) {
                return;
            }
            loadRawHeaders();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void clearInfoTables() {
        try {
            gridTable.setModel(new DefaultTableModel());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object issuer, Object value) {
        try {
            // Only react to the file selector
            if (issuer != fileSelector) {
                return;
            }
            loadFileInfo();
            loadRawHeaders();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;

    // Decodes the string table from two length-prefixed blobs
    static {
        String[] decoded = new String[41];
        int count = 0;
        setKeys(null);
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\u0014';
        int position = -1;
        int seed = 57;
        boolean lastBlob = false;
        while (blobLength > 0) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            seed = 101;
            lastBlob = true;
        }
        strings = decoded;
    }

    public static void setKeys(int[] keys) {
        JavaSeisInfoPanel.keys = keys;
    }

    public static int[] getKeys() {
        return keys;
    }

}
