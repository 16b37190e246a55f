package com.macrovision.flexlm;

/**
 * Stand-in for the FlexLM licence client, which cannot be had. There is no licence server here, so
 * {@link #checkout(int)} always refuses: it throws a {@link FlexlmException} and grants nothing.
 */
public class License
{
	protected FeatureSpecifier feature;
	protected String path;
	protected VendorInfo vendor;
	protected LicenseSource source;

	/**
	 * @param feature the feature and version asked for
	 * @param path the licence search path: licence files and port@host entries
	 * @param vendor the vendor's identity
	 * @param options further options (unused)
	 */
	public License(FeatureSpecifier feature, String path, VendorInfo vendor, Object options)
	{
		this.feature = feature;
		this.path = path;
		this.vendor = vendor;
	}

	/** Always refuses: no licence server is reachable from this stand-in. */
	public boolean checkout(int count) throws FlexlmException
	{
		throw new FlexlmException("No licence server is reachable for feature " + feature.getName() + " (" + path + ")");
	}

	public FeatureSpecifier getFeatureSpecifier()
	{
		return feature;
	}

	public LicenseSource getLicenseSource()
	{
		return source;
	}
}
