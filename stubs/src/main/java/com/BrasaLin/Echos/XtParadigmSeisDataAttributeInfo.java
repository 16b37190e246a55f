package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the description of one attribute of a
 * survey's seismic data (its label and title, family and kind, and its range of values).
 */
public class XtParadigmSeisDataAttributeInfo
{
	protected String label, title, family, kind;
	protected int start, end, step, count, flags;

	public XtParadigmSeisDataAttributeInfo(String label, String title, String family, String kind, int start, int end, int step, int count, int flags)
	{
		this.label = label;
		this.title = title;
		this.family = family;
		this.kind = kind;
		this.start = start;
		this.end = end;
		this.step = step;
		this.count = count;
		this.flags = flags;
	}

	public String getLabel() { return label; }
	public String getTitle() { return title; }
	public String getFamily() { return family; }
	public String getKind() { return kind; }
	public int getStart() { return start; }
	public int getEnd() { return end; }
	public int getStep() { return step; }
	public int getCount() { return count; }
	public int getFlags() { return flags; }
}
