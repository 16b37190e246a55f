package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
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

public class LayerModelPage extends LinearLayoutWidget implements ItemListener,
    ActionListener, WizardPage
  {
  protected RefractionModel model;
  protected JComboBox<String> typeCombo;  
  
  protected javax.swing.JPanel cardPanel = new JPanel();
  protected CardLayout cardLayout = new CardLayout();
  
  protected GridLayoutWidget surfaceGrid;
  protected JTextField primaryField;
  protected JTextField secondaryField;
  
  protected GridLayoutWidget layerGrid;
  protected JComboBox<String> materialCombo;
  protected JCheckBox enableCheck;
  protected JTextField speedField;
  protected JTextField extraField;
  protected boolean enabled;
  
  protected LinearLayoutWidget fixedDepthPanel;
  protected JTextField elevationField;
  
  protected LinearLayoutWidget fixedElevationPanel;
  protected JTextField depthField;
  protected JTable dataTable;
  
  public LayerModelPage(RefractionModel model)
    {
    super(Direction.Vertical, 3, null);
    
    //
    // Construct the page components
    //
    primaryField = new JTextField(labels[10]);
    secondaryField = new JTextField(labels[7]);
    materialCombo = new JComboBox<>();
    enableCheck = new JCheckBox(labels[1]);
    speedField = new JTextField(labels[15]);
    extraField = new JTextField(labels[5]);
    enabled = false;
    elevationField = new JTextField(labels[3]);
    depthField = new JTextField(labels[6]);
    dataTable = new JTable();
    int row;    
    try
      {
      this.model = model;
      
      // 
      // Model Table
      //
      addComponent(new JLabel(labels[12]), 0);
      dataTable.setShowGrid(true);
      dataTable.setGridColor(Color.LIGHT_GRAY);
      dataTable.setModel(new TableModelAdapter(model.dataRows));
      addComponent(new JScrollPane(dataTable), 11);

      //
      // Card Panel
      //
      cardPanel.setLayout(cardLayout);
      
      {
      //
      // Surface Panel
      //
      surfaceGrid = new GridLayoutWidget(0, null);
            
      row = 0;
      surfaceGrid.addSimple(row++, new JLabel(labels[16]), primaryField);
      surfaceGrid.addSimple(row++, new JLabel(labels[0]), secondaryField);
      surfaceGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
      
      //
      // Layer Panel
      //
      layerGrid = new GridLayoutWidget(0, null);

      //
      // Fixed Depth Panel
      //
      fixedDepthPanel = new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 0, null);
      fixedElevationPanel = new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 0, null);
      
      //
      // Fixed Depth Fields
      //
      elevationField = fixedDepthPanel.createSubTextField(labels[13],
          labels[2], null);
      fixedDepthPanel.addStretch(10);

      //
      // Fixed Elevation Panel
      //
      depthField = fixedElevationPanel.createSubTextField(labels[9],
          "", null);
      fixedElevationPanel.addStretch(10);
      
      //
      // Layer Grid
      //
      row = 0;
      layerGrid.addSimple(row++, new JLabel(labels[8]), materialCombo);
      layerGrid.addSimple(row++, new JLabel(" "), enableCheck);
      layerGrid.addSimple(row++, new JLabel(labels[14]), speedField);
      layerGrid.addSimple(row++, new JLabel(labels[4]), extraField);
      layerGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
      enableCheck.setSelected(false);
      enableCheck.addActionListener(this);
      speedField.setEnabled(enableCheck.isSelected());
      extraField.setEnabled(enableCheck.isSelected());
        
      }
      
      //
      // Model Type Combo
      //
      createGapLabel(10);
      {
      typeCombo = createSubComboBox(labels[11], this);
      for(RefractionModel.LayerDelayType atype : RefractionModel.LayerDelayType.values())
        {
        typeCombo.addItem(atype.Description);
        }
      typeCombo.setSelectedIndex(0);
      }

      cardPanel.add(fixedElevationPanel,
          RefractionModel.LayerDelayType.FixedElevation.Description);
      cardPanel.add(fixedDepthPanel,
          RefractionModel.LayerDelayType.FixedDepth.Description);
      cardPanel.add(layerGrid, 
          RefractionModel.LayerDelayType.LayerSurface.Description);
      cardPanel.add(surfaceGrid,
          RefractionModel.LayerDelayType.Surface.Description);
      addComponent(cardPanel, 10);
           
      cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  @Override
  public void actionPerformed(ActionEvent e)
    {
    try 
      {
      
      if(e.getSource()==enableCheck){
        //
        // Keep the values typed so far before the fields are reset
        //
        if(enabled){
          model.speed = Tools_Widget.extractDouble(speedField, 100.0, 1.0, 999999.0);
          model.extra = Tools_Widget.extractDouble(extraField, 0.0, -9999.0, 999999.0);
        }
        if(enableCheck.isSelected()){
          speedField.setText(Double.toString(model.speed));
          extraField.setText(Double.toString(model.extra));
          enabled = true;
        }else{
          speedField.setText(labels[5]);
          extraField.setText(labels[5]);
          enabled = false;
        }
        speedField.setEnabled(enableCheck.isSelected());
        extraField.setEnabled(enableCheck.isSelected());
      }
          
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  @Override
  public void onEnter(){
    try
      {
      //
      // Reload table data
      //
      dataTable.setModel(new TableModelAdapter(model.dataRows));
      
      //
      // Reload Layer names
      //
      materialCombo.removeAllItems();
    
      DelayModel dmodel = model.getDelayModel();
      for(int i =0,c=dmodel.layerCount()-1;i<c;i++)
        {
        Layer layer = dmodel.getLayer(i);
        String name = layer.getName();
        materialCombo.addItem(name);
        }
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  @Override
  public void itemStateChanged(ItemEvent e)
    {
    try
      {
      cardLayout.show(cardPanel, (String)typeCombo.getSelectedItem());
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  @Override
  public GenericObjectListener getListener()
    {
    return null;
    }
  
  @Override
  public boolean validatePage()
    {
    return true;
    }
  
  @Override
  public void applySettings(){
    try{
    
      //
      // Layer Delay type
      //
      int index = typeCombo.getSelectedIndex();
      model.layerDelayType = RefractionModel.LayerDelayType.values()[index];
      
      model.layerElevation = Tools_Widget.extractDouble(elevationField, 200, -999999.0, 999999.0);
      model.depth = Tools_Widget.extractDouble(depthField, 0, -999999.0, 999999.0);
      
      model.material = 1 + materialCombo.getSelectedIndex();
      model.layerEnabled = enableCheck.isSelected();
      model.speed = Tools_Widget.extractDouble(speedField, 100.0, 1.0, 999999.0);
      model.extra = Tools_Widget.extractDouble(extraField, 0, 0.0, 999999.0);
      
      model.primary = Tools_Widget.extractDouble(primaryField, 100.0, 1.0, 999999.0);
      model.secondary = Tools_Widget.extractDouble(secondaryField, 0, 0.0, 999999.0);
      }catch(Exception ex){
        ExceptionMonitor.add(ex);
        }
    }
  
  @Override
  public void reset(){
    try{
      //
      // Fill in the input data table
      //
      dataTable.setModel(new TableModelAdapter(model.dataRows));
      }catch(Exception ex){
        ExceptionMonitor.add(ex);
        }
    }
  
  // Labels are stored XOR-encoded in two packed strings and decoded at class load
  private static final String[] labels;
  
  static
    {
    String[] decoded = new String[17];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = '\u000e';
    int position = -1;
    int key = 93;
    boolean secondPart = false;
    while(true)
      {
      if (packedLength == 0) break;
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      for(int index = 0; index < chars.length; index++)
        {
        int mask;
        switch(index % 7)
          {
          case 0:
            mask = 74;
            break;
          case 1:
            mask = 69;
            break;
          case 2:
            mask = 22;
            break;
          case 3:
            mask = 76;
            break;
          case 4:
            mask = 29;
            break;
          case 5:
            mask = 15;
            break;
          default:
            mask = 96;
            break;
          }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if(position < packedLength)
        {
        chunkLength = packed.charAt(position);
        continue;
        }
      if(secondPart)
        {
        break;
        }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0016';
      position = -1;
      key = 116;
      secondPart = true;
      }
    labels = decoded;
    }
  
  }
