package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Action.ProgressDialog;

import java.util.ArrayList;

/**
 * The queue of actions that an ActionWorker runs one after the other.
 */
public class ActionManager
{
    protected ArrayList<ActionBase> actions = new ArrayList<ActionBase>();

    public ActionManager()
    {
    }

    public void add(ActionBase action)
    {
        if (action != null)
            actions.add(action);
    }

    public void addAction(ActionBase action)
    {
        add(action);
    }

    public void clear()
    {
        actions.clear();
    }

    public int getActionCount()
    {
        return actions.size();
    }

    public ActionBase getAction(int index)
    {
        return actions.get(index);
    }

    /**
     * Runs the one action now, showing its progress; returns when it is done.
     */
    public void execute(ActionBase action)
    {
        try
        {
            clear();
            add(action);
            new ProgressDialog(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
