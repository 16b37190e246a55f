package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** Which node of a layer a row of the model table shows. */
public enum ModelColumnType
{
	Elevation(NodeType.Elevation), Velocity(NodeType.Velocity), DelayTime(NodeType.DelayTime);

	public final NodeType nodeType;

	ModelColumnType(NodeType nodeType)
	{
		this.nodeType = nodeType;
	}
}
