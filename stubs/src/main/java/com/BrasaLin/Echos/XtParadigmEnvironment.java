package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the Echos environment, as an install
 * with no data gives it (no studies).
 */
public class XtParadigmEnvironment
{
	protected XtStringList settings;
	protected XtStudyInfoList studies = new XtStudyInfoList();

	public Result initialize(XtStringList list)
	{
		if(list == null) return new Result(1, "no settings");
		settings = list;
		return new Result(0, "");
	}

	public XtStudyInfoList getStudyInfo()
	{
		return studies;
	}
}
