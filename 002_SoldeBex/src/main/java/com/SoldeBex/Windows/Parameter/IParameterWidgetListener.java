package com.SoldeBex.Windows.Parameter;

/** Told when the user changes the value of a parameter widget (the widget is the source). */
public interface IParameterWidgetListener
{
	void handleParameterWidgetChanged(Object source);
}
