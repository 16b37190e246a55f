/*
 * Runs a travel-time tomography refinement on the session's TomographyGrid using first-break picks
 * from the session trace table. execute filters the picks and spreads them round-robin over one to
 * four RayTracer objects. On each pass, every tracer gets a fresh copy of the shared grid and runs
 * on its own WorkerThread. After all threads are joined, the copies' corrections are merged into
 * the shared grid and applied. Passes before the last feed corrections. The last pass only gathers
 * signed residuals per shot and receiver row. Those rows are then re-keyed by the tables' ID
 * column and stored on the grid together with meanResidual.
 */
package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyGrid.GridNode;

import java.util.ArrayList;

public class TomographyAction extends ActionBase {

    public int minIterations = 2;
    public int maxIterations = 10;

	public double searchRadius = 12000;
	public double damping = 0.;
	/**
	 * Sets how fast a ray's weight falls with offset: weight =
	 * 100·(distanceScale/(distanceScale+offset))², floored at 0.01. For example, a scale of 1000
	 * and an offset of 3000 give 0.25² · 100 = 6.25.
	 */
	public double distanceScale = 1000;
	/**
	 * execute runs passes 0 to iterationCount inclusive, so 3 gives four passes. The first three
	 * update the grid, and the fourth only measures residuals.
	 */
	public int iterationCount = 3;
	public boolean useWeighting = false;

    /**
     * Always reports not cancelled, whatever the monitor says. The loops in execute and trace poll
     * the cancelled flag instead.
     */
    @Override
    public boolean isCancelled(IProgressMonitor monitor) {

        return false;
    }

    /**
     * Takes its default from the second lookup name, which is decoded in the static block at the
     * end of the class.
     */
    public String resultTableName = lookupNames[1];
    public double threshold = 0.;

    /**
     * When null, execute fills it from the session. After a run, execute stores it back to the
     * session, so a later run refines the same object again.
     */
    public TomographyGrid grid;

    public boolean usePreviousResult = false;
    /**
     * Picks at or below this value are skipped. With the default of 0, zero and negative picks are
     * dropped.
     */
    public double minTravelTime = 0.;
    public double maxAngle = Math.PI / 4.;
    /**
     * When set, trace writes baseTime + 1000·offset/velocity plus the pick's residual into
     * travelTimes, truncated to a short. For example, offset 10000 at velocity 20000 gives 200 +
     * 500 = 700 ms before the residual is added.
     */
    public boolean storeOffset = false;
    public double velocity = 20000.;
    public double baseTime = 200;
    public boolean invertOutput = false;
    public int passCount = 1;
    public boolean enabled = false;
    public String inputPath = "";

    /**
     * Left empty, the trace table's default shot ID column is used. The same rule holds for
     * receiverColumn.
     */
    public String shotColumn = "";

    public String receiverColumn = "";


    /**
     * Names the trace-table column holding pick times in ms. execute returns false without an
     * error message when it is empty.
     */
    public String valueColumn = "";


    /**
     * Sets up the action's title from lookupNames[0] and sets flags to 512. It leaves the action
     * enabled and marks it as not using parameters.
     */
    public TomographyAction() {

        super();

        super.enabled = true;
        title = lookupNames[0];
        usesParameters = false;
        flags = 512;
        super.enabled = true;
        usesParameters = false;
    }


    /**
     * Turns merged residual sums into per-node means and re-keys them. Each node's id is a table
     * row on entry and is replaced by the value of column in that row. The node's total and sum
     * are divided by its count, and mean takes the averaged total. The same node objects are
     * modified in place and put into a new map under their new id. For example, total −12 over
     * count 4 gives mean −3. Any exception is logged and null is returned.
     */
    protected HashMap_Integers<GridNode> normalizeValues(Table_Abstract data, String column, HashMap_Integers<GridNode> values) {

        try {

            HashMap_Integers<GridNode> ret = new HashMap_Integers<GridNode>();

            int col = data.column_indexOfColumn(column);

            for(GridNode node: (ArrayList<GridNode>) (ArrayList) values.getValues()) {


                // At this point node.id is still the shot or receiver table row that trace
                // accumulated under.
                int id = data.getInt(node.id, col);
                node.id = id;
                node.total /= node.count;
                node.sum /= node.count;

                node.mean = node.total;

                ret.put(node, id);


            }

            return ret;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            return null;

        }
    }

