/*
 * Runs the queued actions of one ActionManager in order on a daemon thread, passing itself to each
 * one as the progress monitor. It keeps message, state and time arrays per row, which the table
 * model reads. setActionManager must come before startWork, because it sizes those arrays to the
 * queue and run indexes them by queue position. Progress reports go both to the shared
 * ActionStatus and to the running action's row. isFinished turns true once run exits, even after
 * an exception.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * The thread that runs the actions of an ActionManager one after the other,
 * keeping a row (action, message, status, time) for each and the status of the running one.
 */
public class ActionWorker extends Thread implements IProgressMonitor
{
    public final int actionColumn = 0;
    public final int messageColumn = 1;
    public final int statusColumn = 2;
    public final int timeColumn = 3;

    protected static final String[] columnNames = { "Action", "Message", "Status", "Time" };
    protected static final String waitingText = "Waiting";
    protected static final String runningText = "Running";
    protected static final String doneText = "Done";
    protected static final String failedText = "Failed";
    protected static final String cancelledText = "Cancelled";

    protected ActionManager actionManager = new ActionManager();
    protected ActionStatus status = new ActionStatus();
    protected ActionBase currentAction;
    protected int currentRow = -1;
    protected String[] messages = new String[0];
    protected String[] states = new String[0];
    protected String[] times = new String[0];
    protected volatile boolean stopRequested = false;
    protected volatile boolean finished = false;

    /**
     * The row count comes from the states array, so the table shows as many rows as
     * setActionManager sized, not the queue's current count.
     */
    protected AbstractTableModel tableModel = new AbstractTableModel()
    {
        @Override
        public int getRowCount()
        {
            return states.length;
        }

        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            if (column == actionColumn)
                return actionManager.getAction(row).title;
            if (column == messageColumn)
                return messages[row];
            if (column == statusColumn)
                return states[row];
            return times[row];
        }
    };

    public ActionWorker()
    {
        // As a daemon, a worker that is still running does not keep the JVM alive at exit.
        setDaemon(true);
    }

    public void setActionManager(ActionManager manager)
    {
        actionManager = manager;
        int count = manager.getActionCount();
        messages = new String[count];
        states = new String[count];
        times = new String[count];
        // Every row starts as Waiting with an empty message and time; disabled actions keep this
        // state because run skips them.
        for (int i = 0; i < count; i++)
        {
            messages[i] = "";
            states[i] = waitingText;
            times[i] = "";
        }
        status.setTableChanged(true);
    }

    public void startWork()
    {
        start();
    }

    @Override
    public void run()
    {
        try
        {
            // stopRequested is checked only before each action, so requestStop lets the running
            // action finish but starts none after it.
            for (int i = 0; i < actionManager.getActionCount() && !stopRequested; i++)
            {
                ActionBase action = actionManager.getAction(i);
                if (!action.enabled)
                    continue;
                currentRow = i;
                currentAction = action;
                states[i] = runningText;
                status.begin(action.title);
                boolean ok;
                try
                {
                    // perform resets the action's outcome, then runs initialize and execute. An
                    // exception from either is caught here and recorded as a failure, so the
                    // remaining actions still run.
                    ok = action.perform(this);
                }
                catch (Exception e)
                {
                    ExceptionMonitor.add(e);
                    action.failed = true;
                    action.errorMessage = e.getMessage();
                    ok = false;
                }
                // Cancellation wins over the result: an aborted action shows Cancelled whether
                // execute returned true or false.
                if (action.cancelled)
                    states[i] = cancelledText;
                else
                    states[i] = ok ? doneText : failedText;
                // A message set through setMessage_Level1 stays in the row unless the action ends
                // with a non-empty error message.
                if (action.errorMessage != null && action.errorMessage.length() > 0)
                    messages[i] = action.errorMessage;
                // Measured from status.begin for this action, not from the start of the whole run.
                times[i] = ActionStatus.formatTime(status.elapsedMillis());
                status.setTableChanged(true);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally
        {
            // Runs even when the loop throws, so a caller polling isFinished does not wait
            // forever.
            currentAction = null;
            finished = true;
        }
    }

    /** The running action finishes; the ones after it are not started. */
    public void requestStop()
    {
        stopRequested = true;
    }

    /** The running action is asked to stop at once, and the ones after it are not started. */
    public void abort()
    {
        stopRequested = true;
        // Read once into a local because run may set currentAction to null between the check and
        // the assignment.
        ActionBase action = currentAction;
        if (action != null)
            action.cancelled = true;
        // interrupt wakes the thread if the action is blocked in a sleep or wait; actions that
        // only poll cancelled see the flag instead.
        interrupt();
    }

    public boolean isFinished()
    {
        return finished;
    }

    public ActionStatus getStatus()
    {
        return status;
    }

    public AbstractTableModel getTableModel()
    {
        return tableModel;
    }

    @Override
    public void setMessage_Level1(String message)
    {
        status.setText(0, message);
        // currentRow is not reset after run, so a message arriving later lands in the last row
        // that ran.
        if (currentRow >= 0 && message != null)
        {
            messages[currentRow] = message;
            status.setTableChanged(true);
        }
    }

    @Override
    public void setMessage_Level2(String message)
    {
        status.setText(2, message);
    }

    @Override
    public void setPercentDone(double percent)
    {
        status.setPercentDone(percent);
        ActionBase action = currentAction;
        if (action != null)
            action.percentDone = percent;
    }
}
