/*
 * Keeps a lazily created single instance that finds plugin jar files, lists their names, and loads
 * the selected one. loadList resolves the plugins folder next to the code source, or in a debug
 * environment a development folder four levels up, and collects the plugin base names.
 * setCurrentPlugin stores a name or path, and loadCurrentPlugin then resolves it against
 * getPluginsDir. It loads the plugin through a fresh PluginClassLoader and keeps its config
 * service. The static debugLevel is shared with PluginClassLoader and changes how both scan files
 * and jar entries.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class PluginManager
{
  protected static PluginManager instance;
  protected IPlugin plugin;
  protected String currentPluginPath;
  protected String loadedPluginPath;
  protected ArrayList<String> pluginList;
  protected String pluginsDir;
  protected IRefractionStaticsProject project;
  protected IPluginConfigService configService;
  protected boolean checkConfigEnabled;
  protected final static boolean DEBUG_FLAG = false;
  /**
   * Set to 9 by the static block during class initialisation; the constructor may reset it. At
   * level 0, loadList stops at the first file, and PluginClassLoader takes the first jar entry.
   */
  private static int debugLevel = 0;

  /**
   * Read by index: [6] is the plugin file ending and [3] the plugins subfolder name. [1], [7], [2]
   * and [5] are the debug candidate folders, [4] is the development folder, and [0] is the ending
   * matched there.
   */
  private static final String[] decodedStrings;

  static
  {
    // Strings are kept XOR-encoded in two blocks of length-prefixed segments
    String[] strings = new String[8];
    int count = 0;
    String block = "";
    int blockLength = block.length();
    int segmentLength = 4;
    // Runs before any instance exists, so the constructor sees level 9 unless something changed it
    // first.
    setDebugLevel(9);
    int position = -1;
    int key = 28;
    boolean lastBlock = false;
    while (blockLength > 0)
    {
      position++;
      char[] chars = block.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 5;
            break;
          case 1:
            mask = 9;
            break;
          case 2:
            mask = 56;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 55;
            break;
          case 5:
            mask = 51;
            break;
          default:
            mask = 116;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < blockLength)
      {
        segmentLength = block.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      block = "";
      blockLength = block.length();
      segmentLength = 4;
      position = -1;
      key = 105;
      lastBlock = true;
    }
    decodedStrings = strings;
  }

  /**
   * The first call builds the instance; every later call returns the same object.
   */
  public static
  PluginManager singleton()
  {
    if (instance == null)
    {
      instance = new PluginManager();
    }

    return instance;
  }

  protected
  PluginManager()
  {
    // Computed before the check. With level 9 the flag is 0, so a missing monitor sets the level
    // to 1; with level 0 the flag is 125 and the level becomes 126.
    int debugFlag = getDebugFlagValue();
    pluginList = new ArrayList<String>();
    configService = null;
    checkConfigEnabled = false;
    if (ExceptionMonitor.getMonitor()==null)
      setDebugLevel(debugFlag + 1);
  }

  public
  IPlugin currentPlugin()
  {
    return this.plugin;
  }

  /**
   * Only records the path; nothing is loaded until loadCurrentPlugin runs.
   */
  public
  void setCurrentPlugin(String pluginPath)
  {
    try
    {
      this.currentPluginPath = pluginPath;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  public
  void loadCurrentPlugin()
  {
    String pluginDiskPath;
    try
    {
      // Ensure we have a current plugin path
      if (this.currentPluginPath == null) return;
      if (this.currentPluginPath.length() < 1) return;
      // A path equal to the loaded one, ignoring case, skips reloading.
      if (this.currentPluginPath.equalsIgnoreCase(this.loadedPluginPath)) return;
      // Default location is the plugins folder, then the name, then the plugin ending.
      // getPluginsDir may run loadList first.
      pluginDiskPath = singleton().getPluginsDir() + "" + currentPluginPath + PluginManager.decodedStrings[6];

      File pathFile = new File(currentPluginPath);
      File parentFile = pathFile.getParentFile();

      // A path with a parent folder and the expected ending is used as is
      if (parentFile!=null && pathFile.getAbsolutePath().endsWith(PluginManager.decodedStrings[6]))
        pluginDiskPath = currentPluginPath;

      // Ensure the plugin exists
      if (Tools_FileSystem.exists_file(pluginDiskPath) == false)
        return;

      File pluginFile = new File(pluginDiskPath);
      if (pluginFile==null)
        return;

      URL u = pluginFile.toURI().toURL();
      if (!pluginFile.canRead())
        return;

      PluginClassLoader pcl = new PluginClassLoader(u);
      this.plugin = pcl.loadPlugin();
      // The loaded path is recorded before the config service is read. If loadPlugin returned
      // null, the next line throws and the exception is recorded, but a later call with the same
      // path still returns early.
      this.loadedPluginPath = new String(this.currentPluginPath);
      this.configService = this.plugin.getConfigService();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  public
  void loadList()
  {
    int debugFlag = getDebugLevel();
    String fileName;
    try
    {
      // Location of the jar or class folder that holds PluginManager; the default plugins folder
      // is derived from it.
      String s = PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
      String s1 = s.substring(0, s.lastIndexOf(""));
      String s2 = s1.substring(0, s1.lastIndexOf(""));
      String s3 = s2 + "" + PluginManager.decodedStrings[3];
      // In a debug environment, four candidate folders are tried in order, and the first one that
      // exists replaces the default.
      if (Environment.getIsDebug())
      {
        String path = Environment.getExecuteableDirectory();
        File testFile = new File(path);
        File testFile1 = testFile.getParentFile();//Up 1
        File testFile2 = testFile1.getParentFile();//Up 2
        File testFile3 = testFile2.getParentFile();//Up 3
        File testFile4 = testFile3.getParentFile();//Up 4
        String plugPath1 = testFile4.getAbsolutePath() + PluginManager.decodedStrings[1];
        File pluginFile1 = new File(plugPath1);
        // The parent of the parent of testFile2 is testFile4, so this candidate hangs off the same
        // folder as the others.
        File testFile5 = testFile2.getParentFile().getParentFile();//Up 4 from the second level
        String plugPath2 = testFile5.getAbsolutePath() + PluginManager.decodedStrings[7];
        File pluginFile2 = new File(plugPath2);
        String plugPath3 = testFile4.getAbsolutePath() + PluginManager.decodedStrings[2];
        File pluginFile3 = new File(plugPath3);
        String plugPath4 = testFile4.getAbsolutePath() + PluginManager.decodedStrings[5];
        File pluginFile4 = new File(plugPath4);
        File finalFile = null;
        if (pluginFile1.exists())
          finalFile = pluginFile1;
        else if (pluginFile2.exists())
        {
          finalFile = pluginFile2;
        }
        else if (pluginFile3.exists())
          finalFile = pluginFile3;
        else if (pluginFile4.exists())
          finalFile = pluginFile4;
        if (finalFile != null)
          s3 = finalFile.getAbsolutePath();
      }
      // pluginsDir is set only when the folder exists. Otherwise it stays null, and getPluginsDir
      // calls loadList again next time.
      if (Tools_FileSystem.exists_path(s3) == true)
      {
        ArrayList arraylist = Tools_FileSystem.files(s3, false, false);
        pluginsDir = s3;
        Iterator iterator = arraylist.iterator();
        while (iterator.hasNext())
        {
          fileName = (String)iterator.next();
          // At debug level 0 the method returns here, before adding any name and before the debug
          // folder is scanned.
          if (debugFlag == 0) return;
          if (fileName.endsWith(PluginManager.decodedStrings[6]))
          {
            // Strips the ending to keep the base name; for a 12-character name with a 4-character
            // ending, the first 8 characters remain. Names already listed are skipped.
            int lastPeriod = fileName.length() - PluginManager.decodedStrings[6].length();
            String startName = fileName.substring(0, lastPeriod );
            if (!this.pluginList.contains(startName))
              this.pluginList.add(startName);
          }
        }
      }
      addDebugXtGeoPlugin(pluginList);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  // In debug mode, adds the plugin files of a development folder to the plugin list
  void addDebugXtGeoPlugin(ArrayList list)
  {
    String pluginName;
    try
    {
      // The flag is 125 at debug level 0 and 0 otherwise. The loop therefore breaks at the first
      // file only when the level is 0.
      int debugFlag = getDebugFlagValue();
      if (Environment.getIsDebug()==false)
        return;
      String path = Environment.getExecuteableDirectory();
      File testFile = new File(path);
      File testFile1 = testFile.getParentFile();//Up 1
      File testFile2 = testFile1.getParentFile();//Up 2
      File testFile3 = testFile2.getParentFile();//Up 3
      File testFile4 = testFile3.getParentFile();//Up 4
      String plugPath1 = testFile4.getAbsolutePath() + PluginManager.decodedStrings[4];
      File pluginFile1 = new File(plugPath1);
      // Nothing to add if the folder does not exist
      if (!pluginFile1.exists())
        return;
      String pluginPath = pluginFile1.getAbsolutePath();
      if (Tools_FileSystem.exists_path(pluginPath) == false)
        return;
      ArrayList arraylist = Tools_FileSystem.files(pluginPath, false, false);
      Iterator iterator = arraylist.iterator();
      while (iterator.hasNext())
      {
        pluginName = (String)iterator.next();
        if (debugFlag!=0)
          break;
        if (pluginName.endsWith(PluginManager.decodedStrings[0]))
        {
          int lastPeriod = pluginName.length() - PluginManager.decodedStrings[6].length();
          String startName = pluginName.substring(0, lastPeriod);
          // Unlike loadList, full paths are stored, so loadCurrentPlugin takes its full-path
          // branch for these entries.
          String fullPath = pluginPath + "" + pluginName;
          if (!this.pluginList.contains(fullPath))
            this.pluginList.add(fullPath);
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  public
  ArrayList getPluginList()
  {
    return pluginList;
  }

  public
  String getPluginsDir()
  {
    String directory;
    try
    {
      // The folder is resolved lazily on first use through loadList.
      if (pluginsDir == null)
      {
        loadList();
      }
      directory = pluginsDir;
    }
    catch (Exception ex)
    {
      directory = null;
      ExceptionMonitor.add(ex);
    }
    return directory;
  }

  public
  void setProject(IRefractionStaticsProject project)
  {
    this.project = project;
  }

  public
  IRefractionStaticsProject getProject()
  {
    return project;
  }

  public
  boolean checkConfig()
  {
    // The flag is only stored and returned here; nothing in this class acts on it.
    return checkConfigEnabled;
  }

  public
  void setCheckConfig(boolean set)
  {
    checkConfigEnabled = set;
  }

  // Currently always returns false.
  public
  boolean overrideOK()
  {
    return false;
  }

  public static void setDebugLevel(int level)
  {
    debugLevel = level;
  }

  public static int getDebugLevel()
  {
    return debugLevel;
  }


  // 125 when no debug level is set, otherwise 0.
  public static int getDebugFlagValue()
  {
    int returnVal;
    if (PluginManager.getDebugLevel()==0)
      returnVal = 125;
    else
      returnVal = 0;
    return returnVal;
  }


}
