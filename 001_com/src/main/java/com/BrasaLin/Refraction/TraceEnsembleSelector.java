package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceEnsembleSelector {

    private static String[] columnNames = new String[8];

    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\b';
        int position = -1;

        outer:
        while (!packed.isEmpty()) {
            int key = 16;
            position++;
            String part = packed.substring(position, position + partLength);
            int stage = -1;

            while (true) {
                char[] chars = part.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 25;
                            break;
                        case 1:
                            mask = 114;
                            break;
                        case 2:
                            mask = 2;
                            break;
                        case 3:
                            mask = 6;
                            break;
                        case 4:
                            mask = 93;
                            break;
                        case 5:
                            mask = 9;
                            break;
                        default:
                            mask = 50;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            break;
                        }
                        columnNames = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < packedLength) {
                            partLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        partLength = '\u0007';
                        position = -1;
                        break;
                }

                key = 12;
                position++;
                part = packed.substring(position, position + partLength);
                stage = 0;
            }
        }
    }

    public static void selectNearestTraces(
            Ensemble ensemble, double centerX, double centerY, double radius, int maxTraces) {
        boolean flag = DebugMonitor.isEnabled();

        try {
            ensemble.clearTraces(false);
            RefractionSession2 model = RefractionSession2.getInstance();
            double radiusSquare = radius * radius;
            int count = 0;
            long[] dimensions = new long[maxTraces];
            double[] offsets = new double[maxTraces];
            ITraceTable traceTable = model.getDataset().traceTable();
            int srcIdxCol = traceTable.column_indexOfColumn(columnNames[5]);
            int recIdxCol = traceTable.column_indexOfColumn(columnNames[4]);
            Table_Abstract shotTable = model.shotTable();
            HashMap_Integer shotMap = model.shotIndex();
            int shotLiveCol = shotTable.column_indexOfColumn(columnNames[2]);
            int shotXCol = shotTable.column_indexOfColumn(columnNames[6]);
            int shotYCol = shotTable.column_indexOfColumn(columnNames[3]);
            Table_Abstract recTable = model.receiverTable();
            HashMap_Integer recMap = model.receiverIndex();
            int recLiveCol = recTable.column_indexOfColumn(columnNames[1]);
            int recXCol = recTable.column_indexOfColumn(columnNames[7]);
            int recYCol = recTable.column_indexOfColumn(columnNames[0]);

            long traceNo = 0L;
            int found;
            while (true) {
                if (traceNo >= traceTable.rowCount()) {
                    found = count;
                    break;
                }

                int shotIndex = traceTable.getInt(traceNo, srcIdxCol);
                int shotRowNo = shotMap.get(shotIndex);
                int recIndex = traceTable.getInt(traceNo, recIdxCol);
                int offsetIndex = recMap.get(recIndex);
                boolean shotFlagged = shotTable.getBool(shotRowNo, shotLiveCol);
                if (!flag) {
                    found = shotFlagged ? 1 : 0;
                    break;
                }

                // traces whose shot or receiver is flagged are skipped
                boolean excluded = shotFlagged || recTable.getBool(offsetIndex, recLiveCol);
                if (!excluded) {
                    double shotX = shotTable.getDouble(shotRowNo, shotXCol);
                    double shotY = shotTable.getDouble(shotRowNo, shotYCol);
                    double recX = recTable.getDouble(offsetIndex, recXCol);
                    double recY = recTable.getDouble(offsetIndex, recYCol);
                    double xo = 0.5D * (shotX + recX) - centerX;
                    double yo = 0.5D * (shotY + recY) - centerY;
                    double rSquare = xo * xo + yo * yo;
                    boolean withinRadius = rSquare < radiusSquare;
                    if (withinRadius) {
                        double dx = recX - shotX;
                        double dy = recY - shotY;
                        double distance = Math.sqrt(dx * dx + dy * dy);

                        candidate:
                        {
                            if (count < maxTraces) {
                                dimensions[count] = traceNo;
                                offsets[count] = distance;
                                ++count;
                                if (flag) {
                                    break candidate;
                                }
                            }

                            // replace the farthest stored trace if this one is closer
                            double farthest = 0.0D;
                            int farthestIndex = 0;
                            boolean closer;

                            scan:
                            {
                                for (int i = 0; i < maxTraces; ++i) {
                                    if (!flag) {
                                        closer = !(offsets[i] >= farthest);
                                        break scan;
                                    }
                                    if (offsets[i] > farthest) {
                                        farthest = offsets[i];
                                        farthestIndex = i;
                                    }
                                }
                                closer = distance < farthest;
                            }

                            if (closer) {
                                offsets[farthestIndex] = distance;
                                dimensions[farthestIndex] = traceNo;
                            }
                        }
                    }
                }

                ++traceNo;
            }

            if (found < 1) {
                return;
            }

            Column_Long selectedTraces = new Column_Long();

            for (int i = 0; i < count; ++i) {
                selectedTraces.putLong(i, dimensions[i]);

                if (!flag) {
                    return;
                }
            }

            traceTable.populateEnsemble(ensemble, selectedTraces, count);
            model.refreshEnsemble(ensemble);
            model.sortGathers(ensemble, false, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
