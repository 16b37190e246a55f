package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * The project's stacks by key (the session's stack parameters) and the views that show them: listeners hear when
 * a stack was loaded or changed.
 */
public class StackManager extends StackParameters
{
	public enum Change { Loaded, Changed }

	public interface Listener
	{
		void stackChanged(String key, Change data);
	}

	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	public void addListener(Listener listener)
	{
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	/** The stack of that key, made when missing. */
	public ProgressGuard getStack(String key)
	{
		return getGuard(key);
	}

	/** The project's default stack (the first). */
	public ProgressGuard getProgressGuard()
	{
		return getGuard(getKeys().get(0));
	}

	public void fireLoaded(String key)
	{
		fire(key, Change.Loaded);
	}

	public void fireChanged(String key)
	{
		fire(key, Change.Changed);
	}

	protected void fire(String key, Change change)
	{
		for (Listener listener : new ArrayList<Listener>(listeners))
			try
			{
				listener.stackChanged(key, change);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
	}
}
