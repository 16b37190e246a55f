package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Filter worker operating on Ensemble data, configured by two slider
 * values and an integer filter order.
 */
public class BandpassFilterWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
   public BandpassFilterWorker2()
   {
      try
      {
         displayName = STRINGS[4];
         baseName = STRINGS[11];
         description = STRINGS[5];
         lowCutFilter.setSettings(bandLimits);
         initialized = true;
      }
      catch (Exception xx)
      {
         ExceptionMonitor.add(xx);
         return;
      }
   }

   @Override
   public String uniqueID()
   {
      return STRINGS[6];
   }

   public void handleParameterWidgetChanged(Object sender)
   {
      try
      {
         updateParameters(true);
      }
      catch (Exception xx)
      {
         ExceptionMonitor.add(xx);
         return;
      }
   }

   @Override
   public void actionPerformed(ActionEvent arg)
   {
      try
      {
         if (arg.getSource() == orderField)
         {
            updateParameters(true);
         }
      }
      catch (Exception xx)
      {
         ExceptionMonitor.add(xx);
         return;
      }
   }

   protected void updateParameters(boolean notifyChangeListeners)
   {
      try
      {
         int order = Tools_Widget.extractInteger(orderField, 41, 11, 121);
         try
         {
            parameters.int_put(STRINGS[8], order);
            parameters.double_put(STRINGS[1], lowSlider.getDoubleValue());
            parameters.double_put(STRINGS[2], highSlider.getDoubleValue());
            if (notifyChangeListeners)
               broadcast(this, STRINGS[0]);
         }
         catch (Exception xx)
         {
            throw wrapException(xx);
         }
      }
      catch (Exception xx)
      {
         ExceptionMonitor.add(xx);
         return;
      }
   }

   @Override
   public void getParametersFromWidget()
   {
      try
      {
         if (editorLayout == null)
            return;
         updateParameters(false);
      }
      catch (Exception xx)
      {
         ExceptionMonitor.add(xx);
         return;
      }
   }

   @Override
   public boolean hasEditorWidget()
   {
      return true;
   }

   @Override
   public JComponent editorWidget() throws Exception
   {
      try
      {
         if (editorLayout == null)
         {
            editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            double value = parameters.double_get(STRINGS[3], 60.0);
            lowSlider = new SliderWidget(this, null, STRINGS[13], 0, value, 1.0, 120.0);
            lowSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(lowSlider, -1, null, true);
            editorLayout.addComponent(lowSlider, 0);
            value = parameters.double_get(STRINGS[14], 2.0);
            highSlider = new SliderWidget(this, null, STRINGS[7], 0, value, 1.0, 20.0);
            highSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(highSlider, -1, null, true);
            editorLayout.addComponent(highSlider, 0);
            GridLayoutWidget glayout = editorLayout.createGridLayoutWidget(3, 0);
            int value_2 = parameters.int_get(STRINGS[12], 41);
            orderField = new JTextField(Integer.toString(value_2));
            orderField.addActionListener(this);
            glayout.addSimple(0, new JLabel(STRINGS[9]), orderField);
            editorLayout.addStretch(10);
         }
         return editorLayout;
      }
      catch (Exception xx)
      {
         ExceptionMonitor.add(xx);
         throw xx;
      }
   }

   protected void work(Ensemble ensemble) throws Exception
   {
      String state = WorkState.current();
      while (true)
      {
         try
         {
            currentEnsemble = ensemble;
            int order = parameters.int_get(STRINGS[12], 41);
            double value = parameters.double_get(STRINGS[3], 60.0);
            double value_2 = parameters.double_get(STRINGS[14], 2.0);
            bandLimits.setPrimaryValue((float)value);
            bandLimits.setSecondaryValue((float)value_2);
            lowCutFilter.setOrder(order);
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex)
            {
               while (true)
               {
                  EnsembleTrace trace = ensemble.trace(traceIndex);
                  try
                  {
                     // stops when no work state is available
                     if (state == null)
                        return;
                     if (!trace.hasData())
                        break;
                  }
                  catch (Exception xx)
                  {
                     throw wrapException(xx);
                  }
                  FloatArrayWrapper data = trace.data();
                  try
                  {
                     if (buffer == null)
                        buffer = new float[data.length()];
                  }
                  catch (Exception xx)
                  {
                     throw wrapException(xx);
                  }
                  try
                  {
                     if (buffer.length != data.length())
                        buffer = new float[data.length()];
                  }
                  catch (Exception xx)
                  {
                     throw wrapException(xx);
                  }
                  data.copyToArray(buffer);
                  lowCutFilter.setSampleInterval(data.getSampleInterval());
                  lowCutFilter.filter(buffer, buffer.length);
                  data.insertArray(buffer, buffer.length);
                  break;
               }
            }
            break;
         }
         catch (Exception xx)
         {
            ExceptionMonitor.add(xx);
            workSucceeded = false;
            errorMessage = xx.getMessage();
            break;
         }
      }
   }

   public int outputCount()
   {
      return 1;
   }

   public boolean outputValid(int i) throws Exception
    {
        try
        {   
            if (i != 0)
            {   
                return false;
            }
            else
            {   
                return currentEnsemble != null;
            }   
        }
        catch (Exception e)
        {   
            try
            {	throw wrapException(e);}
            catch (Exception e2)
            {   	throw wrapException(e2);}
        }   
    }

    public String outputName(int i) throws Exception
    {
        try
        {
            if (i == 0)
            {
                return STRINGS[15];
            }
        }
        catch (Exception e)
        {
                        throw wrapException(e);
        }        
        return STRINGS[10];
    }

    @Override
    public Ensemble output(int i) throws Exception
    {
        try
        {
            if (i == 0)
            {
                return currentEnsemble;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
                        throw wrapException(e);
        }
    }

   public void reloadEditorWidgetFromParams()
   {
   }

   private static Exception wrapException(Exception e)
   {
      return e;
   }
   
   protected SliderWidget highSlider;
   protected SliderWidget lowSlider;
   protected LinearLayoutWidget editorLayout;
   protected float[] buffer = null;
   protected Ensemble currentEnsemble = null;
   protected com.BrasaLin.Math.Filter.FilterKernel lowCutFilter = new com.BrasaLin.Math.Filter.FilterKernel();
   protected com.BrasaLin.Math.Filter.FilterSettings bandLimits = new com.BrasaLin.Math.Filter.FilterSettings();
   //WIDGETS
   protected JTextField orderField;

   private static String[] STRINGS = new String[16];

   static
   {
      String[] decoded = new String[16];
      int count = 0;
      String source = "";
      int sourceLength = ""
            .length();
      char chunkLength = '\b';
      int offset = -1;
      outer:
      while (!source.isEmpty())
      {
         int key = 106;
         offset++;
         String chunk = source.substring(offset, offset + chunkLength);
         int stage = -1;
         while (true)
         {
            char[] chars = chunk.toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
               int mask;
               switch (pos % 7)
               {
                  case 0:
                     mask = 79;
                     break;
                  case 1:
                     mask = 92;
                     break;
                  case 2:
                     mask = 65;
                     break;
                  case 3:
                     mask = 34;
                     break;
                  case 4:
                     mask = 36;
                     break;
                  case 5:
                     mask = 61;
                     break;
                  default:
                     mask = 2;
                     break;
               }
               chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            }
            String value = new String(chars).intern();
            switch (stage)
            {
               case 0:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < sourceLength)
                  {
                     chunkLength = source.charAt(offset);
                     break;
                  }
                  STRINGS = decoded;
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((offset += chunkLength) < sourceLength)
                  {
                     chunkLength = source.charAt(offset);
                     continue outer;
                  }
                  source = "";
                  sourceLength = "".length();
                  chunkLength = '\u0005';
                  offset = -1;
                  break;
            }
            key = 116;
            offset++;
            chunk = source.substring(offset, offset + chunkLength);
            stage = 0;
         }
      }
   }
}
