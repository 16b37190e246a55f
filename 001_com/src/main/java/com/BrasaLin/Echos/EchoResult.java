package com.BrasaLin.Echos;

/**
 * The counts of an EchoCalculator run: the rows of the survey's table, those of the survey line, those matched by
 * a row of the project's table (their columns carried over) and those skipped for want of one.
 */
public class EchoResult
{
	public int totalCount = 0;
	public int surveyCount = 0;
	public int matchedCount = 0;
	public int skippedCount = 0;
}
