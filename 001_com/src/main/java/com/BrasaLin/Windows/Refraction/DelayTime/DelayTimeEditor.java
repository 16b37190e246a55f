package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeParams;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.ASCII.QueryPane;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RenderHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.EditDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.GraphPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.FixedModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.Layer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ElevationStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.NodeType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.OpenDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ProxyNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RefractionModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RenameDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ResultStep;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SessionLoader;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.TreeModel;
import com.BrasaLin.Windows.Wizard.Wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimeEditor
  extends JSplitPane
  implements TabContent, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelListener
{
  RefractionModel wizardState;
  Wizard wizard;
  protected PlotPanel graphView;
  protected PlotPanel secondGraphView;
  protected JTree modelTree;
  protected GraphPanel upperPanel = new GraphPanel(true, false);
  protected GraphPanel lowerPanel = new GraphPanel(false, true);
  protected RenderHandler eventHandler = new RenderHandler();
  protected LayerList layerList = new LayerList(3);
  DelayModel currentModel;
  TreeModel treeModel;
  protected JButton importButton;
  protected ComboStringListWrapper modelList = new ComboStringListWrapper();
  protected boolean updating = true;

  JScrollPane treeScrollPane;

  JButton asciiViewButton;

  JButton wizardButton;

  JButton editButton;

  JButton rebuildButton;

  protected JButton applyButton;

  protected ButtonGroup optionGroup = new ButtonGroup();

  protected JRadioButton timeRadio;

  protected JRadioButton rangeRadio;

  protected JRadioButton fixedRadio;

  protected JLabel statusLabel;

  protected JTextField shiftField;

  protected JTextField valueField;

  protected JTextField fixedValueField;

  protected JTextField timeValueField;

  protected JTextField startField;

  protected JTextField endField;

  protected JCheckBox invertCheck;

  protected JCheckBox enableCheck;

  protected JTextField prefixField;

  protected JCheckBox optionalCheck;

  protected JTextField suffixField;

  protected JRadioButton absoluteRadio;

  protected JRadioButton relativeRadio;

  protected ButtonGroup timeModeGroup;

  protected JTextField sampleRateField;

  protected int itemCount;

  protected int currentIndex;

  protected JComboBox<String> indexCombo;

  protected JCheckBox updateCheck;

  private static final String[] STRINGS;

  // Decodes the encoded UI text table at class load
  static
  {
    String[] decoded = new String[63];
    int count = 0;
    String source = "";
    int sourceLength = ""
      .length();
    char chunkLength = '\u0006';
    int position = -1;
    outer: while (true)
    {
      if (sourceLength == 0) { STRINGS = decoded; break; }
      int key = 122;
      position++;
      String chunk = source.substring(position, position + chunkLength);
      int stage = -1;
      while (true)
      {
        int mode = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int keyValue = key;
        int index = 0;
        while (true)
        {
          if (charCount <= index)
          {
            String text = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = text;
                if ((position += chunkLength) < sourceLength)
                {
                  chunkLength = source.charAt(position);
                  break;
                }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < sourceLength)
                {
                  chunkLength = source.charAt(position);
                  continue outer;
                }
                source = "";
                sourceLength = ""
                  .length();
                chunkLength = '\u0006';
                position = -1;
                break;
            }
            key = 20;
            position++;
            chunk = source.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          char ch = chars[index];
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 37;
              break;
            case 1:
              mask = 36;
              break;
            case 2:
              mask = 124;
              break;
            case 3:
              mask = 77;
              break;
            case 4:
              mask = 87;
              break;
            case 5:
              mask = 102;
              break;
            default:
              mask = 121;
              break;
          }
          chars[index] = (char) (ch ^ (keyValue ^ mask));
          index++;
        }
      }
    }
  }

  @Override
  public String getTitle()
  {
    return STRINGS[46];
  }

  @Override
  public String getSubtitle()
  {
    return STRINGS[13];
  }

  @Override
  public String getDescription2()
  {
    return STRINGS[29];
  }

  @Override
  public boolean isTabEnabled()
  {
    return false;
  }

  public DelayTimeEditor()
  {
    super(1);
    timeRadio = new JRadioButton(STRINGS[44]);
    rangeRadio = new JRadioButton(STRINGS[33]);
    fixedRadio = new JRadioButton(STRINGS[59]);
    statusLabel = new JLabel(" ");
    shiftField = new JTextField(STRINGS[61]);
    valueField = new JTextField(STRINGS[38]);
    fixedValueField = new JTextField(STRINGS[3]);
    timeValueField = new JTextField(STRINGS[19]);
    startField = new JTextField(STRINGS[53]);
    endField = new JTextField(STRINGS[51]);
    invertCheck = new JCheckBox(STRINGS[11]);
    enableCheck = new JCheckBox(STRINGS[5]);
    prefixField = new JTextField("");
    optionalCheck = new JCheckBox(STRINGS[42]);
    suffixField = new JTextField(STRINGS[1]);
    absoluteRadio = new JRadioButton(STRINGS[58]);
    relativeRadio = new JRadioButton(STRINGS[41]);
    timeModeGroup = new ButtonGroup();
    sampleRateField = new JTextField(STRINGS[2]);
    itemCount = 4;
    currentIndex = 0;
    indexCombo = new JComboBox<>();
    updateCheck = new JCheckBox(STRINGS[12]);
    try
    {
      setRightComponent(createRightComponent());
      setLeftComponent(createLeftComponent());
      Messenger.singleton().addListener(this);
      refreshModelList();
      loadSelectedModel();
      layerList.setLayerCount(indexCombo.getSelectedIndex() + 1);
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);
    }
  }

  protected void openAsciiViewer()
    throws Exception
  {
    try
    {
      SharedApplicationData.singleton().getComponentManager().showComponent(QueryPane.class.getName(), STRINGS[54], STRINGS[17], false);
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);
    } }

  protected void loadSelectedModel() {
    String s;
    try
    {
      s = modelList.getSelectedString();
      if (s == null) {
        return;
      }

      if (s.length() < 1) {
        return;
      }

      DelayModel dm = new DelayModel(s);

      setCurrentModel(dm);
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  protected void applyToAllLayers()
  {
    int flag = DelayTimeBase.getFlag();
    try
    {
      int n = layerList.items.size();
      double rate = Tools_Widget.extractDouble(sampleRateField, 1.0E+002, 1.0, 10000.0);
      for (int i = 0; i < n; )
      {
        LayerItem item = layerList.items.get(i);

        item.apply(currentModel, item.upperGraph, item.lowerGraph, item.node, item.pick, relativeRadio
          .isSelected(), rate);

        layerList.layerPlots.get(i).getPlotWidget().update();
        i++;
        if (flag == 0) {
          return;
        }
      }
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);
    } }

  protected void applyNextLayer()
  {
    int flag = DelayTimeBase.getFlag();
    try
    {
      while (true)
      {
        if (currentIndex < 0) {
          currentIndex += 1;
          if (flag == 0) {
            break;
          }
          continue;
        }
        if (currentIndex > indexCombo.getSelectedIndex()) {
          currentIndex = 0;
        }
        break;
      }
      LayerItem item = layerList.items.get(currentIndex);

      double rate = Tools_Widget.extractDouble(sampleRateField, 1.0E+002, 1.0, 10000.0);

      item.apply(currentModel, eventHandler.x1, eventHandler.y1, eventHandler.x2, eventHandler.y2, relativeRadio
        .isSelected(), rate);

      layerList.layerPlots.get(currentIndex).getPlotWidget().update();

      updateVisibleLayers();

      currentIndex += 1;
      upperPanel.plot.getPlotWidget().repaint();
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  public void handleGenericObjectListener(Object source, Object object)
  {
    try
    {
      if (source == modelList)
      {
        if (updating)
        {
          return;
        }

        loadSelectedModel();
      }

      if (source != eventHandler)
      {
        return;
      }

      if (eventHandler.busy)
      {
        return;
      }

      if (eventHandler.dragging) {
        return;
      }

      applyNextLayer();
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);
    }
  }

  void loadSessionModel()
  {
    try
    {
      new SessionLoader(null, STRINGS[23]);

      String s = SharedApplicationData.singleton().v;

      if (!DelayModel.isValid(s)) {
        return;
      }

      DelayModel dm = new DelayModel(s);

      setCurrentModel(dm);
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  protected void setCurrentModel(DelayModel dm)
  {
    try
    {
      if (dm == currentModel) {
        return;
      }

      if (currentModel != null)
      {
        currentModel.close();
      }

      wizard = null;
      wizardState = null;

      currentModel = dm;

      treeModel = new TreeModel(currentModel);

      currentModel.setOption(0, Boolean.valueOf(true));
      currentModel.addListener(this);

      modelTree.setModel(treeModel);

      upperPanel.setModel(dm);
      lowerPanel.setModel(dm);
    } catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  protected void importModelFromDialog() {
    try {
      OpenDialog dialog = new OpenDialog();

      dialog.display();

      if (!dialog.isConfirmed()) {
        return;
      }

      DelayModel dm = new DelayModel(dialog.getSelectedName());

      refreshModelList();
      updating = true;
      modelList.setPreferredSelected(dm.getName());
      updating = false;

      setCurrentModel(dm);
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);
    }
  }

  @Override
  public void stateChanged(ChangeEvent e) {}

  protected void updateVisibleLayers()
  {
    int a1 = DelayTimeBase.getCount();
    try
    {
      ArrayList<LayerItem> visible = new ArrayList();

      for (int n = 0; n <= indexCombo.getSelectedIndex(); )
      {
        LayerItem item = layerList.items.get(n);
        visible.add(item);
        n++;
        if (a1 != 0) {
          return;
        }
      }
      upperPanel.setLayers(visible);
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if (e.getSource() != indexCombo) {
        return;
      }
      currentIndex = 0;
      layerList.setLayerCount(indexCombo.getSelectedIndex() + 1);
      updateVisibleLayers();
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  protected DatabaseConnection getDatabase()
  {
    try
    {
      return RefractionSession2.getSession().getDatabase();
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }

    return null;
  }

  public void handleMessenger(Messenger.Message message, Object source, Object extra)
  {
    try
    {
      if (message == Messenger.Message.ProjectPolygonModified)
      {
        upperPanel.refresh();
        lowerPanel.refresh();
      }
    } catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (importButton == e.getSource()) {
        importModelFromDialog();
        return; }
      if (e.getSource() == asciiViewButton)
      {
        openAsciiViewer();
      }

      if (e.getSource() == wizardButton)
      {
        runModelWizard();
      }

      if (e.getSource() == rebuildButton)
      {
        RefractionSession2.getSession().getDelayTimeData().reset();
        RefractionSession2.getSession().recalculate();
        Messenger.broadcast(
          Messenger.Message.ProjectPolygonModified, this, null);
      }

      if (e.getSource() == updateCheck)
      {
        layerList.setAutoUpdate(updateCheck.isSelected());
      }

      if (e.getSource() == editButton)
      {
        RenameDialog dialog = new RenameDialog(currentModel);

        dialog.display();

        if (dialog.isConfirmed()) {
          String n = dialog.getNewName();
          String old = dialog.getOldName();

          currentModel.rename(n, old);
        }
      }
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  protected JComponent createLeftComponent()
  {
    try
    {
      JTabbedPane pane = new JTabbedPane();

      pane.addTab(STRINGS[34], createTreePanel());

      pane.addTab(STRINGS[52], createLayerPanel());

      return pane;
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }

    return null;
  }

  protected JComponent createRightComponent()
  {
    try
    {
      JTabbedPane pane = new JTabbedPane();

      pane.addTab(STRINGS[9], lowerPanel);
      lowerPanel.plot.getPlotWidget().reset();

      int index = 0;

      layerList = new LayerList(4);
      pane.addTab(STRINGS[7], layerList);

      return pane;
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }

    return null;
  }

  protected JComponent createOptionsPanel()
  {
    try
    {
      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

      optionGroup.add(timeRadio);
      optionGroup.add(rangeRadio);
      optionGroup.add(fixedRadio);

      timeRadio.setSelected(true);

      timeRadio.addActionListener(this);
      rangeRadio.addActionListener(this);
      fixedRadio.addActionListener(this);

      GridLayoutWidget grid = layout.createGridLayoutWidget(3, STRINGS[35], 0);

      int y = 0;

      grid.addSimple(y++, timeRadio, timeValueField);
      grid.addSimple(y++, rangeRadio, valueField);
      grid.addSimple(y++, fixedRadio, fixedValueField);

      timeValueField.setEnabled(timeRadio.isSelected());
      valueField.setEnabled(rangeRadio.isSelected());
      fixedValueField.setEnabled(fixedRadio.isSelected());

      grid = layout.createGridLayoutWidget(0, STRINGS[6], 0);

      y = 0;

      grid.addSimple(y++, new JLabel(STRINGS[8]), startField);
      grid.addSimple(y++, new JLabel(STRINGS[47]), endField);

      String s = STRINGS[15];

      LinearLayoutWidget layout2 = layout.createVertical(0, STRINGS[4], 0);

      layout2.addComponent(new JLabel(s, 0), 0);
      layout2.addComponent(enableCheck, 0);
      enableCheck.setSelected(true);
      layout2.addHorzPair(new JLabel(STRINGS[31]), 0, prefixField, 10);

      s = STRINGS[48];

      LinearLayoutWidget layout3 = layout.createVertical(0, STRINGS[20], 0);

      layout3.addComponent(new JLabel(s, 0), 0);
      layout3.addComponent(optionalCheck, 0);
      optionalCheck.setSelected(false);
      layout3.addHorzPair(new JLabel(STRINGS[37]), 0, suffixField, 10);

      layout.addHorzPair(new JLabel(STRINGS[30]), 0, shiftField, 10);

      layout.addComponent(invertCheck, 0);

      applyButton = layout.createButton(STRINGS[39], this, 0);

      layout.addComponent(statusLabel, 0);

      layout.addStretch(10);

      return layout;
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }

    return null;
  }

  protected JComponent createLayerPanel()
  {
    int a1 = DelayTimeBase.getFlag();
    try
    {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

      int n = 1;
      while (true)
      {
        if (n <= itemCount)
        {
          String s = Integer.toString(n) + STRINGS[14];
          indexCombo.addItem(s);
          n++;
          if (a1 == 0) {
            break;
          }
          continue;
        }
        indexCombo.setSelectedIndex(2);
        indexCombo.addItemListener(this);
        layout.addComponent(indexCombo, 0);
        layout.addComponent(updateCheck, 0);
        updateCheck.setSelected(true);
        updateCheck.addActionListener(this);
        break;
      }

      String s = STRINGS[27];
      GridLayoutWidget grid = layout.createGridLayoutWidget(3, s, 0);
      int y = 0;

      grid.addSimple(y++, absoluteRadio, relativeRadio);
      grid.addSimple(y++, new JLabel(STRINGS[24]), sampleRateField);
      timeModeGroup.add(absoluteRadio);
      timeModeGroup.add(relativeRadio);
      relativeRadio.setSelected(true);

      Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

      panel.add(layout, STRINGS[28]);

      return panel;
    } catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }

    return null;
  }

  protected JComponent createTreePanel()
  {
    try
    {
      JSplitPane splitPane = new JSplitPane(0);

      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

      LinearLayoutWidget lay2 = layout.createHorizontal(0, STRINGS[60], 0);

      lay2.addComponent(modelList, 10);
      modelList.listener().addListener(this);

      importButton = lay2.createButton(STRINGS[32], this, 0);

      LinearLayoutWidget buttons = LinearLayoutWidget.horz(0, null);

      asciiViewButton = buttons.createButton(STRINGS[56], this, 1);

      wizardButton = buttons.createButton(STRINGS[10], this, 1);

      editButton = buttons.createButton(STRINGS[16], this, 1);

      rebuildButton = buttons.createButton(STRINGS[49], this, 0);

      layout.addComponent(buttons, 0);

      JLabel note1 = new JLabel(STRINGS[21], 2);

      note1.setForeground(Color.blue);
      note1.setBorder(BorderFactory.createRaisedBevelBorder());
      layout.addComponent(note1, 0);

      JLabel note2 = new JLabel(STRINGS[45], 2);
      note2.setForeground(Color.blue);
      note2.setBorder(BorderFactory.createRaisedBevelBorder());

      layout.addComponent(note2, 0);

      DelayModel dm = new DelayModel();

      TreeModel tm = new TreeModel(dm);

      modelTree = new JTree();

      modelTree.setModel(tm);

      modelTree.addMouseListener(this);

      treeScrollPane = new JScrollPane(modelTree);

      layout.addComponent(treeScrollPane, 10);

      splitPane.setTopComponent(layout);

      splitPane.setBottomComponent(upperPanel);
      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerLocation(0.5D);

      upperPanel.plot.getPlotWidget().reset();

      upperPanel.plot.getPlotWidget().setEventHandler(eventHandler);
      eventHandler.addListener(this);
      return splitPane;
    } catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
    return null;
  }

  protected void refreshModelList() {
    try
    {
      updating = true;
      ArrayList<String> slist = DelayModel.loadNames();

      modelList.setStringArray(slist);
      updating = false;
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    } }

  protected void runModelWizard() {
    int a1 = DelayTimeBase.getCount();
    try
    {
      if (wizard == null)
      {
        wizardState = new RefractionModel(currentModel);

        ArrayList<Wizard.WizardStep> steps = new ArrayList();
        ElevationStep es = new ElevationStep(wizardState);
        LayerModelPage mp = new LayerModelPage(wizardState);

        FixedModelPage fixp = new FixedModelPage(wizardState);
        ResultStep result = new ResultStep(wizardState);
        steps.add(new Wizard.WizardStep(es, STRINGS[40], STRINGS[55]));
        steps.add(new Wizard.WizardStep(mp, STRINGS[50], STRINGS[0]));
        steps.add(new Wizard.WizardStep(fixp, STRINGS[25], STRINGS[26]));
        steps.add(new Wizard.WizardStep(result, STRINGS[62], STRINGS[18]));
        wizard = new Wizard(steps, STRINGS[36], 600, 550);
        if (a1 != 0)
        {
          wizardState.prepare();
          wizardState.show();
        }
      }
      else
      {
        wizardState.prepare();
        wizardState.show();
      }

      wizard.run();

      if (!wizard.completed) {
        return;
      }

      wizardState.calculate();

      lowerPanel.setModel(currentModel);
      upperPanel.setModel(currentModel);

      currentModel.rename(wizardState.name, wizardState.name);

      RefractionSession2.getSession().getProject().getLog().addWithTime(STRINGS[43] + wizardState.name);

      RefractionSession2.getSession().getProject().getLog().add(wizardState.getPickTable());

      RefractionSession2.getSession().getProject().getLog().add(wizardState.getStaticTable());

      RefractionSession2.getSession().getProject()
        .getLog().add(wizardState.getOffsetTable());

      if (wizardState.shiftMode == DelayTimeParams.ShiftType.ZeroMean)
      {
        RefractionSession2.getSession().getProject().getLog().add(STRINGS[22]);
      }

      if (wizardState.shiftMode == DelayTimeParams.ShiftType.TieToAnother)
      {
        RefractionSession2.getSession().getProject().getLog().add(STRINGS[57] + wizardState.tieTarget);
      }

      RefractionSession2.getSession().getProject().getLog().save();
      return;
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);

      return;
    }
  }

  @Override
  public void expandAllRows(Object source, String methodName)
  {
    int a1 = DelayTimeBase.getCount();
    try
    {
      modelTree.setModel(treeModel);

      int r = modelTree.getRowCount();
      for (int n = 0; n < r; )
      {
        modelTree.expandRow(n);
        n++;
        if (a1 != 0) {
          return;
        }
      }
    }
    catch (Exception ee)
    {
      ExceptionMonitor.add(ee);
    }
  }

  @Override
  public void mouseClicked(MouseEvent evt) {
    try
    {
      Point point = evt.getLocationOnScreen();
      point = evt.getPoint();

      ModelNode mn = null;

      TreePath tpath = modelTree.getClosestPathForLocation(point.x, point.y);

      Object obj = tpath.getLastPathComponent();
      if (obj == null) {
        return;
      }

      if ((obj instanceof ModelNode))
      {
        mn = (ModelNode)obj;
      }

      if ((obj instanceof ProxyNode))
      {
        ProxyNode proxy = (ProxyNode)obj;
        mn = proxy.getTarget();
      }

      if (mn == null) {
        return;
      }

      if ((mn.getNodeType() != NodeType.Elevation) && (mn.getNodeType() != NodeType.Velocity))
      {
        return;
      }

      EditDialog dialog = new EditDialog(
        mn, currentModel);

      dialog.display();

      if (!dialog.isConfirmed()) {
        return;
      }

      double value = dialog.getValue();

      Layer layer = mn.getLayer();

      DelayTimeSettings settings = dialog.getSettings();

      currentModel.updateDelay(settings, layer, mn, value);

      lowerPanel.plot.repaint();
      upperPanel.plot.repaint();

      applyToAllLayers();

      currentModel.select(currentModel.getName(), true);
    }
    catch (Exception ee) {
      ExceptionMonitor.add(ee);
    }
  }

  @Override
  public void mousePressed(MouseEvent arg0) {}

  @Override
  public void mouseReleased(MouseEvent arg0) {}

  @Override
  public void mouseEntered(MouseEvent arg0) {}

  @Override
  public void mouseExited(MouseEvent arg0) {}
}
