/*
 * Takes an input ensemble, runs a StackComputer over it with a progress guard from the shared
 * refraction session's stack parameters, and returns that same ensemble as its single output. work
 * stores the input before doing anything else, so outputValid and output report the latest
 * ensemble even when the computation fails. Failures are logged and recorded in workSucceeded and
 * errorMessage instead of being thrown. The static lastKey is assigned in the static initializer
 * and read by NormalMoveoutWorker.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.ProgressGuard;
import com.BrasaLin.Stack.StackComputer;
import com.BrasaLin.Stack.StackParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutAnalysisWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    protected Ensemble ensemble = null;
    protected float[] velocities = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget slider;
    protected StackComputer analyzer = new StackComputer();
    /**
     * Filled once by the static initializer. Indices 0 to 5 supply the display name, description,
     * base name, uniqueID and the two output names.
     */
    private static final String[] strings;

    /**
     * The static initializer has already filled strings before any instance is built. An exception
     * here is logged and leaves the fields assigned so far.
     */
    public MoveoutAnalysisWorker()
    {
        try
        {
            displayName = strings[0];
            description = strings[1];
            baseName = strings[2];
            enabled = true;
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
        return strings[5];
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }
    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
            {
                return;
            }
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
            // The layout is built only once, so repeated calls return the same widget. A failure
            // is logged and then rethrown to the caller.
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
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

    public void handleParameterWidgetChanged(Object source)
    {
    }

    public void handleMessenger(Messenger.Message m, Object caller1, Object caller2)
    {
    }

    protected void work(Ensemble input) throws Exception
    {
        try
        {
            // Stored first so that output still returns this input when a later step throws or
            // returns early.
            ensemble = input;
            // An empty ensemble returns at once: nothing is computed and workSucceeded is not
            // touched here.
            if(ensemble.traceCount()<1)
                return;
            
            ensemble.trace(0).data().length();
            // Uses the first key of the session's stack parameters. An empty key list makes get(0)
            // throw, and the catch below handles that.
            StackParameters sp = RefractionSession2.getInstance().getStackParameters();
            String key = sp.getKeys().get(0);
            ProgressGuard guard = sp.getGuard(key);
            
            // Any result of compute is not kept here. Output is only the stored ensemble
            // reference.
            analyzer.compute(ensemble, guard, 0.0F, 35.0);
        }
        catch (Exception e)
        {
            // Errors are reported through the base class fields rather than propagated.
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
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
            // Index 0 gets strings[4]; every other index falls through to strings[3].
            if (0 == outputIndex)
            {
                return strings[4];
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return strings[3];
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
            if (0 == outputIndex)
            {
                // Returns the stored reference itself, the same object passed to work.
                return ensemble;
            }
            return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * Static, so one value is shared by all instances. NormalMoveoutWorker reads it after each of
     * its runs.
     */
    private static String lastKey;
    public static void setLastKey(String key)
    {
      lastKey = key;
    }
    public static String getLastKey()
    {
      return lastKey;
    }

    // decodes the string table
    static
    {
        // Builds the table chunk by chunk. Each char is XORed with key ^ mask, where mask is
        // picked by the char's index mod 7. The first chunk has a fixed length of 3. Each later
        // chunk's length is taken from the char just before it.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Assigned before the loop, so getLastKey returns non-null once this class has been
        // initialized, unless something later sets it again.
        setLastKey("");
        int chunkLength = 3;
        int position = 0;
        int key = 44;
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
                    mask = 54;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 67;
                    break;
                }
                // Example: k = 8 gives 8 % 7 = 1, so mask is 116; with key 44 the char is XORed
                // with 44 ^ 116 = 88.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                // The length char is consumed only in the first stage; in stage 0 the code below
                // advances past it instead.
                chunkLength = packed.charAt(position);
                if (stage != 0)
                {
                    position++;
                    chunk = packed.substring(position, position + chunkLength);
                    // Skips the key and stage reset below, so key 44 stays in effect for the whole
                    // first table.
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
                chunkLength = 7;
                // Set to -1 so the increment below lands on index 0 of the second table, whose
                // first chunk has a fixed length of 7.
                position = -1;
            }
            // Reached when the second table starts and after each chunk in stage 0, so key 107
            // applies to everything after the first table.
            key = 107;
            stage = 0;
            position++;
            chunk = packed.substring(position, position + chunkLength);
        }
        // The static final field is assigned only after every chunk has been processed.
        strings = decoded;
    }
}
