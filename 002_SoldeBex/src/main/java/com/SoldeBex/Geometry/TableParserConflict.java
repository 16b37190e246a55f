/*
 * Collects conflict entries under named columns. getConflictColumn finds a column by
 * case-insensitive name or appends a new one. addConflict then adds an entry to that column unless
 * an existing entry lies within 0.5 of its position. Columns and entries stay in insertion order
 * in public lists.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableParserConflict {

    public static class ConflictColumn {

        public String name;
        public double value;
        public ArrayList<ConflictEntry> entries;

        public ConflictColumn() {
            entries = new ArrayList<ConflictEntry>();
        }

    }

    public static class ConflictEntry {
        public double position;
        public int index;
        public long stamp;
    }

    public int minIndex;
    public int maxIndex;
    public int rowCount;
    public int colCount;
    public int flags;

    public ArrayList<ConflictColumn> columns;

    public TableParserConflict() {
        columns = new ArrayList<ConflictColumn>();
    }

    /**
     * Matching ignores case, so "A" and "a" share one column. The position argument is stored only
     * when a new column is created and is ignored when a match already exists.
     */
    public ConflictColumn getConflictColumn(String section, double position) {

        try {

            for (ConflictColumn current : columns) {
                if (section.equalsIgnoreCase(current.name)) {
                    return current;
                }
            }

            ConflictColumn result = new ConflictColumn();
            result.name = section;
            result.value = position;

            columns.add(result);

            return result;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /**
     * Returns true only when the entry was added. A near-duplicate, or any exception (which is
     * logged), gives false.
     */
    public boolean addConflict(String section, double sectionpos, double position, int index, long stamp) {

        try {
            ConflictColumn column = getConflictColumn(section, sectionpos);

            for (ConflictEntry current : column.entries) {

                // Positions closer than 0.5 count as duplicates. With an entry at 10.0, a new
                // position of 10.4 is rejected, while 10.5 is added.
                double diff = Math.abs(position - current.position);
                if (diff < 0.5) {
                    return false;
                }
            }

            ConflictEntry result = new ConflictEntry();
            result.position = position;
            result.index = index;
            result.stamp = stamp;

            column.entries.add(result);

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

}
