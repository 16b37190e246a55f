/*
 * Holds one axis's user settings in Swing controls and tells the listeners of its
 * GenericObjectListener about each user action, passing itself as sender and the ActionEvent as
 * data. Listeners then read isAutomatic, isFlipped, getMin and getMax. The text fields are parsed
 * only when those getters are called.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The range of one plot axis as the user sets it: automatic (follow the data) or from a minimum to a maximum,
 * and the axis direction (flipped). Listeners of getEvents() hear of each change. While
 * automatic, getMin and getMax are NaN.
 */
public class AxisWidget extends JPanel implements ActionListener
{
	protected GenericObjectListener events = new GenericObjectListener();
	protected JCheckBox automaticCheck = new JCheckBox("Auto", true);
	protected JCheckBox flipCheck = new JCheckBox("Flip", false);
	protected JTextField minField = new JTextField("0", 6);
	protected JTextField maxField = new JTextField("1000", 6);

	public AxisWidget(String title, String unit)
	{
		super(new BorderLayout());
		try
		{
			// Title Time with unit ms gives Time (ms); when one is null the other is used alone,
			// and when both are null there is no border.
			String caption = title == null ? unit : unit == null ? title : title + " (" + unit + ")";
			if(caption != null) setBorder(BorderFactory.createTitledBorder(caption));
			GridLayoutWidget grid = new GridLayoutWidget(2, null);
			grid.addSimple(0, automaticCheck, flipCheck);
			grid.addSimple(1, new JLabel("Min"), minField);
			grid.addSimple(2, new JLabel("Max"), maxField);
			add(grid, BorderLayout.NORTH);
			// Text fields fire only on Enter, so typing alone sends no event.
			for(JTextField f : new JTextField[] { minField, maxField }) f.addActionListener(this);
			automaticCheck.addActionListener(this);
			flipCheck.addActionListener(this);
			enableFields();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void enableFields()
	{
		minField.setEnabled(!automaticCheck.isSelected());
		maxField.setEnabled(!automaticCheck.isSelected());
	}

	public GenericObjectListener getEvents()
	{
		return events;
	}

	/** Shows the range (and turns automatic off). */
	public void setRange(double min, double max)
	{
		// setSelected fires no ActionEvent, so enableFields is called here directly, and no
		// listener hears of this change.
		automaticCheck.setSelected(false);
		minField.setText(Double.toString(min));
		maxField.setText(Double.toString(max));
		enableFields();
	}

	public boolean isAutomatic()
	{
		return automaticCheck.isSelected();
	}

	public boolean isFlipped()
	{
		return flipCheck.isSelected();
	}

	public double getMin()
	{
		// The fallbacks 0.0 here and 1000.0 below match the fields' initial text, and both reads
		// pass -1e12 and 1e12 as bounds to extractDouble.
		return isAutomatic() ? Double.NaN : Tools_Widget.extractDouble(minField, 0.0, -1e12, 1e12);
	}

	public double getMax()
	{
		return isAutomatic() ? Double.NaN : Tools_Widget.extractDouble(maxField, 1000.0, -1e12, 1e12);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The fields are enabled or disabled before the broadcast, so listeners see the controls
		// already in their new state.
		enableFields();
		events.broadcast(this, e);
	}
}
