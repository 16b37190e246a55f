/*
 * Delivers enum-named messages, each with two free arguments, to registered listeners through one
 * lazily created shared instance. addListener ignores null and a listener already held. broadcast
 * first drops references whose listener has been collected and copies the live listeners while
 * holding the instance lock. It then calls each listener outside that lock, so the lock is not
 * held while listener code runs. It hands any exception a listener throws to ExceptionMonitor, so
 * the remaining listeners still get the message.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The program-wide message bus: panels and workers register as listeners and are told of each message broadcast,
 * with its two arguments (mostly the sender and a value). Listeners are held weakly.
 */
public class Messenger
{
	public enum Message
	{
		ColumnsModified, EikonalModelChanged, HvaComputed, MoveoutTrendModified, PickColumnAdded, PicksChanged,
		ProfileSemblanceRecomputed, ProjectPolygonModified, ProjectVersionChanged, Rebinned, ReceiverGeometryChanged,
		ReceiverKilled, ShotGeometryChanged, ShotKilled, TomoVNSModelChanged, TraceTableReloaded,
		UpdateBranchOptionChanged, UpholeModelChanged,
		ShotSelected, ReceiverSelected, Bin2DSelected, Bin3DSelected, ReloadAllGathers
	}

	public interface Listener
	{
		void handleMessenger(Message message, Object first, Object second);
	}

	protected static Messenger instance;

	protected final ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	public static synchronized Messenger singleton()
	{
		if(instance == null)
			instance = new Messenger();
		return instance;
	}

	public synchronized void addListener(Listener listener)
	{
		if(listener == null)
			return;
		// Compares by identity, so a listener registered twice is still told only once per
		// broadcast.
		for(WeakReference<Listener> w : listeners)
			if(w.get() == listener)
				return;
		listeners.add(new WeakReference<Listener>(listener));
	}

	/** Tells every listener (in the order they registered) of the message. */
	public static void broadcast(Message message, Object first, Object second)
	{
		ArrayList<Listener> current = new ArrayList<Listener>();
		Messenger m = singleton();
		synchronized(m)
		{
			// Walks backwards so that removing entry i does not shift the entries still to be
			// checked.
			for(int i = m.listeners.size() - 1; i >= 0; i--)
				if(m.listeners.get(i).get() == null)
					m.listeners.remove(i);
			for(WeakReference<Listener> w : m.listeners)
				current.add(w.get());
		}
		for(Listener l : current)
		{
			try
			{
				// A listener collected between the pruning loop and the copy is copied as null, so
				// it is skipped here.
				if(l != null)
					l.handleMessenger(message, first, second);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	public static void broadcastShotSelected(Object sender, int shot) { broadcast(Message.ShotSelected, sender, shot); }

	public static void broadcastReceiverSelected(Object sender, int receiver) { broadcast(Message.ReceiverSelected, sender, receiver); }

	public static void broadcastBin2DSelected(Object sender, int bin) { broadcast(Message.Bin2DSelected, sender, bin); }

	/**
	 * Both bin indices travel together as one int array in the second argument, e.g. bin (3, 7) as
	 * {3, 7}.
	 */
	public static void broadcastBin3DSelected(Object sender, int binX, int binY) { broadcast(Message.Bin3DSelected, sender, new int[] { binX, binY }); }

	public static void broadcastReloadAllGathers(Object sender) { broadcast(Message.ReloadAllGathers, sender, null); }
}
