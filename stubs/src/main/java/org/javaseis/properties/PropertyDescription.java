package org.javaseis.properties;

/**
 * Stand-in for the JavaSeis library (see org.javaseis.io.Seisio): one trace header property, its label, its
 * description, its value format, the number of values and its byte offset in the header.
 */
public class PropertyDescription
{
	protected String label, description, format;
	protected int count, offset;

	public PropertyDescription(String label, String description, String format, int count, int offset)
	{
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel() { return label; }
	public String getDescription() { return description; }
	public String getFormatString() { return format; }
	public int getCount() { return count; }
	public int getOffset() { return offset; }
}
