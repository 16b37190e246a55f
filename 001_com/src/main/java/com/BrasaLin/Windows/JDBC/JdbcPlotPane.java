/*
 * Builds a split pane with table, column and parameter controls on the left and a plot on the
 * right, and draws one of three surface fits of database rows in the plot. Choosing a table
 * refills the three column combos from the session's database connection. Each of the smooth,
 * interpolate and fit buttons clears any earlier curve, reloads rows through loadData, builds one
 * curve object from the x, y and value arrays, and hands it to updatePlot. The arrays, their
 * ranges and the three curve fields are state shared by these methods, and a null xValues is how
 * loadData tells callers it found no usable rows. Exceptions go to ExceptionMonitor instead of
 * being thrown, and most visible text comes from a string table built in the static initializer.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Math.SurfaceSmoother;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Pane to plot smoothed records from a JDBC database.
 */
public class JdbcPlotPane
    extends JSplitPane
    implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ItemListener, TabContent
{
    
    /** Table combo. */
    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
    
    /** Reload button. */
    protected JButton reloadButton;
    
    /** X combo. */
    protected ComboStringListWrapper xCombo = new ComboStringListWrapper();

    /** Y combo. */
    protected ComboStringListWrapper yCombo = new ComboStringListWrapper();
    
    /** Value combo. */
    protected ComboStringListWrapper zCombo = new ComboStringListWrapper();
    
    /** Smoothing field. */
    protected JTextField smoothingField = new JTextField("");
    
    /** Window field. */
    protected JTextField windowField = new JTextField(stringTable[20]);
    
    /** Sample field. */
    protected JTextField sampleField = new JTextField(stringTable[10]);
    
    /** Bandwidth field. */
    protected JTextField bandwidthField = new JTextField(stringTable[22]);
    
    /** Plot panel. */
    protected PlotPanel plotPanel = new PlotPanel(true);

    /** Smooth button. */
    protected JButton smoothButton;

    /** Interpolate button. */
    protected JButton interpolateButton;
    
    /** Fit button. */
    protected JButton fitButton;
    
    // internal variables
    //====================
    
    /** X range. */
    protected Range_Double xRange = new Range_Double();
    
    /** Y range. */
    protected Range_Double yRange = new Range_Double();
    
    /** X values. */
    protected double [] xValues = null;
    
    /** Y values. */
    protected double [] yValues = null;
    
    /** Z values. */
    protected double [] zValues = null;
    
    /** Smoothing curve. */
    protected SurfaceSmoother smoothingCurve = null;
    
    /** Interpolation curve. */
    protected GridInterpolator interpolationCurve = null;

    /** Regression curve. */
    protected SurfaceInterpolator regressionCurve = null;

    // constructor
    //====================
    
