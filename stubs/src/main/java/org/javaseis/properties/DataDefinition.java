package org.javaseis.properties;

/** Stand-in for the JavaSeis library (see org.javaseis.io.Seisio): how a dataset's samples are stored. */
public class DataDefinition
{
	protected String dataType, traceFormat, byteOrder;

	public DataDefinition(String dataType, String traceFormat, String byteOrder)
	{
		this.dataType = dataType;
		this.traceFormat = traceFormat;
		this.byteOrder = byteOrder;
	}

	public String getDataTypeString() { return dataType; }
	public String getTraceFormatString() { return traceFormat; }
	public String getByteOrderString() { return byteOrder; }
}
