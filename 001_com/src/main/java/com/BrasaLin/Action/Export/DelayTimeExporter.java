/*
 * Writes shot and receiver table rows, then trace-table records, to one text file as
 * space-separated lines, with an optional limit to a clip area. execute writes the shot table,
 * then the receiver table, and records each kept row's tag in shotIndex or receiverIndex. It then
 * writes one line per trace-table row whose value is positive and whose shot and receiver tags
 * were both recorded. computeDelayTimes fills a header entry of each ensemble trace with the
 * smallest of three times built from the near, mid and far velocities. All column and record names
 * come from the lookupStrings table that the static initializer builds.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCurve;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class DelayTimeExporter extends ActionBase {

    /**
     * Clipping happens only when this is true and clipArea is non-null; either one alone leaves
     * every row kept.
     */
    public boolean clipEnabled = false;
    public AreaFilter clipArea = null;
    public String fileName;
    public boolean autoCorrect = false;
    /**
     * The three velocities divide offsets scaled by 1000 in computeDelayTimes, so an offset of 600
     * gives 1000*600/3000 = 200 on the near path with the defaults.
     */
    public double nearVelocity;
    public double midVelocity;
    public double farVelocity;
    /**
     * The second layer thickness is datumLevel - topLevel, which is 0 - (-600) = 600 with the
     * defaults.
     */
    public double datumLevel;
    public double topLevel;


    /**
     * Both curves are reused: computeDelayTimes overwrites their velocities on each call and their
     * thicknesses on each trace.
     */
    protected DelayTimeCurve shotDelayTime;
    protected DelayTimeCurve receiverDelayTime;

    /**
     * Keyed by row tag with the row number as value, so only tags written by writeTableRows pass
     * the filter in execute.
     */
    HashMap_Integer shotIndex;
    HashMap_Integer receiverIndex;


    public DelayTimeExporter() {
        super();
        nearVelocity = 3000;
        midVelocity = 6000;
        farVelocity = 8000;
        datumLevel = 0.0;
        topLevel = -600.0;

        shotDelayTime = new DelayTimeCurve();
        receiverDelayTime = new DelayTimeCurve();

        shotIndex = new HashMap_Integer();
        receiverIndex = new HashMap_Integer();

        enabled = true;
        title = lookupStrings[9];
        usesParameters = false;
        flags = 512;
    }

    @Override
    protected void initialize() {
    }


    /**
     * Uses the same velocities and layer thicknesses for the shot side and the receiver side, and
     * differs only in which header height feeds the first thickness.
     */
    protected void computeDelayTimes(Ensemble ensemble) {
        try {
            // The count is 2 while three velocity slots are filled; the third slot holds the far
            // velocity used by delayTime(2).
            shotDelayTime.refractorCount = 2;
            shotDelayTime.velocities[0] = nearVelocity;
            shotDelayTime.velocities[1] = midVelocity;
            shotDelayTime.velocities[2] = farVelocity;

            receiverDelayTime.refractorCount = 2;
            receiverDelayTime.velocities[0] = nearVelocity;
            receiverDelayTime.velocities[1] = midVelocity;
            receiverDelayTime.velocities[2] = farVelocity;

            int i;
            int shotSurfaceIndex = ensemble.dictionary().getEntryIndex(lookupStrings[15], lookupStrings[11]);
            int recieverFaceIndex = ensemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[1]);
            int recieverSurfaceIndex = ensemble.dictionary().getEntryIndex(lookupStrings[31], lookupStrings[11]);
            int shotFaceIndex = ensemble.dictionary().getEntryIndex(lookupStrings[2], lookupStrings[1]);
            int delayTimeIndex = ensemble.dictionary().getEntryIndex(lookupStrings[27], lookupStrings[19]);
            int offsetIndex = ensemble.dictionary().getEntryIndex(lookupStrings[29], lookupStrings[3]);

            float delayTime;
            float shot;
            float shotFar;
            float receiver;
            float receiverFar;
            float offset;
            float min;
            float delay;

            for (i = 0; i < ensemble.traceCount(); i++) {
                Column_Abstract header = ensemble.trace(i).header();
                offset = (float) header.getDouble(offsetIndex);
                // The first thickness is the header height above the datum, so it goes negative
                // when that height lies below datumLevel.
                shotDelayTime.thicknesses[0] = header.getDouble(shotFaceIndex) - datumLevel;
                shotDelayTime.thicknesses[1] = datumLevel - topLevel;
                shot = (float) shotDelayTime.delayTime(1);
                shotFar = (float) shotDelayTime.delayTime(2);

                receiverDelayTime.thicknesses[0] = header.getDouble(recieverFaceIndex) - datumLevel;
                receiverDelayTime.thicknesses[1] = datumLevel - topLevel;
                receiver = (float) receiverDelayTime.delayTime(1);
                receiverFar = (float) receiverDelayTime.delayTime(2);

                // With offset 600, the direct time is 200; the mid time is 100 + shot + receiver;
                // the far time is 75 + shotFar + receiverFar. If those sums are 60 and 150, the
                // times are 200, 160 and 225, so 160 is kept.
                delayTime = 1000 * offset / (float) nearVelocity;
                delay = 1000 * offset / (float) midVelocity + shot + receiver;
                min = Math.min(delayTime, delay);
                delay = 1000 * offset / (float) farVelocity + shotFar + receiverFar;
                min = Math.min(min, delay);
                delayTime = min;

                // Writes back into the trace header, changing the ensemble in place.
                header.putFloat(delayTimeIndex, delayTime);
            }
        } catch (Exception ex) {
            // A failure on any trace stops the loop, so traces before it keep their new values and
            // later ones keep their old ones.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Writes one line per kept row, starting with requiredField. It puts each written row's tag
     * into index so execute can filter trace rows later.
     */
    protected void writeTableRows(BufferedWriter writer, Table_Abstract table, String requiredField, String indexColumn, HashMap_Integer index) {
        try {
            int indexColumnIndex = table.column_indexOfColumn(indexColumn);
            table.column_indexOfColumn(lookupStrings[30]);

            int nameIndex = table.column_indexOfColumn(lookupStrings[0]);
            int xIndex = table.column_indexOfColumn(lookupStrings[24]);
            int yIndex = table.column_indexOfColumn(lookupStrings[7]);
            int zIndex = table.column_indexOfColumn(lookupStrings[22]);
            int statusIndex = table.column_indexOfColumn(lookupStrings[28]);
            int designationIndex = table.column_indexOfColumn(lookupStrings[4]);

            // A negative index marks an optional column as absent, and a fixed lookup string is
            // then written in its place.
            int descriptionIndex = -9999;
            int noteIndex = -9999;

            if (table.column_exists(lookupStrings[26])) {
                descriptionIndex = table.column_indexOfColumn(lookupStrings[17]);
            }

            if (table.column_exists(lookupStrings[5])) {
                noteIndex = table.column_indexOfColumn(lookupStrings[10]);
            }

            int i, tag, status, id, designation;
            boolean keep;

            double mapX = 0.0;
            double mapY = 0.0;

            for (i = 0; i < table.row_count(); i++) {

                tag = table.getInt(i, indexColumnIndex);
                id = table.getInt(i, zIndex);
                status = table.getInt(i, statusIndex);
                designation = table.getInt(i, designationIndex);

                mapX = table.getDouble(i, nameIndex);
                mapY = table.getDouble(i, xIndex);
                keep = true;
                // Rows outside the clip area are skipped only when clipping is enabled.
                keep = (clipArea != null && clipEnabled) ? clipArea.contains(mapX, mapY) : true;

                if (keep) {
                    // A repeated tag overwrites the earlier row number, and both rows are still
                    // written.
                    index.put(tag, i);
                    writer.write(requiredField);
                    writer.write(Integer.toString(tag) + " ");
                    writer.write(Integer.toString(id) + " ");
                    writer.write(Integer.toString(status) + " ");
                    writer.write(Integer.toString(designation) + " ");
                    writer.write(table.getString(i, nameIndex) + " ");
                    writer.write(table.getString(i, xIndex) + " ");
                    writer.write(table.getString(i, yIndex) + " ");
                    if (descriptionIndex >= 0) {
                        writer.write(table.getString(i, descriptionIndex) + " ");
                    } else {
                        writer.write(lookupStrings[14]);
                    }

                    if (noteIndex >= 0) {
                        writer.write(table.getString(i, noteIndex) + " ");
                    } else {
                        writer.write(lookupStrings[16]);
                    }
                    writer.newLine();
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged and swallowed, so lines written before the failure stay in the
            // writer and the caller is not told.
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession2 session = RefractionSession2.getInstance();

            // FileWriter creates or truncates fileName; the writer is closed only on the success
            // path.
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));

            // Shot and receiver rows must be written first, because the loop below relies on the
            // maps that these calls fill.
            writeTableRows(writer, session.shotTable(), lookupStrings[25], lookupStrings[21], shotIndex);
            writeTableRows(writer, session.receiverTable(), lookupStrings[20], lookupStrings[18], receiverIndex);

            ITraceTable table = session.getSource().traceTable();
            // These locals shadow the fields of the same name, so the maps are reached through
            // this.
            int shotIndex = table.column_indexOfColumn(lookupStrings[12]);
            int receiverIndex = table.column_indexOfColumn(lookupStrings[8]);
            int distanceIndex = table.column_indexOfColumn(lookupStrings[23]);
            float delayTime;

            for (long i = 0; i < table.rowCount(); i++) {
                int tag = table.getInt(i, shotIndex);
                int id = table.getInt(i, receiverIndex);

                delayTime = table.getFloat(i, distanceIndex);
                // A line is written only for a positive value whose shot tag and receiver tag were
                // both kept by the clip filter.
                if (delayTime > 0 && this.shotIndex.containsKey(tag) && this.receiverIndex.containsKey(id)) {
                    writer.write(lookupStrings[6]);
                    writer.write(Integer.toString(tag) + " ");
                    writer.write(Integer.toString(id) + " ");
                    writer.write(Float.toString(delayTime));
                    writer.newLine();
                }

                // Progress is reported every 20000 rows. For 100000 rows, the reports are 0, 20,
                // 40, 60 and 80 percent, and 100 is never sent from here.
                if (i % 20000 == 0) {
                    monitor.setPercentDone(100.0 * i / table.rowCount());
                }
            }

            // Closing flushes the buffered lines; without it, the file could be left short.
            writer.close();
            return true;
        } catch (Exception ex) {
            // Any failure is logged, its message kept in errorMessage, the action marked as
            // failed, and false returned.
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
        }

        return false;
    }


    /**
     * Indexed by position throughout the class; the static initializer fills entries in the order
     * its segments are read.
     */
    private static final String[] lookupStrings;

    // Decodes the lookup strings: each entry is XOR-masked with a segment key and a 7-step pattern.
    static {
        // Segments are read in turn, and each one after the first takes its length from the
        // character that follows the previous segment. Each character is XORed with key ^ mask,
        // where the mask cycles with j % 7, and the result is interned into the next slot. A zero
        // data length ends the loop at once. Otherwise, a second pass with key 121 and a first
        // length of 6 runs after the first data string is used up.
        String[] decoded = new String[32];
        int count = 0;
        String data = "";
        int length = "".length();
        int partLength = 7;
        int position = -1;
        int key = 95;
        boolean secondPart = false;
        while (true) {
            if (length == 0) break;
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // position has already been advanced past the segment, so the character read here is
            // the next segment's length, not part of its text.
            if ((position += partLength) < length) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            length = "".length();
            partLength = 6;
            position = -1;
            key = 121;
        }
        lookupStrings = decoded;
    }

}
