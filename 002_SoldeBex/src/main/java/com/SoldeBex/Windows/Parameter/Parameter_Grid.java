/*
 * Builds a three-column grid of labelled text fields, each bound to a key in the given
 * ParameterTree. addRow seeds a field with the stored string, or empty when none is stored. After
 * each document change it writes the field's whole text back under that key, so the tree follows
 * what is shown. Rows stack downward in call order.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A titled grid of named values, one row each (label, value field, units); what is typed is kept in its ParameterTree. */
public class Parameter_Grid extends GridLayoutWidget
{
	protected final ParameterTree values;
	/**
	 * Index of the next free row; addRow uses it and then advances it.
	 */
	protected int rows = 0;

	public Parameter_Grid(String title, ParameterTree values)
	{
		super(3, title);
		this.values = values;
	}

	public JTextField addRow(final String key, String label, String units)
	{
		final JTextField field = new JTextField(values.string_get(key, ""), 8);
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { values.string_put(key, field.getText()); }
			public void removeUpdate(DocumentEvent e) { values.string_put(key, field.getText()); }
			public void changedUpdate(DocumentEvent e) { values.string_put(key, field.getText()); }
		});
		addSimple(rows++, new JLabel(label), field, new JLabel(units), 0, 1, 0);
		return field;
	}
}
