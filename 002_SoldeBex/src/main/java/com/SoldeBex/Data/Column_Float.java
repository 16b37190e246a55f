/*
 * Keeps floats in a float[]. Doubles put in are narrowed to float, so putDouble followed by
 * getDouble may not give back the same number.
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** A column of float values. */
public class Column_Float extends Column_Values
{
	public Column_Float() { this(null); }
	public Column_Float(String name) { super(new float[0], name); }

	public DataType type() { return DataType.Float; }
	protected double value(int r) { return ((float[])values)[r]; }
	/**
	 * The cast rounds to the nearest float and turns values beyond the float range into infinity.
	 */
	protected void store(int r, double v) { ((float[])values)[r] = (float)v; }
	protected String text(int r) { return Float.toString(r < 0 ? 0f : ((float[])values)[r]); }
	protected void writeValue(RandomAccessFile f, int r) throws IOException { f.writeFloat(((float[])values)[r]); }
	protected void readValue(RandomAccessFile f, int r) throws IOException { ((float[])values)[r] = f.readFloat(); }
	protected Column_Values emptyCopy() { return new Column_Float(); }
	/**
	 * Only the records in use are sorted; the spare capacity is left as it is.
	 */
	protected void sortAscending() { Arrays.sort((float[])values, 0, size); }
}
