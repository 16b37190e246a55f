package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.util.ArrayList;

public abstract class TraceTableScanner
{

    //=======================================================================================================================--------------------
    // classes

    /**
     * This class is used to represent a criterion the user entered in the dialog: the kind
     * of table, the name of a column in it, and the range [min, max] that the column's value
     * must fall into.
     */
    public static class RangeCriterion
    {
        public String kind;
        public String column;
        public double min;
        public double max;

        public int columnIndex;
        public Table_Abstract table;
        public boolean hasColumn = false;
        public boolean isSpecial = false;  //special means it is a computed column, set to the shot-receiver distance

        public double value;
        public boolean inRange;
    } //end class RangeCriterion





    //=======================================================================================================================--------------------
    // fields visible to the world

    protected ITraceTableScannerMonitor monitor;


    //=======================================================================================================================--------------------
    // internal fields

    protected RefractionSession2 refractionData;

    protected ITraceTable traceTable;
    protected long rowIndex;
    protected int anColumn, timeColumn = -9999, qColumn = -9999, apSourceColumn = -9999,
            shotColumn, receiverColumn,
            shotColumnQ, shotColumnR, shotXColumn, shotYColumn, shotElevationColumn, shotColumnD, shotColumnY,
            receiverColumnA, receiverColumnB, receiverXColumn, receiverYColumn, receiverElevationColumn, receiverColumnF;

    protected ArrayList<RangeCriterion> criteria = new ArrayList<RangeCriterion>(); //all of the criterion entered by the user
    protected ArrayList<RangeCriterion> matches = new ArrayList<RangeCriterion>();  //only the criterion where we found
                                                                            // a matching column

    protected AreaFilter regionShape;
    protected boolean hasRegion = false;

    public boolean checkStart = false, checkIgnored = false, checkEnd = false, checkFirst = false,  checkMid = false, checkAlternate = false;

    protected boolean startInRegion=false, endInRegion=false, midInRegion=false;

    protected int qValue = -99999;
    protected long timeValue = -99999;


    //delay tables
    protected int delayCount;
    protected DelayTimeModel delayTime;
    protected int delayResult;


    //geometry info
    protected HashMap_Integer shotRowMap, receiverRowMap;
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;

    protected int shotIndex, shotRow, shotIntQ, shotIntR;
    protected int receiverIndex, receiverRow, receiverIntA, receiverIntB;
    protected double shotX, shotY, shotElevation, shotValueD;
    protected boolean shotFlag;
    protected double receiverX, receiverY, receiverElevation;
    protected boolean receiverFlag;

    protected double midX, midY, distance, angle;
    protected float amplitude;

    protected int apValue=0, apColumn=-9999,
            atColumn = -9999,
            asValue = -9999999,
            atValue = -9999999;

    private static int scanFlag;

