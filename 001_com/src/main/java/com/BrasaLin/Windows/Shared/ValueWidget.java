package com.BrasaLin.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JTextField;

/** A text field for a value; its listeners hear the text each time the user confirms it (Enter). */
public class ValueWidget extends JTextField implements ActionListener
{
	public interface ValueChangeListener
	{
		void onValueChanged(ValueWidget source, String value);
	}

	protected ArrayList<ValueChangeListener> listeners = new ArrayList<ValueChangeListener>();

	public ValueWidget(String text)
	{
		super(text);
		addActionListener(this);
	}

	public void addValueChangeListener(ValueChangeListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		for (ValueChangeListener listener : listeners)
			listener.onValueChanged(this, getText());
	}
}
