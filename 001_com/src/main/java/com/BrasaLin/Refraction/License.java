package com.BrasaLin.Refraction;

import com.BrasaLin.Application.LicenseManager;

/**
 * The licence the program runs under, as the licence manager checked it out. Features that need it stay off
 * while it is not valid.
 */
public class License
{
	public static License current()
	{
		return new License();
	}

	public boolean isValid()
	{
		return LicenseManager.getInstance().isCheckedOut();
	}
}
