package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;

public class TraceColumnUpdater extends ActionBase {
    public TraceColumnUpdater() {
        super();
        enabled = true;
        title = strings[3];
        usesParameters = false;
        flags = 512;
        boolean b = null == RefractionSession2.getMarkers();
        if (b) setInstances(new RefractionSession2[1]);
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        RefractionSession2[] guard = getInstances();
        RefractionSession2 session = null;
        ITraceTable traceTable = null;
        boolean abort = false;
        try {
            String recordType = parameters.string_get(strings[4], "");
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(recordType, '=');
            if (tokens.size() < 2) return false;
            String columnName = Tools_Strings.removeSpace(tokens.get(0));
            System.out.println(strings[7] + columnName);
            session = RefractionSession2.getInstance();
            traceTable = session.getDataSet().traceTable();
            if (!traceTable.column_exists(columnName)) {
                System.out.println(strings[5] + columnName);
                return false;
            }

            progressMonitor.setMessage_Level1(strings[8]);
            Table_Abstract pecosTable = new Table_Memory();
            pecosTable.setName(strings[10]);
            long firstRow = 0;
            int commitSize = 5000;
            DatabaseConnection connection = null;
            recordType = strings[1] + recordType;

            String query =
                    strings[6]
                            + columnName
                            + strings[9];
            while (firstRow < traceTable.rowCount()) {
                if (guard == null) return cancelled;
                if (cancelled) return true;

                double percentDone =
                        100.0 * firstRow / traceTable.rowCount();
                progressMonitor.setPercentDone(percentDone);
                pecosTable.row_clear(abort);
                traceTable.populateTable(pecosTable, firstRow, commitSize);
                connection = JdbcTools.openDefaultDatabase(true, strings[0]);
                connection.createTable(pecosTable);
                connection.insertTable(pecosTable, 0);
                connection.execute(recordType);
                Table_Abstract results =
                        connection.query(
                                strings[2],
                                query,
                                commitSize + 1000);
                int column = traceTable.column_indexOfColumn(columnName);
                DataType columnType = traceTable.column_type(column);
                int resultColumn = results.column_indexOfColumn(columnName);
                int rowCountResults = results.row_count();

                for (int rowResults = 0; rowResults < rowCountResults; ++rowResults) {
                    if ((DataType.Float == columnType)
                                    || (DataType.Float == columnType)) {
                        float x = results.getFloat(rowResults, resultColumn);
                        traceTable.putFloat(firstRow + rowResults, column, x);
                    } else {
                        int i = results.getInt(rowResults, resultColumn);
                        traceTable.putInt(firstRow + rowResults, column, i);
                    }
                }
                connection.dropTable(strings[2]);
                // now close the open session.
                connection.close();
                connection = null;
                System.gc();
                System.gc();
                System.gc();
                firstRow += commitSize;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
        return true;
    }
    private static final String[] strings;

    @Override
    protected void initialize() {}

    // Decodes the string table.
    static {
        String[] decoded = new String[11];
        int count = 0;
        setInstances(new RefractionSession2[3]);
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\r';
        int pos = -1;
        outer:
        while (true) {
            if (dataLength == 0) { strings = decoded; break outer; }
            int key = 1;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int mask;
                    switch (idx % 7) {
                        case 0:
                            mask = 33;
                            break;
                        case 1:
                            mask = 111;
                            break;
                        case 2:
                            mask = 35;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 126;
                            break;
                        case 5:
                            mask = 14;
                            break;
                        default:
                            mask = 72;
                            break;
                    }
                    chars[idx] = (char) (chars[idx] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u000b';
                        pos = -1;
                        break;
                }
                key = 103;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    public static void setInstances(RefractionSession2[] instances) {
        TraceColumnUpdater.instances = instances;
    }

    public static RefractionSession2[] getInstances() {
        return instances;
    }

    private static RefractionSession2[] instances;

}
