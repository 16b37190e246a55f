/*
 * Keeps Strings in a String[], where null stands for empty. Numeric puts store their text and
 * numeric gets parse it, so "12" stored by putString reads back as 12.0, and putInt(5) stores "5".
 */
package com.SoldeBex.Data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

/** A column of text; numbers are kept as their text, and read back as the number the text holds (0 when empty). */
public class Column_Text extends Column_Values
{
	public Column_Text() { this(null); }
	public Column_Text(String name) { super(new String[0], name); }

	public DataType type() { return DataType.Text; }
	/**
	 * Negative records, used for records past the end, and null entries both read as the empty
	 * string.
	 */
	protected String text(int r) { String s = r < 0 ? null : ((String[])values)[r]; return s == null ? "" : s; }
	/**
	 * The text is parsed after trimming. Text that is not a number makes Double.parseDouble throw
	 * NumberFormatException out of getDouble.
	 */
	protected double value(int r) { String s = text(r).trim(); return s.isEmpty() ? 0.0 : Double.parseDouble(s); }
	protected void store(int r, double v) { ((String[])values)[r] = Double.toString(v); }
	protected void writeValue(RandomAccessFile f, int r) throws IOException { f.writeUTF(text(r)); }
	protected void readValue(RandomAccessFile f, int r) throws IOException { ((String[])values)[r] = f.readUTF(); }
	protected Column_Values emptyCopy() { return new Column_Text(); }
	/**
	 * nullsFirst keeps unset entries from failing in the comparator and puts them before any text.
	 */
	protected void sortAscending() { Arrays.sort((String[])values, 0, size, Comparator.nullsFirst(Comparator.<String>naturalOrder())); }

	/**
	 * Rounds instead of truncating, so "2.6" gives 3.
	 */
	public long getLong(int r) { return Math.round(getDouble(r)); }
	public int getInt(int r) { return (int)Math.round(getDouble(r)); }
	public void putLong(int r, long v) throws Exception { putString(r, Long.toString(v)); }
	public void putInt(int r, int v) throws Exception { putString(r, Integer.toString(v)); }
	public void putBool(int r, boolean v) throws Exception { putString(r, Boolean.toString(v)); }
	/**
	 * Accepts "true" in any case, or "1", after trimming; everything else, such as "yes", is
	 * false.
	 */
	public boolean getBool(int r) { String s = getString(r).trim(); return s.equalsIgnoreCase("true") || s.equals("1"); }
	/**
	 * Stores the text as given, null included, without the parsing that the numeric columns do.
	 */
	public void putString(int r, String v) throws Exception { int i = use(r); ((String[])values)[i] = v; }
	/** The text, cut to maxLength characters. */
	public String getString(int r, int maxLength) { String s = getString(r); return s.length() > maxLength ? s.substring(0, maxLength) : s; }
}
