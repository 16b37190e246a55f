/*
 * Keeps a list of bindings, each a tree key, a control and a fallback value, and moves values
 * between the controls and a ParameterTree. The control's type decides how a value is read, shown
 * and stored. A check box holds a Boolean, a combo box or a radio-button group holds an Integer
 * index, and a header picker holds a table and column pair kept as one tab-joined string. Any
 * other control is treated as a text field holding a String. load remembers its tree, and store
 * writes only into that tree, so store does nothing before the first load.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Binds the controls of a form to the keys of a parameter tree: load shows the tree's values (a key missing from
 * the tree shows its default), store writes the controls back into the tree last loaded, reset shows the defaults.
 */
public class FormBuilder
{
	/**
	 * The fallback's type must match the cast its control's type gets in read and show, or those
	 * casts fail.
	 */
	protected static class Binding
	{
		String key;
		Object control;
		Object fallback;
	}

	protected ArrayList<Binding> bindings = new ArrayList<Binding>();
	protected ParameterTree tree;

	protected void add(String key, Object control, Object fallback)
	{
		Binding b = new Binding();
		b.key = key;
		b.control = control;
		b.fallback = fallback;
		bindings.add(b);
	}

	public void bind(String key, JCheckBox control, boolean fallback)
	{
		add(key, control, fallback);
	}

	public void bind(String key, JTextField control, String fallback)
	{
		add(key, control, fallback);
	}

	public void register(String key, JCheckBox control, boolean fallback)
	{
		bind(key, control, fallback);
	}

	/** The picking widgets' forms: a text field (addField), a combo box's index (addRow), a header picker's table and column (addField, addPicker), and a group of radio buttons whose selected index is kept under the heading's key (addHeading, then addItem / addField for each button). */
	public void addField(String key, JTextField control, String fallback)
	{
		bind(key, control, fallback);
	}

	public void addRow(String key, JComboBox<String> control, int fallback)
	{
		add(key, control, fallback);
	}

	public void addPicker(String key, com.BrasaLin.Windows.Ensemble.HeaderSelectWidget control, String table, String column)
	{
		add(key, control, new String[] { table, column });
	}

	public void addField(String key, com.BrasaLin.Windows.Ensemble.HeaderSelectWidget control, String table, String column)
	{
		addPicker(key, control, table, column);
	}

	/**
	 * The button list of the latest heading. addItem appends to it, so each radio button has to be
	 * added after its heading, and one added before any heading is dropped.
	 */
	protected ArrayList<JRadioButton> group;

	public void addHeading(String key, int fallback)
	{
		group = new ArrayList<JRadioButton>();
		// The binding keeps this list itself, so buttons added to it later are bound too.
		add(key, group, fallback);
	}

	public void addItem(String key, JRadioButton button)
	{
		if(group != null) group.add(button);
	}

	public void addField(String key, JRadioButton button)
	{
		addItem(key, button);
	}

	public ParameterTree getTree()
	{
		return tree;
	}

	@SuppressWarnings("unchecked")
	protected void show(Binding b, Object value)
	{
		// A combo index is capped at the last item: 5 with three items selects index 2.
		if(b.control instanceof JCheckBox) ((JCheckBox) b.control).setSelected((Boolean) value);
		else if(b.control instanceof JComboBox) ((JComboBox<String>) b.control).setSelectedIndex(Math.min((Integer) value, ((JComboBox<String>) b.control).getItemCount() - 1));
		else if(b.control instanceof ArrayList)
		{
			ArrayList<JRadioButton> buttons = (ArrayList<JRadioButton>) b.control;
			// A radio index outside the group leaves the selection as it was.
			if((Integer) value >= 0 && (Integer) value < buttons.size()) buttons.get((Integer) value).setSelected(true);
		}
		else if(b.control instanceof com.BrasaLin.Windows.Ensemble.HeaderSelectWidget)
			((com.BrasaLin.Windows.Ensemble.HeaderSelectWidget) b.control).presetSelection(((String[]) value)[0], ((String[]) value)[1]);
		else ((JTextField) b.control).setText((String) value);
	}

	protected Object read(ParameterTree parameters, Binding b)
	{
		if(b.control instanceof JCheckBox) return parameters.bool_get(b.key, (Boolean) b.fallback);
		if(b.control instanceof JComboBox || b.control instanceof ArrayList) return parameters.int_get(b.key, (Integer) b.fallback);
		if(b.control instanceof com.BrasaLin.Windows.Ensemble.HeaderSelectWidget)
		{
			String v = parameters.string_get(b.key);
			// The split keeps empty parts, so a value of a tab followed by a column name gives an
			// empty table and that column. Any count of parts other than two falls back.
			return v != null && v.split("\t", -1).length == 2 ? v.split("\t", -1) : b.fallback;
		}
		return parameters.string_get(b.key, (String) b.fallback);
	}

	public void load(ParameterTree parameters)
	{
		tree = parameters;
		for(Binding b : bindings)
			show(b, read(parameters, b));
	}

	public void loadParameters(ParameterTree parameters)
	{
		load(parameters);
	}

	@SuppressWarnings("unchecked")
	public void store()
	{
		if(tree == null) return;
		for(Binding b : bindings)
			if(b.control instanceof JCheckBox) tree.bool_put(b.key, ((JCheckBox) b.control).isSelected());
			else if(b.control instanceof JComboBox) tree.int_put(b.key, ((JComboBox<String>) b.control).getSelectedIndex());
			else if(b.control instanceof ArrayList)
			{
				ArrayList<JRadioButton> buttons = (ArrayList<JRadioButton>) b.control;
				// With no button selected the key is not written and keeps its old value.
				for(int i = 0; i < buttons.size(); i++) if(buttons.get(i).isSelected()) tree.int_put(b.key, i);
			}
			else if(b.control instanceof com.BrasaLin.Windows.Ensemble.HeaderSelectWidget)
			{
				com.BrasaLin.Windows.Ensemble.HeaderSelectWidget w = (com.BrasaLin.Windows.Ensemble.HeaderSelectWidget) b.control;
				tree.string_put(b.key, w.getSelectedTable() + "\t" + w.getSelectedColumn());
			}
			else tree.string_put(b.key, ((JTextField) b.control).getText());
	}

	public void reset()
	{
		// Shows the fallbacks without writing them into the tree; only a later store writes them.
		for(Binding b : bindings) show(b, b.fallback);
	}

	public void clear()
	{
		reset();
	}
}
