/*
 * Lays out one radio button per mode in a shared ButtonGroup, with the first mode selected from
 * the start. It broadcasts the selected index to its change listeners on every button action. The
 * selected index is not kept in a field; it is found by scanning the buttons each time it is asked
 * for.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * One radio button for each mode, under a title; tells its listeners when the mode changes.
 */
public class ModeSelectorWidget extends LinearLayoutWidget implements ActionListener
{
    protected JRadioButton[] buttons;
    protected ButtonGroup group = new ButtonGroup();
    protected GenericObjectListener changeListener = new GenericObjectListener();

    public ModeSelectorWidget(Direction direction, String title, String... modes)
    {
        super(direction, 3, title);

        buttons = new JRadioButton[modes.length];
        try
        {
            for (int i = 0; i < modes.length; i++)
            {
                buttons[i] = new JRadioButton(modes[i]);
                buttons[i].addActionListener(this);
                group.add(buttons[i]);
                addComponent(buttons[i], 0);
            }
            if (modes.length > 0)
                buttons[0].setSelected(true);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public int getSelectedIndex()
    {
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected())
                return i;
        // Returns -1 when no button is selected, such as when no modes were given.
        return -1;
    }

    public void setSelectedIndex(int index)
    {
        // An index out of range is ignored. Selecting by code fires no action event, so nothing is
        // broadcast.
        if (index >= 0 && index < buttons.length)
            buttons[index].setSelected(true);
    }

    public int selectedIndex() { return getSelectedIndex(); }
    public int getMode() { return getSelectedIndex(); }

    public GenericObjectListener getChangeListener()
    {
        return changeListener;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Clicking the button that is already selected fires too, so the same index can be
        // broadcast twice.
        changeListener.broadcast(this, Integer.valueOf(getSelectedIndex()));
    }
}
