/*
 * validatePage checks the folder first and then the project name, and writes the reason for any
 * failure to the status label. The folder chooser reports changes through
 * handleGenericObjectListener, which validates again. applySettings then writes the folder, the
 * name, the destination path and the key list into the shared import state.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.AppRegistry;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Page of the Echos import that takes the folder of the Echos data and the name of the new project.
 */
@SuppressWarnings("serial")
public class EchoFilePage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	protected EchoImportState state;
	protected AppRegistry projectPanel = new AppRegistry(3, AppRegistry.AppStarterInstance.Statics);
	/**
	 * This page is passed to the chooser as its listener, so a change of folder reaches
	 * handleGenericObjectListener.
	 */
	protected FileChooserWidget folderChooser = new FileChooserWidget(true, 3, "Echos data folder", this);
	protected JLabel statusLabel = new JLabel(" ");

	public EchoFilePage(EchoImportState state)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.state = state;
			addComponent(projectPanel, 0);
			addComponent(folderChooser, 0);
			addComponent(statusLabel, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset()
	{
		try
		{
			folderChooser.setPath(state.sourceDir);
			// Validating here makes the status label match the folder that has just been restored.
			validatePage();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean validatePage()
	{
		try
		{
			statusLabel.setForeground(Color.red);
			// The folder is checked first, so if neither input is valid only the folder message is
			// shown.
			if (!Tools_FileSystem.exists_path(folderChooser.getPath()))
			{
				statusLabel.setText("Choose the folder of the Echos data.");
				return false;
			}
			if (!projectPanel.isInputValid())
			{
				statusLabel.setText("Give the project a new name.");
				return false;
			}
			statusLabel.setText(" ");
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// This line is reached only when a check throws; the page then counts as invalid.
		return false;
	}

	@Override
	public void applySettings()
	{
		try
		{
			state.sourceDir = folderChooser.getPath();
			state.projectName = projectPanel.getValue();
			// The destination is the statics project path with the project name appended directly;
			// no separator is added here.
			state.destDir = SharedApplicationData.staticsProjectPath() + state.projectName;
			// The key list is replaced on every apply and holds only the source folder.
			state.keyList = new ArrayList<String>();
			state.keyList.add(state.sourceDir);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object value)
	{
		validatePage();
	}
}
