package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.EnumMap;

/** A layer of the delay model (index 0 the surface layer, then the refractors downwards): its elevation, velocity and delay nodes. */
public class Layer
{
	protected DelayModel sheet;
	protected int index;
	protected String name;
	protected EnumMap<NodeType, ModelNode> nodes = new EnumMap<NodeType, ModelNode>(NodeType.class);

	public Layer(DelayModel sheet, int index, int shots, int receivers)
	{
		this.sheet = sheet;
		this.index = index;
		name = index == 0 ? "Surface" : "Refractor " + index;
		for (NodeType type : NodeType.values())
			if (index > 0 || type != NodeType.DelayTime)
				nodes.put(type, new ModelNode(this, type, shots, receivers));
	}

	public String getName() { return name; }
	/** The number of refractors above this layer's top (-1 for the surface layer): getSheet().getLayer(getIndex() + 1) is this layer. */
	public int getIndex() { return index - 1; }
	public DelayModel getSheet() { return sheet; }

	/** The node of that type; the surface layer has no delay node (null). */
	public ModelNode getNode(NodeType type)
	{
		return nodes.get(type);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
