package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** The choice of a row of the model table that a ModelChooser shows: the layer (from 0) and the node it shows. */
public class ModelSet
{
	protected int layer;
	protected ModelColumnType type;

	public ModelSet(int layer, ModelColumnType type)
	{
		this.layer = layer;
		this.type = type;
	}

	/** The layer (from 0). */
	public int getHistory()
	{
		return layer;
	}

	/** The node shown. */
	public ModelColumnType createEmptyGrid()
	{
		return type;
	}
}