    //=======================================================================================================================--------------------
    // public methods visible to the world
    public void addCriterion(String kind, String column, double min, double max)
    {
        try
        {
            if(kind==null || column==null) return;

            RangeCriterion criterion = new RangeCriterion();

            criterion.kind = kind;
            criterion.column = column;
            criterion.min = min;
            criterion.max = max;

            criteria.add(criterion);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }//end addCriterion


    //=======================================================================================================================--------------------
    // constructor
    public TraceTableScanner()
    {
        //count scanners created without an active session
        if (RefractionSession2.getActiveSession() == null)
            setScanFlag(getScanFlag() + 1);
    }//end constructor



    //=======================================================================================================================--------------------
    // abstract methods

    /**
     * While iterating over all of the traces in the trace table, processRow will be
     * called to process each individual row.  The row number being accessed will be
     * stored in rowIndex.
     */
    public abstract void processRow() throws Exception;

    /**
     * This method is called when the scanner is finished, so that the data stored by
     * processRow can be used.
     */
    public abstract void finish() throws Exception;

    public void scan(ITraceTable traceTableArg, ITraceTableScannerMonitor scanMonitorArg) throws Exception
    {
        try{
            scanCounted(traceTableArg, scanMonitorArg, false);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void scanCounted(ITraceTable traceTableArg, ITraceTableScannerMonitor scanMonitorArg, boolean isCounted) throws Exception
    {try{
        traceTable = traceTableArg;
        refractionData = RefractionSession2.getInstance();



        //if there are no regions defined, don't bother to check them
        regionShape = refractionData.getRegionShape();
        hasRegion = regionShape.isDefined();
        if (!hasRegion)
        {
            checkStart = false;
            checkIgnored = false;
            checkEnd = false;
            checkFirst = false;
            checkMid = false;
            checkAlternate = false;
        }

        //delay
        delayTime = refractionData.getDelayTables();
        delayCount = delayTime.getDelayCount();

        //shots
        shotRowMap = refractionData.getShotRowMap();
        shotTable = refractionData.shotTable();
        shotXColumn = shotTable.column_indexOfColumn(columnNames[1]);
        shotYColumn = shotTable.column_indexOfColumn(columnNames[30]);
        shotElevationColumn = shotTable.column_indexOfColumn(columnNames[24]);
        shotColumnY = shotTable.column_indexOfColumn(columnNames[2]);
        shotColumnQ = shotTable.column_indexOfColumn(columnNames[15]);
        shotColumnR = shotTable.column_indexOfColumn(columnNames[12]);

        shotColumnD = -9999;

        if ( shotTable.column_exists(columnNames[31]) )
            shotColumnD = shotTable.column_indexOfColumn(columnNames[13]);

        //receivers
        receiverRowMap = refractionData.getReceiverRowMap();
        receiverTable = refractionData.receiverTable();
        receiverXColumn = receiverTable.column_indexOfColumn(columnNames[11]);
        receiverYColumn = receiverTable.column_indexOfColumn(columnNames[20]);
        receiverElevationColumn = receiverTable.column_indexOfColumn(columnNames[10]);
        receiverColumnF = receiverTable.column_indexOfColumn(columnNames[25]);
        receiverColumnA = receiverTable.column_indexOfColumn(columnNames[8]);
        receiverColumnB = receiverTable.column_indexOfColumn(columnNames[16]);

        if(this.traceTable.column_exists(columnNames[6]))
            apColumn = this.traceTable.column_indexOfColumn(columnNames[14]);

        if(this.traceTable.column_exists(columnNames[29]))
            atColumn = this.traceTable.column_indexOfColumn(columnNames[22]);

        //lookup the columns we need by name
        shotColumn = this.traceTable.column_indexOfColumn(columnNames[4]);
        receiverColumn = this.traceTable.column_indexOfColumn(columnNames[7]);
        anColumn = this.traceTable.column_indexOfColumn(columnNames[23]);

        //some of these columns might not exist
        if (this.traceTable.column_exists(columnNames[27]))
            apSourceColumn = this.traceTable.column_indexOfColumn(columnNames[19]);

        if (this.traceTable.column_exists(columnNames[26]))
            qColumn = this.traceTable.column_indexOfColumn(columnNames[9]);

        if (this.traceTable.column_exists(columnNames[5]))
            timeColumn = this.traceTable.column_indexOfColumn(columnNames[18]);

        //for each of the criterion the user entered, determine which column they are
        //referencing, and if found, save it as a match
        for (RangeCriterion traceTableCriterion : criteria)
        {
            //default assumption
            traceTableCriterion.table = null;
            traceTableCriterion.hasColumn = false;
            traceTableCriterion.isSpecial = false;

            //if looking for a trace table column
            boolean inTraceTable = traceTableCriterion.kind.equalsIgnoreCase(columnNames[17]);

            //trace table columns
            if (inTraceTable)
            {

                if (this.traceTable.column_exists(traceTableCriterion.column))
                {
                    traceTableCriterion.columnIndex = this.traceTable
                            .column_indexOfColumn(traceTableCriterion.column);
                    traceTableCriterion.hasColumn = true;
                    matches.add(traceTableCriterion);
                }

                if (traceTableCriterion.column.equalsIgnoreCase(columnNames[3]))
                {
                    traceTableCriterion.isSpecial = true;
                    matches.add(traceTableCriterion); //distance
                }

            }

            //shot table column
            if (traceTableCriterion.kind.equalsIgnoreCase(columnNames[28]))
            {
                if (shotTable.column_exists(traceTableCriterion.column))
                {
                    traceTableCriterion.table = shotTable;
                    traceTableCriterion.columnIndex = shotTable.column_indexOfColumn(traceTableCriterion.column);
                    matches.add(traceTableCriterion);
                }

            }

            //receiver table column
            if (traceTableCriterion.kind.equalsIgnoreCase(columnNames[0]))
            {
                if (receiverTable.column_exists(traceTableCriterion.column))
                {
                    traceTableCriterion.table = receiverTable;
                    traceTableCriterion.columnIndex = receiverTable.column_indexOfColumn(traceTableCriterion.column);
                    matches.add(traceTableCriterion);
                }
            }

        } //end checking criterion one by one

        int mismatches = 0;
        //count the rows whose time value differs from the row number
        if (isCounted)
        {
            if(timeColumn >= 0){

                try
                {
                    for(rowIndex=0; rowIndex< traceTable.rowCount(); rowIndex++)
                    {
                        long timeVal = traceTable.getLong(rowIndex, timeColumn);

                        if(timeVal != rowIndex)
                            mismatches++;
                    }

                    if(mismatches >= 1)
                        System.out.println(columnNames[21] + mismatches);

                }

                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } // end of timeVal compare
        } // end of counted

        //for each row in the trace table
        for(rowIndex=0; rowIndex< traceTable.rowCount(); rowIndex++)
        {
            //get the trace data from this row
            apValue = -9999;

            if(apSourceColumn>=0)
                apValue = traceTable.getInt(rowIndex, apSourceColumn);

            qValue = -99999;

            if (qColumn>=0)
                qValue = traceTable.getInt(rowIndex, qColumn);

            timeValue = -9999;

            if(timeColumn>=0)
                timeValue = traceTable.getLong(rowIndex, timeColumn);

            if(atColumn>=0)
                atValue = traceTable.getInt(rowIndex, atColumn);

            if(apColumn>=0)
                asValue = traceTable.getInt(rowIndex, apColumn);


            amplitude = traceTable.getInt(rowIndex, anColumn);

            shotIndex = traceTable.getInt(rowIndex, shotColumn);
            receiverIndex = traceTable.getInt(rowIndex, receiverColumn);

            //skip traces whose receiver or shot is not in the geometry tables
            if (!receiverRowMap.containsKey(receiverIndex))
                continue;
            if (!shotRowMap.containsKey(shotIndex))
                continue;

            //get the rows in the shot & receiver tables corresponding to this column
            receiverRow = receiverRowMap.get(receiverIndex);
            shotRow = shotRowMap.get(shotIndex);

            receiverIntA = receiverTable.getInt(receiverRow, receiverColumnA);
            receiverIntB = receiverTable.getInt(receiverRow, receiverColumnB);
            receiverX = receiverTable.getDouble(receiverRow, receiverXColumn);
            receiverY = receiverTable.getDouble(receiverRow, receiverYColumn);
            receiverElevation = receiverTable.getDouble(receiverRow, receiverElevationColumn);
            receiverFlag = receiverTable.getBool(receiverRow, receiverColumnF);

            shotIntQ = shotTable.getInt(shotRow, shotColumnQ);
            shotIntR = shotTable.getInt(shotRow, shotColumnR);
            shotX = shotTable.getDouble(shotRow, shotXColumn);
            shotY = shotTable.getDouble(shotRow, shotYColumn);
            shotElevation = shotTable.getDouble(shotRow, shotElevationColumn);
            shotFlag = shotTable.getBool(shotRow, shotColumnY);

            if(shotColumnD >= 0)
                shotValueD = shotTable.getDouble(shotRow, shotColumnD);
            else // set default
                shotValueD = 0.0;

            //compute midpoint & horizontal distance
            midX = 0.5 * (receiverX + shotX);
            midY = 0.5 * (receiverY + shotY);
            double dx = receiverX - shotX;
            double dy = receiverY - shotY;
            distance = Math.sqrt(dx * dx + dy * dy);

            angle = 0.0;
            if (distance>0.1)
                angle = Math.atan2(dy,dx);

            if (delayCount>=1)
                delayResult = delayTime.getDelayIndex(midX, midY, distance);


            //for each criterion that is definitely in this table
            for (RangeCriterion traceTableCriterion : matches)
            {
                //look up its value and store
                if (traceTableCriterion.table == shotTable)
                    traceTableCriterion.value = shotTable.getDouble(shotRow, traceTableCriterion.columnIndex);
                if (traceTableCriterion.table == receiverTable)
                    traceTableCriterion.value = receiverTable.getDouble(receiverRow, traceTableCriterion.columnIndex);

                if (traceTableCriterion.hasColumn)
                    traceTableCriterion.value = traceTableArg.getFloat(rowIndex, traceTableCriterion.columnIndex);

                if (traceTableCriterion.isSpecial)
                    traceTableCriterion.value = distance; //note, this gets set only for items in matches
            }

            //mark as in range if its within user limits
            for (RangeCriterion traceTableCriterion : matches)
            {
                double small = traceTableCriterion.min - 0.0000000001;
                double large = traceTableCriterion.max + 0.0000000001;

                traceTableCriterion.inRange = (traceTableCriterion.value >= small) && (traceTableCriterion.value <= large);
            }

            //see if it is in a region, and categorize, if user wants to check that
            if (hasRegion)
            {
                 if (checkStart)
                   startInRegion = regionShape.contains(shotX, shotY);
                if (checkEnd)
                    endInRegion = regionShape.contains(receiverX, receiverY);
                if (checkMid)
                    midInRegion = regionShape.contains(midX, midY);
            } //end if checking

            processRow();
            
            //notify user of progress every so often
            final long numberFiftyThousandRowIndex = rowIndex / 50000;

            if (numberFiftyThousandRowIndex  * 50000 == rowIndex)
            {
                final long totalRowCountLong = traceTable.rowCount();
                double soFar = ((rowIndex * 100.0) / totalRowCountLong);

                // notify if requested
                if (scanMonitorArg != null)
                    scanMonitorArg.setPercentDone(soFar);
            } //end if time to notify of progress
        } //end for each row

        //store calculations made by processRow
        traceTable.saveCurrentSection();

        //tell the subclass to finish up
        finish();
    } catch (Exception e)
    {
        ExceptionMonitor.add(e);
        throw e;
    }}

    public int getMatchCount()
    {
        return matches.size();
    }

    public RangeCriterion getMatch(int i)
    {
        RangeCriterion result = null;

        try
        {
            result = matches.get(i);
        }
        catch (Exception e0)
        {
            ExceptionMonitor.add(e0);
        }
        return result;
    } //end getMatch()

    public RangeCriterion findMatch(String kind, String column)
    {
        RangeCriterion result = null;
        try
        {

            if(kind==null || column==null) return null;

            //linear search for the first match with the same kind & column
            for (RangeCriterion traceTableCriterion : matches)
                if (kind.equalsIgnoreCase(traceTableCriterion.kind))
                    if (column.equalsIgnoreCase(traceTableCriterion.column))
                    {
                        result = traceTableCriterion;
                        break;
                    }

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return result;
    }

    public static void setScanFlag(int newScanFlag)
    {
        scanFlag = newScanFlag;
    }

    public static int getScanFlag()
    {
        return scanFlag;
    }

    public static int computeStep()
    {
        int i = getScanFlag();

        return (i == 0) ? 52 : 0;
    }

    /** Obfuscator residue the scanners test: commit() is the scan flag (non-zero), checkFlag() the step (zero). */
    public static int commit()
    {
        return getScanFlag();
    }

    public static int runFlag()
    {
        return commit();
    }

    public static int checkFlag()
    {
        return computeStep();
    }
    //=======================================================================================================================--------------------
    // internal methods
    private static final String[] columnNames;
    static
    {
        String[] names = new String[32];
        int nameIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 8;
        int pos = -1;

        setScanFlag(121);

        outer:
        while (true)
        {
            if (encodedLength == 0) break outer;
            int key = 45;
            pos++;

            String chunk = encoded.substring(pos, pos + chunkLength);
            int pass = -1;

            while (true)
            {
                char[] arr = chunk.toCharArray();
                int len = arr.length;

                for (int j = 0; j < len; j++)
                {
                    int x;
                    int s = j % 7;

                    switch (s)
                    {
                        case 0:
                            x = 56;
                            break;
                        case 1:
                            x = 39;
                            break;
                        case 2:
                            x = 52;
                            break;
                        case 3:
                        case 4:
                            x = 74;
                            break;
                        case 5:
                            x = 19;
                            break;
                        default:
                            x = 87;
                            break;
                    }

                    arr[j] = (char) (arr[j] ^ (key ^ x));
                }

                String decoded = new String(arr).intern();

                if (pass == 0)
                {
                    names[nameIndex++] = decoded;

                    if ((pos += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(pos);
                    }
                    else
                    {
                        break outer;
                    }
                }
                else
                {
                    names[nameIndex++] = decoded;

                    if ((pos += chunkLength) < encodedLength)
                    {
                        chunkLength = encoded.charAt(pos);
                        continue outer;
                    }

                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = 8;
                    pos = -1;
                }

                //second part is decoded with another key
                key = 77;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }

        columnNames = names;
    }
}
