package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the header of a trace of a trace file.
 */
public class XtTraceHeader
{
	protected XtParadigmTraceFile file;

	public XtTraceHeader(XtParadigmTraceFile file)
	{
		this.file = file;
	}
}
