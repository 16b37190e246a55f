package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The information tab of the hybrid GLI / delay-time panel: the chosen hybrid project, its depth, the refractors of
 * the delay-time layers it solves for, the stations that have corrections and its analyses; renewed when shown.
 */
public class ModelType extends JPanel
{
	protected JTextArea text = new JTextArea();

	public ModelType()
	{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				refresh();
			}
		});
	}

	public void refresh()
	{
		try
		{
			HybridGliGather gather = RefractionSession2.getInstance().getHybridGli();
			DelayTimeModel layers = gather.getDelayTimeModel();
			StringBuilder b = new StringBuilder();
			b.append("Project: ").append(gather.getPreferredName()).append('\n');
			b.append("Depth: ").append(gather.getDepth()).append('\n');
			for (int k = 0; k < Math.min(2, layers.getLayerCount()); k++)
				b.append("Refractor ").append(k + 1).append(": ").append(layers.getValue(k + 1, DelayTimeModel.VELOCITY)).append('\n');
			b.append("Shots: ").append(gather.shotCorrections.size()).append(", receivers: ").append(gather.receiverCorrections.size()).append('\n');
			for (String name : gather.getNames())
				b.append(name).append('\n');
			text.setText(b.toString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
