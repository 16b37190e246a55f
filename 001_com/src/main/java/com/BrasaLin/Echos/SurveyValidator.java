package com.BrasaLin.Echos;

import java.io.File;

/**
 * Checks, before an Echos survey is opened, that its folder and name are there.
 */
public class SurveyValidator
{
	public static void validate(String folderPath, String surveyName) throws Exception
	{
		if(folderPath == null || !new File(folderPath).isDirectory())
			throw new Exception("Survey folder not found: " + folderPath);
		if(surveyName == null || surveyName.length() == 0)
			throw new Exception("No survey name given");
	}
}
