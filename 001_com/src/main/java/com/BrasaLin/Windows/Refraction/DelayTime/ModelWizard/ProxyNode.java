package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** A node of another layer shown under a refractor: the velocity of the layer above it, which its delays depend on. */
public class ProxyNode
{
	protected ModelNode target;

	public ProxyNode(ModelNode target)
	{
		this.target = target;
	}

	public ModelNode getTarget()
	{
		return target;
	}

	@Override
	public String toString()
	{
		return target.getLayer().getName() + ": " + target;
	}
}
