package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.util.Locale;

/**
 * The storage the Column_* types share: a growable array of one primitive (or String) type, of which the first
 * size records are in use; records past the end read as zero (empty). Each type gives the numeric view of a record
 * (value/store), its text and its file form; the put/get calls of the other types convert through these.
 */
public abstract class Column_Values extends Column_Abstract
{
	protected Object values;
	protected int size = 0;

	protected Column_Values(Object emptyArray, String name)
	{
		values = emptyArray;
		columnName = name;
	}

	protected abstract double value(int record);
	protected abstract void store(int record, double value);
	protected abstract String text(int record);
	protected abstract void writeValue(RandomAccessFile f, int record) throws IOException;
	protected abstract void readValue(RandomAccessFile f, int record) throws IOException;
	protected abstract Column_Values emptyCopy();
	protected abstract void sortAscending();

	public int size()
	{
		return size;
	}

	public String uniqueID()
	{
		return getClass().getName();
	}

	/** Makes room for the record and counts it in; returns it. */
	protected int use(int record) throws Exception
	{
		int length = Array.getLength(values);
		if(record >= length)
		{
			Object bigger = Array.newInstance(values.getClass().getComponentType(), Math.max(record + 1, Math.max(initialCapacity, 2 * length)));
			System.arraycopy(values, 0, bigger, 0, size);
			values = bigger;
		}
		if(record >= size)
			size = record + 1;
		setModified(record);
		return record;
	}

	public void remove(int record)
	{
		if(record < 0 || record >= size)
			return;
		System.arraycopy(values, record + 1, values, record, size - record - 1);
		size--;
		System.arraycopy(Array.newInstance(values.getClass().getComponentType(), 1), 0, values, size, 1);
	}

	/** Sorts the values ascending (direction >= 0) or descending. */
	public void sort(int direction)
	{
		sortAscending();
		if(direction < 0)
			for(int i = 0, j = size - 1; i < j; i++, j--)
			{
				Object t = Array.get(values, i);
				Array.set(values, i, Array.get(values, j));
				Array.set(values, j, t);
			}
	}

	public Column_Abstract createExactCopy()
	{
		Column_Values c = emptyCopy();
		c.values = Array.newInstance(values.getClass().getComponentType(), Array.getLength(values));
		System.arraycopy(values, 0, c.values, 0, size);
		c.size = size;
		c.columnName = columnName;
		c.visible = visible;
		c.traceIndex = traceIndex;
		return c;
	}

	public void save(RandomAccessFile f) throws Exception
	{
		f.writeInt(magic);
		f.writeInt(size);
		for(int r = 0; r < size; r++)
			writeValue(f, r);
	}

	public void read(RandomAccessFile f) throws Exception
	{
		if(f.readInt() != magic)
			throw new Exception(getClass().getSimpleName() + ": bad magic number");
		int n = f.readInt();
		values = Array.newInstance(values.getClass().getComponentType(), Math.max(n, initialCapacity));
		size = n;
		for(int r = 0; r < n; r++)
			readValue(f, r);
	}

	public double getDouble(int record) { return record < size ? value(record) : 0.0; }
	public void putDouble(int record, double value) throws Exception { store(use(record), value); }
	public float getFloat(int record) { return (float)getDouble(record); }
	public void putFloat(int record, float value) throws Exception { putDouble(record, value); }
	public int getInt(int record) { return (int)getDouble(record); }
	public void putInt(int record, int value) throws Exception { putDouble(record, value); }
	public long getLong(int record) { return (long)getDouble(record); }
	public void putLong(int record, long value) throws Exception { putDouble(record, value); }
	public boolean getBool(int record) { return getDouble(record) != 0.0; }
	public void putBool(int record, boolean value) throws Exception { putDouble(record, value ? 1.0 : 0.0); }
	public void putString(int record, String value) throws Exception { putDouble(record, Double.parseDouble(value.trim())); }
	public String getString(int record) { return record < size ? text(record) : text(-1); }
	/** The value with the given number of decimals. */
	public String getString(int record, int precision) { return String.format(Locale.ROOT, "%." + Math.max(0, precision) + "f", getDouble(record)); }

	/** Puts the values into consecutive records from record on. */
	public void putIntArray(int record, int[] v)
	{
		try { for(int i = 0; i < v.length; i++) putInt(record + i, v[i]); }
		catch(Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}

	/** The values of the records from record to the end. */
	public int[] getIntArray(int record)
	{
		int[] v = new int[Math.max(0, size - record)];
		for(int i = 0; i < v.length; i++) v[i] = getInt(record + i);
		return v;
	}

	public void putFloatArray(int record, float[] v)
	{
		try { for(int i = 0; i < v.length; i++) putFloat(record + i, v[i]); }
		catch(Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
	}

	public float[] getFloatArray(int record)
	{
		float[] v = new float[Math.max(0, size - record)];
		for(int i = 0; i < v.length; i++) v[i] = getFloat(record + i);
		return v;
	}
}
