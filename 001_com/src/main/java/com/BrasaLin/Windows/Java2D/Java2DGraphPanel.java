package com.BrasaLin.Windows.Java2D;

import java.awt.GridLayout;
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

	/** Shows the first count plots. */
	public void setRowCount(int count)
	{
		rowCount = Math.max(1, Math.min(count, plots.size()));
		removeAll();
		setLayout(new GridLayout(rowCount, 1));
		for (int i = 0; i < rowCount; i++)
			add(plots.get(i));
		revalidate();
		repaint();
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

	/** Fits each shown plot to what it paints and redraws it. */
	public void repaintAll()
	{
		for (int i = 0; i < rowCount; i++)
			plots.get(i).getCanvas().resetView();
	}
}
