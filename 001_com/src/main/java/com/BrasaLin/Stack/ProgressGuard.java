package com.BrasaLin.Stack;

import java.util.ArrayList;

/**
 * A stacked trace source under a key: the stacks (mean traces) built so far, each with its fold. The moveout
 * analysis compares gathers with it.
 */
public class ProgressGuard
{
	public final String key;
	public final ArrayList<float[]> stacks = new ArrayList<float[]>();
	public final ArrayList<Integer> folds = new ArrayList<Integer>();

	public ProgressGuard(String key)
	{
		this.key = key;
	}
}