    public String defaultName = "";

    /** The mean absolute residual (ms) of the rays in the last pass. */
    public double meanResidual;

    /**
     * Refines the session's tomography model (or grid) with the picks of the trace table (valueColumn, ms, the
     * trace's shot and receiver by shotColumn and receiverColumn, or the trace table's shot and receiver): the picks
     * are shared among worker threads, each tracing them through its copy of the model; after each of
     * iterationCount passes the corrections of all are applied, and a last pass gives the mean residual per shot
     * and receiver (the model's shotNodes and receiverNodes, by their ID) and meanResidual. A run that traced no ray
     * fails.
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {

        try {

            // The shared session supplies the grid, the trace, shot and receiver tables, and the
            // ID-to-row indexes.
            RefractionSession2 session = RefractionSession2.getSession();
            if (grid == null)
                grid = session.getTomographyGrid();
            if (grid == null || valueColumn.isEmpty())
                return false;
            // Runs on the shared grid before any tracer copies it, so every copy made in this run
            // starts from the filled grid.
            grid.fillTravelTimes();

            com.SoldeBex.Data.TraceTable.Huge.ITraceTable traces = session.getDataset().traceTable();
            String shotName = shotColumn.isEmpty() ? com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge.SHOT_ID : shotColumn;
            String receiverName = receiverColumn.isEmpty() ? com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge.RECEIVER_ID : receiverColumn;
            // These indexes map a shot or receiver ID to its row in the session's shot or receiver
            // table. Picks whose IDs are absent are skipped below.
            com.SoldeBex.Map.HashMap_Integer shotRows = session.shotIndex(), receiverRows = session.receiverIndex();

            // Uses between 1 and 4 threads: 8 processors give 4, and 2 give 2.
            int threads = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
            // Round-robin hands each tracer at most ceil(picks/threads) samples, which never
            // exceeds rowCount/threads + 1. So no pick reaches addSample's capacity check.
            int size = (int) (traces.rowCount() / threads) + 1;
            ArrayList<RayTracer> tracers = new ArrayList<RayTracer>();
            for (int t = 0; t < threads; t++)
                tracers.add(new RayTracer(t, grid, size));

            // n counts accepted picks only, so skipped rows do not disturb the round-robin order.
            int n = 0, shotCol = traces.column_indexOfColumn(shotName), receiverCol = traces.column_indexOfColumn(receiverName);
            for (long row = 0; row < traces.rowCount(); row++) {
                double time = traces.getDouble(row, valueColumn);
                int shot = traces.getInt(row, shotCol), receiver = traces.getInt(row, receiverCol);
                if (time <= minTravelTime || !shotRows.containsKey(shot) || !receiverRows.containsKey(receiver))
                    continue;
                // The k-th accepted pick goes to tracer k % threads. For example, 10 picks over 4
                // tracers give 3, 3, 2 and 2 samples. The pick time is stored as a float and the
                // trace row as the timestamp.
                tracers.get(n++ % threads).addSample((float) time, shotRows.get(shot), receiverRows.get(receiver), row);
            }

            // The loop also stops between passes once cancelled is set. In that case the last pass
            // may never run, and the residual statistics come from an updating pass.
            for (int pass = 0; pass <= iterationCount && !cancelled; pass++) {
                ArrayList<WorkerThread> workers = new ArrayList<WorkerThread>();
                for (RayTracer tracer : tracers) {
                    // Each pass gives every tracer its own copy of the updated shared grid. The
                    // threads therefore never write to one grid, and each pass sees the
                    // corrections applied by the previous one.
                    tracer.grid = new TomographyGrid(grid);
                    tracer.path = tracer.grid.createRayPath();
                    tracer.pass = pass;
                    // Lets trace tell the final, measuring pass (pass == totalPasses) from the
                    // updating passes.
                    tracer.totalPasses = iterationCount;
                    WorkerThread worker = new WorkerThread(tracer);
                    workers.add(worker);
                    worker.start();
                }
                // All threads must finish before merging. Otherwise the shared grid would take
                // partial corrections from copies still being written.
                for (WorkerThread worker : workers)
                    worker.join();
                for (RayTracer tracer : tracers)
                    grid.addUpdates(tracer.grid);
                // Corrections from all copies are summed first and applied once, so the result
                // does not depend on thread order.
                grid.applyUpdates();
                percentDone = 100.0 * (pass + 1) / (iterationCount + 1);
            }

            // trace clears its node maps and totals at the start of every pass, so only the final
            // pass's residuals are merged here.
            HashMap_Integers<GridNode> shots = new HashMap_Integers<GridNode>(), receivers = new HashMap_Integers<GridNode>();
            double total = 0, count = 0;
            for (RayTracer tracer : tracers) {
                tracer.mergeNodes(shots, tracer.shotNodes);
                tracer.mergeNodes(receivers, tracer.receiverNodes);
                total += tracer.totalResidual;
                count += tracer.residualCount;
            }
            // Each tracer starts residualCount at 1e-10, so the sum stays below 1 exactly when no
            // ray was traced. For example, four idle tracers give 4e-10.
            if (count < 1) {
                errorMessage = "No ray was traced.";
                failed = true;
                return false;
            }
            meanResidual = total / Math.max(1e-10, count);
            // Per-row residual sums become per-ID means, using the ID column of the shot and
            // receiver tables.
            grid.shotNodes = normalizeValues(session.shotTable(), com.SoldeBex.Ensemble.Tools_Ensemble.ID, shots);
            grid.receiverNodes = normalizeValues(session.receiverTable(), com.SoldeBex.Ensemble.Tools_Ensemble.ID, receivers);
            session.setTomographyGrid(grid);
            // The refined grid is stored even when the run was cancelled. In that case the call
            // still reports false.
            return !cancelled;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.toString();
            return false;
        }
    }



    /**
     * Holds one thread's share of the picks as parallel arrays indexed 0..count−1, along with that
     * share's per-pass grid copy and residual statistics.
     */
    protected class RayTracer
    {

