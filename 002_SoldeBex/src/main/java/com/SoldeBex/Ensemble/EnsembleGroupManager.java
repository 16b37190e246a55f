package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Splits an ensemble into groups of traces that share an integer header value (a shot, a receiver, a bin).
 * Each group is an ensemble over the same trace objects and dictionary, so work on a group changes the parent.
 */
public class EnsembleGroupManager
{
	public static class GroupInfo
	{
		public long key;
		public Ensemble ensemble;
	}

	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	protected Ensemble parent;

	public void setParentEnsemble(Ensemble ensemble)
	{
		parent = ensemble;
		groups.clear();
	}

	/** One group of all the traces. */
	public void prepareNoGrouping()
	{
		groups.clear();
		GroupInfo group = new GroupInfo();
		group.ensemble = new Ensemble(parent.dictionary());
		group.ensemble.traces.addAll(parent.traces);
		groups.add(group);
	}

	/** Groups of size traces in their order (the last one may hold fewer); the key is the group's number. */
	public void prepareGroupsBasedOnCount(int size)
	{
		groups.clear();
		for (int t = 0; t < parent.traces.size(); t++)
		{
			if (t % Math.max(1, size) == 0)
			{
				GroupInfo group = new GroupInfo();
				group.key = groups.size();
				group.ensemble = new Ensemble(parent.dictionary());
				groups.add(group);
			}
			groups.get(groups.size() - 1).ensemble.traces.add(parent.traces.get(t));
		}
	}

	/** Makes one group per value of the header entry, in increasing order; all traces form one group without it. */
	public void prepareGroupsBasedOnInteger(String table, String column)
	{
		groups.clear();
		try
		{
			int index = parent.dictionary().getEntryIndex(table, column);
			TreeMap<Long, GroupInfo> byKey = new TreeMap<Long, GroupInfo>();
			for (EnsembleTrace trace : parent.traces)
			{
				long key = index < 0 ? 0 : trace.header().getLong(index);
				GroupInfo group = byKey.get(key);
				if (group == null)
				{
					group = new GroupInfo();
					group.key = key;
					group.ensemble = new Ensemble(parent.dictionary());
					byKey.put(key, group);
				}
				group.ensemble.traces.add(trace);
			}
			groups.addAll(byKey.values());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
