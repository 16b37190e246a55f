package com.BrasaLin.Windows.Java2D;

import java.awt.Color;

/**
 * The colour scale paintables draw values with: a ring of colours from blue (0) through green to red (1).
 */
public class RingBuffer
{
	protected Color[] colors;

	public RingBuffer(int count)
	{
		colors = new Color[Math.max(2, count)];
		for(int i = 0; i < colors.length; i++)
			colors[i] = Color.getHSBColor(0.66f * (1f - i / (float) (colors.length - 1)), 0.85f, 0.95f);
	}

	/** The colour of a value between 0 and 1 (values outside are clipped). */
	public Color colorFor(float value)
	{
		float v = Float.isNaN(value) ? 0f : Math.max(0f, Math.min(1f, value));
		return colors[Math.round(v * (colors.length - 1))];
	}
}
