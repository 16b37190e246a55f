package com.SoldeBex.Shared;

/** Turns a class name as found in a jar entry or a file (slashes, backslashes) into the binary name Class.forName takes. */
public class ClassNameResolver
{
	public static String resolve(String name)
	{
		if(name == null)
			return null;
		String n = name.trim().replace('\\', '.').replace('/', '.');
		while(n.startsWith("."))
			n = n.substring(1);
		return n;
	}
}
