package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/** A plot for each refractor's line (items, from the first refractor down); setLayerCount shows the first ones. */
public class LayerList extends JPanel
{
	public ArrayList<LayerItem> items = new ArrayList<LayerItem>();
	public ArrayList<PlotPanel> layerPlots = new ArrayList<PlotPanel>();
	protected boolean autoUpdate = true;

	public LayerList(int count)
	{
		super(new GridLayout(0, 1));
		for (int i = 0; i < count; i++)
		{
			LayerItem item = new LayerItem(i + 1);
			PlotPanel plot = new PlotPanel(false);
			plot.getCanvas().addPaintable(item, i);
			items.add(item);
			layerPlots.add(plot);
		}
		setLayerCount(count);
	}

	public void setLayerCount(int count)
	{
		removeAll();
		for (int i = 0; i < Math.min(count, layerPlots.size()); i++)
			add(layerPlots.get(i));
		revalidate();
		repaint();
	}

	/** With value set, the plots return to the full extent of their refractor (they follow it until zoomed). */
	public void setAutoUpdate(boolean value)
	{
		autoUpdate = value;
		if (value)
			for (PlotPanel plot : layerPlots)
				plot.getCanvas().resetView();
	}
}
