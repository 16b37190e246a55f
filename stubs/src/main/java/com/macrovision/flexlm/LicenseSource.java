package com.macrovision.flexlm;

/**
 * Stand-in for the FlexLM licence client, which cannot be had: where a granted licence came from
 * (a licence file or a server). The stand-in never grants one.
 */
public class LicenseSource
{
	protected String name;

	public LicenseSource(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
