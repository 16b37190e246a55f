package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.GLI.Flags;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.GLI.RefractionPlot;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.BackgroundPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DialHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.WorkWidget;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;
import com.BrasaLin.Windows.Shared.TabbedToolPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog that shows a basemap, the traces binned at a selected location and
 * the refraction plot computed from them.
 */
public class GliDialog
    extends JDialog
    implements ActionListener, GenericObjectListener.Listener,
    IParameterWidgetListener, ItemListener {
  public boolean ready = false;

  // ****************************************
  //  Protected variables
  // ****************************************

  protected PlotPanel mainView;

  protected ModeSelectorWidget panelWidget;

  /**
   * Names loaded from the session by loadStringList().
   */
  protected ComboStringListWrapper stringList = new ComboStringListWrapper();

  protected JLabel infoLabel;
  protected JLabel statusLabel;
  protected JLabel minLabel;
  protected JLabel maxLabel;
  protected JLabel sizeLabel;
  protected JLabel offsetLabel;
  protected JLabel rangeLabel;

  protected JTextField angleField;
  protected JTextField fileNameField;
  protected JTextField offsetField;
  protected JTextField outputNameField;
  protected JTextField frequencyField;
  protected JButton saveButton;
  protected JButton cancelButton;
  protected JButton resetButton;

  protected JCheckBox gatherCheckBox;

  protected JComboBox<String> sizeComboBox;
  protected DialHandler dialWidget;
  protected WorkWidget workWidget;
  protected ClickHandler locationWidget;
  protected ClickEventHandler keyboardHandler;

  protected AxisWidget traceWidget;
  protected AxisWidget minWidget;
  protected AxisWidget maxWidget;
  protected SliderWidget filterSlider;
  protected EnsembleView ensembleView;
  protected EnsembleSettingsWidget ensembleBrowser;

  protected SequenceWidget sequenceWidget;
  protected EnsembleWorker_Sequence sequenceWorker;

  protected PlotPanel mainPanel;
  protected PlotPanel basemapView;

  protected DataSeriesPaintable shotSymbols;
  protected DataSeriesPaintable receiverSymbols;

  protected double selectedX;
  protected double selectedY;
  protected double selectedVelocity;

  protected Ensemble displayEnsemble;
  protected Ensemble workingEnsemble;
  protected Ensemble resultEnsemble;

  protected RefractionPlot workingModel;
  protected RefractionPlot selectedModel;

  protected boolean processed;
  protected boolean initialized;

  // ****************************************
  //  Methods
  // ****************************************

  /**
   * Constructor.
   */
  public GliDialog() {
    infoLabel = new JLabel(strings[32]);
    statusLabel = new JLabel("");
    minLabel = new JLabel("", SwingConstants.RIGHT);
    maxLabel = new JLabel("", SwingConstants.RIGHT);
    sizeLabel = new JLabel("", SwingConstants.RIGHT);
    offsetLabel = new JLabel("", SwingConstants.RIGHT);
    rangeLabel = new JLabel("", SwingConstants.RIGHT);

    angleField = new JTextField("");
    fileNameField = new JTextField(strings[44]);
    offsetField = new JTextField(strings[21]);
    outputNameField = new JTextField("");
    frequencyField = new JTextField(strings[17]);

    sizeComboBox = new JComboBox<String> ();
    dialWidget = new DialHandler();
    workWidget = new WorkWidget();
    mainPanel = new PlotPanel(false);
    basemapView = new PlotPanel(false);

    shotSymbols = null;
    receiverSymbols = null;

    displayEnsemble = new Ensemble();
    workingEnsemble = new Ensemble();
    resultEnsemble = new Ensemble();

    workingModel = new RefractionPlot();
    selectedModel = null;
    initialized = false;

    try {
      getContentPane().setLayout(new BorderLayout());
      workingModel.verbose = false;
      JComponent left = createLeftPanel();
      JComponent right = createMainPanel();
      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setLeftComponent(left);
      splitPane.setRightComponent(right);

      loadSymbols();
      refreshMainView();

      getContentPane().add(splitPane, strings[4]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      setSize(950, 750);
      setTitle(strings[33]);
      setLocationRelativeTo(null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected void loadStringList() {
    try {
      ArrayList<String> list = RefractionSession2.getInstance().listAllNames();
      stringList.setStringArray(list);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Displays the dialog.
   */
  public void showDialog() {
    try {
      ready = false;
      refreshAll();

      setVisible(true);

      requestFocus();

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected JComponent createLeftPanel() {
    try {
      sequenceWidget = new SequenceWidget(strings[22], EnsembleWorker_Sequence.SequenceType.Interactive);
      sequenceWorker = sequenceWidget.getWorker();
      sequenceWorker.addListener(this);
      LinearLayoutWidget wiggleLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      ensembleBrowser = new EnsembleSettingsWidget(null);
      ensembleBrowser.setLineFlags(false, true);
      ensembleBrowser.setAutoScaleChecked(true);
      ensembleBrowser.selectAltMode();

      wiggleLayout.addComponent(ensembleBrowser, 0);
      wiggleLayout.addStretch(10);
      Tools_FontChanger.changeSizeOfFont(wiggleLayout, -2, null, true);
      TabbedToolPanel tabs = new TabbedToolPanel();

      tabs.addPanel(ColorButtonStyle.Basemap, createControlPanel(), strings[45]);
      tabs.addPanel(ColorButtonStyle.Sequence, sequenceWidget, strings[6]);
      tabs.addPanel(ColorButtonStyle.Wiggle, wiggleLayout, strings[58]);
      return tabs;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  protected JComponent createMainPanel() {
    try {
      JComponent upperPanel = createUpperPanel();
      JComponent lowerPanel = createLowerPanel();

      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setLeftComponent(upperPanel);
      splitPane.setRightComponent(lowerPanel);

      return splitPane;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  protected JComponent createUpperPanel() {
    try {
      LinearLayoutWidget upper = LinearLayoutWidget.vert(0, null);

      LinearLayoutWidget hb = upper.createHorizontal(0, null, 0);

      traceWidget = new AxisWidget(strings[7], strings[48]);
      traceWidget.getEvents().addListener(this);
      hb.addComponent(traceWidget, 2);

      filterSlider = new SliderWidget(this, strings[14],  strings[29], 0, 3000.0, 1000.0, 22000.0);
      hb.addComponent(filterSlider, 3);

      ensembleView = new EnsembleView(1);
      ensembleView.setSelection(0, 0);
      ensembleView.selectedIndex = 0;
      ensembleView.setSpacingMode(SpacingMode.TraceHeader);
      ensembleView.setSpacingHeader(strings[19], strings[26]);
      ensembleView.setSettingsWidget(ensembleBrowser);

      upper.addComponent(statusLabel, 0);
      upper.addComponent(ensembleView, 10);
      ensembleView.initialize();
      ensembleView.setEventHandler(0, workWidget);
      workWidget.addListener(this);
      return upper;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  protected JComponent createLowerPanel() {
    try {
      LinearLayoutWidget lower = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget hb = lower.createHorizontal(0, null, 0);

      minWidget = new AxisWidget(strings[30], strings[57]);
      minWidget.getEvents().addListener(this);
      hb.addComponent(minWidget, 2);

      maxWidget = new AxisWidget(strings[50], strings[57]);
      maxWidget.getEvents().addListener(this);
      hb.addComponent(maxWidget, 2);

      basemapView.setToolbarVisible(false);
      lower.addComponent(basemapView, 10);
      return lower;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  protected JComponent createControlPanel() {
    try {
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      gatherCheckBox = new JCheckBox(strings[9]);

      if (RefractionSession2.getInstance().is3D()) {
        LinearLayoutWidget outside = layout.createVertical(3, strings[8], 0);
        outside.addComponent(gatherCheckBox, 0);
        outside.createLabel(strings[55], 0, 0);
        SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getGatherManager();
        gatherCheckBox.setSelected(gatherManager.valid());
        gatherCheckBox.setEnabled(gatherManager.valid());
        gatherCheckBox.addActionListener(this);
      } else {
        gatherCheckBox.setSelected(false);
        gatherCheckBox.setEnabled(false);
      }

      saveButton = new JButton(strings[42]);
      saveButton.addActionListener(this);
      frequencyField.addActionListener(this);
      outputNameField.addActionListener(this);

      //file row
      {
        GridLayoutWidget grid = layout.createGridLayoutWidget(0, strings[41], 0);
        grid.addSimple(0, new JLabel(strings[24]), outputNameField);
        grid.addSimple(1, new JLabel(strings[12]), frequencyField);
        grid.addSimple(2, new JLabel(" "), saveButton);

      }

      //bin row
      {
        LinearLayoutWidget hb = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[35], 0);

        sizeComboBox.addItem(strings[11]);
        if (RefractionSession2.getInstance().is3D()) {
          for (int i = 1; i < 11; ++i) {
            int size = 2 * i + 1;
            String s = String.format(strings[13], size, size);
            sizeComboBox.addItem(s);
          }
        } else {
          for (int i = 1; i < 11; ++i) {
            int size = 2 * i + 1;
            String s = String.format(strings[5], size);
            sizeComboBox.addItem(s);
          }
        }
        sizeComboBox.setSelectedIndex(1);

        hb.addComponent(sizeComboBox, 10);

        layout.createLabel(strings[31], 2, 0);
        layout.createLabel(strings[39], 2, 0);


        mainPanel.setScrollbarsVisible(false, false);
        mainPanel.setToolbarVisible(true);
        layout.addComponent(mainPanel, 10);
      }

      {
        LinearLayoutWidget hb = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

        resetButton = hb.createButton(strings[15], this, 0);

        hb.addStretch(10);
      }

      locationWidget = new ClickHandler(1);
      locationWidget.addListener(this);

      keyboardHandler = new ClickEventHandler();
      keyboardHandler.addListener(this);

      return layout;

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * @param table Table name
   * @param xcol Data x-coordinate
   * @param ycol Data y-coordinate
   */
  protected DataSeriesPaintable createPointPaintable(String table, String xcol, String ycol) {
    try {
      DataSeriesPaintable paintable = new DataSeriesPaintable();

      String indexCol = table + strings[0];
      String sql = String.format(strings[34], xcol, ycol, indexCol, table);
      Table_Abstract rs = getDatabase().query(table, sql, Pecos.B);

      paintable.setTable(rs);

      paintable.connected = false;
      paintable.color = Color.BLACK;
      paintable.symbol = Java2D_PointSymbol.Plus;
      paintable.showLabels = false;
      paintable.visible = true;
      paintable.symbolSize = 3;
      paintable.setXColumn(xcol);
      paintable.setYColumn(ycol);
      return paintable;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * @return DatabaseConnection
   */
  protected DatabaseConnection getDatabase() {
    try {
      return RefractionSession2.getInstance().getDatabase();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }

  /**
   * @return boolean
   */
  protected boolean validateOutputName() {
    try {
      String name = outputNameField.getText();
      if (name == null) {
        JOptionPane.showMessageDialog(null, strings[40], strings[27],
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      name = Tools_Strings.removeCrap(name, true);
      outputNameField.setText(name);
      if (name.length() < 2) {
        JOptionPane.showMessageDialog(null, strings[52], strings[53],
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      String absolute = Flags.folder() + name;

      if (Tools_FileSystem.exists_path(absolute)) {
        JOptionPane.showMessageDialog(null,
                                      strings[16],
                                      strings[53],
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (name.equalsIgnoreCase(strings[10])) {
        JOptionPane.showMessageDialog(null, strings[46], strings[53], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  protected void saveModel() {
    try {
      if (!validateOutputName()) {
        return;
      }
      String outputIndexName = outputNameField.getText();
      Flags flags = new Flags();
      flags.setName(outputIndexName);
      RefractionSession2.getInstance().save(flags);
      dispose();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * @param table Table_Abstract
   * @return boolean
   */
  protected boolean hasRequiredColumns(Table_Abstract table) {
    try {
      if (!table.column_exists(strings[3])) {
        return false;
      }
      if (!table.column_exists(strings[25])) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  /**
   * @return boolean
   */
  protected boolean hasValidTables() {
    try {
      RefractionSession2 session = RefractionSession2.getInstance();
      Table_Abstract shots = session.shotTable();
      Table_Abstract receivers = session.receiverTable();

      if (!hasRequiredColumns(shots)) {
        return false;
      }
      if (!hasRequiredColumns(receivers)) {
        return false;
      }
      return true;

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  protected void refreshAll() {
    try {

      refreshMainView();
      refreshTraceDisplay();
      refreshBasemapView(false, false);

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void refreshMainView() {
    try {
      PlotCanvas canvas = mainPanel.getCanvas();
      canvas.clearPaintables();
      canvas.resetView();
      if (shotSymbols != null) {
        canvas.addPaintable(shotSymbols, -9999);
      }
      if (receiverSymbols != null) {
        canvas.addPaintable(receiverSymbols, -9999);
      }
      if (gatherCheckBox != null && gatherCheckBox.isSelected()) {
        SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getGatherManager();
        if (gatherManager.size() > 0) {
          GatherPaintable gpt = new GatherPaintable(gatherManager);
          canvas.addPaintable(gpt, -9999);
        }
      }
      GliModel model = RefractionSession2.getInstance().getGliModel();
      canvas.addPaintable(model, -9999);

      canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
      canvas.resetView();
      canvas.resetView();
      canvas.clearEventHandlers();
      canvas.addEventHandler(locationWidget);
      canvas.addEventHandler(keyboardHandler);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void refreshBasemapView(boolean hasNewResult, boolean hasNewSelection) {
    try {
      GliModel model = RefractionSession2.getInstance().getGliModel();
      PlotCanvas canvas = basemapView.getCanvas();
      basemapView.setXLabel(strings[47]);
      basemapView.setYLabel(strings[54]);
      BackgroundPaintable bgt = new BackgroundPaintable();
      bgt.fillBackground = true;
      bgt.drawBorder = true;

      canvas.clearPaintables();
      canvas.addPaintable(bgt, 2000);

      if (hasNewSelection || selectedModel != model.getSelectedPlot()) {
        selectedModel = model.getSelectedPlot();
        int result = (processed) ? 0 : 0;

        if (selectedModel != null) {
          selectedModel.compute(processed);
          if (selectedModel.isComputed()) {
            selectedModel.color = Color.RED;
          }
        }
      }
      if (selectedModel != null) {
        canvas.addPaintable(selectedModel, 2001);
      }

      if (hasNewResult) {
        workWidget.copyTo(workingModel, true);
        workingModel.compute(processed);
        if (workingModel.isComputed()) {
          canvas.addPaintable(workingModel, 2000);
        }
      }

      canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
      canvas.resetView();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void updateSelectedLocation() {
    try {
      selectedX = locationWidget.worldX;
      selectedY = locationWidget.worldY;
      if (gatherCheckBox.isSelected()) {
        SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getGatherManager();
        gatherManager.selectNearestCMP(locationWidget.worldX, locationWidget.worldY, displayEnsemble);
        selectedX = gatherManager.centerX;
        selectedY = gatherManager.centerY;
        RefractionSession2.getInstance().prepareGather(displayEnsemble, true, true);
        RefractionSession2.getInstance().prepareEnsemble(displayEnsemble);
      } else if (RefractionSession2.getInstance().is3D()) {
        Grid3D_Conversion xGrid = RefractionSession2.getInstance().getGrid3DConversion();
        xGrid.setWorldLocation(locationWidget.worldX, locationWidget.worldY);
        int binSize = sizeComboBox.getSelectedIndex();
        displayEnsemble.clearTraces(false);
        RefractionSession2.getInstance().ensemble_Bin3D(displayEnsemble, xGrid.inlineNode, xGrid.crosslineNode, binSize, true);
      } else {
        GridIndexer g2 = RefractionSession2.getInstance().getGridIndexer();
        int gridIndex = g2.indexOf(locationWidget.worldX, locationWidget.worldY);
        int binSize = sizeComboBox.getSelectedIndex();
        selectedX = g2.getX(gridIndex);
        selectedY = g2.getY(gridIndex);
        displayEnsemble.clearTraces(false);
        RefractionSession2.getInstance().ensemble_Bin2D(displayEnsemble, gridIndex, binSize, true);
      }

      GliModel model = RefractionSession2.getInstance().getGliModel();
      double sourceVelocity = 300.0;
      if (RefractionSession2.getInstance().units_feet()) {
        sourceVelocity = 1000.0;
      }

      selectedVelocity = interpolateVelocity(selectedX, selectedY);
      int selected = 0;
      model.selectLocation(selectedX, selectedY, selectedVelocity, sourceVelocity);

      if (model.getSelectedPlot() != null) {
        model.getSelectedPlot().hasDepthCorrection = filterSlider.isCheckSelected();
        model.getSelectedPlot().correctionVelocity = filterSlider.getDoubleValue();
      }

      updateEnsembles(true);
      PlotCanvas canvas = mainPanel.getCanvas();
      canvas.refresh();
      canvas.repaint();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Inverse-distance weighted velocity from the shot and receiver tables,
   * skipping excluded rows.
   *
   * @param x X location
   * @param y Y location
   */
  protected double interpolateVelocity(double x, double y) {
    try {
      double velocity = 0;
      double weightSum = 1e-50;
      Table_Abstract shotTable = RefractionSession2.getInstance().shotTable();
      Table_Abstract recieverTable = RefractionSession2.getInstance().receiverTable();

      int shotXCol = shotTable.column_indexOfColumn(strings[43]);

      int shotYCol = shotTable.column_indexOfColumn(strings[2]);
      int shotVCol = shotTable.column_indexOfColumn(strings[20]);
      int recieverXCol = recieverTable.column_indexOfColumn(strings[38]);
      int recieverYCol = recieverTable.column_indexOfColumn(strings[51]);
      int recieverVCol = recieverTable.column_indexOfColumn(strings[20]);
      int shotExCol = shotTable.column_indexOfColumn(strings[1]);
      int recieverExCol = recieverTable.column_indexOfColumn(strings[23]);

      for (int i = 0; i < shotTable.row_count(); ++i) {
        boolean excluded = shotTable.getBool(i, shotExCol);
        if (excluded) {
          continue;
        }
        double sx = shotTable.getDouble(i, shotXCol);
        double sy = shotTable.getDouble(i, shotYCol);
        double sv = shotTable.getDouble(i, shotVCol);

        double dx = x - sx;
        double dy = y - sy;
        double weight = 1.0 / (1 + (dx * dx + dy * dy) * (dx * dx + dy * dy));
        velocity += sv * weight;
        weightSum += weight;
      }

      for (int i = 0; i < recieverTable.row_count(); ++i) {
        boolean excluded = recieverTable.getBool(i, recieverExCol);
        if (excluded) {
          continue;
        }
        double sx = recieverTable.getDouble(i, recieverXCol);
        double sy = recieverTable.getDouble(i, recieverYCol);
        double sv = recieverTable.getDouble(i, recieverVCol);

        double dx = x - sx;
        double dy = y - sy;
        double weight = 1.0 / (1 + (dx * dx + dy * dy) * (dx * dx + dy * dy));
        velocity += sv * weight;
        weightSum += weight;
      }

      return (velocity / weightSum);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return 0;
    }
  }

  protected void updateEnsembles(boolean updateTraces) {
    try {
      if (displayEnsemble == null) {
        resultEnsemble = null;
      } else {
        displayEnsemble.copyToOtherEnsemble(workingEnsemble);
        resultEnsemble = sequenceWorker.work(workingEnsemble);
      }
      applyTraceShifts();

      if (updateTraces) {
        refreshTraceDisplay();
      } else {
        ensembleView.refreshView();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Shifts each trace by offset / velocity when the slider's check is set.
   */
  protected void applyTraceShifts() {
    try {
      if (resultEnsemble == null) {
        return;
      }
      if (!resultEnsemble.dictionary().containsEntry(strings[56], strings[18])) {
        return;
      }
      int offsetIndex = resultEnsemble.dictionary().getEntryIndex(strings[19], strings[26]);

      if (filterSlider.isCheckSelected()) {
        double v = filterSlider.getDoubleValue();
        for (int i = 0; i < resultEnsemble.traceCount(); ++i) {
          FloatArrayWrapper data = resultEnsemble.trace(i).data();
          double off = resultEnsemble.trace(i).header().getDouble(offsetIndex);
          float shift = (float) (1000.0 * (off / v));
          data.addShiftToFirstSampleCoord(0 - shift);
        }
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void refreshTraceDisplay() {
    try {
      double frequency = Tools_Widget.extractDouble(frequencyField, 2000.0, 10.0, 22000.0);
      ensembleView.setTimeRange(true, 0, frequency);
      ensembleView.setEnsemble(0, resultEnsemble);
      ensembleView.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
      ensembleView.updateView();
      GliModel model = RefractionSession2.getInstance().getGliModel();
      if (model.getSelectedPlot() != null) {
        model.getSelectedPlot().compute(processed);
        ensembleView.addOverlay(0, model.getSelectedPlot(), 1000);
      }
      ensembleView.refreshView();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void loadSymbols() {
    try {
      shotSymbols = FileNameChecker.loadPaintable(strings[37], strings[36]);
      receiverSymbols = FileNameChecker.loadPaintable(strings[49], strings[20]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  // ****************************************
  //  Callbacks
  // ****************************************

  /**
   * @param object Object
   * @param value Object
   */
  public void handleGenericObjectListener(Object object, Object value) {
    try {
      GliModel model = RefractionSession2.getInstance().getGliModel();

      if (object == workWidget) {
        statusLabel.setText(" ");
        processed = false;
        if (workWidget.picksChanged) {
          if (workWidget.isValid()) {
            statusLabel.setForeground(Color.BLUE);
            String text = String.format(strings[28], (int) workWidget.getCount());
            statusLabel.setText(text);
          } else {
            statusLabel.setForeground(Color.RED);
            statusLabel.setText(workWidget.getMessage());
          }
          refreshBasemapView(true, false);
        }
        if (workWidget.applyRequested) {
          processed = true;
          if (model.getSelectedPlot() != null) {
            workWidget.copyTo(model.getSelectedPlot(), false);
            workWidget.clear();
            model.storeSelected();
          }
          refreshBasemapView(false, true);
          refreshTraceDisplay();
        }
      }
      if (object == stringList) {
        return;
      }
      if (object == dialWidget) {
        double angle = 180 * dialWidget.angle / Math.PI;
        angleField.setText(Double.toString(angle));
        refreshAll();
      }
      if (object == minWidget) {
        basemapView.getCanvas().getAxisOrientation().setXRange(minWidget.isAutomatic(), minWidget.getMin(), minWidget.getMax());
        basemapView.getCanvas().resetView();
      } else if (object == maxWidget) {
        basemapView.getCanvas().getAxisOrientation().setYRange(maxWidget.isAutomatic(), maxWidget.getMin(), maxWidget.getMax());
        basemapView.getCanvas().resetView();
      } else if (object == traceWidget) {
        ensembleView.setAxisRange(traceWidget.isAutomatic(), traceWidget.getMin(), traceWidget.getMax());
      } else if (object == sequenceWorker) {
        if (sequenceWorker.state.rerunRequested) {
          updateEnsembles(false);
        }
      } else if (object == keyboardHandler) {
        if (keyboardHandler.keyCode == KeyEvent.VK_R) {
          refreshMainView();
          mainPanel.getCanvas().repaint();
        }
      } else if (object == locationWidget) {
        updateSelectedLocation();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent arg0) {
  }

  /**
   * @param obj Object
   */
  public void handleParameterWidgetChanged(Object obj) {
    try {
      if (obj == filterSlider) {
        workWidget.useCorrection = filterSlider.isCheckSelected();
        workWidget.correctionVelocity = filterSlider.getDoubleValue();
        GliModel model = RefractionSession2.getInstance().getGliModel();
        if (model.getSelectedPlot() != null) {
          model.getSelectedPlot().hasDepthCorrection = filterSlider.isCheckSelected();
          model.getSelectedPlot().correctionVelocity = filterSlider.getDoubleValue();
        }

        updateEnsembles(false);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * @param event ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == angleField) {
        refreshAll();
        return;
      } else if (event.getSource() == fileNameField) {
        refreshAll();
        return;
      } else if (event.getSource() == offsetField) {
        refreshAll();
        return;
      } else if (event.getSource() == cancelButton) {
        dispose();
        return;
      } else if (event.getSource() == saveButton) {
        saveModel();
        return;
      }
      else if (event.getSource() == resetButton) {
        GliModel model = RefractionSession2.getInstance().getGliModel();
        model.reset();
        displayEnsemble.clearTraces(true);
        updateEnsembles(true);
        refreshMainView();
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /** String resources */
  private final static String[] strings;

  // Decodes the string table.
  static {
    String[] decoded = new String[59];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0002';
    int position = -1;
    outer: while (true) {
      if (encodedLength == 0) { strings = decoded; break outer; }
      int key = 60;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int chunkKey = key;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (currentMode) {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                strings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\n';
                position = -1;
                break;
            }
            key = 63;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7) {
            case 0:
              mask = 105;
              break;
            case 1:
              mask = 53;
              break;
            case 2:
              mask = 8;
              break;
            case 3:
              mask = 30;
              break;
            case 4:
              mask = 45;
              break;
            case 5:
              mask = 108;
              break;
            default:
              mask = 90;
              break;
          }
          chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
          index++;
        }
      }
    }
  }
}
