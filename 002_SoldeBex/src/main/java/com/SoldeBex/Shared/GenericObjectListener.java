/*
 * Keeps weakly referenced listeners and passes a pair of objects to each live one on broadcast.
 * The list does not keep listeners alive, so a caller must hold its own reference or the listener
 * is dropped once collected. A static int state that stays 0 unless setState is called is read at
 * the start of broadcast and addListener and ends them early when it is nonzero.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenericObjectListener
{

    /**
     * At first initialization state still holds its default 0, so verifyState returns 92 and
     * setState(16) is skipped.
     */
    static 
    {
        int i = verifyState();
        if(i == 0)
            setState(16);
    }

    public GenericObjectListener()
    {
        listeners = new ArrayList<WeakReference<Listener>>();
    }

    public void broadcast(Object object1, Object object2)
    {
        int i = getState();
        try
        {
            // Walk backwards so listeners that were garbage collected can be removed in place
            for(int index = listeners.size() - 1; index >= 0; index--)
                try
                {
                    WeakReference<Listener> weakReference = listeners.get(index);
                    Listener listener = weakReference.get();
                    try
                    {
                        if(i != 0)
                            break;
                        // Listeners run from the most recently added to the first. If a handler
                        // throws, the outer catch logs the exception and the lower-index listeners
                        // are not called.
                        if(listener != null)
                            listener.handleGenericObjectListener(object1, object2);
                        else
                            listeners.remove(index);
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }
                    if(i != 0)
                        break;
                }
                catch(Exception ex1)
                {
                    throw wrapException(ex1);
                }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void addListener(Listener listener)
    {
        int i = getState();
        try
        {
            if(listener == null)
                return;
            for(WeakReference<Listener> w : listeners)
            {
                Listener l = w.get();
                try
                {
                    // A cleared reference gives null, which equals treats as different, so stale
                    // entries never block an add. With a nonzero state the method returns at the
                    // first entry, so a listener is added only to an empty list.
                    boolean equals = listener.equals(l);
                    if(i != 0)
                        return;
                    if(equals)
                        return;
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
                if(i != 0)
                    break;
            }
            listeners.add(new WeakReference<Listener>(listener));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void removeAllListeners()
    {
        listeners.clear();
    }

    public static void setState(int i1)
    {
        state = i1;
    }

    public static int getState()
    {
        return state;
    }

    public static int verifyState()
    {
        if(getState() == 0)
            return 92;
        else
            return 0;
    }

    private static Exception wrapException(Exception pX)
    {
        return pX;
    }

    protected ArrayList<WeakReference<Listener>> listeners;
    private static int state;

    public interface Listener
    {
        /**
         * Receives both objects exactly as they were passed to broadcast.
         */
        void handleGenericObjectListener(Object object1, Object object2);
    }

}
