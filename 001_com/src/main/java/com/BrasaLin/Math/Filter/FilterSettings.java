package com.BrasaLin.Math.Filter;

/**
 * The settings of a filter: the Butterworth corner (width, Hz) and order, or the band limits of a band-pass
 * kernel (primary: high corner, secondary: low corner, Hz).
 */
public class FilterSettings
{
	public float width = 35.0f;
	public int order = 4;
	public float primaryValue = 60.0f;
	public float secondaryValue = 2.0f;

	public void setWidth(float value)
	{
		width = value;
	}

	public void setOrder(int value)
	{
		order = value;
	}

	public void setPrimaryValue(float value)
	{
		primaryValue = value;
	}

	public void setSecondaryValue(float value)
	{
		secondaryValue = value;
	}
}
