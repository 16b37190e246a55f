package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the trace file of a survey's file record.
 * Without the native reader its header cannot be read: it holds no samples and no traces are read.
 */
public class XtParadigmTraceFile
{
	protected XtParadigmFileRec record;
	protected int headerState = 0;
	protected int sampleCount = 0;
	protected String headerFormat = "", dataFormat = "";

	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
		this.record = record;
	}

	public String getFileName()
	{
		return record.getFileName();
	}

	public long getFileSize()
	{
		return record.getFileSize();
	}

	/** 0 while the header is not read. */
	public int getHeaderState()
	{
		return headerState;
	}

	public boolean readHeader()
	{
		return false;
	}

	public int getSampleCount()
	{
		return sampleCount;
	}

	public void setHeaderFormat(String format)
	{
		headerFormat = format;
	}

	public void setDataFormat(String format)
	{
		dataFormat = format;
	}

	/** Reads the trace at that byte offset into the buffer and the header; false when nothing is read. */
	public boolean readTrace(ModelSet samples, int count, int first, XtTraceHeader header, long offset)
	{
		return false;
	}
}
