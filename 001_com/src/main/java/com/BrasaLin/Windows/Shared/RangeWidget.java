/*
 * Offers a choice of all offsets, offsets in a range or offsets outside it, with the start and end
 * fields enabled only when a range applies. accepts applies the same test to a single value.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * An offset range a scan keeps to: getSetting 0 takes every offset, 1 the offsets from start to end, 2 those
 * outside it.
 */
public class RangeWidget extends LinearLayoutWidget
{
	public static final int ALL = 0, INSIDE = 1, OUTSIDE = 2;

	protected JComboBox<String> settingCombo = new JComboBox<String>(new String[] { "All offsets", "Offsets in range", "Offsets outside range" });
	protected JTextField startField = new JTextField("0");
	protected JTextField endField = new JTextField("1000");

	public RangeWidget()
	{
		super(Direction.Horizontal, 3, "Offset range");
		try
		{
			addComponent(settingCombo, 0);
			addHorzPair(new JLabel("From"), 0, startField, 10);
			addHorzPair(new JLabel("To"), 0, endField, 10);
			// Each change of the choice enables or disables the fields.
			settingCombo.addActionListener(e -> updateFields());
			// Starts on ALL with the fields disabled.
			reset();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Back to every offset. */
	public void reset()
	{
		settingCombo.setSelectedIndex(ALL);
		updateFields();
	}

	protected void updateFields()
	{
		startField.setEnabled(getSetting() != ALL);
		endField.setEnabled(getSetting() != ALL);
	}

	public int getSetting() { return settingCombo.getSelectedIndex(); }
	public double getStart() { return Tools_Widget.extractDouble(startField, 0.0, -1.0e9, 1.0e9); }
	public double getEnd() { return Tools_Widget.extractDouble(endField, 1000.0, -1.0e9, 1.0e9); }

	/** The value is kept by the setting. */
	public static boolean accepts(int setting, double start, double end, double value)
	{
		// The bounds may be given in either order and are inclusive: start 500 and end 100 accept
		// 100, 300 and 500 as inside.
		boolean inside = value >= Math.min(start, end) && value <= Math.max(start, end);
		// Any setting other than ALL or INSIDE acts as OUTSIDE.
		return setting == ALL || (setting == INSIDE ? inside : !inside);
	}
}
