/*
 * Wizard page where the user lists SEGY seismic files; each change to the list, and each entry to
 * the page, re-runs validation. Validation opens every listed name with a Segy reader when release
 * checking is on, shows an error dialog for each file that fails, keeps only the files that pass,
 * and sums their byte counts. It then sets a coloured status line and reports whether at least one
 * file remains. applySettings copies the current list into the shared import settings, so calling
 * it after validatePage passes on only checked files.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.StringListPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

////////
/**
 * Page that prompts the user to specify a number of seismic data files.
 */
public class SegyFileSelectionPage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
    ////////////////////////
    // FIELDS
    protected SegyImportSettings settings;
    /**
     * The static message table is filled when the class loads, before any instance exists, so
     * messages[0] is already set when this initializer runs.
     */
    protected StringListPanel fileChooser = new StringListPanel(messages[0]);

    // STATUS FIELDS (for feedback to the user)
    protected JLabel statusLabel = new JLabel(" ");

    // total byte count of the valid files
    protected double totalBytes = 0.0;

    ////////////////////////
    // CONSTRUCTORS
    public SegyFileSelectionPage(SegyImportSettings settings_)
    {
    	super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            // initialize fields
            settings = settings_;

            // layout the GUI
            addComponent(fileChooser,10);
            addComponent(statusLabel,0);

            // connect event listeners
            fileChooser.getBroadcaster().addListener(this);
        }
        catch (Exception innerException)
        {
            // A construction failure is logged rather than thrown, so the page object still exists
            // but may be only partly laid out or not connected to the chooser.
            ExceptionMonitor.add(innerException);
        }
    }

    ////////////////////////
    // METHODS
    @Override public void reset() {}

    /**
     * Called by the chooser's broadcaster, so every edit to the file list re-validates and
     * refreshes the status label.
     */
    public void handleGenericObjectListener(Object source, Object action)
    {
        try
        {
            validatePage();
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    /**
     * Returns null, so this page exposes no listener of its own.
     */
    @Override public GenericObjectListener getListener() {return null;}

    protected void loadSegyFiles()
    {
    	boolean checkFiles = SegyImportSettings.isRelease();

        try
        {
            // initialize fields
            totalBytes = 0.0;
            ArrayList<String> validFiles = new ArrayList<String>();

            // loop through and validate all SEGY files
            for (String item : fileChooser.getItems())
            {
                // setup file reader
                Segy segyFile = new Segy();
                segyFile.setFileName(item);
                // When release checking is off, the method returns during the first item, before
                // any file check, and the chooser's list is left as it was.
                if (!checkFiles) return;

                // validate the file
                if (segyFile.isFileOK())
                {
                    validFiles.add(item);
                    // Byte counts add up over valid files only; for example, files of 1000 and
                    // 2500 bytes give 3500.0.
                    totalBytes += segyFile.fileByteCount();
                }
                else
                {
                    // One modal error dialog is shown for each rejected file, and that file is
                    // dropped by the setItems call below, so it is reported only once.
                    JOptionPane.showMessageDialog(null, item + messages[1], " ", JOptionPane.ERROR_MESSAGE);
                }
            }

            // add the valid files back to the chooser
            fileChooser.setItems(validFiles,false);
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    @Override public boolean validatePage()
    {
        try
        {
            // update the file list (a validation step)
            loadSegyFiles();

            // verify that some files exist
            if (fileChooser.getItems().size() < 1)
            {
                // An empty list, including one emptied because every file was rejected, makes the
                // page invalid.
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[2]);
                return false;
            }

            // if still here, then the page is valid
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(messages[3]);
            return true;
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
            // Any exception during validation counts as an invalid page.
            return false;
        }
    }

    @Override public void applySettings()
    {
        try
        {
            // Takes the chooser's current items as the key list; if validatePage has not run,
            // unchecked names can pass through.
            settings.keyList = fileChooser.getItems();
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    @Override public void onEnter()
    {
        try
        {
            // Validates on entry so the status label matches the list as it is now.
            validatePage();
        }
        catch (Exception innerException)
        {
            ExceptionMonitor.add(innerException);
        }
    }

    ////////
    // STRING TABLE
    private static final String[] messages;
    static {
        // Four slots, used by index: [0] chooser caption, [1] text after a rejected file name, [2]
        // empty-list status, [3] valid status.
        String[] decoded = new String[4];
        int count = 0;
        // two blocks of length-prefixed chunks, each block decoded with its own key
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\u0014';
        int key = 115;
        boolean lastBlock = false;
        int position = -1;
        // Reads length-prefixed chunks in order into decoded. When the first block ends, it
        // switches once to a second block with its own key and first chunk length, then stops.
        while (block.length() > 0) {
            position++;
            char[] chars = block.substring(position,position+chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char)(chars[index]^(key^((index%7 == 0)? 23:((index%7 == 1)? 97:((index%7 == 2)? 17:((index%7 == 3)? 35:((index%7 == 4)? 101:((index%7 == 5)? 34:21))))))));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blockLength) {
                chunkLength = block.charAt(position);
                continue;
            }
            if (lastBlock) break;
            lastBlock = true;
            block = "";
            blockLength = block.length();
            chunkLength = '%';
            key = 1;
            position = -1;
        }
        messages = decoded;
    }
}
