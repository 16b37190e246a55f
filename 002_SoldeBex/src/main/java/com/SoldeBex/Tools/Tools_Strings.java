package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/** Text helpers: number formatting, cleaning names and splitting lines into tokens. */
public class Tools_Strings
{
	/** The value with the given number of decimals. */
	public static String getString(double value, int decimals)
	{
		return String.format(Locale.ROOT, "%." + Math.max(0, decimals) + "f", value);
	}

	/** Elapsed seconds as h:mm:ss. */
	public static String runTimeMessage(int seconds)
	{
		return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static boolean canConvertToDouble(String s)
	{
		try
		{
			Double.parseDouble(s.trim());
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static boolean startsWithNumber(String s)
	{
		return s != null && !s.isEmpty() && Character.isDigit(s.charAt(0));
	}

	public static boolean startsWithIgnoreCase(String s, String prefix)
	{
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** True when every character is a letter or digit, or (when allowed) an underscore or a space. */
	public static boolean isAlphaNumeric(String s, boolean allowUnderscore, boolean allowSpace)
	{
		if(s == null)
			return false;
		for(char c : s.toCharArray())
			if(!Character.isLetterOrDigit(c) && !(allowUnderscore && c == '_') && !(allowSpace && c == ' '))
				return false;
		return true;
	}

	public static boolean containsDoubleChar(String s, char c)
	{
		return s != null && s.contains(new String(new char[] { c, c }));
	}

	public static String removeSpace(String s)
	{
		return s == null ? null : s.replaceAll("\\s+", "");
	}

	/** Keeps letters, digits and underscores only. */
	public static String removeCrap(String s)
	{
		return removeCrap(s, false);
	}

	/** Keeps letters, digits and underscores only; with spacesToUnderscores a blank becomes an underscore. */
	public static String removeCrap(String s, boolean spacesToUnderscores)
	{
		if(s == null)
			return null;
		StringBuilder b = new StringBuilder();
		for(char c : s.trim().toCharArray())
		{
			if(Character.isLetterOrDigit(c) || c == '_')
				b.append(c);
			else if(spacesToUnderscores && Character.isWhitespace(c))
				b.append('_');
		}
		return b.toString();
	}

	/** Keeps letters, digits, blanks and the characters _ - . only. */
	public static String removeMostSpecialChars(String s)
	{
		return s == null ? null : s.replaceAll("[^\\p{L}\\p{N} _.\\-]", "");
	}

	/** The file name without its last .suffix. */
	public static String removeFileSuffix(String fileName)
	{
		if(fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return dot > sep ? fileName.substring(0, dot) : fileName;
	}

	/** The path, with the suffix appended when it does not end with it already. */
	public static String confirmSuffix(String path, String suffix)
	{
		if(path == null || suffix == null || path.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT)))
			return path;
		return path + suffix;
	}

	/** The tokens between blanks and commas. */
	public static ArrayList<String> tokenizer(String line)
	{
		return tokenizer(line, " \t,", false);
	}

	/** The tokens between any of the delimiter characters, the delimiters too when returnDelimiters. */
	public static ArrayList<String> tokenizer(String line, String delimiters, boolean returnDelimiters)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if(line == null)
			return tokens;
		StringTokenizer t = new StringTokenizer(line, delimiters == null ? "" : delimiters, returnDelimiters);
		while(t.hasMoreTokens())
			tokens.add(t.nextToken());
		return tokens;
	}

	/** The tokens between blanks; empty ones (from runs of blanks) only when keepEmpty. */
	public static ArrayList<String> tokenizer_space(String line, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if(line == null)
			return tokens;
		for(String s : line.trim().split(keepEmpty ? "[ \\t]" : "[ \\t]+"))
			if(keepEmpty || !s.isEmpty())
				tokens.add(s);
		return tokens;
	}

	/** The fields between commas, trimmed when asked. */
	public static ArrayList<String> tokenizer_comma(String line, boolean trim)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if(line == null)
			return tokens;
		for(String s : line.split(",", -1))
			tokens.add(trim ? s.trim() : s);
		return tokens;
	}

	/** The trimmed fields between separators; a separator inside double quotes is part of the field, the quotes are dropped. */
	public static ArrayList<String> tokenizer_improved(String line, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if(line == null)
			return tokens;
		StringBuilder b = new StringBuilder();
		boolean quoted = false;
		for(char c : line.toCharArray())
		{
			if(c == '"')
				quoted = !quoted;
			else if(c == separator && !quoted)
			{
				tokens.add(b.toString().trim());
				b.setLength(0);
			}
			else
				b.append(c);
		}
		tokens.add(b.toString().trim());
		return tokens;
	}
}
