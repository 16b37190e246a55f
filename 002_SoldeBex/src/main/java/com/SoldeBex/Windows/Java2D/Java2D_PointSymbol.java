package com.SoldeBex.Windows.Java2D;

/** The marker drawn at a plotted point. */
public enum Java2D_PointSymbol
{
	X, Plus, FilledOval, FilledSquare
}
