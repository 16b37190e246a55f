package com.BrasaLin.Windows.Java2D;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Up to a fixed number of plots stacked one above the other, of which the first rows are shown. Each plot is a
 * {@link PlotPanel}; its canvas takes the painters. With the legend visible each plot's title names its series.
 */
public class Java2DGraphPanel extends JPanel
{
	protected ArrayList<PlotPanel> plots = new ArrayList<PlotPanel>();
	protected int rowCount;
	protected boolean legendVisible = true;

	public Java2DGraphPanel(int capacity)
	{
		for (int i = 0; i < capacity; i++)
			plots.add(new PlotPanel(false));
		setRowCount(capacity);
	}

	/** Shows the first count plots (those not hidden), each as high as its weight. */
	public void setRowCount(int count)
	{
		rowCount = Math.max(1, Math.min(count, plots.size()));
		removeAll();
		setLayout(new java.awt.GridBagLayout());
		for (int i = 0; i < rowCount; i++)
			if (!hidden.contains(i))
				add(plots.get(i), new java.awt.GridBagConstraints(0, i, 1, 1, 1.0, weights.getOrDefault(i, 1.0),
						java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
		revalidate();
		repaint();
	}

	protected java.util.HashSet<Integer> hidden = new java.util.HashSet<Integer>();
	protected java.util.HashMap<Integer, Double> weights = new java.util.HashMap<Integer, Double>();

	public void setPaneVisible(int index, boolean visible)
	{
		if (visible) hidden.remove(index); else hidden.add(index);
		setRowCount(rowCount);
	}

	/** The height of a plot relative to the others (1 by default). */
	public void setPaneWeight(int index, double weight)
	{
		weights.put(index, weight);
		setRowCount(rowCount);
	}

	/** Takes the painters off every plot. */
	public void clearPanes()
	{
		for (PlotPanel plot : plots)
			plot.getCanvas().clearPaintables();
		repaintAll();
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public void setLegendVisible(boolean visible)
	{
		legendVisible = visible;
	}

	public PlotCanvas getPlotCanvas(int index)
	{
		return plots.get(index).getCanvas();
	}

	public void setTitle(int index, String title)
	{
		plots.get(index).setTitle(title);
	}

	public void setFlipMode(AxisOrientation.FlipMode mode)
	{
		for (PlotPanel plot : plots)
			plot.getCanvas().getAxisOrientation().setFlipMode(mode);
	}

	/** Adds the painter to the plot that takes the event target's painters: the last shown plot. */
	public void addPainter(Painter painter, com.BrasaLin.Windows.Java2D.UserEventHandler.EventLayer.Target target)
	{
		getPlotCanvas(rowCount - 1).addPaintable(painter, target.ordinal());
		repaintAll();
	}

	/** Fits each shown plot to what it paints and redraws it. */
	public void repaintAll()
	{
		for (int i = 0; i < rowCount; i++)
			plots.get(i).getCanvas().resetView();
	}
}
