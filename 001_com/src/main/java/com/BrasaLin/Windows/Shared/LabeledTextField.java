/*
 * Puts a titled text field on one row of a grid and broadcasts, with itself as sender and a null
 * value, on every change to the field's document.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A label and a text field on a row of a grid; the listener is told of each change of the text.
 */
public class LabeledTextField implements DocumentListener
{
    public JLabel label = new JLabel();
    public JTextField textField = new JTextField();
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    public LabeledTextField(GridLayoutWidget parent, int row, String title, GenericObjectListener.Listener listener)
    {
        try
        {
            label.setText(title);
            parent.addSimple(row, label, textField);
            broadcaster.addListener(listener);
            // Listening on the document reports typed edits and setText alike. A setText that
            // replaces text can report a removal and then an insertion, giving two broadcasts.
            textField.getDocument().addDocumentListener(this);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Some text is there. */
    public boolean isFilled()
    {
        // Text made of spaces alone counts as not filled.
        return textField.getText().trim().length() > 0;
    }

    public void insertUpdate(DocumentEvent e) { broadcaster.broadcast(this, null); }
    public void removeUpdate(DocumentEvent e) { broadcaster.broadcast(this, null); }
    public void changedUpdate(DocumentEvent e) { broadcaster.broadcast(this, null); }
}
