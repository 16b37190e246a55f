/*
 * Builds a horizontal split-pane workspace for picking refraction statics, with a tabbed tool
 * column on the left (map canvas with selection controls, processing sequence and wiggle settings)
 * and a trace display plus model tables on the right. A click on the map loads traces into
 * inputEnsemble as a bin, the nearest CMP gather or the nearest shot. reloadData then copies those
 * traces, runs the sequence worker on the copy and lets applyShifts move each trace by a
 * linear-offset or model-derived time before the view is redrawn. Edits made with the mouse in the
 * trace view update the shared RefractionModel, which is drawn both on the map and as an overlay
 * on the traces. Widget events all come back through actionPerformed, handleGenericObjectListener
 * and handleParameterWidgetChanged, and every exception is passed to ExceptionMonitor rather than
 * thrown.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditor;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;
import com.BrasaLin.Windows.Shared.TabbedToolPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The panel registers itself as the listener of its own buttons, radios, slider, mode selector,
 * axis widgets, sequence worker and mouse and key handlers, then tells them apart by comparing the
 * event source with its fields.
 */
public class RefractionPanel2 extends JSplitPane
    implements
        ActionListener,
        GenericObjectListener.Listener,
        IParameterWidgetListener
{
  /**
   * Table of 49 strings looked up by index for captions, format patterns given to String.format,
   * names given to FileNameChecker.loadPaintable and trace-header keys given to getEntryIndex.
   */
  private static String[] labels = new String[49];
  static
  {
    String[] values = new String[49];
    int entryIndex = 0;
    String text = "";
    int textLength = "".length();
    int keyLength = 7;
    int textIndex = -1;
    outer:
    while (!text.isEmpty())
    {
      int key = 100;
      textIndex++;
      String fragment = text.substring(textIndex, textIndex + keyLength);
      int fragmentIndex = -1;
      while (true)
      {
        char[] chars = fragment.toCharArray();
        int count = chars.length;
        int index = 0;
        while (index < count)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 15;
              break;
            case 1:
              mask = 87;
              break;
            case 2:
              mask = 62;
              break;
            case 3:
              mask = 79;
              break;
            case 4:
              mask = 47;
              break;
            case 5:
              mask = 112;
              break;
            default:
              mask = 66;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
        String value = new String(chars).intern();
        switch (fragmentIndex)
        {
          case 0:
            values[entryIndex++] = value;
            if ((textIndex += keyLength) < textLength)
            {
              keyLength = text.charAt(textIndex);
              break;
            }
            labels = values;
            break outer;

          default:
            values[entryIndex++] = value;
            if ((textIndex += keyLength) < textLength)
            {
              keyLength = text.charAt(textIndex);
              continue outer;
            }

            text = "";
            textLength = "".length();
            keyLength = 5;
            textIndex = -1;
            break;
        }

        key = 127;

        textIndex++;
        fragment = text.substring(textIndex, textIndex + keyLength);
        fragmentIndex = 0;
      }
    }
  }

  /**
   * Traces loaded by pickPoint; they are never processed in place, so rerunning the sequence
   * always starts from the same input.
   */
  protected Ensemble inputEnsemble = new Ensemble();
  /**
   * Scratch ensemble that reloadData overwrites from inputEnsemble before each run of the sequence
   * worker, so the worker never alters inputEnsemble.
   */
  protected Ensemble copyEnsemble = new Ensemble();
  /**
   * Reassigned on every reloadData to whatever the sequence worker returns, or to null when
   * inputEnsemble is null; applyShifts edits this ensemble, not the input.
   */
  protected Ensemble resultEnsemble = new Ensemble(); // for result

  protected JTabbedPane tabs = new JTabbedPane();

  /**
   * Item 0 is a fixed caption and items 1 to 10 are sizes 3 to 21; the selected index itself, not
   * the size, is passed on as the bin size.
   */
  protected JComboBox<String> binCombo = new JComboBox<String>();

  protected EnsembleView ensembleView;
  protected EnsembleSettingsWidget wiggleView;
  protected SequenceWidget sequenceView;
  protected EnsembleWorker_Sequence sequenceWorker;

  protected AxisWidget upperWidget;
  protected AxisWidget lowerWidget;

  /**
   * Mouse editor installed on the trace view; the constructor gives it the same RefractionModel
   * instance the panel draws, so its edits act on the shared model.
   */
  protected ModelEditor mouseHandler = new ModelEditor();
  protected RefractionModel refractionModel = new RefractionModel();
  /**
   * World position of the last pick, replaced by the model's snapped pickedPoint in bin and shot
   * modes.
   */
  protected double pickX;
  protected double pickY;

  protected PlotPanel canvasWidget = new PlotPanel(false);

  protected JButton refreshButton;

  /**
   * Optional map backgrounds; either may stay null if loading fails, and refreshCanvas skips null
   * layers.
   */
  protected DataSeriesPaintable baseLayer = null;
  protected DataSeriesPaintable overlayLayer = null;

  /**
   * Map click and key handlers, created in createControlPanel and installed on the map canvas by
   * refreshCanvas.
   */
  protected ClickHandler pointSelector;
  protected ClickEventHandler keyHandler;

  /**
   * When true the right side gets an extra split holding the pick fields and velocity/time tables;
   * when false it holds only the trace panel.
   */
  protected boolean compactLayout;
  protected LinearLayoutWidget layoutWidget;

  protected TableWidget velocityPanel;
  protected TableWidget timePanel;
  protected PlotPanel controlCanvas = new PlotPanel(false);
  protected JRadioButton gatherRadio = new JRadioButton(labels[8]);
  protected JRadioButton binRadio = new JRadioButton(labels[15]);
  protected JRadioButton shotRadio = new JRadioButton(labels[18]);
  protected ButtonGroup radioGroup = new ButtonGroup();
  protected JTextField secondField = new JTextField(labels[2]);
  protected JTextField thirdField = new JTextField(labels[26]);
  protected JTextField firstField = new JTextField(labels[46]);
  protected JButton applyButton;
  protected SliderWidget offsetSlider;
  protected ModeSelectorWidget modeWidget;

  /**
   * The order matters: the model is loaded before any panel is built, and the left side is created
   * before the right side, because createMapPanel makes wiggleView, which createTracePanel then
   * attaches to the ensemble view.
   */
  public RefractionPanel2(boolean compactLayout)
  {
    super(JSplitPane.HORIZONTAL_SPLIT);
    try
    {
      this.compactLayout = compactLayout;

      RefractionSession2 session = RefractionSession2.getInstance();
      String modelPath = session.projectPath();
      refractionModel.load(modelPath);
      mouseHandler.refractionModel = refractionModel;

      setLeftComponent(createMapPanel());
      setRightComponent(createRightPanel());

      // Layers must be loaded before refreshCanvas, which also installs pointSelector and
      // keyHandler created during createMapPanel.
      loadLayers();
      refreshCanvas();

    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Only reloads the model from the given path; no view is redrawn here.
   */
  public void loadModel(String modelPath)
  {
    try
    {
      refractionModel.load(modelPath);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Writes the current model to the session's project path and then saves the session parameters.
   */
  public void refreshModel()
  {
    try
    {
      RefractionSession2 session = RefractionSession2.getInstance();
      String modelPath = session.projectPath();
      refractionModel.save(modelPath);

      session.saveParameters();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }
  /**
   * Builds the basemap tab: selection-mode radios, bin-size combo, map canvas and refresh button,
   * and creates the map click and key handlers.
   */
  protected JComponent createControlPanel()
  {
    JComponent mapPanel;
    try
    {
      RefractionSession2 session = RefractionSession2.getInstance();
      SparseCmpGatherManager gatherManager = session.getGatherManager();

      // The gather radio is usable only when the gather manager is valid and the session has a
      // trace grid; otherwise shot mode is preselected.
      boolean enableAll = false;
      if(gatherManager.valid())
      {
        enableAll = RefractionSession2.getInstance().hasTraceGrid();
      }

      LinearLayoutWidget layout = null;
      mapPanel = layout = new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical,
          0,
          null);

      LinearLayoutWidget modeGroup = layout.createVertical(3, labels[13], 0);
      modeGroup.addComponent(gatherRadio, 0);
      modeGroup.addComponent(binRadio, 0);
      modeGroup.addComponent(shotRadio, 0);
      gatherRadio.setEnabled(enableAll);
      if(enableAll)
      {
        gatherRadio.setSelected(true);
      }
      else
      {
        shotRadio.setSelected(true);
      }
      gatherRadio.addActionListener(this);
      binRadio.addActionListener(this);
      shotRadio.addActionListener(this);
      // Adding all three radios to one ButtonGroup keeps at most one selected, which pickPoint
      // relies on when it checks each radio in turn.
      radioGroup.add(gatherRadio);
      radioGroup.add(binRadio);
      radioGroup.add(shotRadio);

      LinearLayoutWidget binControls =
          layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, labels[33], 0);
      binCombo.addItem(labels[37]);
      // With a trace grid the caption pattern takes the size twice and without one it takes it
      // once; either way i from 1 to 10 gives range 1 + 2i, so i = 1 yields 3 and i = 10 yields
      // 21.
      if(RefractionSession2.getInstance().hasTraceGrid())
      {
        for(int i = 1; i < 11; i++)
        {
          int range = 1 + 2 * i;
          String text = String.format(labels[27], range, range);
          binCombo.addItem(text);
        }
      }
      else
      {
        for(int i = 1; i < 11; i++)
        {
          int range = 1 + 2 * i;
          String text = String.format(labels[0], range);
          binCombo.addItem(text);
        }
      }
      // Index 1 is the first size, 3, so that is the default bin size.
      binCombo.setSelectedIndex(1);
      binControls.addComponent(binCombo, 10);

      layout.createLabel(labels[21], 2, 0);
      layout.createLabel(labels[17], 2, 0);
      canvasWidget.setScrollbarsVisible(false, false);
      canvasWidget.setToolbarVisible(false);
      layout.addComponent(canvasWidget, 10);

      LinearLayoutWidget finalRow = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
      refreshButton = finalRow.createButton(labels[45], this, 0);
      finalRow.addStretch(10);

      // pointSelector and keyHandler are only created here; refreshCanvas dereferences them when
      // it adds them to the map canvas.
      pointSelector = new ClickHandler(1);
      pointSelector.addListener(this);

      keyHandler = new ClickEventHandler();
      keyHandler.addListener(this);
    }
    catch(Exception ex)
    {
      mapPanel = null;
      ExceptionMonitor.add(ex);
    }
    return mapPanel;
  }
  /**
   * Builds the left tool column; the basemap, sequence and wiggle tabs are added in that order.
   */
  protected JComponent createMapPanel()
  {
    JComponent mapPanel;
    try
    {
      sequenceView = new SequenceWidget(labels[6], EnsembleWorker_Sequence.SequenceType.Interactive);
      // The worker runs the processing in reloadData, and its events are watched for rerun
      // requests in handleGenericObjectListener.
      sequenceWorker = sequenceView.getWorker();
      sequenceWorker.addListener(this);

      // wiggleView must exist before createTracePanel hands it to the ensemble view as its
      // settings widget.
      wiggleView = new EnsembleSettingsWidget(null);
      wiggleView.setLineFlags(false, true);
      wiggleView.setAutoScaleChecked(true);
      wiggleView.selectAltMode();

      TabbedToolPanel tabbed = new TabbedToolPanel();

      tabbed.addPanel(ColorButtonStyle.Basemap, createControlPanel(), labels[20]);
      tabbed.addPanel(ColorButtonStyle.Sequence, sequenceView, labels[41]);
      tabbed.addPanel(ColorButtonStyle.Wiggle, wiggleView, labels[25]);

      mapPanel = tabbed;
    }
    catch(Exception ex)
    {
      mapPanel = null;
      ExceptionMonitor.add(ex);
    }
    return mapPanel;
  }
  /**
   * Builds the main tab, a split of traces on the left and axis controls on the right, followed by
   * velocity and time tabs that share refractionModel.
   */
  protected JComponent createRightPanel()
  {
    JComponent rightPanel;
    try
    {
      JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

      if(compactLayout)
      {
        splitter.setLeftComponent(createGatherPanel());
      }
      else
      {
        splitter.setLeftComponent(createTracePanel());
      }

      splitter.setRightComponent(createDisplayPanel());
      splitter.setOneTouchExpandable(true);
      splitter.setResizeWeight(1.0); // fill expanding space in left side.

      tabs.addTab(labels[32], splitter);
      tabs.addTab(labels[10], new RefractionTab(refractionModel, RefractionTab.TabKind.Velocity));
      tabs.addTab(labels[36], new RefractionTab(refractionModel, RefractionTab.TabKind.Time));

      rightPanel = tabs;
    }
    catch(Exception ex)
    {
      rightPanel = null;
      ExceptionMonitor.add(ex);
    }
    return rightPanel;
  }
  /**
   * Compact-mode right split: the trace panel on the left and, on the right, three text fields
   * with an apply button above tabs for the control canvas and velocity and time tables.
   */
  protected JComponent createGatherPanel()
  {
    JComponent gatherPanel;

    try
    {
      JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

      splitter.setLeftComponent(createTracePanel());

      LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      LinearLayoutWidget topRow = mainLayout.createHorizontal(0, null, 0);

      GridLayoutWidget gridLayoutWidget = topRow.createGridLayoutWidget(0, 5);

      int row = 0;
      gridLayoutWidget.addSimple(row++, new JLabel(labels[9]), firstField);
      gridLayoutWidget.addSimple(row++, new JLabel(labels[29]), secondField);
      gridLayoutWidget.addSimple(row++, new JLabel(labels[1]), thirdField);

      LinearLayoutWidget buttonColumn = topRow.createVertical(0, null, 5);

      applyButton = buttonColumn.createButton(labels[34], this, 0);

      buttonColumn.addStretch(10);

      JTabbedPane smallTabs = new JTabbedPane();

      velocityPanel = new TableWidget();

      timePanel = new TableWidget();

      smallTabs.addTab(labels[3], controlCanvas);
      smallTabs.addTab(labels[22], velocityPanel);
      smallTabs.addTab(labels[39], timePanel);

      mainLayout.addComponent(smallTabs, 10); // gets extra..

      splitter.setRightComponent(mainLayout);

      gatherPanel = splitter;
    }
    catch(Exception ex)
    {
      gatherPanel = null;
      ExceptionMonitor.add(ex);
    }
    return gatherPanel;
  }
  /**
   * Stacks the mode panel above the ensemble view and connects mouseHandler to view 0 so that
   * picks edit the model.
   */
  protected JComponent createTracePanel()
  {
    JComponent tracePanel;
    try
    {
      LinearLayoutWidget traceLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      traceLayout.addComponent(createModePanel(), 0);

      ensembleView = new EnsembleView(1);
      // Trace spacing is taken from the two trace-header entries named in the next call rather
      // than from trace number.
      ensembleView.setSpacingMode(SpacingMode.TraceHeader);
      ensembleView.setSpacingHeader(labels[44], labels[38]);
      ensembleView.setSettingsWidget(wiggleView);

      traceLayout.addComponent(ensembleView, 10);

      // initialize runs before the event handler is attached to view 0.
      ensembleView.initialize();
      ensembleView.setEventHandler(0, mouseHandler);
      mouseHandler.enabled = true;
      mouseHandler.addListener(this);

      tracePanel = traceLayout;
    }
    catch(Exception ex)
    {
      tracePanel = null;
      ExceptionMonitor.add(ex);
    }
    return tracePanel;
  }
  /**
   * Builds the shift-mode selector and offset slider; calling updateModelFromControls at the end
   * gives the model its starting flags and offset once both widgets exist.
   */
  protected JComponent createModePanel()
  {
    JComponent modePanel;
    try
    {
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

      modeWidget = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,
                                          labels[11],
                                          labels[42],
                                          labels[16],
                                          labels[4]
          );

      // A change of mode reaches handleGenericObjectListener, which copies the controls to the
      // model and rebuilds the trace view.
      modeWidget.getChangeListener().addListener(this);

      layout.addComponent(modeWidget, 2);

      // Slider changes call handleParameterWidgetChanged on this panel through the first argument.
      offsetSlider = new SliderWidget(this, null, labels[31], 0, 3000.0, 1000.0, 22000.0);

      layout.addComponent(offsetSlider, 3);

      if(!compactLayout)
      {
        layout.addStretch(4);
      }

      updateModelFromControls();
      modePanel = layout;
    }
    catch(Exception ex)
    {
      modePanel = null;
      ExceptionMonitor.add(ex);
    }
    return modePanel;
  }
  /**
   * Builds the two axis-range widgets; their events set the trace view's axis and time ranges in
   * handleGenericObjectListener.
   */
  protected JComponent createDisplayPanel()
  {
    JComponent displayPanel;
    try
    {
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      upperWidget = new AxisWidget(labels[35], labels[43]);
      upperWidget.getEvents().addListener(this);

      lowerWidget = new AxisWidget(labels[40], labels[28]);
      lowerWidget.getEvents().addListener(this);

      layout.addComponent(upperWidget, 0);
      layout.addComponent(lowerWidget, 0);

      layout.addStretch(10);
      // Shrinks every font in the display panel by one step.
      Tools_FontChanger.changeSizeOfFont(layout, -1, null, true);

      displayPanel = layout;
    }
    catch(Exception ex)
    {
      displayPanel = null;
      ExceptionMonitor.add(ex);
    }
    return displayPanel;
  }
  /**
   * Copies the controls into the model: mode 1 turns on velocityEnabled, mode 2 turns on
   * timeEnabled, mode 0 leaves both off, and the slider value becomes offsetValue.
   */
  protected void updateModelFromControls()
  {
    try
    {
      boolean offsetsMode = modeWidget.getMode() == 1;
      refractionModel.velocityEnabled = offsetsMode;
      boolean timesMode = modeWidget.getMode() == 2;
      refractionModel.timeEnabled = timesMode;
      refractionModel.offsetValue = offsetSlider.getDoubleValue();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Only the offset slider is handled; the traces are reprocessed without resetting the view so
   * the current zoom is kept.
   */
  @Override
  public void handleParameterWidgetChanged(Object source)
  {
    try
    {
      if(source == offsetSlider)
      {
        updateModelFromControls();
        reloadData(false);
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Loads the two optional map layers by name; a failure is logged and leaves the field as it was.
   */
  protected void loadLayers()
  {
    try
    {
      String text;

      text = labels[7];
      baseLayer = FileNameChecker.loadPaintable(text);

      text = labels[19];
      overlayLayer = FileNameChecker.loadPaintable(text);

    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Rebuilds the map from scratch: background layers, the model in map view and, only in gather
   * mode with a non-empty manager, the gather positions.
   */
  protected void refreshCanvas()
  {
    try
    {
      PlotCanvas plotter = canvasWidget.getCanvas();
      plotter.clearPaintables();
      plotter.clearEventHandlers();

      if(baseLayer != null)
      {
        plotter.addPaintable(baseLayer, -9999);
      }
      if(overlayLayer != null)
      {
        plotter.addPaintable(overlayLayer, -9999);
      }

      plotter.addPaintable(refractionModel, RefractionModel.ViewType.Map.ordinal());

      // The null check guards calls that reach here before gatherRadio is set; the gather layer is
      // shown only while the gather radio is selected.
      if(gatherRadio != null && gatherRadio.isSelected())
      {
        SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getGatherManager();
        if(gatherManager.size() > 0)
        {
          GatherPaintable gatherPaint = new GatherPaintable(gatherManager);
          plotter.addPaintable(gatherPaint, -9999);
        }
      }

      plotter.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);

      plotter.resetView();
      // Event handlers are cleared again after resetView, and the two map handlers are re-added
      // only after refresh, so the canvas ends with exactly pointSelector and keyHandler.
      plotter.clearEventHandlers();
      plotter.refresh();

      plotter.addEventHandler(pointSelector);
      plotter.addEventHandler(keyHandler);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if(event.getSource() == applyButton)
      {
        onApply();
      }
      else if(event.getSource() == refreshButton)
      {
        refractionModel.reset();
        inputEnsemble.clearTraces(true);
        reloadData(true);
        refreshCanvas();
      }
      else if(event.getSource() == gatherRadio)
      {
        refreshCanvas();
      }
      else if(event.getSource() == shotRadio
              || event.getSource() == binRadio)
      {
        refreshCanvas();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Shows resultEnsemble in view 0 with automatic scaling, resets zoom and adds the model's branch
   * overlay; this is the full redraw, as opposed to refreshView.
   */
  public void refreshTraceView()
  {
    try
    {
      ensembleView.setEnsemble(0, resultEnsemble);
      ensembleView.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
      ensembleView.resetView();
      ensembleView.addOverlay(0, refractionModel, RefractionModel.ViewType.Branch.ordinal());
      ensembleView.updateView();

    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Runs the processing chain: copy input, run the sequence worker, apply mode shifts, then
   * redraw. With execute true the view is reset through refreshTraceView; with false only
   * refreshView runs so the user's zoom is kept.
   */
  protected void reloadData(boolean execute)
  {
    try
    {
      if(inputEnsemble == null)
      {
        resultEnsemble = null;
      }
      else
      {
        inputEnsemble.copyToOtherEnsemble(copyEnsemble);
        resultEnsemble = sequenceWorker.work(copyEnsemble);
      }
      applyShifts();

      if(execute)
      {
        refreshTraceView();
      }
      else
      {
        ensembleView.refreshView();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Moves every trace in resultEnsemble by a negative time shift depending on the mode; mode 0 or
   * a null result leaves the traces as they are.
   */
  protected void applyShifts()
  {
    try
    {
      if(modeWidget.getMode() == 0)
      {
        return;
      }
      if(resultEnsemble == null)
      {
        return;
      }

      // Header indexes are looked up once per call; offset is used in both modes, and the source
      // and receiver coordinates only in mode 2.
      int offsetIndex = resultEnsemble.dictionary().getEntryIndex(labels[47], labels[30]);
      int shotX = resultEnsemble.dictionary().getEntryIndex(labels[5], labels[24]);
      int shotY = resultEnsemble.dictionary().getEntryIndex(labels[7], labels[12]);
      int receiverX = resultEnsemble.dictionary().getEntryIndex(labels[48], labels[23]);
      int receiverY = resultEnsemble.dictionary().getEntryIndex(labels[19], labels[14]);

      // Linear mode: the shift is 1000 times offset over the slider value, so offset 1500 with a
      // slider value of 3000 gives 500, and the first sample coordinate moves by -500.
      if(modeWidget.getMode() == 1)
      {
        double L = offsetSlider.getDoubleValue();
        for(int i = 0; i < resultEnsemble.traceCount(); i++)
        {
          FloatArrayWrapper arrayWrapper = resultEnsemble.trace(i).data();
          double offset = resultEnsemble.trace(i).header().getDouble(offsetIndex);
          float delta = (float)(1000.0 * offset / L);
          arrayWrapper.addShiftToFirstSampleCoord(0.0f - delta);
        }
      }
      else if(modeWidget.getMode() == 2)
      {
        for(int i = 0; i < resultEnsemble.traceCount(); i++)
        {
          EnsembleTrace trace = resultEnsemble.trace(i);
          FloatArrayWrapper data = trace.data();
          double offset = trace.header().getDouble(offsetIndex);
          double sourceX = trace.header().getDouble(shotX);
          double sourceY = trace.header().getDouble(shotY);
          double receiverXValue = trace.header().getDouble(receiverX);
          double receiverYValue = trace.header().getDouble(receiverY);
          // midpoint between source and receiver
          double tx = 0.5 * (sourceX + receiverXValue);
          double ty = 0.5 * (sourceY + receiverYValue);
          float delta = refractionModel.getTime(tx, ty, (float)offset, true);
          data.addShiftToFirstSampleCoord(0.0f - delta);
        }
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  public void onApply()
  {
  }
  /**
   * Dispatches events from the mode selector, mouse editor, axis widgets, sequence worker, key
   * handler and map click handler.
   */
  @Override
  public void handleGenericObjectListener(Object source, Object item)
  {
    try
    {
      if(source == modeWidget)
      {
        updateModelFromControls();
        reloadData(true);
      }
      else if(source == mouseHandler)
      {
        refractionModel.updatePoint(mouseHandler.x, mouseHandler.y, mouseHandler.value);
        refractionModel.compute();
        reloadData(false);

        onApply();
      }
      else if(source == lowerWidget)
      {
        ensembleView.setTimeRange(lowerWidget.isAutomatic(), lowerWidget.getMin(), lowerWidget.getMax());
      }
      else if(source == upperWidget)
      {
        ensembleView.setAxisRange(upperWidget.isAutomatic(), upperWidget.getMin(), upperWidget.getMax());
      }
      else if(source == sequenceWorker)
      {
        if(sequenceWorker.state.rerunRequested)
        {
          reloadData(false);
        }
      }
      else if(source == keyHandler)
      {
        // R removes the model point nearest the cursor; when no picked point remains the trace
        // view is emptied as well.
        if(keyHandler.keyCode == KeyEvent.VK_R)
        {
          refractionModel.remove(keyHandler.worldX, keyHandler.worldY);
          refreshCanvas();
          canvasWidget.getCanvas().repaint();
          if(refractionModel.pickedPoint == null)
          {
            inputEnsemble.clearTraces(false);
            reloadData(true);
          }
        }
      }
      else if(source == pointSelector)
      {
        pickPoint();
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * Loads traces for the map click according to the selected radio, then reprocesses with a full
   * view reset and repaints the map.
   */
  public void pickPoint()
  {
    try
    {
      pickX = pointSelector.worldX;
      pickY = pointSelector.worldY;

      // Bin mode snaps the click to the model's picked point, which the model must set in compute
      // because pickedPoint is read straight after it, then gathers a bin around that point.
      if(binRadio.isSelected())
      {
        refractionModel.setSelection(pointSelector.screenX, pointSelector.screenY, pickX, pickY);
        refractionModel.compute();

        pickX = refractionModel.pickedPoint.x;
        pickY = refractionModel.pickedPoint.y;

        if(RefractionSession2.getInstance().hasTraceGrid())
        {
          // With a trace grid the point is turned into inline and crossline nodes for a 3D bin;
          // otherwise the velocity grid gives a single bin number for a 2D bin.
          Grid3D_Conversion cvt = RefractionSession2.getInstance().traceGrid();
          cvt.setWorldLocation(pickX, pickY);
          int binSize = binCombo.getSelectedIndex();
          inputEnsemble.clearTraces(false);
          boolean force = true;
          RefractionSession2.getInstance().ensemble_Bin3D(inputEnsemble, cvt.inlineNode, cvt.crosslineNode, binSize, force);
        }
        else
        {
          GridIndexer cvt = RefractionSession2.getInstance().velocityGrid();
          int binNumber = cvt.indexOf(pickX, pickY);
          int binSize = binCombo.getSelectedIndex();
          inputEnsemble.clearTraces(false);
          boolean force = true;
          RefractionSession2.getInstance().ensemble_Bin2D(inputEnsemble, binNumber, binSize, force);
        }
      }
      // Gather mode uses the raw click position, not the snapped one, to find the nearest CMP,
      // then selects the model at that gather's center.
      if(gatherRadio.isSelected())
      {
        SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getGatherManager();
        gatherManager.selectNearestCMP(pointSelector.worldX, pointSelector.worldY, inputEnsemble);
        RefractionSession2.getInstance().sortGathers(inputEnsemble, true, true);
        RefractionSession2.getInstance().refreshEnsemble(inputEnsemble);

        refractionModel.select(gatherManager.centerX, gatherManager.centerY);
      }
      // Shot mode snaps the click like bin mode and then loads the shot in the nearest row of the
      // shot table.
      if(shotRadio.isSelected())
      {
        refractionModel.setSelection(pointSelector.screenX, pointSelector.screenY, pickX, pickY);
        refractionModel.compute();
        pickX = refractionModel.pickedPoint.x;
        pickY = refractionModel.pickedPoint.y;

        inputEnsemble.clearTraces(true);
        RefractionSession2.getInstance().shotTable().selectNearestSpatialPoint(pickX, pickY);
        int index = RefractionSession2.getInstance().shotTable().nearestRow;

        RefractionSession2.getInstance().ensemble_Shot(inputEnsemble, index, true);
        RefractionSession2.getInstance().refreshEnsemble(inputEnsemble);
      }

      // Reached for every mode; if no radio branch loaded traces, the previous input is
      // reprocessed.
      reloadData(true);

      PlotCanvas canvas = canvasWidget.getCanvas();

      canvas.refresh();
      canvas.repaint();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /**
   * When the model is valid and its picked point has no curve yet, the point's offsets and values
   * are given to the model as data and the model is recomputed.
   */
  protected void rebuildModel()
  {
    try
    {
      if(refractionModel.valid)
      {
        if(refractionModel.pickedPoint.curve == null)
        {
          refractionModel.setData(refractionModel.pickedPoint.offsets.length, refractionModel.pickedPoint.offsets, refractionModel.pickedPoint.values);
          refractionModel.compute();
        }
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
}
