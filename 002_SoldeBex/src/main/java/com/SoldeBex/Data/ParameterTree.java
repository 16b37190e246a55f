package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A tree of named settings: values (kept as text, read back as the type asked for), lists of strings and
 * named sub-trees. Any key may be null; it is a key like any other. Saved and read as XML.
 */
public class ParameterTree
{
	private static final String TREE = "tree", VALUE = "value", LIST = "list", ITEM = "item", KEY = "key", TEXT = "text";

	protected final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	protected final LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();
	protected final LinkedHashMap<String, ParameterTree> children = new LinkedHashMap<String, ParameterTree>();

	public ParameterTree()
	{
	}

	//--------------------------------------------------------------------------
	// text
	//--------------------------------------------------------------------------
	public void string_put(String key, String value)
	{
		values.put(key, value);
	}

	/** The value, or null when the key has none. */
	public String string_get(String key)
	{
		return values.get(key);
	}

	public String string_get(String key, String defaultValue)
	{
		String v = values.get(key);
		return v == null ? defaultValue : v;
	}

	public boolean string_exists(String key)
	{
		return values.containsKey(key);
	}

	public ArrayList<String> string_keyList()
	{
		return new ArrayList<String>(values.keySet());
	}

	//--------------------------------------------------------------------------
	// numbers and flags; a value that is missing or does not read as the type gives the default
	//--------------------------------------------------------------------------
	public void double_put(String key, double value)
	{
		values.put(key, Double.toString(value));
	}

