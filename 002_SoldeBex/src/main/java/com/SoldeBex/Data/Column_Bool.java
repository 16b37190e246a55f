/*
 * Stores booleans in a boolean[] and maps them to the shared numeric view as 1.0 and 0.0. Any
 * non-zero double therefore stores true.
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;

/** A column of boolean values; a number put in is true when not zero, a text when it reads true or 1. */
public class Column_Bool extends Column_Values
{
	public Column_Bool() { this(null); }
	public Column_Bool(String name) { super(new boolean[0], name); }

	public DataType type() { return DataType.Bool; }
	protected double value(int r) { return ((boolean[])values)[r] ? 1.0 : 0.0; }
	protected void store(int r, double v) { ((boolean[])values)[r] = v != 0.0; }
	/**
	 * A negative record, which getString passes for records past the end, reads as false without
	 * touching the array.
	 */
	protected String text(int r) { return Boolean.toString(r >= 0 && ((boolean[])values)[r]); }
	protected void writeValue(RandomAccessFile f, int r) throws IOException { f.writeBoolean(((boolean[])values)[r]); }
	protected void readValue(RandomAccessFile f, int r) throws IOException { ((boolean[])values)[r] = f.readBoolean(); }
	protected Column_Values emptyCopy() { return new Column_Bool(); }

	/** false before true. */
	protected void sortAscending()
	{
		// Counting sort: with 3 falses among 5 records, records 0 to 2 become false and 3 to 4
		// true, since only the count matters.
		boolean[] v = (boolean[])values;
		int falses = 0;
		for(int r = 0; r < size; r++)
			if(!v[r]) falses++;
		for(int r = 0; r < size; r++)
			v[r] = r >= falses;
	}

	/**
	 * The text is trimmed first, so " TRUE " stores true. Null and any other text, such as "yes"
	 * or "2", store false.
	 */
	public void putString(int r, String value) throws Exception { putBool(r, value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"))); }
	public String getString(int r, int precision) { return getString(r); }
}
