/*
 * Shows a SEG-Y header dictionary as a table of its entries, each with the value it reads from the
 * dictionary's test trace header. A status line tells whether the dictionary suits a post-stack or
 * pre-stack import. The panel listens both to its file chooser and to the dictionary, so a chosen
 * path opens that dictionary file and each dictionary broadcast rebuilds the table through
 * refresh. The default-entries button changes the dictionary and then broadcasts, which brings the
 * refresh back here. The save button writes the dictionary and shows the name it was saved under.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

/**
 * A SEG-Y header dictionary put to the test: its file, its entries and the value each reads from the trace
 * header chosen for the test (the dictionary's test data), and whether it holds what a pre-stack (or post-stack)
 * import needs.
 */
public class BottomPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    protected Segy segy;
    protected Segy_Dictionary dictionary;
    protected boolean postStack;
    protected FileChooserWidget fileChooser;
    protected JButton defaultButton;
    protected JButton saveButton;
    protected JLabel statusLabel = new JLabel(" ");
    protected TableWidget entryTable = new TableWidget();

    public BottomPanel(Segy segy, Segy_Dictionary dictionary, boolean postStack)
    {
        super(Direction.Vertical, 3, null);
        this.segy = segy;
        this.dictionary = dictionary;
        this.postStack = postStack;
        try
        {
            LinearLayoutWidget row = createHorizontal(3, null, 0);
            fileChooser = new FileChooserWidget(false, 3, "Dictionary", this);
            row.addComponent(fileChooser, 10);
            defaultButton = row.createButton("Default entries", this, 0);
            saveButton = row.createButton("Save", this, 0);
            addComponent(statusLabel, 0);
            addComponent(entryTable, 10);
            // Registering with the dictionary routes its broadcasts to
            // handleGenericObjectListener, and so to refresh.
            dictionary.getListenerController().addListener(this);
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Lists the entries with the values they read from the test trace header. */
    public void refresh()
    {
        try
        {
            DefaultTableModel model = new DefaultTableModel(new Object[] { "Table", "Name", "Byte", "Type", "Modification", "Enabled", "Value" }, 0);
            // the trace header the test panel read: its buffer stays all zero when nothing was read
            boolean read = dictionary.testData != null && !Arrays.equals(dictionary.testData, new byte[dictionary.testData.length]);
            // The header bytes are read in the byte order of the SEG-Y file's binary header. With
            // no header read, enabled entries show no value.
            ByteBuffer header = read ? ByteBuffer.wrap(dictionary.testData).order(segy.binaryHeader().byteOrder) : null;
            for (Segy_Dictionary.Entry entry : dictionary.getEntries())
            {
                // A disabled entry shows its own doubleValue, since it reads nothing from the
                // header.
                Object value = !entry.enabled ? entry.doubleValue : header == null ? "" : Segy_Dictionary.readValue(header, 0, entry);
                // The byte column is one-based: an entry with index 0 shows byte 1.
                model.addRow(new Object[] { entry.table, entry.name, entry.index + 1, entry.type.Description, entry.modification.Description, entry.enabled, value });
            }
            entryTable.getTable().setModel(model);
            boolean valid = postStack ? dictionary.isValidPostStack(true) : dictionary.isValidPreStack();
            // The label is blue only when the dictionary is valid and a header was read. An
            // invalid dictionary shows its error message, and a valid one shows its test trace
            // one-based, e.g. testTraceIndex 4 shows Trace 5.
            statusLabel.setForeground(valid && read ? Color.blue : Color.red);
            statusLabel.setText(!valid ? dictionary.errorMessage : read ? "Trace " + (dictionary.testTraceIndex + 1) : "No trace header was read.");
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void handleGenericObjectListener(Object source, Object value)
    {
        try
        {
            // Only the file chooser's broadcast opens a file; a broadcast from the dictionary just
            // refreshes.
            if (source == fileChooser)
                dictionary.setOpenFileName(fileChooser.getPath());
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == defaultButton)
            {
                dictionary.addDefaultEntries();
                dictionary.getListenerController().broadcast(dictionary, null);
            }
            else if (event.getSource() == saveButton)
            {
                // An empty path keeps the dictionary's current file name.
                if (fileChooser.getPath().length() > 0)
                    dictionary.setFileName(fileChooser.getPath());
                dictionary.save();
                fileChooser.setPath(dictionary.getFileName());
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