	public double double_get(String key, double defaultValue)
	{
		try
		{
			String v = values.get(key);
			return v == null ? defaultValue : Double.parseDouble(v.trim());
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** A value under the key reads as a number. */
	public boolean double_exists(String key)
	{
		String v = values.get(key);
		try
		{
			return v != null && !Double.isNaN(Double.parseDouble(v.trim()));
		}
		catch(NumberFormatException e)
		{
			return false;
		}
	}

	public double double_get(String key)
	{
		return double_get(key, 0.0);
	}

	/** The value, kept within [min, max]. */
	public double double_get_range(String key, double defaultValue, double min, double max)
	{
		return Math.max(min, Math.min(max, double_get(key, defaultValue)));
	}

	/** Reads the value (or the default) and shows it in the field. */
	public double double_get(JTextField field, String key, double defaultValue)
	{
		double v = double_get(key, defaultValue);
		if(field != null)
			field.setText(Double.toString(v));
		return v;
	}

	public void int_put(String key, int value)
	{
		values.put(key, Integer.toString(value));
	}

	public int int_get(String key, int defaultValue)
	{
		return (int)long_get(key, defaultValue);
	}

	public int int_get(String key)
	{
		return int_get(key, 0);
	}

	/** Reads the value (or the default) and shows it in the field. */
	public int int_get(JTextField field, String key, int defaultValue)
	{
		int v = int_get(key, defaultValue);
		if(field != null)
			field.setText(Integer.toString(v));
		return v;
	}

	public void long_put(String key, long value)
	{
		values.put(key, Long.toString(value));
	}

	public long long_get(String key)
	{
		return long_get(key, 0L);
	}

	protected long long_get(String key, long defaultValue)
	{
		String v = values.get(key);
		if(v == null)
			return defaultValue;
		try
		{
			return Long.parseLong(v.trim());
		}
		catch(NumberFormatException e)
		{
			try
			{
				return Math.round(Double.parseDouble(v.trim()));
			}
			catch(NumberFormatException e2)
			{
				return defaultValue;
			}
		}
	}

	public void bool_put(String key, boolean value)
	{
		values.put(key, Boolean.toString(value));
	}

	/** A colour, kept as its RGB value. */
	public void color_put(String key, java.awt.Color value)
	{
		int_put(key, value.getRGB() & 0xFFFFFF);
	}

	public java.awt.Color color_get(String key, java.awt.Color defaultValue)
	{
		return values.get(key) == null ? defaultValue : new java.awt.Color(int_get(key, defaultValue.getRGB() & 0xFFFFFF));
	}

	public boolean bool_get(String key, boolean defaultValue)
	{
		String v = values.get(key);
		if(v == null)
			return defaultValue;
		if(v.trim().equalsIgnoreCase("true"))
			return true;
		if(v.trim().equalsIgnoreCase("false"))
			return false;
		return defaultValue;
	}

	public boolean bool_get(String key)
	{
		return bool_get(key, false);
	}

	//--------------------------------------------------------------------------
	// lists and sub-trees
	//--------------------------------------------------------------------------
	public void stringList_put(String key, ArrayList<String> list)
	{
		lists.put(key, list == null ? new ArrayList<String>() : new ArrayList<String>(list));
	}

	/** The list kept under the key (callers add to it in place); an empty one is kept when the key has none. */
	public ArrayList<String> stringList_get(String key)
	{
		return lists.computeIfAbsent(key, k -> new ArrayList<String>());
	}

	public boolean stringList_exists(String key)
	{
		return lists.containsKey(key);
	}

	/** The sub-tree of that name, made (empty) on first use. */
	public ParameterTree ParameterTree_get(String key)
	{
		ParameterTree child = children.get(key);
		if(child == null)
		{
			child = new ParameterTree();
			children.put(key, child);
		}
		return child;
	}

	//--------------------------------------------------------------------------
	// XML
	//--------------------------------------------------------------------------
	public void save(String path)
	{
		try
		{
			Document d = Tools_XML.createDocument();
			d.appendChild(toElement(d, null));
			Tools_XML.writeDocumentToFile(d, path);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Replaces the content by the tree saved in the file; a missing file leaves the tree empty. */
	public void read(String path)
	{
		values.clear();
		lists.clear();
		children.clear();
		try
		{
			if(path == null || !new File(path).isFile())
				return;
			Document d = Tools_XML.readDocument(path);
			if(d != null)
				fromElement(d.getDocumentElement());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static void setKey(Element e, String key)
	{
		if(key != null)
			e.setAttribute(KEY, key);
	}

	private static String getKey(Element e)
	{
		return e.hasAttribute(KEY) ? e.getAttribute(KEY) : null;
	}

	public Element toElement(Document d, String key)
	{
		Element el = d.createElement(TREE);
		setKey(el, key);
		for(Map.Entry<String, String> v : values.entrySet())
		{
			Element ev = d.createElement(VALUE);
			setKey(ev, v.getKey());
			if(v.getValue() != null)
				ev.setAttribute(TEXT, v.getValue());
			el.appendChild(ev);
		}
		for(Map.Entry<String, ArrayList<String>> l : lists.entrySet())
		{
			Element el2 = d.createElement(LIST);
			setKey(el2, l.getKey());
			for(String s : l.getValue())
			{
				Element item = d.createElement(ITEM);
				if(s != null)
					item.setAttribute(TEXT, s);
				el2.appendChild(item);
			}
			el.appendChild(el2);
		}
		for(Map.Entry<String, ParameterTree> c : children.entrySet())
			el.appendChild(c.getValue().toElement(d, c.getKey()));
		return el;
	}

	public void fromElement(Element el)
	{
		for(Element ev : Tools_XML.getChildListWithTagName(el, VALUE))
			values.put(getKey(ev), ev.hasAttribute(TEXT) ? ev.getAttribute(TEXT) : null);
		for(Element el2 : Tools_XML.getChildListWithTagName(el, LIST))
		{
			ArrayList<String> list = new ArrayList<String>();
			for(Element item : Tools_XML.getChildListWithTagName(el2, ITEM))
				list.add(item.hasAttribute(TEXT) ? item.getAttribute(TEXT) : null);
			lists.put(getKey(el2), list);
		}
		for(Element ec : Tools_XML.getChildListWithTagName(el, TREE))
			ParameterTree_get(getKey(ec)).fromElement(ec);
	}
}
