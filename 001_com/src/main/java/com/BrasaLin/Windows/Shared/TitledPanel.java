/*
 * Lays out a fixed label beside a single text field in a row and exposes only the field's text.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A text field with its title on its left.
 */
public class TitledPanel extends LinearLayoutWidget
{
    protected JTextField field = new JTextField();

    public TitledPanel(int spacing, String title)
    {
        super(Direction.Horizontal, spacing, null);
        // The label is not kept in a field, so the title cannot be changed after construction.
        addComponent(new JLabel(title), 0);
        addComponent(field, 10);
    }

    public String getText()
    {
        return field.getText();
    }

    public void setText(String text)
    {
        field.setText(text);
    }
}
