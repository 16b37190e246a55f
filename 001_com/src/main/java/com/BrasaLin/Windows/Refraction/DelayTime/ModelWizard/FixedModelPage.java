package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FixedModelPage extends LinearLayoutWidget implements
    ItemListener, ActionListener, WizardPage
  {
  protected RefractionModel model;
  protected JComboBox<String> typeCombo;
  protected JPanel cardPanel;
  protected CardLayout cardLayout;
  protected JTextField heightField;
  
  protected LinearLayoutWidget elevationPanel;
  protected JTextField elevationField;
  protected JTextField offsetField;
  protected LinearLayoutWidget depthPanel;
  protected JTextField altitudeField;
  protected JTable dataTable;
  protected JTable layerTable;
  
  public FixedModelPage(RefractionModel model)
    {
    super(Direction.Vertical, 0, null);
    
    //
    // Construct the page components
    //
    cardPanel = new JPanel();
    cardLayout = new CardLayout();
    elevationField = new JTextField(labels[2]);
    offsetField = new JTextField("");
    altitudeField = new JTextField(labels[4]);
    dataTable = new JTable();
    layerTable = new JTable();
    try
      {
      this.model = model;
      
      //
      // Input Data Table
      //
      addComponent(new JLabel(labels[6]), 0);
      dataTable.setShowGrid(true);
      dataTable.setGridColor(Color.LIGHT_GRAY);
      dataTable.setModel(new TableModelAdapter(model.dataRows));
      addComponent(new JScrollPane(dataTable), 11);
      
      //
      // Layer Selection Table
      //
      addComponent(new JLabel(labels[8]), 0);
      layerTable.setShowGrid(true);
      layerTable.setGridColor(Color.LIGHT_GRAY);
      layerTable.setModel(new TableModelAdapter(model.layerRows));
      addComponent(new JScrollPane(layerTable), 11);

      //
      // Card Panel
      //
      cardPanel.setLayout(cardLayout);
      
      {
      //
      // Layout Widgets
      //
      elevationPanel = new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 0, null);
      depthPanel = new LinearLayoutWidget(
          LinearLayoutWidget.Direction.Vertical, 0, null);
      
      //
      // Fields
      //
      elevationField = elevationPanel.createSubTextField(labels[5],
          labels[10], null);
      
      offsetField = elevationPanel.createSubTextField(labels[0],
          "", null);
      elevationPanel.addStretch(10);
      
      altitudeField = depthPanel.createSubTextField(labels[11],
          "", null);
      depthPanel.addStretch(10);
      }
      
      //
      // Model Type Combo
      //
      createGapLabel(14);
      {
      typeCombo = createSubComboBox(labels[3], this);
      for(RefractionModel.FixedDelayType atype : RefractionModel.FixedDelayType.values())
        {
        typeCombo.addItem(atype.Description);
        }
      typeCombo.setSelectedIndex(0);
      }
      
      {
      cardPanel.add(depthPanel, RefractionModel.FixedDelayType.FixedElevation.Description);
      cardPanel.add(elevationPanel, RefractionModel.FixedDelayType.FixedDepth.Description);
      addComponent(cardPanel, 10);
      
      heightField = createSubTextField(labels[7], labels[9], null);
      
      createGapLabel(14);
      
      }
      
      RefractionSession2.initialize();
      cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
      }
    
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  @Override
  public void onEnter()
    {
    try
      {
      dataTable.setModel(new TableModelAdapter(model.dataRows));
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  @Override
  public void actionPerformed(ActionEvent e)
    {
    }
  
  protected void applyModel()
    {
    try
      {
      applySettings();
      FileNameChecker.validateRange(model.sourceName, -888.0, 888.0);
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
  public void applySettings()
    {
    try
      {
      int index = typeCombo.getSelectedIndex();
      model.fixedDelayType = RefractionModel.FixedDelayType.values()[index];
      
      model.height = Tools_Widget.extractDouble(heightField, 200, 10.0, 999999.0);
      model.fixedElevation = Tools_Widget.extractDouble(elevationField, 200, -999999.0, 999999.0);
      model.offset = Tools_Widget.extractDouble(offsetField, 0, 0.0, 999999.0);
      model.altitude = Tools_Widget.extractDouble(altitudeField, 0, -999999.0, 999999.0);
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  @Override
  public void reset()
    {
    try
      {
      //
      // Fill in the input data table
      //
      dataTable.setModel(new TableModelAdapter(model.dataRows));
      
      //
      // Fill in the layer table
      //
      layerTable.setModel(new TableModelAdapter(model.layerRows));
      
      ArrayList<String> list = FileNameChecker.listFileNames(labels[1]);
      Collections.sort(list);
      }
    catch(Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  
  // Labels are stored XOR-encoded in two packed strings and decoded at class load
  private static final String[] labels;
  static
    {
    String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = ')';
    int position = -1;
    int key = 109;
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
            mask = 100;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 73;
            break;
          case 3:
            mask = 99;
            break;
          case 4:
            mask = 91;
            break;
          case 5:
            mask = 38;
            break;
          default:
            mask = 34;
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
      chunkLength = '\u0003';
      position = -1;
      key = 34;
      secondPart = true;
      }
    labels = decoded;
    }
  
  }
