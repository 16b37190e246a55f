/*
 * children() rebuilds the child list on every call, so the tree caches nothing. getChild,
 * getChildCount and getIndexOfChild all read that same list, which keeps their order consistent.
 * Listeners are stored in a list, but nothing in this class notifies them.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * The delay model as a tree: the model, its layers, and under each layer its nodes; under a refractor also the
 * velocity node of the layer above (a ProxyNode), which its delays depend on.
 */
public class TreeModel implements javax.swing.tree.TreeModel
{
	protected DelayModel model;
	protected ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public TreeModel(DelayModel model)
	{
		this.model = model;
	}

	protected ArrayList<Object> children(Object parent)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		if (parent == model)
			for (int i = 0; i < model.layerCount(); i++)
				list.add(model.getLayer(i));
		else if (parent instanceof Layer)
		{
			Layer layer = (Layer) parent;
			// Nodes follow the declaration order of NodeType, and missing node types are skipped.
			// For example, a layer that holds only a Velocity node has one node child.
			for (NodeType type : NodeType.values())
				if (layer.getNode(type) != null)
					list.add(layer.getNode(type));
			// Layer 0 has no layer above it, so it gets no proxy. Layer 2 gets a proxy for layer
			// 1's velocity node.
			if (layer.index > 0)
				list.add(new ProxyNode(model.getLayer(layer.index - 1).getNode(NodeType.Velocity)));
		}
		return list;
	}

	@Override
	public Object getRoot()
	{
		return model;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return children(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return children(parent).size();
	}

	@Override
	public boolean isLeaf(Object node)
	{
		// Only model nodes and proxies are leaves; the root and every layer are not, even when
		// they have no children.
		return node instanceof ModelNode || node instanceof ProxyNode;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		ArrayList<Object> list = children(parent);
		// Proxies count as equal when they share a target, because identity never matches between
		// calls. The method returns -1 when the child is not found.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) == child || (child instanceof ProxyNode && list.get(i) instanceof ProxyNode
					&& ((ProxyNode) child).getTarget() == ((ProxyNode) list.get(i)).getTarget()))
				return i;
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
	}
}
