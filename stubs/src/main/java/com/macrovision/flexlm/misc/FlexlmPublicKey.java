package com.macrovision.flexlm.misc;

import java.security.PublicKey;

/**
 * Stand-in for the FlexLM licence client, which cannot be had: a vendor's public key as its callers build it
 * (vendor name and key text). It verifies nothing.
 */
public class FlexlmPublicKey implements PublicKey
{
	protected String vendor;
	protected String key;

	public FlexlmPublicKey(String vendor, String key)
	{
		this.vendor = vendor;
		this.key = key;
	}

	public String getAlgorithm()
	{
		return vendor;
	}

	public String getFormat()
	{
		return null;
	}

	public byte[] getEncoded()
	{
		return key == null ? null : key.getBytes();
	}
}
