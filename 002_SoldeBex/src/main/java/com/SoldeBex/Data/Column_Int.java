/*
 * Keeps ints in an int[]. Every put of another type goes through store, so 2.5 rounds to 3 and
 * -2.5 to -2.
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** A column of int values; doubles put in are rounded. */
public class Column_Int extends Column_Values
{
	public Column_Int() { this(null); }
	public Column_Int(String name) { super(new int[0], name); }

	public DataType type() { return DataType.Int; }
	protected double value(int r) { return ((int[])values)[r]; }
	protected void store(int r, double v) { ((int[])values)[r] = (int)Math.round(v); }
	/**
	 * -1 marks a record past the end, which yields "0".
	 */
	protected String text(int r) { return Integer.toString(r < 0 ? 0 : ((int[])values)[r]); }
	protected void writeValue(RandomAccessFile f, int r) throws IOException { f.writeInt(((int[])values)[r]); }
	protected void readValue(RandomAccessFile f, int r) throws IOException { ((int[])values)[r] = f.readInt(); }
	protected Column_Values emptyCopy() { return new Column_Int(); }
	protected void sortAscending() { Arrays.sort((int[])values, 0, size); }
	/**
	 * Precision is ignored, so integers always print without decimals, for example 7 and not
	 * "7.00".
	 */
	public String getString(int r, int precision) { return getString(r); }
}