    /**
     * Default constructor.
     */
    public JdbcPlotPane()
    {
        // The horizontal split puts the controls from createControlPanel beside the plot panel
        // rather than above it.
        super(JSplitPane.HORIZONTAL_SPLIT);
        
        // Construction never throws. A failure in any step goes to ExceptionMonitor and skips the
        // steps after it, so a pane can exist with no tables loaded.
        try
        {
            setRightComponent(plotPanel);
            // createControlPanel returns null when building fails, and that null is then set as
            // the left component.
            setLeftComponent(createControlPanel());
            Messenger.singleton().addListener(this);        
            // This runs after the control panel exists because it fills the combos that panel
            // created, so the preferred selections set there are already in place when the column
            // lists arrive.
            loadTables();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    // create control panel
    //====================

    /**
     * Creates the control panel.
     * @return control panel
     */
    public JComponent createControlPanel()
    {
        try
        {
            // main group
            LinearLayoutWidget mainGroup = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            // table group
            LinearLayoutWidget fileGroup = mainGroup.createVertical(0, stringTable[8], 0);
            {
                fileGroup.addComponent(tableCombo, 0);
                // This is the only registration that has an effect in handleGenericObjectListener,
                // where a new table choice reloads the column combos.
                tableCombo.listener().addListener(this);
                
                // The button is kept in a field so that actionPerformed can match event sources by
                // identity.
                reloadButton = fileGroup.createButton(stringTable[7], this, 0);
            }
            
            // column group
            GridLayoutWidget columnGroup = mainGroup.createGridLayoutWidget(0, stringTable[24], 0);
            {
                // row++ gives each label and control pair the next grid row, starting at 0.
                int row = 0;
                columnGroup.addSimple(row++, new JLabel(stringTable[25]), xCombo);
                columnGroup.addSimple(row++, new JLabel(stringTable[1]), yCombo);
                columnGroup.addSimple(row++, new JLabel(stringTable[12]), zCombo);
                // bandwidthField sits in the shared column group because all three plot methods
                // read it with the same arguments.
                columnGroup.addSimple(row++, new JLabel(stringTable[17]), bandwidthField);
                
                // These combos also report to this pane, but handleGenericObjectListener ignores
                // every source except tableCombo, so a new column choice takes effect only when a
                // plot button is pressed.
                xCombo.listener().addListener(this);
                yCombo.listener().addListener(this);
                zCombo.listener().addListener(this);
                // x and y prefer an empty selection and the value combo prefers a named entry.
                // Both are set before loadColumns fills the lists.
                xCombo.setPreferredSelected("");
                yCombo.setPreferredSelected("");
                zCombo.setPreferredSelected(stringTable[26]);
            }
            
            // tab pane
            JTabbedPane tabbedPane = new JTabbedPane();
            {
                // smoothing panel
                smoothButton = new JButton(stringTable[6]);
                // This button registers its listener directly, while the other buttons get this
                // pane through createButton.
                smoothButton.addActionListener(this);
                
                GridLayoutWidget smoothingPane = new GridLayoutWidget(0, null);
                {
                    int row = 0;
                    smoothingPane.addSimple(row++, new JLabel(stringTable[9]), smoothingField);
                    smoothingPane.addSimple(row++, new JLabel(stringTable[5]), windowField);
                    smoothingPane.addSimple(row++, new JLabel(stringTable[4]), sampleField);
                    smoothingPane.addSimple(row++, new JLabel(" "), smoothButton);
                }
                
                tabbedPane.addTab(stringTable[14], smoothingPane);

                // interpolation panel
                LinearLayoutWidget interpolationPane = mainGroup.createVertical(0, null, 0);
                {
                    interpolateButton = interpolationPane.createButton(stringTable[15], this, 0);
                    interpolationPane.addStretch(10);
                }
                
                tabbedPane.addTab(stringTable[11], interpolationPane);
                
                // fit panel
                LinearLayoutWidget polynomialPane = mainGroup.createVertical(0, null, 0);
                {
                    fitButton = polynomialPane.createButton(stringTable[16], this, 0);
                    polynomialPane.addStretch(10);
                }
                
                tabbedPane.addTab(stringTable[13], polynomialPane);
            }
            
            mainGroup.addComponent(tabbedPane, 0);
            mainGroup.addStretch(10);
            return mainGroup;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Returning null passes the failure on to the constructor, which places whatever it
            // receives as the left component.
            return null;
        }
    }

    // load display
    //====================
 
    /**
     * Loads the tables.
     */
    protected void loadTables()
    {
        try
        {
            // get database connection
            DatabaseConnection databaseConnection = RefractionSession2.singleton().getDatabaseConnection();
            
            // load tables
            ArrayList<String> tables = databaseConnection.getTableNames();
            // The table combo is filled before loadColumns, which reads the selected table from
            // it.
            tableCombo.setStringArray(tables);
            
            // load columns
            loadColumns();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads columns.
     */
    protected void loadColumns()
    {
        try
        {
            // get database connection
            DatabaseConnection databaseConnection = RefractionSession2.singleton().getDatabaseConnection();
            
            // load columns
            ArrayList<String> tables = databaseConnection.getTableNames();
            // With no tables in the database, all three column combos are emptied instead of
            // asking for the columns of a missing selection. The table names are queried again
            // here rather than read back from the combo.
            if (tables.size() < 1)
            {
                xCombo.setStringArray(new ArrayList<String>());
                yCombo.setStringArray(new ArrayList<String>());
                zCombo.setStringArray(new ArrayList<String>());
                return;
            }
            
            String table = tableCombo.getSelectedString();
            ArrayList<String> columns = databaseConnection.getColumnNames(table);
            xCombo.setStringArray(columns);
            yCombo.setStringArray(columns);
            // One list goes to all three combos, so x, y and value choose from the same column
            // names.
            zCombo.setStringArray(columns);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // update routines
    //====================
 
    /**
     * Updates the plot.
     */
    protected void updatePlot()
    {
        try
        {
            PlotCanvas canvas = plotPanel.getCanvas();
            // Clearing first keeps a curve from an earlier plot from being drawn under the new
            // one.
            canvas.clearPaintables();
            
            // clearCurves runs at the start of every plot method, so normally only one of the
            // three fields is set. If several were set, each would be added and the last one's
            // title would win, in the order smoothing, interpolation, regression.
            if (smoothingCurve != null)
            {
                plotPanel.setTitle(stringTable[23]);
                // Each curve is added with the same second argument.
                canvas.addPaintable(smoothingCurve, (-9999));
            }
            
            if (interpolationCurve != null)
            {
                plotPanel.setTitle(stringTable[0]);
                canvas.addPaintable(interpolationCurve, (-9999));
            }

            if (regressionCurve != null)
            {
                plotPanel.setTitle(stringTable[21]);
                canvas.addPaintable(regressionCurve, (-9999));
            }
            
            // The flip mode is set again on every update, just before the refresh.
            canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
            canvas.refresh();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // load data
    //====================
 
    /**
     * Loads the data.
     */
    protected void loadData()
    {
        try
        {
            // clear
            xRange.clearRange();
            yRange.clearRange();
            xValues = null;
            yValues = null;
            zValues = null;
            
            // get refraction session
            RefractionSession2 refractionSession = RefractionSession2.singleton();
            
            // get table, columns, and query
            String table = tableCombo.getSelectedString();
            String xColumn = xCombo.getSelectedString();
            String yColumn = yCombo.getSelectedString();
            String vColumn = zCombo.getSelectedString();
            // The stored format string takes the table name as its only argument.
            String query = String.format(stringTable[18], table);
            
            // get database connection
            DatabaseConnection databaseConnection = refractionSession.getDatabaseConnection();
            
            // load table
            Table_Abstract table_Abstract = databaseConnection.query(table, query, Pecos.B);
            
            // get valid row indices
            ArrayList<Integer> rowIndices = new ArrayList<Integer>();
            
            // get column indices
            int xIndex = table_Abstract.column_indexOfColumn(xColumn);
            int yIndex = table_Abstract.column_indexOfColumn(yColumn);
            int vIndex = table_Abstract.column_indexOfColumn(vColumn);
            {
                // check row
                for (int i = 0; i < table_Abstract.row_count(); i++)
                {
                    // grab string values
                    String xString = table_Abstract.getString(i, xIndex);
                    String yString = table_Abstract.getString(i, yIndex);
                    String vString = table_Abstract.getString(i, vIndex);
                    
                    // check for strings
                    boolean allFound = ((xString.length() > 0) &&
                                        (yString.length() > 0) &&
                                        (vString.length() > 0));
                    
                    // check for numbers
                    boolean allNumbers = allFound;
                    // Only whether parsing throws matters, and the parsed results are discarded. A
                    // row that already failed allFound stays rejected whether or not the parse
                    // succeeds.
                    try
                    {
                        Double.parseDouble(xString);
                        Double.parseDouble(yString);
                        Double.parseDouble(vString);
                    }
                    catch (Exception e)
                    {
                        // not a number
                        allNumbers = false;
                    }
                    
                    // check allNumbers
                    if (allNumbers == true)
                    {
                        // valid
                        rowIndices.add(new Integer(i));
                    }
                }
            }
            
            // check valid
            if (rowIndices.size() < 1)
            {
                // no data
                return;
            }
            
            // allocate
            xValues = new double[rowIndices.size()];
            yValues = new double[rowIndices.size()];
            zValues = new double[rowIndices.size()];
            
            // get xy points
            int rowCount = 0;
            for (Integer index : rowIndices)
            {
                // grab index
                int i = index.intValue();
                
                // load values
                xValues[rowCount] = table_Abstract.getDouble(i, xIndex);
                yValues[rowCount] = table_Abstract.getDouble(i, yIndex);
                zValues[rowCount] = table_Abstract.getDouble(i, vIndex);
                
                // expand ranges
                xRange.expandRange(xValues[rowCount]);
                yRange.expandRange(yValues[rowCount]);

                // update count
                rowCount++;
            }

            // add buffer
            xRange.addPercentBuffer(10.0);
            yRange.addPercentBuffer(10.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // plot curves
    //====================
 
    /**
     * Plot regression curve.
     */
    protected void plotRegression()
    {
        try
        {
            // clear
            clearCurves();
            
            // load data
            loadData();
            // A null xValues means loadData found no valid rows or failed before allocating, and
            // yValues and zValues are null as well.
            if (xValues == null)
            {
                return;
            }
            
            // set values
            regressionCurve = new SurfaceInterpolator();
            // Only the regression curve has enabled set here before its data is given.
            regressionCurve.enabled = true;
            regressionCurve.setData(xValues, yValues, zValues);
            
            // extract bandwidth
            double bandwidth = Tools_Widget.extractDouble(
                bandwidthField, 100.0, 20.0, 2000.0);
            
            // fit curve
            regressionCurve.compute(2000.0, bandwidth, true);
            
            // update plot
            updatePlot();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Plot interpolation curve.
     */
    protected void plotInterpolation()
    {
        try
        {
            // clear
            clearCurves();
            
            // load data
            loadData();
            if (xValues == null)
            {
                return;
            }
            
            // set values
            interpolationCurve = new GridInterpolator();
            // The three arrays are index-aligned, so slot i of each comes from the same table row.
            interpolationCurve.setData(xValues, yValues, zValues);
            
            // extract bandwidth
            double bandwidth = Tools_Widget.extractDouble(
                bandwidthField, 100.0, 20.0, 2000.0);
            
            // fit curve
            interpolationCurve.compute(2000.0, bandwidth);
            
            // update plot
            updatePlot();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Plots the smoothing curve.
     */
    protected void plotSmoothing()
    {
        try
        {
            // clear
            clearCurves();
            
            // load data
            loadData();
            // The bandwidth is read before the null check, unlike the other two plot methods.
            // Reading it early does not change the early return.
            double bandwidth = Tools_Widget.extractDouble(
                bandwidthField, 100.0, 20.0, 2000.0);
            if (xValues == null)
            {
                return;
            }
            
            // smooth values
            smoothingCurve = new SurfaceSmoother();
            smoothingCurve.setData(xValues, yValues, zValues);
            
            // extract search range
            double searchRange = Tools_Widget.extractDouble(
                smoothingField, 0.0, 0.0, 100.0);
            
            // extract kernel and smoothing bandwidth
            double kernel = Tools_Widget.extractDouble(
                windowField, 10.0, 1.0, 100.0);
            
            double smoothingBandwidth = Tools_Widget.extractDouble(
                sampleField, 100.0, 1.0, 50000.0);
            
            // set smoothing parameters
            smoothingCurve.setParameters(searchRange, kernel,
                smoothingBandwidth);
            
            // fit curve
            smoothingCurve.compute(2000.0, bandwidth);
            
            // update plot
            updatePlot();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clear curves.
     */
    protected void clearCurves()
    {
        // Only the references are dropped here. The canvas keeps its paintables until updatePlot
        // clears it.
        smoothingCurve = null;
        interpolationCurve = null;
        regressionCurve = null;
    }

    // listener methods
    //====================
 
    /**
     * Handle generic object listener. Called if one of the listening objects
     * calls its listener.
     * @param source source object
     * @param value value passes
     */
    public void handleGenericObjectListener(
        Object source, Object value)
    {
        try
        {
            // Sources are compared by identity, so only the tableCombo instance triggers a column
            // reload.
            if (source == tableCombo)
            {
                loadColumns();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Handle messenger. Called when a message is passed.
     * @param command message command
     * @param source message source
     * @param data data object
     */
    public void handleMessenger(
        Messenger.Message command, Object source, Object data)
    {
    }
    
    /**
     * Action performed. Called if one of the buttons were pushed.
     * @param event event object
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Dispatch compares the event source with the four button fields, and any other source
            // is ignored.
            if (event.getSource() == reloadButton)
            {
                loadTables();
            }
            else if (event.getSource() == interpolateButton)
            {
                plotInterpolation();
            }
            else if (event.getSource() == fitButton)
            {
                plotRegression();
            }
            else if (event.getSource() == smoothButton)
            {
                plotSmoothing();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Item state changed.
     * @param event item event
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
    }

    // implement tab content methods
    //====================
  
    /**
     * @return tab name
     */
    @Override
    public String getTitle()
    {
        // The tab's title, description and subtitle are all fixed entries from the string table.
        return stringTable[19];
    }
    
    /**
     * @return tab description
     */
    @Override
    public String getDescription2()
    {
        return stringTable[3];
    }
    
    /**
     * @return tab tool tip
     */
    @Override
    public String getSubtitle()
    {
        return stringTable[2];
    }

    /**
     * @return true if this tab is closable. False otherwise.
     */
    @Override
    public boolean isTabEnabled()
    {
        // The result is true for every instance.
        return true;
    }

    // string table
    //====================

    /** string table */
    private static final String [] stringTable;    

    /** decodes the string table from its length-prefixed parts */
    static
    {
        // The class reads indices 0 to 26, so every one of them must stay below this count.
        final int stringCount = 27;
        String strings[] = new String[stringCount];
        {
            // parts, firstLengths and keys are parallel arrays indexed by part. stringIndex
            // carries over between parts, so the second part's strings follow the first part's.
            String[] parts = { "", "" };
            int[] firstLengths = { 14, 6 };
            int[] keys = { 107, 109 };
            // The seven-entry mask repeats every seven characters and starts again at position 0
            // of each piece.
            int[] mask = { 37, 53, 7, 51, 1, 57, 72 };
            int stringIndex = 0;
            for (int part = 0; part < parts.length; part++)
            {
                String all = parts[part];
                int length = firstLengths[part];
                int start = 0;
                // all never changes inside the loop, so this condition only decides whether a part
                // is read at all. The break below is what ends the walk.
                while (all.length() > 0)
                {
                    // The first piece of a part uses firstLengths[part] characters. For part 0 the
                    // length is 14, so the piece covers positions 0 to 13.
                    String cut = all.substring(start, start + length);
                    
                    char [] chars = cut.toCharArray();
                    for (int j=0; j < chars.length; j++)
                    {
                        // Each character is XORed with keys[part] ^ mask[j % 7]. XOR is its own
                        // inverse, so the same key sequence both encodes and decodes.
                        chars[j] ^= keys[part] ^ mask[j % 7];
                    }
                    // Interning makes equal strings share one instance.
                    strings[stringIndex++] = new String(chars).intern();
                    
                    // next length is stored before each following string
                    start += length;
                    // The walk stops when the last piece ends exactly at the end of the part.
                    if (start >= all.length())
                    {
                        break;
                    }
                    // The numeric value of this character is the length of the next piece. After
                    // the first 14-character piece, the character at position 14 gives a length L,
                    // and the next piece spans positions 15 to 14 + L.
                    length = all.charAt(start);
                    start++;
                }
            }
        }
        // The table is assigned once here. Class initialization finishes before any instance is
        // built, so instance field initializers such as windowField's can read it.
        stringTable = strings;
    };
}
