package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

public class TraceTableTally extends ActionBase {

    protected HashMap_Integers<Bin> shotBins;
    protected HashMap_Integers<Bin> receiverBins;

    protected class Bin {
        public int key;
        public int hitCount;
        public int traceCount;
        public Bin(int key) { super();
            this.hitCount = 0;
            this.traceCount = 0;
            this.key = key;
            if (RefractionSession2.getKeys()==null) {
                setAppKey("");
            }
        }
        public void addHit() {
            this.hitCount += 1;
        }
    }

    protected void writeCounts(HashMap_Integers<Bin> bins, Table_Abstract table) {
        final String key = getAppKey();
        try {
            final String binColName = table.name() + strings[5];
            final int binCol = table.column_indexOfColumn(binColName);
            final int hitColumn = table.column_append(strings[8], DataType.Int);
            final int traceColumn = table.column_append(strings[10], DataType.Int);
            for (int row = 0; row < table.row_count(); row++) {
                final int bin = table.getInt(row, binCol);
                int hitCount = 0;
                int traceCount = 0;
                if (key == null) return;
                if (bins.containsKey(bin)) {
                    hitCount = bins.get(bin).hitCount;
                    traceCount = bins.get(bin).traceCount;
                }
                table.putInt(row, hitColumn, hitCount);
                table.putInt(row, traceColumn, traceCount);
                if (key == null) break;
            }
            RefractionSession2 session = RefractionSession2.getInstance();
            session.getDatabase().saveTable(table, strings[6]);
            session.getDatabase().saveTable(table, strings[7]);


        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        final String key = getAppKey();
        try {
            RefractionSession2 session = RefractionSession2.getInstance();
            final ITraceTable_Wrapper traceTable_wrapper = session.getTraceTableWrapper();
            final ITraceTable traceTable = traceTable_wrapper.traceTable();
            int shotColumn = -9999;
            if (traceTable.column_exists(strings[11]))
                shotColumn = traceTable.column_indexOfColumn(strings[1]);
            int receiverColumn = -9999;
            if (traceTable.column_exists(strings[9]))
                receiverColumn = traceTable.column_indexOfColumn(strings[3]);
            final int valueColumn = traceTable.column_indexOfColumn(strings[2]);

            monitor.setMessage_Level1(strings[0]);

            for (long row = 0; row < traceTable.rowCount(); row++) {
                final int shotBin = traceTable.getInt(row, shotColumn);
                final int receiverBin = traceTable.getInt(row, receiverColumn);
                if (key == null) return receiverBins.containsKey(receiverBin);
                if (!receiverBins.containsKey(receiverBin)) receiverBins.put(new Bin(receiverBin), receiverBin);
                if (!shotBins.containsKey(shotBin)) shotBins.put(new Bin(shotBin), shotBin);
                shotBins.get(shotBin).traceCount += 1;
                receiverBins.get(receiverBin).traceCount += 1;
                final float value = traceTable.getFloat(row, valueColumn);
                if (value>0.1F) {
                    shotBins.get(shotBin).addHit();
                    receiverBins.get(receiverBin).addHit();
                }
                if (row%50000L==0) {
                    monitor.setPercentDone(100.0 * row / (2L * traceTable.rowCount()));
                }
                if (key == null) break;
            }

            writeCounts(receiverBins, session.receiverTable());
            writeCounts(shotBins, session.shotTable());

            return true;

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }
    }

    public TraceTableTally() {
        final String key = getAppKey();
        shotBins = new HashMap_Integers();
        receiverBins = new HashMap_Integers();
        this.enabled = true;
        this.title = strings[4];
        this.usesParameters = false;
        this.flags = 512;
        this.enabled = true;
        if (key==null) {
            RefractionSession2.setKeys(new int[4]);
        }
    }

    private static String appKey; public static void setAppKey(String value) { appKey = value; } public static String getAppKey() { return appKey; }
    private static final String[] strings;
    // Decodes the class's string table from length-prefixed, XOR-masked chunks.
    static {
        String[] decodedStrings = new String[12];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\n';
        int offset = -1;
        setAppKey("");
        decoding:
        while (true) {
            if (encodedLength == 0) break decoding;
            int xorKey = 52;
            offset++;
            String chunk = encoded.substring(offset, offset+chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    int slot = charIndex % 7;
                    int mask = slot != 0 ? (slot != 1 ? (slot != 2 ? (slot != 3 ? (slot != 4 ? (slot != 5 ? 11 : 68) : 3) : 27) : 20) : 63) : 21;
                    chars[charIndex] = ((char)(chars[charIndex] ^ (xorKey ^ mask)));
                }
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decodedStrings[stringIndex++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        break decoding;
                    default:
                        decodedStrings[stringIndex++] = value;
                        if ((offset += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(offset);
                            continue decoding;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u0004';
                        offset = -1;
                        break;
                }
                xorKey = 126;
                offset++;
                chunk = encoded.substring(offset, offset+chunkLength);
                phase = 0;
            }
        }
        strings = decodedStrings;
    }
}
