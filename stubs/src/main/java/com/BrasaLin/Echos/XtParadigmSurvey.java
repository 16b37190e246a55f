package com.BrasaLin.Echos;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: a survey opened from its folder.
 * As in an install with no data, a survey holds no lines and no file records; a path that is no folder
 * gives an invalid survey with an error message.
 */
public class XtParadigmSurvey
{
	protected String path;
	protected int mode;
	protected boolean valid;
	protected String errorMessage = "";
	protected ArrayList<XtLineInfo> lines = new ArrayList<XtLineInfo>();
	protected XtParadigmFileRecList fileRecords = new XtParadigmFileRecList();

	public XtParadigmSurvey(String path, int mode)
	{
		this.path = path;
		this.mode = mode;
		valid = path != null && new File(path).isDirectory();
		if(!valid) errorMessage = "no survey at " + path;
	}

	public boolean isValid()
	{
		return valid;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public int getLineCount()
	{
		return lines.size();
	}

	public XtLineInfo getLine(int i)
	{
		return lines.get(i);
	}

	public XtParadigmFileRecList getFileRecords()
	{
		return fileRecords;
	}
}
