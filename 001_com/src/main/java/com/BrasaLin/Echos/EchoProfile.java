package com.BrasaLin.Echos;

/**
 * One profile (line) of an Echos survey, with a reader over the trace records of the survey.
 */
public class EchoProfile
{
	/** Reads the trace names of the profile's records. */
	public static class Reader
	{
		protected XtParadigmFileRecList records;

		public Reader(XtParadigmFileRecList records)
		{
			this.records = records;
		}

		public int getTraceCount()
		{
			return records == null ? 0 : records.getCount();
		}

		public String getTraceName(int index)
		{
			return records.getRecord(index).getTraceName();
		}
	}

	protected XtParadigmSurvey survey;
	protected int id;
	protected Reader reader;

	public EchoProfile(XtParadigmSurvey survey, int id)
	{
		this.survey = survey;
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/** Opens the reader of the profile's records. */
	public void openPecosRAF()
	{
		reader = new Reader(survey == null ? null : survey.getFileRecords());
	}

	public Reader getReader()
	{
		return reader;
	}

	public void closePecosRAF()
	{
		reader = null;
	}
}
