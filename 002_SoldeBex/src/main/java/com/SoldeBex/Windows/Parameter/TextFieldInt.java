package com.SoldeBex.Windows.Parameter;

import javax.swing.JTextField;

/** A text field for a whole number within a range. */
public class TextFieldInt extends JTextField
{
	protected int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;

	public TextFieldInt()
	{
	}

	public void setRange(int min, int max)
	{
		this.min = min;
		this.max = max;
	}

	/** The number typed, held within the range; the default when the text is no number. */
	public int getInt(int defaultValue)
	{
		try
		{
			return Math.max(min, Math.min(max, Integer.parseInt(getText().trim())));
		}
		catch(NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
