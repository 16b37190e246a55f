package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Ensemble worker that computes a noise level for each trace and performs noise-based QC.
 * The noise level is computed over a sliding window whose length is given in milliseconds,
 * and is stored in a header entry added to each trace.
 * Traces whose noise level exceeds a threshold can be flagged, and the noise and DC bias
 * flags can be merged into an existing boolean trace header entry.
 */
public class NoiseLevelQCWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble ensemble = null;
    protected float [] noiseBuffer = null;

    //---------------------------------------------------------------------------------------------
    //  Widgets
    //---------------------------------------------------------------------------------------------
    protected LinearLayoutWidget        panel;
    protected SliderWidget              windowSlider;
    protected JCheckBox                 noiseCheckBox;
    protected JTextField                noiseThresholdField;
    protected JCheckBox                 rejectCheckBox;
    protected JTextField                windowLengthField;
    protected Tools_Ensemble             dcBiasComputer = new Tools_Ensemble();
    //---------------------------------------------------------------------------------------------
    
    //---------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------
    public NoiseLevelQCWorker() {
        super();
        try {
            displayName = strings[17];
            baseName = strings[10];
            description = strings[22];
            experimental = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    //---------------------------------------------------------------------------------------------

    /**
     * Unique string identifying the worker.
     */
    public String uniqueID() { return strings[12]; }

    //---------------------------------------------------------------------------------------------
    // Reading & Writing parameters
    //---------------------------------------------------------------------------------------------
    protected void storeWidgetValues( boolean fNotifyStatusListeners ) {
        try {
            double d1, d2;

            d1 = windowSlider.getDoubleValue();
            parameters.double_put(strings[8], d1);
    
            d1 = 10.0;
            d2 = Tools_Widget.extractDouble( noiseThresholdField, d1, 0.01, 100.0 );
            parameters.double_put(strings[15], d2);
    
            parameters.bool_put(strings[6], noiseCheckBox.isSelected());
    
            parameters.bool_put(strings[4], rejectCheckBox.isSelected());
    
            d1 = 100.0;
            d2 = Tools_Widget.extractDouble( windowLengthField, d1, 10.0, 3000.0 );
            try {
                parameters.double_put(strings[11], d2);
        
                if (fNotifyStatusListeners) {
                    this.broadcast(this, strings[29]);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void actionPerformed( ActionEvent event ) {
        try {
            storeWidgetValues( true );
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Called when editor widget changed.
     * 
     * @param pWidget Widget triggering the change.
     */
    public void handleParameterWidgetChanged( Object pWidget ) {
        try {
            storeWidgetValues( true );
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Called just before we return the current parameters to the caller.
     */
    public void getParametersFromWidget() {
        try {
            if (panel == null)
                return;
    
            storeWidgetValues( false );
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    //---------------------------------------------------------------------------------------------
    
    //---------------------------------------------------------------------------------------------
    // Editor widget
    //---------------------------------------------------------------------------------------------
    public boolean hasEditorWidget() {
        return true;
    }
    
    public JComponent editorWidget() throws Exception {
        try {
            if (panel == null) {
                panel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

                double dmin = 12.0;
                double dmax = 2000.0;

                double dp = 100.0;
                dp = parameters.double_get(strings[7], dp);

                windowSlider = new SliderWidget( this, null, strings[20], 0, dp, dmin, dmax );
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont( windowSlider, -1, null, true );
                panel.addComponent(windowSlider, 0);

                LinearLayoutWidget group = panel.createVertical(0, strings[28], 0);

                boolean bp = parameters.bool_get(strings[23], true);
                noiseCheckBox = new JCheckBox(strings[26]);
                noiseCheckBox.setSelected(bp);
                noiseCheckBox.addActionListener(this);
                group.addComponent(noiseCheckBox, 0);

                dp = 20.0;
                dp = parameters.double_get(strings[25], dp);
                noiseThresholdField = group.createSubTextField(strings[21], Double.toString(dp), this);

                group = panel.createVertical(0, strings[0], 0);

                bp = parameters.bool_get(strings[27], true);
                rejectCheckBox = new JCheckBox(strings[16]);
                rejectCheckBox.setSelected(bp);
                rejectCheckBox.addActionListener(this);
                group.addComponent(rejectCheckBox, 0);

                dp = 150.0;
                dp = parameters.double_get(strings[2], dp);
                windowLengthField = group.createSubTextField(strings[5], Double.toString(dp), this);
                windowLengthField.addActionListener(this);

                panel.addStretch(10);
            }

            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    //---------------------------------------------------------------------------------------------
    
    //---------------------------------------------------------------------------------------------
    public void reloadEditorWidgetFromParams() {
    }
    //---------------------------------------------------------------------------------------------

    /**
     * Set the length of the window (in milliseconds) used to compute the noise level for each shot trace.
     * @param l the window length in milliseconds
     */
    public void setWindowLength( double l ) {
        try {
            parameters.double_put(strings[7], l);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Set the noise level threshold used to test for filtering traces.
     * @param t the threshold for the noise level. Shot traces whose noise level is above this threshold are flagged.
     * @see NoiseLevelQCWorker#setApplyFilter
     */
    public void setNoiseThreshold( double t ) {
        try {
            parameters.double_put(strings[25], t);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Are we going to flag any shot traces whose noise level exceeds the threshold specified
     * by setNoiseThreshold()?
     * @param f if true, then flag shots whose noise level exceeds the threshold
     * @see NoiseLevelQCWorker#setNoiseThreshold
     */
    public void setApplyFilter( boolean f ) {
        try {
            parameters.bool_put(strings[23], f);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Are we going to remove shots with a DC bias?
     * @param r if true, then remove shots with a DC bias
     */
    public void setRemoveDcBias( boolean r ) {
        try {
            parameters.bool_put(strings[27], r);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble pDataSet) throws Exception {
        int abortFlag = getAbortFlag();
        try {
            ensemble = pDataSet;

            EnsembleTrace shot;
            double windowLength = parameters.double_get(strings[7], 100.0);
            double noiseThreshold = parameters.double_get(strings[25], 10.0);
            int noiseHeaderIndex = 0; // index to noise header (%)
            boolean applyNoiseFilterFlag = parameters.bool_get(strings[23], true);
            int dcHeaderIndex = 0; // index to the boolean header holding the combined flags

            if (Math.abs( windowLength ) < 4.0) {
                workSucceeded = false;
                errorMessage = strings[1];
                return;
            }

            FloatArrayWrapper buf;
            // Add the noise header to the dictionary, and compute the
            // value for each shot trace.
            noiseHeaderIndex = pDataSet.dictionary().addEntry(strings[14], strings[24], DataType.Double);
            for (int traceIndex = 0; traceIndex < pDataSet.traceCount(); traceIndex++) {
                shot = pDataSet.trace(traceIndex);
                if (abortFlag != 0)
                    return;
                if (!shot.hasData())
                    continue;
                buf = shot.data();
                if (noiseBuffer == null) 
                    noiseBuffer = new float[buf.length()];
                if (noiseBuffer.length != buf.length()) 
                    noiseBuffer = new float[buf.length()];
                buf.copyToArray( noiseBuffer );
                int w = (int)( windowLength / buf.getSampleInterval() );
                float nl = 100.0f * renormalizer.computeNoiseLevel( noiseBuffer, w );
                shot.header().putDouble(noiseHeaderIndex, nl);
                shot.noiseFlag = false;
                if (applyNoiseFilterFlag) { // If we're supposed to reject noisy traces, test the trace's noise level.
                    if (nl > noiseThreshold) {
                        shot.noiseFlag = true;
                    }
                }

                // Check for abort status.
                if (abortFlag != 0) {
                    RefractionSession2.ProgramStatus( new int[3] );
                    break;
                }
            }

            // Get params for identifying traces with a DC bias.
            windowLength = 150.0;
            windowLength = parameters.double_get(strings[2], windowLength);
            boolean removeDcBiasFlag = true;
            removeDcBiasFlag = parameters.bool_get(strings[27], true);
    
            // Use the dc bias computer to tag traces with a DC bias.
            dcBiasComputer.computeDCBias(pDataSet, removeDcBiasFlag, windowLength);

            boolean rejectFlag;
            rejectFlag = false;
            if (pDataSet.dictionary().containsEntry(strings[3], strings[13])) {

                // Get the header index
                dcHeaderIndex = pDataSet.dictionary().getEntryIndex(strings[3], strings[9]);

                // Add DC bias rejection flags to existing rejection flags.
                for (int traceIndex = 0; traceIndex < pDataSet.traceCount(); traceIndex++) {
                    shot = pDataSet.trace(traceIndex);
        
                    // Get existing reject flag value.
                    rejectFlag = shot.header().getBool(dcHeaderIndex);

                    // Check for abort status.
                    if (abortFlag != 0)
                        return;
        
                    // Check for trace rejection against the noise threshold,
                    // and add to list if needed.
                    if (applyNoiseFilterFlag) {
                        rejectFlag = (rejectFlag) || (shot.noiseFlag);
                    }
        
                    // Check for trace rejection due to DC bias,
                    // and add to list if needed.
                    if (removeDcBiasFlag) {
                        rejectFlag = (rejectFlag) || (shot.dcBiasFlag);
                    }
        
                    // Always store the rejection flag back in the trace header.
                    shot.header().putBool(dcHeaderIndex, rejectFlag);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        } 
    }

    public int outputCount() {
        return 1;
    }
    
    public boolean outputValid(int outputIndex) throws Exception {
        try {
            if (outputIndex != 0) {
                return false;
            } else {
                return (ensemble != null);
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }
    
    public String outputName(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return strings[19]; // String: Name of output.
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }
        return strings[18]; // String: Name of output.
    }
    
    public Ensemble output(int outputIndex) throws Exception {
        try {
            if (outputIndex == 0) {
                return ensemble;
            } else {
                return null;
            }
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    private static int abortFlag = 0;

    public static void setAbortFlag( int flag ) {
        abortFlag = flag;
    }

    public static int getAbortFlag() {
        return abortFlag;
    }

    public static int getStatusCode() {
        if (getAbortFlag() != 0)
            return 0;

        return 120;
    }

    private static Exception wrapException(Exception ex) {
        return ex;
    }

    private static final String strings[];
    // Decodes the string table: two encoded parts, each made of length-prefixed segments.
    static {
        String decodedStrings[] = new String[30];
        int decodedStringsIndex = 0;
        String encodedString = "";
        int encodedStringLength = encodedString.length();
        int segmentLength = 26;
        int encodedStringIndex = -1;
        int xorKey = 100;
        boolean secondPart = false;

        setAbortFlag(0);

        while (!encodedString.isEmpty()) {
            encodedStringIndex++;
            char[] charArray = encodedString.substring(encodedStringIndex, encodedStringIndex + segmentLength).toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                int key;
                switch (i % 7) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 97;
                    break;
                case 4:
                    key = 1;
                    break;
                case 5:
                    key = 47;
                    break;
                default:
                    key = 111;
                    break;
                }
                charArray[i] = (char) (charArray[i] ^ (xorKey ^ key));
            }
            decodedStrings[decodedStringsIndex++] = new String(charArray).intern();
            encodedStringIndex += segmentLength;
            if (encodedStringIndex < encodedStringLength) {
                segmentLength = encodedString.charAt(encodedStringIndex);
            } else if (secondPart) {
                break;
            } else {
                encodedString = "";
                encodedStringLength = encodedString.length();
                segmentLength = 27;
                encodedStringIndex = -1;
                xorKey = 60;
                secondPart = true;
            }
        }
        strings = decodedStrings;
    }
}
