package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class SetupSettings extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble ensemble = null;
    protected FFT_1D_Wrapper fftWrapper = new FFT_1D_Wrapper(512);
    protected float[] envelopeData = null;
    protected LinearLayoutWidget editorLayout;

    public SetupSettings() {
        try {
            displayName = strings[0];
            description = strings[2];
            baseName = strings[3];
            modifiesTraces = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[5];
    }

    public void handleParameterWidgetChanged(Object object) {}

    @Override
    public void getParametersFromWidget() {
    }

    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            }

            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble ensembleIn) throws Exception {
        String token = FilterGate.token();
        try {
            ensemble = ensembleIn;

            for (int t = 0; t < ensembleIn.traceCount(); t++) {
                EnsembleTrace trace = ensembleIn.trace(t);

                // processing stops as soon as no token is available
                if (token == null) {
                    return;
                }

                if (trace.hasData()) {
                    FloatArrayWrapper data = trace.data();

                    if (envelopeData == null) {
                        envelopeData = new float[data.length()];
                    }

                    if (envelopeData.length != data.length()) {
                        envelopeData = new float[data.length()];
                    }

                    data.copyToArray(envelopeData);

                    fftWrapper.envelope(envelopeData);

                    data.insertArray(envelopeData, envelopeData.length);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;

    }

    public boolean outputValid(int ind) throws Exception {
        if (ind == 0) {
            return ensemble != null;
        }
        else {
            return false;
        }

    }

    public String outputName(int ind) throws Exception {
        if (ind == 0) {
            return strings[4];
        }
        else {
            return strings[1];
        }

    }

    @Override
    public Ensemble output(int ind) throws Exception {
        if (ind == 0) {
            return ensemble;
        }
        else {
            return null;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

    private static String[] strings = new String[6];

    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        outer:
        while (!packed.isEmpty()) {
            int key = 113;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 41;
                            break;
                        case 1:
                            mask = 86;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 8;
                            break;
                        default:
                            mask = 64;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0007';
                        pos = -1;
                        break;
                }
                key = 99;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
