package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;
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
     * Opens the project of that name: the session works on its folder from now on.
     */
    public void setProjectName(String name)
    {
        projectName = name;
    }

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
     * The project's folder, ending with a separator.
     */
    public String projectPath()
    {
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
    protected StackParameters stackParameters = new StackParameters();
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

    public ActionManager getActionManager()
    {
        return actionManager;
    }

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

    public static void store(int[] values)
    {
        if (values != null)
            guard = values;
    }
}
