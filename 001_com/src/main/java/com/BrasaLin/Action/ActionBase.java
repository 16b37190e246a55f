package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Base of every action that an ActionManager queues and an ActionWorker runs.
 *
 * One member stands for each thing that the subclasses name in several ways;
 * subclasses are pointed at these names:
 * <ul>
 * <li>the hook that does the work: {@link #execute(IProgressMonitor)}
 *     (also written run / export);</li>
 * <li>the hook called before it: {@link #initialize()} (also written loadParameters / prepare);</li>
 * <li>the title set in the constructor: {@link #title}
 *     (also written actionName / displayName / name / description);</li>
 * <li>the one int set in the constructor (512, 1024): {@link #flags}
 *     (also written actionFlags / actionType / icon / preferredWidth / bufferSize / defaultSize /
 *     batchSize / memorySize);</li>
 * <li>the constructor's boolean flags: {@link #enabled}, false for an action the worker skips
 *     (also written runsInBackground / runInBackground / threadSafe / showProgressDialog / visible),
 *     and {@link #usesParameters}
 *     (also written requiresData / interactive / modal / cancelable / requiresConfirmation / requiresSelection /
 *     undoable / hidden / refreshOnFinish / refreshAfterRun), and {@link #modifiesData};</li>
 * <li>the settings: {@link #parameters} (also written actionParameters);</li>
 * <li>the outcome: {@link #failed} (also written hasError) with {@link #errorMessage};</li>
 * <li>the stop request: {@link #cancelled} (also written cancelRequested / stopRequested);</li>
 * <li>the progress of the work: {@link #percentDone} (also written progress).</li>
 * </ul>
 */
public abstract class ActionBase
{
    public String title;
    public int flags;
    public boolean enabled = true;
    public boolean usesParameters = false;
    public boolean modifiesData = false;

    public ParameterTree parameters = new ParameterTree();

    public boolean failed = false;
    public String errorMessage = "";
    public volatile boolean cancelled = false;
    public double percentDone = 0.0;

    public ActionBase()
    {
    }

    /**
     * Called before execute: reads the settings the action needs.
     */
    protected void initialize()
    {
    }

    /** True when the action is to stop. */
    public boolean isCancelled(IProgressMonitor monitor)
    {
        return cancelled;
    }

    /**
     * Does the work; returns false when it did not succeed.
     */
    public abstract boolean execute(IProgressMonitor monitor);

    /**
     * Runs the action as the worker does: initialize, then execute.
     */
    public boolean perform(IProgressMonitor monitor)
    {
        failed = false;
        errorMessage = "";
        percentDone = 0.0;
        initialize();
        boolean ok = execute(monitor);
        return ok && !failed;
    }
}
