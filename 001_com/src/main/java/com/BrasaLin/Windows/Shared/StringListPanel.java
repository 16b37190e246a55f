/*
 * Holds file paths in a DefaultListModel shown through a scrolling JList, with a row of buttons
 * that all report to actionPerformed. Each button branch edits the model, and only a click that
 * changed something reaches the single broadcast of the whole item list at the end. Listeners get
 * a fresh copy of the items from getItems, never the model itself. Button visibility is read from
 * the two public flags in addNotify, so the flags must be set before the panel is shown.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A titled list of strings (file paths): files are added with a chooser, removed, and moved up or down.
 * allowEditing offers the add and remove buttons, allowReordering the up and down ones.
 * Its listeners are told of each change.
 */
public class StringListPanel extends LinearLayoutWidget implements ActionListener
{
    public boolean allowEditing = true;
    public boolean allowReordering = true;

    protected DefaultListModel<String> model = new DefaultListModel<String>();
    protected JList<String> list = new JList<String>(model);
    protected JButton addButton;
    protected JButton removeButton;
    protected JButton upButton;
    protected JButton downButton;
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    public StringListPanel(String title)
    {
        super(Direction.Vertical, 3, title);
        try
        {
            addComponent(new JScrollPane(list), 10);
            LinearLayoutWidget buttons = createHorizontal(3, null, 0);
            addButton = buttons.createButton("Add", this, 0);
            removeButton = buttons.createButton("Remove", this, 0);
            upButton = buttons.createButton("Up", this, 0);
            downButton = buttons.createButton("Down", this, 0);
            buttons.addStretch(10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * The flags are applied when the panel joins a displayed hierarchy, not in the constructor, so
     * a caller can change them after construction; later changes have no effect until the next
     * addNotify.
     */
    @Override
    public void addNotify()
    {
        super.addNotify();
        addButton.setVisible(allowEditing);
        removeButton.setVisible(allowEditing);
        upButton.setVisible(allowReordering);
        downButton.setVisible(allowReordering);
    }

    /**
     * Copies the model in display order into a new list, so callers and listeners can change it
     * without touching the panel.
     */
    public ArrayList<String> getItems()
    {
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < model.size(); i++)
            items.add(model.get(i));
        return items;
    }

    /** Shows these items; tells the listeners when notify is on. */
    public void setItems(ArrayList<String> items, boolean notify)
    {
        // With null the list is left empty; with notify false, items can be loaded without echoing
        // back to the listeners.
        model.clear();
        if (items != null)
            for (String item : items)
                model.addElement(item);
        if (notify)
            broadcaster.broadcast(this, getItems());
    }

    public GenericObjectListener getBroadcaster()
    {
        return broadcaster;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Read once before any branch; it is -1 when nothing is selected, which the remove and
            // down branches guard against.
            int index = list.getSelectedIndex();
            if (event.getSource() == addButton && allowEditing)
            {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                // Cancelling the chooser returns here, before the broadcast, so listeners hear
                // nothing.
                if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
                    return;
                // Paths already listed are skipped, and so are repeats within one pick, since each
                // path is added before the next is checked.
                for (File file : chooser.getSelectedFiles())
                    if (!model.contains(file.getAbsolutePath()))
                        model.addElement(file.getAbsolutePath());
            }
            else if (event.getSource() == removeButton && allowEditing && index >= 0)
            {
                model.remove(index);
            }
            else if (event.getSource() == upButton && allowReordering && index > 0)
            {
                // remove hands back the item, which is put back one place earlier: with [a, b, c]
                // and b selected (index 1) the list becomes [b, a, c] and the selection follows to
                // 0, so repeated clicks keep moving the same item.
                model.add(index - 1, model.remove(index));
                list.setSelectedIndex(index - 1);
            }
            else if (event.getSource() == downButton && allowReordering && index >= 0 && index < model.size() - 1)
            {
                model.add(index + 1, model.remove(index));
                list.setSelectedIndex(index + 1);
            }
            else
            {
                // Clicks that change nothing land here: the first item moved up, the last moved
                // down, no selection, or a disabled flag.
                return;
            }
            broadcaster.broadcast(this, getItems());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
