package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: a gather of a trace file, its header
 * names and types, its header values per trace and its sampling. As in an install without data it holds no
 * headers and no traces.
 */
public class XtParadigmTfGather
{
	protected ArrayList<String> headerNames = new ArrayList<String>();
	protected ArrayList<XtType> headerTypes = new ArrayList<XtType>();
	protected double[][] headerValues = new double[0][];
	protected int sampleCount = 0;
	protected double sampleInterval = 0.0;

	/** The index of the header of that name, -1 when the gather has none. */
	public int getHeaderIndex(String name)
	{
		return headerNames.indexOf(name);
	}

	public XtType getHeaderType(String name)
	{
		int i = getHeaderIndex(name);
		return i < 0 ? null : headerTypes.get(i);
	}

	public int getTraceCount()
	{
		return headerValues.length;
	}

	public int getSampleCount()
	{
		return sampleCount;
	}

	public double getSampleInterval()
	{
		return sampleInterval;
	}

	public int getHeaderInt(int trace, int index)
	{
		return (int) headerValues[trace][index];
	}

	public float getHeaderFloat(int trace, int index)
	{
		return (float) headerValues[trace][index];
	}

	public double getHeaderDouble(int trace, int index)
	{
		return headerValues[trace][index];
	}

	/** Reads the samples of the trace into the buffer; the gather holds none. */
	public void readTraceData(int trace, ModelSet samples, int count)
	{
	}
}
