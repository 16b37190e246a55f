package com.BrasaLin.Refraction;

import java.util.ArrayList;
import java.util.HashMap;

/** The names of the open project's models (tables, grids) of each type, as the project lists them. */
public class ModelSet
{
	public final HashMap<String, ArrayList<String>> names = new HashMap<String, ArrayList<String>>();

	public ArrayList<String> getNamesFor(String type)
	{
		ArrayList<String> list = names.get(type);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}
}
