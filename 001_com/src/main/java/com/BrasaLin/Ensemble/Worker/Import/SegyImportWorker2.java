package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    public boolean active = true;

    protected int traceStart = -999999;
    protected int traceEnd = -999999;

    // Track the current ensemble
    protected Ensemble currentEnsemble = null;

    // Sample buffer
    protected float [] sampleBuffer = null;

    // Varibles pertaining to editor widget
    protected LinearLayoutWidget editorLayout;

    protected JTextField firstValueField;
    protected JComboBox<String> firstTypeCombo;
    protected JCheckBox firstEnabledCheck;

    protected JTextField secondValueField;
    protected JComboBox<String> secondTypeCombo;
    protected JCheckBox secondEnabledCheck;


    // Keep track of the files we should read
    protected ArrayList<String> fileNames;
    // All of the Segy objects
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    // track the total number of traces we will output
    protected long totalTraceCount = 0;

    // Common dictionary so we don't have to load it multiple times
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    // Track where we are in the filtered file list
    protected int traceOffset = 0;
    protected int fileIndex = 0;
    protected long tracesProduced = 0;

    protected long [] traceIndices = new long[1000];
    protected Ensemble outputEnsemble = new Ensemble();


    public SegyImportWorker2()
    {
        try
        {
            displayName = strings[11];
            description = strings[2];
            baseName = strings[15];
            isSource = true;
            enabled = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
       return strings[18];
   }    

    public void addFileName(String fileName)
    {
        try
        {
            ArrayList<String> fileNames = parameters.stringList_get(strings[4]);
            fileNames.add(fileName);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setOutputName(String name)
    {
        try
        {
            parameters.string_put(strings[12], name);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public boolean prepareSource()
    {
        boolean fastForward = ImportFlags.isEnabled();
        try
        {            
            // Check for parameter to override the open file name in the Segy Dictionary
            if(parameters.string_exists(strings[9]))
            {
                String dictionaryOverrideName = parameters.string_get(strings[9],"");
                /* Load dictionary */
                try
                {
                    if (Tools_FileSystem.exists_file(dictionaryOverrideName) == true)
                    {
                        segyDictionary.setOpenFileName(dictionaryOverrideName);
                    }
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            fileNames = parameters.stringList_get(strings[3]);
            segyFiles.clear();
            totalTraceCount = 0;
            Iterator<String> nameIter = fileNames.iterator();

            while (nameIter.hasNext())
            {
                String name = nameIter.next();
                Segy segy = new Segy();
                try
                {
                    segy.setFileName(name);
                    boolean isFileOk = segy.isFileOK();

                    if(!fastForward) return isFileOk;

                    if (isFileOk && segy.traceCount() > 0)
                    {
                        // Update trace count
                        totalTraceCount += segy.traceCount();

                        segyFiles.add(segy);

                        // replace the dictionary with the global one
                        segy.setSegyDictionary(segyDictionary);
                    }
                }
                catch (Exception e1)
                {
                    throw wrapException(e1);
                }
            }
            fileIndex=0; traceOffset=0; tracesProduced = 0;

            if(totalTraceCount > 0) return true;
            else return false;

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }


    @Override
    public double percentDone()
    {
        if(totalTraceCount > 0)
            return (100.0 * tracesProduced) / totalTraceCount;
        else
            return 0.0;
    }

    @Override
    public boolean hasMoreEnsembles()
    {
        boolean fastForward = ImportFlags.isDisabled();
        try
        {
            outputEnsemble.clearTraces(false);

            if(totalTraceCount <= 0) return false;

            if(fileIndex >= segyFiles.size()) return false;
            Segy currentFile = segyFiles.get(fileIndex);

            int firstIndex;
            while(true)
            {
                // Output 1000 traces at a time
                if(traceOffset < currentFile.traceCount())
                {
                    sharedData.properties.clear();
                    sharedData.properties.put(strings[6], currentFile.fileName());
                    firstIndex = 0;
                    break;
                }
                else
                {
                    fileIndex++;

                    if(fastForward)
                    {
                        firstIndex = fileIndex;
                        break;
                    }
                    
                    if(fileIndex >= segyFiles.size()) return false;
                    currentFile = segyFiles.get(fileIndex);
                    traceOffset = 0;
                }
            }

            // Get the trace number
            for(int i=firstIndex; i<traceIndices.length; i++)
            {
                traceIndices[i] = i + traceOffset;
                if(fastForward) return true;
            }

            // Read the ensemble
            currentFile.populateEnsemble(outputEnsemble, traceIndices, traceIndices.length, true, true);
            tracesProduced += outputEnsemble.traceCount();
            traceOffset += traceIndices.length;
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }


    @Override
    public Ensemble nextEnsemble()
    {
        return outputEnsemble;
    }


    /********* Edit Widget *********/
    public void handleParameterWidgetChanged(Object sender)
    {
    }


    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if(editorLayout == null) return;

            applyParameters(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    @Override
    public boolean hasEditorWidget() { return true; }


    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                firstValueField = new JTextField("");
                firstValueField.addActionListener(this);

                firstTypeCombo = new JComboBox<String>();
                firstTypeCombo.addItem(DataType.Int.Description);
                firstTypeCombo.addItem(DataType.Short.Description);
                firstTypeCombo.setSelectedIndex(0);
                firstTypeCombo.addItemListener(this);

                firstEnabledCheck = new JCheckBox(strings[13]);
                firstEnabledCheck.setSelected(true);
                firstEnabledCheck.setEnabled(false);
                firstEnabledCheck.addActionListener(this);


                secondValueField = new JTextField("");
                secondValueField.addActionListener(this);

                secondTypeCombo = new JComboBox<String>();
                secondTypeCombo.addItem(DataType.Int.Description);
                secondTypeCombo.addItem(DataType.Short.Description);
                secondTypeCombo.setSelectedIndex(0);
                secondTypeCombo.addItemListener(this);

                secondEnabledCheck = new JCheckBox(strings[8]);
                secondEnabledCheck.setSelected(false);
                secondEnabledCheck.setEnabled(true);
                secondEnabledCheck.addActionListener(this);


                GridLayoutWidget gridWidget = editorLayout.createGridLayoutWidget(0, strings[10], 0);
                int gridRowIndex = 0;
                gridWidget.addSimple(gridRowIndex++, new JLabel(""), new JLabel(strings[17]), new JLabel(strings[0]), new JLabel(strings[14]));
                gridWidget.addSimple(gridRowIndex++, new JLabel(strings[5]), firstEnabledCheck, firstValueField, firstTypeCombo);
                gridWidget.addSimple(gridRowIndex++, new JLabel(strings[7]), secondEnabledCheck, secondValueField, secondTypeCombo);

                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    protected class HeaderRange
    {
        public int minimum = -9999;
        public int maximum = -9999;

        public int lowest = -9999;
        public int highest = -9999;

        protected HeaderRange()
        {
            boolean disabled = ImportFlags.isDisabled();
            if (RefractionSession2.getInstance() == null)
            {
                ImportFlags.setEnabled(!disabled);
            }
        }
    }




    protected class FileEntry
    {
        public Segy segy = null;
        public ArrayList <HeaderRange> entries = new ArrayList<HeaderRange>();

        protected FileEntry()
        {
        }
    }






    protected void applyParameters(boolean reportChange)
    {
    }


    public void reloadEditorWidgetFromParams()
    {

    }



    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            applyParameters(true);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            applyParameters(true);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }


    protected void work(Ensemble ensemble) throws Exception
    {
        try
        {
            currentEnsemble = ensemble;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }


    public int outputCount()
    {
        return 1;
    }


    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if(index != 0) return false;
            return (currentEnsemble != null);
        }
        catch(Exception e)
        {
            throw wrapException(e);
        }
    }


    public String outputName(int index) throws Exception
    {
        try
        {
            if(index == 0) return strings[16];
            else return strings[1];
        }
        catch(Exception e)
        {
            throw wrapException(e);
        }
    }


    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if(index == 0) return currentEnsemble;
            else return null;
        }
        catch(Exception e)
        {
            throw wrapException(e);
        }
    }

    private static String[] strings = new String[19];

    // Decodes the string table
    static
    {
        String[] decoded = new String[19];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;

        decode:
        while (!encoded.isEmpty())
        {
            int key = 61;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;

            while (true)
            {
                char[] chars = chunk.toCharArray();

                for (int k = 0; k < chars.length; k++)
                {
                    int mask;

                    switch (k % 7)
                    {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 110;
                            break;
                        case 2:
                            mask = 83;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 109;
                            break;
                        case 5:
                            mask = 64;
                            break;
                        default:
                            mask = 72;
                            break;
                    }

                    chars[k] = (char)(chars[k] ^ (key ^ mask));
                }

                String value = new String(chars).intern();

                if (phase == 0)
                {
                    decoded[count++] = value;
                    position += chunkLength;

                    if (position >= encodedLength)
                    {
                        strings = decoded;
                        break decode;
                    }

                    chunkLength = encoded.charAt(position);
                }
                else
                {
                    decoded[count++] = value;
                    position += chunkLength;

                    if (position < encodedLength)
                    {
                        chunkLength = encoded.charAt(position);
                        continue decode;
                    }

                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\u0007';
                    position = -1;
                }

                key = 19;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }

    // Returns the exception unchanged
    private static Exception wrapException(Exception inputException)
    {
        return inputException;
    }




}
