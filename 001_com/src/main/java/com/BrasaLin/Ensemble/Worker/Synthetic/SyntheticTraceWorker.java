/*
 * Generates synthetic trace gathers as a pipeline source that takes no input. prepareSource lays
 * out two station lines from the stored parameters: receiver stations and source stations offset
 * by half a spacing. Each station carries a velocity from a trapezoidal ramp and two time terms
 * derived from it. Each hasMoreEnsembles call then fills the shared outputEnsemble with one gather
 * for the next source station, and nextEnsemble hands that same object back. The editor widget,
 * built once, writes its field values into the parameters that prepareSource and hasMoreEnsembles
 * read.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Acts as a source only: the constructor sets isSource and clears acceptsInput and isSink.
 */
public class SyntheticTraceWorker extends EnsembleWorker_Base {

    /**
     * Set only by work and returned by output(0); the synthetic gathers never read it.
     */
    protected Ensemble inputEnsemble = null;

    /**
     * One position on a line. The index starts at 1000. Offset is the coordinate along the line.
     * Velocity comes from interpolateRamp. Time is a per-station term in milliseconds, and delay
     * is a second term in seconds.
     */
    protected class Station {
        public int index;
        public double offset;
        public double velocity;
        public double time;
        public double delay;
    }

    /**
     * Receiver stations at offsets 0, 50, 100 … up to the maximum offset; every gather scans all
     * of them.
     */
    protected ArrayList<Station> traceStations = new ArrayList<Station>();
    /**
     * Source stations at offsets 25, 75, …; one gather is produced per entry, in list order.
     */
    protected ArrayList<Station> ensembleStations = new ArrayList<Station>();
    /**
     * Index of the next source station to build; advanced only after a gather is filled
     * successfully.
     */
    protected int ensembleIndex = 0;

    //======================================================================================================

    protected Ensemble outputEnsemble = new Ensemble();

    private static String[] STRINGS = new String[58];

