/*
 * A vertical LinearLayoutWidget with a title and spacing; it adds nothing of its own.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/** A titled column of options. */
public class OptionsPanel extends LinearLayoutWidget
{
	public OptionsPanel(int spacing, String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, spacing, title);
	}

}
