package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The picking state shared by the refraction panels and the picker workers: the event picks are put on, the
 * edit mode of the panels, and whether changes repick at once. Listeners hear of each change.
 */
public class RefractionController
{
	public enum EditMode
	{
		Pick, ControlPointAdd, ControlPointKill, ControlPointSelect
	}

	protected static RefractionController instance;

	public boolean enabled = true;
	public boolean ready = true;
	public boolean autoRepick = false;
	public EditMode mode = EditMode.Pick;
	protected EventType eventType = EventType.Peak;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public static RefractionController getInstance()
	{
		if (instance == null)
			instance = new RefractionController();
		return instance;
	}

	public static RefractionController instance()
	{
		return getInstance();
	}

	public EventType getEventType()
	{
		return eventType;
	}

	public void setEventType(EventType type)
	{
		eventType = type;
		listeners.broadcast(this, type);
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	public GenericObjectListener getBroadcaster()
	{
		return listeners;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// Picking on an ensemble view, whose traces lie at their indices: the pick written is the first pick the
	// ensemble shows (its pick plot data), in the header entry of that name.

	/** The header of the ensemble's first pick shown; -1 when it shows none or lacks the entry. */
	public static int pickHeader(com.SoldeBex.Ensemble.Ensemble e)
	{
		if (e == null || e.pickPlotData().picks.isEmpty())
			return -1;
		String name = e.pickPlotData().picks.get(0).name;
		com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = e.dictionary();
		for (int i = 0; i < d.size(); i++)
			if (com.SoldeBex.Ensemble.EnsembleHeaderDictionary.same(d.getEntry(i).column, name))
				return d.getEntry(i).index;
		return -1;
	}

	/** Picks the traces under the line drawn (each at the line's time at its index) into the target. True when one was picked. */
	public boolean applyPick(com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler handler, com.SoldeBex.Ensemble.Ensemble source,
			com.SoldeBex.Ensemble.Ensemble target) throws Exception
	{
		int header = pickHeader(target);
		if (header < 0 || handler.getPointCount() < 2)
			return false;
		boolean picked = false;
		for (int k = 1; k < handler.getPointCount(); k++)
		{
			double x0 = handler.getX(k - 1), x1 = handler.getX(k), y0 = handler.getY(k - 1), y1 = handler.getY(k);
			for (int t = (int) Math.ceil(Math.min(x0, x1)); t <= Math.floor(Math.max(x0, x1)) && t < target.traceCount(); t++)
			{
				if (t < 0)
					continue;
				double time = x1 == x0 ? y0 : y0 + (y1 - y0) * (t - x0) / (x1 - x0);
				target.trace(t).header().putDouble(header, time);
				picked = true;
			}
		}
		if (picked)
			listeners.broadcast(this, target);
		return picked;
	}

	/** The keys of the edit modes (A add, K kill, S select control points, P pick), without modifiers. True when the key was one. */
	public boolean handleKeyCommand(com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler handler)
	{
		if (handler.modifierDown)
			return false;
		EditMode next;
		switch (handler.keyCode)
		{
			case java.awt.event.KeyEvent.VK_A: next = EditMode.ControlPointAdd; break;
			case java.awt.event.KeyEvent.VK_K: next = EditMode.ControlPointKill; break;
			case java.awt.event.KeyEvent.VK_S: next = EditMode.ControlPointSelect; break;
			case java.awt.event.KeyEvent.VK_P: next = EditMode.Pick; break;
			default: return false;
		}
		mode = next;
		listeners.broadcast(this, next);
		return true;
	}

	/**
	 * Picks the trace nearest the mouse at the mouse time into the target (ready and enabled). With snap the pick
	 * moves to the largest absolute sample within 20 samples of it. True when a pick was written.
	 */
	public boolean pickFromClick(com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler handler, com.SoldeBex.Ensemble.Ensemble source,
			com.SoldeBex.Ensemble.Ensemble target, com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence worker, boolean snap, int layer, boolean notify) throws Exception
	{
		int header = pickHeader(target);
		int t = (int) Math.round(handler.worldX);
		if (!enabled || !ready || header < 0 || t < 0 || t >= target.traceCount())
			return false;
		double time = handler.worldY;
		com.SoldeBex.Ensemble.EnsembleTrace trace = target.trace(t);
		if (snap && trace.data().length() > 0)
		{
			float dt = trace.data().getSampleInterval();
			double first = trace.data().getFirstSampleCoord_WithShifts();
			int centre = (int) Math.round((time - first) / dt), best = -1;
			for (int i = Math.max(0, centre - 20); i <= Math.min(trace.data().length() - 1, centre + 20); i++)
				if (best < 0 || Math.abs(trace.data().getSample(i)) > Math.abs(trace.data().getSample(best)))
					best = i;
			if (best >= 0)
				time = first + best * dt;
		}
		trace.header().putDouble(header, time);
		if (notify)
			listeners.broadcast(this, target);
		return true;
	}
}
