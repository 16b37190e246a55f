/*
 * Hands the input ensemble, together with a velocity and a time taken from the parameter tree, to
 * Tools_Ensemble.applyNormalMoveout, then returns the same ensemble reference as the single
 * output. The editor lazily builds a velocity slider and a time slider. Any slider change copies
 * both values into parameters and broadcasts a message, which is how work later gets them. A
 * near-zero velocity, or a false return from the tool, marks the run as failed with a message from
 * the string table. After a run, a null lastKey from MoveoutAnalysisWorker causes
 * RefractionSession2's indices to be reset.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected Ensemble ensemble = null;
    protected float[] velocities = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider;
    protected SliderWidget timeSlider;
    /**
     * Fourteen entries, filled once by the static initializer and indexed by the constructor, the
     * parameter keys and the messages.
     */
    private static final String[] strings;
    
    public NormalMoveoutWorker()
    {
        try
        {
            displayName = strings[13];
            description = strings[7];
            baseName = strings[1];
            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }//end constructor
    @Override
    public String uniqueID()
    {
        return strings[4];
    }
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    
    public void handleParameterWidgetChanged(Object source)
    {
      try
      {
        // Parameters are written before the broadcast, so the tree already holds the new slider
        // values when the message goes out.
        getParametersFromWidget();
        broadcast(this, strings[10]);
      }
      catch (Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }
    
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // The sliders exist only after editorWidget has run. Without this check,
            // velocitySlider would be null here.
            if (editorLayout == null)
                return;
            // tree is an alias of parameters, so both puts write into the same tree.
            ParameterTree tree = parameters;
            tree.double_put(strings[13], velocitySlider.getDoubleValue());
            parameters.double_put(strings[9], timeSlider.getDoubleValue());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    public void reloadEditorWidgetFromParams()
    {
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // Both values default to 2000.0 when the tree has no entry for the key.
                double velocity = parameters.double_get(strings[0], 2000.0);
                double time = parameters.double_get(strings[3], 2000.0);
                velocitySlider = new SliderWidget(this, null, strings[6],
                    0, velocity, 100d, 30000d);
                timeSlider = new SliderWidget(this, null, strings[11],
                                              0, time, 0d, 10000d);
                // setRangeLocked(false) is called for the velocity slider only, not for the time
                // slider.
                velocitySlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null,
                    true);
                Tools_FontChanger.changeSizeOfFont(timeSlider, -1, null, true);
                editorLayout.addComponent(velocitySlider, 0);
                editorLayout.addComponent(timeSlider, 0);
                // The stretch goes in after the sliders, following them in the vertical layout.
                editorLayout.addStretch(10);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
        return editorLayout;
    }

    protected void work(Ensemble input) throws Exception
    {
        // Read before the try block. The null check at the end uses this value even if the body
        // throws.
        String lastKey = MoveoutAnalysisWorker.getLastKey();
        try
        {
            ensemble = input;
            // The default is 0.0, so a missing velocity fails the near-zero check below.
            double velocity = parameters.double_get(strings[13], 0.0);
            double time = parameters.double_get(strings[9], 2000.0);
            // Example: 0.0005 is rejected and 0.002 is accepted. This return leaves the method
            // early, so the index reset at the end does not run.
            if (Math.abs(velocity) < 0.001)
            {
                workSucceeded = false;
                errorMessage = strings[2];
                return;
            }
            boolean applied = Tools_Ensemble.applyNormalMoveout(ensemble,
                velocity, time);
            // The ensemble is still stored and returned by output even when the tool reports
            // failure.
            if (!applied)
            {
                workSucceeded = false;
                errorMessage = strings[12];
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
        
        // Runs after success, after a false result and after a caught exception, but not after the
        // near-zero velocity return.
        if(lastKey == null)
        {
          // A new int[2] is {0, 0}.
          RefractionSession2.setIndices(new int[2]);
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
            // Valid only for index 0, and only once work has stored a non-null ensemble.
            if (outputIndex != 0)
            {
                return false;
            }
            return ensemble != null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public String outputName(int outputIndex) throws Exception
    {
        try
        {
            // Index 0 gets strings[5]; any other index gets strings[8].
            if (0 == outputIndex)
            {
                return strings[5];
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return strings[8];
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
            if (0 == outputIndex)
            {
                // The same reference that was passed to work, not a copy.
                return ensemble;
            }
            return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    // decodes the string table
    static
    {
        // Same chunk scheme as MoveoutAnalysisWorker, but with its own mask cycle: key 32 for the
        // first table, then key 104 and a first chunk length of 29 for the second.
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        int position = 0;
        int key = 32;
        int stage = -1;
        String chunk = packed.isEmpty() ? "" : packed.substring(position, position + chunkLength);
        while (!packed.isEmpty())
        {
            char[] chars = chunk.toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 97;
                    break;
                }
                // Example: k = 10 gives 10 % 7 = 3, so mask is 16; with key 32 the char is XORed
                // with 32 ^ 16 = 48.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                if (stage != 0)
                {
                    position++;
                    chunk = packed.substring(position, position + chunkLength);
                    continue;
                }
            }
            else if (stage == 0)
            {
                break;
            }
            else
            {
                // switch to the second packed table
                packed = "";
                packedLength = packed.length();
                chunkLength = 29;
                position = -1;
            }
            // From here on, every chunk uses key 104, and in stage 0 the length char is stepped
            // over.
            key = 104;
            stage = 0;
            position++;
            chunk = packed.substring(position, position + chunkLength);
        }
        // The final table is published only after the loop ends.
        strings = decoded;
    }
}
