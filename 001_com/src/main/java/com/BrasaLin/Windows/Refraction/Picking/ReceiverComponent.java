package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

/** The receiver view of the picking menu: the shot view on the receivers and their gathers. */
public class ReceiverComponent extends ShotComponent
{
	public ReceiverComponent()
	{
		super(PickPlaneEnum.Receiver);
	}

	@Override
	public String getTitle() { return "Receivers"; }
}
