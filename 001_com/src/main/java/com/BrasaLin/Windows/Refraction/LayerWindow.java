package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** The layer window the picking menu opens: the map and gather view of the moveout model (compact: with the gather tools). */
public class LayerWindow extends JFrame
{
	public LayerWindow(boolean compactLayout)
	{
		super("Layers");
		try
		{
			setContentPane(new RefractionPanel2(compactLayout));
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(1200, 800);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
