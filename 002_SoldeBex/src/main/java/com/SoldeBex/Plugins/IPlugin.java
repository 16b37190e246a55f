/*
 * Defines the contract a seismic data import plugin fulfils for the application: opening projects
 * and datasets, checking and counting traces in files, reading ensembles, and building the trace
 * header dictionary. PluginManager obtains an implementation through PluginClassLoader and reads
 * its config service right after loading it. Header tables, ensemble workers, data types and extra
 * header definitions are then supplied through the remaining methods.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;

import java.util.ArrayList;

public interface IPlugin
{
  /**
   * Holds one header as a name and value pair, both kept as strings; both fields are public and
   * set only by the constructor shown.
   */
  public class TempHeaderEntry
  {
    public String name;
    public String value;

    public
    TempHeaderEntry(String _name, String _value)
    {
      name = _name;
      value = _value;
    }
  }

  void openProject(String _dataset);

  String pluginName();
  boolean importFBP();
  boolean allTracesRead();
  boolean populateDictionary(boolean clear);
  void openDataset(String _datasetName);
  void closeDataset(String _datasetName);
  /**
   * Fills the given ensemble in place; the meaning of the returned count is left to each
   * implementation.
   */
  long readEnsemble(Ensemble ensemble);
  void prepareForImport(ArrayList<String> filesToImport);
  boolean checkFile(String _datasetName);
  boolean quickCheckFile(String _datasetName);
  long getFileTraceCount(String _fileName);
  String getImportFileType();
  String getImportFileLabel();
  String getFileParentPath(String _datasetName);
  EnsembleHeaderDictionary getDictionary();

  void printTest();

  ISeismicFile getSeismicFile(String filePath);
  ISeismicProject getSeismicProject();

  ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

  void addFBPTraceHeaderValues(Ensemble e);

  // Getters for the shot line and receiver line indexes.
  int getIndexShotLine() throws Exception;
  int getIndexReceiverLine() throws Exception;

  Table_Memory getHeaderTable() throws Exception;

  public
  void setConfigService(IPluginConfigService svc);

  /**
   * Called by PluginManager.loadCurrentPlugin right after the plugin is instantiated, and the
   * result is stored as the manager's config service.
   */
  public
  IPluginConfigService getConfigService();

  public
  void resetTrackers();

  public boolean overrideDataFormat();

  public
  DataType getDataType(String name);

  public void addAdditionalHeadersToDictionary();

  public void addAdditionalHeader(String _name,String _label,String _dataType);
}
