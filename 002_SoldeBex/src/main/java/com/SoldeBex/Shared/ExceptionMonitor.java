package com.SoldeBex.Shared;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Collects the exceptions the program catches: each one is kept as an ExceptionMonitorEntry,
 * its stack trace printed, and, once a path is set, appended to a log file in that folder.
 * The static String[] members are the obfuscator's guard holders; they stay null unless set.
 */
public class ExceptionMonitor
{
	public static final String LOG_FILE = "exceptions.log";

	private static final ExceptionMonitor monitor = new ExceptionMonitor();

	private static String[] state;
	private static String[] flags;
	private static String[] markers;
	private static String[] guardTokens;
	private static String[] stringTable;
	private static String[] initArgs;

	private final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	private String path;

	public static ExceptionMonitor instance()
	{
		return monitor;
	}

	public static void add(Exception e)
	{
		monitor.addEntry(e);
	}

	public synchronized void addEntry(Exception e)
	{
		if(e == null)
			return;
		ExceptionMonitorEntry entry = new ExceptionMonitorEntry(e);
		entries.add(entry);
		e.printStackTrace();
		if(path == null)
			return;
		try(PrintWriter out = new PrintWriter(new FileWriter(new File(path, LOG_FILE), true)))
		{
			out.println(entry.timestamp);
			e.printStackTrace(out);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void setPath(String folder)
	{
		path = folder;
	}

	public static String[] getState() { return state; }
	public static void setState(String[] s) { state = s; }

	public static String[] getFlags() { return flags; }
	public static void setFlags(String[] f) { flags = f; }

	public static String[] getMarkers() { return markers; }
	public static void setMarkers(String[] m) { markers = m; }

	public static String[] getGuardTokens() { return guardTokens; }
	public static void setGuardTokens(String[] t) { guardTokens = t; }

	public static void setStringTable(String[] t) { stringTable = t; }

	public static void initialize(String[] args) { initArgs = args; }
	public static String[] getMonitor() { return initArgs; }
}
