package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
    protected Ensemble ensemble = null;

    protected LinearLayoutWidget editorLayout = null;
    protected FileChooserWidget fileNameWidget;
    protected FileChooserWidget directoryWidget;
    protected JTextField traceCountField;
    protected JTextField sampleScaleField;

    protected Segy_Exporter exporter = null;

    public SegyExportWorker()
    {
        try
        {
            baseName = strings[0];
            displayName = strings[2];
            description = strings[13];
            threadSafe = false;
            modifiesTraces = false;
        }
        catch (Exception E)
        {
            ExceptionMonitor.add(E);
        }
    }

    public void handleGenericObjectListener(Object sender, Object userData)
    {
    }

    @Override
    public String uniqueID()
    {
        return strings[16];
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
                editorLayout = LinearLayoutWidget.vert(3, null);

                fileNameWidget = new FileChooserWidget(false, 3, strings[4], this);
                directoryWidget = new FileChooserWidget(false, 3, strings[12], this);
                directoryWidget.selectFiles =  false;

                editorLayout.addComponent(fileNameWidget, 0);
                editorLayout.addComponent(directoryWidget, 0);

                GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3, null);
                traceCountField = new JTextField();
                sampleScaleField = new JTextField();
                int k = 0;
                gridLayoutWidget.addSimple(k++, new JLabel(strings[11]), traceCountField);
                gridLayoutWidget.addSimple(k++, new JLabel(strings[5]), sampleScaleField);
                editorLayout.addComponent(gridLayoutWidget, 0);

                editorLayout.addStretch(10);

                String fileNameString = parameters.string_get(strings[7], "");
                String directoryString = parameters.string_get(strings[8], "");
                int traceInt = parameters.int_get(strings[9], 500);
                double sampleDouble = parameters.double_get(strings[17], 4.0);
                sampleDouble = Math.max(sampleDouble, 1.0);
                sampleDouble = Math.min(sampleDouble, 10.0);
                sampleScaleField.setText(Double.toString(sampleDouble));
                fileNameWidget.setPath(fileNameString);
                directoryWidget.setPath(directoryString);
                traceCountField.setText(Integer.toString(traceInt));
            }

            return editorLayout;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }

        return null;
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return;

            parameters.string_put(strings[7], fileNameWidget.getPath());
            parameters.string_put(strings[8], directoryWidget.getPath());
            int traceCount = Tools_Widget.extractInteger(traceCountField, 100, 0, 2000);
            parameters.int_put(strings[9], traceCount);
            double sampleScale = Tools_Widget.extractDouble(sampleScaleField, 4, 0.25, 10.0);
            parameters.double_put(strings[17], sampleScale);
        }
        catch (Exception E) { ExceptionMonitor.add(E); }
    }

    protected void work(Ensemble input) throws Exception
    {
        ModelType.activeKey();

        try
        {
            ensemble = input;

            if (sequence.sequenceType != EnsembleWorker_Sequence.SequenceType.Processing)
                return;

            if (exporter == null)
            {
                getParametersFromWidget();
                exporter = new Segy_Exporter();
                String fileNameString = parameters.string_get(strings[15], "");
                exporter.dictionary = new Segy_Dictionary();
                exporter.dictionary.setOpenFileName(fileNameString);
                exporter.outputDirectory = parameters.string_get(strings[10], "");
                exporter.traceCount = parameters.int_get(strings[6], 500);
                exporter.sampleScale = (float)parameters.double_get(strings[1], 4.0);
                exporter.prepareFile();
            }
            exporter.appendEnsemble(input);
        }
        catch (Exception E)
        {
            ExceptionMonitor.add(E);
            workSucceeded = false;
            statusMessage = E.getMessage();
        }

        try
        {
            if (RefractionSession2.activeSession() == null)
            {
                ModelType.setSessions(new RefractionSession2[3]);
            }
        }
        catch (Exception e)
        {
            throw checkedException(e);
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

            return ensemble != null;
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
                return strings[14];

            return strings[3];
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
                return ensemble;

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
        String[] decodedStrings = new String[18];
        int decodeIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 88;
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
                    mask = 105;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 126;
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
            chunkLength = '+';
            offset = -1;
            key = 74;
        }

        strings = decodedStrings;
    }
}
