package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassDesigner;
import com.BrasaLin.Math.Filter.ButterworthFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
    protected ButterworthFilter firFilter = new ButterworthFilter();
    protected BandpassDesigner bandpassDesigner = new BandpassDesigner();
    protected Ensemble currentEnsemble = null;
    protected float[] sampleBuffer = null;

    protected LinearLayoutWidget editorLayout;
    protected JTextField lowStopField;
    protected JTextField highPassField;
    protected JTextField highStopField;
    protected JTextField highEndField;
    protected JTextField filterLengthField;

    public BandpassFilterWorker()
    {
        try
        {
            baseName = strings[13];
            displayName = strings[0];
            description = strings[19];
            firFilter.setDesigner(bandpassDesigner);
            modifiesTraces = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[12];
    }

    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            applyParameters(true);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            applyParameters(true);
        }
        catch (Exception e2) { ExceptionMonitor.add(e2); }
    }

    protected void applyParameters(boolean doBroadcast)
    {
        try
        {
            if (editorLayout == null)
                return;

            float lowStop = (float)Tools_Widget.extractDouble(lowStopField, 5.0D, 0.0D, 100.0D);
            float highPass = (float)Tools_Widget.extractDouble(highPassField, 10.0D, lowStop, 120.0D);
            float highStop = (float)Tools_Widget.extractDouble(highStopField, 35.0D, highPass, 140.0D);
            float highEnd = (float)Tools_Widget.extractDouble(highEndField, 45.0D, highStop, 200.0D);

            parameters.double_put(strings[16], lowStop);
            parameters.double_put(strings[18], highPass);
            parameters.double_put(strings[15], highStop);
            parameters.double_put(strings[21], highEnd);

            int filterLength = Tools_Widget.extractInteger(filterLengthField, 21, 11, 121);

            try
            {
                parameters.int_put(strings[11], filterLength);
                if (doBroadcast)
                    broadcast(this, strings[10]);
            }
            catch (Exception e) { throw checkedException(e); }
        } catch (Exception e) { ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return;
            applyParameters(false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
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
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

                int filterLength = parameters.int_get(strings[9], 21);
                float lowStop = (float)parameters.double_get(strings[20], 5.0);
                float highPass = (float)parameters.double_get(strings[14], 10.0);
                float highStop = (float)parameters.double_get(strings[3], 35.0);
                float highEnd = (float)parameters.double_get(strings[2], 45.0);

                filterLengthField = new JTextField(Integer.toString(filterLength));
                lowStopField = new JTextField(Float.toString(lowStop));
                highPassField = new JTextField(Float.toString(highPass));
                highStopField = new JTextField(Float.toString(highStop));
                highEndField = new JTextField(Float.toString(highEnd));

                filterLengthField.addActionListener(this);
                lowStopField.addActionListener(this);
                highPassField.addActionListener(this);
                highStopField.addActionListener(this);
                highEndField.addActionListener(this);

                grid.addSimple(0, new JLabel(strings[17]), filterLengthField);
                grid.addSimple(1, new JLabel(strings[6]), lowStopField);
                grid.addSimple(2, new JLabel(strings[1]), highPassField);
                grid.addSimple(3, new JLabel(strings[7]), highStopField);
                grid.addSimple(4, new JLabel(strings[8]), highEndField);

                editorLayout.addStretch(10);
            }

            return editorLayout;

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble input) throws Exception
    {
        String modelKey = ModelType.activeKey();

        try
        {
            currentEnsemble = input;
            // get the parameters from storage
            int filterLength = parameters.int_get(strings[9], 21);
            float lowStop = (float)parameters.double_get(strings[20], 5.0);
            float highPass = (float)parameters.double_get(strings[14], 10.0);
            float highStop = (float)parameters.double_get(strings[3], 35.0);
            float highEnd = (float)parameters.double_get(strings[2], 45.0);
            bandpassDesigner.setCorners(lowStop, highPass, highStop, highEnd);

            firFilter.setLength(filterLength);

            for (int i = 0; i < input.traceCount(); i++)
            {
                EnsembleTrace trace = input.trace(i);
                try
                {
                    if (modelKey == null) {
                        break;
                    }
                }
                catch (Exception e) {
                    throw checkedException(e);
                }

                if (trace.hasData())
                {
                    FloatArrayWrapper refraction_data = trace.data();

                    try{
                        if (sampleBuffer == null)
                            sampleBuffer = new float[refraction_data.length()];
                    }
                    catch (Exception e) {
                        throw checkedException(e);
                    } try{
                        if (sampleBuffer.length != refraction_data.length())
                            sampleBuffer = new float[refraction_data.length()];
                    }
                    catch (Exception e) {
                        throw checkedException(e);
                    }
                    refraction_data.copyToArray(sampleBuffer);
                    firFilter.setSampleInterval(refraction_data.getSampleInterval());
                    firFilter.filter(sampleBuffer, sampleBuffer.length);
                    refraction_data.insertArray(sampleBuffer, sampleBuffer.length);
                }
            }
        }
        catch (Exception E)
        {
            ExceptionMonitor.add(E);
            workSucceeded = false;
            statusMessage = E.getMessage();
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
            if (outputIndex != 0)
                return false;

            return currentEnsemble != null;
        }
        catch (Exception e)
        {
            throw checkedException(e);
        }
    }

    public String outputName(int outputIndex) throws Exception
    {
        try
        {
            if (outputIndex == 0)
                return strings[4];

            return strings[5];
        }
        catch (Exception e)
        {
            throw checkedException(e);
        }
    }

    @Override
    public Ensemble output(int which) throws Exception
    {
        try
        {
            if (which == 0)
                return currentEnsemble;

            return null;
        }
        catch (Exception e)
        {
            throw checkedException(e);
        }
    }

    public void reloadEditorWidgetFromParams() { }

    private static Exception checkedException(Exception exception)
    {
        return exception;
    }

    private static final String[] strings;
    // decodes the string table from its two encoded blocks
    static
    {
        String[] decodedStrings = new String[22];
        int decodeIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000f';
        int offset = -1;
        int key = 76;
        boolean secondBlock = false;

        while (!encoded.isEmpty())
        {
            offset++;
            char[] decodeChars = encoded.substring(offset, offset + chunkLength).toCharArray();

            for (int k = 0; k < decodeChars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 43;
                }

                decodeChars[k] = (char)(decodeChars[k] ^ (key ^ mask));
            }

            decodedStrings[decodeIndex++] = new String(decodeChars).intern();

            offset += chunkLength;
            if (offset < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }

            if (secondBlock)
                break;

            secondBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0007';
            offset = -1;
            key = 89;
        }

        strings = decodedStrings;
    }
}
