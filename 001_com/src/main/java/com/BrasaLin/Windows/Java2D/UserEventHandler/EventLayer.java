package com.BrasaLin.Windows.Java2D.UserEventHandler;

/** The kinds of painters a graph panel takes by target (Java2DGraphPanel.addPainter): the uphole section. */
public class EventLayer
{
	public enum Target { Uphole }
}