        public TomographyGrid grid;
        public RayPath path;
        public int index;
        public long iterations = 0;

        public Table_Abstract shotTable;
        public int shotXColumn;
        public int shotYColumn;
        public int shotZColumn;
        /**
         * Stays at −9999 when the shot table has no static column. trace subtracts a static only
         * when this is 0 or more.
         */
        public int shotStaticColumn = -9999;

        public Table_Abstract receiverTable;
        public int receiverXColumn;
        public int receiverYColumn;
        public int receiverZColumn;

        /**
         * Holds the trace-table row of each sample, as passed by execute.
         */
        public long[] timestamps;
        public short[] travelTimes;

        public int[] shotRows;
        public int[] receiverRows;
        /**
         * Holds each sample's pick time in ms. trace reads it back as the time to match.
         */
        public float[] weights;

        /**
         * Counts the samples stored so far. It never exceeds the arrays' length.
         */
        public int count = 0;

        /**
         * During the final pass these maps are keyed by shot or receiver table row. Each node sums
         * the signed residuals of its rays.
         */
        public HashMap_Integers<GridNode> shotNodes = new HashMap_Integers<>();
        public HashMap_Integers<GridNode> receiverNodes = new HashMap_Integers<>();

        public int pass;

        public int totalPasses;

        private static final String[] tracerNames;

