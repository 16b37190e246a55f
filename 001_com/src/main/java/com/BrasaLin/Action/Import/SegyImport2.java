package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Math.LineFit;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport2 extends ActionBase
{
    protected String inputDirectory = "";
    protected String subDirectoryName = "";
    protected String outputDirectory = "";
    protected String traceTablePath = "";
    protected ArrayList<String> fileNames = null;
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    protected String gridSizeName = "";
    protected String projectName = "";

    protected long totalTraceCount = 0;
    protected long processedTraceCount = 0;

    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    public Segy_Dictionary externalSegyDictionary = null;
    protected Grid3D_Conversion grid3DConversion = new Grid3D_Conversion();

    protected Table_Abstract inlineTable = new Table_Memory();
    protected TableParser inlineParser;
    protected Table_Abstract crosslineTable = new Table_Memory();
    protected TableParser crosslineParser;
    protected Table_Abstract fileTable = new Table_Memory();
    protected int fileIdColumn;
    protected int fileNameColumn;
    protected int directoryColumn;

    protected TraceTable_Huge traceTable;
    protected long appendedTraceCount = 0;
    protected int maxHeaderValue = Integer.MIN_VALUE;
    protected int minHeaderValue = Integer.MAX_VALUE;
    protected int fileSequence = 999;
    protected long sequenceStart = 999;

    double binSize = 20.0;
    protected ProjectCreator projectCreator = null;
    protected LineFit coordinateTransform = new LineFit();

    private static final String[] strings;

    static
    {
        // Decodes the string table used by this class.
        String[] decoded = new String[100];
        int decodedCount = 0;
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\u0019';
        int position = -1;
        int key = 88;
        boolean lastBlock = false;
        while (blockLength > 0)
        {
            position++;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; ++charIndex)
            {
                int mask;
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
            }
            decoded[decodedCount++] = new String(chars).intern();
            position += chunkLength;
            if (position < blockLength)
            {
                chunkLength = block.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            block = "";
            blockLength = block.length();
            chunkLength = '\r';
            position = -1;
            key = 108;
            lastBlock = true;
        }
        strings = decoded;
    }

    public SegyImport2(
            )
    {
        title = strings[41];
        flags = 1024;
    }

    protected boolean initializeTables()
    {
        try
        {
            fileTable.setName(strings[63]);
            fileIdColumn = fileTable.column_append(strings[74], DataType.Int);
            fileNameColumn = fileTable.column_append(strings[99], DataType.Text);
            directoryColumn = fileTable.column_append(strings[64], DataType.Text);

            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[13]);

            crosslineTable.setName(strings[23]);
            crosslineParser = new TableParser(crosslineTable);

            inlineTable.setName(strings[25]);
            inlineParser = new TableParser(inlineTable);

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean checkReady()
    {
        return true;
    }

    protected boolean readGridSize()
    {
        try
        {
            if (!parameters.string_exists(strings[14]))
            {
                errorMessage = strings[39];
                failed = true;
                return false;
            }
            try
            {
                gridSizeName = parameters.string_get(strings[53]);
                if (!gridSizeName.equalsIgnoreCase(strings[96]))
                    gridSizeName = strings[1];
            }
            catch(Exception ex)
            {
                throw(ex);
            }
            double gridSize = Pecos.gridSize(gridSizeName);
            grid3DConversion.setBinSize(gridSize, gridSize);

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean collectSegyFiles()
    {
        try
        {
            if (!parameters.stringList_exists(strings[50]))
            {
                errorMessage = strings[30];
                failed = true;
                return false;
            }
            fileNames = parameters.stringList_get(strings[50]);

            for(String fileName2 : fileNames)
            {
                try
                {
                    Segy file = new Segy();
                    file.setFileName(fileName2);
                    if (file.isFileOK())
                    {
                        file.setSegyDictionary(segyDictionary);
                        segyFiles.add(file);
                        totalTraceCount += file.traceCount();
                    }
                }
                catch(Exception ex)
                {
                    throw(ex);
                }
            }

            if (totalTraceCount < 1)
            {
                errorMessage = strings[80];
                failed = true;
                return false;
            }

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean checkInputPath()
    {
        try
        {
            if (!parameters.string_exists(strings[49]))
            {
                errorMessage = strings[58];
                failed = true;
                return false;
            }

            inputDirectory = parameters.string_get(strings[18]);
            if (!Tools_FileSystem.exists_path(inputDirectory))
            {
                errorMessage = strings[91];
                failed = true;
                return false;
            }

            outputDirectory = inputDirectory + "" + subDirectoryName;
            if (Tools_FileSystem.exists_path(outputDirectory))
            {
                errorMessage = strings[57];
                failed = true;
                return false;
            }

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean loadSegyDictionary()
    {
        try
        {
            if (externalSegyDictionary != null)
            {
                segyDictionary = externalSegyDictionary;
                return true;
            }  
            if (!parameters.string_exists(strings[86]))
            {
                errorMessage = strings[73];
                failed = true;
                return false;
            }
            String segyPath = this.parameters.string_get(strings[21]);
            segyDictionary.setOpenFileName(segyPath);
            if (!segyDictionary.isFileNameValid())
            {
                errorMessage = strings[0];
                failed = true;
                return false;
            }

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean readSubDirectoryName()
    {
        try
        {
            if (!parameters.string_exists(strings[28]))
            {
                errorMessage = strings[56];
                failed = true;
                return false;

            }
            subDirectoryName = parameters.string_get(strings[24]);
            if (subDirectoryName.length() < 2)
            {
                errorMessage = strings[5];
                failed = true;
                return false;
            }

            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    public boolean execute(IProgressMonitor progressMonitor)
    {
        try
        {
            String smallDriver = strings[34];
            SharedApplicationData.singleton().setDatabaseDriver(smallDriver);
            if (!readGridSize())
                return false;

            if (!checkReady())
                return false;

            if (!loadSegyDictionary())
                return false;

            if (!collectSegyFiles())
                return false;

            if (!readSubDirectoryName())
                return false;

            if (!checkInputPath())
                return false;

            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputDirectory, subDirectoryName);

            if (!initializeTables())
                return false;

            for(Segy segyFile : segyFiles)
            {
                try
                {
                    if (!cancelled)
                        scanSegyFile(segyFile, progressMonitor);
                }
                catch(Exception ex)
                {
                    throw(ex);
                }
            }

            coordinateTransform.fit();

            for(Segy segyFile2 : segyFiles)
            {
                try
                {
                    if (!cancelled)
                        importSegyFile(segyFile2, progressMonitor);
                }
                catch(Exception ex)
                {
                    throw(ex);
                }
            }
            traceTable.finishedAppending(null);

            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                errorMessage = strings[88];
                failed = true;
                return false;
            }
            traceTable = null;

            progressMonitor.setMessage_Level1(strings[94]);
            new TraceTable_Huge_Wrapper(traceTablePath);
            progressMonitor.setMessage_Level1(strings[19]);
            String sharedPath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[81]);
            String     dbPath = Tools_FileSystem.confirmSubDirectoryExists(sharedPath, strings[66]);
            fileTable.saveToPath(outputDirectory);
            String dbFile = dbPath + "" + strings[20];
            DatabaseConnection dbc = JdbcTools.openDefaultDatabase(false, dbFile);

            long startTime = System.currentTimeMillis();
            dbc.createTable(inlineTable);
            dbc.insertRows(inlineTable, 0);
            dbc.createTable(crosslineTable);
            dbc.insertRows(crosslineTable, 0);
            dbc.createTable(fileTable);
            dbc.insertRows(fileTable, 0);
            long endTime = System.currentTimeMillis();
            System.out.println(strings[32] + Long.toString(endTime - startTime));

            dbc.addColumn(strings[25], strings[95], DataType.Bool);
            dbc.executeSql(String.format(strings[16], strings[95]));
            dbc.addColumn(strings[6], strings[95], DataType.Bool);
            dbc.executeSql(String.format(strings[10], strings[95]));
            dbc.addColumn(strings[25], strings[47], DataType.Double);
            dbc.executeSql(String.format(strings[4], strings[92], strings[8]));
            dbc.addColumn(strings[25], strings[29], DataType.Double);
            dbc.executeSql(String.format(strings[37], strings[9], strings[97]));
            dbc.addColumn(strings[25], strings[89], DataType.Double);
            dbc.executeSql(String.format(strings[37], strings[77], strings[93]));
            dbc.addColumn(strings[6], strings[92], DataType.Double);
            dbc.executeSql(String.format(strings[87], strings[92], strings[83]));
            dbc.addColumn(strings[6], strings[9], DataType.Double);
            dbc.executeSql(String.format(strings[46], strings[9], strings[97]));
            dbc.addColumn(strings[6], strings[77], DataType.Double);
            dbc.executeSql(String.format(strings[46], strings[77], strings[93]));

            String segyDictFileName = outputDirectory + "" + strings[70] + Segy_Dictionary.FILE_EXTENSION;
            segyDictionary.setFileName(segyDictFileName);
            String grid3DConversionFileName = outputDirectory + "" + strings[43];
            grid3DConversion.save(grid3DConversionFileName);

            ParameterTree importParameters = new ParameterTree();
            Date now = new Date();
            String nowText = now.toString();

            importParameters.string_put(strings[26], smallDriver);
            importParameters.string_put(strings[53], gridSizeName);
            importParameters.string_put(strings[84], projectName);
            importParameters.bool_put(strings[68], true);
            importParameters.bool_put(strings[54], true);
            importParameters.bool_put(strings[67], true);
            importParameters.int_put(strings[48], inlineTable.row_count());
            importParameters.int_put(strings[98], crosslineTable.row_count());
            importParameters.long_put(strings[72], appendedTraceCount);
            importParameters.string_put(strings[7], strings[15]);
            importParameters.string_put(strings[21], segyDictFileName);
            importParameters.string_put(strings[2], nowText);
            importParameters.string_put(strings[59], nowText);
            importParameters.string_put(strings[79], nowText);
            importParameters.int_put(strings[55], maxHeaderValue);
            importParameters.int_put(strings[76], minHeaderValue);

            String parametersFileName = outputDirectory + "" + strings[33];
            importParameters.save(parametersFileName);
            String inlineConflictsPath = outputDirectory + "" + strings[42];
            inlineParser.saveConflicts(inlineConflictsPath);
            String crosslineConflictsPath = outputDirectory + "" + strings[71];
            crosslineParser.saveConflicts(crosslineConflictsPath);
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    protected void updateHeaderRange(Ensemble ensemble)
    {
        try
        {
            if (!ensemble.dictionary().containsEntry(strings[40], strings[78]))
                return;

            int tracenoIndex = ensemble.dictionary().getEntryIndex(strings[40], strings[45]);
            for (int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex)
            {
                int traceno = ensemble.trace(traceIndex).header().getInt(tracenoIndex);
                try
                {
                    maxHeaderValue = Math.max(maxHeaderValue, traceno);
                    minHeaderValue = Math.min(minHeaderValue, traceno);
                }
                catch(Exception ex)
                {
                    throw(ex);
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void writeEnsemble(
                                long traceNo,
                                Ensemble ensemble
                                )
    {
        try
        {
            try
            {
                updateHeaderRange(ensemble);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[22], 0, 0, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[65], 0, fileSequence, 0);
                Tools_Ensemble.setHeaderLong(ensemble, strings[40], strings[36], 0, traceNo, 1L);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[75], 0, 0, 0);

                inlineParser.handleEnsemble(ensemble);
                crosslineParser.handleEnsemble(ensemble);

                if (!segyDictionary.hasEntry(strings[40], strings[85]))
                    Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[44], 0, -9999, 0);
            }
            catch(Exception ex)
            {
                throw(ex);
            }
            try
            {
                if (!ensemble.dictionary().containsEntry(strings[40], strings[44]))
                    Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[44], 0, -9999, 0);
            }
            catch(Exception ex)
            {
                throw(ex);
            }
            try
            {
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[82], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[17], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[62], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[31], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[35], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[40], strings[38], 0, -9999, 0);
                Tools_Ensemble.computeInlineCrossline(ensemble, grid3DConversion);
                if (traceTable == null)
                    traceTable = new TraceTable_Huge(traceTablePath, strings[40], ensemble, 6);
            }
            catch(Exception ex)
            {
                throw(ex);
            }
            long wroteTraceCount = traceTable.appendEnsemble(ensemble);
            appendedTraceCount += wroteTraceCount;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void importSegyFile(
                                 Segy segyFile,
                                 IProgressMonitor progressMonitor
      )
    {
        try
        {
            if (cancelled)
                return;

            String fileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
            File file = new File(fileName);
            fileSequence++;
            int rowIndex = fileTable.row_increment();
            fileTable.putInt(rowIndex, fileIdColumn, fileSequence);
            fileTable.putString(rowIndex, fileNameColumn, file.getName());
            fileTable.putString(rowIndex, directoryColumn, file.getParent());

            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            ensemble.dictionary().addEntry(strings[40], strings[74], DataType.Int);
            long ensembleTraceNo = 0;
            int segyTraceCount = 2000;
            int bytesPerTrace = segyFile.bytesPerTrace();
            int arraySize = bytesPerTrace * segyTraceCount;
            ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, arraySize);
            byteBuffer.order(segyFile.binaryHeader().byteOrder);
            RandomAccessFile raFile =
                new RandomAccessFile(segyFile.fileName(), "");

            while (ensembleTraceNo < segyFile.traceCount() && !cancelled)
            {
                long lastTraceNo = ensembleTraceNo + segyTraceCount - 1;
                lastTraceNo = Math.min(lastTraceNo, segyFile.traceCount() - 1);
                long readTraceCount = lastTraceNo - ensembleTraceNo + 1;

                int count;
                try
                {
                    if (readTraceCount <= 2147483647)
                    {
                        count = (int)readTraceCount;
                    }
                    else
                        throw(new Exception(strings[90]));
                }
                catch(Exception ex)
                {
                    throw(ex);
                }
                ensemble.clearTraces(false);
                if (count >= 1)
                {
                    final int fileHeaderSize = 3600;
                    long filePos = fileHeaderSize + ensembleTraceNo * bytesPerTrace;
                    raFile.seek(filePos);
                    int readByteCount = count * segyFile.bytesPerTrace();
                    raFile.read(byteBuffer.array(), 0, readByteCount);

                    try
                    {
                        for (int traceOffset, traceIndexOffset = 0; traceIndexOffset <
                            count; ++traceIndexOffset)
                        {
                            EnsembleTrace trace = ensemble.addTrace();
                            traceOffset = traceIndexOffset * segyFile.bytesPerTrace();
                            segyDictionary.fillTraceHeader(byteBuffer, traceOffset, trace.header());
                        }
                    }
                    catch(Exception ex)
                    {
                        throw(ex);
                    }
                    int easternIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[97]);
                    int northingIndex = ensemble.dictionary().getEntryIndex(strings[6], strings[93]);
                    int inlineIndex  = ensemble.dictionary().addEntry(strings[6], strings[3], DataType.Int);

                    try
                    {
                    for(int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex)
                    {
                        EnsembleTrace trace = ensemble.trace(traceIndex);

                            double easting = trace.header().getDouble(easternIndex);
                            double northing = trace.header().getDouble(northingIndex);
                            coordinateTransform.project(easting, northing);

                            // snap the distance along the fitted line to the bin grid
                            int inlineValue = (int)(0.5 + coordinateTransform.distance / binSize);
                            double distance2 = inlineValue * binSize;
                            double easting2 = distance2 / Math.sqrt(1.0 + coordinateTransform.slope * coordinateTransform.slope);
                            double northing2 =  easting2
                                                    * coordinateTransform.slope + coordinateTransform.intercept;

                            trace.header().putInt(inlineIndex, inlineValue);
                            trace.header().putDouble(easternIndex, easting2);
                            trace.header().putDouble(northingIndex, northing2);
                        }
                    }
                    catch(Exception ex)
                    {
                        throw(ex);
                    }

                    int easingIndex = ensemble.dictionary().getEntryIndex(strings[25], strings[97]);
                    int northinglIndex = ensemble.dictionary().getEntryIndex(strings[25], strings[93]);
                    try
                    {
                        for(int traceIndex = 0; traceIndex < ensemble.traceCount();
                            ++traceIndex)
                        {
                            EnsembleTrace trace = ensemble.trace(traceIndex);
                            double easting = trace.header().getDouble(easingIndex);
                            double northing = trace.header().getDouble(northinglIndex);
                            coordinateTransform.project(easting, northing);

                            trace.header().putDouble(easingIndex, coordinateTransform.projectedX);
                            trace.header().putDouble(northinglIndex, coordinateTransform.projectedY);
                        }
                    }
                    catch(Exception ex)
                    {
                        throw(ex);
                    }
                    writeEnsemble(ensembleTraceNo, ensemble);
                }

                processedTraceCount += ensemble.traceCount();
                String statusLine = String.format(strings[61],
                                                  processedTraceCount, inlineTable.row_count(),
                                                  crosslineTable.row_count());
                progressMonitor.setMessage_Level1(statusLine);
                statusLine = String.format(strings[27],
                                                  inlineParser.totalConflicts(),
                                                  crosslineParser.totalConflicts());
                progressMonitor.setMessage_Level2(statusLine);
                progressMonitor.setPercentDone(100.0 * processedTraceCount /
                                               totalTraceCount);
                ensembleTraceNo += segyTraceCount;
            }

            raFile.close();
            System.out.println(String.format(
                                             strings[12], processedTraceCount,
                                             inlineTable.row_count(), crosslineTable.row_count()));

            System.gc();
            return;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void scanSegyFile(
                                Segy segyFile,
                                IProgressMonitor progressMonitor
                                )
    {
        try
        {
            if (cancelled)
                return;

            String fileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
            new File(fileName);

            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            long ensembleTraceNo = 0;
            int segyTraceCount = 2000;
            int bytesPerTrace = segyFile.bytesPerTrace();
            int arraySize = bytesPerTrace * segyTraceCount;
            ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, arraySize);
            byteBuffer.order(segyFile.binaryHeader().byteOrder);
            RandomAccessFile raFile =
                new RandomAccessFile(segyFile.fileName(), "");

            while (ensembleTraceNo < segyFile.traceCount() && !cancelled)
            {
                long lastTraceNo = ensembleTraceNo + segyTraceCount - 1;
                lastTraceNo = Math.min(lastTraceNo, segyFile.traceCount() - 1);
                long readTraceCount = lastTraceNo - ensembleTraceNo + 1;

                int count;
                try
                {
                    if (readTraceCount <= 2147483647)
                    {
                        count = (int)readTraceCount;
                    }
                    else
                        throw(new Exception(
                              strings[51]));
                }
                catch(Exception ex)
                {
                    throw(ex);
                }

                ensemble.clearTraces(false);

                if (count >= 1)
                {
                    final int fileHeaderSize = 3600;
                    long filePos = fileHeaderSize + ensembleTraceNo * bytesPerTrace;
                    raFile.seek(filePos);
                    int readByteCount = count * segyFile.bytesPerTrace();
                    raFile.read(byteBuffer.array(), 0, readByteCount);

                    try
                    {
                        for (int traceOffset, traceIndexOffset = 0;
                            traceIndexOffset < count; ++traceIndexOffset)
                        {
                            EnsembleTrace trace = ensemble.addTrace();
                            traceOffset = traceIndexOffset * segyFile.bytesPerTrace();
                            segyDictionary.fillTraceHeader(byteBuffer, traceOffset, trace.header());
                        }
                    }
                    catch(Exception ex)
                    {
                        throw(ex);
                    }
                }

                if (ensemble.traceCount() >= 1)
                {
                    int easting_raw = ensemble.dictionary().getEntryIndex(
                                          strings[11], strings[69]);
                    int northing_raw = ensemble.dictionary().getEntryIndex(strings[25],
                                       strings[52]);
                    try
                    {
                      for(int traceIndex = 0; traceIndex < ensemble.traceCount();
                                ++traceIndex)
                        {
                          EnsembleTrace trace = ensemble.trace(traceIndex);

                          double easting = trace.header().getDouble(easting_raw),
                                 northing = trace.header().getDouble(northing_raw);
                          coordinateTransform.addPoint(easting, northing);
                        }
                    }
                    catch(Exception ex)
                    {
                        throw(ex);
                    }
                }
                ensembleTraceNo += segyTraceCount;
            }

            raFile.close();
            return;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    protected void initialize(){}

/*
 * Import a SEGY file into an ensemble database
 */

public static class Volume extends ActionBase
	{
	protected String inputPath = "";
	protected String suffix = "";

	protected String outputDir = "";
	protected String subDirectory = "";
	protected String byteOrder;
	protected boolean postStack = true;

	// Segy file
	protected String segyFileName;
	protected Segy segy = new Segy();
	protected long traceCount = 0;
	protected long tracesWritten = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	// poststack
	protected Geometry geometry = new Geometry();

	protected long processedTraces = 0;

	// database info
	protected String databaseDir;
	protected String databaseFile;
	protected DatabaseConnection database;
	protected Table_Abstract table;
	protected long nextSequence = 1;

	private static final String[] STRINGS;

	static
		{
		String[] strings = new String[53];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u000f';
		int position = -1;
		decode:
		while (true)
			{
			int mask = 80;
			if (++position >= dataLength) { STRINGS = strings; break; }
			String segment = data.substring(position, position + segmentLength);
			int pass = -1;
			while (true)
				{
				char[] chars = segment.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
					{
					if (charCount <= index)
						{
						String decoded = new String(chars).intern();
						switch (pass)
							{
							case 0:
								strings[count++] = decoded;
								if ((position += segmentLength) < dataLength)
									{
									segmentLength = data.charAt(position);
									break;
									}
								STRINGS = strings;
								break decode;
							default:
								strings[count++] = decoded;
								if ((position += segmentLength) < dataLength)
									{
									segmentLength = data.charAt(position);
									continue decode;
									}
								data = "";
								dataLength = "".length();
								segmentLength = '\n';
								position = -1;
								break;
							}
						mask = 109;
						position++;
						segment = data.substring(position, position + segmentLength);
						pass = 0;
						break;
						}
					int key;
					switch (index % 7)
						{
						case 0:
							key = 36;
							break;
						case 1:
							key = 25;
							break;
						case 2:
							key = 83;
							break;
						case 3:
							key = 94;
							break;
						case 4:
							key = 61;
							break;
						case 5:
							key = 10;
							break;
						default:
							key = 24;
							break;
						}
					chars[index] = (char) (chars[index] ^ (mask ^ key));
					index++;
					}
				}
			}
		}

	@Override
	protected void initialize()
		{}

	public Volume()
		{
		byteOrder = STRINGS[49];
		title = STRINGS[22];
		flags = 1024;
		}

	protected boolean createSubDirectory()
		{
		try
			{
			subDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[41]);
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

	// confirm segy file
	protected boolean checkSegyInput()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[15]))
				{
				errorMessage = STRINGS[24];
				failed = true;
				return false;
				}

			segyFileName = parameters.string_get(STRINGS[19]);

			segy.setFileName(segyFileName);
			if (! segy.isFileOK())
				{
				errorMessage = STRINGS[17];
				failed = true;
				return false;
				}

			traceCount = segy.traceCount();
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

	// make sure we're not trying to create an existing file
	protected boolean checkPaths()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[3]))
				{
				errorMessage =  STRINGS[32];
				failed = true;
				return false;
				}

			inputPath = parameters.string_get(STRINGS[40]);
			if (! Tools_FileSystem.exists_path(inputPath))
				{
				errorMessage = STRINGS[31];
				failed = true;
				return false;
				}

			outputDir = inputPath + "" + suffix;
			if (Tools_FileSystem.exists_path(outputDir))
				{
				errorMessage = STRINGS[7];
				failed = true;
				return false;
				}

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

	// confirm survey header parameters okay
	protected boolean checkHeaderParameters()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[16]))
				{
				errorMessage = STRINGS[52];
				failed = true;
				return false;
				}

			byteOrder = parameters.string_get(STRINGS[50]);
			postStack = byteOrder.equalsIgnoreCase(STRINGS[18]);

			if (! parameters.string_exists(STRINGS[27]))
				{
				errorMessage = STRINGS[43];
				failed = true;
				return false;
				}

			String fileName = parameters.string_get(STRINGS[46]);
			segyDictionary.setOpenFileName(fileName);
			if (! segyDictionary.isFileNameValid())
				{
				errorMessage = STRINGS[6];
				failed = true;
				return false;
				}

			if (! segyDictionary.isValidPostStack(postStack))
				{
				errorMessage = STRINGS[21];
				failed = true;
				return false;
				}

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

	// check suffix
	protected boolean checkFileSuffix()
		{
		try
			{
			if (! parameters.string_exists(STRINGS[23]))
				{
				errorMessage = STRINGS[2];
				failed = true;
				return false;
				}

			suffix = parameters.string_get(STRINGS[44]);
			if (suffix.length() <= 1)
				{
				errorMessage = STRINGS[25];
				failed = true;
				return false;
				}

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

	@Override
	public boolean execute(IProgressMonitor monitor)
		{
		try
			{
			if (! checkHeaderParameters())
				{
				return false;
				}

			if (! checkSegyInput())
				{
				return false;
				}

			if (! checkFileSuffix())
				{
				return false;
				}

			if (! checkPaths())
				{
				return false;
				}

			outputDir = Tools_FileSystem.confirmSubDirectoryExists(inputPath, suffix);
			if (! createSubDirectory())
				{
				return false;
				}

			geometry.allocate(traceCount);
			processSegy(segy, monitor);
			if (postStack)
				{
				geometry.build();
				}

			if (cancelled)
				{
				Tools_FileSystem.deletePathIfExists(outputDir);
				errorMessage = STRINGS[42];
				failed = true;
				return false;
				}

			monitor.setMessage_Level1(STRINGS[11]);

			if (postStack)
				{
				// save geometry file
				String geometryFile = outputDir + "" + STRINGS[12];
				geometry.save(geometryFile);
				}

			String dictionaryFile = outputDir + "" + STRINGS[34] + Segy_Dictionary.FILE_EXTENSION;
			segyDictionary.setFileName(dictionaryFile);

		// global parameters
			ParameterTree global = new ParameterTree();
			Date date = new Date();
			String dateTime = date.toString();

			global.long_put(STRINGS[4], processedTraces);
			global.string_put(STRINGS[20], STRINGS[19]);
			global.string_put(STRINGS[46], dictionaryFile);
			global.string_put(STRINGS[33], dateTime);
			global.string_put(STRINGS[50], byteOrder);
			global.string_put(STRINGS[19], segyFileName);
			global.int_put(STRINGS[47], segy.samplesPerTrace());
			global.double_put(STRINGS[29], segy.sampleInterval());

			String globalParameterFile = outputDir + "" + STRINGS[1];
			global.save(globalParameterFile);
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

	// write any one ensemble
	protected void writeEnsemble(long firstTrace, Ensemble ensemble)
		{
		try
			{
			// header
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[14], STRINGS[30], 0, firstTrace, 1L);
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[14], STRINGS[45], 0, nextSequence, 1L);
			nextSequence += ensemble.traceCount();

			// if first time, create database, database table and index
			if (database == null)
				{
				table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[14]);

				// database
				databaseDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[0]);
				databaseFile = databaseDir + "" + STRINGS[13];
				database = JdbcTools.openDefaultDatabase(false, databaseFile);

				// ensemble table
				database.createTable(table);

				if (postStack)
					{
					database.createIndex(STRINGS[14], STRINGS[28]);
					database.createIndex(STRINGS[14], STRINGS[9]);
					}
				else
					{
					database.createIndex(STRINGS[14], STRINGS[10]);
					}
				}

			// copy to table
			table.populateFromEnsemble(ensemble);
			database.insertRows(table, 0);

			// geometry for poststack
			if (postStack)
				{
				EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
				int indexX = headerDictionary.getEntryIndex(STRINGS[14], STRINGS[36]);
				int indexY = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[39]);
				int indexIL = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[26]);
				int indexXL = ensemble.dictionary().getEntryIndex(STRINGS[14], STRINGS[37]);

				for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
					{
					Column_Abstract header = ensemble.trace(traceNumber).header();

					double x = header.getDouble(indexX);
					double y = header.getDouble(indexY);
					int il = header.getInt(indexIL);
					int xl = header.getInt(indexXL);

					geometry.add(il, xl, x, y);
					}

				}

			processedTraces += ensemble.traceCount();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	// process all traces
	protected void processSegy(Segy segy, IProgressMonitor monitor)
		{
		try
			{
			if (cancelled)
				{
				return;
				}

			this.segy.setSegyDictionary(segyDictionary);

			Ensemble ensemble = new Ensemble();
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			ensemble.dictionary().addEntry(STRINGS[35], STRINGS[5], DataType.Int);

			int traceNumber = 0;
			int blockSize = 2000;
			long[] indices = new long[blockSize];
			int bytesPerBlock = blockSize * segy.bytesPerTrace();
			ByteBuffer blockBuffer = ByteBuffer_Shared.buffer(0, bytesPerBlock);
			blockBuffer.order(segy.binaryHeader().byteOrder);

			// open segy trace data file
			RandomAccessFile input_rda = new RandomAccessFile(segy.fileName(), "");

			// process each block of traces
			while (traceNumber < segy.traceCount() && ! cancelled)
				{
				for (int i = 0; i < blockSize; i++)
					{
					indices[i] = traceNumber + i;
					}

				// load trace data
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, indices, blockSize, true, true);

				// Computed values
				Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[8]);
				Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[38]);

				// add ensemble to database
				writeEnsemble(traceNumber, ensemble);
				tracesWritten += ensemble.traceCount();

				// report
				String message = String.format(STRINGS[51], tracesWritten);
				monitor.setMessage_Level1(message);
				monitor.setPercentDone(100.0 * tracesWritten / traceCount);

				// next block of traces
				traceNumber += blockSize;
				}

			// cleanup
			input_rda.close();
			System.out.println(String.format(STRINGS[48], tracesWritten));
			System.gc();
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}
	}
}
