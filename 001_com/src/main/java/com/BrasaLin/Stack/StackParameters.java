package com.BrasaLin.Stack;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The stacks of the project by key; there is always the project's default stack. */
public class StackParameters
{
	protected LinkedHashMap<String, ProgressGuard> stacks = new LinkedHashMap<String, ProgressGuard>();

	public StackParameters()
	{
		getGuard("");
	}

	public ArrayList<String> getKeys()
	{
		return new ArrayList<String>(stacks.keySet());
	}

	/** The stack of that key, made when missing. */
	public ProgressGuard getGuard(String key)
	{
		return stacks.computeIfAbsent(key, ProgressGuard::new);
	}

	/** The trace grid import's names: the keys of the stacks, and the stack of a key that it reads its traces from. */
	public ArrayList<String> stackerNames() { return getKeys(); }
	public ProgressGuard createStacker(String key) { return getGuard(key); }
}
