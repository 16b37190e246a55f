/*
 * Keeps one shared job manager that works out the job root directory (the home directory or an
 * override, plus a fixed subdirectory), builds per-job file paths from it, and wraps a lazily
 * built JobRegistry. Registry calls log failures to ExceptionMonitor and return empty results
 * instead of throwing. To launch a job, command-line arguments give a job name and a class name;
 * launchJob checks that the job's config and data files exist, loads them, creates the class by
 * reflection as an AbstractJob, records a JobRunner in the JobList and starts it. The registry is
 * built from the root directory on first use, so setRootOverride must come before the first
 * registry call to take effect.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

//Serves as JobRegistry wrapper and JobRunner launcher
/*
    Reads job launch information from command-line arguments.
*/
public class JobManager
{
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    static JobManager instance;
    /**
     * Set by resolveJob to the path it was given, even when the job file was found in the fallback
     * subdirectory.
     */
    String baseDirectory = "";
    String jobName = "";
    String jobPath = "";
    /**
     * Reset to false at the start of every resolveJob call and set true only when a job info file
     * is found.
     */
    boolean jobFound = false;
    /**
     * Holds the not-found or failure exception from the latest failed resolveJob; it is not
     * cleared on success.
     */
    Exception lastError = null;
    /**
     * Empty means getRootDirectory starts from the shared home directory.
     */
    String rootOverride = "";
    /**
     * Empty means getBaseDirectory falls back to a subdirectory of the home directory.
     */
    String baseDirectoryPath = "";
    JobList jobList;
    /**
     * Built once by getService and kept afterwards, so later root override changes do not reach
     * it.
     */
    JobRegistry jobService = null;

    /**
     * Assigned in the static block, after the strings table has been filled.
     */
    public static final String jobTag;

    public static JobManager getInstance()
    {
        if (instance == null)
        {
            instance = new JobManager();
        }
        return instance;
    }

    JobManager()
    {
        jobList = new JobList();
    }

