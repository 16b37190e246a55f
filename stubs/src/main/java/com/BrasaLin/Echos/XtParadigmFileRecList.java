package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the file records of a survey.
 */
public class XtParadigmFileRecList
{
	protected ArrayList<XtParadigmFileRec> records = new ArrayList<XtParadigmFileRec>();

	public int getCount()
	{
		return records.size();
	}

	public XtParadigmFileRec getRecord(int i)
	{
		return records.get(i);
	}
}
