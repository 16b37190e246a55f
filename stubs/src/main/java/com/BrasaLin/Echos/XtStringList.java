package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: a list of strings handed to it.
 */
public class XtStringList
{
	protected ArrayList<String> items = new ArrayList<String>();

	public void add(String s)
	{
		items.add(s);
	}
}
