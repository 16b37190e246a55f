package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A path: its title, a field to type it and a button to browse for it (a file, or a folder when
 * selectFiles is off). The listener given is told of each path chosen; with the save options,
 * two more buttons tell it SAVE_CLEARED_HEADER or SAVE_COPY.
 */
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener
{
    public static final String SAVE_CLEARED_HEADER = "SaveClearedHeader";
    public static final String SAVE_COPY = "SaveCopy";

    /** Browse for files (true) or folders (false). */
    public boolean selectFiles = true;
    /** Browse for any path, one that does not exist yet too (a path to write). */
    public boolean allowAnyPath = false;

    protected JTextField pathField = new JTextField();
    protected JButton browseButton = new JButton("...");
    protected JButton clearedHeaderButton;
    protected JButton copyButton;
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    public FileChooserWidget(boolean selectFolders, int spacing, String title, GenericObjectListener.Listener listener)
    {
        this(selectFolders, false, spacing, title, listener);
    }

    public FileChooserWidget(boolean selectFolders, boolean saveOptions, int spacing, String title,
        GenericObjectListener.Listener listener)
    {
        super(Direction.Horizontal, spacing, null);
        try
        {
            selectFiles = !selectFolders;
            broadcaster.addListener(listener);
            addComponent(new JLabel(title), 0);
            addComponent(pathField, 10);
            addComponent(browseButton, 0);
            pathField.addActionListener(this);
            browseButton.addActionListener(this);
            if (saveOptions)
            {
                clearedHeaderButton = createButton(SAVE_CLEARED_HEADER, this, 0);
                copyButton = createButton(SAVE_COPY, this, 0);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The chooser writes: any path may be chosen. */
    public void setOutputMode()
    {
        allowAnyPath = true;
    }

    public String getPath()
    {
        return pathField.getText().trim();
    }

    public String getSelectedPath() { return getPath(); }
    public String getFilePath() { return getPath(); }
    public String getFileName() { return getPath(); }
    public String getValue() { return getPath(); }

    /** Its listeners are told of each path chosen. */
    public GenericObjectListener getListener()
    {
        return broadcaster;
    }

    public void setPath(String path)
    {
        pathField.setText(path == null ? "" : path);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == clearedHeaderButton)
            {
                broadcaster.broadcast(this, SAVE_CLEARED_HEADER);
                return;
            }
            if (event.getSource() == copyButton)
            {
                broadcaster.broadcast(this, SAVE_COPY);
                return;
            }
            if (event.getSource() == browseButton)
            {
                JFileChooser chooser = new JFileChooser();
                if (getPath().length() > 0)
                    chooser.setSelectedFile(new File(getPath()));
                chooser.setFileSelectionMode(selectFiles ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
                int answer = allowAnyPath ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
                if (answer != JFileChooser.APPROVE_OPTION)
                    return;
                setPath(chooser.getSelectedFile().getAbsolutePath());
            }
            broadcaster.broadcast(this, getPath());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
