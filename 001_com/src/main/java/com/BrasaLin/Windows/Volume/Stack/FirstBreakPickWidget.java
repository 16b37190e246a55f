package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.ProgressGuard;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.Well.WellLogFactory;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FirstBreakPickWidget extends LinearLayoutWidget
   implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
   protected GenericObjectListener broadcaster = new GenericObjectListener();
   protected JCheckBox             enableCheckBox;
   protected ComboStringListWrapper sourceCombo;
   protected JButton               reloadButton;
   
   protected ComboStringListWrapper   xColumnCombo;
   protected ComboStringListWrapper   yColumnCombo;
   protected ComboStringListWrapper   valueColumnCombo;
   
   protected SliderWidget    offsetSlider;
   protected SliderWidget    velocitySlider;
   protected ModeSelectorWidget modeWidget;
   protected JButton applyButton;
   protected Table_Abstract dataTable;
   protected String valueColumnName;
   protected SurfaceInterpolator interpolator;
   
   public GenericObjectListener getBroadcaster() { 
      return broadcaster;
   }
        
   
   public FirstBreakPickWidget()
   {
      super(Direction.Vertical, 3, null);
      enableCheckBox = new JCheckBox(stringTable[18]);
      sourceCombo = new ComboStringListWrapper();
      reloadButton = new JButton(stringTable[2]);
      xColumnCombo = new ComboStringListWrapper();
      yColumnCombo = new ComboStringListWrapper();
      valueColumnCombo = new ComboStringListWrapper();
      
      try{
         // title label
         JLabel firstBreakPickLabel = new JLabel(stringTable[23]);
         firstBreakPickLabel.setBorder(BorderFactory.createRaisedBevelBorder());
         addComponent(firstBreakPickLabel, 0);
         
         createGapLabel(12);
         addComponent(enableCheckBox, 0);
         enableCheckBox.addActionListener(this);
         
         {
            //------------------------------------------------------
            //  Source selection
            //------------------------------------------------------
            GridLayoutWidget gridWidget = createGridLayoutWidget(0, stringTable[15], 0);
            int i = 0;
            gridWidget.addSimple(i++, new JLabel(stringTable[0]), sourceCombo);
            gridWidget.addSimple(i++, new JLabel(" "), reloadButton);
            reloadButton.addActionListener(this);
            
            //------------------------------------------------------
            //  Column selectors
            //------------------------------------------------------
            gridWidget.addSimple(i++, new JLabel(stringTable[11]), xColumnCombo);
            gridWidget.addSimple(i++, new JLabel(stringTable[17]), yColumnCombo);
            gridWidget.addSimple(i++, new JLabel(stringTable[1]), valueColumnCombo);
            
            sourceCombo.listener().addListener(this);
            xColumnCombo.listener().addListener(this);
            yColumnCombo.listener().addListener(this);
            valueColumnCombo.listener().addListener(this);
            xColumnCombo.setPreferredSelected(stringTable[13]);
            yColumnCombo.setPreferredSelected(stringTable[16]);
            valueColumnCombo.setPreferredSelected(stringTable[25]);
         }         
      
         offsetSlider = new SliderWidget(this, null, stringTable[20], 0, 500.0, 0.0, 4000.0);
         addComponent(offsetSlider, 0);
         
         modeWidget = new ModeSelectorWidget(Direction.Vertical, stringTable[7], stringTable[5], stringTable[24], stringTable[14]);
         modeWidget.setSelectedIndex(1);
         addComponent(modeWidget, 0);
         modeWidget.getChangeListener().addListener(this);
      
         velocitySlider = new SliderWidget(this, null, stringTable[8], 0, 10000.0, 100.0, 15000.0);
         addComponent(velocitySlider, 0);
         
         applyButton = createButton(stringTable[12], this, 0);
                  
         addStretch(10);
         
         Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
         
         loadSourceList();
      }catch(Exception ex){ ExceptionMonitor.add(ex);} 
   }
   
   protected DatabaseConnection getDataSource()
   {
      return VolumeManager.getInstance().getDatabase();
   }
    
   public void updateEnsembleHeaders(Ensemble ensemble, String headerName)
   {
      String key = StackPanel.getKey();
      try
      {
         if (!enableCheckBox.isSelected())
            return;
         if (ensemble == null)
            return;
         
         if (interpolator==null)
            buildInterpolator();
         if (interpolator == null)
            return;

         boolean refractionStatics = false;
         ProgressGuard tomographySession = RefractionSession2.getInstance().getStack().getProgressGuard();
         if (modeWidget.getSelectedIndex() == 1 && tomographySession!=null && tomographySession.count()>0)
            refractionStatics = true;
         
         boolean addStaticShift = false;
         if (modeWidget.getSelectedIndex() == 2)
            addStaticShift = true;
         
         //--------------------------------------------
         //  Configure plot data
         //--------------------------------------------
         EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
         pickPlotData.clear();
         pickPlotData.add(headerName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
         
         //---------------------------------------------------
         //  Create new table values
         //---------------------------------------------------
         EnsembleHeaderDictionary dictionary = ensemble.dictionary();
         int timeHeaderNumber = dictionary.addEntry(stringTable[21], headerName, DataType.Float);
         int tableTimeHeaderNumber = ensemble.dictionary().addEntry(stringTable[21], stringTable[22], DataType.Float);
         
         //--------------------------------------------------------
         //  Initialize time to null values
         //--------------------------------------------------------
         for (int i=0; i<ensemble.traceCount(); i++)
         {
            ensemble.trace(i).header().putFloat(timeHeaderNumber, (float)-9999.0);
            ensemble.trace(i).header().putFloat(tableTimeHeaderNumber, (float)-9999.0);
         }
         
         // table column lookups; the results are not used here
         dataTable.column_indexOfColumn("");
         dataTable.column_indexOfColumn("");
         dataTable.column_indexOfColumn("");
         
         {//--------------------------------------------------------------------
            if (!ensemble.dictionary().containsEntry(stringTable[21], stringTable[19])) return;
            if (!ensemble.dictionary().containsEntry(stringTable[21], stringTable[10])) return;

            int timeTableColumn = ensemble.dictionary().getEntryIndex(stringTable[21], stringTable[19]);        
            int tableDistanceColumn = ensemble.dictionary().getEntryIndex(stringTable[21], stringTable[10]);
            double timeOffset = offsetSlider.getDoubleValue();
            double mstSpeed = velocitySlider.getDoubleValue();
            
            for (int i=0; i<ensemble.traceCount(); i++)
            {
               Column_Abstract traceHeader = ensemble.trace(i).header();
               double x = traceHeader.getDouble(timeTableColumn);
               double y = traceHeader.getDouble(tableDistanceColumn);
               if (key != null) return;
               
               if (refractionStatics)
                  mstSpeed = tomographySession.velocityAt(x, y, timeOffset);
            
               //------------------------------------------------------------------
               //  Compute pick time from the interpolated value
               //------------------------------------------------------------------
               double value = interpolator.valueAt(x, y);
               double result = timeOffset - (2000.0 * value/mstSpeed);
               if (addStaticShift)result = timeOffset + value;
               
               traceHeader.putDouble(tableTimeHeaderNumber, value);
               traceHeader.putDouble(timeHeaderNumber, result);
            }//next trace
         }//---------------------------------------------------------------------
         
         
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   
   
   
   
   public void interpolateFromTable(Ensemble ensemble, String headerName)
   {
      String key = StackPanel.getKey();
      try
      {
         if (ensemble == null)
            return;
         
         //--------------------------------------------
         //  Configure plot data
         //--------------------------------------------
         EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
         pickPlotData.clear();
         pickPlotData.add(headerName, Color.black, 3, Java2D_PointSymbol.FilledSquare);
         
         //---------------------------------------------------
         //  Create new table values
         //---------------------------------------------------
         EnsembleHeaderDictionary dictionary = ensemble.dictionary();
         int timeHeaderNumber = dictionary.addEntry(stringTable[4], headerName, DataType.Float);
         int tableTimeHeaderNumber = ensemble.dictionary().addEntry(stringTable[21], stringTable[9], DataType.Float);
         int columnHeaderNumber = ensemble.dictionary().addEntry(stringTable[21], valueColumnName, DataType.Float);
         
         //--------------------------------------------------------
         //  Initialize time to null values
         //--------------------------------------------------------
         for (int i=0; i<ensemble.traceCount(); i++)
         {
            ensemble.trace(i).header().putFloat(timeHeaderNumber, (float)-9999.0);
            ensemble.trace(i).header().putFloat(tableTimeHeaderNumber, (float)-9999.0);
            ensemble.trace(i).header().putFloat(columnHeaderNumber, (float)-9999.0);
         }
         
         
         if (!enableCheckBox.isSelected())
            return;         
         if (dataTable == null)
            return;         
         if (dataTable.row_count() < 1)
            return;         
         int xColumn = dataTable.column_indexOfColumn("");
         int yColumn = dataTable.column_indexOfColumn("");
         int aColumn = dataTable.column_indexOfColumn("");
         int sColumn = dataTable.column_indexOfColumn(valueColumnName);
         
         {//--------------------------------------------------------------------
            if (!ensemble.dictionary().containsEntry(stringTable[21], stringTable[19])) return;
            if (!ensemble.dictionary().containsEntry(stringTable[21], stringTable[10])) return;

            int timeTableColumn = ensemble.dictionary().getEntryIndex(stringTable[21], stringTable[19]);        
            int tableDistanceColumn = ensemble.dictionary().getEntryIndex(stringTable[21], stringTable[10]);
            double timeOffset = offsetSlider.getDoubleValue();
            double mstSpeed = velocitySlider.getDoubleValue();
            
            for (int i=0; i<ensemble.traceCount(); i++)
            {
               Column_Abstract traceHeader = ensemble.trace(i).header();
               double x = traceHeader.getDouble(timeTableColumn);
               double y = traceHeader.getDouble(tableDistanceColumn);
               
               double sum = 0.0;
               double weight = 0.0;
               double finalWeight = 1e-60;
               double influence = 0.0;
               
               if (key != null) return;
               
            
               for (int row=0; row<dataTable.row_count(); row++)
               {
                  double dx = x - dataTable.getDouble(row, xColumn);
                  double dy = y - dataTable.getDouble(row, yColumn);               
                  double distance = 1.0 + (dx*dx) + (dy*dy);
                  
                  weight = 1.0/distance;
                  weight = weight * weight;
                  
                  double tValue = dataTable.getDouble(row, sColumn);
                  sum += tValue * weight;
                  
                  double value = dataTable.getDouble(row, aColumn);
                  influence += value * weight;
                  
                  finalWeight += weight;
                  if (key != null) return;
                  
               }//next table value
               
               sum = sum / finalWeight;
               influence = influence / finalWeight;
               
               double result = timeOffset - (2000.0 * influence / mstSpeed);
               
               traceHeader.putDouble(columnHeaderNumber, sum);
               traceHeader.putDouble(tableTimeHeaderNumber, influence);
               traceHeader.putDouble(timeHeaderNumber, result);
            }//next trace
         }//---------------------------------------------------------------------
         
         
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   
   
   protected void buildInterpolator()
   {
      try
      {
         interpolator = null;
         dataTable = null;
         
         String sourceName = sourceCombo.getSelectedString();
         String xColumnName = xColumnCombo.getSelectedString();
         String yColumnName = yColumnCombo.getSelectedString();
         valueColumnName = valueColumnCombo.getSelectedString();
         
         dataTable = WellLogFactory.loadTable(sourceName, xColumnName, yColumnName, valueColumnName);
         if (dataTable == null)
            return;                
         int count = dataTable.row_count();
         if (count < 1)
            return;
         int xColumn = dataTable.column_indexOfColumn("");
         int yColumn = dataTable.column_indexOfColumn("");
         int vColumn = dataTable.column_indexOfColumn("");
         double[] xArray;
         double[] yArray;
         double[] vArray;
         xArray = new double[count];
         yArray = new double[count];
         vArray = new double[count];
         
         for (int i=0; i<count; i++)
         {
            xArray[i] = dataTable.getDouble(i, xColumn);
            yArray[i] = dataTable.getDouble(i, yColumn);
            vArray[i] = dataTable.getDouble(i, vColumn);
         }
         interpolator = new SurfaceInterpolator();
         interpolator.setData(xArray, yArray, vArray);
               
         double interpolationRadius = 200.0;
         if (RefractionSession2.getInstance().units_feet())
            interpolationRadius = 500.0;
         interpolator.enabled = true;
         interpolator.compute(2000.0, interpolationRadius, true);
         
         }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   
   
   
   
   public void loadSourceList()
   {
      try
      {
         interpolator = null;
         ArrayList<String> list = getDataSource().getTableNames();
         sourceCombo.setStringArray(list);
         loadColumnLists();
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   
   public void loadColumnLists()
   {
      try
      {
         String selectedSourceName = sourceCombo.getSelectedString();
         if (selectedSourceName == null)
            return;
         if (selectedSourceName.length() < 1)
            return;
         ArrayList<String> list = getDataSource().getColumnNames(selectedSourceName);
         xColumnCombo.setStringArray(list);
         yColumnCombo.setStringArray(list);
         valueColumnCombo.setStringArray(list);
         interpolator = null;
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   
   //==================================================================================================
   //    PARAMETER WIDGET LISTENER
   //==================================================================================================
   public void handleParameterWidgetChanged(Object value)
   {
      try
      {
         broadcaster.broadcast(this, null);
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   

   //==================================================================================================
   //    LIST SELECTION LISTENER
   //==================================================================================================
   @Override public void valueChanged(ListSelectionEvent e)
   {
   }
   
   
   
   
   //==================================================================================================
   //    ACTION LISTENER
   //==================================================================================================
   @Override public void actionPerformed(ActionEvent e)
   {
      try
      {
         if (e.getSource() == reloadButton)
         {
            loadSourceList();
         }else if (e.getSource() == enableCheckBox)
         {
            broadcaster.broadcast(this, null);
         }else if (e.getSource() == applyButton)
         {
            broadcaster.broadcast(this, null);
         }
         
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }

   //==================================================================================================
   //    GENERIC OBJECT LISTENER
   //==================================================================================================
   public void handleGenericObjectListener(Object source, Object value)
   {
      try
      {
         if (source == sourceCombo)
         {
            loadColumnLists();
            interpolator = null;
         }else if (source == xColumnCombo || source == yColumnCombo || source == valueColumnCombo)
         {
            interpolator = null;
         }
         
         
      }catch(Exception ex){ExceptionMonitor.add(ex);}
   }
   
   
   
   private static final String[] stringTable;
   static
   {
      String[] table = new String[26];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char partLength = '\u0005';
      int position = -1;
      decode: while (true)
      {
          if (encodedLength == 0) { stringTable = table; break decode; }
         int key = 7;
         position++;
         String part = encoded.substring(position, position + partLength);
         int mode = -1;
         while (true)
         {
            char[] chars = part.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while (true)
            {
               if (charCount <= index)
               {
                  String decoded = new String(chars).intern();
                  switch (mode)
                  {
                     case 0:
                        table[count++] = decoded;
                        if ((position += partLength) < encodedLength)
                        {
                           partLength = encoded.charAt(position);
                           break;
                        }
                        stringTable = table;
                        break decode;
                     default:
                        table[count++] = decoded;
                        if ((position += partLength) < encodedLength)
                        {
                           partLength = encoded.charAt(position);
                           continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = '6';
                        position = -1;
                        break;
                  }
                  key = 43;
                  position++;
                  part = encoded.substring(position, position + partLength);
                  mode = 0;
                  break;
               }
               int mask;
               switch (index % 7)
               {
                  case 0:
                     mask = 31;
                     break;
                  case 1:
                     mask = 60;
                     break;
                  case 2:
                     mask = 127;
                     break;
                  case 3:
                     mask = 94;
                     break;
                  case 4:
                     mask = 117;
                     break;
                  case 5:
                     mask = 103;
                     break;
                  default:
                     mask = 88;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
   }
   
}
