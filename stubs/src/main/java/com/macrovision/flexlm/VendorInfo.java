package com.macrovision.flexlm;

import java.security.PublicKey;

/**
 * Stand-in for the FlexLM licence client, which cannot be had: the vendor's identity that a licence request
 * carries. Subclasses give the vendor name and keys.
 */
public abstract class VendorInfo
{
	public VendorInfo() throws FlexlmException
	{
	}

	public abstract String getVendorName();

	public abstract PublicKey getPublicKey(int strength);

	public abstract int[] getEncryptionSeeds();

	public abstract int[] getVendorKeys();

	public abstract int[] getCroKeys();

	public abstract int getDefaultStrength();
}