    /**
     * Failures, including failure to build the registry, are logged and not rethrown, so the
     * caller cannot tell that the callback was not added.
     */
    public void addItem(JobCallback item)
    {
        try
        {
            getService().addCallback(item);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void removeItem(JobCallback item)
    {
        try
        {
            getService().removeCallback(item);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void registerItem(String key, JobListener item)
    {
        try
        {
            getService().addListener(key, item);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * A failure also returns false, so the caller cannot tell it apart from the callback being
     * absent.
     */
    public boolean hasItem(JobCallback item)
    {
        try
        {
            return getService().hasCallback(item);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Returns false both when the listener is not registered under the key and when the lookup
     * fails.
     */
    public boolean containsNamedItem(String key, JobListener item)
    {
        try
        {
            return getService().hasListener(key, item);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Registers the listener under the empty key, the same as registerItem("", item).
     */
    public void addEntry(JobListener item)
    {
        try
        {
            getService().addListener("", item);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public JobStore getJobList()
    {
        return jobList;
    }

    /**
     * If getRootDirectory throws, jobService stays null and the next call tries again; the catch
     * rethrows the same exception unchanged.
     */
    public JobRegistry getService() throws Exception
    {
        try
        {
            if (jobService == null)
            {
                jobService = new JobRegistry(getRootDirectory());
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return jobService;
    }

    //Passes each listed path to removePath
    public void removePaths(ArrayList<String> paths)
    {
        boolean _done = JobRecord.isNotInitialized();
        try
        {
            // A null list returns at once without logging anything.
            if (paths == null)
            {
                return; //Nothing to do
            }
            for (int index = 0; index < paths.size(); index++)
            {
                String item = paths.get(index);
                try
                {
                    removePath(item);
                    if (_done)
                    {
                        return;
                    }
                }
                catch (Exception ex)
                {
                    // A rethrown exception goes to the outer catch, which logs it and skips the
                    // rest of the list.
                    throw ex;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void removePath(String path)
    {
        try
        {
            // Failures are logged here rather than thrown, so one bad path does not stop the loop
            // in removePaths.
            getService().deleteJob(path);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // JobRecord accessors, served by the JobRegistry
    public JobRecord getJobInfo(String key)
    {
        try
        {
            // Returns null when the registry cannot be built or getJob throws.
            return getService().getJob(key);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Always returns a list, never null; on failure it returns an empty list after logging.
     */
    public ArrayList<String> listItems(JobStatus status)
    {
        ArrayList<String> result = new ArrayList<String>();
        try
        {
            result = getService().getJobNamesByStatus(status);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            result = new ArrayList<String>();
        }
        return result;
    }

    public ArrayList<String> listAll()
    {
        ArrayList<String> result = new ArrayList<String>();
        try
        {
            result = getService().getJobNames();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            result = new ArrayList<String>();
        }
        return result;
    }

    /*
         How to launch a job
        1. Locate its configuration and data files
        2. Instantiate the job class by reflection
        3. Create a JobRunner and use it to run the job asynchronously
    */
    public void launchJob(String jobName, String jobClassname) throws Exception
    {
        // Both paths come from getRootDirectory, so the root directory is created as a side effect
        // even if the job files turn out to be missing.
        String configFilepath = getConfigPath(jobName);
        String dataFilepath = getDataPath(jobName);
        File configFileref = new File(configFilepath);
        File dataFileref = new File(dataFilepath);
        try
        {
            // The config file is checked before the data file, so when both are missing only the
            // config error is reported.
            if (!configFileref.exists())
            {
                throw new Exception(strings[11] + jobName);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        try
        {
            if (!dataFileref.exists())
            {
                throw new Exception(strings[6] + jobName);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        // Both files are read before the class is resolved, so a bad class name fails only after
        // this I/O.
        JobRecord jobRecord = JobRecord.load(configFilepath);
        ParameterTree parameters = new ParameterTree();
        parameters.read(dataFilepath);
        //Create a instance of jobClassname
        Class jobClass = Class.forName(ClassNameResolver.resolve(jobClassname));
        Object jobObject = jobClass.newInstance();
        try
        {
            // A class that loads but does not extend AbstractJob is rejected here, after it has
            // already been instantiated.
            if (!(jobObject instanceof AbstractJob))
            {
                throw new Exception(strings[3] + jobClassname + "");
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        AbstractJob jobInstance = (AbstractJob) jobObject;
        JobRunner jobRunner = new JobRunner(jobInstance, parameters, jobRecord, configFilepath);
        // The runner is added to jobList before start, so it stays listed even if start throws.
        jobList.addRunner(jobRunner);
        try
        {
            jobRunner.start();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * The four path getters differ only in the table entry appended; for example, name "daily"
     * gives the root directory, a separator, "daily", then that entry.
     */
    public String getStatePath(String name) throws Exception
    {
        String filepath = "";
        String directory = getRootDirectory();
        // Calling getRootDirectory also creates the root directory if it is missing.
        filepath = directory + File.separator + name + strings[8];
        return filepath;
    }

    public String getConfigPath(String name) throws Exception
    {
        String filepath = "";
        String directory = getRootDirectory();
        filepath = directory + File.separator + name + strings[12];
        return filepath;
    }

    public String getDataPath(String name) throws Exception
    {
        String filepath = "";
        String directory = getRootDirectory();
        filepath = directory + File.separator + name + strings[15];
        return filepath;
    }

    public String getLogPath(String name) throws Exception
    {
        String filepath = "";
        String directory = getRootDirectory();
        filepath = directory + File.separator + name + strings[5];
        return filepath;
    }

    /**
     * The directory is created if missing, and the field is set only once that succeeds, so a
     * failure keeps the previous value.
     */
    public void setBaseDirectory(String directory) throws Exception
    {
        File fileref = new File(directory);
        try
        {
            if (!fileref.exists())
            {
                if (!fileref.mkdirs())
                {
                    throw new Exception(strings[1] + directory);
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        baseDirectoryPath = directory;
    }

    public String getBaseDirectory() throws Exception
    {
        // A stored base directory is checked again on every call and recreated if it has been
        // deleted since it was set.
        if (!baseDirectoryPath.equals(""))
        {
            File dirFileref = new File(baseDirectoryPath);
            try
            {
                if (!dirFileref.exists())
                {
                    if (!dirFileref.mkdirs())
                    {
                        throw new Exception(strings[18] + baseDirectoryPath);
                    }
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
            return baseDirectoryPath;
        }
        // The fallback directory is computed on each call and never stored in baseDirectoryPath.
        String directory = SharedApplicationData.singleton().homeDirectory();
        directory = directory + File.separator + strings[9];
        File fileref = new File(directory);
        try
        {
            if (!fileref.exists())
            {
                if (!fileref.mkdirs())
                {
                    throw new Exception(strings[18] + directory);
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return directory;
    }

    /**
     * The override replaces only the home directory, and the table subdirectory is still appended;
     * an override "/data" gives "/data", a separator, then that entry.
     */
    String getRootDirectory() throws Exception
    {
        String directory = SharedApplicationData.singleton().homeDirectory();
        if (!rootOverride.equals(""))
        {
            directory = rootOverride;
        }
        directory = directory + File.separator + strings[13];
        File rootFileRef = new File(directory);
        try
        {
            if (!rootFileRef.exists())
            {
                if (!rootFileRef.mkdirs())
                {
                    throw new Exception(strings[18] + directory);
                }
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return directory;
    }

    /**
     * When JobRecord reports it is initialized, the loop reads args as tag/value pairs and returns
     * the element after the first match of strings[0].
     */
    public String getFirstArgValue(String[] args)
    {
        boolean initialized = JobRecord.isInitialized();
        if (args == null)
        {
            return "";
        }
        // Stopping at args.length - 1 means a tag in the last position has no value and is
        // skipped; a one-element array gives "".
        for (int argIndex = 0; argIndex < args.length - 1; argIndex++)
        {
            String tagName = args[argIndex];
            String argValue = args[argIndex + 1];
            if (!initialized)
            {
                return tagName;
            }
            if (tagName.equals(strings[0]))
            {
                return argValue;
            }
            if (!initialized)
            {
                break;
            }
        }
        return "";
    }

    /**
     * Same pairwise scan as getFirstArgValue, matching strings[7]; runWithArgs uses the result as
     * the job name.
     */
    public String getSecondArgValue(String[] args)
    {
        boolean initialized = JobRecord.isInitialized();
        if (args == null)
        {
            return "";
        }
        for (int argIndex = 0; argIndex < args.length - 1; argIndex++)
        {
            String tagName = args[argIndex];
            String argValue = args[argIndex + 1];
            if (!initialized)
            {
                return tagName;
            }
            if (tagName.equals(strings[7]))
            {
                return argValue;
            }
            if (!initialized)
            {
                break;
            }
        }
        return "";
    }

    /**
     * Same pairwise scan, matching strings[17], but it checks JobRecord.isNotInitialized;
     * runWithArgs uses the result as the class name.
     */
    public String getThirdArgValue(String[] args)
    {
        boolean notInitialized = JobRecord.isNotInitialized();
        if (args == null)
        {
            return "";
        }
        for (int argIndex = 0; argIndex < args.length - 1; argIndex++)
        {
            String tagName = args[argIndex];
            String argValue = args[argIndex + 1];
            if (notInitialized)
            {
                return tagName;
            }
            if (tagName.equals(strings[17]))
            {
                return argValue;
            }
            if (notInitialized)
            {
                break;
            }
        }
        return "";
    }

    //Some functionality requires multiple arguments. Consolidate this detection here
    public boolean hasRequiredArgs(String[] args)
    {
        // True only when both the class and job name values are non-empty; the root value is not
        // required.
        boolean result = false;
        try
        {
            String jobClass = getThirdArgValue(args);
            String jobName = getSecondArgValue(args);
            try
            {
                if (jobClass.equals("") || jobName.equals(""))
                {
                    return result;
                }
                return true;
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public void runWithArgs(String[] args)
    {
        try
        {
            String jobClass = getThirdArgValue(args);
            String jobName = getSecondArgValue(args);
            // The root value is optional; when it is empty, launchJob still runs with the default
            // exception path.
            String jobRoot = getFirstArgValue(args);
            try
            {
                // Only a value longer than one character is applied, so "" and single-character
                // values leave ExceptionMonitor's path unchanged.
                if (jobRoot.length() > 1)
                {
                    ExceptionMonitor.instance().setPath(jobRoot);
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
            launchJob(jobName,jobClass);
        }
        catch (Exception ex)
        {
            // Launch failures are printed to standard error, not sent to ExceptionMonitor like the
            // registry wrappers.
            ex.printStackTrace();
        }
    }

    public void setRootOverride(String path)
    {
        rootOverride = path;
    }

    public String getRootOverride()
    {
        return rootOverride;
    }

    public void resolveJob(String path, String name)
    {
        try
        {
            // Only jobFound is reset here; after a failed lookup, jobName and jobPath keep the
            // values from the last success.
            jobFound = false;
            String jobInfoFilepath = path + File.separator + name;
            File pathFileref = new File(path);
            File infoFileref = new File(jobInfoFilepath);
            if (infoFileref.exists())
            {
                //We found the specified job info file in the specified path
                jobName = name;
                baseDirectory = path;
                jobPath = jobInfoFilepath;
                jobFound = true;
                return;
            }
            //Didn't find it at the base level, check in the expected subdirectory
            File containerDirectory = pathFileref.getParentFile();
            File grandparentDirectory = containerDirectory.getParentFile();
            String jobsDirectory = grandparentDirectory.getPath() + File.separator + strings[16];
            jobInfoFilepath = jobsDirectory + File.separator + name;
            infoFileref = new File(jobInfoFilepath);
            if (infoFileref.exists())
            {
                //We found the specified job info file in the subdirectory
                jobName = name;
                baseDirectory = path;
                jobPath = jobInfoFilepath;
                jobFound = true;
                return;
            }
            //If we get here then there are no job files to be found
            lastError = new Exception(strings[10] + name + strings[2] + path);
        }
        catch (Exception ex)
        {
            lastError = ex;
            throw ex;
        }
    }

    //Use UUID to obtain a unique directory name under the base directory
    public String createTempDirectory()
    {
        // On success the result comes from Tools_FileSystem.confirmSubDirectoryExists; on failure
        // the exception is logged and a fixed table entry is returned instead.
        String result = "";
        String baseDirectory = "";
        try
        {
            try
            {
                baseDirectory = getBaseDirectory();
            }
            catch (Exception ex)
            {
                throw ex;
            }
            // A random UUID string gives each call its own directory name under the base
            // directory.
            UUID uuid = UUID.randomUUID();
            String dirName = uuid.toString();
            result = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, dirName);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            result = strings[14];
        }
        return result;
    }

    private static final String[] strings;
    /**
     * Fills the 19-entry table at class load. Each character is XORed with 77 XOR a key picked by
     * its index modulo 7. Position starts at -1 and is incremented, so the first piece begins at
     * 0. After each piece, position points at a character that gives the next piece's length, and
     * the next increment steps past it. When the first packed string is used up, a second one is
     * read with a first piece length of 11, and then the loop ends.
     */
    static
    {
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int pieceLength = 8;
        int position = -1;
        boolean lastPart = false;
        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + pieceLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 90;
                        break;
                    case 4:
                        key = 57;
                        break;
                    case 5:
                        key = 25;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (77 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            position += pieceLength;
            if (position < packedLength)
            {
                //Each further piece is prefixed by its length
                pieceLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            pieceLength = 11;
            position = -1;
            lastPart = true;
        }
        strings = decoded;
        // jobTag is assigned here, after the table is filled, because it reads entry 4 and a
        // static final must be set exactly once.
        jobTag = strings[4];
    }
}
