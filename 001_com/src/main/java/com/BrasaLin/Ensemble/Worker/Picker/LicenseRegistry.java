package com.BrasaLin.Ensemble.Worker.Picker;

import com.BrasaLin.Refraction.License;

/** The licences checked out for the picker: none while the licence manager has not checked one out. */
public class LicenseRegistry
{
	public static License[] installed()
	{
		License license = License.current();
		return license.isValid() ? new License[] { license } : null;
	}
}
