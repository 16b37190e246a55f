/*
 * Fills a combo box with the names of the folders under the statics project path, sorted, and
 * reports the chosen name.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.io.File;

import javax.swing.JComboBox;

/**
 * A titled list of the statics projects to choose one from.
 */
public class ProjectSelector extends LinearLayoutWidget
{
    protected JComboBox<String> projectBox = new JComboBox<String>();

    public ProjectSelector(int spacing, String title)
    {
        super(Direction.Vertical, spacing, title);
        try
        {
            addComponent(projectBox, 0);
            String[] names = new File(SharedApplicationData.staticsProjectPath()).list();
            // list returns null when the path is not a folder or cannot be read, which leaves the
            // box empty.
            if (names != null)
            {
                // Uses natural String order, so upper-case names sort before lower-case ones.
                java.util.Arrays.sort(names);
                for (String name : names)
                    if (new File(SharedApplicationData.staticsProjectPath(), name).isDirectory())
                        projectBox.addItem(name);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public String getSelectedText()
    {
        Object selected = projectBox.getSelectedItem();
        // With nothing to choose, the empty string is returned.
        return selected == null ? "" : selected.toString();
    }
}
