/*
 * Queues two actions, each of which reports 50 percent and records its name, then constructs a
 * ProgressDialog for the manager. The assertion made right after the constructor expects both
 * actions to have run, in the order they were added.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ProgressDialogTest
{
    @Test
    public void runsTheQueuedActionsInOrderBeforeItReturns()
    {
        List<String> done = Collections.synchronizedList(new ArrayList<String>());
        ActionManager manager = new ActionManager();
        for (String name : new String[] { "first", "second" })
        {
            manager.addAction(new ActionBase()
            {
                @Override
                public boolean execute(IProgressMonitor monitor)
                {
                    monitor.setPercentDone(50.0);
                    done.add(name);
                    return true;
                }
            });
        }

        new ProgressDialog(manager);

        assertEquals(List.of("first", "second"), done);
    }
}
