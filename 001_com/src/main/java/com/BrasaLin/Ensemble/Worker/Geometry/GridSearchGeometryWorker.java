package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession2;

import javax.swing.JComponent;

/**
 * Grid searches the source position of an ensemble by stack energy.
 */
public class GridSearchGeometryWorker extends EnsembleWorker_Base implements IParameterWidgetListener {    
    /**
     * Encoded strings used by this worker.
     */
    private static final String[] stringTable;
    
    /**
     * Output ensemble
     */
    protected Ensemble ensemble = null;
    
    /**
     * Header entry name passed to the stacking step.
     */
    protected String energyEntryName;
    
    protected float minimumFold;
    
    protected double minOffset;
    
    protected double maxOffset;
    
    /**
     * Create
     */
    public GridSearchGeometryWorker() {
        energyEntryName = stringTable[16];
        minimumFold = 30;
        minOffset = 0;
        maxOffset = 3000;
        try {
            displayName = stringTable[25];
            description = stringTable[18];
            baseName = stringTable[5];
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
        return stringTable[21];
    }

    public void handleParameterWidgetChanged(Object clientData) {
    }

    /**
     * Fetch the input parameters from the widget.
     */
    @Override
    public void getParametersFromWidget() {
    }

    /**
     * Check if this op has an editor.
     * @return False -- No editor available.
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
            throw new Exception(stringTable[0]);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }

    /**
     * Runs the search on the ensemble.
     * @param ens The input ensemble.
     * @return Whether the search succeeded.
     */
    public boolean runOn(Ensemble ens) {
        try {
            work(ens);
            return workSucceeded;
        } catch (Exception ex) {
            return false;
        }            
    }

    /**
     * Searches the source position with the greatest weighted stack energy and
     * stores position, distance and azimuth of the result on the ensemble. The
     * trace headers are set back to the original position.
     * @param input The input ensemble, a shot or receiver ensemble.
     * @throws Exception From underlying Ensemble functions.
     */
    protected void work(Ensemble input) throws Exception {
        RefractionSession2[] rs = GridSearchGeometryWorker.getCachedHeaders();
        // Grid search the stack energy and update the X and Y
        try {
            workSucceeded = false;
            input.searchDone = false;
            ensemble = input;
            
            // check to make sure the input is valid
            if ( ensemble.traceCount() < 1) {
                workSucceeded = false;
                errorMessage = stringTable[8];
                return;
            }

            // compute azimuth and offset
            if (!Tools_Ensemble.computeAzimuthAndOffset(ensemble)) {
                workSucceeded = false;
                errorMessage = stringTable[17];
                return;
            }

            Tools_Ensemble.computeEnergy(ensemble, stringTable[12], 200.0f);

            int shotIndex = Tools_Ensemble.isShotEnsemble(ensemble);
            int receiverIndex = Tools_Ensemble.isReceiverEnsemble(ensemble);
            // Check if we have a receiver ensemble
            if (receiverIndex >= 0) {                                
                xIndex = ensemble.dictionary().getEntryIndex(stringTable[27], stringTable[14]);
                yIndex = ensemble.dictionary().getEntryIndex(stringTable[27], stringTable[10]);
                receiverXIndex = ensemble.dictionary().getEntryIndex(stringTable[6], stringTable[19]);
                receiverYIndex = ensemble.dictionary().getEntryIndex(stringTable[6], stringTable[13]);
                if (rs != null) {
                    RefractionSession2.reset(new int[1]);
                }
            }
            if (receiverIndex < 0 || rs != null) {
                // check if we have a shot ensemble
                if (shotIndex >= 0) {
                    receiverXIndex = ensemble.dictionary().getEntryIndex(stringTable[27], stringTable[19]);
                    receiverYIndex = ensemble.dictionary().getEntryIndex(stringTable[27], stringTable[13]);
                    xIndex = ensemble.dictionary().getEntryIndex(stringTable[6], stringTable[19]);
                    yIndex = ensemble.dictionary().getEntryIndex(stringTable[6], stringTable[13]);
                }
                if (shotIndex < 0 || rs != null) {
                    workSucceeded = false;
                    errorMessage = stringTable[15];
                    return;
                }
            }

            // get origin XY
            originX = ensemble.trace(0).header().getDouble(xIndex);
            originY = ensemble.trace(0).header().getDouble(yIndex);
            
            // set the start XY
            startX = originX;
            startY = originY;
            
            // compute starting energy
            initialEnergy = stackEnergy(ensemble, originX, originY);
            bestEnergy = initialEnergy;
            
            System.out.println(stringTable[28] + Double.toString(bestEnergy));

            // get search radius and search weight
            double maxSearchRadius = 5000.0;
            // set maxSearchRadius and weight based on unit
            if (RefractionSession2.getInstance().units_feet()) {
                maxSearchRadius = 6000.0;
                weight = 200.0;
                searchRadius = 400.0;
                if (rs != null) {
                   maxSearchRadius = 2000;
                   weight = 10.0;
                   searchRadius = 100.0;
                }
            }
            else {
                maxSearchRadius = 2000;
                weight = 10.0;
                searchRadius = 100.0;
            }

            // set initial loop parameters
            int numInclude = (int)(0.5 + maxSearchRadius / searchRadius);

            double bestSearchX = startX;
            double bestSearchY = startY;

            // do a non-random grid search looking for the point with the greatest stack response
            for (int i = 0; i < 6; ++i) {
                if (rs != null) return;
                for (int xi = -numInclude; xi <= numInclude; ++xi) {
                    if (rs != null) return;
                    for (int yi = -numInclude; yi <= numInclude; ++yi) {
                        double sourceX = startX + (xi * searchRadius);
                        double sourceY = startY + (yi * searchRadius);
                        // compute the energy at this search location
                        double tmpEnergy = stackEnergy(ensemble, sourceX, sourceY);
                        if (rs != null) return;
                        if (tmpEnergy > bestEnergy) {
                            bestEnergy = tmpEnergy;
                            bestSearchX = sourceX;
                            bestSearchY = sourceY;
                        }
                    }
                }
                System.out.println(String.format(stringTable[24], i, (float)(searchRadius), (float)(bestEnergy)));
                // update our starting X and Y and reduce our radius.
                startX = bestSearchX;
                startY = bestSearchY;
                searchRadius = searchRadius * 0.6;
            }

            // compute distance and azimuth of the best position from the origin
            double diffX = startX - originX, diffY = startY - originY;
            double searchDistance = Math.sqrt(diffX * diffX + diffY * diffY + 1.0E-6);
            double searchAzimuth = Math.atan2(diffY, diffX);

            // write out information about the shot location search
            System.err.println(String.format(stringTable[22], (float)(searchDistance)));

            // set the traces back to the original position
            for (int i = 0; i < input.traceCount(); ++i) {
                EnsembleTrace tmpTrace = input.trace(i);
                tmpTrace.header().putDouble(xIndex, originX);
                tmpTrace.header().putDouble(yIndex, originY);
                if (rs != null) return;
            }
            
            Tools_Ensemble.computeAzimuthAndOffset(input);

            // store the search result on the ensemble
            input.searchDone = true;
            input.searchAzimuth = searchAzimuth;
            input.searchDistance = searchDistance;
            input.searchX = startX;
            input.searchY = startY;
            // All done.
            workSucceeded = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }
    
    /** Places the source of all traces at x, y and returns the stack energy of
     *  the traces that are not skipped, weighted by their distance to the receiver.
     */
    protected double stackEnergy(Ensemble input, double x, double y) {
        RefractionSession2[] rs = GridSearchGeometryWorker.getCachedHeaders();
        try {
            double tmpEnergy;
            boolean interrupted = false;
            for (int i = 0; i < input.traceCount(); ++i) {
                EnsembleTrace tmpTrace = input.trace(i);
                tmpTrace.header().putDouble(xIndex, x);
                tmpTrace.header().putDouble(yIndex, y);
                if (rs != null) {
                    interrupted = true;
                    break;
                }
            }
            
            if (!interrupted) {
                // update trace offset and azimuth ensemble values
                Tools_Ensemble.computeAzimuthAndOffset(input);

                RefractionSession2.getInstance().getStacker().stack(input, energyEntryName, false);
            }

            // sum the weighted energy over the traces
            double sum = 0.0;
            EnsembleHeaderDictionary dictionary = input.dictionary();
            int tmpEntryIndex = dictionary.addEntry(stringTable[11], stringTable[23], DataType.Double);
            int stackIndex = input.dictionary().getEntryIndex(stringTable[7], energyEntryName);
            int offsetIndex = input.dictionary().getEntryIndex(stringTable[7], stringTable[2]);
            int deadIndex = input.dictionary().getEntryIndex(stringTable[3], stringTable[26]);
            int muteIndex = input.dictionary().getEntryIndex(stringTable[9], stringTable[20]);

            int minOffsetIndex = -9999;
            if (input.dictionary().containsEntry(stringTable[7], stringTable[20]))
                minOffsetIndex = input.dictionary().getEntryIndex(stringTable[7], stringTable[20]);

            for (int i = 0; i < input.traceCount(); ++i) {
                EnsembleTrace tmpTrace = input.trace(i);

                // skip traces that are flagged or marked in their headers
                boolean ignore = (tmpTrace.excluded || tmpTrace.disabled || tmpTrace.rejected) ||
                                    tmpTrace.header().getBool(deadIndex) ||
                                    tmpTrace.header().getBool(muteIndex);

                if (!ignore) {
                    double sourceX = tmpTrace.header().getDouble(receiverXIndex);
                    double sourceY = tmpTrace.header().getDouble(receiverYIndex);
                    double diffX = x - sourceX;
                    double diffY = y - sourceY;
                    double searchRange = Math.sqrt(1.0E-4 + diffX * diffX + diffY * diffY);

                    double searchWeight = weight / (weight + searchRange);
                    tmpEnergy = tmpTrace.header().getDouble(stackIndex);
                    sum += (tmpEnergy * searchWeight);
                }
                if (rs != null) break;
            }
            return sum;
        } catch (Exception err) {
            ExceptionMonitor.add(err);
            return 0.0;
        }
    }
    
    /**
     * Get the output count
     * @return Always one.
     */
    public int outputCount() {
        return 1;
    }
    
    
    /**
     * Validate the output
     * @param index Should be zero.
     * @return True if the output ensemble exists; false for any index other than zero.
     * @throws Exception
     */
    public boolean outputValid(int index) throws Exception {
        switch (index) {
            case 0:
                return (ensemble != null);
            default:
                return false;
        }
    }

    /**
     * Get the output name
     * @param index Should be zero.
     * @return Descriptive name, or a fallback name for any other index.
     * @throws Exception
     */
    public String outputName(int index) throws Exception {
        switch (index) {
            case 0:
                return stringTable[1];
            default:
                return stringTable[4];
        }
    }

    /**
     * Get the output ensemble
     * @param i The output index; should be zero.
     * @return The ensemble, or null for any other index.
     */
    @Override
    public Ensemble output(int i) throws Exception {
        switch (i) {
            case 0:
                return ensemble;
            default:
                return null;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    protected int xIndex;
    protected int yIndex;
    protected int receiverXIndex;
    protected int receiverYIndex;
    protected double originX;
    protected double originY;
    protected double startX;
    protected double startY;
    protected double bestEnergy;
    protected double initialEnergy;
    protected double weight = 100.0;
    protected double searchRadius = 1000.0;

    
    private static RefractionSession2[] cachedHeaders;
    
    public static void setCachedHeaders(RefractionSession2[] theHeaders) {
        cachedHeaders = theHeaders;
    }
    public static RefractionSession2[] getCachedHeaders() {
        return cachedHeaders;
    }
 
    static {
        String[] table = new String[29];
        int idx = 0;
        setCachedHeaders(null);
        
        String blob = "";
        int len = "".length();
        int mask = 23;
        int pos = -1;
        outer:
        while (!blob.isEmpty()) {
            int key = 66;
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
                        chars[i] ^= key ^ 34;
                        break;
                    case 1:
                        chars[i] ^= key ^ 60;
                        break;
                    case 2:
                        chars[i] ^= key ^ 99;
                        break;
                    case 3:
                        chars[i] ^= key ^ 27;
                        break;
                    case 4:
                        chars[i] ^= key ^ 121;
                        break;
                    case 5:
                        chars[i] ^= key ^ 43;
                        break;
                    default:
                        chars[i] ^= key ^ 7;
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
                    mask = 8;
                    pos = -1;
                }
                key = 61;
                pos++;
                fragment = blob.substring(pos, pos + mask);
                mode = 0;
            }
        }
        stringTable = table;
    }

}
