package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinGeometry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The moveout corrections of the hybrid GLI / delay-time solution, per shot and per receiver (ms): an
 * inverse-distance and a Theil-Unger correction for the first and for the second refractor. They belong to the chosen
 * hybrid project (setProject), a subfolder of the project's folder that also holds the project's model depth and
 * its analyses, the maps HybridGliAction computes.
 */
public class HybridGliGather
{
	/** The delay-time layer tables the gather's traces are assigned to (the session's). */
	public com.BrasaLin.Refraction.DelayTime.DelayTimeModel getDelayTimeModel()
	{
		return com.BrasaLin.Refraction.RefractionSession2.getInstance().getDelayTables();
	}

	public static final int INVERSE_DISTANCE = 0, THEIL_UNGER = 1, INVERSE_DISTANCE_SECOND = 2, THEIL_UNGER_SECOND = 3;

	public final HashMap<Integer, double[]> shotCorrections = new HashMap<Integer, double[]>();
	public final HashMap<Integer, double[]> receiverCorrections = new HashMap<Integer, double[]>();

	/** Shifts each trace up by the sum of the chosen corrections of its shot and receiver. */
	public void applyTimeShifts(Ensemble e, boolean inverseDistance, boolean theilUnger, boolean inverseDistanceSecond,
			boolean theilUngerSecond) throws Exception
	{
		boolean[] use = { inverseDistance, theilUnger, inverseDistanceSecond, theilUngerSecond };
		int shotId = e.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		int receiverId = e.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
		for (int t = 0; t < e.traceCount(); t++)
		{
			EnsembleTrace trace = e.trace(t);
			double[] s = shotId < 0 ? null : shotCorrections.get(trace.header().getInt(shotId));
			double[] r = receiverId < 0 ? null : receiverCorrections.get(trace.header().getInt(receiverId));
			double shift = 0.0;
			for (int k = 0; k < use.length; k++)
				if (use[k])
					shift += (s == null ? 0.0 : s[k]) + (r == null ? 0.0 : r[k]);
			trace.data().addShiftToFirstSampleCoord((float) -shift);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// The hybrid GLI / delay-time projects: each a subfolder of the project's folder holding its depth, its corrections
	// and its analyses (maps of the solution, one file each).

	protected static final String DEPTH_FILE = "depth.txt", CORRECTIONS_FILE = "corrections.bin", MAP_SUFFIX = ".map";

	protected String projectName;
	protected double depth = 3000.0;

	/** The hybrid project last chosen; null before any. */
	public String getPreferredName()
	{
		return projectName;
	}

	public double getDepth()
	{
		return depth;
	}

	/** The folder of the chosen hybrid project, ending with a separator. */
	public String getProjectFolder()
	{
		return com.BrasaLin.Refraction.RefractionSession2.getInstance().directory(projectName);
	}

	/**
	 * Chooses the hybrid project of that name, loading its corrections; a depth other than -9999 is the new project's
	 * model depth, kept in its folder (which is made), -9999 keeps the depth stored there.
	 */
	public void setProject(String name, double depth) throws Exception
	{
		projectName = name;
		shotCorrections.clear();
		receiverCorrections.clear();
		File depthFile = new File(getProjectFolder(), DEPTH_FILE);
		if (depth != -9999.0)
		{
			this.depth = depth;
			depthFile.getParentFile().mkdirs();
			Files.writeString(depthFile.toPath(), Double.toString(depth));
		}
		else if (depthFile.isFile())
			this.depth = Double.parseDouble(Files.readString(depthFile.toPath()).trim());
		File corrections = new File(getProjectFolder(), CORRECTIONS_FILE);
		if (corrections.isFile())
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(corrections)))
			{
				shotCorrections.putAll((HashMap<Integer, double[]>) in.readObject());
				receiverCorrections.putAll((HashMap<Integer, double[]>) in.readObject());
			}
	}

	/** Keeps the corrections in the chosen project's folder. */
	public void saveCorrections() throws Exception
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getProjectFolder(), CORRECTIONS_FILE))))
		{
			out.writeObject(shotCorrections);
			out.writeObject(receiverCorrections);
		}
	}

	/** The names of the chosen project's analyses, sorted. */
	public ArrayList<String> getNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		String[] files = projectName == null ? null : new File(getProjectFolder()).list();
		for (String file : files == null ? new String[0] : files)
			if (file.endsWith(MAP_SUFFIX))
				names.add(file.substring(0, file.length() - MAP_SUFFIX.length()));
		Collections.sort(names);
		return names;
	}

	/** The analysis of that name of the chosen project; null when there is none. */
	public BinGeometry getGeometry(String name)
	{
		File file = new File(getProjectFolder(), name + MAP_SUFFIX);
		if (projectName == null || !file.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return (BinGeometry) in.readObject();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Keeps an analysis in the chosen project's folder. */
	public void putGeometry(String name, BinGeometry map) throws Exception
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getProjectFolder(), name + MAP_SUFFIX))))
		{
			out.writeObject(map);
		}
	}
}
