package com.SoldeBex.Tools;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/** File and folder choosers that start in the folder last chosen in any of them. */
public class Tools_Chooser
{
	protected static String currentPath = null;

	public static void prepareCurrentPath(JFileChooser chooser)
	{
		if(currentPath != null)
			chooser.setCurrentDirectory(new File(currentPath));
	}

	public static void saveCurrentPath(JFileChooser chooser)
	{
		File dir = chooser.getCurrentDirectory();
		if(dir != null)
			currentPath = dir.getPath();
	}

	protected static JFileChooser create(String title, int mode)
	{
		JFileChooser chooser = new JFileChooser();
		prepareCurrentPath(chooser);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(mode);
		return chooser;
	}

	/** The file chosen to open, or null. */
	public static String getFileName()
	{
		return getFileName(null, null);
	}

	public static String getFileName(String title, FileFilter filter)
	{
		JFileChooser chooser = create(title, JFileChooser.FILES_ONLY);
		if(filter != null)
			chooser.setFileFilter(filter);
		if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		saveCurrentPath(chooser);
		return chooser.getSelectedFile().getPath();
	}

	/** The files chosen to open; empty when none. */
	public static ArrayList<String> getFileNames(String title)
	{
		JFileChooser chooser = create(title, JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		ArrayList<String> names = new ArrayList<String>();
		if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return names;
		saveCurrentPath(chooser);
		for(File f : chooser.getSelectedFiles())
			names.add(f.getPath());
		return names;
	}

	/** The file chosen to save to, or null; the chooser offers the files with the given extensions (null ones aside). */
	public static String getSaveFileName(String... extensions)
	{
		JFileChooser chooser = create(null, JFileChooser.FILES_ONLY);
		ArrayList<String> known = new ArrayList<String>();
		if(extensions != null)
			for(String e : extensions)
				if(e != null)
					known.add(e);
		if(!known.isEmpty())
			chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", known), known.toArray(new String[0])));
		if(chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		saveCurrentPath(chooser);
		return chooser.getSelectedFile().getPath();
	}

	/** The folder chosen, or null. */
	public static String getDirectory(String title)
	{
		return getDirectory(title, null);
	}

	/** The folder chosen, or null; the chooser starts in the folder given (with null, in the one last chosen). */
	public static String getDirectory(String title, String folder)
	{
		JFileChooser chooser = create(title, JFileChooser.DIRECTORIES_ONLY);
		if(folder != null)
			chooser.setCurrentDirectory(new File(folder));
		if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = chooser.getSelectedFile();
		currentPath = f.getPath();
		return f.getPath();
	}
}
