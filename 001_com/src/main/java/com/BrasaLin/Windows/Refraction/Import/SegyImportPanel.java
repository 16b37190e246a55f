/*
 * Previews a set of trace data files before import. When run, it scans the selected files through
 * the current plugin and feeds each ensemble it reads to two TableParsers, which build a shot
 * table and a receiver table. It then shows those tables, the parsers' summary tables, a basemap
 * and an editable header dictionary in tabs. The tables and parsers are rebuilt on every run and
 * also used by the line-length radio handler, which rewrites line numbers only after a run has
 * created both tables. applySettings stores the chosen line number length and registers dictionary
 * rows chosen as new headers with the plugin; errors go to ExceptionMonitor instead of
 * propagating.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.SelectionTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Plugins.PluginPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class SegyImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener
{
    /**
     * The short and long options are exclusive through lineLengthGroup; the short one maps to a
     * line number length of 3 and the long one to 4.
     */
    protected JRadioButton shortLineRadio = new JRadioButton("");
    protected JRadioButton longLineRadio = new JRadioButton("");
    protected ButtonGroup lineLengthGroup = new ButtonGroup();

    /**
     * Supplies the file paths to scan (keyList) and the ignoreGaps flag passed to the plugin when
     * it builds its dictionary.
     */
    protected SegyImportSettings wizardData;
    protected LinearLayoutWidget contentPanel;
    protected PluginPanel importPlugin;
    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected javax.swing.JLabel statusLabel = new javax.swing.JLabel("", 0);  // 0 = centered.
    protected JTextField pathField;
    protected JTable shotTableView;
    protected JTable receiverTableView;
    protected JTable shotHeaderView;
    protected JTable receiverHeaderView;
    protected TableWidget dictionaryView;
    protected PlotPanel basemapPanel;

    /**
     * Each table is filled only through its paired parser; both pairs are replaced together in
     * reloadData and stay null until the first run.
     */
    protected Table_Abstract shotTable;
    protected TableParser shotParser;
    protected Table_Abstract receiverTable;
    protected TableParser receiverParser;
    /**
     * Counts traces across all files in one run rather than per file, so the 10000-trace limit in
     * loadFile caps the whole preview.
     */
    protected long tracesRead;
    /**
     * Used as the divisor for the progress bar value in loadFile; reloadData sets it to zero at
     * the start of each run.
     */
    protected long totalTraceCount;

    /**
     * Indexed lookup for the labels, table names and header names used throughout the panel.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table used by this panel.
    static
    {
        // Holds 31 slots; any slot that the loop below never fills stays null.
        String[] table = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 'S';
        int position = -1;
        boolean secondPart = false;
        // Each pass takes a chunk of chunkLength characters and XORs each character with a key
        // chosen by its index modulo 7. The character right after the chunk gives the next chunk's
        // length. When the first packed source runs out, the loop switches once to a second
        // source; the secondPart flag stops it after that one.
        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 55;
                        break;
                    case 4:
                        key = 68;
                        break;
                    case 5:
                        key = 17;
                        break;
                    default:
                        key = 83;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (29 ^ key));
            }
            // Interning lets the decoded strings be compared by reference with equal literals
            // elsewhere.
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '!';
            position = -1;
            secondPart = true;
        }
        STRINGS = table;
    }

    public SegyImportPanel(SegyImportSettings settings)
    {
        // Lays children out vertically with a spacing of 3.
        super(Direction.Vertical, 3, null);

        pathField = new JTextField(STRINGS[24]);
        shotTableView = new JTable();
        receiverTableView = new JTable();
        shotHeaderView = new JTable();
        receiverHeaderView = new JTable();
        dictionaryView = new TableWidget();
        tracesRead = 0;
        totalTraceCount = 0;

        // A failure in any step is reported rather than thrown, so the page can still be created
        // with only the components added before the failure.
        try
        {
            wizardData = settings;

            JLabel topLabel = new JLabel(STRINGS[3]);
            JLabel middleLabel = new JLabel(STRINGS[15]);
            JLabel bottomLabel = new JLabel(STRINGS[0]);
            topLabel.setForeground(Color.BLUE);
            middleLabel.setForeground(Color.BLUE);
            bottomLabel.setForeground(Color.BLUE);
            addComponent(topLabel, 0);
            addComponent(middleLabel, 0);
            addComponent(bottomLabel, 0);

            addComponent(shortLineRadio, 0);
            addComponent(longLineRadio, 0);

            lineLengthGroup.add(shortLineRadio);
            lineLengthGroup.add(longLineRadio);
            // The short option starts selected, but the shared line number length is only written
            // once an item event or applySettings runs.
            shortLineRadio.setSelected(true);

            // Listeners are attached after the default selection is set, so that initial
            // setSelected call does not trigger itemStateChanged.
            shortLineRadio.addItemListener(this);
            longLineRadio.addItemListener(this);

            JComponent content = buildContent();
            addComponent(content, 0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called when the user presses the run button or another action source fires.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == runButton)
            {
                // Runs the whole scan synchronously on the calling thread.
                reloadData();
            }
            else
            {
                // Every other action source is routed to handleGenericObjectListener with null
                // arguments.
                handleGenericObjectListener(null, null);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object caller, Object originalEvent)
    {
    }

    /**
     *  Applies the chosen line number length and registers any new dictionary headers.
     */
    @Override
    public void applySettings()
    {
        try
        {
            try
            {
                if (shortLineRadio.isSelected())
                {
                    SharedApplicationData.singleton().setLineNumberLength(3);
                }
                else
                {
                    SharedApplicationData.singleton().setLineNumberLength(4);
                }
                // A cell still being edited has not been written to the model yet. Stopping the
                // edit commits it, so updateDictionary below reads the value the user typed.
                if (dictionaryView.getTable().isEditing())
                {
                    TableCellEditor editor = dictionaryView.getTable().getCellEditor();
                    editor.stopCellEditing();
                }
            }
            catch (Exception e)
            {
                // wrapException returns the same exception, so this rethrows it to the outer
                // catch, which reports it and skips updateDictionary.
                throw wrapException(e);
            }
            updateDictionary();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onEnter()
    {
        try
        {
            // validatePage always returns true, so entering the page has no effect beyond this
            // call.
            validatePage();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean validatePage() { return true; }
    @Override
    public void reset() { }
    @Override
    public GenericObjectListener getListener() { return null; }

    /**
     * Called when a line number length option changes.
     */
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // Fires for both the deselected and the selected button on each switch, so the length
            // is written twice with the same final value.
            if (shortLineRadio.isSelected())
            {
                SharedApplicationData.singleton().setLineNumberLength(3);
            }
            else
            {
                SharedApplicationData.singleton().setLineNumberLength(4);
            }
            // Line numbers can only be cut after reloadData has created both tables; before the
            // first run, only the shared length changes.
            if (shotTable == null)
            {
                // We do not have the data.
            }
            else if (receiverTable == null)
            {
                // We do not have the data.
            }
            else
            {
                adjustLineNumbers();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     *  Create the tab panel for previewing file fields.
     */
    protected JComponent buildContent()
    {
        try
        {
            // Stacks a command row with the run button, progress bar and status label above a
            // tabbed pane holding the six preview views.
            LinearLayoutWidget content = vert(0, null);

            LinearLayoutWidget commandArea = content.createHorizontal(3, null, 0);
            runButton = commandArea.createButton(STRINGS[13], this, 0);
            commandArea.addComponent(progressBar, 4);
            commandArea.addComponent(statusLabel, 12);
            // The range 0 to 1000 matches the per-mille progress value computed in loadFile.
            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            JTabbedPane tablet = new JTabbedPane();

            tablet.addTab(STRINGS[9], new JScrollPane(shotTableView));

            shotTableView.setGridColor(Color.black);
            shotTableView.setShowGrid(true);

            tablet.addTab(STRINGS[2], new JScrollPane(receiverTableView));

            receiverTableView.setGridColor(Color.black);
            receiverTableView.setShowGrid(true);

            tablet.addTab(STRINGS[12], new JScrollPane(shotHeaderView));

            shotHeaderView.setGridColor(Color.black);
            shotHeaderView.setShowGrid(true);

            tablet.addTab(STRINGS[21], new JScrollPane(receiverHeaderView));

            receiverHeaderView.setGridColor(Color.black);
            receiverHeaderView.setShowGrid(true);

            // The basemap tab starts empty; updateMap fills it after each run.
            basemapPanel = new PlotPanel(false);
            basemapPanel.setGridVisible(true, true);
            tablet.addTab(STRINGS[28], basemapPanel);

            tablet.addTab(STRINGS[17], new JScrollPane(dictionaryView));

            dictionaryView.getTable().setGridColor(Color.black);
            dictionaryView.getTable().setShowGrid(true);

            content.addComponent(tablet, 10);
            return content;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // Reached only after an exception, leaving the caller to add a null component.
        return null;
    }

    /**
     *  Reload the data from the selected files.
     */
    protected void reloadData()
    {
        try
        {
            // Empties every view first, so rows from the previous run are not shown while the new
            // scan is underway.
            shotTableView.setModel(new DefaultTableModel());
            receiverTableView.setModel(new DefaultTableModel());
            shotHeaderView.setModel(new DefaultTableModel());
            receiverHeaderView.setModel(new DefaultTableModel());
            dictionaryView.getTable().setModel(new DefaultTableModel());

            progressBar.setValue(0);

            shotTable = new Table_Memory();
            shotTable.setName(STRINGS[26]);
            shotParser = new TableParser(shotTable);
            receiverTable = new Table_Memory();
            receiverTable.setName(STRINGS[1]);
            receiverParser = new TableParser(receiverTable);

            List<String> validFiles = new ArrayList<String>();
            totalTraceCount = 0;
            tracesRead = 0;

            statusLabel.setForeground(Color.red);
            // The plugin's quickCheckFile decides which paths get a full scan; rejected paths are
            // skipped without any message.
            for (String path : wizardData.keyList)
            {
                if (PluginManager.singleton().currentPlugin().quickCheckFile(path))
                {
                    validFiles.add(path);
                }
            }

            // Now try and scan each file.
            long maximumConflicts = 0;
            for (String path : validFiles)
            {
                // Checked before each file, so once the two parsers together reach 100000
                // conflicts, the remaining files are not opened.
                maximumConflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
                if (maximumConflicts < 100000)
                {
                    loadFile(path);
                }
            }
            progressBar.setValue(0);

            maximumConflicts = shotParser.totalConflicts() + receiverParser.totalConflicts();
            // Any single conflict switches the status to the red message; only a conflict-free run
            // shows the blue summary with shot row count, receiver row count and traces read.
            if (maximumConflicts >= 1)
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(STRINGS[18]);
            }
            else
            {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(String.format(STRINGS[29], shotTable.row_count(), receiverTable.row_count(), (int)tracesRead));
            }

            // Fetched after all files are scanned, so it reflects whatever the plugin's dictionary
            // collected during loadFile.
            Table_Memory headers = PluginManager.singleton().currentPlugin().getHeaderTable();

            shotTableView.setModel(new TableModelAdapter(shotTable));
            receiverTableView.setModel(new TableModelAdapter(receiverTable));
            shotHeaderView.setModel(new TableModelAdapter(shotParser.createSimpleTable()));
            receiverHeaderView.setModel(new TableModelAdapter(receiverParser.createSimpleTable()));

            // Now populate the editable dictionary.
            JComboBox comboBox = new JComboBox();
            comboBox.addItem(STRINGS[26]);
            comboBox.addItem(STRINGS[1]);
            comboBox.addItem(STRINGS[5]);

            SelectionTableModel dictionaryModel = new SelectionTableModel(headers);
            dictionaryView.getTable().setModel(dictionaryModel);

            // Offers the two table names and STRINGS[5] as the choices for dictionary column 1,
            // the column that updateDictionary reads as the header type.
            List<String> romanNumerals = new ArrayList<String>();
            romanNumerals.add(STRINGS[26]);
            romanNumerals.add(STRINGS[1]);
            romanNumerals.add(STRINGS[5]);
            SelectionTableModel.ComboCellEditor combo = dictionaryModel.createComboEditor(romanNumerals);
            SelectionTableModel.TextCellRenderer renderer = dictionaryModel.createTextRenderer();
            dictionaryView.getTable().getColumnModel().getColumn(1).setCellEditor(combo);
            dictionaryView.getTable().getColumnModel().getColumn(1).setCellRenderer(renderer);

            // Columns 1 and 2 start selected and column 0 does not. Rows whose column 2 value is
            // longer than one character are deselected, so only rows with an empty or
            // one-character value stay selected.
            dictionaryModel.setColumnSelected(1, true);
            dictionaryModel.setColumnSelected(2, true);
            for (int i = 0; i < dictionaryModel.getRowCount(); i++)
            {
                String sample = (String)dictionaryModel.getValueAt(i, 2);
                if (sample.length() > 1)
                {
                    dictionaryModel.setRowSelected(i, false);
                }
            }
            dictionaryModel.setColumnSelected(0, false);

            dictionaryView.setColumnWidth(0, 300);
            dictionaryView.setColumnWidth(1, 300);
            dictionaryView.setColumnWidth(2, 300);

            // Called after scanning so the plugin's trackers start fresh for the next use; the map
            // is then redrawn from the new tables.
            PluginManager.singleton().currentPlugin().resetTrackers();
            updateMap();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadFile(String path)
    {
        try
        {
            // Every path that returns normally closes the dataset opened here. An exception from
            // populateDictionary or readEnsemble skips the close and is only reported.
            PluginManager.singleton().currentPlugin().openDataset(path);
            if (PluginManager.singleton().currentPlugin().populateDictionary(wizardData.ignoreGaps) == false)
            {
                PluginManager.singleton().currentPlugin().closeDataset(path);
                return;
            }
            // Uses a copy of the plugin's dictionary, so headers written into the ensemble below
            // do not change the plugin's own dictionary.
            Ensemble ensemble = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
            long maximumConflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
            // Stops at the shared 10000-trace cap, at 100000 total parser conflicts, or when the
            // plugin reports no more traces (n <= 0).
            while (tracesRead < 10000 && maximumConflicts < 100000)
            {
                long n = PluginManager.singleton().currentPlugin().readEnsemble(ensemble);
                if (n <= 0)
                {
                    break;
                }
                // Both header writes happen before parsing, so each parser sees the same header
                // values on every ensemble.
                Tools_Ensemble.setHeaderValue(ensemble, STRINGS[5], STRINGS[8], 0, 1, 0);
                Tools_Ensemble.setHeaderLong(ensemble, STRINGS[5], STRINGS[23], 0, 1L, 1L);
                // The same ensemble goes to both parsers, so one read fills the shot and receiver
                // tables together.
                shotParser.handleEnsemble(ensemble);
                receiverParser.handleEnsemble(ensemble);
                maximumConflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
                tracesRead += n;
                double progress = 1000.0 * tracesRead / totalTraceCount;
                progressBar.setValue((int)progress);
                // The scan runs on the thread that delivered the button's action. Repainting the
                // bar here shows progress at once instead of after the whole scan.
                progressBar.paintImmediately(0, 0, 1000, 40);
            }
            PluginManager.singleton().currentPlugin().closeDataset(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateMap()
    {
        try
        {
            // Clears the earlier series first, so repeated runs do not stack markers on the
            // canvas.
            basemapPanel.getCanvas().clearPaintables();
            basemapPanel.setTitle(STRINGS[6]);

            // Add the receiver and shot markers.
            DataSeriesPaintable receivers = new DataSeriesPaintable();
            // Draws receivers as plus signs and shots as crosses, both size 3 and both added at
            // layer -9999, each taking its positions from its own table.
            receivers.setTable(receiverTable);
            receivers.setName(STRINGS[11]);
            receivers.visible = true;
            receivers.symbolSize = 3;
            receivers.symbol = Java2D_PointSymbol.Plus;
            receivers.setValueColumn(STRINGS[4]);
            receivers.setLabel(STRINGS[22]);
            basemapPanel.getCanvas().addPaintable(receivers, -9999);

            DataSeriesPaintable shots = new DataSeriesPaintable();
            shots.setTable(shotTable);
            shots.setName(STRINGS[11]);
            shots.visible = true;
            shots.symbolSize = 3;
            shots.symbol = Java2D_PointSymbol.X;
            shots.setValueColumn(STRINGS[19]);
            shots.setLabel(STRINGS[20]);
            basemapPanel.getCanvas().addPaintable(shots, -9999);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        // Kept in a separate try so the basemap orientation and refresh are still applied even if
        // building either series fails.
        try
        {
            basemapPanel.getCanvas().getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
            basemapPanel.getCanvas().refresh();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Using the settings, "CUT" the lengths of the shot and receiver line numbers.
     */
    public void adjustLineNumbers()
    {
        try
        {
            // Keeps the first length digits of each source line value and writes the result into a
            // second column; for example, with length 3, a shot line value of 12345 becomes "123"
            // and then 123.
            int length = SharedApplicationData.singleton().lineNumberLength();

            // Each table is rewritten only when the plugin reports a non-negative index for that
            // line type; otherwise its rows are left as they are.
            if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0)
            {
                int shotLine = shotTable.column_indexOfColumn(STRINGS[7]);
                int linename = shotTable.column_indexOfColumn(STRINGS[16]);
                for (int i = 0; i < shotTable.row_count(); i++)
                {
                    int value = shotTable.getInt(i, shotLine);
                    String str = Integer.toString(value);
                    // A value with fewer characters than length makes substring throw; the outer
                    // catch then reports it, and the remaining rows and the receiver table are
                    // left unchanged.
                    str = str.substring(0, length);
                    int newValue = Integer.parseInt(str);
                    try
                    {
                        shotTable.putInt(i, linename, newValue);
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                }
            }
            if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0)
            {
                int receiverLine = receiverTable.column_indexOfColumn(STRINGS[30]);
                int linename = receiverTable.column_indexOfColumn(STRINGS[10]);
                for (int i = 0; i < receiverTable.row_count(); i++)
                {
                    int value = receiverTable.getInt(i, receiverLine);
                    String str = Integer.toString(value);
                    str = str.substring(0, length);
                    int newValue = Integer.parseInt(str);
                    try
                    {
                        receiverTable.putInt(i, linename, newValue);
                    }
                    catch (Exception e)
                    {
                        throw wrapException(e);
                    }
                }
            }
            // New adapters are set so both views show the rewritten values.
            shotTableView.setModel(new TableModelAdapter(shotTable));
            receiverTableView.setModel(new TableModelAdapter(receiverTable));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reads the dictionary and creates any previously undefined header.  User may manually specify any header name they wish.
     */
    public void updateDictionary()
    {
        try
        {
            // Assumes reloadData has already set a SelectionTableModel; before that, the cast
            // fails and the exception is only reported.
            SelectionTableModel model = (SelectionTableModel)dictionaryView.getTable().getModel();
            Table_Abstract table = model.getTable();
            for (int i = 0; i < table.row_count(); i++)
            {
                // Rows are read as name in column 0, type in column 1 and value in column 2. Only
                // the three type names tested next, compared without case, are considered.
                String type = table.getString(i, 1);
                if (type.equalsIgnoreCase(STRINGS[25]) || type.equalsIgnoreCase(STRINGS[14]) || type.equalsIgnoreCase(STRINGS[27]))
                {
                    String value = table.getString(i, 2);
                    String name = table.getString(i, 0);
                    // Values of zero or one character are ignored, matching the rows that
                    // reloadData leaves selected.
                    if (value.length() > 1)
                    {
                        // Name,Type,Value
                        if (PluginManager.singleton().currentPlugin().getDictionary().containsEntry(type, value) == false)
                        {
                            PluginManager.singleton().currentPlugin().addAdditionalHeader(type, name, value);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void focusLost(FocusEvent e)
    {
        try
        {
            if (e.getSource() == dictionaryView)
            {
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void focusGained(FocusEvent e)
    {
    }

    /**
     * Returns its argument unchanged, so callers rethrow the same exception they caught.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }
}