    // Decodes the string table used for parameter keys and labels.
    static {
        // Collects decoded entries here and publishes them to STRINGS only when the source is used
        // up during the second pass.
        String[] decoded = new String[58];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // The source is a run of chunks, each preceded by a char giving its length. The first
        // length comes from this initial value, and each later length is read from the char right
        // after the previous chunk.
        char chunkLength = '\b';
        int position = -1;
        outer:
        while (!source.isEmpty()) {
            // The first pass XORs with key 23. Once its source runs out, the loop resets position
            // and chunk length and starts a second pass with key 57.
            int key = 23;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                // In the second pass, running out of source ends both loops. In
                                // the first pass it resets state for the second pass instead of
                                // stopping.
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\f';
                                position = -1;
                                break;
                        }
                        key = 57;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    // The mask cycles with the character's position modulo 7, so equal characters
                    // at different positions decode differently.
                    switch (index % 7) {
                        case 0:
                            mask = 6;
                            break;
                        case 1:
                            mask = 61;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 104;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 58;
                            break;
                    }
                    // XOR is its own inverse: each char is flipped by the pass key combined with
                    // the positional mask.
                    chars[index] = (char) (current ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    //======================================================================================================

    public SyntheticTraceWorker(){
        super();
        try {
            // Errors here are logged rather than thrown, so a failure leaves the remaining fields
            // at their base-class values instead of aborting construction.
            baseName = STRINGS[15];
            typeName = STRINGS[56];
            displayName = STRINGS[39];
            isSink = false;
            acceptsInput = false;
            isSource = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //======================================================================================================

    @Override
    public String uniqueID(){
        return STRINGS[50];
    }

    /**
     * Trapezoid in x. It returns y0 below 5000, rises linearly to y1 at 6000, holds y1 across a
     * plateau of width w1, falls back to y0 over the next 1000, and stays at y0 beyond that. With
     * y0=1000, y1=1300, w1=8000, the plateau is 6000..14000. At x=5500 the result is
     * 1000+300*500/1000=1150, and at x=14500 it is 1300-300*500/1000=1150.
     */
    public double interpolateRamp(final double x, final double y0, final double y1, final double w1){
        try {
            double x0 = 5000.0;
            double x2 = 6000.0;
            double w2 = 1000.0;
            double x1 = x2 + w1;
            double x3 = x1 + w2;

            // Ramp tests come first, so the shared points 6000 and x1 fall into a ramp branch,
            // which gives y1 there anyway.
            if(x >= x0 && x <= x2){
                return y0 + (y1 - y0) * (x - x0) / (x2 - x0);
            } else if (x >= x1 && x <= x3){
                return y1 + (y0 - y1) * (x - x1) / (x3 - x1);
            } else if (x >= x2 && x <= x1){
                return y1;
            } else {
                return y0;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 1000.0;
        }
    }

    /**
     * Scales t by 1000 and divides by v; with v=1000 and t=50 the result is 50. Callers treat it
     * as milliseconds by multiplying by 0.001 later. A zero velocity yields infinity rather than
     * an exception.
     */
    public double computeSlowness(final double v, final double t){
        return 1000 * t / v;
    }

    /**
     * Rebuilds both station lists from scratch and rewinds ensembleIndex, so it must run before
     * the first hasMoreEnsembles call. Failures are logged and the method still returns true.
     */
    @Override
    public boolean prepareSource(){
        try {
            getParametersFromWidget();

            traceStations.clear();
            ensembleStations.clear();

            ensembleIndex = 0;

            double mx = parameters.double_get(STRINGS[53], 20000.0);
            double dlt = parameters.double_get(STRINGS[31], 50.0);
            double ze = parameters.double_get(STRINGS[5], 1300.0);
            double z0 = parameters.double_get(STRINGS[54], 1000.0);
            double x1 = parameters.double_get(STRINGS[30], 8000.0);
            double z1 = parameters.double_get(STRINGS[10], 2000.0);
            // Keeps z1 at least 200 above ze, the plateau value of the ramp. The clamped value is
            // written back so later reads see it. With ze=1300 and z1=1400, z1 becomes 1500.
            z1 = Math.max(z1, ze + 200);
            parameters.double_put(STRINGS[10], z1);

            // Station spacing here is a fixed 50, independent of any parameter. With the default
            // 20000 range, this loop makes 401 receiver stations (0..20000) and the next makes 400
            // source stations (25..19975).
            int n = 1000;
            for (double sx = 0.0; sx <= mx; sx += 50) {
                Station station = new Station();
                station.index = n++;
                station.offset = sx;
                station.velocity = interpolateRamp(sx, z0, ze, x1);
                station.time = computeSlowness(station.velocity, dlt);
                // With the defaults z1=2000, velocity=1000, dlt=50: 50*sqrt(4e6-1e6)/(2000*1000) ≈
                // 50*1732/2e6 ≈ 0.0433. The result is NaN whenever velocity exceeds z1.
                station.delay = dlt * Math.sqrt(z1 * z1 - station.velocity * station.velocity) / (z1 * station.velocity);
                traceStations.add(station);
            }

            n = 1000;
            for (double sx = 25.0; sx <= mx; sx += 50) {
                Station station = new Station();
                station.index = n++;
                station.offset = sx;
                station.velocity = interpolateRamp(sx, z0, ze, x1);
                station.time = computeSlowness(station.velocity, dlt);
                station.delay = dlt * Math.sqrt(z1 * z1 - station.velocity * station.velocity) / (z1 * station.velocity);
                ensembleStations.add(station);
            }

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return true;
        }
    }

    /**
     * Returns false once every source station has been used. Otherwise it builds the gather for
     * the current source, advances the index and returns true. Any exception is logged and returns
     * false, ending the run.
     */
    @Override
    public boolean hasMoreEnsembles(){
        try {
            if (ensembleIndex >= ensembleStations.size()) return false;

            // Prints a fixed message once, when exactly half the source stations have been
            // consumed; with 400 stations that happens at index 200.
            if (ensembleIndex == ensembleStations.size() / 2) System.out.println(STRINGS[41]);

            double dmx = parameters.double_get(STRINGS[46], 3000.0);
            double time_max = parameters.double_get(STRINGS[51], 3000.0);

            Station sourceStation = ensembleStations.get(ensembleIndex);

            // Header entries are registered on every call; the returned ids key the header writes
            // below.
            outputEnsemble.clearTraces(false);

            int sourceTypeId = outputEnsemble.dictionary().addEntry(STRINGS[26], STRINGS[24], DataType.Int);
            int sourceStationId = outputEnsemble.dictionary().addEntry(STRINGS[27], STRINGS[18], DataType.Int);
            int sourceFixId = outputEnsemble.dictionary().addEntry(STRINGS[25], STRINGS[16], DataType.Double);
            int sourceTminId = outputEnsemble.dictionary().addEntry(STRINGS[25], STRINGS[32], DataType.Double);
            int sourceTmaxId = outputEnsemble.dictionary().addEntry(STRINGS[25], STRINGS[33], DataType.Double);

            int stationIndexId = outputEnsemble.dictionary().addEntry(STRINGS[34], STRINGS[22], DataType.Int);
            int stationOffsetId = outputEnsemble.dictionary().addEntry(STRINGS[40], STRINGS[28], DataType.Double);
            int stationTminId = outputEnsemble.dictionary().addEntry(STRINGS[40], STRINGS[0], DataType.Double);
            int stationTmaxId = outputEnsemble.dictionary().addEntry(STRINGS[40], STRINGS[14], DataType.Double);

            // Loops over five events, because frequencyFields is allocated with length 5 at
            // declaration even before the editor exists. Defaults differ per event: 500+200k and
            // 2000+200k.
            double[] velo = new double[frequencyFields.length];
            double[] freq = new double[frequencyFields.length];
            for (int k = 0; k < frequencyFields.length; k++) {
                freq[k] = parameters.double_get(STRINGS[8] + Integer.toString(k), 500 + 200*k);
                velo[k] = parameters.double_get(STRINGS[44] + Integer.toString(k), 2000 + 200*k);
            }

            // A fixed 4 ms interval. With time_max=3000 this gives 750 samples; sample j sits at
            // 0.001*j*4 seconds. The buffer is shared by all traces of the gather.
            float dt = 4.0f;
            int sample_count = (int)(time_max / dt);
            float[] data = new float[sample_count];

            double zb = parameters.double_get(STRINGS[57], 2000.0);

            // Only receivers within dmx of the source become traces. At the default 3000 with 50 m
            // spacing, that is about 120 traces per gather.
            for (Station receiverStation : traceStations) {

                double dx = Math.abs(receiverStation.offset - sourceStation.offset);

                boolean accept_station = dx <= dmx;
                if (!accept_station) continue;

                EnsembleTrace trace = outputEnsemble.addTrace();

                trace.header().putInt(sourceTypeId, 1);
                trace.header().putInt(sourceStationId, sourceStation.index);
                trace.header().putDouble(sourceFixId, sourceStation.offset);
                trace.header().putDouble(sourceTminId, 0.0);
                trace.header().putDouble(sourceTmaxId, 1000.0);

                trace.header().putInt(stationIndexId, receiverStation.index);
                trace.header().putDouble(stationOffsetId, receiverStation.offset);
                trace.header().putDouble(stationTminId, 0.0);
                trace.header().putDouble(stationTmaxId, 1000.0);

                // Clearing is required because the events below accumulate with +=, and the buffer
                // still holds the previous trace.
                for (int k = 0; k < sample_count; k++) {
                    data[k] = 0.0f;
                }

                for (int k = 0; k < frequencyFields.length; k++) {
                    // The parameter is scaled to seconds and used as a zero-offset time, giving a
                    // hyperbolic arrival sqrt(ft²+(dx/v)²). For ft=0.5, dx=1000, v=2000, this is
                    // sqrt(0.25+0.25)≈0.707 s. The station time terms are then added on top.
                    double ft = 0.001f * freq[k];
                    double hcmp = dx / velo[k];
                    double arrivalTime = Math.sqrt(ft * ft + hcmp * hcmp);
                    arrivalTime += 0.001 * (sourceStation.time + receiverStation.time);
                    for (int j = 0; j < sample_count; j++) {
                        float delta_t = (float) Math.abs(arrivalTime - 0.001 * j * dt);
                        // The wavelet is a decaying cosine centred on the arrival: 1 at delta_t=0,
                        // falling off with a 12 ms envelope. The 3× gain is applied below.
                        float rockSignal = (float) (Math.cos(delta_t / 0.007f) * Math.exp(-delta_t / 0.012f));
                        // Uniform noise in [-0.25, 0.25] is added once per event, so with five
                        // events each sample collects five independent draws.
                        float microNoise = 0.5f * (0.5f - (float)Math.random());
                        data[j] += 3 * rockSignal + microNoise;
                    }
                }

                // The extra event is the earlier of two times. One is both station delays plus
                // dx/zb. The other is direct travel at the mean of the two station velocities.
                // With dx=1000, both velocities 1000, delays 0.0433 and zb=2000: top = 0.0866+0.5
                // = 0.587 and direct = 1.0, so 0.587 s is used. This event carries no noise.
                double topTime = (sourceStation.delay + receiverStation.delay) + (dx / zb);
                double directTime = dx / (0.5 * (receiverStation.velocity + sourceStation.velocity));
                double arrivalTime = Math.min(directTime, topTime);
                for (int j = 0; j < sample_count; j++) {
                    float delta_t = (float) Math.abs(arrivalTime - 0.001 * j * dt);
                    float rockSignal = (float) (Math.cos(delta_t / 0.007f) * Math.exp(-delta_t / 0.012f));
                    data[j] += 3 * rockSignal;
                }

                // The sample interval and a first-sample coordinate of zero are set after the
                // samples, describing time axis 0, 4, 8 ms.
                trace.data().insertArray(data, sample_count);
                trace.data().setSampleInterval(dt);
                trace.data().setFirstSampleCoord(0.0f);
            }

            // Reached only when the gather was built without error; an exception leaves the index
            // unchanged.
            ensembleIndex++;

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * The 0.01 in the divisor avoids division by zero when there are no source stations, and keeps
     * the value just under 100 at the end. For example, 200 of 400 gives about 49.999.
     */
    @Override
    public double percentDone(){
        return 100.0 * (ensembleIndex) / (0.01 + ensembleStations.size());
    }

    /**
     * Returns the shared buffer, valid until the next hasMoreEnsembles call refills it.
     */
    @Override
    public Ensemble nextEnsemble(){
        return outputEnsemble;
    }

    //======================================================================================================

    protected LinearLayoutWidget editorLayout = null;

    protected JTextField rangeField;
    protected JTextField spacingField;
    protected JTextField cutoffField;
    protected JTextField velocityField;
    protected JTextField rateField;
    protected JTextField minOffsetField;
    protected JTextField gainField;
    protected JTextField noiseField;

    /**
     * Sized at construction, so its length drives event loops before any editor exists.
     * latencyFields stays null until editorWidget runs.
     */
    protected JTextField[] frequencyFields = new JTextField[5];
    protected JTextField[] latencyFields;

    //======================================================================================================

    @Override
    public void getParametersFromWidget(){

        try {
            // Until the editor is built there are no fields to read, so the stored parameters stay
            // as they are and readers fall back to their defaults.
            if(editorLayout == null) return;

            for (int k = 0; k < frequencyFields.length; k++) {
                parameters.double_put(STRINGS[8] + Integer.toString(k), Tools_Widget.extractDouble(frequencyFields[k], 500.0, 100, 3000));
                parameters.double_put(STRINGS[36] + Integer.toString(k), Tools_Widget.extractDouble(latencyFields[k], 2000.0, 500, 100000));
            }

            parameters.double_put(STRINGS[35], Tools_Widget.extractDouble(spacingField, 50, 10, 200));
            parameters.double_put(STRINGS[49], Tools_Widget.extractDouble(cutoffField, 1000, 800, 3000));
            parameters.double_put(STRINGS[38], Tools_Widget.extractDouble(velocityField, 1500, 1000, 4000));
            parameters.double_put(STRINGS[12], Tools_Widget.extractDouble(rateField, 8000, 2000, 20000));
            parameters.double_put(STRINGS[10], Tools_Widget.extractDouble(minOffsetField, 2000, 4000, 5000));
            parameters.double_put(STRINGS[19], Tools_Widget.extractDouble(rangeField, 40000, 10000, 100000));
            parameters.double_put(STRINGS[45], Tools_Widget.extractDouble(gainField, 3000, 500, 6000));
            parameters.double_put(STRINGS[8], Tools_Widget.extractDouble(noiseField, 3000, 1000, 10000));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget(){
        return true;
    }

    /**
     * Builds the widget once and then reuses it. The first build pushes the initial field values
     * into parameters through getParametersFromWidget, so a later prepareSource sees them.
     */
    @Override
    public JComponent editorWidget() throws Exception {

        try {
            if(editorLayout == null) {

                editorLayout = LinearLayoutWidget.vert(3, null);

                spacingField = new JTextField(STRINGS[37]);
                cutoffField = new JTextField(STRINGS[47]);
                velocityField = new JTextField(STRINGS[13]);
                rateField = new JTextField(STRINGS[9]);
                minOffsetField = new JTextField(STRINGS[11]);
                rangeField = new JTextField(STRINGS[48]);
                gainField = new JTextField(STRINGS[6]);
                noiseField = new JTextField(STRINGS[20]);

                // Both arrays are replaced before the loop fills them; the frequency defaults here
                // step by 500, while the latency defaults step by 200.
                frequencyFields = new JTextField[5];
                latencyFields = new JTextField[5];

                GridLayoutWidget globals = editorLayout.createGridLayoutWidget(3, STRINGS[21], 0);
                int row = 0;
                globals.addSimple(row++, new JLabel(STRINGS[7]), rangeField);
                globals.addSimple(row++, new JLabel(STRINGS[42]), spacingField);
                globals.addSimple(row++, new JLabel(STRINGS[29]), cutoffField);
                globals.addSimple(row++, new JLabel(STRINGS[52]), velocityField);
                globals.addSimple(row++, new JLabel(STRINGS[1]), rateField);
                globals.addSimple(row++, new JLabel(STRINGS[4]), minOffsetField);
                globals.addSimple(row++, new JLabel(STRINGS[55]), gainField);
                globals.addSimple(row++, new JLabel(STRINGS[23]), noiseField);

                GridLayoutWidget signals = editorLayout.createGridLayoutWidget( 3, STRINGS[17], 0);
                for (int k = 0; k < frequencyFields.length; k++) {
                    frequencyFields[k] = new JTextField(Integer.toString(500 + 500*k));
                    latencyFields[k] = new JTextField(Integer.toString(2000 + 200*k));
                    signals.addSimple(k, new JLabel(STRINGS[2]), frequencyFields[k], latencyFields[k]);
                }
                editorLayout.addStretch(10);

                getParametersFromWidget();
            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Intentionally empty: field contents are not refreshed from parameters.
     */
    public void reloadEditorWidgetFromParams(){
        // NO ACTION
    }

    //======================================================================================================

    // IO operations
    protected void work(final Ensemble input_ensemble) throws Exception {
        try {
            // Stored only for output(0) to hand back; when it succeeds, workSucceeded and
            // errorMessage are not touched.
            inputEnsemble = input_ensemble;
        } catch (Exception e){
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Index 0 is the single output, and it is valid only after work has stored a non-null
     * ensemble.
     */
    public boolean outputValid(int index) throws Exception {
        if(index != 0) return false;
        return inputEnsemble != null;
    }

    /**
     * Index 0 gets its own name; every other index shares one fallback name.
     */
    public String outputName(int index) throws Exception {
         if(index == 0) return STRINGS[43];
         return STRINGS[3];
    }

    /**
     * Returns whatever work last stored for index 0, and null for any other index.
     */
    @Override
    public Ensemble output(int index) throws Exception {
        if(index == 0) return inputEnsemble;
        return null;
    }

    //======================================================================================================
}
