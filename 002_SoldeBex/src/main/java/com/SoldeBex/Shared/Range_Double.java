package com.SoldeBex.Shared;

/** A range of values that grows to take in each value given to it; empty (invalid) until the first one. */
public class Range_Double
{
	protected double min = Double.POSITIVE_INFINITY;
	protected double max = Double.NEGATIVE_INFINITY;

	public Range_Double()
	{
	}

	public void clearRange()
	{
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
	}

	public void expandRange(double value)
	{
		if(Double.isNaN(value))
			return;
		if(value < min) min = value;
		if(value > max) max = value;
	}

	public boolean rangeValid()
	{
		return min <= max;
	}

	public double rangeMin()
	{
		return min;
	}

	public double rangeMax()
	{
		return max;
	}

	public double range()
	{
		return rangeValid() ? max - min : 0.0;
	}

	/** Widens the range on both sides by the given percentage of its width. */
	public void addPercentBuffer(double percent)
	{
		if(!rangeValid())
			return;
		double buffer = range() * percent / 100.0;
		min -= buffer;
		max += buffer;
	}
}
