package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A sub menu of the delay-time menu: the refractor files of the projects changed last (at most five, newest first);
 * an item adds that project's refractors to the open project's.
 */
public class RecentMenu extends JMenu implements ActionListener, MenuListener
{
	protected static final int COUNT = 5;

	public RecentMenu(JMenu parent)
	{
		super("Recent");
		parent.add(this);
		addMenuListener(this);
	}

	/** The refractor files of the projects, the one changed last first. */
	public static ArrayList<String> files()
	{
		ArrayList<File> found = new ArrayList<File>();
		File[] projects = new File(SharedApplicationData.staticsProjectPath()).listFiles();
		for (File project : projects == null ? new File[0] : projects)
			if (new File(project, DelayTimeModel2.FILE).isFile())
				found.add(new File(project, DelayTimeModel2.FILE));
		found.sort(Comparator.comparingLong(File::lastModified).reversed());
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < Math.min(COUNT, found.size()); i++)
			list.add(found.get(i).getPath());
		return list;
	}

	@Override
	public void menuSelected(MenuEvent e)
	{
		removeAll();
		for (String file : files())
		{
			JMenuItem item = new JMenuItem(file);
			item.addActionListener(this);
			add(item);
		}
	}

	@Override
	public void menuDeselected(MenuEvent e)
	{
	}

	@Override
	public void menuCanceled(MenuEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionSession2.getSettings().merge(((JMenuItem) e.getSource()).getText());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
