package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the program knows of its start and its machine: the command line (arguments, and options: an argument
 * name=value gives name -> value, any other argument maps to itself), the operating system, the folder the
 * code runs from and the machine's first hardware (MAC) address. getColors is a guard holder: null lets guarded code run.
 */
public class Environment
{
	public enum OperatingSystem { OS_WINDOWS, OS_OTHER }

	public static final LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
	public static String arguments = "";
	public static final OperatingSystem operatingSystem =
		System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? OperatingSystem.OS_WINDOWS : OperatingSystem.OS_OTHER;
	public static final String mac = findMac();
	public static final String firstInfo = System.getProperty("user.name", "");
	public static final String secondInfo = System.getProperty("os.name", "");
	public static final String thirdInfo = System.getProperty("os.version", "");
	public static final String fourthInfo = System.getProperty("os.arch", "");
	public static final String fifthInfo = System.getProperty("java.version", "");

	private static int[] colors = null;

	public static void init(String[] args)
	{
		options.clear();
		StringBuilder b = new StringBuilder();
		if(args != null)
			for(String a : args)
			{
				if(a == null)
					continue;
				int eq = a.indexOf('=');
				if(eq > 0)
					options.put(a.substring(0, eq), a.substring(eq + 1));
				else
					options.put(a, a);
				b.append(b.length() > 0 ? " " : "").append(a);
			}
		arguments = b.toString();
	}

	public static void print()
	{
		System.out.println("arguments: " + arguments);
		for(Map.Entry<String, String> o : options.entrySet())
			System.out.println("option " + o.getKey() + " = " + o.getValue());
		System.out.println("operating system: " + operatingSystem);
		System.out.println("code folder: " + getExecuteableDirectory());
		System.out.println("debug: " + getIsDebug());
		System.out.println("MAC: " + mac);
	}

	/** The folder of the library's jar, or its classes folder. */
	public static String getExecuteableDirectory()
	{
		try
		{
			File f = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return f.isDirectory() ? f.getPath() : f.getParent();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** True when the code runs from loose classes (a development build) rather than from a jar. */
	public static boolean getIsDebug()
	{
		try
		{
			return new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI()).isDirectory();
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/** The first hardware address of a network interface, as 12 hex digits; empty when there is none. */
	protected static String findMac()
	{
		try
		{
			for(NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				byte[] a = n.getHardwareAddress();
				if(a == null || a.length != 6)
					continue;
				StringBuilder b = new StringBuilder();
				for(byte x : a)
					b.append(String.format("%02X", x));
				return b.toString();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}

	public static int[] getColors()
	{
		return colors;
	}

	public static void setColors(int[] c)
	{
		colors = c;
	}
}
