package com.SoldeBex.Seismic;

/** A limit the user sets on an import: a value up to maxValue in steps of stepValue. */
public class ImportLimit
{
	public String label = "";
	public String unit = "";
	public String description = "";
	public int minValue = 1;
	public int count = 1;
	public int maxValue = 1;
	public int stepValue = 1;
}
