package com.SoldeBex.Data.Seismic;

/**
 * The sparse CMP gathers of a project. So far only the obfuscator residue the compressed traces read: packing
 * stops when an abort reason is set; none ever is.
 */
public class SparseCmpGatherManager
{
	public static String getAbortReason()
	{
		return null;
	}
}
