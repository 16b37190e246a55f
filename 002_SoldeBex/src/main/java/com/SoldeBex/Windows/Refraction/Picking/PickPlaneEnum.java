package com.SoldeBex.Windows.Refraction.Picking;

/** The gathers picks are made on: shot, receiver, bin (CMP), offset or sparse CMP gathers. */
public enum PickPlaneEnum
{
	Shot("Shot"), Receiver("Receiver"), Bin("Bin"), Offset("Offset"), Sparse("Sparse");

	public final String Description;

	PickPlaneEnum(String description)
	{
		Description = description;
	}
}
