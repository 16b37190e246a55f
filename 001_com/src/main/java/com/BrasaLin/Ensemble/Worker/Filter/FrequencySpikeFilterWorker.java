package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Removes frequency spikes from each trace of an ensemble using an FFT,
 * passing the ensemble on as the single output.
 */
public class FrequencySpikeFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
   public FrequencySpikeFilterWorker()
   {
      try
      {
         displayName = STRINGS[6];
         baseName = STRINGS[8];
         description = STRINGS[4];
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
      return STRINGS[5];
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
   public void actionPerformed(ActionEvent e)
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

   protected void updateParameters(boolean notifyChangedListeners)
   {
      try
      {
         if (editorLayout == null)
            return;
         float threshold = (float)Tools_Widget.extractDouble(valueField, 20.0, 10.0, 200.0);
         try
         {
            parameters.double_put(STRINGS[7], threshold);
            if (notifyChangedListeners)
               broadcast(this, STRINGS[2]);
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
            float initialValue = (float)parameters.double_get(STRINGS[7], 20.0);
            valueField = new JTextField(Float.toString(initialValue));
            valueField.addActionListener(this);
            editorLayout.addComponent(new JLabel(STRINGS[1]), 0);
            editorLayout.addComponent(valueField, 0);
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
            float threshold = (float)parameters.double_get(STRINGS[3], 20.0);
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
                  fft.removeFrequencySpikes(buffer, threshold);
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
                return STRINGS[0];
            }
        }
        catch (Exception e)
        {
                        throw wrapException(e);
        }        
        return STRINGS[9];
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
   
   protected LinearLayoutWidget editorLayout;
   protected float[] buffer = null;
   protected Ensemble currentEnsemble = null;
   protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(32);
   //WIDGETS
   protected JTextField valueField;

   private static String[] STRINGS = new String[10];

   static
   {
      String[] decoded = new String[10];
      int count = 0;
      String source = "";
      int sourceLength = ""
            .length();
      char chunkLength = '\u0007';
      int offset = -1;
      outer:
      while (!source.isEmpty())
      {
         int key = 20;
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
                     mask = 106;
                     break;
                  case 1:
                     mask = 90;
                     break;
                  case 2:
                     mask = 56;
                     break;
                  case 3:
                     mask = 63;
                     break;
                  case 4:
                     mask = 56;
                     break;
                  case 5:
                     mask = 80;
                     break;
                  default:
                     mask = 95;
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
                  sourceLength = ""
                        .length();
                  chunkLength = '\u0017';
                  offset = -1;
                  break;
            }
            key = 89;
            offset++;
            chunk = source.substring(offset, offset + chunkLength);
            stage = 0;
         }
      }
   }
}
