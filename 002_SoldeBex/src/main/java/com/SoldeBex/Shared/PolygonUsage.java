package com.SoldeBex.Shared;

/** How a project polygon selects data: not at all, the data inside it, or the data outside it (the combo boxes' order). */
public enum PolygonUsage
{
	NotUsed, Inside, Outside
}
