/*
 * Filters an ensemble by azimuth and elevation limits. The two slider editors copy their values,
 * in degrees, into the worker's parameters whenever a listener fires. work() reads those
 * parameters, converts them to radians, loads them into one reused AzimuthSelector and hands that
 * to the ensemble's filterAzimuth. The single output is the same ensemble object given to work().
 * All labels and parameter keys come from a static array filled once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
    /**
     * Stored by work() before anything there can throw, so output 0 is available even when the
     * filter step fails.
     */
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget activeWidget;
    protected SliderWidget uiAzimuth;
    protected SliderWidget uiElevation;
    /**
     * Reused across runs; work() resets its limits each time, so no earlier limits carry over.
     */
    protected AzimuthSelector filter = new AzimuthSelector();

    @Override
    public String uniqueID() {
        return LabelDefConstants[2];
    }

    public AzimuthFilterWorker() {
        try {
            displayName = LabelDefConstants[0];
            baseName = LabelDefConstants[8];
            description = LabelDefConstants[7];
            experimental = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            updateParametersFromWidget(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Shared by the three listener callbacks and getParametersFromWidget. Only the callbacks pass
     * true, so pulling values quietly never broadcasts. The sliders must exist, so editorWidget()
     * has to have run first.
     */
    protected void updateParametersFromWidget(boolean fireEvent) {
        try {
            parameters.double_put(LabelDefConstants[9], uiAzimuth.getDoubleValue());
            parameters.double_put(LabelDefConstants[5], uiElevation.getDoubleValue());
            if (fireEvent)
                broadcast(this, LabelDefConstants[4]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object source, Object obj) {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            updateParametersFromWidget(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            updateParametersFromWidget(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The null check skips reading the sliders before the editor is built, since uiAzimuth and
     * uiElevation are still null then.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if (activeWidget == null) {
                return;
            }
            updateParametersFromWidget(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        // this overriding method tells the caller that this worker has an editor that is associated with it.
        return true;
    }

    /**
     * Built lazily on the first call; later calls return the same component, so the sliders and
     * listeners are created only once.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (activeWidget == null) {
                activeWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // lay out all of the widgets needed to gather parameter information
                double val0 = parameters.double_get(LabelDefConstants[1], 0.0);
                double val1 = parameters.double_get(LabelDefConstants[6], 45.0);

                // Azimuth spans 0 to 360 degrees and elevation 0 to 180; this worker registers
                // itself as the listener for both.
                uiAzimuth = new SliderWidget(this, null, LabelDefConstants[12], 0, val0, 0.0, 360.0);
                uiAzimuth.setRangeLocked(false);
                uiElevation = new SliderWidget(this, null, LabelDefConstants[10], 0, val1, 0.0, 180.0);
                uiElevation.setRangeLocked(true);

                activeWidget.addComponent(uiAzimuth, 0);
                activeWidget.addComponent(uiElevation, 0);
                activeWidget.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(activeWidget, -2, null, true);
            }
            return activeWidget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // The exception is logged and then rethrown, so the caller still learns that the
            // editor could not be built.
            throw ex;
        }
    }

    protected void work(Ensemble obj) throws Exception {
        try {
            ensemble = obj;
            // Converts degrees to radians: 90 degrees gives PI*90/180 = PI/2, about 1.5708; the
            // elevation default of 45 gives about 0.7854.
            double azi = Math.PI*parameters.double_get(LabelDefConstants[9], 0.0)/180.0;
            double ele = Math.PI*parameters.double_get(LabelDefConstants[5], 45.0)/180.0;
            filter.setLimits(azi, ele, true);
            ensemble.filterAzimuth(filter);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Failures are reported through workSucceeded and errorMessage rather than thrown to
            // the caller.
            workSucceeded = false; // sets run successful flag to false
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Index 0 is valid once work() has stored a non-null ensemble; every other index is invalid.
     */
    public boolean outputValid(int index) throws Exception {
        switch (index) {
            case 0:
                return ensemble != null;
            default:
                return false;
        }
    }

    /**
     * Any index other than 0 still gets a name, even though outputValid reports it as invalid.
     */
    public String outputName(int index) throws Exception {
        switch (index) {
            case 0:
                return LabelDefConstants[3];
            default:
                return LabelDefConstants[11];
        }
    }

    @Override
    public Ensemble output(int index) throws Exception {
        switch (index) {
            case 0:
                return ensemble;
            default:
                return null;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private final static String[] LabelDefConstants;

    static {
        String[] strings = new String[13];
        // The count returned by the first call is the slot where the second call starts writing,
        // so the two calls fill the array in sequence.
        int count = unpackStrings("", 14, 58, strings, 0);
        unpackStrings("", 5, 90, strings, count);
        LabelDefConstants = strings;
    }

    // each packed string holds its entries back to back; every entry after the first is preceded by its length
    private static int unpackStrings(String packed, int length, int seed, String[] out, int count) {
        // On empty input the method returns count unchanged. Otherwise it returns count plus the
        // number of entries written, each decoded char by char with seed XOR maskAt(position).
        int index = 0;
        if (packed.isEmpty()) return count;
        while (true) {
            char[] chars = packed.substring(index, index + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (seed ^ maskAt(j)));
            }
            out[count++] = new String(chars).intern();
            index += length;
            if (index >= packed.length()) {
                return count;
            }
            length = packed.charAt(index);
            index++;
        }
    }

    /**
     * Only position mod 7 matters, so position 9 uses the same mask as position 2.
     */
    private static int maskAt(int position) {
        switch (position % 7) {
            case 0:
                return 24;
            case 1:
                return 92;
            case 2:
                return 105;
            case 3:
                return 18;
            case 4:
                return 12;
            case 5:
                return 54;
            default:
                return 80;
        }
    }
}
