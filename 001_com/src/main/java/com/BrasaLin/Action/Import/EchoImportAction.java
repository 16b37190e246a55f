package com.BrasaLin.Action.Import;

import com.SoldeBex.Seismic.ImportLimit;

/**
 * Creates a project from an Echos profile; takes the parameters of Model.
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
	}

	/** Adds a limit on a trace header. */
	public void addLimit(ImportLimit limit)
	{
		limits.add(limit);
	}
}
