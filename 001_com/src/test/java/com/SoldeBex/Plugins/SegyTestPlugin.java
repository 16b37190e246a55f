package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.io.File;
import java.util.ArrayList;

/** The shortest import plugin: it reads SEG-Y files, 4 traces an ensemble. install() makes it the current plugin. */
public class SegyTestPlugin implements IPlugin
{
    protected Segy segy;
    protected long next;
    protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
    protected IPluginConfigService config;

    public static SegyTestPlugin install()
    {
        SegyTestPlugin plugin = new SegyTestPlugin();
        PluginManager.singleton().plugin = plugin;
        return plugin;
    }

    protected static Segy open(String path)
    {
        Segy file = new Segy();
        file.setFileName(path);
        Segy_Dictionary d = new Segy_Dictionary();
        d.addDefaultEntries_SEI2D();
        file.setSegyDictionary(d);
        return file;
    }

    public void openDataset(String path) { segy = open(path); next = 0; }
    public void closeDataset(String path) { segy = null; }
    public boolean populateDictionary(boolean clear)
    {
        dictionary = new EnsembleHeaderDictionary();
        Ensemble probe = new Ensemble(dictionary);
        segy.populateEnsemble(probe, new long[] { 0 }, 1, true, false);
        return segy.isFileOK();
    }
    public long readEnsemble(Ensemble ensemble)
    {
        long[] numbers = { next, next + 1, next + 2, next + 3 };
        segy.populateEnsemble(ensemble, numbers, 4, true, true);
        next += 4;
        return ensemble.traceCount();
    }
    public boolean allTracesRead() { return segy == null || next >= segy.traceCount(); }
    public boolean checkFile(String path) { return open(path).isFileOK(); }
    public boolean quickCheckFile(String path) { return checkFile(path); }
    public long getFileTraceCount(String path) { return open(path).traceCount(); }
    public String getFileParentPath(String path) { return new File(path).getParent(); }
    public EnsembleHeaderDictionary getDictionary() { return dictionary; }
    public String pluginName() { return "SEG-Y test plugin"; }
    public String getImportFileType() { return "sgy"; }
    public String getImportFileLabel() { return "SEG-Y"; }
    public Table_Memory getHeaderTable() { return new Table_Memory(); }
    public void setConfigService(IPluginConfigService svc) { config = svc; }
    public IPluginConfigService getConfigService() { return config; }
    public void openProject(String dataset) {}
    public boolean importFBP() { return false; }
    public void prepareForImport(ArrayList<String> files) {}
    public void printTest() {}
    public ISeismicFile getSeismicFile(String path) { return open(path); }
    public ISeismicProject getSeismicProject() { return null; }
    public ArrayList<EnsembleWorker_Base> getEnsembleWorkerList() { return new ArrayList<EnsembleWorker_Base>(); }
    public void addFBPTraceHeaderValues(Ensemble e) {}
    public int getIndexShotLine() { return 0; }
    public int getIndexReceiverLine() { return 0; }
    public void resetTrackers() {}
    public boolean overrideDataFormat() { return false; }
    public DataType getDataType(String name) { return DataType.Double; }
    public void addAdditionalHeadersToDictionary() {}
    public void addAdditionalHeader(String name, String label, String dataType) {}
}
