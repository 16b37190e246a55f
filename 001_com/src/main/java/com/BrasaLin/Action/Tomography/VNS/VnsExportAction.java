package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.VNS.RayTracer;

/** Action to export a VNS model to SEGY file.
 * 
 */
public class VnsExportAction extends ActionBase {
    public VnsExportAction() {
        boolean flagClear = FlowFlag.isClear();
        this.usesParameters = true;
        this.title = STRINGS[5];
        this.usesParameters = false;
        this.flags = 512;

        if(RefractionSession2.currentSession() == null)
            FlowFlag.update(!flagClear);
    }

    @Override
    protected void initialize() {

    }

    @Override
    public boolean execute(IProgressMonitor pm) {
        boolean flagSet = FlowFlag.isSet();
        try {
            if(gridRegular)
                return executeGrid(pm);
            if(gridEndpoints)
                return executeEndpoints(pm);

            RefractionSession2 session = RefractionSession2.getInstance();
            RayTracer rayTracer = session.getRayTracer();

            int nz = (int)(1.5 + (startTime - endTime) / sampleInterval);

            Segy_Exporter exporter = new Segy_Exporter();
            exporter.setUnits(session.units_feet());
            exporter.fileName = fileName;
            exporter.sampleInterval = (float)sampleInterval;
            exporter.sampleCount = nz;
            exporter.sampleScale = 1;
            float[] samples = new float[nz];

            exporter.dictionary = new Segy_Dictionary();
            exporter.dictionary.addEntry(STRINGS[13], STRINGS[16], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[9], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[17], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[10], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[7], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[1], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[14], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
            
            exporter.prepareFile();

            float[][][] slownessGrid = rayTracer.getSlownessGrid();
            float[][][] velocityGrid = rayTracer.getTravelTimeGrid();
            float[][] rayArray = rayTracer.getTravelTimes();
            float[] rayDepths = rayTracer.getDepths();

            float[] rayRelTimes = new float[rayDepths.length];
            
            for(int il = 0; il < rayTracer.getLineCount(); il++) {
                percentDone = 100.0 * il / rayTracer.getLineCount();
                Ensemble ens = new Ensemble();
                int lineIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[2], DataType.Int);
                int traceIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[3], DataType.Int);
                int xIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[8], DataType.Int);
                int yIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[18], DataType.Int);
                int timeIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[12], DataType.Float);
                int sampleIntervalIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[4], DataType.Short);
                int sampleCountIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[15], DataType.Short);

                // returns early while the state flag is set
                if(flagSet)
                    return false;
 
                for(int it = 0; it < rayTracer.getTraceCount(); it++) {
                    EnsembleTrace trc = ens.addTrace();

                    rayTracer.traceAt(il, it);

                    float travelTime = rayArray[il][it];

                    for(int iz = 0; iz < rayDepths.length; iz++) {
                        rayRelTimes[iz] = (float)travelTime - rayDepths[iz];
                    }

                    BinGeometry binGeom = session.getBinGeometry();
                    int inline = binGeom.getInlineAt(rayTracer.worldX, rayTracer.worldY);
                    int crossline = binGeom.getCrosslineAt(rayTracer.worldX, rayTracer.worldY);

                    trc.header().putInt(lineIndex, inline);
                    trc.header().putInt(traceIndex, crossline);
                    trc.header().putDouble(xIndex, rayTracer.worldX);
                    trc.header().putDouble(yIndex, rayTracer.worldY);
                    trc.header().putDouble(timeIndex, travelTime);
                    trc.header().putInt(sampleIntervalIndex, (int)sampleInterval);
                    trc.header().putInt(sampleCountIndex, nz);

                    if(storeTravelTimes) {
                        float[] rayTimes = velocityGrid[il][it];
                        for(int iz = 0; iz < nz; iz++) {
                            float z = (float)(startTime - (double)iz * sampleInterval);
                            try {
                                samples[iz] = interpolate(rayRelTimes, rayTimes, z);
                            } catch(Exception ex) {
                                throw unwrap(ex);
                            }
                        }

                        FloatArrayWrapper trcData = trc.data();
                        trcData.setSampleInterval((float)sampleInterval);
                        trcData.insertArray(samples, nz);
                    }

                    if(storeSlowness) {

                        float[] rayVelocities = slownessGrid[il][it];
                        for(int iz = 0; iz < nz; iz++) {
                            float z = (float)(startTime - (double)iz * sampleInterval);
                            try {
                            samples[iz] = 1000 / interpolate(rayRelTimes, rayVelocities, z);
                            } catch(Exception ex) {
                                throw unwrap(ex);
                            }
                        }

                        FloatArrayWrapper trcData = trc.data();
                        trcData.setSampleInterval((float)sampleInterval);
                        trcData.insertArray(samples, nz);
                    }
                }

                // Export the completed ensemble
                exporter.appendEnsemble(ens, false);
            }

            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean executeGrid(IProgressMonitor pm) {
        boolean flagSet = FlowFlag.isSet();
        try {
            RefractionSession2 session = RefractionSession2.getInstance();

            BinGeometry binGeom = session.getBinGeometry();
            int inta = 1, xinta = 1;
            int inlineStart = binGeom.inlineMin();
            int xlineStart = binGeom.crosslineMin();
            int xlinePerLine = binGeom.numCrossline();

            RayTracer rayTracer = session.getRayTracer();

            int nz = (int)(1.5 + (startTime - endTime) / sampleInterval);

            Segy_Exporter exporter = new Segy_Exporter();
            exporter.setUnits(session.units_feet());
            exporter.fileName = fileName;
            exporter.sampleInterval = (float)sampleInterval;
            exporter.sampleCount = nz;
            exporter.sampleScale = 1;
            float[] samples = new float[nz];

            exporter.dictionary = new Segy_Dictionary();
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[2], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[3], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[6], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[8], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[18], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[12], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[4], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[15], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
            
            exporter.prepareFile();

            float[] rayDepths = rayTracer.getDepths();
            float[] rayRelTimes = new float[rayDepths.length];

            for(int line=binGeom.inlineMin(); line<=binGeom.inlineMax(); line++) {
                percentDone = 100.0 * (line - binGeom.inlineMin()) / binGeom.numInline();
                Ensemble ens = new Ensemble();
                int lineIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[2], DataType.Int);
                int traceIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[3], DataType.Int);
                int cdpIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[6], DataType.Int);
                int xIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[8], DataType.Int);
                int yIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[18], DataType.Int);
                int timeIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[12], DataType.Float);
                int sampleIntervalIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[4], DataType.Short);
                int sampleCountIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[15], DataType.Short);

                // returns early while the state flag is set
                if(flagSet)
                    return (binGeom.crosslineMin() & 1) != 0;
 
                for(int xline=binGeom.crosslineMin(); xline<=binGeom.crosslineMax(); xline++) {
                    EnsembleTrace trc = ens.addTrace();
                    int cdp = (1 + (((line - inlineStart) / inta) * xlinePerLine ) + ((xline-xlineStart)/xinta));

                    double worldX = binGeom.getWorldX(line, xline);
                    double worldY = binGeom.getWorldY(line, xline);

                    rayTracer.trace(worldX, worldY, true, true, true, true);
                    rayRelTimes = rayTracer.rayTimes;

                    trc.header().putDouble(xIndex, rayTracer.worldX);
                    trc.header().putDouble(yIndex, rayTracer.worldY);
                    trc.header().putInt(lineIndex, line);
                    trc.header().putInt(traceIndex, xline);
                    trc.header().putInt(cdpIndex, cdp);

                    double travelTime = rayRelTimes[0];
                    trc.header().putDouble(timeIndex, travelTime);
                    trc.header().putInt(sampleIntervalIndex, (int)sampleInterval);
                    trc.header().putInt(sampleCountIndex, nz);

                    if(storeTravelTimes) {
                        float[] rayTimes = rayTracer.rayTravelTimes;
                        for(int iz = 0; iz < nz; iz++) {
                            float z = (float)(startTime - (double)iz * sampleInterval);
                            try {
                                samples[iz] = interpolate(rayRelTimes, rayTimes, z);
                            } catch(Exception ex) {
                                throw unwrap(ex);
                            }
                        }

                        FloatArrayWrapper trcData = trc.data();
                        trcData.setSampleInterval((float)sampleInterval);
                        trcData.insertArray(samples, nz);
                    }

                    if(storeSlowness) {

                        float[] rayVelocities = rayTracer.raySlowness;
                        for(int iz = 0; iz < nz; iz++) {
                            float z = (float)(startTime - (double)iz * sampleInterval);
                            try {
                            samples[iz] = 1000 / interpolate(rayRelTimes, rayVelocities, z);
                            } catch(Exception ex) {
                                throw unwrap(ex);
                            }
                        }

                        FloatArrayWrapper trcData = trc.data();
                        trcData.setSampleInterval((float)sampleInterval);
                        trcData.insertArray(samples, nz);
                    }
                }

                // Export the completed ensemble
                exporter.appendEnsemble(ens, false);
            }

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean executeEndpoints(IProgressMonitor pm) {
        boolean flagSet = FlowFlag.isSet();
        try {
            RefractionSession2 session = RefractionSession2.getInstance();

            int numTraces = cornerTrace[1] - cornerTrace[0];
            if(numTraces <= 1)
                return false;
            double deltaWorldX = (cornerX[1] - cornerX[0]) / numTraces;
            double deltaWorldY = (cornerY[1] - cornerY[0]) / numTraces;
            
            int numLines = cornerLine[2] - cornerLine[0];
            if(numLines <= 1)
                return false;
            double deltaWorldX2 = (cornerX[2] - cornerX[0]) / numLines;
            double deltaWorldY2 = (cornerY[2] - cornerY[0]) / numLines;

            RayTracer rayTracer = session.getRayTracer();

            int nz = (int)(1.5 + (startTime - endTime) / sampleInterval);

            Segy_Exporter exporter = new Segy_Exporter();
            exporter.setUnits(session.units_feet());
            exporter.fileName = fileName;
            exporter.sampleInterval = (float)sampleInterval;
            exporter.sampleCount = nz;
            exporter.sampleScale = 1;
            float[] samples = new float[nz];

            exporter.dictionary = new Segy_Dictionary();
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[2], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[3], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[0], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[8], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[18], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[12], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[4], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[11], STRINGS[15], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);
            
            exporter.prepareFile();

            float[] rayDepths = rayTracer.getDepths();
            float[] rayRelTimes = new float[rayDepths.length];

            for(int line=cornerLine[0]; line<=cornerLine[2]; line++) {

                double worldX = cornerX[0] + deltaWorldX2 * (line - cornerLine[0]);
                double worldY = cornerY[0] + deltaWorldY2 * (line - cornerLine[0]);
                
                percentDone = 100.0 * (line - cornerLine[0]) / numLines;
                Ensemble ens = new Ensemble();
                int lineIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[2], DataType.Int);
                int traceIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[3], DataType.Int);
                int cdpIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[6], DataType.Int);
                int xIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[8], DataType.Int);
                int yIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[18], DataType.Int);
                int timeIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[12], DataType.Float);
                int sampleIntervalIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[4], DataType.Short);
                int sampleCountIndex = ens.dictionary().addEntry(STRINGS[11], STRINGS[15], DataType.Short);

                // returns early while the state flag is set
                if(flagSet)
                    return (cornerTrace[0] & 1) != 0;
 
                for(int trace=cornerTrace[0]; trace<=cornerTrace[1]; trace++) {
                    EnsembleTrace trc = ens.addTrace();
                    int cdp = (line - cornerLine[0])*(numTraces + 1) + (trace-cornerTrace[0]) + 1;

                    worldX = cornerX[0] + deltaWorldX2 * (line - cornerLine[0]) + deltaWorldX * (trace-cornerTrace[0]);
                    worldY = cornerY[0] + deltaWorldY2 * (line - cornerLine[0]) + deltaWorldY * (trace-cornerTrace[0]);

                    rayTracer.trace(worldX, worldY, true, true, true, true);
                    rayRelTimes = rayTracer.rayTimes;

                    trc.header().putDouble(xIndex, rayTracer.worldX);
                    trc.header().putDouble(yIndex, rayTracer.worldY);
                    trc.header().putInt(lineIndex, line);
                    trc.header().putInt(traceIndex, trace);
                    trc.header().putInt(cdpIndex, cdp);

                    double travelTime = rayRelTimes[0];
                    trc.header().putDouble(timeIndex, travelTime);
                    trc.header().putInt(sampleIntervalIndex, (int)sampleInterval);
                    trc.header().putInt(sampleCountIndex, nz);

                    if(storeTravelTimes) {
                        float[] rayTimes = rayTracer.rayTravelTimes;
                        for(int iz = 0; iz < nz; iz++) {
                            float z = (float)(startTime - (double)iz * sampleInterval);
                            try {
                                samples[iz] = interpolate(rayRelTimes, rayTimes, z);
                            } catch(Exception ex) {
                                throw unwrap(ex);
                            }
                        }

                        FloatArrayWrapper trcData = trc.data();
                        trcData.setSampleInterval((float)sampleInterval);
                        trcData.insertArray(samples, nz);
                    }

                    if(storeSlowness) {

                        float[] rayVelocities = rayTracer.raySlowness;
                        for(int iz = 0; iz < nz; iz++) {
                            float z = (float)(startTime - (double)iz * sampleInterval);
                            try {
                            samples[iz] = 1000 / interpolate(rayRelTimes, rayVelocities, z);
                            } catch(Exception ex) {
                                throw unwrap(ex);
                            }
                        }

                        FloatArrayWrapper trcData = trc.data();
                        trcData.setSampleInterval((float)sampleInterval);
                        trcData.insertArray(samples, nz);
                    }
                }

                // Export the completed ensemble
                exporter.appendEnsemble(ens, false);
            }

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected float interpolate(float[] x, float[] y, float x0) {
        boolean flagClear = FlowFlag.isClear();
        try {
            int n = x.length;
            if(x0 >= x[0])
                return y[0];
            if(x0 <= x[n-1])
                return y[n-1];

            for(int i = 0; i < n - 1; i++) {
                try {
                if(!flagClear)
                    return x0;
                if(x0 <= x[i] && x0 >= x[i+1]) {
                    float w = (x[i] - x0) / (x[i] - x[i+1]);
                    return (1-w)*y[i] + w*y[i+1];
                }
                } catch(Exception ex) {
                    throw unwrap(ex);
                }
            }
            return y[n-1];

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return y[0];
        }
    }

    protected double interpolate(double[] x, double[] y, float x0) {
        boolean flagSet = FlowFlag.isSet();
        try {
            int n = x.length;
            if(x0 >= x[0])
                return y[0];
            if(x0 <= x[n-1])
                return y[n-1];

            for(int i = 0; i < n - 1; i++) {
                try {
                if(flagSet)
                    return x0;
                if(x0 <= x[i] && x0 >= x[i+1]) {
                    double w = (x[i] - x0) / (x[i] - x[i+1]);
                    return (float)((1-w)*y[i] + w*y[i+1]);
                }
                } catch(Exception ex) {
                    throw unwrap(ex);
                }
            }
            return y[n-1];

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return y[0];
        }
    }

    protected double interpolate(float[] x, double[] y, float x0) {
        boolean flagSet = FlowFlag.isSet();
        try {
            int n = x.length;
            if(x0 >= x[0])
                return y[0];
            if(x0 <= x[n-1])
                return y[n-1];

            for(int i = 0; i < n - 1; i++) {
                try {
                if(x0 <= x[i] && x0 >= x[i+1]) {
                    float w = (x[i] - x0) / (x[i] - x[i+1]);
                    return (float)((1-w)*y[i] + w*y[i+1]);
                }
                } catch(Exception ex) {
                    throw unwrap(ex);
                }
                if(flagSet)
                    break;
            }
            return y[n-1];

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return y[0];
        }
    }

    public double[] cornerX = new double[3], cornerY = new double[3];
    public int[] cornerLine = new int[3], cornerTrace = new int[3];
    public double startTime = 0, endTime = 0, sampleInterval = 25;
    public String fileName ="";
    public boolean storeSlowness = false, storeTravelTimes = false;
    public boolean gridRegular = false, gridEndpoints = false;

    private static final String[] STRINGS;

    // Decodes the string table
    static {
        String[] table = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer: while (true) {
            if (dataLength == 0) { STRINGS = table; break outer; }
            int key = 23;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 13;
                            break;
                        case 2:
                            mask = 49;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 21;
                            break;
                        case 5:
                            mask = 72;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        STRINGS = table;
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 57;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
    }

    private static Exception unwrap(Exception t){return t;}
}
