package com.BrasaLin.Windows.Echos;

/**
 * The Echos wizard's first page where no survey is named yet: the survey is chosen among the data source's, under
 * the caller's label. The file type is the kind of survey file the caller looks for.
 */
public class FilePage extends SourceComboWidget
{
	protected String fileType;

	public FilePage(String title, EchoSettings settings, DataSource source, String fileType)
	{
		super(settings, source);
		this.fileType = fileType;
		label.setText(title);
	}
}
