/*
 * Holds one quantity of a layer as two arrays, one value per shot and one per receiver, with a
 * validity flag and the settings it was loaded with.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** One quantity of a layer of the delay model: a value per shot and per receiver (rows of the project's tables). */
public class ModelNode
{
	protected Layer layer;
	protected NodeType type;
	/**
	 * The arrays are sized once, in the constructor. The getters return these same arrays, so
	 * callers such as LayerItem.apply and calculate edit the values in place.
	 */
	protected double[] shotValues, receiverValues;
	protected Boolean valid = false;
	protected ModelSettings settings = new ModelSettings();

	public ModelNode(Layer layer, NodeType type, int shots, int receivers)
	{
		this.layer = layer;
		this.type = type;
		shotValues = new double[shots];
		receiverValues = new double[receivers];
	}

	public NodeType getNodeType() { return type; }
	public Layer getLayer() { return layer; }
	public double[] getShotValues() { return shotValues; }
	public double[] getReceiverValues() { return receiverValues; }
	public Boolean getValid() { return valid; }
	public void setValid(Boolean value) { valid = value; }
	public ModelSettings getSettings() { return settings; }
	public void setSettings(ModelSettings value) { settings = value; }

	@Override
	public String toString()
	{
		// A non-empty settings name is added in parentheses, for example "Velocity (V1)".
		return type + (settings.name == null || settings.name.isEmpty() ? "" : " (" + settings.name + ")");
	}
}
