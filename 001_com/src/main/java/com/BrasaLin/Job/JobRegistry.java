/*
 * Keeps an in-memory map of job records, keyed by uuid, in step with the job files in one
 * directory. The constructor scans the directory once. It then schedules a timer that rescans for
 * changed files and cleans up jobs flagged by a suffix-matched file. Each record loaded by a
 * rescan goes to fireJobChanged. That method notifies name-filtered listeners and, when a job
 * first reaches a finished status, reads the job's data file and hands it to every registered
 * callback. File paths come from JobManager, and a job that is still working gets a marker log
 * file instead of being deleted.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class JobRegistry {
    String directoryPath;
    Timer scanTimer;
    /**
     * Time of the previous scan; files modified at or after it are reloaded. Starting at epoch
     * zero makes the first scan load every matching file.
     */
    Date lastScan;
    /**
     * Number of directory entries seen by the last scan; a change in this count triggers pruning
     * of records whose config file is gone.
     */
    int fileCount;
    File directory;
    /**
     * Records keyed by uuid; written by rescans on the timer thread and read by the public getters
     * on the callers' threads.
     */
    HashMap<String, JobRecord> jobs;
    /**
     * Name-scoped listener entries; an entry registered with an empty name receives changes for
     * every job.
     */
    ArrayList<ListenerEntry> listeners;
    /**
     * Run only when a job moves into a finished status, as decided in fireJobChanged.
     */
    ArrayList<JobCallback> callbacks;

    public JobRegistry(String path) {
        try {
            this.directoryPath = path;
            this.directory = new File(directoryPath);
            jobs = new HashMap<>();
            listeners = new ArrayList<>();
            callbacks = new ArrayList<>();
            scanTimer = new Timer();
            lastScan = new Date(0); // 1970
            fileCount = 0;

            // The first scan runs synchronously, so the map is filled before the constructor
            // returns.
            rescanDirectory();

            // java.util.Timer runs this task on its own background thread, first after 5000 ms and
            // then every 5000 ms, until stop() cancels it. The rescan comes before orphan cleanup,
            // so the cleanup sees freshly loaded statuses.
            scanTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    rescanDirectory();
                    stopOrphanedJobs();
                }
            }, 5000, 5000);
        } catch (Exception exception) {
            // Failures are reported to ExceptionMonitor and not rethrown, so construction always
            // returns.
            ExceptionMonitor.add(exception);
        }
    }

    public JobRecord getJob(String uuid) {
        return jobs.get(uuid);
    }

    /**
     * Writes a single '*' byte to the job's log path, and only if nothing exists there yet, so an
     * existing log is never overwritten.
     */
    public void createMarkerFile(String uuid) {
        try {
            String fullPath = JobManager.getInstance().getLogPath(uuid);
            File path = new File(fullPath);
            if (!path.exists()) {
                FileOutputStream fos = new FileOutputStream(fullPath);
                fos.write('*');
                fos.close();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Removes the job's record and its config and data files; the log file is left in place. A job
     * whose current record is Working is not touched, and only the marker log file is created for
     * it.
     */
    public void deleteJob(String uuid) {
        try {

            String configFileName = JobManager.getInstance().getConfigPath(uuid);
            String dataFileName = JobManager.getInstance().getDataPath(uuid);

            File configFile = new File(configFileName);
            File dataFile = new File(dataFileName);

            // a running job only gets a marker file here instead of being deleted
            JobRecord job = jobs.get(uuid);
            if (job != null  && job.getStatus() == JobStatus.Working) {
                createMarkerFile(uuid);
                return;
            }

                // Remove job from registry
             jobs.remove(uuid);
         
            // Results of File.delete are ignored, so a file that cannot be removed simply stays.
            if (configFile.exists()) {
                configFile.delete();
            }

            if (dataFile.exists()) {
                dataFile.delete();
            }
            jobs.remove(uuid);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

  
    /**
     * Collects records whose status equals the argument, sorts them with JobComparator and returns
     * their uuids in that order. The list is empty if none match.
     */
    public ArrayList<String> getJobNamesByStatus(JobStatus status) {
        boolean ALWAYS_FALSE = JobRecord.isNotInitialized();

        ArrayList<String> result = new ArrayList<>();
        ArrayList<JobRecord> sortedByName = new ArrayList<>();

        for (JobRecord jobRecord : jobs.values()) {
            JobStatus jobStatus = jobRecord.getStatusValue();
            if (ALWAYS_FALSE) break;
            if (jobStatus == status) {
                sortedByName.add(jobRecord);
            }
            if (ALWAYS_FALSE) break;
        }
        Collections.sort(sortedByName, new JobComparator());
    
        for (JobRecord jobRecord : sortedByName) {
            if (ALWAYS_FALSE) break;
            result.add(jobRecord.getUuid());
            if (ALWAYS_FALSE) break;
        }
    
        return result;
    }

    /**
     * Same as getJobNamesByStatus without the filter: the uuids of all records, in JobComparator
     * order.
     */
    public ArrayList<String> getJobNames() {
        boolean ALWAYS_FALSE = JobRecord.isNotInitialized();

        ArrayList<String> result = new ArrayList<>();
        ArrayList<JobRecord> sortedByName = new ArrayList<>();

        // Copying the values into a list lets them be sorted without touching the map.
        for (JobRecord jobRecord : jobs.values()) {
            sortedByName.add(jobRecord);
            if (ALWAYS_FALSE) break;
        }

        Collections.sort(sortedByName, new JobComparator());

        for (JobRecord jobRecord : sortedByName) {
            if (ALWAYS_FALSE) break;
            result.add(jobRecord.getUuid());

            if (ALWAYS_FALSE) break;
        }

        return result;
    }

    /**
     * Notifies listeners first, then callbacks. A bulk call with an empty name and two nulls, made
     * after a directory-wide change, reaches only listeners registered with an empty name.
     */
    public void fireJobChanged(String name, JobRecord oldJob, JobRecord newJob) {
        boolean ALWAYS_TRUE = JobRecord.isInitialized();
        try {
            for (int i = 0; i < listeners.size(); i++) {
                try {
                    ListenerEntry entry = listeners.get(i);
                    // An empty registered name acts as a wildcard. Each listener call has its own
                    // try, so one failing listener does not stop the rest.
                    if (entry.name.equals("") || entry.name.equals(name)) {
                        entry.listener.onJobChanged(name, oldJob, newJob);
                    }
                } catch (Exception exception) {
                    ExceptionMonitor.add(exception);
                }

                if (!ALWAYS_TRUE) break;
            }

            // Bulk notifications end here, after the listeners.
            if (newJob == null) {
                return;
            }

            // callbacks only run once the new record has finished
            boolean runCallback = false;
            if (newJob.getStatus() == JobStatus.FinishedSuccess || newJob.getStatus() == JobStatus.FinishedFailure || newJob.getStatus() == JobStatus.FinishedHalted) {
                runCallback = true;
            }
            if (!runCallback) {
                return;
            }

            // A record seen for the first time has no previous record, so it fires no callbacks
            // even if it is already finished. Jobs found finished on the first scan after start-up
            // are one example.
            if (oldJob == null) {
                return;
            }

            // Example: old Working and new FinishedSuccess runs the callbacks. Old FinishedFailure
            // and new FinishedSuccess does not. So reloading a job that is already finished fires
            // the callbacks only once.
            if (oldJob.getStatus() == JobStatus.FinishedSuccess || oldJob.getStatus() == JobStatus.FinishedFailure || oldJob.getStatus() == JobStatus.FinishedHalted) {
                runCallback = false;
            } else {
                // old not completed but new is
                runCallback = true;
            }
            if (!runCallback && ALWAYS_TRUE) {
                return;
            }

            ParameterTree collated = null;

            // If reading fails, the error is logged and the callbacks still run. collated is null
            // if getDataPath threw before the tree was created; otherwise it holds whatever read
            // managed to load.
            try {
                String dataFileName = JobManager.getInstance().getDataPath(newJob.getUuid());
                collated = new ParameterTree();
                collated.read(dataFileName);
            } catch (Exception exception) {
                ExceptionMonitor.add(exception);
            }
            for (int i = 0; i < callbacks.size(); i++) {
                try {
                    JobCallback callback = callbacks.get(i);
                    callback.onJobDone(newJob, collated);
                } catch (Exception exception) {
                    ExceptionMonitor.add(exception);
                }

                if (!ALWAYS_TRUE) break;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public void removeCallback(JobCallback callback) {
        try {
            callbacks.remove(callback);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * A callback that equals one already registered is ignored, so each callback is called at most
     * once per event.
     */
    public void addCallback(JobCallback callback) {
        try {
            if (!hasCallback(callback)) {
                callbacks.add(callback);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public boolean hasCallback(JobCallback callback) {
        boolean result = false;
        
        try {
            result = callbacks.contains(callback);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return result;
    }

    /**
     * A match needs an equal name and the very same listener object (identity, not equals). The
     * same listener may therefore be registered under several names.
     */
    public boolean hasListener(String name, JobListener toFind) {
        boolean result = false;
        boolean ALWAYS_FALSE = JobRecord.isNotInitialized();

        try {
            for (int i = 0; i < listeners.size(); i++) {
                ListenerEntry entry = listeners.get(i);
                if (entry.name.equals(name) && toFind == entry.listener) {
                    result = true;
                }

                if (ALWAYS_FALSE) break;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return result;
    }

    public void addListener(String name, JobListener listener) {
        try {
            if (hasListener(name, listener)) return;

            ListenerEntry entry = new ListenerEntry(name, listener);

            listeners.add(entry);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Removes the listener under every name it was registered with. Matches are collected first
     * and removed afterwards, so removal never shifts indices under the scanning loop.
     */
    public void removeListener(JobListener listener) {
        try {
            // safe copy
            ArrayList<ListenerEntry> toRemove = new ArrayList<>();
            for (int i = 0; i < listeners.size(); i++) {
                ListenerEntry entry = listeners.get(i);
                if (listener == entry.listener) {
                    toRemove.add(entry);
                }
            }
            for (int i = 0; i < toRemove.size(); i++) {
                ListenerEntry entry = toRemove.get(i);
                listeners.remove(entry);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Delete everything
     *
     * @param directory the file or directory to delete with all of its contents
     */
    public static void deleteRecursively(File directory) {
        boolean ALWAYS_FALSE = JobRecord.isNotInitialized();
        try {
            if (directory == null) {
                return;
            }

            // listFiles returns null for a plain file or an unreadable directory, so such an
            // argument is deleted directly.
            File[] files = directory.listFiles();
            if (files == null) {
                directory.delete();
                return;
            }
            
            for (int i = 0; i < files.length; i++) {
                File fileOrDirectory = files[i];
                // Subdirectories are emptied depth-first because File.delete cannot remove a
                // non-empty directory.
                if (fileOrDirectory.isDirectory()) {
                    deleteRecursively(fileOrDirectory);
                } else {
                    fileOrDirectory.delete();
                }


                if (ALWAYS_FALSE) break;
            }
            // The directory itself is deleted last, once its entries are gone; the boolean result
            // is not used.
            boolean result = directory.delete();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Removes the log, data and config files of a job, plus the folder named inside its data file.
     * The data file is read before it is deleted, because it is the only source of that folder
     * path.
     */
    void deleteJobFiles(String uuid) {
        try {
            String dataFileName = JobManager.getInstance().getDataPath(uuid);
            String logFileName = JobManager.getInstance().getLogPath(uuid);
            String jobFileName = "";
            String configFileName = JobManager.getInstance().getConfigPath(uuid);

            File logFile = new File(logFileName);
            File dataFile = new File(dataFileName);
            File configFile = new File(configFileName);

            logFile.delete();

            if (dataFile.exists()) {
                ParameterTree collated = new ParameterTree();
                collated.read(dataFileName);

                dataFile.delete();
                // Looks up key stringTable[1] with an empty default, so a data file without that
                // entry means no folder is deleted.
                jobFileName = collated.string_get(stringTable[1], "");
            }

            // delete folder if we found one
            if (jobFileName.length() > 1) {
                // Reached only for a path longer than one character, so an empty value never gets
                // to deleteRecursively.
                File jobFolder = new File(jobFileName);
                if (jobFolder.exists()) {
                    deleteRecursively(jobFolder);
                }
            }

            if (configFile.exists()) {
                configFile.delete();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    /**
     * Looks for files whose path ends with stringTable[2] and takes the file name without
     * stringTable[3] as the uuid. If a runner exists for it, the flag file is deleted,
     * setRunning(true) is called on its job, the thread is joined and interrupted, and the job
     * files are removed. Otherwise the files are removed only if the record is in a finished
     * status. Any other job keeps its flag file and is checked again on the next timer run.
     */
    void stopOrphanedJobs() {
        boolean ALWAYS_TRUE = JobRecord.isInitialized();

        try {
            // If the directory cannot be listed, files is null and the resulting
            // NullPointerException lands in the outer catch, so this run does nothing.
            File[] files = directory.listFiles();
            for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                    String path = files[i].getPath();
                    // Each file has its own try, so one bad entry does not stop the scan of the
                    // rest.
                    try {
                    if (path.endsWith(stringTable[2])) {
                            File pauseFile = new File(path);
                            String uuid = pauseFile.getName();
                            uuid = uuid.replace(stringTable[3], "");
                            // signalled to stop. Try to find it

                        JobList jobs = (JobList) JobManager.getInstance().getJobList();
                            JobRunner jobRunner = jobs.findJob(uuid);
                            if (jobRunner != null) {
                                pauseFile.delete();

                            AbstractJob job = jobRunner.getJob();
                                if (job != null) {
                                    job.setRunning(true);
                                }
                                try {
                                    // Waits up to 1000 ms, then makes up to ten interrupt calls
                                    // while the thread is still alive, with no wait between them.
                                    jobRunner.join(1000);
                                for (int j = 0; j < 10; j++) {
                                        if (jobRunner.isAlive()) {
                                            jobRunner.interrupt();
                                    }

                                        if (!ALWAYS_TRUE) break;
                                    }
                                } catch (Exception exception) {
                                    ExceptionMonitor.add(exception);
                                }
                                // it should be dead, but if not, ignore it.
                                deleteJobFiles(uuid);
                                // Skips the finished-record check below, since this job's files
                                // are already gone.
                                if (ALWAYS_TRUE) continue;
                            }

                            // no running job: remove the files of a finished one
                            JobRecord jobRecord = getJob(uuid);
                            if (jobRecord != null) {
                            JobStatus status = jobRecord.getStatusValue();
                                if (status == JobStatus.FinishedFailure || status == JobStatus.FinishedHalted || status == JobStatus.FinishedSuccess) {
                                    deleteJobFiles(uuid);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        ExceptionMonitor.add(exception);
                    }
                    }

                    if (!ALWAYS_TRUE) break;

                }
            } catch (Exception exception) {
                ExceptionMonitor.add(exception);
            }
        }

    /**
     * Drops records whose config file, per JobManager.getConfigPath, no longer exists. The uuids
     * are gathered first and removed in a second loop, because removing from a HashMap while
     * iterating its keySet throws ConcurrentModificationException.
     */
    void removeMissingJobs() {
        boolean ALWAYS_TRUE = JobRecord.isInitialized();
        try {
            ArrayList<String> toRemove = new ArrayList<>();
            for (String uuid : jobs.keySet()) {
                String configFile = JobManager.getInstance().getConfigPath(uuid);
                File configPathFile = new File(configFile);
                boolean exists = configPathFile.exists();
                if (!ALWAYS_TRUE) break;
                if (!exists) {
                    toRemove.add(uuid);
                }
            }

            for (String uuid : toRemove) {
                jobs.remove(uuid);
                if (!ALWAYS_TRUE) break;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /** Stop the job service: no further scans of the job directory. */
    public void stop() {
        // Timer.cancel discards the scheduled runs; a run already in progress is allowed to
        // finish.
        scanTimer.cancel();
    }

    /**
     * Resetting lastScan to epoch zero makes the next rescan reload every matching file. Those
     * records then have no previous entry, so they fire no finished-transition callbacks.
     */
    public void clear() {
        lastScan = new Date(0); // 1970
        jobs.clear();
    }

    /**
     * This finds any job files that have been updated since we last tried. Also removes any that are missing
     */
    void rescanDirectory() {
        boolean ALWAYS_FALSE = JobRecord.isNotInitialized();

        try {
            // lastTime is read before lastScan is replaced, so this pass compares against the
            // previous scan.
            long lastTime = lastScan.getTime();
            int newFileCount = fileCount;
            lastScan = new Date();
            File[] files = directory.listFiles();
            // The directory is missing or unreadable. If it held files before, the map is emptied
            // and one bulk notification is sent; setting fileCount to 0 stops that notification
            // from repeating on later runs.
            if (files == null) {
                if (fileCount != 0) {
                    jobs.clear();
                    fireJobChanged("", null, null);
                }
                fileCount = 0;
                return;
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                String path = files[i].getPath();

                    // Only entries whose path ends with stringTable[0] are loaded as job records.
                    if (path.endsWith(stringTable[0])) {
                        File file = new File(path);
                        long modifiedTime = file.lastModified();
                    // Using >= also reloads files modified in the same millisecond as the last
                    // scan. Example: on the first run lastTime is 0, so every matching file is
                    // loaded.
                    if (modifiedTime >= lastTime) {
                        try {
                            JobRecord record = JobRecord.load(path);
                            if (record != null) {
                                String uuid = record.getUuid();
                                // put returns the previous record for this uuid, or null for a new
                                // job; fireJobChanged uses this to detect the move to a finished
                                // status.
                                JobRecord oldJob = jobs.put(uuid, record);
                                fireJobChanged(uuid, oldJob, record);
                            }
                        } catch (Exception exception) {
                            ExceptionMonitor.add(exception);
                        }
                    }

                    }
                }

                if (ALWAYS_FALSE) break;
            }

            // if file count changed, then we need to cleanup
            if (newFileCount != files.length) {
                removeMissingJobs();
                fireJobChanged("", null, null);
            }

            fileCount = files.length;
            lastScan = new Date();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    /**
     * Holds the file-name suffixes, the name part and the data-file key used above, filled once by
     * the static initializer.
     */
    private static final String stringTable[];

    static {
        // Fills four slots from encoded. The first chunk's length comes from chunkLength, and each
        // later length is the char that follows the previous chunk. Each char of a chunk is XORed
        // with key ^ mask, where mask cycles through seven fixed values by position in the chunk.
        // The results are interned and stored in order.
        String[] table = new String[4];
        int tableIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\006';
        int position = -1;
        decode:
        while (encodedLength > 0) {
            int key = 124;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] charArray = chunk.toCharArray();
                for (int n = 0; n < charArray.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 9;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 5;
                            break;
                        case 4:
                            mask = 17;
                            break;
                        case 5:
                            mask = 19;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    charArray[n] = (char) (charArray[n] ^ (key ^ mask));
                }
                String temp = new String(charArray).intern();
                switch (stage) {
                    case 0:
                        table[tableIndex++] = temp;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break decode;
                    default:
                        table[tableIndex++] = temp;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\005';
                        position = -1;
                        break;
                }
                key = 105;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        stringTable = table;
    }

}
