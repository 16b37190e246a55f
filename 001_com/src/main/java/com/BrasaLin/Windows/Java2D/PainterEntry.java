package com.BrasaLin.Windows.Java2D;

/** A painter with the layer id a plot canvas adds it under (a view's extra markers). */
public class PainterEntry
{
	public Painter painter;
	public int layer;
}
