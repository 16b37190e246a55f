package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: where a survey file lies and
 * whether it may be exported (non-zero).
 */
public class XtParadigmFileDescr
{
	protected String pathname;
	protected int exportFlag;

	public XtParadigmFileDescr(String pathname, int exportFlag)
	{
		this.pathname = pathname;
		this.exportFlag = exportFlag;
	}

	public String getPathname()
	{
		return pathname;
	}

	public int getExportFlag()
	{
		return exportFlag;
	}
}
