/*
 * Keeps doubles in a double[]. The shared numeric view is a plain read and write, so no rounding
 * happens on the way in.
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** A column of double values. */
public class Column_Double extends Column_Values
{
	public Column_Double() { this(null); }
	public Column_Double(String name) { super(new double[0], name); }

	public DataType type() { return DataType.Double; }
	protected double value(int r) { return ((double[])values)[r]; }
	protected void store(int r, double v) { ((double[])values)[r] = v; }
	/**
	 * A record past the end arrives here as -1 and prints as 0.0.
	 */
	protected String text(int r) { return Double.toString(r < 0 ? 0.0 : ((double[])values)[r]); }
	protected void writeValue(RandomAccessFile f, int r) throws IOException { f.writeDouble(((double[])values)[r]); }
	protected void readValue(RandomAccessFile f, int r) throws IOException { ((double[])values)[r] = f.readDouble(); }
	protected Column_Values emptyCopy() { return new Column_Double(); }
	/**
	 * Sorts only the first size entries and leaves the spare capacity at the end unsorted.
	 */
	protected void sortAscending() { Arrays.sort((double[])values, 0, size); }
}
