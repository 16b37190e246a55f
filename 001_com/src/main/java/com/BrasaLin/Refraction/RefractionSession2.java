package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GridIndexer;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.GLI.Flags;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;
import com.BrasaLin.Stack.StackComputer;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.io.File;

/**
 * The session: the one project that is open.
 *
 * A project is a folder, named after the project, under SharedApplicationData.staticsProjectPath();
 * projectPath() is that folder. The session also keeps the queue of actions run on the project.
 * The parts that open the project's data (trace table, shot and receiver tables, database, models)
 * keep them here as well.
 *
 * The one instance is reached with getInstance(); singleton(), instance(), getSession(), current(),
 * getCurrent(), getGatherSession(), getProject(), getHistoryProvider() and getEnvironment() are the
 * same accessor under the names its callers use. The project's name is projectName()
 * (callers' getName / getProjectName), its folder projectPath() (callers' getProjectFolder).
 */
public class RefractionSession2
{
    protected static RefractionSession2 instance;

    protected String projectName;
    protected ActionManager actionManager = new ActionManager();

    protected RefractionSession2()
    {
    }

    /** A session on another project of the statics folder (the subfolder export's), its trace table opened when asked. */
    public RefractionSession2(String name, boolean open)
    {
        projectName = name;
        if (open)
            reloadTraceTable();
    }

    public static RefractionSession2 getInstance()
    {
        if (instance == null)
            instance = new RefractionSession2();
        return instance;
    }

    public static RefractionSession2 singleton() { return getInstance(); }
    public static RefractionSession2 instance() { return getInstance(); }
    public static RefractionSession2 getSession() { return getInstance(); }
    public static RefractionSession2 current() { return getInstance(); }
    public static RefractionSession2 getCurrent() { return getInstance(); }
    public static RefractionSession2 getGatherSession() { return getInstance(); }
    public static RefractionSession2 getProject() { return getInstance(); }
    public static RefractionSession2 getHistoryProvider() { return getInstance(); }
    public static RefractionSession2 getEnvironment() { return getInstance(); }

    /**
     * Opens the project of that name: the session works on its folder from now on, with its trace table, its
     * shot and receiver tables, its seismic files and (read when next asked for) its refractors, GLI model and GLI solutions.
     */
    public void setProjectName(String name)
    {
        projectName = name;
        reloadTraceTable();
        loadTables();
        getDelayTimeModel().close();
        flags = new Flags();
        gliModel = null;
    }

    /** The project's shot, receiver and seismic file tables are kept in its folder as binary table files of this ending. */
    public static final String TABLE_EXTENSION = ".table";
    /** The table of the project's seismic files: the path of each, its row the number in the trace table's Trace.FileNumber. */
    public static final String FILE_TABLE = "SeismicFiles";

    /** The file of the project's table of that name in the project folder. */
    public static String tableFile(String folder, String name)
    {
        return new File(folder, name + TABLE_EXTENSION).getPath();
    }

