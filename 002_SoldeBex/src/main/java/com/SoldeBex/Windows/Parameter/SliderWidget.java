package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A labelled slider over [min, max] with a text field for the exact value and, when a check label is given,
 * a check box. With the range unlocked a typed value outside the range widens it; locked, it is held within.
 * Each change by the user is told to the listener.
 */
public class SliderWidget extends JPanel implements ChangeListener, ActionListener
{
	protected static final int STEPS = 1000;

	protected final IParameterWidgetListener listener;
	protected final JCheckBox check;
	protected final JSlider slider;
	protected final JTextField field = new JTextField(7);
	protected double min, max, value;
	protected boolean rangeLocked = true;
	protected boolean updating = false;

	/** orientation: the slider's (JSlider.HORIZONTAL or VERTICAL). */
	public SliderWidget(IParameterWidgetListener listener, String checkLabel, String label, int orientation, double value, double min, double max)
	{
		super(new BorderLayout(3, 0));
		this.listener = listener;
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
		slider = new JSlider(orientation, 0, STEPS, 0);
		check = checkLabel == null ? null : new JCheckBox(checkLabel);
		JPanel west = new JPanel(new BorderLayout());
		if(check != null)
		{
			west.add(check, BorderLayout.WEST);
			check.addActionListener(this);
		}
		west.add(new JLabel(label), BorderLayout.CENTER);
		add(west, BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(field, BorderLayout.EAST);
		setValue(value);
		slider.addChangeListener(this);
		field.addActionListener(this);
	}

	protected void setValue(double v)
	{
		value = Math.max(min, Math.min(max, v));
		updating = true;
		slider.setValue(max > min ? (int)Math.round((value - min) / (max - min) * STEPS) : 0);
		field.setText(Double.toString(Math.round(value * 1000.0) / 1000.0));
		updating = false;
	}

	public double getDoubleValue()
	{
		return value;
	}

	/** False when the slider has no check box. */
	public boolean isCheckSelected()
	{
		return check != null && check.isSelected();
	}

	public void setRangeLocked(boolean locked)
	{
		rangeLocked = locked;
	}

	protected void changed()
	{
		if(listener != null)
			listener.handleParameterWidgetChanged(this);
	}

	public void stateChanged(ChangeEvent e)
	{
		if(updating)
			return;
		value = min + (max - min) * slider.getValue() / STEPS;
		updating = true;
		field.setText(Double.toString(Math.round(value * 1000.0) / 1000.0));
		updating = false;
		changed();
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == field)
			{
				double v = Double.parseDouble(field.getText().trim());
				if(!rangeLocked)
				{
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
				setValue(v);
			}
			changed();
		}
		catch(NumberFormatException ex)
		{
			setValue(value);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