        // Decodes the encoded string table.
        static {
            String[] decoded = new String[10];
            int decodedCount = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\n';
            int position = -1;
            outer:
            while (true) {
                if (dataLength == 0) { tracerNames = decoded; break outer; }
                int key = 101;
                position++;
                String chunk = data.substring(position, position + chunkLength);
                int mode = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int k = 0; k < chars.length; k++) {
                        int mask;
                        switch (k % 7) {
                            case 0:
                                mask = 26;
                                break;
                            case 1:
                                mask = 114;
                                break;
                            case 2:
                                mask = 80;
                                break;
                            case 3:
                                mask = 12;
                                break;
                            case 4:
                                mask = 6;
                                break;
                            case 5:
                                mask = 12;
                                break;
                            default:
                                mask = 103;
                                break;
                        }
                        chars[k] = (char) (chars[k] ^ (key ^ mask));
                    }
                    String value = new String(chars).intern();
                    switch (mode) {
                        case 0:
                            decoded[decodedCount++] = value;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                break;
                            }
                            tracerNames = decoded;
                            break outer;
                        default:
                            decoded[decodedCount++] = value;
                            if ((position += chunkLength) < dataLength) {
                                chunkLength = data.charAt(position);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '\t';
                            position = -1;
                            break;
                    }
                    key = 57;
                    position++;
                    chunk = data.substring(position, position + chunkLength);
                    mode = 0;
                }
            }
        }

        /**
         * Builds the tracer's own grid copy and ray path, then sizes the sample arrays. It also
         * looks up the coordinate columns of the session's shot and receiver tables once, so trace
         * can read them by index.
         */
        public RayTracer(int id, TomographyGrid parent, int size) {

            try {

                index = id;

                grid = new TomographyGrid(parent);
                path = grid.createRayPath();

                // Capacity is 100 more than the larger of the requested size and 1000: 251 gives
                // 1100, and 5000 gives 5100.
                size = 100 + Math.max(size, 1000);

                shotRows = new int[size];
                receiverRows = new int[size];
                timestamps = new long[size];
                travelTimes = new short[size];
                weights = new float[size];

                RefractionSession2 session = RefractionSession2.getSession();

                receiverTable = session.receiverTable();
                receiverXColumn = receiverTable.column_indexOfColumn(tracerNames[9]);
                receiverYColumn = receiverTable.column_indexOfColumn(tracerNames[7]);
                receiverZColumn = receiverTable.column_indexOfColumn(tracerNames[8]);

                shotTable = session.shotTable();
                shotXColumn = shotTable.column_indexOfColumn(tracerNames[2]);
                shotYColumn = shotTable.column_indexOfColumn(tracerNames[6]);
                shotZColumn = shotTable.column_indexOfColumn(tracerNames[5]);

                // The static column is set only when the shot table has the tracerNames[0] column.
                // Otherwise it stays −9999.
                if(shotTable.column_exists(tracerNames[0]))
                    shotStaticColumn = shotTable.column_indexOfColumn(tracerNames[1]);

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Appends one pick to the parallel arrays. Once they are full, further samples are
         * silently dropped.
         */
        public void addSample(float weight, int shotRow, int receiverRow, long timestamp) {

            try {

                if(count >= shotRows.length)
                    return;

                timestamps[ count ] = timestamp;
                weights[count] = weight;
                receiverRows[count] = receiverRow;
                shotRows[count] = shotRow;

                count++;

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Creates a node for this row on first use, then adds the value to it.
         */
        protected void accumulate(HashMap_Integers<GridNode> table, int node, float value) {

            try {

                if(!table.containsKey(node)) {
                    table.put(new GridNode(node), node);
                }


                GridNode n = table.get(node);
                n.addValue(value);

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Adds each source node's count, sum and total into the destination node with the same id,
         * creating it if missing. This combines the per-tracer statistics that execute collects.
         */
        public void mergeNodes(HashMap_Integers<GridNode> destination, HashMap_Integers<GridNode> source) {

            try {

                for(GridNode grid: (ArrayList<GridNode>) (ArrayList) source.getValues()) {

                    int id = grid.id;

                    if(!destination.containsKey(id)) {
                        GridNode add = new GridNode(id);
                        destination.put(add, id);
                    }

                    GridNode dest = destination.get(id);
                    dest.count += grid.count;
                    dest.sum += grid.sum;
                    dest.total += grid.total;

                }

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * totalResidual sums absolute residuals in ms. residualCount counts the rays traced plus
         * an initial 1e-10.
         */
        public double totalResidual, meanResidual, residualCount;

        /**
         * Traces every stored sample through this tracer's grid copy. Short offsets use a direct
         * trace and longer ones a ray path. On updating passes it adds weighted corrections to the
         * copy. On the final pass it collects signed residuals per shot and receiver row. Absolute
         * residuals are accumulated for execute.
         */
        public void trace() {

            try {

                shotNodes.clear();
                receiverNodes.clear();

                System.out.println(tracerNames[4] + index);

                double offset, offsetValue, weighting, adjust;

                // From pass 4 on, updates spread over 2 levels instead of 3 and use a step of 0.3
                // instead of 0.5.
                int levels = 3;
                if(pass >= 4)
                    levels = 2;

                float amount = 0.5f;
                if(pass >= 4)
                    amount = 0.3f;

                int shotRow, receiverRow;

                meanResidual = 0;
                totalResidual = 0;
                // The tiny start keeps the running mean free of division by zero. It also lets
                // execute detect a pass with no rays.
                residualCount = 0.0000000001;

                // Offsets under five times the larger bin size use a direct trace. For example,
                // bins of 50 and 25 give a cutoff of 250.
                double searchRadius = 5 * Math.max(grid.binSizeX, grid.getBinSizeY());

                for(int index = 0; index < count; index++) {

                    // Checked per sample, so a cancel stops the pass mid-way. The statistics then
                    // cover only the samples traced so far.
                    if(cancelled)
                        break;

                    iterations++;

                    shotRow = shotRows[index];
                    receiverRow = receiverRows[index];

                    float time = weights[index];

                    double shotX = shotTable.getDouble(shotRow, shotXColumn);
                    double shotY = shotTable.getDouble(shotRow, shotYColumn);
                    double shotZ = shotTable.getDouble(shotRow, shotZColumn);

                    offsetValue = 0;

                    // When present, the shot static is subtracted from the shot elevation used by
                    // both trace branches.
                    if(shotStaticColumn >= 0)
                        offsetValue = shotTable.getDouble(shotRow, shotStaticColumn);


                    double recX = receiverTable.getDouble(receiverRow, receiverXColumn);
                    double recY = receiverTable.getDouble(receiverRow, receiverYColumn);
                    double recZ = receiverTable.getDouble(receiverRow, receiverZColumn);

                    double dx = shotX - recX;
                    double dy = shotY - recY;

                    double sz = shotZ;

                    // The added 0.01 keeps the offset above zero when shot and receiver coincide,
                    // giving 0.1.
                    offset = Math.sqrt(dx * dx + dy * dy + 0.01);


                    weighting = distanceScale / (distanceScale + offset);

                    weighting = 100 * weighting * weighting;

                    // The floor keeps a very far ray's weight at 0.01 or more.
                    adjust = Math.max(weighting, 0.01);

                    if (offset < searchRadius) {
                        grid.traceDirect(shotX, shotY, sz - offsetValue, recX, recY, recZ);

                        // Corrections are skipped on the final pass, so that pass measures the
                        // grid without changing it.
                        if (pass < totalPasses) {

                            grid.addWeight(time, (float) adjust);
                        }

                    } else {

                        grid.tracePath(path, shotX, shotY, recX, recY);

                        path.setShotValue((float) (sz - offsetValue));

                        path.setReceiverValue((float) recZ, time);

                        if (pass < totalPasses) {

                            // Paths with no segments add no correction.
                            if(path.segmentCount > 0)
                                grid.updateGrid(path, time, (float) adjust, levels, amount);
                        }
                    }


                    // The signed residual is the path's travel time minus the pick. A positive
                    // value means the model time is too late.
                    double offsetTime = path.travelTime - time;

                    // Per-node statistics are gathered only on the final pass, which execute later
                    // merges and averages.
                    if(pass == totalPasses) {

                        accumulate(shotNodes, shotRow, (float)offsetTime);
                        accumulate(receiverNodes, receiverRow, (float)offsetTime);

                    }

                    if(storeOffset) {

                        double travelTime = baseTime + 1000.0 * offset / velocity;

                        travelTimes[index] = (short)(travelTime + offsetTime);
                    }

                    offsetTime = Math.abs(offsetTime);

                    totalResidual += offsetTime;
                    residualCount += 1.0;

                    // Keeps a running mean after every sample, so a cancelled pass still leaves a
                    // usable value.
                    meanResidual = totalResidual / residualCount;
                }

            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

            // Prints after the loop even when the pass ended with a logged exception.
            System.out.println(tracerNames[3] + index);

        }

    }

    /**
     * Runs one tracer's pass on its own thread. Exceptions are logged rather than propagated, so
     * join in execute always returns.
     */
    protected class WorkerThread extends Thread {

        protected RayTracer tracer;

        public WorkerThread(RayTracer tracer) {
            super();

            this.tracer = tracer;
        }

        @Override
        public void run() {

            try {
            tracer.trace();
            } catch(Exception e) {
                ExceptionMonitor.add(e);
            }
        }

    }

    /**
     * Supplies the action title (index 0) and the default resultTableName (index 1).
     */
    private static final String[] lookupNames;

    // Decodes the encoded string table.
    static {
        String[] decoded = new String[2];
        int decodedCount = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0017';
        int position = -1;
        while (true) {
            if (dataLength == 0) { lookupNames = decoded; break; }
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int key = 21;
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[decodedCount++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            lookupNames = decoded;
            break;
        }
    }

}
