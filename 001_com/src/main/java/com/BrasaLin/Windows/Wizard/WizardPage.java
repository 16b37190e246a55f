package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A page of a Wizard. Pages are components; the wizard shows one at a time.
 */
public interface WizardPage
{
	/** Called each time the page is shown. */
	default void onEnter()
	{
	}

	/** Called right after onEnter: shows the settings the page edits. */
	void reset();

	/** Returns true when the page's entries allow going on. */
	boolean validatePage();

	/** Writes the page's entries into the settings it edits; called when the page is left. */
	void applySettings();

	/** A listener whose broadcast asks the wizard to finish, or null. */
	default GenericObjectListener getListener()
	{
		return null;
	}
}
