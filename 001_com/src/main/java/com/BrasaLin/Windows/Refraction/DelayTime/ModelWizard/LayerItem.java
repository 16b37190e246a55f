package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * A line drawn over the model for one refractor (layer index, from 1): from (upperGraph, lowerGraph) to (node, pick)
 * in position and elevation. Applied, it sets the refractor's elevation at the shots and receivers between the
 * line's ends to the line (relative: the line's depth below the surface at its ends, carried along the surface),
 * fading back to the old values within rate metres beyond the ends. It paints the refractor and its line.
 */
public class LayerItem implements Painter
{
	public final int index;
	public double upperGraph, lowerGraph, node, pick;
	protected DelayModel model;

	public LayerItem(int index)
	{
		this.index = index;
	}

	/** The elevation of the surface layer at position x: that of the nearest shot or receiver. */
	protected static double surfaceAt(DelayModel model, double x)
	{
		ModelNode surface = model.getLayer(0).getNode(NodeType.Elevation);
		double best = Double.MAX_VALUE, value = 0;
		double[][] xs = { model.getShotPositions(), model.getReceiverPositions() }, es = { surface.getShotValues(), surface.getReceiverValues() };
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < xs[t].length; i++)
				if (Math.abs(xs[t][i] - x) < best)
				{
					best = Math.abs(xs[t][i] - x);
					value = es[t][i];
				}
		return value;
	}

	public void apply(DelayModel model, double x1, double y1, double x2, double y2, boolean relative, double rate)
	{
		this.model = model;
		if (x1 == x2 || index >= model.layerCount())
			return;
		upperGraph = x1;
		lowerGraph = y1;
		node = x2;
		pick = y2;
		double xa = Math.min(x1, x2), xb = Math.max(x1, x2), ya = x1 < x2 ? y1 : y2, yb = x1 < x2 ? y2 : y1;
		double da = surfaceAt(model, xa) - ya, db = surfaceAt(model, xb) - yb;
		ModelNode target = model.getLayer(index).getNode(NodeType.Elevation), surface = model.getLayer(0).getNode(NodeType.Elevation);
		double[][] xs = { model.getShotPositions(), model.getReceiverPositions() };
		double[][] values = { target.getShotValues(), target.getReceiverValues() }, tops = { surface.getShotValues(), surface.getReceiverValues() };
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < xs[t].length; i++)
			{
				double x = xs[t][i], distance = x < xa ? xa - x : x > xb ? x - xb : 0;
				if (distance > rate)
					continue;
				double f = Math.max(0, Math.min(1, (x - xa) / (xb - xa)));
				double line = relative ? tops[t][i] - (da + f * (db - da)) : ya + f * (yb - ya);
				double w = rate > 0 ? 1 - distance / rate : 1;
				values[t][i] = w * line + (1 - w) * values[t][i];
			}
		target.setValid(true);
		model.changed("apply");
	}

	/** The shots' and receivers' positions and values of the node, in order of position. */
	protected static double[][] profile(DelayModel model, ModelNode node)
	{
		double[] xs = model.getShotPositions(), xr = model.getReceiverPositions();
		Integer[] order = new Integer[xs.length + xr.length];
		double[][] p = new double[2][order.length];
		for (int i = 0; i < order.length; i++)
		{
			order[i] = i;
			p[0][i] = i < xs.length ? xs[i] : xr[i - xs.length];
			p[1][i] = i < xs.length ? node.getShotValues()[i] : node.getReceiverValues()[i - xs.length];
		}
		java.util.Arrays.sort(order, (a, b) -> Double.compare(p[0][a], p[0][b]));
		double[][] sorted = new double[2][order.length];
		for (int i = 0; i < order.length; i++)
		{
			sorted[0][i] = p[0][order[i]];
			sorted[1][i] = p[1][order[i]];
		}
		return sorted;
	}

	static void drawProfile(DataSeries data, double[][] p, Color color)
	{
		AxisOrientation a = data.orientation;
		data.graphics.setColor(color);
		for (int i = 1; i < p[0].length; i++)
			data.graphics.drawLine((int) a.toScreenX(p[0][i - 1]), (int) a.toScreenY(p[1][i - 1]), (int) a.toScreenX(p[0][i]), (int) a.toScreenY(p[1][i]));
	}

	@Override
	public boolean isVisible(int id) { return true; }

	@Override
	public int getLayer(int id) { return 1; }

	@Override
	public void prepare(DataSeries data) {}

	@Override
	public void draw(DataSeries data, int id)
	{
		if (data.layer != 0)
			return;
		if (model != null && index < model.layerCount())
			drawProfile(data, profile(model, model.getLayer(index).getNode(NodeType.Elevation)), Color.BLUE);
		if (upperGraph != node)
		{
			AxisOrientation a = data.orientation;
			data.graphics.setColor(Color.MAGENTA);
			data.graphics.setStroke(new BasicStroke(2));
			data.graphics.drawLine((int) a.toScreenX(upperGraph), (int) a.toScreenY(lowerGraph), (int) a.toScreenX(node), (int) a.toScreenY(pick));
			data.graphics.setStroke(new BasicStroke(1));
		}
	}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		if (model != null && index < model.layerCount())
		{
			double[][] p = profile(model, model.getLayer(index).getNode(NodeType.Elevation));
			for (int i = 0; i < p[0].length; i++)
			{
				x.expandRange(p[0][i]);
				y.expandRange(p[1][i]);
			}
		}
		if (upperGraph != node)
		{
			x.expandRange(upperGraph);
			x.expandRange(node);
			y.expandRange(lowerGraph);
			y.expandRange(pick);
		}
	}

	@Override
	public void applyRange(Range_Double z, int id) {}
}
