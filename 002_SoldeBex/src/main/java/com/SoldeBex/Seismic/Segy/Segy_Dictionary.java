package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Where the values of a SEG-Y trace header go: each entry reads a value at a byte position (0 based) of the
 * 240-byte trace header and stores it under a table and column of the ensemble's header dictionary. The
 * dictionary is kept in a text file, one entry a line.
 */
public class Segy_Dictionary
{
	public static final String FILE_EXTENSION = ".segydict";
	public static final String[] EXTENSIONS = { "segydict" };

	/** What is done to a value after it is read: Multiply and Divide use the entry's length as the factor. */
	public enum Modification
	{
		None("None"), Multiply("Multiply"), Divide("Divide"), CoordinateScalar("Coordinate scalar"), ElevationScalar("Elevation scalar");

		public final String Description;

		Modification(String description)
		{
			Description = description;
		}
	}

	public static class Entry
	{
		public String table;
		public String name;
		/** Byte position in the trace header, 0 based. */
		public int index;
		/** Factor of the Multiply and Divide modifications. */
		public int length = 1;
		/** How the value is stored in the SEG-Y header (Short, Int or Float). */
		public DataType type = DataType.Int;
		/** How the value is kept in the ensemble. */
		public DataType ensembleType = DataType.Double;
		public Modification modification = Modification.None;
		/** A disabled entry puts doubleValue into every trace instead of reading the header. */
		public boolean enabled = true;
		public double doubleValue = 0.0;
		protected int headerIndex = -1;
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String fileName = null;
	protected GenericObjectListener listenerController = new GenericObjectListener();
	public String errorMessage = "";
	/** Bytes of a trace header chosen for a preview of the entries' values. */
	public byte[] testData;
	public int testTraceIndex;
	public int testSampleFormat;

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	//------------------------------------------------------------------------------------------------------------------
	// entries
	//------------------------------------------------------------------------------------------------------------------

	public ArrayList<Entry> getEntries()
	{
		return entries;
	}

	public Entry getEntry(String table, String name)
	{
		for (Entry entry : entries)
			if (EnsembleHeaderDictionary.same(entry.table, table) && EnsembleHeaderDictionary.same(entry.name, name))
				return entry;
		return null;
	}

	public Entry getEntry_Create(String table, String name)
	{
		Entry entry = getEntry(table, name);
		if (entry != null)
			return entry;
		entry = new Entry();
		entry.table = table;
		entry.name = name;
		entries.add(entry);
		return entry;
	}

	public boolean hasEntry(String table, String name)
	{
		return getEntry(table, name) != null;
	}

	public void addEntry(String table, String name, DataType type, DataType ensembleType, int index, Modification modification, int length)
	{
		Entry entry = getEntry_Create(table, name);
		entry.type = type;
		entry.ensembleType = ensembleType;
		entry.index = index;
		entry.modification = modification;
		entry.length = length;
		entry.enabled = true;
	}

	public void removeEntry(String table, String name)
	{
		Entry entry = getEntry(table, name);
		if (entry != null)
			entries.remove(entry);
	}

	public void removeAll()
	{
		entries.clear();
	}

	/** The names of the entries of a table. */
	public ArrayList<String> columns(String table)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
			if (EnsembleHeaderDictionary.same(entry.table, table))
				names.add(entry.name);
		return names;
	}

	/** The standard SEG-Y rev 1 positions of the shot and receiver geometry. */
	public void addDefaultEntries()
	{
		String shot = Tools_Ensemble.SHOT, receiver = Tools_Ensemble.RECEIVER, trace = Tools_Ensemble.TRACE;
		addEntry(shot, Tools_Ensemble.ID, DataType.Int, DataType.Int, 8, Modification.None, 1);
		addEntry(receiver, Tools_Ensemble.ID, DataType.Int, DataType.Int, 12, Modification.None, 1);
		addEntry(trace, Tools_Ensemble.OFFSET, DataType.Int, DataType.Double, 36, Modification.None, 1);
		addEntry(receiver, Tools_Ensemble.ELEVATION, DataType.Int, DataType.Double, 40, Modification.ElevationScalar, 1);
		addEntry(shot, Tools_Ensemble.ELEVATION, DataType.Int, DataType.Double, 44, Modification.ElevationScalar, 1);
		addEntry(shot, Tools_Ensemble.X, DataType.Int, DataType.Double, 72, Modification.CoordinateScalar, 1);
		addEntry(shot, Tools_Ensemble.Y, DataType.Int, DataType.Double, 76, Modification.CoordinateScalar, 1);
		addEntry(receiver, Tools_Ensemble.X, DataType.Int, DataType.Double, 80, Modification.CoordinateScalar, 1);
		addEntry(receiver, Tools_Ensemble.Y, DataType.Int, DataType.Double, 84, Modification.CoordinateScalar, 1);
	}

