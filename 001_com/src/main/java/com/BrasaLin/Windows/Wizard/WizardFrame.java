package com.BrasaLin.Windows.Wizard;

import java.util.ArrayList;

/**
 * The wizard the start opens before any application window exists.
 */
@SuppressWarnings("serial")
public class WizardFrame extends Wizard
{
	public WizardFrame(ArrayList<Wizard.WizardStep> steps, String title, int width, int height)
	{
		super(steps, title, width, height);
	}
}
