/*
 * Writes delay times picked in the current ensemble back into the active refraction session's shot
 * and receiver tables, then refreshes the tomography grid. It also shows itself as a tab that is
 * always enabled. Both apply methods follow the same path. They return early when the ensemble has
 * no traces or the session has no tomography grid, then look up the delay header entry and the
 * delay table column. Each in-range value is copied into the row found through the session's index
 * map and logged, and the grid's shots or receivers are updated. Failures are passed to
 * ExceptionMonitor instead of being thrown to the caller.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class TomographyDelayTimeTask extends DelayTimeBase implements TabContent {

    /**
     * Texts are read by fixed position (titles, header entry names, column names and change-log
     * tags), so the order of the entries matters.
     */
    private static final String[] labels;

    // Decodes the packed label strings.
    static {
        final String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0014';
        int pos = -1;
        int seed = 123;
        boolean lastPart = false;
        // Each pass takes chunkLength chars after pos and XORs each one with seed combined with a
        // key that cycles through seven values by position. The char right after a chunk gives the
        // next chunk's length. When the first packed string runs out, the loop restarts once on a
        // second string with its own seed.
        while (packedLength > 0) {
            pos++;
            final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 93;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 76;
                        break;
                    case 4:
                        key = 44;
                        break;
                    case 5:
                        key = 120;
                        break;
                    default:
                        key = 42;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0015';
            pos = -1;
            seed = 4;
            lastPart = true;
        }
        labels = decoded;
    }

    /**
     * Title, subtitle and description come from label slots 2, 8 and 9.
     */
    @Override
    public String getTitle() {
        return labels[2];
    }

    @Override
    public String getSubtitle() {
        return labels[8];
    }

    @Override
    public String getDescription2() {
        return labels[9];
    }

    @Override
    public boolean isTabEnabled() {
        return true;
    }

    public TomographyDelayTimeTask() {
        super(2000);
    }

    @Override
    public void applyShotDelays() {
        final String[] arr = TomographySettings.flags();
        try {
            if (ensemble.traceCount() < 1) {
                return;
            }
            final RefractionSession2 session = RefractionSession2.current();
            final TomographyGrid grid = session.getTomographyGrid();
            if(grid == null) {
                return;
            }
            final HashMap_Integers<TomographyGrid.GridNode> nodes = grid.shotNodes;

            final EnsembleHeaderDictionary dict = ensemble.dictionary();
            // The entry is resolved once before the loop and reused to read the delay from every
            // trace's header.
            final int idIndex = dict.getEntryIndex(labels[5], labels[1]);

            final HashMap_Integer idMapping = session.shotIndexMap();

            final Table_Abstract table = session.shotTable();
            final int delayIndex = table.column_indexOfColumn(labels[6]);

            for(int i=0; i<ensemble.traceCount(); ++i) {
                final EnsembleTrace trace = ensemble.trace(i);
                // idMapping turns the trace's A value into the table row that is written, and the
                // same A value goes to the change log.
                final int id = idMapping.get(trace.A);
                final double delayTime = trace.header().getDouble(idIndex);
                // Any exception in this block is rethrown through passThrough, so it leaves the
                // loop and reaches the outer catch; the remaining traces are not processed.
                try {if(arr != null) { return; }
                    // only plausible delay times are stored
                    if(delayTime > -3000 && delayTime < 3000) {
                        // The bounds are exclusive: 2999.5 is written, while exactly 3000 or -3000
                        // is skipped, and the row stays unchanged and unlogged.
                        table.putDouble(id, delayIndex, delayTime);
                        changeLog().record(labels[10], labels[6], trace.A, delayTime);
                    }
                } catch(Exception e) {throw passThrough(e);}
            }

            // This runs only after every trace has been handled, so the grid sees all new shot
            // delays at once; an exception in the loop skips it.
            grid.updateShots();

        } catch (Exception e) {
            // Errors are recorded rather than propagated, so a caller cannot tell a failed apply
            // from a successful one.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Mirrors applyShotDelays but uses the receiver header entry, index map, table and column, and
     * ends with updateReceivers; a change to one method likely needs the same change in the other.
     */
    @Override
    public void applyReceiverDelays() {
        final String[] arr = TomographySettings.flags();
        try {
            if (ensemble.traceCount() < 1) { return; }
            final RefractionSession2 session = RefractionSession2.current();

            final TomographyGrid grid = session.getTomographyGrid();
            if(grid == null) { return; }
            final HashMap_Integers<TomographyGrid.GridNode> nodes = grid.receiverNodes;

            final EnsembleHeaderDictionary dict = ensemble.dictionary();
            final int idIndex = dict.getEntryIndex(labels[7], labels[3]);

            final HashMap_Integer idMapping = session.receiverIndexMap();

            final Table_Abstract table = session.receiverTable();
            final int delayIndex = table.column_indexOfColumn(labels[0]);

            for(int i=0; i<ensemble.traceCount(); ++i) {
                final EnsembleTrace trace = ensemble.trace(i);
                final int id = idMapping.get(trace.A);
                final double delayTime = trace.header().getDouble(idIndex);
                try {if(arr != null) { return; }

                    // only plausible delay times are stored
                    if(delayTime > -3000 && delayTime < 3000) {
                        table.putDouble(id, delayIndex, delayTime);
                        changeLog().record(
                                labels[4],
                                labels[6],
                                trace.A,
                                delayTime
                        );
                    }
                } catch(Exception e) {throw passThrough(e);}
            }

            grid.updateReceivers();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns its argument unchanged, so the catch blocks can write throw passThrough(e) and
     * rethrow the Exception to the enclosing handler.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
}
