package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * A processing sequence: an ordered list of workers. An interactive sequence runs its enabled workers on one
 * ensemble with work; a processing sequence is run by a SequenceAction, its first worker being the source.
 * The sequence listens to its workers and tells its own listeners (the panels) when one changed, with the
 * sequence as sender and the changed worker as data; state says what the listeners should do.
 */
public class EnsembleWorker_Sequence extends GenericObjectListener implements GenericObjectListener.Listener
{
	public enum SequenceType
	{
		Processing, Interactive
	}

	public enum MessageType
	{
		SequenceModified
	}

	/** What the last change asks of the listeners. */
	public static class State
	{
		public Object changedWorker;
		public boolean rerunRequested;
		public boolean rebuildRequested;
	}

	public final SequenceType sequenceType;
	public final State state = new State();
	/** Set while the sequence is read from a file: changes are not passed on. */
	public boolean loading = false;

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected int selectedIndex = -1;
	protected boolean dirty = false;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		sequenceType = type;
	}

	public SequenceType getType()
	{
		return sequenceType;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void add(EnsembleWorker_Base worker)
	{
		insert(workers.size(), worker);
	}

	public void insert(int index, EnsembleWorker_Base worker)
	{
		workers.add(index, worker);
		worker.addListener(this);
		worker.sequence = this;
		selectedIndex = index;
		modified(worker);
	}

	public EnsembleWorker_Base remove(int index)
	{
		EnsembleWorker_Base worker = workers.remove(index);
		selectedIndex = Math.min(index, workers.size() - 1);
		modified(null);
		return worker;
	}

	/** Moves the worker at index by offset places, when it stays inside the list. */
	public void move(int index, int offset)
	{
		int target = index + offset;
		if (index < 0 || index >= workers.size() || target < 0 || target >= workers.size())
			return;
		workers.add(target, workers.remove(index));
		selectedIndex = target;
		modified(null);
	}

	public void clear()
	{
		workers.clear();
		selectedIndex = -1;
		dirty = true;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index)
	{
		selectedIndex = Math.min(index, workers.size() - 1);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean value)
	{
		dirty = value;
	}

	/** Tells the listeners that the sequence changed. */
	public void emit(MessageType type, Object data)
	{
		broadcast(this, data);
	}

	protected void modified(Object changedWorker)
	{
		dirty = true;
		state.changedWorker = changedWorker;
		state.rerunRequested = true;
		state.rebuildRequested = true;
		if (!loading)
			emit(MessageType.SequenceModified, changedWorker);
	}

	/** A worker of the sequence changed its parameters. */
	public void handleGenericObjectListener(Object sender, Object data)
	{
		if (workers.contains(sender))
			modified(sender);
	}

	/** Each worker takes its parameters from its editor widget. */
	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : new ArrayList<EnsembleWorker_Base>(workers))
			worker.getParametersFromWidget();
	}

	/** Runs the enabled workers on the ensemble in turn, each on the first output of the one before. */
	public Ensemble work(Ensemble ensemble)
	{
		try
		{
			for (EnsembleWorker_Base worker : new ArrayList<EnsembleWorker_Base>(workers))
			{
				if (!worker.enabled || ensemble == null)
					continue;
				worker.performWork(ensemble);
				if (worker.outputCount() > 0)
					ensemble = worker.output(0);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
		return ensemble;
	}
}
