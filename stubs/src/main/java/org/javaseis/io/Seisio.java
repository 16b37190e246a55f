package org.javaseis.io;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the JavaSeis library (org.javaseis), which no package registry serves. It reads only what the
 * dataset info panel shows: a JavaSeis dataset is a folder whose FileProperties.xml holds parameter sets
 * ("parset" elements of "par" values, a list being whitespace-separated): the "FileProperties" set describes the
 * axes and the data, the "TraceProperties" set one sub-set per trace header property. The traces themselves are
 * not read.
 */
public class Seisio
{
	public static final String FILE_PROPERTIES = "FileProperties.xml";

	protected String path;
	protected GridDefinition gridDefinition;
	protected DataDefinition dataDefinition;
	protected TraceProperties traceProperties;

	/** The folder is a JavaSeis dataset: it holds a FileProperties.xml. */
	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, FILE_PROPERTIES).isFile();
	}

	public Seisio(String path)
	{
		this.path = path;
	}

	/** Reads the dataset's properties; the mode is not used (the stand-in only reads). */
	public void open(String mode) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path, FILE_PROPERTIES));
		Element file = parset(document.getDocumentElement(), "FileProperties");
		if (file == null)
			throw new Exception("No FileProperties in " + path);
		int dimensions = Integer.parseInt(value(file, "DataDimensions", "0")[0]);
		AxisDefinition[] axes = new AxisDefinition[dimensions];
		for (int i = 0; i < dimensions; i++)
			axes[i] = new AxisDefinition(item(file, "AxisLabels", i), item(file, "AxisUnits", i), item(file, "AxisDomains", i),
				Long.parseLong(item(file, "AxisLengths", i)), Long.parseLong(item(file, "LogicalOrigins", i)),
				Long.parseLong(item(file, "LogicalDeltas", i)), Double.parseDouble(item(file, "PhysicalOrigins", i)),
				Double.parseDouble(item(file, "PhysicalDeltas", i)));
		gridDefinition = new GridDefinition(axes);
		dataDefinition = new DataDefinition(value(file, "DataType", "")[0], value(file, "TraceFormat", "")[0], value(file, "ByteOrder", "")[0]);
		ArrayList<PropertyDescription> properties = new ArrayList<PropertyDescription>();
		Element traces = parset(document.getDocumentElement(), "TraceProperties");
		if (traces != null)
			for (Element entry : children(traces, "parset"))
				properties.add(new PropertyDescription(value(entry, "label", "")[0], value(entry, "description", "")[0],
					value(entry, "format", "")[0], Integer.parseInt(value(entry, "count", "1")[0]), Integer.parseInt(value(entry, "offset", "0")[0])));
		traceProperties = new TraceProperties(properties.toArray(new PropertyDescription[0]));
	}

	public GridDefinition getGridDefinition()
	{
		return gridDefinition;
	}

	public DataDefinition getDataDefinition()
	{
		return dataDefinition;
	}

	public TraceProperties getTraceProperties()
	{
		return traceProperties;
	}

	public void close()
	{
	}

	/** The parameter set of that name at or below the element. */
	protected static Element parset(Element root, String name)
	{
		if (root.getTagName().equals("parset") && name.equals(root.getAttribute("name")))
			return root;
		NodeList sets = root.getElementsByTagName("parset");
		for (int i = 0; i < sets.getLength(); i++)
			if (name.equals(((Element) sets.item(i)).getAttribute("name")))
				return (Element) sets.item(i);
		return null;
	}

	protected static ArrayList<Element> children(Element parent, String tag)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		return list;
	}

	/** The whitespace-separated items of the set's value of that name; the default alone when there is none. */
	protected static String[] value(Element set, String name, String defaultValue)
	{
		for (Element par : children(set, "par"))
			if (name.equals(par.getAttribute("name")))
			{
				String text = par.getTextContent().trim();
				return text.isEmpty() ? new String[] { defaultValue } : text.split("\\s+");
			}
		return new String[] { defaultValue };
	}

	protected static String item(Element set, String name, int index)
	{
		String[] items = value(set, name, "0");
		return index < items.length ? items[index] : "0";
	}
}