    /** Reads the shot, receiver and seismic file tables the project's import wrote (the tables stay where it wrote none). */
    protected void loadTables()
    {
        try
        {
            Table_Abstract[] tables = { shotTable, receiverTable, new Table_Memory() };
            String[] names = { Tools_Ensemble.SHOT, Tools_Ensemble.RECEIVER, FILE_TABLE };
            for (int k = 0; k < tables.length; k++)
                if (projectName != null && new File(tableFile(projectPath(), names[k])).isFile())
                {
                    tables[k] = new Table_Memory();
                    tables[k].readBinary(tableFile(projectPath(), names[k]));
                }
            setTables(tables[0], tables[1]);
            fileEntries.clear();
            for (int row = 0; row < tables[2].row_count(); row++)
            {
                FileEntry entry = new FileEntry();
                entry.path = tables[2].getString(row, 0);
                entry.name = new File(entry.path).getName();
                Segy segy = new Segy();
                segy.setFileName(entry.path);
                entry.content = segy;
                fileEntries.add(entry);
            }
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    /**
     * Opens the trace table that the project's import wrote in its folder (with its shot and receiver
     * indices); without one the project has no trace data.
     */
    public void reloadTraceTable()
    {
        dataset = null;
        File table = projectName == null ? null : findTraceTable(new File(projectPath()));
        if (table != null)
            dataset = new com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper(table.getParent());
    }

    protected static File findTraceTable(File folder)
    {
        File[] files = folder.listFiles();
        if (files == null)
            return null;
        java.util.Arrays.sort(files);
        for (File file : files)
            if (file.isFile() && file.getName().endsWith(com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge.EXTENSION))
                return file;
        for (File file : files)
            if (file.isDirectory() && findTraceTable(file) != null)
                return findTraceTable(file);
        return null;
    }

    /** Lets go of the trace table (an import writes it anew). */
    public void releaseTraceTable()
    {
        dataset = null;
    }

    public ITraceTable_Wrapper traceDatabase() { return getDataset(); }

    public String projectName()
    {
        return projectName;
    }

    /**
     * A project is open: the refraction-only parts (workers, menus) are offered.
     */
    public boolean isRefractionActive()
    {
        return projectName != null;
    }

    public boolean isProjectOpen() { return isRefractionActive(); }

    /** The tool menu's toggle (switched by its toggle item). */
    public boolean toggled;

    protected com.BrasaLin.Math.BinGeometry geometry;

    /** The project's bin grid. */
    public com.BrasaLin.Math.BinGeometry getGeometry()
    {
        if (geometry == null)
            geometry = new com.BrasaLin.Math.BinGeometry();
        return geometry;
    }

    /**
     * The project's folder, ending with a separator (a project named by its full path is that folder).
     */
    public String projectPath()
    {
        if (projectName != null && new File(projectName).isAbsolute())
            return new File(projectName).getPath() + File.separator;
        return new File(SharedApplicationData.staticsProjectPath(), projectName).getPath() + File.separator;
    }

    /**
     * The shared data folder whose database subfolders are copied into each project when it is opened.
     */
    public String sourceDataPath()
    {
        return SharedApplicationData.residualDataPath();
    }

    // -----------------------------------------------------------------------------------------
    // The open project's trace data and the models the workers apply to its gathers.
    protected ITraceTable_Wrapper dataset;
    protected static DelayTimeModel2 delayTimeModel = new DelayTimeModel2();
    protected HybridGliGather hybridGliGather = new HybridGliGather();
    protected Flags flags = new Flags();
    protected StackParameters stackParameters = new com.BrasaLin.Stack.StackManager();
    protected RefractionModel moveoutModel = new RefractionModel();
    protected StackComputer stacker = new StackComputer();
    protected ModelSet modelSet = new ModelSet();
    protected AreaFilter areaFilter;
    protected boolean unitsFeet = false;

    /**
     * A project is open and its data can be worked on.
     */
    public boolean isReady()
    {
        return projectName != null;
    }

    public boolean isValid()
    {
        return isReady();
    }

    /**
     * The delay-time model holds a solution.
     */
    public boolean isModelValid()
    {
        return delayTimeModel.data().count() > 0;
    }

    /**
     * The program runs as the refraction application itself (not the plain SEG-Y viewer).
     */
    public boolean isStandalone()
    {
        return false;
    }

    public boolean units_feet()
    {
        return unitsFeet;
    }

    /**
     * The project's subfolder of that name, ending with a separator.
     */
    public String directory(String name)
    {
        return new File(projectPath(), name == null ? "" : name).getPath() + File.separator;
    }

    /** The session saves the project's tables itself. */
    public RefractionSession2 getTableSaver() { return this; }

    /** Saves the table into the project's subfolder of that name. */
    public void save(com.SoldeBex.Data.Table_Abstract table, String folder) throws Exception
    {
        table.saveToPath(directory(folder));
    }

    public ITraceTable_Wrapper getDataset()
    {
        return dataset;
    }

    public void setDataset(ITraceTable_Wrapper value)
    {
        dataset = value;
    }

    public ITraceTable_Wrapper getModel() { return getDataset(); }
    public ITraceTable_Wrapper getTraceInfo() { return getDataset(); }
    public ITraceTable_Wrapper activeDataset() { return getDataset(); }

    public static DelayTimeModel2 getDelayTimeModel()
    {
        return delayTimeModel;
    }

    public HybridGliGather getHybridGliGather()
    {
        return hybridGliGather;
    }

    public Flags flags()
    {
        return flags;
    }

    public StackParameters getStackParameters()
    {
        return stackParameters;
    }

    public ModelSet getModelSet()
    {
        return modelSet;
    }

    public StackComputer getStacker()
    {
        return stacker;
    }

    public RefractionModel getMoveoutModel()
    {
        return moveoutModel;
    }

    /**
     * The area the region selector keeps traces in; null: no area is drawn.
     */
    public AreaFilter areaFilter()
    {
        return areaFilter;
    }

    public void setAreaFilter(AreaFilter value)
    {
        areaFilter = value;
    }

    public static RefractionSession2 getActive() { return getInstance(); }

    // -----------------------------------------------------------------------------------------
    // The open project's shot and receiver tables (first column: the ID), its parameters, its grids:
    // the trace grid (inline/crossline bins of 3D projects), the velocity grid (the bin line; a
    // CoordinateTransform set by a 2D import), the bin geometry (fold per bin), and its CMP gathers.
    protected Table_Abstract shotTable = new Table_Memory();
    protected Table_Abstract receiverTable = new Table_Memory();
    protected ParameterTree parameters = new ParameterTree();
    protected Grid3D_Conversion traceGrid = new Grid3D_Conversion();
    protected GridIndexer velocityGrid = new GridIndexer();
    protected SparseCmpGatherManager gatherManager = new SparseCmpGatherManager();

    public Table_Abstract shotTable() { return shotTable; }
    public Table_Abstract receiverTable() { return receiverTable; }

    public void setTables(Table_Abstract shots, Table_Abstract receivers)
    {
        shotTable = shots;
        receiverTable = receivers;
    }

    /** Shot ID to shot table row. */
    public HashMap_Integer shotIndex() throws Exception { return shotTable.createMapID(); }

    /** Receiver ID to receiver table row. */
    public HashMap_Integer receiverIndex() throws Exception { return receiverTable.createMapID(); }

    public ParameterTree parameters() { return parameters; }

    /** Writes the parameters to the project folder, to the file the SEG-Y append import saves them to. */
    public void saveParameters()
    {
        parameters.save(projectPath() + com.BrasaLin.Action.Import.SegyImportAction.strings[68]);
    }

    public Grid3D_Conversion traceGrid() { return traceGrid; }
    public GridIndexer velocityGrid() { return velocityGrid; }

    public void setVelocityGrid(GridIndexer grid)
    {
        velocityGrid = grid;
    }

    /** The 2D import's bin line: the project is binned along it. */
    public void setCoordinateTransform(CoordinateTransform transform)
    {
        setVelocityGrid(transform);
    }

    /** The project is binned in 3D (no 2D bin line was set). */
    public boolean hasTraceGrid()
    {
        return !(velocityGrid instanceof CoordinateTransform);
    }

    /** The traces take bin numbers along the line (2D projects). */
    public boolean gridAssignmentsNeeded()
    {
        return !hasTraceGrid();
    }

    /** Before the traces are binned again: their CMP gathers no longer hold. */
    public void beginRebin()
    {
        gatherManager = new SparseCmpGatherManager();
    }

    /** A bin geometry over the trace grid's bins, its values cleared. */
    public void resetBinGeometry()
    {
        geometry = new com.BrasaLin.Math.BinGeometry(traceGrid);
    }

    public SparseCmpGatherManager getGatherManager() { return gatherManager; }

    protected com.BrasaLin.JDBC.DatabaseConnection database;

    /** The project's database; null until one is opened. */
    public com.BrasaLin.JDBC.DatabaseConnection database() { return database; }

    public void setDatabase(com.BrasaLin.JDBC.DatabaseConnection value)
    {
        database = value;
    }

    public com.BrasaLin.JDBC.DatabaseConnection getDatabase() { return database; }
    public com.BrasaLin.JDBC.DatabaseConnection getDatabaseConnection() { return database; }
    public com.BrasaLin.JDBC.DatabaseConnection getConnection() { return database; }

    // The project's databases: each a subfolder of the database folder (the folder the launch copies the shared
    // databases into) holding one database file (named as the database chooser names the file it creates); the
    // session works on the one of the current subfolder.
    public static final String DATABASE_FILE = com.BrasaLin.Windows.Refraction.Database.DatabaseChooserDialog.strings[13], HISTORY_FILE = "history.txt";
    protected String subdirectory = "";

    public String getDatabaseFolder() { return projectPath() + com.BrasaLin.Application.Launcher.strings[31] + File.separator + com.BrasaLin.Application.Launcher.strings[56] + File.separator; }
    public String getSubdirectory() { return subdirectory; }
    public String getCurrentFolder() { return new File(getDatabaseFolder(), subdirectory).getPath() + File.separator; }

    /** Closes the current database and opens the one of that subfolder. */
    public void setSubdirectory(String name)
    {
        closeDatabase();
        subdirectory = name == null ? "" : name;
        database = getConnection(subdirectory);
    }

    public void closeDatabase()
    {
        if (database != null)
            database.close();
        database = null;
    }

    /** Opens (a new file: creates) the current subfolder's database with the shot and receiver tables. */
    public void createDatabase() throws Exception
    {
        closeDatabase();
        new File(getCurrentFolder()).mkdirs();
        database = getConnection(subdirectory);
        database.createTable(shotTable);
        database.createIndex(shotTable, 0);
        database.createTable(receiverTable);
        database.createIndex(receiverTable, 0);
    }

    /** The database of that subfolder: the session's own for the current one, else opened anew. */
    public com.BrasaLin.JDBC.DatabaseConnection getConnection(String name)
    {
        if (database != null && subdirectory.equals(name))
            return database;
        return com.BrasaLin.JDBC.ConnectionFactory.open(true, new File(getDatabaseFolder(), String.valueOf(name)).getPath() + File.separator + DATABASE_FILE);
    }

    /** Closes a connection getConnection opened, unless it is the current database's. */
    public void releaseConnection(com.BrasaLin.JDBC.DatabaseConnection connection)
    {
        if (connection != null && connection != database)
            connection.close();
    }

    /** The names of the project's databases. */
    public java.util.ArrayList<String> listAllNames()
    {
        return com.SoldeBex.Tools.Tools_FileSystem.subdirectories(getDatabaseFolder(), false);
    }

    /** The columns of the shot table, of the receiver table, and of both, in the database of that name. */
    public java.util.ArrayList<String> listOnlyOne(String name) throws Exception { com.BrasaLin.JDBC.DatabaseConnection c = getConnection(name); try { return c.getColumnNames(shotTable.name()); } finally { releaseConnection(c); } }
    public java.util.ArrayList<String> listOnlyTwo(String name) throws Exception { com.BrasaLin.JDBC.DatabaseConnection c = getConnection(name); try { return c.getColumnNames(receiverTable.name()); } finally { releaseConnection(c); } }
    public java.util.ArrayList<String> listBoth(String name, boolean sorted) throws Exception { com.BrasaLin.JDBC.DatabaseConnection c = getConnection(name); try { return c.intersectColumns(shotTable.name(), receiverTable.name()); } finally { releaseConnection(c); } }

    public boolean hasTable(String name) throws Exception { return database != null && database.tableExists(name); }

    /** Reads the shot and receiver tables anew from the database (after the database changed them). */
    public void reloadTables() throws Exception
    {
        if (database == null)
            return;
        shotTable = database.queryTable(shotTable.name(), "SELECT * FROM " + shotTable.name(), 0);
        receiverTable = database.queryTable(receiverTable.name(), "SELECT * FROM " + receiverTable.name(), 0);
    }

    /** The project's log of what was done to it. */
    public com.SoldeBex.Data.History getHistory() { return new com.SoldeBex.Data.History(projectPath() + HISTORY_FILE); }

    public AreaFilter getAreaFilter() { if (areaFilter == null) areaFilter = new AreaFilter(); return areaFilter; }
    public com.BrasaLin.Math.BinGeometry getBinGeometry() { return getGeometry(); }

    /** The conflicting values the import's table parsers found in the shot and the receiver headers. */
    protected com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> shotConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();
    protected com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> receiverConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();
    public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> primaryConflicts() { return shotConflicts; }
    public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> secondaryConflicts() { return receiverConflicts; }

    protected com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter modelPainter = new com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter();

    /** The refractor model fitted to the picks bin by bin (3D projects). */
    public com.BrasaLin.Windows.Java2D.Paintables.SeismicModelPainter getModelPainter() { return modelPainter; }

    // -----------------------------------------------------------------------------------------
    // The picking menu's parts: the trace data and the tables' row maps under their callers' names, the
    // grids of the map views, the delay-time layer tables, the area the user drew (kept in the project
    // folder), the values the pick adjuster resets, and the actions the menus issue.
    public ITraceTable_Wrapper dataset() { return getDataset(); }
    public ITraceTable_Wrapper getDataSet() { return getDataset(); }
    public ITraceTable_Wrapper getTraceData() { return getDataset(); }
    public ITraceTable_Wrapper traceWrapper() { return getDataset(); }
    public ITraceTable_Wrapper getSource() { return getDataset(); }
    public ITraceTable_Wrapper getEnsembleData() { return getDataset(); }
    public ITraceTable_Wrapper getTraceTableWrapper() { return getDataset(); }
    public ITraceTable_Wrapper getSeismicData() { return getDataset(); }
    public Table_Abstract getShotTable() { return shotTable; }
    public Table_Abstract getRecTable() { return receiverTable; }
    public HashMap_Integer getShotRowMap() throws Exception { return shotIndex(); }
    public HashMap_Integer getReceiverRowMap() throws Exception { return receiverIndex(); }
    public HashMap_Integer getShotIndexMap() throws Exception { return shotIndex(); }
    public HashMap_Integer getReceiverIndexMap() throws Exception { return receiverIndex(); }
    public SparseCmpGatherManager getSparseCmpGatherManager() { return gatherManager; }
    public boolean hasBin2DGrid() { return !hasTraceGrid(); }
    public GridIndexer getBin2DGrid() { return velocityGrid; }
    public boolean hasBin3DGrid() { return hasTraceGrid(); }
    public Grid3D_Conversion getBin3DGrid() { return traceGrid; }
    public static DelayTimeModel2 getDelayTimeModel2() { return delayTimeModel; }

    /** The extra trace views are offered (the test-code switch of the home folder). */
    public boolean isExtendedMode() { return SharedApplicationData.allowTestCode(); }

    /** The delay-time layer tables: the refractor that carries a pick at each offset (the project's refractors, getSettings). */
    public com.BrasaLin.Refraction.DelayTime.DelayTimeModel getDelayTables() { return getSettings(); }

    /** The file of the drawn area in the project folder. */
    public static final String AREA_FILE = "area.txt";

    public AreaFilter getRegionShape() { return getAreaFilter(); }

    /** The drawn area when there is one: the exports may keep to it. */
    public AreaFilter getAdjustment() { return getAreaFilter().isDefined() ? areaFilter : null; }

    public void saveAreaFilter() { getAreaFilter().save(projectPath() + AREA_FILE); }

    /** Reads the project's trace table and drawn area anew. */
    public void reload()
    {
        reloadTraceTable();
        areaFilter = null;
        if (projectName != null && new File(projectPath() + AREA_FILE).isFile())
            getAreaFilter().load(projectPath() + AREA_FILE);
    }

    /** Runs the action now, with its progress shown; returns when it is done. */
    public void issue(com.BrasaLin.Action.ActionBase action) { actionManager.execute(action); }
    public void addAction(com.BrasaLin.Action.ActionBase action) { issue(action); }

    /** Lets go of what can be read again (the trace table is reopened on its next use). */
    public void releaseMemory() { System.gc(); }

    /** A seismic file of the project: its path, its name and the file opened (a Segy). */
    public static class FileEntry
    {
        public String path, name;
        public Object content;
    }

    protected java.util.ArrayList<FileEntry> fileEntries = new java.util.ArrayList<FileEntry>();

    /** The project's seismic file of that number (the trace table's Trace.FileNumber); null when there is none. */
    public FileEntry getFileEntry(int index)
    {
        return index >= 0 && index < fileEntries.size() ? fileEntries.get(index) : null;
    }

    /** Values the pick adjuster sets, and their pending (not yet applied) changes, by name. */
    protected java.util.HashMap<String, Double> values = new java.util.HashMap<String, Double>(), pending = new java.util.HashMap<String, Double>();
    public void setValue(String name, double value) { values.put(name, value); }
    public void setPending(String name, double value) { pending.put(name, value); }
    public double getValue(String name) { return values.getOrDefault(name, 0.0); }
    public double getPending(String name) { return pending.getOrDefault(name, 0.0); }

    // -----------------------------------------------------------------------------------------
    // Gathers for the views: the traces of a shot, of a 2D bin or of a 3D bin (with `window` bins
    // each side), read from the trace table, whose Shot.ID and Receiver.ID columns hold each trace's IDs.
    // With the flag the traces' samples are read as well (readTraceData). The traces of a shot or receiver
    // gather take its station ID as their key (A).

    protected interface TraceTest
    {
        boolean keep(int shotRow, int receiverRow, double midX, double midY);
    }

    /** What scanTraces hands on for each trace: its row, its shot's and receiver's table rows, its midpoint and offset. */
    public interface TraceVisitor
    {
        void visit(long row, int shotRow, int receiverRow, double midX, double midY, double offset) throws Exception;
    }

    /** Visits the traces of the table whose shot and receiver are in the shot and receiver tables (X, Y). */
    public void scanTraces(ITraceTable table, TraceVisitor visitor, ITraceTableScannerMonitor monitor) throws Exception
    {
        HashMap_Integer shots = shotIndex(), receivers = receiverIndex();
        int sx = shotTable.column_indexOfColumn(Tools_Ensemble.X), sy = shotTable.column_indexOfColumn(Tools_Ensemble.Y);
        int rx = receiverTable.column_indexOfColumn(Tools_Ensemble.X), ry = receiverTable.column_indexOfColumn(Tools_Ensemble.Y);
        int shotColumn = table.column_indexOfColumn(TraceTable_Huge.SHOT_ID);
        int receiverColumn = table.column_indexOfColumn(TraceTable_Huge.RECEIVER_ID);
        long count = table.rowCount();
        for (long row = 0; row < count; row++)
        {
            int shot = table.getInt(row, shotColumn), receiver = table.getInt(row, receiverColumn);
            if (shots.containsKey(shot) && receivers.containsKey(receiver))
            {
                int s = shots.get(shot), r = receivers.get(receiver);
                double x0 = shotTable.getDouble(s, sx), y0 = shotTable.getDouble(s, sy);
                double x1 = receiverTable.getDouble(r, rx), y1 = receiverTable.getDouble(r, ry);
                visitor.visit(row, s, r, 0.5 * (x0 + x1), 0.5 * (y0 + y1), Math.hypot(x1 - x0, y1 - y0));
            }
            if (monitor != null && row % 10000 == 0)
                monitor.setPercentDone(100.0 * row / Math.max(1, count));
        }
        if (monitor != null)
            monitor.setPercentDone(100.0);
    }

    /** Fills the ensemble with the traces the test keeps, then their geometry (refreshEnsemble) and, when asked, their samples. */
    protected void selectTraces(Ensemble ensemble, TraceTest test, boolean samples) throws Exception
    {
        ensemble.clearTraces(false);
        if (dataset == null)
            return;
        ITraceTable table = dataset.traceTable();
        Column_Long rows = new Column_Long();
        int[] count = { 0 };
        scanTraces(table, (row, s, r, x, y, offset) -> {
            if (test.keep(s, r, x, y))
                rows.putLong(count[0]++, row);
        }, null);
        table.populateEnsemble(ensemble, rows, count[0]);
        refreshEnsemble(ensemble);
        if (samples)
            readTraceData(ensemble);
    }

    /** The traces of the shot in that row of the shot table. */
    public void ensemble_Shot(Ensemble ensemble, int shotRow, boolean flag) throws Exception
    {
        selectTraces(ensemble, (s, r, x, y) -> s == shotRow, flag);
        for (int t = 0; t < ensemble.traceCount(); t++)
            ensemble.trace(t).A = shotTable.getInt(shotRow, 0);
    }

    /** The traces of the receiver in that row of the receiver table. */
    public void ensemble_Receiver(Ensemble ensemble, int receiverRow, boolean flag) throws Exception
    {
        selectTraces(ensemble, (s, r, x, y) -> r == receiverRow, flag);
        for (int t = 0; t < ensemble.traceCount(); t++)
            ensemble.trace(t).A = receiverTable.getInt(receiverRow, 0);
    }

    /** The traces of the 2D bins bin - window to bin + window of the bin line. */
    public void ensemble_Bin2D(Ensemble ensemble, int bin, int window, boolean flag) throws Exception
    {
        selectTraces(ensemble, (s, r, x, y) -> Math.abs(velocityGrid.indexOf(x, y) - bin) <= window, flag);
    }

    /** The traces of the 3D bins within window bins of (inline, crossline) of the trace grid. */
    public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int window, boolean flag) throws Exception
    {
        Grid3D_Conversion grid = traceGrid.clone();
        selectTraces(ensemble, (s, r, x, y) -> {
            grid.setWorldLocation(x, y);
            return Math.abs(grid.inlineNode - inline) <= window * grid.inlineIncrement()
                    && Math.abs(grid.crosslineNode - crossline) <= window * grid.crosslineIncrement();
        }, flag);
    }

    /** Gives the ensemble's traces their geometry from the shot and receiver tables: Shot and Receiver X, Y, then offset and azimuth. */
    public void refreshEnsemble(Ensemble ensemble) throws Exception
    {
        EnsembleHeaderDictionary d = ensemble.dictionary();
        int shotId = d.getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID), receiverId = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
        if (shotId < 0 || receiverId < 0)
            return;
        HashMap_Integer shots = shotIndex(), receivers = receiverIndex();
        int[] target = { d.addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double), d.addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double),
                d.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double), d.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double) };
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            Column_Abstract h = ensemble.trace(t).header();
            int shot = (int) h.getDouble(shotId), receiver = (int) h.getDouble(receiverId);
            if (!shots.containsKey(shot) || !receivers.containsKey(receiver))
                continue;
            for (int k = 0; k < 4; k++)
            {
                Table_Abstract table = k < 2 ? shotTable : receiverTable;
                int row = k < 2 ? shots.get(shot) : receivers.get(receiver);
                h.putDouble(target[k], table.getDouble(row, table.column_indexOfColumn(k % 2 == 0 ? Tools_Ensemble.X : Tools_Ensemble.Y)));
            }
        }
        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
    }

    /** Reads the gather's samples (readTraceData), gives its traces their geometry (with geometry) and orders them by offset (with sort). */
    public void fillEnsembleTraces(Ensemble ensemble, boolean geometry, boolean sort) throws Exception
    {
        readTraceData(ensemble);
        if (geometry)
            refreshEnsemble(ensemble);
        if (sort)
            sortGathers(ensemble, true, true);
    }

    /** Readies a profile gather for the semblance scan: as fillEnsembleTraces. */
    public void preprocess(Ensemble ensemble, boolean geometry, boolean sort) throws Exception
    {
        fillEnsembleTraces(ensemble, geometry, sort);
    }

    /** Reads each trace's samples from the project's seismic file of its Trace.FileNumber, at its Trace.FileTrace. */
    public void readTraceData(Ensemble ensemble)
    {
        for (int i = 0; i < fileEntries.size(); i++)
            ((ISeismicFile) fileEntries.get(i).content).populateEnsembleWithData(ensemble, i);
    }

    /** Scales each trace to an absolute maximum of 1. */
    public void scale(Ensemble ensemble) throws Exception
    {
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
            if (trace.data().length() > 0 && trace.data().absoluteMax() > 0)
                trace.data().insertArray(trace.normalize(), trace.data().length());
        }
    }

    /** Computes the traces' offset and azimuth anew. */
    public void updateEnsemble(Ensemble ensemble) throws Exception
    {
        Tools_Ensemble.computeAzimuthAndOffset(ensemble);
    }

    /** Orders the traces by offset. */
    public void sortGathers(Ensemble ensemble, boolean first, boolean second) throws Exception
    {
        ensemble.sortDouble(0, Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
    }

    public ActionManager getActionManager()
    {
        return actionManager;
    }

    // -----------------------------------------------------------------------------------------
    // The delay-time analysis: its modes and values (the delay-time menu's dialogs), the document of its refractors
    // (getDelayTimeModel, also reached as getDelayTimeDocument / getDelayTimeContext), the edit log of the tables.
    public boolean recomputeEachIteration = false;
    public boolean branchOption = false;
    protected com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode delayMode = com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode.SoftwareDeterminesBest;
    protected com.BrasaLin.Refraction.DelayTime.PulseModes.PulseMode pulseMode = com.BrasaLin.Refraction.DelayTime.PulseModes.PulseMode.None;
    protected double delayValue = 5000;
    protected int resultValue = 4;

    public com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode getDelayMode() { return delayMode; }
    public void setDelayMode(com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode mode) { delayMode = mode; }
    public com.BrasaLin.Refraction.DelayTime.PulseModes.PulseMode getPulseMode() { return pulseMode; }
    public void setPulseMode(com.BrasaLin.Refraction.DelayTime.PulseModes.PulseMode mode) { pulseMode = mode; }
    public double getDelayValue() { return delayValue; }
    public void setDelayValue(double value) { delayValue = value; }
    /** The number of delay-time iterations. */
    public int getResultValue() { return resultValue; }
    public void setResultValue(int value) { resultValue = value; }

    /** The project's refractors (getRefractionSettings is the same); the area drawn (getPolygonInfo), empty when none is. */
    public static com.BrasaLin.Refraction.DelayTime.DelayTimeModel getSettings() { return getDelayTimeModel().getSettings(); }
    public com.BrasaLin.Refraction.DelayTime.DelayTimeModel getRefractionSettings() { return getSettings(); }
    public AreaFilter getPolygonInfo() { return areaFilter == null ? new AreaFilter() : areaFilter; }

    public DelayTimeModel2 getDelayTimeDocument() { return getDelayTimeModel(); }
    public DelayTimeModel2 getDelayTimeData() { return getDelayTimeModel(); }
    public RefractionSession2 results() { return this; }
    public void notifyChanged() { refreshViews(); }
    public com.SoldeBex.Data.History history() { return getHistory(); }
    /** The largest offset (m) a first break of the largest of these times (ms) can come from: at the fastest refractor velocity of the project. */
    public double getVelocityFactor(double... times)
    {
        double time = 0, velocity = getDelayTimeModel().velocity;
        for (double t : times)
            time = Math.max(time, t);
        com.BrasaLin.Refraction.DelayTime.DelayTimeModel refractors = getSettings();
        for (int k = 1; k <= refractors.getLayerCount(); k++)
            try { velocity = Math.max(velocity, refractors.getValue(k, com.BrasaLin.Refraction.DelayTime.DelayTimeModel.VELOCITY)); } catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
        return time * velocity / 1000.0;
    }
    public double computeOffset(double... times) { return getVelocityFactor(times); }
    public void recompute() { recalculate(); }
    /** Solves the delays of the shot gather and writes them to the shot table (DelayTimeSolver). */
    public void applyShotEnsemble(Ensemble ensemble, int shot) { com.BrasaLin.Refraction.DelayTime.DelayTimeSolver.getInstance().solveShotDelays(ensemble, true); }
    /** Solves the delays of the receiver gather and writes them to the receiver table (DelayTimeSolver). */
    public void applyReceiverEnsemble(Ensemble ensemble, int receiver) { com.BrasaLin.Refraction.DelayTime.DelayTimeSolver.getInstance().solveReceiverDelays(ensemble, true); }
    /** Moves the shot of that ID to (x, y) in the shot table. */
    public void setShotPosition(int shot, double x, double y) throws Exception { setPosition(shotTable, shotIndex(), shot, x, y); }
    /** Moves the receiver of that ID to (x, y) in the receiver table. */
    public void setReceiverPosition(int receiver, double x, double y) throws Exception { setPosition(receiverTable, receiverIndex(), receiver, x, y); }

    protected void setPosition(Table_Abstract table, HashMap_Integer rows, int id, double x, double y) throws Exception
    {
        if (!rows.containsKey(id))
            return;
        table.putDouble(rows.get(id), table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.X), x);
        table.putDouble(rows.get(id), table.column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.Y), y);
        refreshViews();
    }
    public DelayTimeRefraction getDelayTimeRefraction() { return new DelayTimeRefraction(); }
    public void execute(com.BrasaLin.Action.ActionBase action) { issue(action); }
    /** The project's area where one is drawn, else null. */
    public AreaFilter getFilter() { return getAdjustment(); }
    public static DelayTimeModel2 getParameters() { return getDelayTimeModel(); }
    public static RefractionSession2 getTables() { return getInstance(); }
    /** Recomputes the delay-time statics columns of the shot and receiver tables from their delays and velocities. */
    public void recalculate() { com.BrasaLin.Refraction.DelayTime.DelayTimeColumns.computeAllTables(); }
    public DelayTimeModel2 getDelayTimeContext() { return getDelayTimeModel(); }

    public HashMap_Integer shotIndexMap() throws Exception { return shotIndex(); }
    public HashMap_Integer shotRowIndex() throws Exception { return shotIndex(); }
    public HashMap_Integer receiverIndexMap() throws Exception { return receiverIndex(); }
    public HashMap_Integer receiverRowIndex() throws Exception { return receiverIndex(); }

    /** Where per shot and per receiver results are kept by ID: the project's database. */
    public com.BrasaLin.JDBC.DatabaseConnection getParameterStore() { return database; }

    /** The project's edit log (its history file); getLog and getCommandLog are the same. */
    public com.SoldeBex.Data.History getEditLog() { return getHistory(); }
    public com.SoldeBex.Data.History getLog() { return getHistory(); }
    public com.SoldeBex.Data.History getCommandLog() { return getHistory(); }

    /** The views show the tables anew. */
    public void refreshViews() { com.SoldeBex.Shared.Messenger.broadcastReloadAllGathers(this); }

    /** The open project and its tables: the session itself. */
    public RefractionSession2 project() { return this; }
    public RefractionSession2 tables() { return this; }
    public String getSurveyName() { return projectName(); }
    public String getPath() { return projectPath(); }
    public void save() { saveParameters(); }

    // -----------------------------------------------------------------------------------------
    // The stack windows: the project's stacks by key (getStackManager, also getStack), its profile lines
    // (lineStack, in its Profiles folder), its bin grids (3D: the trace grid; 2D: the bin line), the gathers
    // they read, and the forward model's run and view flags.
    public com.BrasaLin.Stack.StackManager getStackManager() { return (com.BrasaLin.Stack.StackManager) stackParameters; }
    public com.BrasaLin.Stack.StackManager getStack() { return getStackManager(); }
    public String getProjectPath() { return projectPath(); }
    public String getWorkingDirectory() { return projectPath(); }
    public boolean is3D() { return hasTraceGrid(); }
    /** A project is open: the volume panels then place their traces by header (isReady). */
    public boolean isEnabled() { return isReady(); }
    public Grid3D_Conversion getGrid3DConversion() { return traceGrid; }
    public GridIndexer getGridIndexer() { return velocityGrid; }
    public ITraceTable_Wrapper traceData() { return getDataset(); }

    protected com.BrasaLin.Stack.SeismicLineStack lineStack;

    /** The project's profile lines (the folder Profiles of the project). */
    public com.BrasaLin.Stack.SeismicLineStack lineStack()
    {
        String path = directory("Profiles");
        if (lineStack == null || !path.equals(lineStack.getPath()))
        {
            new File(path).mkdirs();
            lineStack = new com.BrasaLin.Stack.SeismicLineStack(path);
        }
        return lineStack;
    }

    protected boolean runPossible = true, updatesSuspended = false, mirrorX = false;
    public boolean isRunPossible() { return runPossible; }
    public void setRunPossible(boolean value) { runPossible = value; }
    public boolean isMirrorX() { return mirrorX; }
    /** The forward model offers its second output (mirrored profiles) in the extended mode. */
    public boolean isOutputOptionEnabled() { return isExtendedMode(); }
    public void parametersChanged() { saveParameters(); }
    public void suspendUpdates() { updatesSuspended = true; }
    /** While the trace table is read through (beginReading to endReading) the views wait: as suspendUpdates, resumeUpdates. */
    public void beginReading() { suspendUpdates(); }
    public void endReading() { resumeUpdates(); }
    /** The views show the tables anew when updates were suspended. */
    public void resumeUpdates()
    {
        if (updatesSuspended)
            refreshViews();
        updatesSuspended = false;
    }

    /** The traces of rows start to start + count - 1 of the trace table, with their geometry when asked. */
    public void loadEnsemble(Ensemble ensemble, long start, int count, boolean geometry) throws Exception
    {
        ensemble.clearTraces(false);
        if (dataset == null)
            return;
        ITraceTable table = dataset.traceTable();
        Column_Long rows = new Column_Long();
        int n = (int) Math.max(0, Math.min(count, table.rowCount() - start));
        for (int i = 0; i < n; i++)
            rows.putLong(i, start + i);
        table.populateEnsemble(ensemble, rows, n);
        if (geometry)
            refreshEnsemble(ensemble);
    }

    /** Readies a gather for the stack views, with its samples: as fillEnsembleTraces (prepareGather and loadTraceData are the same). */
    public void prepareEnsemble(Ensemble ensemble, boolean geometry, boolean sort) throws Exception { fillEnsembleTraces(ensemble, geometry, sort); }
    public void prepareGather(Ensemble ensemble, boolean geometry, boolean sort) throws Exception { fillEnsembleTraces(ensemble, geometry, sort); }
    public void loadTraceData(Ensemble ensemble, boolean geometry, boolean sort) throws Exception { fillEnsembleTraces(ensemble, geometry, sort); }
    /** The offsets and azimuths of a gather anew. */
    public void prepareEnsemble(Ensemble ensemble) throws Exception { updateEnsemble(ensemble); }

    /** Shifts the gather's traces by the delay-time solution (shots, receivers and their corrections). */
    public void applySolution(Ensemble ensemble) throws Exception { getDelayTimeModel().apply(ensemble, true, true, true, true, false); }

    /** The samples per trace of the project's profiles: its parameter SampleCount (1000 when unset). */
    public int getSampleCount() { return parameters.int_get("SampleCount", 1000); }

    /** An empty map on the bins of the project's trace grid. */
    public com.BrasaLin.Math.BinGeometry createGrid()
    {
        com.BrasaLin.Math.BinGeometry grid = new com.BrasaLin.Math.BinGeometry(traceGrid);
        grid.initialize();
        return grid;
    }

    /** The tools on the project's tables: the session itself (addColumn). */
    public RefractionSession2 getTableTools() { return this; }

    /** Writes a column of the shot or receiver table into the project's database table of that name, when one is open. */
    public void addColumn(Table_Abstract table, String column) throws Exception
    {
        if (database == null || !database.tableExists(table.name()))
            return;
        database.ensureColumn(table.name(), column, DataType.Double);
        database.updateColumnValues(table, column);
    }

    /** Runs an action now (runAction and submit are issue). */
    public void runAction(com.BrasaLin.Action.ActionBase action) { issue(action); }
    public void submit(com.BrasaLin.Action.ActionBase action) { issue(action); }
    public void performAction(com.BrasaLin.Action.ActionBase action) { issue(action); }

    // The SEG-Y append import (SegyImportAction): the project's parameters, its trace grid, its 2D bin line (angle,
    // coordinate scale and origin, taken by rebuildGrid to be set again) and whether it differs from its files.
    public double gridAngle = 0.0, gridScale = 1.0, gridOriginX = 0.0, gridOriginY = 0.0;
    protected boolean modified = false;
    public ParameterTree projectParameters() { return parameters; }
    public Grid3D_Conversion gridConversion() { return traceGrid; }
    public void setModified(boolean value) { modified = value; }
    /** The project is binned along a 2D bin line. */
    public boolean hasGridDefinition() { return gridAssignmentsNeeded(); }
    /** Takes the bin line's angle and origin, and drops the CMP gathers, for the traces to be binned anew. */
    public void rebuildGrid()
    {
        CoordinateTransform line = (CoordinateTransform) velocityGrid;
        gridAngle = line.angle();
        gridScale = 1.0;
        gridOriginX = line.originX();
        gridOriginY = line.originY();
        beginRebin();
    }

    // The trace grid import (TraceGridImportWorker): 3D projects, the stacks it takes its traces from, and the views
    // held (as suspendUpdates) while it reads the trace table.
    public boolean isGridMode() { return hasTraceGrid(); }
    public StackParameters stackerFactory() { return stackParameters; }
    public void setActive(boolean value) { if (value) suspendUpdates(); else resumeUpdates(); }

    // -----------------------------------------------------------------------------------------
    // Obfuscator residue: guard values that callers test against null and set when null.
    // The guard is never null, so the guarded code runs.
    protected static int[] guard = new int[0];

    public static int[] getFlags() { return guard; }
    public static int[] getKeys() { return guard; }
    public static int[] getMarker() { return guard; }
    public static int[] getMarkers() { return guard; }
    public static int[] getToken() { return guard; }
    public static int[] getCacheState() { return guard; }
    public static int[] getKeyState() { return guard; }
    public static int[] getStrings() { return guard; }
    public static int[] getLoadedStrings() { return guard; }
    public static int[] getCurrentSession() { return guard; }
    public static int[] currentState() { return guard; }
    public static int[] currentContext() { return guard; }
    public static int[] getActiveContext() { return guard; }
    public static int[] getContext() { return guard; }
    public static int[] activeSession() { return guard; }
    public static int[] getActiveSession() { return guard; }
    public static int[] currentSession() { return guard; }

    public static void setFlags(int[] values) { store(values); }
    public static void setKeys(int[] values) { store(values); }
    public static void setMarker(int[] values) { store(values); }
    public static void setMarkers(int[] values) { store(values); }
    public static void updateToken(int[] values) { store(values); }
    public static void setCacheState(int[] values) { store(values); }
    public static void setKeyState(int[] values) { store(values); }
    public static void setValues(int[] values) { store(values); }
    public static void setIndices(int[] values) { store(values); }
    public static void setBuffer(int[] values) { store(values); }
    public static void setState(int[] values) { store(values); }
    public static void applyBuffer(int[] values) { store(values); }
    public static void validate(int[] values) { store(values); }
    public static void prepare(int[] values) { store(values); }
    public static void configure(int[] values) { store(values); }
    public static void initialize(int[] values) { store(values); }
    public static void update(int[] values) { store(values); }
    public static void process(int[] values) { store(values); }
    public static void reset(int[] values) { store(values); }
    public static void storeIndices(int[] values) { store(values); }
    public static void check(int[] values) { store(values); }
    public static void initIndices(int[] values) { store(values); }
    public static void ProgramStatus(int[] values) { store(values); }
    public static void refresh() { }
    public static void initialize() { }
    public static void prepare() { }

    // The tomography and GLI models of the project: the tomography model (grid) and its interactive
    // picks, the VNS model and its station delays, the GLI model.
    protected com.BrasaLin.Refraction.Tomography.TomographyGrid tomographyGrid;
    protected com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel interactiveTomography;
    protected com.BrasaLin.Refraction.Tomography.VNS.RayTracer vnsModel;
    protected com.BrasaLin.Refraction.Tomography.VNS.TomographyModel vnsStatics;
    protected com.BrasaLin.Refraction.GLI.GliModel gliModel;

    public com.BrasaLin.Refraction.Tomography.TomographyGrid getTomographyGrid() { return tomographyGrid; }
    public void setTomographyGrid(com.BrasaLin.Refraction.Tomography.TomographyGrid grid) { tomographyGrid = grid; }

    /** The rays picked in the interactive tomography panel, kept in the project folder. */
    public com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel getTomographyModel()
    {
        String path = projectPath() + "InteractiveTomography.bin";
        if (interactiveTomography == null || !path.equals(interactiveTomographyPath))
        {
            interactiveTomography = new com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel(path);
            interactiveTomographyPath = path;
        }
        return interactiveTomography;
    }
    protected String interactiveTomographyPath;

    public com.BrasaLin.Refraction.Tomography.VNS.RayTracer getRayTracer() { return vnsModel; }
    public void setRayTracer(com.BrasaLin.Refraction.Tomography.VNS.RayTracer model) { vnsModel = model; }
    public com.BrasaLin.Refraction.Tomography.VNS.TomographyModel tomographyModel() { return vnsStatics; }
    public void setTomographyModel(com.BrasaLin.Refraction.Tomography.VNS.TomographyModel model) { vnsStatics = model; }

    public com.BrasaLin.Refraction.GLI.GliModel getGliModel()
    {
        if (gliModel == null)
            gliModel = new com.BrasaLin.Refraction.GLI.GliModel();
        return gliModel;
    }

    /** Saves the GLI statics of the GLI model's layer models in the project under the flags' name. */
    public void save(Flags solutions) throws Exception
    {
        getGliModel().computeStatics(solutions);
        solutions.save();
        flags = solutions;
    }

    public HybridGliGather getHybridGli() { return getHybridGliGather(); }

    // The FWI models of the project: subfolders of its FWI folder; the one chosen in the FWI panel.
    protected com.BrasaLin.Refraction.FWI.FwiModel fwiModel;

    public String fwiDirectory() { return directory("FWI"); }

    // The uphole model chosen in the uphole pane.
    protected com.BrasaLin.Refraction.Uphole.TableBuilder upholeModel;

    public com.BrasaLin.Refraction.Uphole.TableBuilder getData() { return upholeModel; }
    public void setData(com.BrasaLin.Refraction.Uphole.TableBuilder model) { upholeModel = model; }
    public com.BrasaLin.Refraction.FWI.FwiModel fwiModel() { return fwiModel; }
    public void setFwiModel(com.BrasaLin.Refraction.FWI.FwiModel model) { fwiModel = model; }

    /** Fills the rejected values (-9999) of station table columns from the nearest station that has one. */
    public FileNameChecker getColumnInterpolator() { return new FileNameChecker(); }

    public static void store(int[] values)
    {
        if (values != null)
            guard = values;
    }
}
