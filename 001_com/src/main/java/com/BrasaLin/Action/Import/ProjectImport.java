package com.BrasaLin.Action.Import;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

/**
 * Creates a project from a folder of binary pick files; the names, paths and choices are in the parameters.
 */
public class ProjectImport extends ActionBase
{
	public ProjectImport()
	{
		title = "Import pick files";
	}

	/**
	 * The import itself is not joined yet (a later issue): this hook is where it goes.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		errorMessage = "Importing pick files is not available yet.";
		failed = true;
		return false;
	}
}
