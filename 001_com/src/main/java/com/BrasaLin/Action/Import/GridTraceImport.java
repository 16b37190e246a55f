package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads a text model file into node, link, section, segment, vertex and point
 * tables, then pairs vertex and point stations into a huge trace table whose
 * rows carry grid cell coordinates.
 */
public class GridTraceImport extends com.BrasaLin.Action.ActionBase 
{
    protected String basePath = "";
    protected String projectName = "";
    protected String outputDir = "";
    protected String traceDir = "";
    protected String inputFile = null;
    protected String gridSizeText = "";
    protected String gridMode = "";

    
    protected Grid3D_Conversion grid = new Grid3D_Conversion();
    protected Table_Abstract nodeTable = new Table_Memory();
    protected int nodeIdCol;
    protected int nodeRowCol;
    protected int nodeTypeCol;
    protected int nodeValueCol;
    protected int nodeFlagCol;
    protected Table_Abstract linkTable = new Table_Memory();
    protected int linkIdCol;
    protected int linkFromCol;
    protected int linkToCol;
    protected int linkLengthCol;
    protected int linkTypeCol;
    protected int linkNameCol;
    protected Table_Abstract segmentTable = new Table_Memory();
    protected int segmentLinkCol;
    protected int segmentStartCol;
    protected int segmentEndCol;
    protected int segmentLaneCol;
    protected int segmentWidthCol;
    protected Table_Abstract sectionTable = new Table_Memory();
    protected int sectionSegmentCol;
    protected int sectionStartCol;
    protected int sectionEndCol;
    protected int sectionLaneCol;
    protected int sectionWidthCol;
    protected Table_Abstract vertexTable = new Table_Memory();
    protected HashMap_Integer nodeIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> vertexLookup = new HashMap_Integers<Integer>();
    protected int vertexIdCol;
    protected int vertexPosCol;
    protected int vertexLinkCol;
    protected int vertexKindCol;
    protected int vertexXCol;
    protected int vertexYCol;
    protected int vertexZCol;
    protected Table_Abstract pointTable = new Table_Memory();
    protected HashMap_Integer pointIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> pointLookup = new HashMap_Integers<Integer>();
    protected int pointIdCol;
    protected int pointPosCol;
    protected int pointLinkCol;
    protected int pointKindCol;
    protected int pointXCol;
    protected int pointYCol;
    protected int pointZCol;
    protected Table_Abstract traceRows = new Table_Memory();

    
    protected int traceIdCol;
    protected int traceLinkCol;
    protected int traceNodeCol;
    protected int traceGridPCol;
    protected int traceGridQCol;
    protected int traceValueCol;
    protected int traceCount = 0;
    protected int traceSequence = 999;
    protected TraceTable_Huge traceTable;
    private static final String[] STRINGS;

    // Decodes the packed string table used for names, keys and messages.
    static 
    {
        String[] decoded = new String[91];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer: while (true) 
        {
            if (packedLength == 0) { STRINGS = decoded; break outer; }
            int key = 5;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) 
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true) 
                {
                    if (charCount <= index) 
                    {
                        String value = new String(chars).intern();
                        switch (currentPass) 
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) 
                                {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) 
                                {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\b';
                                offset = -1;
                                break;
                        }
                        key = 115;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        pass = 0;
                        break;
                    }
                    char original = chars[index];
                    int mask;
                    switch (index % 7) 
                    {
                        case 0:
                            mask = 3;
                            break;
                        case 1:
                            mask = 18;
                            break;
                        case 2:
                            mask = 16;
                            break;
                        case 3:
                            mask = 109;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 108;
                            break;
                        default:
                            mask = 7;
                            break;
                    }
                    chars[index] = (char) (original ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }

    public GridTraceImport() 
    {
        title = STRINGS[6];
        flags = 1024;
    }

    
    @Override
    protected void initialize() 
    {
    }