	/** The default entries, with shot and receiver ids taken from the 2-D station numbers. */
	public void addDefaultEntries_SEI2D()
	{
		addDefaultEntries();
		addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int, DataType.Int, 16, Modification.None, 1);
		addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int, DataType.Int, 20, Modification.None, 1);
	}

	/** Pre-stack data need shot and receiver ids and coordinates. */
	public boolean isValidPreStack()
	{
		for (String table : new String[] { Tools_Ensemble.SHOT, Tools_Ensemble.RECEIVER })
			for (String column : new String[] { Tools_Ensemble.ID, Tools_Ensemble.X, Tools_Ensemble.Y })
				if (!hasEntry(table, column))
				{
					errorMessage = table + " " + column;
					return false;
				}
		errorMessage = "";
		return true;
	}

	/** Post-stack data need inline and crossline numbers; pre-stack data as isValidPreStack. */
	public boolean isValidPostStack(boolean postStack)
	{
		if (!postStack)
			return isValidPreStack();
		for (String column : new String[] { Tools_Ensemble.INLINE, Tools_Ensemble.CROSSLINE })
			if (!hasEntry(Tools_Ensemble.TRACE, column))
			{
				errorMessage = Tools_Ensemble.TRACE + " " + column;
				return false;
			}
		errorMessage = "";
		return true;
	}

	public void setTestData(byte[] traceHeader, int traceIndex, int sampleFormat)
	{
		testData = traceHeader;
		testTraceIndex = traceIndex;
		testSampleFormat = sampleFormat;
		listenerController.broadcast(this, null);
	}

	//------------------------------------------------------------------------------------------------------------------
	// reading trace headers
	//------------------------------------------------------------------------------------------------------------------

	/** Adds an ensemble header entry for each entry and remembers where it went. */
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (Entry entry : entries)
			entry.headerIndex = dictionary.addEntry(entry.table, entry.name, entry.ensembleType);
	}

	/** Reads the values of the trace header that starts at the offset into the trace's header values. */
	public void fillTraceHeader(ByteBuffer buffer, int offset, Column_Abstract header) throws Exception
	{
		for (Entry entry : entries)
		{
			if (entry.headerIndex < 0)
				continue;
			double value = entry.enabled ? readValue(buffer, offset, entry) : entry.doubleValue;
			if (entry.ensembleType == DataType.Double || entry.ensembleType == DataType.Float)
				header.putDouble(entry.headerIndex, value);
			else
				header.putLong(entry.headerIndex, Math.round(value));
		}
	}

	public static double readValue(ByteBuffer buffer, int offset, Entry entry)
	{
		int position = offset + entry.index;
		double value;
		if (entry.type == DataType.Short)
			value = buffer.getShort(position);
		else if (entry.type == DataType.Float)
			value = buffer.getFloat(position);
		else if (entry.type == DataType.FloatIBM)
			value = Segy.ibmToFloat(buffer.getInt(position));
		else
			value = buffer.getInt(position);
		switch (entry.modification)
		{
			case Multiply:
				return value * entry.length;
			case Divide:
				return entry.length == 0 ? value : value / entry.length;
			case CoordinateScalar:
				return applyScalar(value, buffer.getShort(offset + 70));
			case ElevationScalar:
				return applyScalar(value, buffer.getShort(offset + 68));
			default:
				return value;
		}
	}

	/** A SEG-Y scalar multiplies when positive and divides when negative; zero leaves the value. */
	public static double applyScalar(double value, short scalar)
	{
		if (scalar > 0)
			return value * scalar;
		if (scalar < 0)
			return value / -scalar;
		return value;
	}

	//------------------------------------------------------------------------------------------------------------------
	// file
	//------------------------------------------------------------------------------------------------------------------

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String path)
	{
		fileName = path;
	}

	public boolean isFileNameValid()
	{
		return fileName != null && new File(fileName).isFile();
	}

	/** Takes the file name and loads the entries from it when the file exists. */
	public void setOpenFileName(String path)
	{
		fileName = path;
		if (isFileNameValid())
			load();
	}

	protected void load()
	{
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			entries.clear();
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] f = line.split("\t", -1);
				if (f.length < 9)
					continue;
				Entry entry = new Entry();
				entry.table = decode(f[0]);
				entry.name = decode(f[1]);
				entry.type = DataType.valueOf(f[2]);
				entry.ensembleType = DataType.valueOf(f[3]);
				entry.index = Integer.parseInt(f[4]);
				entry.modification = Modification.valueOf(f[5]);
				entry.length = Integer.parseInt(f[6]);
				entry.enabled = Boolean.parseBoolean(f[7]);
				entry.doubleValue = Double.parseDouble(f[8]);
				entries.add(entry);
			}
			listenerController.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes the entries to the file, by default one in the user's folder. */
	public void save()
	{
		if (fileName == null)
			fileName = System.getProperty("user.home") + File.separator + "segy" + FILE_EXTENSION;
		try (PrintWriter out = new PrintWriter(fileName))
		{
			for (Entry e : entries)
				out.println(encode(e.table) + "\t" + encode(e.name) + "\t" + e.type.name() + "\t" + e.ensembleType.name() + "\t" + e.index
						+ "\t" + e.modification.name() + "\t" + e.length + "\t" + e.enabled + "\t" + e.doubleValue);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Names may be null; a lone NUL character stands for that in the file. */
	private static String encode(String name)
	{
		return name == null ? "\0" : name.replace('\t', ' ');
	}

	private static String decode(String field)
	{
		return field.equals("\0") ? null : field;
	}
}
