package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
  {
  protected GenericObjectListener changeListener;
  protected JTextField minValueField;
  protected JTextField maxValueField;  
  protected ComboStringListWrapper typeCombo;
  protected ComboStringListWrapper itemCombo;  
  protected JButton actionButton;
  protected JCheckBox flagCheckBox;
  
  protected ParameterTree parameters;
  
  
  public GenericObjectListener getChangeListener() { return changeListener; }
  
  public EnsembleSettingsWidget(int columnCount, String title, ParameterTree parameters) 
    {
    super(Direction.Vertical, columnCount, title);
    int []codes = HeaderSelectWidget.getCodes();
    
    changeListener = new GenericObjectListener();
    
    minValueField = new JTextField("");
    maxValueField = new JTextField("");
    
    typeCombo = new ComboStringListWrapper(s(14));
    itemCombo = new ComboStringListWrapper(s(4));
    actionButton = new JButton(s(12));
    
    try
      {
      RefractionSession2 session = RefractionSession2.getInstance();
      this.parameters = parameters;
      
      flagCheckBox = new JCheckBox(s(24));
      addComponent(flagCheckBox, 0);

      GridLayoutWidget gridLayout = createGridLayoutWidget(columnCount, 0);
      int row = 0;
            
      gridLayout.addSimple(row++, new JLabel(s(20)), typeCombo);
      gridLayout.addSimple(row++, new JLabel(s(7)), itemCombo);
      gridLayout.addSimple(row++, new JLabel(s(11)), minValueField);
      gridLayout.addSimple(row++, new JLabel(s(16)), maxValueField);
      gridLayout.addSimple(row++, new JLabel(" "), actionButton);
            
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      
      typeCombo.listener().addListener(this);
      itemCombo.listener().addListener(this);      
      minValueField.addActionListener(this);
      maxValueField.addActionListener(this);
      flagCheckBox.addActionListener(this);  
      

      ArrayList<String> types = new ArrayList();
      types.add(s(15));      
      types.add(s(21));
      types.add(s(22));
      typeCombo.setStringArray(types);      
      typeCombo.setPreferredSelected(this.parameters.string_get(s(6), s(8)));
      
      String strType = typeCombo.getSelectedString();
      ArrayList<String> names;
      
      if (strType.equalsIgnoreCase(s(22)) == true)
        {
        names = session.getModel().traceTable().columns();
        if (codes != null)
          names = session.getModelSet().getNamesFor(strType);
        }
      else
        {
        names = session.getModelSet().getNamesFor(strType);
        }
      
      itemCombo.setStringArray(names);
      itemCombo.setPreferredSelected(this.parameters.string_get(s(19), s(9)));
      minValueField.setText(this.parameters.string_get(s(18), ""));
      maxValueField.setText(this.parameters.string_get(s(10), s(17)));
      flagCheckBox.setSelected(this.parameters.bool_get(s(2), false));
      
      
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }
  
  public void setFlagSelected(boolean selected)
    {
    try
      {
      flagCheckBox.setSelected(selected);
      parameters.bool_put(s(2), flagCheckBox.isSelected());
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }  
  
  public void saveToParameters()
    {
    try
      {
      parameters.string_put(s(0), typeCombo.getSelectedString());
      parameters.string_put(s(5), itemCombo.getSelectedString());
      parameters.double_put(s(1), Tools_Widget.extractDouble(minValueField, 0.0, -1.0E20, 1.0E20));
      parameters.double_put(s(3), Tools_Widget.extractDouble(maxValueField, 0.0, -1.0E20, 1.0E20));
      parameters.bool_put(s(23), flagCheckBox.isSelected());
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }
  
  protected void saveAndBroadcast()
    {
    try
      {
      saveToParameters();
      changeListener.broadcast(this, null);
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }
  
  @Override
  public void actionPerformed(ActionEvent e) 
    {
    try
      {
      saveAndBroadcast();
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }
    }

  public void handleGenericObjectListener(Object sender, Object payload) 
    {
    int []codes = HeaderSelectWidget.getCodes();
    try
      {
      RefractionSession2 session = RefractionSession2.getInstance();

      if (sender == typeCombo)
        {
        String strType = typeCombo.getSelectedString();

        ArrayList<String> names;
        
        if (strType.equalsIgnoreCase(s(13)) == true)
          {
          names = session.getModel().traceTable().columns();
          if (codes != null)
            names = session.getModelSet().getNamesFor(strType);
          }
        else
          {
          names = session.getModelSet().getNamesFor(strType);
          }

        itemCombo.setStringArray(names);
        }
      
      saveAndBroadcast();
      }
    catch (Exception ee)
      {
      ExceptionMonitor.add(ee);
      }    
    }  
  
  
  private static final String[] stringTable;
  static
    {
    String[] table = new String[25];
    int index = unpack("", '\u0005', 25, table, 0);
    unpack("", '\u0002', 7, table, index);
    stringTable = table;
    }

  // Entries are XOR-coded with the key and a seven-step mask; every entry after the first is preceded by its length.
  private static int unpack(String packed, char firstLength, int key, String[] table, int index)
    {
    int[] mask = { 100, 39, 72, 46, 73, 118, 49 };
    int codeLength = firstLength;
    int phase = -1;
    if (packed.isEmpty()) return index;
    while (true)
      {
      phase++;
      char[] digits = packed.substring(phase, phase + codeLength).toCharArray();
      for (int i = 0; i < digits.length; i++)
        digits[i] = (char) (digits[i] ^ (key ^ mask[i % 7]));
      table[index++] = new String(digits).intern();
      phase += codeLength;
      if (phase >= packed.length())
        return index;
      codeLength = packed.charAt(phase);
      }
    }

private static String s(int i) { return stringTable[i]; }
  }