    /**
     * Creates the in-memory tables filled while reading the source file and
     * opens the huge trace table in its own sub-directory of the output folder.
     * 
     * @return True if the work completed.
     */
    protected boolean defineTables() 
    {
        try 
        {
            linkTable.setName(STRINGS[8]);
            linkIdCol = linkTable.column_append(STRINGS[67], DataType.Int);
            linkFromCol = linkTable.column_append(STRINGS[21], DataType.Int);
            linkToCol = linkTable.column_append(STRINGS[88], DataType.Int);
            linkLengthCol = linkTable.column_append(STRINGS[79], DataType.Float);
            linkTypeCol = linkTable.column_append(STRINGS[48], DataType.Int);
            linkNameCol = linkTable.column_append(STRINGS[85], DataType.Text);
            
            nodeTable.setName(STRINGS[77]);
            nodeIdCol = nodeTable.column_append(STRINGS[35], DataType.Int);
            nodeRowCol = nodeTable.column_append(STRINGS[82], DataType.Int);
            nodeTypeCol = nodeTable.column_append(STRINGS[0], DataType.Int);
            nodeValueCol = nodeTable.column_append(STRINGS[45], DataType.Float);
            nodeFlagCol = nodeTable.column_append(STRINGS[70], DataType.Int);

            segmentTable.setName(STRINGS[18]);
            segmentLinkCol = segmentTable.column_append(STRINGS[40], DataType.Int);
            segmentStartCol = segmentTable.column_append(STRINGS[35], DataType.Int);
            segmentEndCol = segmentTable.column_append(STRINGS[82], DataType.Int);
            segmentLaneCol = segmentTable.column_append(STRINGS[0], DataType.Int);
            segmentWidthCol = segmentTable.column_append(STRINGS[45], DataType.Float);

            sectionTable.setName(STRINGS[46]);
            sectionSegmentCol = sectionTable.column_append(STRINGS[40], DataType.Int);
            sectionStartCol = sectionTable.column_append(STRINGS[35], DataType.Int);
            sectionEndCol = sectionTable.column_append(STRINGS[82], DataType.Int);
            sectionLaneCol = sectionTable.column_append(STRINGS[0], DataType.Int);
            sectionWidthCol = sectionTable.column_append(STRINGS[45], DataType.Float);

            // Trace rows carry the paired vertex/point ids and the grid cell of their midpoint.
            traceRows.setName(STRINGS[11]);
            traceIdCol = traceRows.column_append(STRINGS[24], DataType.Int);
            traceLinkCol = traceRows.column_append(STRINGS[71], DataType.Int);
            traceNodeCol = traceRows.column_append(STRINGS[5], DataType.Int);
            traceGridPCol = traceRows.column_append(STRINGS[33], DataType.Int);
            traceGridQCol = traceRows.column_append(STRINGS[53], DataType.Int);
            traceValueCol = traceRows.column_append(STRINGS[34], DataType.Float);
            traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[30]);
            traceTable = new TraceTable_Huge(traceDir, STRINGS[3], traceRows, 8);

            pointTable.setName(STRINGS[80]);
            pointIdCol = pointTable.column_append(STRINGS[19], DataType.Int);
            pointPosCol = pointTable.column_append(STRINGS[61], DataType.Int);
            pointLinkCol = pointTable.column_append(STRINGS[41], DataType.Int);
            pointKindCol = pointTable.column_append(STRINGS[22], DataType.Int);
            pointXCol = pointTable.column_append(STRINGS[27], DataType.Double);
            pointYCol = pointTable.column_append(STRINGS[89], DataType.Double);
            pointZCol = pointTable.column_append(STRINGS[26], DataType.Double);

            vertexTable.setName(STRINGS[7]);
            vertexIdCol = vertexTable.column_append(STRINGS[23], DataType.Int);
            vertexPosCol = vertexTable.column_append(STRINGS[84], DataType.Int);
            vertexLinkCol = vertexTable.column_append(STRINGS[55], DataType.Int);
            vertexKindCol = vertexTable.column_append(STRINGS[49], DataType.Int);
            vertexXCol = vertexTable.column_append(STRINGS[90], DataType.Double);
            vertexYCol = vertexTable.column_append(STRINGS[42], DataType.Double);
            vertexZCol = vertexTable.column_append(STRINGS[60], DataType.Double);
            return true;
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Reads the base output path, checks that it exists, and rejects a
     * project folder that already exists beneath it.
     * 
     * @return True if the work completed.
     */
    protected boolean checkOutputDir() 
    {
        try 
        {
            if (!parameters.string_exists(STRINGS[20])) 
            {
                errorMessage = STRINGS[57];
                failed = true;
                return false;
            } 
            else 
            {
                basePath = parameters.string_get(STRINGS[64]);
                if (!Tools_FileSystem.exists_path(basePath)) 
                {
                    errorMessage = STRINGS[31];
                    failed = true;
                    return false;
                } 
                else 
                {
                    outputDir = basePath + "" + projectName;
                    if (!Tools_FileSystem.exists_path(outputDir)) 
                    {
                        return true;
                    } 
                    else 
                    {
                        errorMessage = STRINGS[14];
                        failed = true;
                        return false;
                    }
                }
            }
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Reads the grid mode parameter. Any value other than the recognised one
     * is replaced by the default mode.
     * 
     * @return True if the work completed.
     */
    protected boolean readGridMode() 
    {
        try 
        {
            if (!parameters.string_exists(STRINGS[39])) 
            {
                errorMessage = STRINGS[43];
                failed = true;
                return false;
            } 
            else 
            {
                try 
                {
                    gridMode = parameters.string_get(STRINGS[39]);
                    if (!gridMode.equalsIgnoreCase(STRINGS[1])) 
                    {
                        gridMode = STRINGS[47];
                    }
                    return true;
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
            }
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Reads the requested grid size and sets the grid's bin size from
     * Pecos.gridSize(). Any value other than the recognised one is replaced
     * by the default size.
     * 
     * @return True if the work completed.
     */
    protected boolean readGridSize() 
    {
        try 
        {
            if (!parameters.string_exists(STRINGS[50])) 
            {
                errorMessage = STRINGS[25];
                failed = true;
                return false;
            } 
            else 
            {
                try 
                {
                    gridSizeText = parameters.string_get(STRINGS[50]);
                    if (!gridSizeText.equalsIgnoreCase(STRINGS[65])) 
                    {
                        gridSizeText = STRINGS[13];
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
            }
            double size = Pecos.gridSize(gridSizeText);
            grid.setBinSize(size, size);
            return true;
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Resolves the source file parameter and verifies that the file exists.
     * 
     * @return True if the work completed.
     */
    protected boolean readInputFile() 
    {
        try 
        {
            if (!parameters.string_exists(STRINGS[10])) 
            {
                errorMessage = STRINGS[32];
                failed = true;
                return false;
            } 
            else 
            {
                inputFile = parameters.string_get(STRINGS[68]);
                if (Tools_FileSystem.exists_file(inputFile)) 
                {
                    return true;
                } 
                else 
                {
                    errorMessage = STRINGS[86];
                    failed = true;
                    return false;
                }
            }
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Reads and validates the requested project folder name. The name is the
     * final output folder beneath the selected base path.
     * 
     * @return True if the work completed.
     */
    protected boolean readProjectName() 
    {
        try 
        {
            if (!parameters.string_exists(STRINGS[63])) 
            {
                errorMessage = STRINGS[58];
                failed = true;
                return false;
            } 
            else 
            {
                projectName = parameters.string_get(STRINGS[75]);
                if (projectName.length() > 1) 
                {
                    return true;
                } 
                else 
                {
                    errorMessage = STRINGS[66];
                    failed = true;
                    return false;
                }
            }
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    
    @Override
    public boolean execute(IProgressMonitor monitor) 
    {
        try 
        {
            // Resolve all user/file inputs before any output folders or large tables are created.
            if (!readGridSize()) return false;
            if (!readGridMode()) return false;
            if (!readInputFile()) return false;
            if (!readProjectName()) return false;
            if (!checkOutputDir()) return false;
            if (!defineTables()) return false;

            // Parse the source records into nodes, links, sections, segments, vertex rows and point rows.
            readInputLines(monitor);
            String dbDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[59]);
            dbDir = Tools_FileSystem.confirmSubDirectoryExists(dbDir, STRINGS[54]);

            sectionTable.saveToPath(outputDir);
            segmentTable.saveToPath(outputDir);
            nodeTable.saveToPath(outputDir);
            linkTable.saveToPath(outputDir);
            vertexTable.saveToPath(dbDir);
            pointTable.saveToPath(dbDir);

            // The model tables go into one database, the vertex and point tables into a second one.
            String dbPath = outputDir + "" + STRINGS[38];
            DatabaseConnection db = JdbcTools.openDefaultDatabase(false, dbPath);
            db.createTable(sectionTable);
            db.insertRows(sectionTable, 0);
            db.createTable(segmentTable);
            db.insertRows(segmentTable, 0);
            db.createTable(nodeTable);
            db.insertRows(nodeTable, 0);
            db.createTable(linkTable);
            db.insertRows(linkTable, 0);
            long startTime;
            long endTime;

            dbPath = dbDir + "" + STRINGS[69];
            db = JdbcTools.openDefaultDatabase(false, dbPath);
            startTime = System.currentTimeMillis();
            db.createTable(vertexTable);
            db.insertRows(vertexTable, 0);
            db.createTable(pointTable);
            db.insertRows(pointTable, 0);
            endTime = System.currentTimeMillis();
            System.out.println(STRINGS[62] + Long.toString(endTime - startTime));

            // Finally create the huge TraceTable records and save the grid and its settings.
            buildTraceTable(monitor);
            String gridFile = outputDir + "" + STRINGS[83];
            grid.save(gridFile);
            ParameterTree pt = new ParameterTree();
            Date dt = new Date();
            String dts = dt.toString();
            pt.string_put(STRINGS[72], gridSizeText);
            pt.string_put(STRINGS[44], gridMode);
            pt.bool_put(STRINGS[56], false);
            pt.bool_put(STRINGS[17], true);
            pt.bool_put(STRINGS[74], true);
            pt.int_put(STRINGS[15], vertexTable.row_count());
            pt.int_put(STRINGS[9], pointTable.row_count());
            pt.int_put(STRINGS[52], traceCount);
            pt.string_put(STRINGS[12], STRINGS[28]);
            pt.string_put(STRINGS[36], dts);
            String defPath = outputDir + "" + STRINGS[29];
            pt.save(defPath);
            return true;
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Converts one vertex/point pair into a trace row. Both stations must
     * already have lookup entries; the midpoint of their X/Y coordinates is
     * converted to grid P/Q.
     * 
     * @param vertexLink The vertex link identifier.
     * @param vertexPos The vertex location along the link.
     * @param pointLink The point link identifier.
     * @param pointPos The point location along the link.
     */
    protected void addTraceRecord(int vertexLink, int vertexPos, int pointLink, int pointPos) 
    {
        try 
        {
            if (vertexLookup.containsKey(vertexLink, vertexPos))
            {
              if (pointLookup.containsKey(pointLink, pointPos))
              {
                int vertexRow = (vertexLookup.get(vertexLink, vertexPos)).intValue();
                int pointRow = (pointLookup.get(pointLink, pointPos)).intValue();

                int vertexId = vertexTable.getInt(vertexRow, vertexIdCol);
                int pointId = pointTable.getInt(pointRow, pointIdCol);

                // Map the midpoint of the two stations to grid indices.
                double vx = vertexTable.getDouble(vertexRow, vertexXCol);
                double vy = vertexTable.getDouble(vertexRow, vertexYCol);
                double px = pointTable.getDouble(pointRow, pointXCol);
                double py = pointTable.getDouble(pointRow, pointYCol);
                double wx = 0.5 * (vx + px);
                double wy = 0.5 * (vy + py);
                grid.setWorldLocation(wx, wy);
                int p = grid.inlineNode;
                int q = grid.crosslineNode;

                int sequence = ++this.traceSequence;
                ++this.traceCount;
                
                try 
                {
                    int row = traceRows.row_increment();
                    traceRows.putInt(row, traceIdCol, sequence);
                    traceRows.putInt(row, traceLinkCol, vertexId);
                    traceRows.putInt(row, traceNodeCol, pointId);
                    traceRows.putInt(row, traceGridPCol, p);
                    traceRows.putInt(row, traceGridQCol, q);
                    traceRows.putFloat(row, traceValueCol, -9999.0f);

                    if (traceRows.row_count() > 5000) 
                    {
                    	// Keep memory bounded by periodically appending generated rows to the huge trace table.
                        traceTable.appendTable(traceRows);
                        traceRows.row_clear(false);
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
              }
            }
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
        }
    }

    /**
     * Builds the huge trace table. It indexes the vertex and point tables by
     * link and position, then pairs the vertex stations of each section with
     * the point stations of every segment of the same link.
     * 
     * @param monitor Progress/status callback.
     */
    protected void buildTraceTable(IProgressMonitor monitor) 
    {
        try 
        {
            monitor.setMessage_Level1(STRINGS[87]);

            this.traceSequence = 999;
            this.traceCount = 0;
            for (int i = 0; i < vertexTable.row_count(); ++i) 
            {
                int link = vertexTable.getInt(i, vertexLinkCol);
                int loc = vertexTable.getInt(i, vertexPosCol);
                try 
                {
                    vertexLookup.put(new Integer(i), link, loc);
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
            }
            for (int i = 0; i < pointTable.row_count(); ++i) 
            {
                int link = pointTable.getInt(i, pointLinkCol);
                int loc = pointTable.getInt(i, pointPosCol);
                try 
                {
                    pointLookup.put(new Integer(i), link, loc);
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
            }

            for (int i = 0; i < sectionTable.row_count(); ++i) 
            {
                double pct = (double)i * 100.0 / (double)sectionTable.row_count();
                monitor.setPercentDone(pct);
                int segmentLink = sectionTable.getInt(i, sectionSegmentCol);
                int vertexLink = sectionTable.getInt(i, sectionStartCol);
                int vertexFrom = sectionTable.getInt(i, sectionEndCol);
                int vertexTo = sectionTable.getInt(i, sectionLaneCol);
                float stepWidth = sectionTable.getFloat(i, sectionWidthCol);
                int stepSize = Math.round(stepWidth);
                stepSize = Math.max(stepSize, 1);
                for (int f = 0; f < segmentTable.row_count(); ++f) 
                {
                    try 
                    {
                        if (segmentTable.getInt(f, segmentLinkCol) != segmentLink) continue;
                        int pointLink = segmentTable.getInt(f, segmentStartCol);
                        int pointFrom = segmentTable.getInt(f, segmentEndCol);
                        int pointTo = segmentTable.getInt(f, segmentLaneCol);
                        float sideWidth = segmentTable.getFloat(f, segmentWidthCol);
                        int sideStep = Math.round(sideWidth);
                        sideStep = Math.max(sideStep, 1);
                        // Connect every vertex station of the section with every point station of the segment.
                        for (int vloc = vertexFrom; vloc <= vertexTo; vloc += stepSize) 
                        {
                            for (int sloc = pointFrom; sloc <= pointTo; sloc += sideStep) 
                            {
                                this.addTraceRecord(vertexLink, vloc, pointLink, sloc);
                            }
                        }
                        continue;
                    } 
                    catch (Exception ex) 
                    { 
                        throw (ex); 
                    }
                }
                int progress = this.traceSequence + 1 - 1000;
                String msg = String.format(STRINGS[81], progress);
                System.out.println(msg);
                monitor.setMessage_Level2(msg);
            }

            // Append the remaining rows and finish the huge trace table.
            int rowCount = traceRows.row_count();
            try 
            {
                if (rowCount > 0) 
                {
                    traceTable.appendTable(traceRows);
                    traceRows.row_clear(false);
                }
            } 
            catch (Exception ex) 
            { 
                throw (ex); 
            }
            traceTable.finishedAppending(null);
            traceTable = null;

            monitor.setMessage_Level1(STRINGS[2]);
            TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(traceDir);
        } 
        catch (Exception ex) 
        { 
            ExceptionMonitor.add(ex); 
        }
    }

    /**
     * Reads the source file line by line and routes each record, by its first
     * token, to the node, link, section, segment, point or vertex table.
     * Reading stops early when the action is cancelled.
     * 
     * @param monitor Progress/status callback.
     */
    protected void readInputLines(IProgressMonitor monitor) throws Exception
    {
        try 
        {
            BufferedReader f = new BufferedReader(new FileReader(inputFile));
            String line = f.readLine();
            int sectionSegment = -9999;
            int segmentLink = -9999;
            int vertexCounter = 999;
            int pointCounter = 999;
            while (line != null && !cancelled) 
            {
                ArrayList<String> w = Tools_Strings.tokenizer(line);
                
                try 
                {
                    if (w.size() >= 6 && w.get(0).equalsIgnoreCase(STRINGS[51])) 
                    {
                        int node_id = Integer.parseInt(w.get(1));
                        int grid_row = Integer.parseInt(w.get(2));
                        int grid_type = Integer.parseInt(w.get(3));
                        float value = Float.parseFloat(w.get(4));
                        int arc = Integer.parseInt(w.get(5));
                        int nRow = nodeTable.row_increment();
                        nodeTable.putInt(nRow, nodeIdCol, node_id);
                        nodeTable.putInt(nRow, nodeRowCol, grid_row);
                        nodeTable.putInt(nRow, nodeTypeCol, grid_type);
                        nodeTable.putFloat(nRow, nodeValueCol, value);
                        nodeTable.putInt(nRow, nodeFlagCol, arc);
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 7 && w.get(0).equalsIgnoreCase(STRINGS[4])) 
                    {
                        int link_id = Integer.parseInt(w.get(1));
                        int from_node = Integer.parseInt(w.get(2));
                        int to_node = Integer.parseInt(w.get(3));
                        float veh_num = Float.parseFloat(w.get(4));
                        int type = Integer.parseInt(w.get(5));
                        String name = w.get(6);
                        int nRow = linkTable.row_increment();
                        linkTable.putInt(nRow, linkIdCol, link_id);
                        linkTable.putInt(nRow, linkFromCol, from_node);
                        linkTable.putInt(nRow, linkToCol, to_node);
                        linkTable.putFloat(nRow, linkLengthCol, veh_num);
                        linkTable.putInt(nRow, linkTypeCol, type);
                        linkTable.putString(nRow, linkNameCol, name);
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 2 && w.get(0).equalsIgnoreCase(STRINGS[16])) 
                        sectionSegment = Integer.parseInt(w.get(1));
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 5 && w.get(0).equalsIgnoreCase(STRINGS[37])) 
                    {
                    	// Section records belong to the most recently declared section link.
                        int start_pos = Integer.parseInt(w.get(1));
                        int end_pos = Integer.parseInt(w.get(2));
                        int mode = Integer.parseInt(w.get(3));
                        float width = Float.parseFloat(w.get(4));
                        int nRow = sectionTable.row_increment();
                        sectionTable.putInt(nRow, sectionSegmentCol, sectionSegment);
                        sectionTable.putInt(nRow, sectionStartCol, start_pos);
                        sectionTable.putInt(nRow, sectionEndCol, end_pos);
                        sectionTable.putInt(nRow, sectionLaneCol, mode);
                        sectionTable.putFloat(nRow, sectionWidthCol, width);
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 2 && w.get(0).equalsIgnoreCase(STRINGS[40])) 
                        segmentLink = Integer.parseInt(w.get(1));
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 5 && w.get(0).equalsIgnoreCase(STRINGS[78])) 
                    {
                    	// Segment records belong to the most recently declared segment link.
                        int start_pos = Integer.parseInt(w.get(1));
                        int end_pos = Integer.parseInt(w.get(2));
                        int mode = Integer.parseInt(w.get(3));
                        float width = Float.parseFloat(w.get(4));
                        int nRow = segmentTable.row_increment();
                        segmentTable.putInt(nRow, segmentLinkCol, segmentLink);
                        segmentTable.putInt(nRow, segmentStartCol, start_pos);
                        segmentTable.putInt(nRow, segmentEndCol, end_pos);
                        segmentTable.putInt(nRow, segmentLaneCol, mode);
                        segmentTable.putFloat(nRow, segmentWidthCol, width);
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 10 && w.get(0).equalsIgnoreCase(STRINGS[76])) 
                    {
                    	// Point records are expanded into one row per station between the start and end coordinates.
                        int linkId = Integer.parseInt(w.get(1));
                        int start_pos = Integer.parseInt(w.get(2));
                        int end_pos = Integer.parseInt(w.get(3));
                        float step = Float.parseFloat(w.get(4));
                        int stepSize = Math.round(step);
                        stepSize = Math.max(stepSize, 1);
                        double x1 = Double.parseDouble(w.get(5));
                        double y1 = Double.parseDouble(w.get(6));
                        double x2 = Double.parseDouble(w.get(7));
                        double y2 = Double.parseDouble(w.get(8));
                        double z = Double.parseDouble(w.get(9));
                        double xIncr = 0.0;
                        double yIncr = 0.0;
                        // Linear interpolation of X/Y per position unit.
                        if (end_pos > start_pos) 
                        {
                            xIncr = (x2 - x1) / (double)(end_pos - start_pos);
                            yIncr = (y2 - y1) / (double)(end_pos - start_pos);
                        }
                        int nPts = 1 + (end_pos - start_pos) / stepSize;
                        for (int i = 0; i < nPts; ++i) 
                        {
                            ++pointCounter;
                            int loc = start_pos + i * stepSize;
                            double px = x1 + xIncr * (double)(loc - start_pos);
                            double py = y1 + yIncr * (double)(loc - start_pos);
                            int nRow = pointTable.row_increment();
                            try 
                            {
                                pointTable.putInt(nRow, pointIdCol, pointCounter);
                                pointTable.putInt(nRow, pointPosCol, loc);
                                pointTable.putInt(nRow, pointLinkCol, linkId);
                                pointTable.putInt(nRow, pointKindCol, 1);
                                pointTable.putDouble(nRow, pointXCol, px);
                                pointTable.putDouble(nRow, pointYCol, py);
                                pointTable.putDouble(nRow, pointZCol, z);
                                continue;
                            } 
                            catch (Exception ex) 
                            { 
                                throw (ex); 
                            }
                        }
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                
                try 
                {
                    if (w.size() >= 10 && w.get(0).equalsIgnoreCase(STRINGS[73])) 
                    {
                    	// Vertex records are expanded into one row per station between the start and end coordinates.
                        int linkId = Integer.parseInt(w.get(1));
                        int start_pos = Integer.parseInt(w.get(2));
                        int end_pos = Integer.parseInt(w.get(3));
                        float step = Float.parseFloat(w.get(4));
                        int stepSize = Math.round(step);
                        stepSize = Math.max(stepSize, 1);
                        double x1 = Double.parseDouble(w.get(5));
                        double y1 = Double.parseDouble(w.get(6));
                        double x2 = Double.parseDouble(w.get(7));
                        double y2 = Double.parseDouble(w.get(8));
                        double z = Double.parseDouble(w.get(9));
                        double xIncr = 0.0;
                        double yIncr = 0.0;
                        // Linear interpolation of X/Y per position unit.
                        if (end_pos > start_pos) 
                        {
                            xIncr = (x2 - x1) / (double)(end_pos - start_pos);
                            yIncr = (y2 - y1) / (double)(end_pos - start_pos);
                        }
                        int nPts = 1 + (end_pos - start_pos) / stepSize;
                        for (int i = 0; i < nPts; ++i) 
                        {
                            ++vertexCounter;
                            int loc = start_pos + i * stepSize;
                            double px = x1 + xIncr * (double)(loc - start_pos);
                            double py = y1 + yIncr * (double)(loc - start_pos);
                            int nRow = vertexTable.row_increment();
                            try 
                            {
                                vertexTable.putInt(nRow, vertexIdCol, vertexCounter);
                                vertexTable.putInt(nRow, vertexPosCol, loc);
                                vertexTable.putInt(nRow, vertexLinkCol, linkId);
                                vertexTable.putInt(nRow, vertexKindCol, 1);
                                vertexTable.putDouble(nRow, vertexXCol, px);
                                vertexTable.putDouble(nRow, vertexYCol, py);
                                vertexTable.putDouble(nRow, vertexZCol, z);
                                continue;
                            } 
                            catch (Exception ex) 
                            { 
                                throw (ex); 
                            }
                        }
                    }
                } 
                catch (Exception ex) 
                { 
                    throw (ex); 
                }
                line = f.readLine();
            }
            f.close();
        } 
        catch (Exception ex) 
        { 
            throw (ex); 
        }
    }
}
