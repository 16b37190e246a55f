package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Refraction.RefractionSession2;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The GLI statics solutions of the project: for each solution a static (s) per shot and per receiver index.
 * Solutions are numbered from 1; select makes one current, and shiftFor gives its static of a trace.
 * The project keeps each solution in the folder of its name under its GLI folder, as a shot and a receiver
 * table file (station ID and static).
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

	/** The project's folder of GLI solutions. */
	public static String folder()
	{
		return RefractionSession2.getInstance().directory("GLI");
	}

	/** Reads the project's solutions, in the order of their names. */
	public void load() throws Exception
	{
		solutions.clear();
		for (String path : Tools_FileSystem.subdirectories(folder(), true))
		{
			Solution s = new Solution();
			read(s.shotStatics, RefractionSession2.tableFile(path, Tools_Ensemble.SHOT));
			read(s.receiverStatics, RefractionSession2.tableFile(path, Tools_Ensemble.RECEIVER));
			solutions.add(s);
		}
		loaded = true;
	}

	/** Writes the last solution into the project under the name. */
	public void save() throws Exception
	{
		String path = Tools_FileSystem.confirmSubDirectoryExists(folder(), name);
		Solution s = solutions.get(solutions.size() - 1);
		write(s.shotStatics, RefractionSession2.tableFile(path, Tools_Ensemble.SHOT));
		write(s.receiverStatics, RefractionSession2.tableFile(path, Tools_Ensemble.RECEIVER));
	}

	protected static void write(HashMap<Integer, Double> statics, String file) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.column_append(Tools_Ensemble.ID, DataType.Int);
		table.column_append("Static", DataType.Double);
		for (Map.Entry<Integer, Double> e : statics.entrySet())
		{
			int row = table.row_increment();
			table.putInt(row, 0, e.getKey());
			table.putDouble(row, 1, e.getValue());
		}
		table.saveBinary(file);
	}

	protected static void read(HashMap<Integer, Double> statics, String file) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.readBinary(file);
		for (int row = 0; row < table.row_count(); row++)
			statics.put(table.getInt(row, 0), table.getDouble(row, 1));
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
