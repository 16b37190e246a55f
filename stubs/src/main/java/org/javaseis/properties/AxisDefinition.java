package org.javaseis.properties;

/**
 * Stand-in for the JavaSeis library (see org.javaseis.io.Seisio): one axis of a dataset, its length and its
 * logical (index) and physical origins and steps.
 */
public class AxisDefinition
{
	protected String label, units, domain;
	protected long length, logicalOrigin, logicalDelta;
	protected double physicalOrigin, physicalDelta;

	public AxisDefinition(String label, String units, String domain, long length, long logicalOrigin, long logicalDelta,
		double physicalOrigin, double physicalDelta)
	{
		this.label = label;
		this.units = units;
		this.domain = domain;
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public String getLabel() { return label; }
	public String getUnits() { return units; }
	public String getDomain() { return domain; }
	public long getLength() { return length; }
	public long getLogicalOrigin() { return logicalOrigin; }
	public long getLogicalDelta() { return logicalDelta; }
	public double getPhysicalOrigin() { return physicalOrigin; }
	public double getPhysicalDelta() { return physicalDelta; }
}
