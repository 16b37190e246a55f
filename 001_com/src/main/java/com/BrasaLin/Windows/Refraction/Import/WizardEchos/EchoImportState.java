/*
 * Holds the settings an echo import wizard collects, adding to SegyImportSettings the source and
 * destination folders, a selected index, survey, echo settings, profile and channel map. The
 * constructor sets these to starting values and consults a static shared key.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.EchoProfile;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.Echos.ConfigFlags;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

public class EchoImportState extends SegyImportSettings
{
	static
	{
		if(getSharedKey()!=null) setSharedKey("");
	}
	public String sourceDir;
	public String destDir;
	public int selectedIndex;
	public XtParadigmSurvey survey;
	public ConfigFlags echoSettings;
	public EchoProfile echoProfile;
	public int channelMap[];
	
	public EchoImportState()
	{
		String s = getSharedKey();

		sourceDir = "";
		destDir = "";
		// Starts at -1, which lies outside any zero-based index.
		selectedIndex = -1;
		survey = null;
		echoSettings = new ConfigFlags(defaultKey, true);
		channelMap = null;
		
		// Only when the shared key read above is non-null are RefractionSession2's keys replaced
		// with a new three-element array.
		if(s!=null) RefractionSession2.setKeys(new int[3]);	
	}
	
	/**
	 * Static, so one value is shared by every instance.
	 */
	private static String _sharedKey;
	private static final String defaultKey = "";
	public static void setSharedKey(String s)
		{_sharedKey = s;}
	public static String getSharedKey()
		{return _sharedKey;}
	
}
