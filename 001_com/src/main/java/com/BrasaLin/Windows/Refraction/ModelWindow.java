package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/** The model window the picking menu opens: the moveout model views, the model editor and the model map. */
public class ModelWindow extends JFrame
{
	public ModelWindow()
	{
		super("Model");
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Model", new RefractionPanel());
			tabs.addTab("Map", new RefractionMapPanel());
			setContentPane(tabs);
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
