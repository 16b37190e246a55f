package com.macrovision.flexlm;

/**
 * Stand-in for the FlexLM licence client, which cannot be had: names the feature and version asked for.
 */
public class FeatureSpecifier
{
	protected String name;
	protected String version;

	public FeatureSpecifier(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
}
