package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Uphole.ColumnSettings;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The first page of the uphole model wizard: the uphole file, a text table whose first line names its columns.
 * Left, the settings take the file and its column names (for the column mapping page).
 */
public class ColumnSelectPage extends LinearLayoutWidget implements WizardPage
{
	protected ColumnSettings settings;
	protected FileChooserWidget fileChooser = new FileChooserWidget(false, 3, "Uphole file", null);

	public ColumnSelectPage(ColumnSettings settings)
	{
		super(Direction.Vertical, 3, null);
		this.settings = settings;
		addComponent(fileChooser, 0);
		addStretch(10);
	}

	@Override
	public void reset()
	{
		fileChooser.setPath(settings.filePath);
	}

	@Override
	public boolean validatePage()
	{
		return Tools_FileSystem.exists_file(fileChooser.getPath());
	}

	@Override
	public void applySettings()
	{
		try
		{
			settings.filePath = fileChooser.getPath();
			try (BufferedReader reader = new BufferedReader(new FileReader(settings.filePath)))
			{
				String heading = reader.readLine();
				settings.columnNames = new ArrayList<String>(heading == null ? new ArrayList<String>() : Arrays.asList(heading.trim().split("[\\s,;]+")));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
