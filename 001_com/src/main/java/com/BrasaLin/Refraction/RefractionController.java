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
}
