package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;

/**
 * An index of a trace table over one integer column (the shot or the receiver): for each value of the
 * column, the rows holding it. Built in two passes (count, then fill) like TraceTable_TwoColumnIndexer and
 * kept in a file beside the trace table, so that reopening the table finds it valid.
 */
public class TraceTable_SingleColumnIndexer
{
	protected static final int MAGIC = 434325;

	protected String filePath;
	protected LinkedHashMap<Integer, int[]> entries = new LinkedHashMap<Integer, int[]>();
	protected LinkedHashMap<Integer, Integer> filled = new LinkedHashMap<Integer, Integer>();
	protected int expectedTotal = 0;
	protected boolean valid = false;

	public boolean valid() { return valid; }

	/** The index of the column in the folder; valid when its file was written before. */
	public TraceTable_SingleColumnIndexer(String baseName, String keyPart) throws Exception
	{
		filePath = fileName(baseName, keyPart);
		try
		{
			if (Tools_FileSystem.exists_file(filePath))
			{
				readEntries();
				valid = true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			clear();
		}
	}

	/** The index file of the column in the folder (a null column name is a name like any other). */
	public static String fileName(String baseName, String keyPart)
	{
		return new java.io.File(baseName, "index_" + keyPart + ".idx").getPath();
	}

	public void clear() throws Exception
	{
		entries.clear();
		filled.clear();
		Tools_FileSystem.deleteFile(filePath);
		valid = false;
	}

	protected void readEntries() throws Exception
	{
		entries.clear();
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath))))
		{
			if (in.readInt() != MAGIC)
				throw new Exception("Not an index file: " + filePath);
			int count = in.readInt();
			for (int i = 0; i < count; i++)
			{
				int key = in.readInt();
				int[] rows = new int[in.readInt()];
				for (int r = 0; r < rows.length; r++)
					rows[r] = in.readInt();
				entries.put(key, rows);
			}
		}
	}

	/** Appends the rows of the value to the output from the position; returns the position after them. */
	public int get(int key, int outputPosition, Column_Abstract output) throws Exception
	{
		int[] rows = entries.get(key);
		if (rows == null)
			return outputPosition;
		for (int row : rows)
			output.putLong(outputPosition++, row);
		return outputPosition;
	}

	public void prepare_FirstPass(int rowCount) throws Exception
	{
		clear();
		expectedTotal = rowCount;
	}

	public void add_FirstPass(int key)
	{
		Integer count = filled.get(key);
		filled.put(key, count == null ? 1 : count + 1);
	}

	public void prepare_SecondPass()
	{
		entries.clear();
		for (java.util.Map.Entry<Integer, Integer> e : filled.entrySet())
			entries.put(e.getKey(), new int[e.getValue()]);
		filled.clear();
	}

	public void add_SecondPass(int key, int row) throws Exception
	{
		int[] rows = entries.get(key);
		Integer count = filled.get(key);
		int at = count == null ? 0 : count;
		if (rows == null || at >= rows.length)
			throw new Exception("The index changed between its passes: " + key);
		rows[at] = row;
		filled.put(key, at + 1);
	}

	/** Checks that every row was placed and writes the index file. */
	public void finished_SecondPass() throws Exception
	{
		int total = 0;
		for (int[] rows : entries.values())
			total += rows.length;
		if (total != expectedTotal)
			throw new Exception("The index holds " + total + " of " + expectedTotal + " rows");
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath))))
		{
			out.writeInt(MAGIC);
			out.writeInt(entries.size());
			for (java.util.Map.Entry<Integer, int[]> e : entries.entrySet())
			{
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				for (int row : e.getValue())
					out.writeInt(row);
			}
		}
		filled.clear();
		valid = true;
	}
}
