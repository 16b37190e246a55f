package com.BrasaLin.Action.Import;

import com.SoldeBex.Seismic.ImportLimit;

/**
 * Creates a project from an Echos profile; takes the parameters of Model after its own.
 */
public class EchoImportAction extends Model
{
	public String sourceDir;
	public String destDir;
	public int profileId;

	public EchoImportAction(String sourceDir, String destDir, int profileId)
	{
		this.sourceDir = sourceDir;
		this.destDir = destDir;
		this.profileId = profileId;
		title = "Import Echos";
	}

	/** Launcher puts an Echos setting, the source and the destination folder before the values Model reads. */
	@Override
	protected String value(int index)
	{
		return super.value(index + 3);
	}

	/** Adds a limit on a trace header. */
	public void addLimit(ImportLimit limit)
	{
		limits.add(limit);
	}
}
