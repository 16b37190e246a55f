package com.SoldeBex.Shared;

/** Lets a host program that embeds the application put the projects elsewhere. */
public interface IAppDataOverride
{
	String overrideProjectsPath();
}
