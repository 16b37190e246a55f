package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 *
 * Makes a set of synthetic data with multiple reflections.
 *
 */
public class SyntheticWorker extends EnsembleWorker_Base implements ActionListener {

    

    protected double traceLength;       // length (ms) of each trace
    protected Ensemble inputEnsemble = null;
    protected Ensemble workingEnsemble = new Ensemble();
    protected LinearLayoutWidget editorPanel = null;
    protected javax.swing.JTextField startOffsetField;
    protected javax.swing.JTextField endOffsetField;
    protected javax.swing.JTextField speed1Field;
    protected javax.swing.JTextField distance1Field;
    protected javax.swing.JTextField speed2Field;
    protected javax.swing.JTextField distance2Field;
    protected javax.swing.JTextField speed3Field;
    protected javax.swing.JTextField speed4Field;
    protected javax.swing.JTextField traceLengthField;
    protected javax.swing.JTextField intervalField;
    
    protected double startOffset;
    protected double endOffset;
    protected double speed1;
    protected double distance1;
    protected double speed2;
    protected double distance2;
    protected double speed3;
    protected double speed4;
    protected double interval;

    public SyntheticWorker() {
        try {
            displayName = lookupStrings[29];
            baseName = lookupStrings[37];
            description = lookupStrings[38];
            interactive = false;
            interactive = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public String uniqueID() {
        return lookupStrings[33];
    }
    
    
    @Override
    public boolean hasMoreEnsembles() {
        return false;
    }


    @Override
    public double percentDone() {
        return 0.;
    }


    @Override
    public Ensemble nextEnsemble() {
        return null;
    }


    @Override
    public void getParametersFromWidget() {
        try {
            if (editorPanel == null) return;

            startOffset = Tools_Widget.extractDouble(startOffsetField, 100., 10.0, 500.0);
            endOffset = Tools_Widget.extractDouble(endOffsetField, startOffset+100., startOffset+10.0, startOffset+1000.0);
            parameters.double_put(lookupStrings[43], startOffset);
            parameters.double_put(lookupStrings[47], endOffset);

            speed1 = Tools_Widget.extractDouble(speed1Field, 3000., 1000.0, 5000.0);
            parameters.double_put(lookupStrings[31], speed1);

            speed2 = Tools_Widget.extractDouble(speed2Field, speed1+2000  , speed1+500., speed1+5000.);
            distance1 = Tools_Widget.extractDouble(distance1Field, 200., 100., 3000.);
            parameters.double_put(lookupStrings[49], speed2);
            parameters.double_put(lookupStrings[24], distance1);

            speed3 = Tools_Widget.extractDouble(speed3Field, speed2+2000  , speed2+500., speed2+5000.);
            distance2 = Tools_Widget.extractDouble(distance2Field, 200., 100., 3000.);
            parameters.double_put(lookupStrings[45], speed3);
            parameters.double_put(lookupStrings[32], distance2);
            
            speed4 = Tools_Widget.extractDouble(speed4Field, speed3+2000  , speed3+500., speed3+5000.);
            parameters.double_put(lookupStrings[23], speed4);
            

            interval = Tools_Widget.extractDouble(intervalField, 1000.0, 300.0, 2000.0);
            traceLength = Tools_Widget.extractDouble(traceLengthField, 3000.0, 2000.0, 5000.0);
            parameters.double_put(lookupStrings[12], interval);
            parameters.double_put(lookupStrings[22], traceLength);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorPanel == null) {
                editorPanel = LinearLayoutWidget.vert(3, null);
                
                startOffsetField = new javax.swing.JTextField(lookupStrings[48]);
                endOffsetField = new javax.swing.JTextField(lookupStrings[34]);
                speed1Field = new javax.swing.JTextField(lookupStrings[14]);
                distance1Field = new javax.swing.JTextField(lookupStrings[2]);
                speed2Field = new javax.swing.JTextField(lookupStrings[9]);
                distance2Field = new javax.swing.JTextField(lookupStrings[26]);
                speed3Field = new javax.swing.JTextField(lookupStrings[7]);
                speed4Field = new javax.swing.JTextField(lookupStrings[7]);
                traceLengthField = new javax.swing.JTextField(lookupStrings[7]);
                intervalField = new javax.swing.JTextField(lookupStrings[7]);
                startOffsetField.addActionListener(this);
                endOffsetField.addActionListener(this);
                speed1Field.addActionListener(this);
                distance1Field.addActionListener(this);
                speed2Field.addActionListener(this);
                distance2Field.addActionListener(this);
                speed3Field.addActionListener(this);
                speed4Field.addActionListener(this);
                traceLengthField.addActionListener(this);
                intervalField.addActionListener(this);

                parameters.double_get(startOffsetField, lookupStrings[35], 100.0);
                parameters.double_get(endOffsetField, lookupStrings[19], 400.0);
                parameters.double_get(traceLengthField, lookupStrings[28], 3000.);
                parameters.double_get(intervalField, lookupStrings[42], 1500.);

                parameters.double_get(speed1Field, lookupStrings[50], 3000.0);
                parameters.double_get(speed2Field, lookupStrings[46], 5000.);
                parameters.double_get(distance1Field, lookupStrings[1], 500.);

                parameters.double_get(speed3Field, lookupStrings[0], 7000.);
                parameters.double_get(distance2Field, lookupStrings[36], 500.);

                parameters.double_get(speed4Field, lookupStrings[16], 10000.);
                
                // layout the fields
                GridLayoutWidget gridWidget = editorPanel.createGridLayoutWidget(3, 0);
                int row = 0;
                gridWidget.addSimple(row++, new JLabel(lookupStrings[40]), startOffsetField);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[52]), endOffsetField);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[10]), speed1Field);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[6]), distance1Field);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[20]), speed2Field);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[18]), distance2Field);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[21]), speed3Field);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[27]), speed4Field);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[25]), traceLengthField);
                gridWidget.addSimple(row++, new JLabel(lookupStrings[13]), intervalField);
                editorPanel.addStretch(10);
                getParametersFromWidget();
            }
            return editorPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        String cancelState = CancelFlag.value();
        try {
            inputEnsemble = ensemble;
            getParametersFromWidget();      // pull all gui settings

            // read all values from the parameter tree
            startOffset = parameters.double_get(lookupStrings[35], 100.0);
            endOffset = parameters.double_get(lookupStrings[19], 400.0);
            traceLength = parameters.double_get(lookupStrings[28], 3000.0);
            interval = parameters.double_get(lookupStrings[42], 1500.0);
            speed1 = parameters.double_get(lookupStrings[50], 3000.0);
            speed2 = parameters.double_get(lookupStrings[46], 5000.0);
            distance1 = parameters.double_get(lookupStrings[1], 500.0);
            speed3 = parameters.double_get(lookupStrings[0], 7000.0);
            distance2 = parameters.double_get(lookupStrings[36], 500.0);
            speed4 = parameters.double_get(lookupStrings[16], 10000.0);
            
            double sampleInterval = 4.0;   // ms
            int numberOfSamples = (int) (0.5 + traceLength / sampleInterval);
            float[] arr = new float[numberOfSamples];       // for creating output traces

            int sxIndex = ensemble.dictionary().getEntryIndex(lookupStrings[5], lookupStrings[11]);
            int syIndex = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[41]);
            int dist1Index = ensemble.dictionary().getEntryIndex(lookupStrings[3], lookupStrings[44]);
            int gxIndex = ensemble.dictionary().getEntryIndex(lookupStrings[15], lookupStrings[8]);
            int gyIndex = ensemble.dictionary().getEntryIndex(lookupStrings[39], lookupStrings[30]);
            int dist2Index = ensemble.dictionary().getEntryIndex(lookupStrings[39], lookupStrings[53]);

            for (int loop = 0; loop < ensemble.traceCount(); ++loop) {
                EnsembleTrace trace = ensemble.trace(loop);

                if (cancelState != null) return;
                
                // clear the output samples
                for (int i = 0; i < arr.length; ++i) {
                    arr[i] = 0.f;
                    if (cancelState != null) return;
                }

                // get source and receiver coords
                double sx = trace.header().getDouble(sxIndex);
                double sy = trace.header().getDouble(syIndex);
                double gx = trace.header().getDouble(gxIndex);
                double gy = trace.header().getDouble(gyIndex);
                
                double dx = (gx - sx);
                double dy = (gy - sy);
                double distanceStraightLine = Math.sqrt(dx * dx + dy * dy);
                
                // compute start points (base depth)
                double base1 = baseDistance(sx, sy);
                double base2 = baseDistance(gx, gy);
                
                trace.header().putDouble(dist1Index, 5000+base1);
                trace.header().putDouble(dist2Index, 5000+base2);
                
                // first - straight line
                double t = 1000. * distanceStraightLine / speed1;
                addWavelet(arr, (float) sampleInterval, (float)t, 100.f);      // direct arrival
                
                // second - reflect off first layer
                t = segmentTimeA(base1);
                double t2 = segmentTimeA(base2);
                t += t2;
                t += 1000. * distanceStraightLine / speed2;
                addWavelet(arr, (float) sampleInterval, (float)t, 100.f);
                
                // third - reflect off second layer
                t = segmentTimeB(base1);
                t2 = segmentTimeB(base2);
                t += t2;
                t += 1000. * distanceStraightLine / speed3;
                addWavelet(arr, (float) sampleInterval, (float)t, 100.f);

                // fourth - reflect off third layer
                t = segmentTimeC(base1);
                t2 = segmentTimeC(base2);
                t += t2;
                t += 1000. * distanceStraightLine / speed4;
                addWavelet(arr, (float) sampleInterval, (float)t, 100.f);
                
                // finish building trace
                trace.data().insertArray(arr, arr.length);
                trace.data().setFirstSampleCoord(0);
                trace.data().setSampleInterval((float) sampleInterval);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }


    protected void addWavelet(float[] tableToUpdate, float sampleInterval, float timeOfArrival, float amp) {
        String cancelState = CancelFlag.value();
        try {
            float decayLength = 0.012f;
            float decayFrequency = 0.007f;
            
            for (int i = 0; i < tableToUpdate.length; ++i) {
                float t1 = (float) Math.abs(0.001 * (timeOfArrival - i * sampleInterval));
                float v1 = (float) (Math.cos(t1 / decayFrequency) * Math.exp(0.0 - t1 / decayLength));
                float v3 = amp * v1;
                tableToUpdate[i] += v3;
                if (cancelState != null) return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    
    protected double baseDistance(double sx, double sy) {
        try {
            return startOffset;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 400.;            // some non-zero value
        }
    }

    
    protected double timeForDistance(double d) {
        try {
            double t = 1000.* (d/speed1+distance1/speed2+distance2/speed3);
            return t;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0.;
        }
    }
    
    
    protected double segmentTimeA(double base) {
        try {
            double t = 1000.*(base*Math.sqrt(speed2*speed2-speed1*speed1)/(speed2*speed1));
            return t;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.;
        }
    }
    
    protected double segmentTimeB(double base) {
        try {
            double t1 = 1000.*(base*Math.sqrt(speed3*speed3-speed1*speed1)/(speed3*speed1));
            double t2 = 1000.*(distance1*Math.sqrt(speed3*speed3-speed2*speed2)/(speed3*speed2));
            return t1+t2;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.;
        }
    }
    
    protected double segmentTimeC(double base) {
        try {
            double t1 = 1000.*(base*Math.sqrt(speed4*speed4-speed1*speed1)/(speed4*speed1));
            double t2 = 1000.*(distance1*Math.sqrt(speed4*speed4-speed2*speed2)/(speed4*speed2));
            double t3 = 1000.*(distance2*Math.sqrt(speed4*speed4-speed3*speed3)/(speed4*speed3));
            return t1+t2+t3;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 20.;
        }
    }



    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            getParametersFromWidget();      // updates parameter tree
            
            // echo signal that the widget changed
            broadcast(this, lookupStrings[17]);
        } catch (Exception ee) {
            ExceptionMonitor.add(ee);
        }
    }


    public int outputCount() {
        return 1;
    }


    public boolean outputValid(int port) throws Exception {
        try {
            if (port != 0) return false;
            return inputEnsemble != null;
        } catch (Exception ee) {
            throw unwrap(ee);
        }
    }


    public String outputName(int port) throws Exception {
        try {
            if (port == 0) return lookupStrings[51];
        } catch (Exception ee) {
            throw unwrap(ee);
        }
        return lookupStrings[4];
    }


    @Override
    public Ensemble output(int port) throws Exception {
        try {
            if (port == 0) return inputEnsemble;
            return null;
        } catch (Exception ee) {
            throw unwrap(ee);
        }
    }


    public void reloadEditorWidgetFromParams() {
    }

    private static final String[] lookupStrings;
    static {
        String[] strings = new String[54];
        int i = 0;
        String str = "";
        int keyLength = str.length();
        char separator = '\u0002';
        int j = -1;
        int perturbance = 46;
        boolean lastPart = false;
        // each entry is prefixed by its length; the second part uses a different perturbance
        while (!str.isEmpty()) {
            j++;
            String key = str.substring(j, j + separator);
            char[] ciphered = key.toCharArray();
            for (int offset = 0; offset < ciphered.length; offset++) {
                int mask;
                switch (offset % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 15;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 83;
                    break;
                case 5:
                    mask = 96;
                    break;
                default:
                    mask = 43;
                }
                ciphered[offset] = (char) (ciphered[offset] ^ (perturbance ^ mask));
            }
            strings[i++] = new String(ciphered).intern();
            j += separator;
            if (j < keyLength) {
                separator = str.charAt(j);
                continue;
            }
            if (lastPart) {
                break;
            }
            str = "";
            keyLength = str.length();
            separator = '\u001c';
            j = -1;
            perturbance = 89;
            lastPart = true;
        }
        lookupStrings = strings;
    }

    private static Exception unwrap(Exception ex) {
		return ex;
	}
}
