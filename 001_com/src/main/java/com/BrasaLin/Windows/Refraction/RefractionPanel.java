/*
 * Builds a two-sided Swing workspace for refraction analysis and wires every widget, plot and
 * long-running computation back to this one panel. The left side has the display-mode radios, the
 * inversion and window settings, and a map; clicking the map fills the shared ensemble and the
 * refraction model's selection. The right side shows those traces with the editable model, plus a
 * depth section with pan and zoom. Export and inversion run inside the button handler and report
 * progress through setPercentDone to whichever progress bar is active. The constructor's order
 * matters, because redraws use widgets that only the builder methods create.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ModelInversion;
import com.BrasaLin.Data.TraceTable.TraceComputation;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelPaintable;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.BackgroundPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.BrasaLin.Windows.Java2D.Paintables.TracePainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Acts as the listener for almost everything it builds. That covers button and radio actions,
 * axis-widget and combo events, click and model-editor events, and the scanner's percentage
 * callbacks; each is told apart by comparing the sender against the stored widget fields.
 */
public class RefractionPanel extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor
   {
   /**
    * Map canvas in the bottom-left pane; redrawModel fills it with overlays, the model painter and
    * the map view of refractionModel, and attaches the click handlers that pick locations.
    */
   protected PlotPanel lowerPlot = new PlotPanel(false);
   /**
    * Trace canvas on the first tab; redrawTraces fills it with the selected ensemble, a grid and
    * the branch view of refractionModel, and attaches modelEditor.
    */
   protected PlotPanel tracePlot = new PlotPanel(false);
   /**
    * Its min, max and flip setting become the trace plot's horizontal range in redrawTraces, and a
    * change event from it triggers that redraw.
    */
   protected AxisWidget firstRangeWidget;
   /**
    * Supplies the trace plot's vertical range in the same way that firstRangeWidget supplies the
    * horizontal one.
    */
   protected AxisWidget secondRangeWidget;
   protected JButton runButton;
   protected JTabbedPane tabs = new JTabbedPane();
   
   /**
    * Section-view shape rebuilt by refreshModelLayers from the model editor's points whenever the
    * editor reports while suspended.
    */
   protected InteractiveModelPaintable model = new InteractiveModelPaintable();

   // parameter panel controls...
   protected LinearLayoutWidget optionsLayout;
   /**
    * Holds the window and header combos; it is disabled while modelRadio is selected and enabled
    * in the other two modes.
    */
   protected GridLayoutWidget parameterGrid;
   /**
    * Read by runInversion as the starting velocity handed to the model painter; the field exists
    * only in the layout when the session has a trace grid.
    */
   protected JTextField velocityField = new JTextField(STRINGS[48]);
   protected JTextField depthField = new JTextField(STRINGS[7]);
   protected JButton calculateButton;
   protected JButton resetButton;
   protected JProgressBar modelProgressBar = new JProgressBar();
   
   protected JRadioButton modelRadio = new JRadioButton(STRINGS[43]);
   protected JRadioButton tomographyRadio = new JRadioButton(STRINGS[14]);
   protected JRadioButton travelTimeRadio = new JRadioButton(STRINGS[22]);
   protected ButtonGroup radioGroup = new ButtonGroup();
 
   protected JCheckBox smoothCheckBox = new JCheckBox(STRINGS[33]);
   /**
    * Parsed by the same extractDouble call, with the same numbers, in actionPerformed,
    * computeTraces and redrawTraces, so the pixel size and the export section width always come
    * from one value.
    */
   protected JTextField pixelSizeField = new JTextField(STRINGS[1]);
   protected JButton exportButton;
   protected ComboStringListWrapper columnCombo;
   
   protected JProgressBar traceProgressBar = new JProgressBar();
   
   /**
    * Set just before an export or inversion starts and reset to null once it finishes, so progress
    * callbacks only move a bar during those runs.
    */
   protected JProgressBar activeProgressBar;  // which one (if either) is active?
   
   /**
    * Entry index is passed on as the header argument of the bin ensemble calls. Index 0 is a fixed
    * entry, and index n for n from 1 to 10 is labelled with window size 2n+1, so the default index
    * 2 is the size-5 entry.
    */
   protected JComboBox<String> windowCombo = new JComboBox<String>();
   protected ComboStringListWrapper headerCombo;

   protected DataSeriesPaintable backgroundLayer = null;
   protected DataSeriesPaintable overlayLayer = null;
   protected ClickHandler rectangleSelector;
   protected ClickEventHandler pointSelector;
   /**
    * Series name given to the trace layer; the constructor sets an initial value and each
    * headerCombo change replaces it.
    */
   protected String selectedColumnName = "";
   
   /**
    * Traces for the currently picked location, shared by the pick, redraw and reset paths; it is
    * cleared before each new pick and after an inversion or model reset.
    */
   protected Ensemble ensemble = new Ensemble();
   protected TracePainter traceLayer = new TracePainter();
   protected GridPainter gridLayer = new GridPainter();

   /**
    * Edits the model directly on the trace plot. It writes point changes into refractionModel and
    * reports them back to handleGenericObjectListener, which decides between rebuilding the
    * section and recomputing.
    */
   protected ModelEditor modelEditor = new ModelEditor();
   /**
    * Central picking and display model, saved and loaded through the session's project path and
    * painted on both the map and the trace plot.
    */
   protected RefractionModel refractionModel = new RefractionModel();

   /**
    * World coordinates of the last pick; in travel-time mode they are replaced by the model's
    * picked point before the nearest shot is looked up.
    */
   protected double lastX;
   protected double lastY;

   /**
    * Range widget whose min and max set the section view's horizontal range.
    */
   protected AxisWidget panWidget;
   /**
    * Range widget whose min and max set the section view's vertical range.
    */
   protected AxisWidget zoomWidget;
   protected PlotPanel sectionView = new PlotPanel(false);

   /**
    * Filled by the static initializer below; labels, titles, prompts and format strings throughout
    * the panel are looked up here by index.
    */
   private static String[] STRINGS = new String[53];

   // decodes the string table
   static
      {
      // Decoded entries are collected here in order and only assigned to STRINGS once the last
      // chunk of the final segment has been handled.
      String[] table = new String[53];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      // Length of the first chunk. Each later chunk's length is read from the character that sits
      // just before it in the encoded text.
      char chunkLength = '\u0013';
      int position = -1;
      // Runs one chunk per pass. The first segment is decoded with key 61 and the second with key
      // 49, and mode records which segment is being processed.
      outer: while (!encoded.isEmpty())
         {
         int key = 61;
         position++;
         // The position was just advanced past the length character, so the chunk starts right
         // after it.
         String chunk = encoded.substring(position, position + chunkLength);
         int mode = -1;
         while (true)
            {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int currentKey = key;
            int index = 0;
            while (true)
               {
               if (charCount <= index)
                  {
                  String decoded = new String(chars).intern();
                  // Once every character of the chunk is transformed, the result is interned and
                  // stored. The next length is then read, or, at the end of the first segment, the
                  // loop switches to the second segment with key 49 and mode 0.
                  switch (currentMode)
                     {
                     case 0:
                        table[count++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           break;
                           }
                        // Only the end of the second segment publishes the finished table.
                        STRINGS = table;
                        break outer;
                     default:
                        table[count++] = decoded;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           continue outer;
                           }
                        encoded = "";
                        encodedLength = ""
                              .length();
                        chunkLength = 'H';
                        position = -1;
                        break;
                     }
                  key = 49;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  mode = 0;
                  break;
                  }
               int mask;
               // Mask depends on the character's index modulo 7. For example, index 9 gives 9 mod
               // 7 = 2 and uses mask 28.
               switch (index % 7)
                  {
                  case 0:
                     mask = 65;
                     break;
                  case 1:
                     mask = 7;
                     break;
                  case 2:
                     mask = 28;
                     break;
                  case 3:
                     mask = 56;
                     break;
                  case 4:
                     mask = 30;
                     break;
                  case 5:
                     mask = 64;
                     break;
                  default:
                     mask = 113;
                     break;
                  }
               // Each character is XOR-ed with the segment key combined with that mask; applying
               // the same XOR again would restore the original character.
               chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
               index++;
               }
            }
         }
      }
   

   /**
    * The model is loaded before any widget exists so the builders and tabs see its saved state.
    * The right pane is built first because it creates the range widgets that redrawTraces reads.
    * The left pane creates the click handlers that redrawModel attaches, so overlays are loaded
    * and the map drawn only afterwards. Any exception is reported and leaves the panel partly
    * built.
    */
   public RefractionPanel()
      {
      super(JSplitPane.HORIZONTAL_SPLIT);
      try
         {
         RefractionSession2 session = RefractionSession2.getSession();
         refractionModel.load(session.projectPath());

         selectedColumnName = STRINGS[24];
         
         this.setRightComponent(createMainPanel());
         this.setLeftComponent( createLeftPane() );

         loadOverlays();
         redrawModel();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Puts the control tabs on the left and the section view with its pan and zoom widgets on the
    * right. A failure is reported and yields null, which is then passed to setRightComponent.
    */
   protected JComponent createMainPanel()
      {
      try
         {         
         JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
         
         JComponent control = createControlTabs();
         split.setLeftComponent(control);
                  
         JComponent rangeWidgets = createRangeControls();
         split.setRightComponent( rangeWidgets);
   
         split.setOneTouchExpandable(true);
         return split;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }   
      }
   
   /**
    * Places the zoom and pan widgets side by side above the section view, which gets weight 10
    * against their 2. This panel listens to both widgets, so their changes reach
    * handleGenericObjectListener and reset the section's vertical and horizontal ranges.
    */
   protected JComponent createRangeControls()
      {
      try
         {
         LinearLayoutWidget modelLayout = LinearLayoutWidget.vert(0, null);
         LinearLayoutWidget rangeLayout = modelLayout.createHorizontal(0, null, 0);
         
         zoomWidget = new AxisWidget(STRINGS[10], STRINGS[32]);
         zoomWidget.getEvents().addListener(this);
         rangeLayout.addComponent( zoomWidget, 2);
         
         panWidget = new AxisWidget(STRINGS[12], STRINGS[31]);
         panWidget.getEvents().addListener(this);
         rangeLayout.addComponent( panWidget, 2);
         
         sectionView.setToolbarVisible(false);
         modelLayout.addComponent(sectionView, 10);
         
         return modelLayout;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }  
      }
   
   
   /**
    * Builds the first tab: the trace-plot range widgets, then boxes for smoothing and pixel size
    * and for exporting a column, then the trace plot itself. Two more tabs share refractionModel.
    * modelEditor is linked to the model and to this listener here, but it is only attached to the
    * canvas later by redrawTraces.
    */
   protected JComponent createControlTabs()
      {
      try
         {  
         LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         
         LinearLayoutWidget rangeLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
         firstRangeWidget = new AxisWidget(STRINGS[52], STRINGS[5]);
         firstRangeWidget.getEvents().addListener(this);
         
         secondRangeWidget = new AxisWidget(STRINGS[9], STRINGS[2]);
         secondRangeWidget.getEvents().addListener(this); 
         
         rangeLayout.addComponent(firstRangeWidget, 0);
         rangeLayout.addComponent(secondRangeWidget, 0);
         
         LinearLayoutWidget modelLayout = rangeLayout.createVertical(0, STRINGS[41], 0);
         modelLayout.addComponent(smoothCheckBox, 0);
         JLabel l2 = new JLabel(STRINGS[0]);
         modelLayout.addHorzPair(l2, 0, pixelSizeField, 10);
         modelLayout.addStretch(10);
         smoothCheckBox.addActionListener(this);
         pixelSizeField.addActionListener(this);

         LinearLayoutWidget exportLayout = rangeLayout.createVertical(0, STRINGS[44], 0);
         exportButton = exportLayout.createButton(STRINGS[20], this, 0);
         columnCombo = createColumnCombo();
         JLabel l3 = new JLabel(STRINGS[46]);
         exportLayout.addHorzPair(l3, 0, columnCombo, 10);
         exportLayout.addComponent(traceProgressBar, 0);
         // The 0..1000 scale matches setPercentDone, which multiplies the percentage by ten.
         traceProgressBar.setMaximum(1000);
         traceProgressBar.setMinimum(0);
         exportLayout.addStretch(10);
         
         rangeLayout.addStretch(10);    // stretches rightmost component to fill extra space...
         
         // Shrinks the fonts of the whole range row, including the smoothing and export boxes
         // nested inside it.
         Tools_FontChanger.changeSizeOfFont(rangeLayout, -2, null, true);
         
         tracePlot.setAxesVisible(true, true);
         tracePlot.setToolbarVisible(false);         
         modelEditor.addListener(this);
         modelEditor.refractionModel = refractionModel;
         modelEditor.enabled = true;
         layout.addComponent(tracePlot, 10);

         tabs.addTab(STRINGS[42], layout);
         tabs.addTab(STRINGS[11], new RefractionTab(refractionModel, RefractionTab.TabKind.Velocity));
         tabs.addTab(STRINGS[37], new RefractionTab(refractionModel, RefractionTab.TabKind.Time));

         return tabs;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }   

   /**
    * Vertical split with the mode and parameter controls on top and the map with its run button
    * below. The fixed 300x300 minimum keeps the left pane from collapsing.
    */
   protected JComponent createLeftPane()
      {
      try
         {
         JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
         splitter.setMinimumSize(new Dimension(300, 300));
         splitter.setPreferredSize(new Dimension(300, 300));
         splitter.setTopComponent(createInputPanel());  // param controls
         splitter.setBottomComponent(createBottomPanel());  // model control...
         return splitter;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }

   /**
    * Besides the map and run button, this creates both click handlers. redrawModel attaches them
    * to the map canvas, so it must not run before this method.
    */
   protected JComponent createBottomPanel()
      {
      try
         {
         LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         layout.createLabel(STRINGS[16], 2, 0);
         layout.createLabel(STRINGS[45], 2, 0);
         lowerPlot.setAxesVisible(false, false);
         lowerPlot.setToolbarVisible(false);
         layout.addComponent(lowerPlot, 10);
             
         LinearLayoutWidget buttonLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);   
         runButton = buttonLayout.createButton(STRINGS[19], this, 0); 

         buttonLayout.addStretch(10);      

         rectangleSelector = new ClickHandler(1);
         rectangleSelector.addListener(this);
         
         pointSelector = new ClickEventHandler();
         pointSelector.addListener(this);
         
         return layout;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }

   /**
    * Returns a bare vertical layout with nothing added to it.
    */
   protected JComponent createEmptyPanel()
      {
      try
         {
         LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         return layout;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }

   /**
    * Builds the mode radios, the inversion options and the window and header settings. The model
    * radio is enabled and preselected only when the session has a trace grid and the model
    * painter, after initialize, reports valid; otherwise travel-time mode is selected. Without a
    * trace grid the velocity, depth, calculate and reset controls are never created, so those
    * fields stay null and no action event can match them.
    */
   protected JComponent createInputPanel()
      {
      try
         {
         LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         LinearLayoutWidget modeBox = layout.createVertical(3, STRINGS[21], 0);
         
         modeBox.addComponent(modelRadio, 0);
         modeBox.addComponent(tomographyRadio, 0);
         modeBox.addComponent(travelTimeRadio, 0);
         getModelPainter().initialize();
         boolean valid = com.BrasaLin.Refraction.RefractionSession2.getSession().hasTraceGrid() && getModelPainter().isValid();
         modelRadio.setEnabled(valid);
         modelRadio.setSelected(valid);
         travelTimeRadio.setSelected(!valid);
         
         if (com.BrasaLin.Refraction.RefractionSession2.getSession().hasTraceGrid())
            {
            optionsLayout = layout.createVertical(0, STRINGS[17], 0);
            GridLayoutWidget gridLayout = optionsLayout.createGridLayoutWidget(3, 0);         
            JLabel l1 = new JLabel(STRINGS[3]);
            gridLayout.addSimple(0, l1, velocityField);
            JLabel l2 = new JLabel(STRINGS[6]);
            gridLayout.addSimple(1, l2, depthField);
            calculateButton = optionsLayout.createButton(STRINGS[27], this, 0);
            resetButton = optionsLayout.createButton(STRINGS[36], this, 0);
            optionsLayout.addComponent(modelProgressBar, 0);
            modelProgressBar.setMaximum(1000);
            modelProgressBar.setMinimum(0);
            }
         modelRadio.addActionListener(this);
         tomographyRadio.addActionListener(this);
         travelTimeRadio.addActionListener(this);
         // Grouping makes the three radios mutually exclusive, so exactly one display mode is
         // selected after the initial choice above.
         radioGroup.add(modelRadio);
         radioGroup.add(tomographyRadio);
         radioGroup.add(travelTimeRadio);
         
         if (com.BrasaLin.Refraction.RefractionSession2.getSession().hasTraceGrid())
            {
            parameterGrid = layout.createGridLayoutWidget(0, STRINGS[30], 0);

            }
         else
            {
            parameterGrid = layout.createGridLayoutWidget(0, 0);
            }

         windowCombo.addItem(STRINGS[40]);

         if (com.BrasaLin.Refraction.RefractionSession2.getSession().hasTraceGrid())
            {
            // x runs from 1 to 10, giving odd window sizes from 3 to 21; the trace-grid format
            // receives the size twice.
            for (int x = 1; x < 11; x++)
               {
               int windowSize = 2 * x + 1;
               String itemName = String.format(STRINGS[50], windowSize, windowSize);
               windowCombo.addItem(itemName);
               }

            }

         else
            {
            for (int x = 1; x < 11; x++)
               {
               int windowSize = 2 * x + 1;
               String itemName = String.format(STRINGS[26], windowSize);
               windowCombo.addItem(itemName);
               }

            }

         // Index 2 is the window of size 5, because index 0 holds the fixed first entry.
         windowCombo.setSelectedIndex(2);
         headerCombo = createColumnCombo();
 
         parameterGrid.addSimple(0, new JLabel(STRINGS[15]), windowCombo);
         parameterGrid.addSimple(1, new JLabel(STRINGS[8]), headerCombo);

         
         // In model mode the window and header settings do not apply, so the grid starts disabled
         // when the model radio is preselected.
         Tools_Widget.setEnabled(parameterGrid, !modelRadio.isSelected(), true);
         
         layout.addStretch(10);
         Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

         return layout;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }

   /**
    * Builds a combo listing the column names the session's trace table returns for a fixed filter
    * string, and registers this panel for its selection events. It is used both for the export
    * column and for the trace series header. handleGenericObjectListener acts only on headerCombo,
    * so selections in the export combo are read when exporting rather than on change.
    */
   protected ComboStringListWrapper createColumnCombo()
      {
      try
         {
         ComboStringListWrapper combo = new ComboStringListWrapper(STRINGS[29]);
         ITraceTable table = RefractionSession2.getSession().getDataset().traceTable();
         ArrayList<String> items = table.columns(STRINGS[39]);
         combo.setStringArray(items);
         combo.listener().addListener(this);  
         
         return combo;
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }
   
   /**
    * Returns the session's shared model painter, or null after reporting an exception. Callers
    * other than redrawModel use the result without a null check, so a failure there surfaces as an
    * exception in their own catch.
    */
   protected com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter getModelPainter()
      {
      try
         {
         return com.BrasaLin.Refraction.RefractionSession2.getSession().getModelPainter();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }
   
   /**
    * Passes the chosen column name straight to refractionModel.selectColumn.
    */
   public void onColumnSelected(String selected)
      {
      try
         {
         refractionModel.selectColumn(selected);          
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   /**
    * Saves the model to the project path before saving the session parameters; if the model save
    * throws, the parameters are not saved.
    */
   public void refreshModel() 
      {
      try
         {
         RefractionSession2 session = RefractionSession2.getSession();
         refractionModel.save(session.projectPath());         
         
         session.saveParameters();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   
   
   /**
    * Returns the session's database connection, or null after reporting a failure.
    */
   protected DatabaseConnection getDatabase()
      {
      try
         {
         return RefractionSession2.getSession().database();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         return null;
         }
      }
   
   /**
    * Drops any inversion result and returns the UI to travel-time mode. The model radio is
    * disabled and unselected, so the parameter grid becomes enabled, and the map is redrawn
    * without the model painter.
    */
   protected void resetComputation()
      {
      try
         {
         getModelPainter().reset();
         modelRadio.setEnabled(false);
         modelRadio.setSelected(false);
         Tools_Widget.setEnabled(parameterGrid, !modelRadio.isSelected(), true);
         travelTimeRadio.setSelected(true);
         redrawModel();         
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   /**
    * Ignores callbacks when no run has set activeProgressBar. The percentage is scaled by ten onto
    * the 0..1000 bar, so 42.5 sets the value to 425.
    */
   @Override
   public void setPercentDone(double pct)  // scanner will call this function to keep the user informed
      {
      try
         {
         if (activeProgressBar == null)
            {
            return;
            }
         System.out.println(STRINGS[4] + pct);
         activeProgressBar.setValue( (int)(10.0*pct) );
         // The scan runs inside the Swing action handler, so normal repaints would wait until it
         // ends; painting right away lets the bar move during the run.
         activeProgressBar.paintImmediately(0, 0, 777, 33);  // forces update
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   /**
    * Messages from the scanner are ignored; only percentages are shown.
    */
   public void setMessage(String message)
      {
      }

   /**
    * Exports a column for the model's traces after a yes/no confirmation. The check on
    * getTraceCount(true) stops with an error dialog when fewer than one trace exists. Only
    * YES_OPTION, whose value is 0, continues, so No or closing the dialog abandons the export. The
    * section width is the pixel-size field read with the same bounds as elsewhere and narrowed to
    * float. The computation scans the session trace table with this panel as its progress monitor,
    * and the bar is reset before the completion message.
    */
   protected void computeTraces()
      {
      try
         {
         if (refractionModel.getTraceCount(true) < 1)
            {
            String msg = STRINGS[49];
            JOptionPane.showMessageDialog(null, msg, "", JOptionPane.ERROR_MESSAGE);
            return;
            }
         
         String columnName = columnCombo.getSelectedString();
         String prompt = STRINGS[25] + columnName + STRINGS[28];
         int which = JOptionPane.showConfirmDialog(null, prompt, "", JOptionPane.YES_NO_OPTION);
         if (which != 0)
            {
            return;
            }
         
         activeProgressBar = traceProgressBar;
         float sectionWidth = (float)Tools_Widget.extractDouble(pixelSizeField, 40.0, 5.0, 2000.0);

         TraceComputation traceComputation = new TraceComputation(columnName, sectionWidth, refractionModel);
         ITraceTable traceTable = RefractionSession2.getSession().getDataset().traceTable();
         traceComputation.run(traceTable, this);
         
         activeProgressBar = null;
         traceProgressBar.setValue(0);
         
         prompt = STRINGS[51];
         JOptionPane.showMessageDialog(null, prompt, "", JOptionPane.INFORMATION_MESSAGE);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   
   /**
    * Inverts the trace table into the model painter from user-entered velocity and thickness. It
    * first clears any previous result through resetComputation. After the scan it computes times
    * and layers, and it re-enables and selects the model radio only if the painter reports valid.
    * The grid, map and trace plot are then refreshed, and the ensemble is emptied because its
    * traces belong to the old pick.
    */
   protected void runInversion()
      {
      try
         {
         resetComputation();
         
         getModelPainter().reset();
         modelRadio.setEnabled(false);
         modelRadio.setSelected(false);

         com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter painter = getModelPainter();
      
         double velocity = Tools_Widget.extractDouble(velocityField, 5000.0, 1.0, 20000.0);
         double thickness = Tools_Widget.extractDouble(depthField, 300.0, 1.0, 10000.0);
         painter.setVelocityAndDepth(velocity, thickness);
    
         activeProgressBar = modelProgressBar;
         ModelInversion modelInversion = new ModelInversion(painter);
         ITraceTable traceTable = RefractionSession2.getSession().getDataset().traceTable();
         modelInversion.run(traceTable, this);
         
         painter.computeTimes();
         painter.computeLayers();
         activeProgressBar = null;
         modelRadio.setEnabled(painter.isValid());
         modelRadio.setSelected(painter.isValid());
         Tools_Widget.setEnabled(parameterGrid, !modelRadio.isSelected(), true);
         
         redrawModel();
         modelProgressBar.setValue(0);

         ensemble.clearTraces(false);
         redrawTraces();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }      
      }


   /**
    * Handles button, radio, checkbox and text-field actions by comparing the event source with
    * each stored widget; at most one branch runs per event. Fields that were never created, such
    * as the calculate and reset buttons without a trace grid, are null and so never match a real
    * source.
    */
   @Override
   public void actionPerformed(ActionEvent evt)   // JButton can call
      {
      try
         {
         // Pressing Enter in the pixel-size field or toggling smoothing updates the model's
         // display settings and repaints the trace plot without recomputing the pick.
         if (evt.getSource() == smoothCheckBox || evt.getSource() == pixelSizeField )
            {
            refractionModel.pixelSize = Tools_Widget.extractDouble(pixelSizeField, 40.0, 5.0, 2000.0);
            refractionModel.smooth = smoothCheckBox.isSelected();
            tracePlot.getCanvas().refresh();
            }
         else if (evt.getSource() == exportButton)
            {
            computeTraces();            
            }
         else if (evt.getSource() == calculateButton)
            {
            runInversion();
            }
         else if (evt.getSource() == resetButton)
            {
            resetComputation();
            }
         else if (evt.getSource() == modelRadio)
            {
            // Entering model mode disables the window and header settings and clears the current
            // pick, because picks in this mode come from the model painter instead.
            Tools_Widget.setEnabled(parameterGrid, !modelRadio.isSelected(), true);
            redrawModel();
            if (modelRadio.isSelected())
               {
               refractionModel.reset();
               ensemble.clearTraces(false);
               redrawTraces();
               }
            }
         else if (evt.getSource() == travelTimeRadio || evt.getSource() == tomographyRadio)
            {
            Tools_Widget.setEnabled(parameterGrid, true, true);
            redrawModel();
            }
         
         else if (evt.getSource() == runButton)
            {
            // Clears the model's selection and redraws both plots, leaving the ensemble as it is.
            refractionModel.reset();
            redrawTraces();
            redrawModel();               
            }
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   
   /**
    * Parameter widget changes are not acted on here.
    */
   public void handleParameterWidgetChanged(Object sender)
      {
      }

   /**
    * Rebuilds the section-view shape from the editor's points plus its end point, so an editor
    * holding 3 points produces 4. The model is drawn over a background with axes and labels. The
    * inverted flip mode gives the section the same vertical orientation as the trace plot.
    */
   protected void refreshModelLayers()
      {
      try
         {
         model.clear();
         model.smooth = false;
         for (int i = 0; i < modelEditor.pointCount; i++)
            {
            model.addPoint(modelEditor.pointXs[i], modelEditor.pointYs[i]);
            }
         model.addPoint(modelEditor.endX, modelEditor.endY);
         model.rebuild();


         PlotCanvas canvas = sectionView.getCanvas();
         sectionView.setXLabel(STRINGS[34]);
         sectionView.setYLabel(STRINGS[47]);
    
         BackgroundPaintable bkg = new BackgroundPaintable();
         bkg.showAxes = true;
         bkg.showLabels = true;
         
         canvas.clearPaintables();
         canvas.addPaintable(model, 2000);                            
         canvas.addPaintable(bkg, 2000);
         canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
         canvas.refresh();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }
   
   /**
    * Routes events by sender. While the model editor is suspended, only the section view is
    * rebuilt; otherwise the edited value goes into refractionModel, which recomputes before the
    * traces are redrawn. The zoom and pan widgets reset the section view's ranges, headerCombo
    * renames the trace series, and the map's key and click handlers remove a point or make a new
    * pick. Range widgets for the trace plot just trigger a redraw, and senders matching none of
    * these are ignored.
    */
   public void handleGenericObjectListener(Object sender, Object obj)
      {
      try
         {
         if (sender == modelEditor && modelEditor.suspended)
            {
            refreshModelLayers();
            return;
            }

         else if (sender == modelEditor)
            {
            if (modelEditor.suspended == false)
               {
               refractionModel.updatePoint( modelEditor.x, modelEditor.y, modelEditor.value); 
               refractionModel.compute();
               redrawTraces();
               }
            return;
            }

         else if (sender == zoomWidget)
            {
            sectionView.getCanvas().getAxisOrientation().setVerticalRange(zoomWidget.getMin(), zoomWidget.getMax(), zoomWidget.isFlipped());
            sectionView.getCanvas().refresh();
            return;
            }
         else if (sender == panWidget)
            {
            sectionView.getCanvas().getAxisOrientation().setHorizontalRange(panWidget.getMin(), panWidget.getMax(), panWidget.isFlipped());
            sectionView.getCanvas().refresh();
            return;
            }

         
         else if (sender == headerCombo)
            {
            selectedColumnName = headerCombo.getSelectedString();
            redrawTraces();
            return;
            }
         
         else if (sender == pointSelector)
            {
            if (pointSelector.keyCode == 82)  // 'R' key
               {
               // Removes the model point at the clicked world location. If that leaves no picked
               // point, the traces shown for it are cleared as well.
               refractionModel.remove(pointSelector.worldX, pointSelector.worldY);
               redrawModel();
               lowerPlot.getCanvas().repaint();
               if (refractionModel.pickedPoint == null)
                  {
                  ensemble.clearTraces(false);
                  redrawTraces();
                  }
               }                   
            return;
            }
         
         else if (sender == rectangleSelector)
            {
            onPointSelected();
            return;
            }
         
         if (sender == firstRangeWidget || sender == secondRangeWidget)
            {
            redrawTraces();
            }
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Turns a map click into a selection and a set of traces, in one of three ways. Travel-time
    * mode uses the model's picked point to find the nearest shot record. With a trace grid, model
    * mode lets the model painter fill the ensemble and supply pick and offset values; otherwise
    * the clicked world location is converted to an inline and crossline node for a 3D bin. Without
    * a trace grid, the velocity grid index of the location selects a 2D bin. The two bin lookups
    * use the window combo index as the header argument.
    */
   public void onPointSelected()
      {
      try
         {
         ensemble.clearTraces(false);
         lastX = rectangleSelector.worldX;
         lastY = rectangleSelector.worldY;
         
         if (this.travelTimeRadio.isSelected() )
            {
            // show the shot record nearest to the picked point
            refractionModel.setSelection(rectangleSelector.screenX, rectangleSelector.screenY, lastX, lastY); 
            refractionModel.compute();
            // Needs compute to have set pickedPoint; if it is null, the resulting exception is
            // reported by the catch and the traces are not redrawn.
            lastX = refractionModel.pickedPoint.x;
            lastY = refractionModel.pickedPoint.y;
            
            ensemble.clearTraces(true);
            RefractionSession2.getSession().shotTable().selectNearestSpatialPoint(lastX, lastY);
            int shotCode = RefractionSession2.getSession().shotTable().nearestRow;
            RefractionSession2.getSession().ensemble_Shot(ensemble, shotCode, false);
            }
         else if (RefractionSession2.getSession().hasTraceGrid())
            {
            if (modelRadio.isSelected())
               {
               getModelPainter().update(ensemble, rectangleSelector.screenX, rectangleSelector.screenY);
               refractionModel.setSelection(getModelPainter().pickX, getModelPainter().pickY, getModelPainter().offsetX, getModelPainter().offsetY); 
               refractionModel.compute();
               }
            else
               {
               refractionModel.setSelection(rectangleSelector.screenX, rectangleSelector.screenY, lastX, lastY);
               refractionModel.compute();
               Grid3D_Conversion conversion = RefractionSession2.getSession().traceGrid();
               conversion.setWorldLocation(rectangleSelector.worldX, rectangleSelector.worldY);
               int header = this.windowCombo.getSelectedIndex();
               RefractionSession2.getSession().ensemble_Bin3D(ensemble, conversion.inlineNode, conversion.crosslineNode, header, false);
               }
            }
         else
            {
            refractionModel.setSelection(rectangleSelector.screenX, rectangleSelector.screenY, lastX, lastY);
            refractionModel.compute();
            GridIndexer indexer = RefractionSession2.getSession().velocityGrid();
            int cmp = indexer.indexOf(rectangleSelector.worldX, rectangleSelector.worldY);
            int header = this.windowCombo.getSelectedIndex();
            RefractionSession2.getSession().ensemble_Bin2D(ensemble, cmp, header, false);
            }
         
         redrawTraces();  // draw selected trace(s)

         PlotCanvas canvas = lowerPlot.getCanvas();
         // Resets the map view after the pick so the selection is shown in a fresh view.
         canvas.resetView();
         canvas.repaint();
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }


   /**
    * Loads the optional background and overlay layers by name. If the first load throws, the
    * second is not attempted, and a field left null is simply skipped by redrawModel.
    */
   protected void loadOverlays()
      {
      try
         {
         backgroundLayer = FileNameChecker.loadPaintable( STRINGS[38]);
         overlayLayer = FileNameChecker.loadPaintable( STRINGS[35]);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }      
      }


   /**
    * Rebuilds the trace plot from scratch. With an empty ensemble it shows a blank canvas with no
    * handlers, so the model editor only works while traces are shown. Otherwise it adds the
    * traces, a grid, and the branch view of refractionModel using current smoothing and pixel
    * size. It sets both axis ranges from the two range widgets and finally attaches the default
    * handlers plus modelEditor.
    */
   protected void redrawTraces()
      {
      try
         {
         PlotCanvas canvas = tracePlot.getCanvas();
         canvas.clearPaintables();
         canvas.clearEventHandlers();         
         
         if (ensemble.traceCount() < 1)
            {
            canvas.refresh();
            return;
            }

         traceLayer.setEnsemble(ensemble);
         traceLayer.setLabels(STRINGS[13], STRINGS[23]);
         traceLayer.setSeriesName(STRINGS[18], selectedColumnName);
         traceLayer.lineWidth = 5;
         traceLayer.color = Color.BLACK;
         traceLayer.symbol = Java2D_PointSymbol.Plus;
         traceLayer.filled = false;
         traceLayer.offset = 0.0;
         canvas.addPaintable(traceLayer, -9999);
         
         gridLayer.enabled = true;         
         gridLayer.x1 = -200.0;
         gridLayer.y1 = 0.0;
         gridLayer.reversed = true;
         gridLayer.x2 = -100.0;
         gridLayer.y2 = 0.0;        
         canvas.addPaintable(gridLayer, -9999);
         
         refractionModel.pixelSize = Tools_Widget.extractDouble(pixelSizeField, 40.0, 5.0, 2000.0);
         refractionModel.smooth = smoothCheckBox.isSelected();
         canvas.addPaintable(refractionModel, RefractionModel.ViewType.Branch.ordinal());
         
         canvas.getAxisOrientation().setHorizontalRange(firstRangeWidget.getMin(), firstRangeWidget.getMax(), firstRangeWidget.isFlipped());
         
         canvas.getAxisOrientation().setVerticalRange(secondRangeWidget.getMin(), secondRangeWidget.getMax(), secondRangeWidget.isFlipped());
         
         canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
         canvas.refresh();

         // Handlers are cleared again after the refresh so that only the default handlers and the
         // model editor are attached afterwards.
         canvas.clearEventHandlers();
         
         canvas.addDefaultHandlers();
         canvas.addEventHandler(modelEditor);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }

   /**
    * Rebuilds the map: optional background and overlay, the model painter only in model mode with
    * a valid painter, and the map view of refractionModel. The basemap flip mode differs from the
    * trace plot's inverted mode. The rectangle and point click handlers are attached last, after
    * the default handlers, so they are available on the fresh canvas.
    */
   protected void redrawModel()
      {
      try
         {         
         PlotCanvas canvas = lowerPlot.getCanvas();
         canvas.clearPaintables();
         canvas.clearEventHandlers();
         if (backgroundLayer != null)
            {
            canvas.addPaintable(backgroundLayer, -9999);
            }
         if (overlayLayer != null)
            {
            canvas.addPaintable(overlayLayer, -9999);
            }
         
         
         if (modelRadio != null  
                && getModelPainter() != null 
                && modelRadio.isSelected()
                && getModelPainter().isValid())
            {
            canvas.addPaintable(getModelPainter(), -9999);
            }
         canvas.addPaintable(refractionModel, RefractionModel.ViewType.Map.ordinal());
         canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
         canvas.refresh();
         canvas.clearEventHandlers();

         
         canvas.addDefaultHandlers();
         
         canvas.addEventHandler(rectangleSelector);
         canvas.addEventHandler(pointSelector);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }
      }   
   
   /**
    * Builds the picked point's curve from its own offsets and values when the model is valid and
    * the curve is missing, then recomputes. It returns at once for an invalid model. A missing
    * picked point raises an exception that the catch reports.
    */
   protected void buildModelIfNeeded()
      {
      try
         {
         if (refractionModel.valid == false)
            {
            return;
            }
         
         
         if (refractionModel.pickedPoint.curve == null) // need to build it
            {
            refractionModel.setData(refractionModel.pickedPoint.offsets.length, refractionModel.pickedPoint.offsets, refractionModel.pickedPoint.values); 
            refractionModel.compute();
            }           
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         }      
      }
   }
