package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

/**
 * Stand-in for the JavaSeis library (see org.javaseis.io.Seisio): the axes of a dataset, the first the samples of
 * a trace, then the traces of a frame, the frames of a volume and the volumes of a hypercube.
 */
public class GridDefinition
{
	protected AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		this.axes = axes;
	}

	public int getNumDimensions() { return axes.length; }
	public AxisDefinition getAxis(int index) { return axes[index]; }
	public long getNumSamplesPerTrace() { return length(0); }
	public long getNumTracesPerFrame() { return length(1); }
	public long getNumFramesPerVolume() { return length(2); }
	public long getNumVolumesPerHypercube() { return length(3); }
	public String getAxisLabelString(int index) { return axes[index].getLabel(); }
	public String getAxisUnitsString(int index) { return axes[index].getUnits(); }
	public String getAxisDomainString(int index) { return axes[index].getDomain(); }
	public long getAxisLength(int index) { return axes[index].getLength(); }
	public long getAxisLogicalOrigin(int index) { return axes[index].getLogicalOrigin(); }
	public long getAxisLogicalDelta(int index) { return axes[index].getLogicalDelta(); }
	public double getAxisPhysicalOrigin(int index) { return axes[index].getPhysicalOrigin(); }
	public double getAxisPhysicalDelta(int index) { return axes[index].getPhysicalDelta(); }

	/** The length of the axis; 1 for an axis the dataset does not have. */
	protected long length(int index)
	{
		return index < axes.length ? axes[index].getLength() : 1;
	}
}
