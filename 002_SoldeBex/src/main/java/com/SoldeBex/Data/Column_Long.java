/*
 * Keeps longs in a long[]. getLong and putLong bypass the double view, so values above 2^53
 * survive unchanged, while doubles put in are rounded.
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** A column of long values, kept exactly; doubles put in are rounded. */
public class Column_Long extends Column_Values
{
	public Column_Long() { this(null); }
	public Column_Long(String name) { super(new long[0], name); }

	public DataType type() { return DataType.Long; }
	protected double value(int r) { return ((long[])values)[r]; }
	protected void store(int r, double v) { ((long[])values)[r] = Math.round(v); }
	protected String text(int r) { return Long.toString(r < 0 ? 0 : ((long[])values)[r]); }
	protected void writeValue(RandomAccessFile f, int r) throws IOException { f.writeLong(((long[])values)[r]); }
	protected void readValue(RandomAccessFile f, int r) throws IOException { ((long[])values)[r] = f.readLong(); }
	protected Column_Values emptyCopy() { return new Column_Long(); }
	protected void sortAscending() { Arrays.sort((long[])values, 0, size); }
	/**
	 * Records past size read as 0 without touching the array.
	 */
	public long getLong(int r) { return r < size ? ((long[])values)[r] : 0L; }
	/**
	 * use grows the array and raises size before the write, so records skipped over in a gap read
	 * as 0.
	 */
	public void putLong(int r, long v) throws Exception { int i = use(r); ((long[])values)[i] = v; }
	/**
	 * Precision is ignored, and the full integer text is returned.
	 */
	public String getString(int r, int precision) { return getString(r); }
}
