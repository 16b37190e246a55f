/*
 * Plots a delay model as one elevation line per layer, against shot and receiver position. The
 * panel registers itself as a painter on its plot's canvas. setModel supplies what draw and
 * applyRanges read, and setLayers adds the refractor items drawn on top. Nothing is drawn, and no
 * range is set, until setModel has been called.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A profile of a delay model: the elevation of each layer along the shots and receivers' positions. With items,
 * the refractors' drawn lines (setLayers) are painted over it and the layers are grey; else they are coloured.
 */
public class GraphPanel extends JPanel implements Painter
{
	/**
	 * Layer k takes COLORS[k % 5], so layer 5 repeats the colour of layer 0.
	 */
	protected static final Color[] COLORS = { new Color(120, 80, 30), Color.BLUE, new Color(0, 140, 0), Color.RED, Color.ORANGE };
	public PlotPanel plot = new PlotPanel(true);
	protected boolean showItems, coloured;
	protected DelayModel model;
	protected ArrayList<LayerItem> layers = new ArrayList<LayerItem>();

	public GraphPanel(boolean showItems, boolean coloured)
	{
		super(new BorderLayout());
		this.showItems = showItems;
		this.coloured = coloured;
		plot.getCanvas().addPaintable(this, 0);
		add(plot, BorderLayout.CENTER);
	}

	public void setModel(DelayModel model)
	{
		this.model = model;
		// The view is reset so the canvas takes the new model's extent.
		plot.getCanvas().resetView();
	}

	public void setLayers(ArrayList<LayerItem> items)
	{
		// The list is kept, not copied, so later changes to it appear at the next refresh.
		layers = items;
		refresh();
	}

	public void refresh()
	{
		plot.getCanvas().refresh();
	}

	@Override
	public boolean isVisible(int id) { return true; }

	@Override
	public int getLayer(int id) { return 0; }

	@Override
	public void prepare(DataSeries data) {}

	@Override
	public void draw(DataSeries data, int id)
	{
		// Only data layer 0 is painted.
		if (data.layer != 0 || model == null)
			return;
		// Only layers with a valid elevation node are drawn. They are coloured when coloured is
		// set or items are hidden, and grey otherwise.
		for (int k = 0; k < model.layerCount(); k++)
			if (model.getLayer(k).getNode(NodeType.Elevation).getValid())
				LayerItem.drawProfile(data, LayerItem.profile(model, model.getLayer(k).getNode(NodeType.Elevation)),
						coloured || !showItems ? COLORS[k % COLORS.length] : Color.GRAY);
		// Items are drawn after the layers, so their lines lie on top.
		if (showItems)
			for (LayerItem item : layers)
				item.draw(data, id);
	}

	@Override
	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		if (model == null)
			return;
		// Every layer adds to the ranges, valid or not, so the extent can exceed what draw shows.
		for (int k = 0; k < model.layerCount(); k++)
		{
			double[][] p = LayerItem.profile(model, model.getLayer(k).getNode(NodeType.Elevation));
			for (int i = 0; i < p[0].length; i++)
			{
				x.expandRange(p[0][i]);
				y.expandRange(p[1][i]);
			}
		}
	}

	@Override
	public void applyRange(Range_Double z, int id) {}
}
