package com.SoldeBex.Ensemble;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

/** The picks drawn over an ensemble: for each pick header its colour, marker size and symbol. */
public class EnsembleFirstBreakPickPlotData
{
	public static class PickStyle
	{
		public String name;
		public Color color;
		public int size;
		public Java2D_PointSymbol symbol;
	}

	public ArrayList<PickStyle> picks = new ArrayList<PickStyle>();
	/** Pick headers the ensemble must hold for its picks to be shown. */
	public ArrayList<String> requiredPicks = new ArrayList<String>();

	public void clear()
	{
		picks.clear();
		requiredPicks.clear();
	}

	public void add(String name, Color color, int size, Java2D_PointSymbol symbol)
	{
		PickStyle style = new PickStyle();
		style.name = name;
		style.color = color;
		style.size = size;
		style.symbol = symbol;
		picks.add(style);
	}

	public void addRequiredPick(String name)
	{
		if (!requiredPicks.contains(name))
			requiredPicks.add(name);
	}
}
