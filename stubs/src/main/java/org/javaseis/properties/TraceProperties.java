package org.javaseis.properties;

/** Stand-in for the JavaSeis library (see org.javaseis.io.Seisio): the properties of a dataset's trace headers. */
public class TraceProperties
{
	protected PropertyDescription[] properties;

	public TraceProperties(PropertyDescription[] properties)
	{
		this.properties = properties;
	}

	public PropertyDescription[] getTraceProperties()
	{
		return properties;
	}
}
