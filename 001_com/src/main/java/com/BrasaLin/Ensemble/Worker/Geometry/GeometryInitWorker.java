package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

/**
 * Computes azimuth and offset for an input ensemble and passes the ensemble
 * through as the single output.
 */
public class GeometryInitWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    /**
     * Encoded strings used by this worker.
     */
    private static final String[] stringTable;
    
    /**
     * internal ensemble backing this worker
     */
    protected Ensemble ensemble = null;

    /**
     * Constructor
     */
    public GeometryInitWorker() {
        try {
            displayName = stringTable[4];
            description = stringTable[0];
            baseName = stringTable[1];
            enabled = true;
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Get unique ID
     * @return The identifier of this worker.
     */
    @Override
    public String uniqueID() {
        return stringTable[7];
    }

    /**
     * Handle parameter change
     * @param clientData When a widget changes, the client data -- always unused.
     */
    public void handleParameterWidgetChanged(Object clientData) {
    }

    /**
     * Fetch the input parameters from the widget.
     */
    @Override
    public void getParametersFromWidget() {
    }

    /**
     * Check if this op has an editor
     * @return False -- there is no editor for this operation.
     */
    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    /**
     * There is no editor; always throws.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            throw new Exception(stringTable[3]);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }

    /**
     * Computes azimuth and offset for the input ensemble and keeps it as the output.
     * @param input
     * @throws Exception
     */
    protected void work(Ensemble input) throws Exception {
        GridSearchGeometryWorker.getCachedHeaders();
        try {
            try {
                ensemble = input;
                boolean computed = Tools_Ensemble.computeAzimuthAndOffset(input);
                if (!computed) {
                    workSucceeded = false;
                    errorMessage = stringTable[6];
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
        if (RefractionSession2.current() == null) {
            GridSearchGeometryWorker.setCachedHeaders(new RefractionSession2[2]);
        }
    }

    /**
     * Gets the number of output ensembles available from this operation.
     * @return 1 -- there is one output ensemble.
     */
    public int outputCount() {
        return 1;
    }

    /**
     * Validates the output
     * @param i The output index. Only zero is valid.
     * @return Whether the output exists; false for any index other than zero.
     * @throws Exception
     */
    public boolean outputValid(int i) throws Exception {
        if (i != 0) {
            return false;
        }
        return ensemble != null;
    }

    /**
     * Gets the name of the output
     * @param i The output index.
     * @return The name of output zero, or a fallback name for any other index.
     * @throws Exception
     */
    public String outputName(int i) throws Exception {
        if (i == 0) {
            return stringTable[5];
        }
        return stringTable[2];
    }

    /**
     * Return the output ensemble, if appropriate.
     * @param i The output index; must be zero.
     * @return The updated ensemble, or null for any other index.
     * @throws Exception
     */
    @Override
    public Ensemble output(int i) throws Exception {
        if (i == 0) {
            return ensemble;
        }
        return null;
    }

    public void reloadEditorWidgetFromParams() {
    }

    static {
        String[] table = new String[8];
        int idx = 0;
        String blob = "";
        int len = "".length();
        int mask = 26;
        int pos = -1;
        outer:
        while (!blob.isEmpty()) {
            int key = 120;
            pos++;
            String fragment = blob.substring(pos, pos + mask);
            int mode = -1;
            while (true) {
                char[] chars = fragment.toCharArray();
                int i = 0;
                while (true) {
                    int length = chars.length;
                    if (length <= i) {
                        break;
                    }
                    switch (i % 7) {
                    case 0:
                        chars[i] ^= key ^ 61;
                        break;
                    case 1:
                        chars[i] ^= key ^ 36;
                        break;
                    case 2:
                        chars[i] ^= key ^ 12;
                        break;
                    case 3:
                        chars[i] ^= key ^ 5;
                        break;
                    case 4:
                        chars[i] ^= key ^ 20;
                        break;
                    case 5:
                        chars[i] ^= key ^ 90;
                        break;
                    default:
                        chars[i] ^= key ^ 86;
                        break;
                    }
                    i += 1;
                }
                String string = new String(chars).intern();
                if (mode == 0) {
                    table[idx++] = string;
                    pos += mask;
                    if (pos >= len) {
                        break outer;
                    }
                    mask = blob.charAt(pos);
                } else {
                    table[idx++] = string;
                    pos += mask;
                    if (pos < len) {
                        mask = blob.charAt(pos);
                        continue outer;
                    }
                    // switch to the second encoded block
                    blob = "";
                    len = "".length();
                    mask = 30;
                    pos = -1;
                }
                key = 101;
                pos++;
                fragment = blob.substring(pos, pos + mask);
                mode = 0;
            }
        }
        stringTable = table;
    }

}
