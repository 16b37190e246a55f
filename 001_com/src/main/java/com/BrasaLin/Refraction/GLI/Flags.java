package com.BrasaLin.Refraction.GLI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GLI statics solutions of the project: for each solution a static (s) per shot and per receiver index.
 * Solutions are numbered from 1; select makes one current, and shiftFor gives its static of a trace.
 */
public class Flags
{
	public static class Solution
	{
		public final HashMap<Integer, Double> shotStatics = new HashMap<Integer, Double>();
		public final HashMap<Integer, Double> receiverStatics = new HashMap<Integer, Double>();
	}

	public final ArrayList<Solution> solutions = new ArrayList<Solution>();
	protected boolean loaded = false;
	protected int selected = 1;

	public boolean isLoaded()
	{
		return loaded;
	}

	/** Marks the solutions as read: they are kept in memory by the GLI computation that makes them. */
	public void load()
	{
		loaded = true;
	}

	public int count()
	{
		return solutions.size();
	}

	public void select(int index)
	{
		selected = index;
	}

	/** The name the solutions are kept under. */
	public String name;

	public void setName(String value)
	{
		name = value;
	}

	// Obfuscator residue: the GLI layer models' loops run in full while isEnabled is false and isAlternateEnabled true.
	protected static boolean enabledFlag = false;

	public static boolean isEnabled()
	{
		return enabledFlag;
	}

	public static void setEnabled(boolean value)
	{
		enabledFlag = value;
	}

	public static boolean isAlternateEnabled()
	{
		return true;
	}

	/** The current solution's static (s) of a trace from the shot to the receiver. */
	public double shiftFor(int shot, int receiver)
	{
		Solution s = solutions.get(selected - 1);
		return s.shotStatics.getOrDefault(shot, 0.0) + s.receiverStatics.getOrDefault(receiver, 0.0);
	}
}
