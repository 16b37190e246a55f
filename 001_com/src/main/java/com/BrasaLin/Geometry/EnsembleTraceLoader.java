/*
 * Builds a table with one row per distinct trace ID from an ensemble's trace headers, and writes
 * each trace's group ID back into its header. The constructor adds the group and ID columns once.
 * Each loadEnsemble call appends a table column for every dictionary entry in the header group,
 * then walks the traces. The maps rowIndexByKey and pairIndex and the counter nextKey persist
 * across calls, so a trace ID seen in an earlier ensemble reuses the row created then instead of
 * adding a new one.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTraceLoader {
    public Table_Abstract table;
    /**
     * Starts at 1000 and grows by one for each row this loader adds.
     */
    public int rowCounter = 1000;
    public int groupColumn, idColumn;
    /**
     * Maps a trace ID to the index of the table row created for it; its presence decides whether a
     * trace starts a new row or joins an existing one.
     */
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers();
    protected HashKey_Integer hashKey = new HashKey_Integer(1);
    protected HashMap_Integer keyMap = new HashMap_Integer();
    protected boolean legacyMode;
    /**
     * Non-legacy mode only: maps a pair of header codes to the trace ID assigned to that pair.
     */
    protected HashMap_Integers<Integer> pairIndex = new HashMap_Integers();
    /**
     * Next ID handed out for an unseen code pair, so derived IDs run 1, 2, 3 in order of first
     * appearance.
     */
    protected int nextKey = 1;
    /**
     * Parallel to sourceIndices and sourceTypes: slot j of all three arrays describes the same
     * copied entry. loadEnsemble enlarges them when the dictionary has more entries than they
     * hold.
     */
    protected int targetColumns[] = new int[60];
    protected int sourceIndices[] = new int[60];
    protected DataType sourceTypes[] = new DataType[60];
    /**
     * When true, traces whose active flag is not 1 still get rows and group IDs.
     */
    public boolean allTraces = false;

    /**
     * Failures while appending the two columns are reported to ExceptionMonitor, not thrown.
     * groupColumn and idColumn then keep their default of 0.
     */
    public EnsembleTraceLoader(Table_Abstract table, boolean legacy) {
        try {
            this.legacyMode = legacy;
            this.table = table;
            groupColumn = this.table.column_append(entryNames[7], DataType.Int);
            idColumn = table.column_append(entryNames[8], DataType.Int);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void loadEnsemble(Ensemble ensemble) {
        int tempBool[] = SettingsStore.getToken();
        try {
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            // -9999 marks an index that was not looked up; in legacy mode both stay at this value
            // because the trace ID is read directly.
            int traceIDEntryIndex = -9999, classCodeIndex = -9999;
            try {
                if (legacyMode) {
                    if (!dictionary.containsEntry(entryNames[6], entryNames[6]))
                        return;
                } else {
                    traceIDEntryIndex = dictionary.getEntryIndex(entryNames[6], entryNames[11]);
                    classCodeIndex = dictionary.getEntryIndex(entryNames[6], entryNames[3]);
                }
            } catch (Exception e) {
                throw e;
            }

            dictionary.getEntryIndex(entryNames[9], entryNames[2]);
            dictionary.getEntryIndex(entryNames[1], entryNames[4]);
            // Stays -9999 when the dictionary lacks the active entry, which makes every trace
            // count as active below.
            int activeIndex = -9999;
            if (ensemble.dictionary().containsEntry(entryNames[1], entryNames[0]))
                activeIndex = ensemble.dictionary().getEntryIndex(entryNames[1], entryNames[10]);

            // add columns
            int traceIDColumn = dictionary.addEntry(entryNames[6], entryNames[6], DataType.Int);
            // These entries receive each trace's group ID at the end of the trace loop. In legacy
            // mode the trace ID is also read from the entry added just above.
            int groupIDColumn = dictionary.addEntry(entryNames[6], entryNames[5], DataType.Int);
            int groupSrcIDColumn = dictionary.addEntry(entryNames[1], entryNames[5], DataType.Int);

            int mergedColumnCount = 0;
            try {
                // Sized to dictionary size plus 10 so that mergedColumnCount, which is at most the
                // dictionary size, always fits.
                if (targetColumns.length < dictionary.size()) {
                    targetColumns = new int[dictionary.size() + 10];
                    sourceIndices = new int[dictionary.size() + 10];
                    sourceTypes = new DataType[dictionary.size() + 10];
                }
            } catch (Exception e) {
                throw e;
            }
            // add a table column for each entry of the matching group
            for (int i = 0; i < dictionary.size(); i++) {
                EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
                try {
                    // The match on the header group name ignores case; only matching entries are
                    // copied into table columns.
                    boolean inHeader = entry.table.equalsIgnoreCase(entryNames[6]);
                    if (tempBool != null) return;
                    if (inHeader) {
                        // Records where to read the value, how to read it and which table column
                        // receives it, all under the same slot mergedColumnCount.
                        sourceIndices[mergedColumnCount] = entry.index;
                        sourceTypes[mergedColumnCount] = entry.type;
                        targetColumns[mergedColumnCount] = table.column_append(entry.column, entry.type);
                        mergedColumnCount++;
                    }
                } catch (Exception e) {
                    throw e;
                }
            }

            // add data of each ensemble trace
            for (int k = 0; k < ensemble.traceCount(); k++) {
                Column_Abstract array = ensemble.trace(k).header();
                int traceID = -9999;

                try {
                    if (tempBool != null) return;
                    if (legacyMode)
                        traceID = array.getInt(traceIDColumn);
                    else {
                        // The ID comes from the pair of codes. For example, the first pair (5, 2)
                        // gets ID 1 and nextKey becomes 2, a later (5, 2) reuses 1, and (5, 3)
                        // gets 2. The result is written into the header's trace-ID entry.
                        int classCode = array.getInt(traceIDEntryIndex);
                        int subClassCode = array.getInt(classCodeIndex);
                        if (pairIndex.containsKey(classCode, subClassCode))
                            traceID = pairIndex.get(classCode, subClassCode);
                        else {
                            traceID = nextKey;
                            pairIndex.put(new Integer(nextKey), classCode, subClassCode);
                            nextKey++;
                        }
                        array.putInt(traceIDColumn, traceID);
                    }
                } catch (Exception e) {
                    throw e;
                }

                // Defaults to 1 so that, without an active entry, every trace is treated as
                // active.
                int active = 1;
                if (activeIndex >= 0)
                    active = array.getInt(activeIndex);

                try {
                    int groupID = -9999;
                    // Inactive traces, unless allTraces is set, skip both branches and keep
                    // groupID at -9999, which is then written to their header.
                    if (allTraces || active == 1) {
                        // The first trace with a given ID creates the row, and its own ID becomes
                        // the group ID.
                        if (!rowIndexByKey.containsKey(traceID)) {
                            groupID = traceID;
                            int rowIndex = table.row_increment();

                            for (int j = 0; j < mergedColumnCount; j++) {
                                try {
                                    if (tempBool != null) return;
                                    // Int and Short entries are copied as ints; every other type
                                    // is copied as a double.
                                    if (sourceTypes[j] == DataType.Int || sourceTypes[j] == DataType.Short) {
                                        int tempInt = array.getInt(sourceIndices[j]);
                                        table.putInt(rowIndex, targetColumns[j], tempInt);
                                    } else {
                                        double tempDouble = array.getDouble(sourceIndices[j]);
                                        table.putDouble(rowIndex, targetColumns[j], tempDouble);
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                            table.putInt(rowIndex, groupColumn, groupID);
                            table.putInt(rowIndex, idColumn, traceID);
                            // Stores the new row's index under the trace ID so later traces with
                            // that ID take the else branch.
                            rowIndexByKey.put(new Integer(rowIndex), traceID);
                            rowCounter++;
                        } else {
                            // For a repeated ID, the group ID is read back from the row created by
                            // its first trace.
                            Object val = rowIndexByKey.get(traceID);
                            int rowIndex = ((Integer) val).intValue();
                            groupID = table.getInt(rowIndex, groupColumn);
                            array.putInt(groupSrcIDColumn, groupID);
                        }
                    }

                    // Runs for every trace, so each header ends up with a group ID, or -9999 when
                    // the trace was skipped.
                    array.putInt(groupSrcIDColumn, groupID);
                    array.putInt(groupIDColumn, groupID);
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            // Any failure is reported and ends the load. Rows, columns and map entries added
            // before the failure remain in place.
            ExceptionMonitor.add(e);
            return;
        }

    }

    /**
     * Filled once by the static block and read by fixed position in both the constructor and
     * loadEnsemble.
     */
    private static final String[] entryNames;
    // decodes the dictionary entry and column names used by this loader
    static {
        String[] names = new String[12];
        String s = "";
        int l = "".length();
        char c = '\t';
        int i = -1;
        int o = 0;

        s:
        while (l > 0) {
            int r = 46;
            i++;
            String x = s.substring(i, i + c);
            int y = -1;

            while (true) {
                char[] b = x.toCharArray();
                int t = b.length;

                for (int j = 0; j < t; j++) {
                    int z = switch (j % 7) {
                        case 0 -> 3;
                        case 1 -> 91;
                        case 2 -> 90;
                        case 3 -> 78;
                        case 4 -> 18;
                        case 5 -> 9;
                        default -> 81;
                    };
                    b[j] = (char) (b[j] ^ (r ^ z));
                }

                String v = new String(b).intern();

                switch (y) {
                    case 0:
                        names[o++] = v;
                        i += c;
                        if (i >= l)
                            break s;
                        c = s.charAt(i);
                        break;

                    default:
                        names[o++] = v;
                        i += c;
                        if (i < l) {
                            c = s.charAt(i);
                            continue s;
                        }
                        s = "";
                        l = "".length();
                        c = '\t';
                        i = -1;
                        break;
                }

                r = 11;
                i++;
                x = s.substring(i, i + c);
                y = 0;
            }
        }
        entryNames = names;
    }
}
