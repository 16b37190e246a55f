package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Geometry.GeometryExporter;
import com.BrasaLin.Windows.Geometry.TableTabSplitPane;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Segy.SegyConversionDialog;
import com.BrasaLin.Windows.Segy.SegyDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The main window's menu of the seismic file tools, which no other menu opens: the geometry projects and the
 * JavaSeis dataset info as panels of the main window, the export of the statics projects' geometries (to a chosen
 * folder) as an action, the SEG-Y browser, the SEG-Y folder tools and the SEG-Y header filter as dialogs.
 */
public class SeismicToolMenu implements ActionListener
{
	protected JMenu menu = new JMenu("Seismic files");
	protected JMenuItem geometryItem;
	protected JMenuItem javaSeisItem;
	protected JMenuItem exportItem;
	protected JMenuItem segyItem;
	protected JMenuItem conversionItem;
	protected JMenuItem headerFilterItem;

	public SeismicToolMenu(JMenuBar bar)
	{
		try
		{
			bar.add(menu);
			geometryItem = addItem("Geometry projects");
			javaSeisItem = addItem("JavaSeis dataset info");
			exportItem = addItem("Export project geometries");
			menu.addSeparator();
			segyItem = addItem("SEG-Y browser");
			conversionItem = addItem("SEG-Y folder: compress or check");
			headerFilterItem = addItem("SEG-Y copy by header range");
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected JMenuItem addItem(String text)
	{
		JMenuItem item = new JMenuItem(text);
		menu.add(item);
		item.addActionListener(this);
		return item;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			if (e.getSource() == geometryItem)
				manager.showComponent(TableTabSplitPane.class.getName(), geometryItem.getText(), null, true);
			else if (e.getSource() == javaSeisItem)
				manager.showComponent(JavaSeisInfoPanel.class.getName(), javaSeisItem.getText(), null, true);
			else if (e.getSource() == exportItem)
			{
				String folder = Tools_Chooser.getDirectory(exportItem.getText());
				if (folder == null)
					return;
				GeometryExporter exporter = new GeometryExporter();
				exporter.exportPath = folder + File.separator;
				new ActionManager().execute(exporter);
			}
			else if (e.getSource() == segyItem)
				new SegyDialog(false);
			else if (e.getSource() == conversionItem)
				new SegyConversionDialog();
			else if (e.getSource() == headerFilterItem)
				new SegyHeaderFilterDialog();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
