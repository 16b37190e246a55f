package com.SoldeBex.Data.Model;

/** Obfuscator residue: a model read goes on when the marker is null; it always is. */
public class Model3D_CoordinateConversion
{
	public static String getMarker()
	{
		return null;
	}
}
