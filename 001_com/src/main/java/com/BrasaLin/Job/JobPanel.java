/*
 * Builds a panel with a button row and a scrolling table of jobs backed by JobTableModel. One
 * column is drawn by JobCellRenderer and another is edited by JobCellEditor. The Add button
 * creates and saves a new ComputeJob, the Stop button stops the service held by JobManager, and
 * pressing Delete in the table asks the model to remove the selected rows. Each handler logs
 * exceptions to ExceptionMonitor rather than letting them escape.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*****************************************************************************
 * This class shows the jobs in a table, with buttons to add a job and to
 * stop the job service.
 ****************************************************************************/
public class JobPanel extends JPanel implements ActionListener,ListSelectionListener,KeyListener
{
    JButton         addButton;
    JButton         stopButton;
    
    LinearLayoutWidget buttonPanel;
    JTable table;
    /**
     * Model shared by the table, refresh and the Delete key handler.
     */
    JobTableModel model;

    /************************************************************************************
     * The Job Panel
     ***********************************************************************************/
    public JobPanel()
    {
        try
        {
            this.setLayout(new BorderLayout());

            buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null);
            // The panel is passed as listener so button clicks reach actionPerformed, which
            // compares the source with these fields.
            addButton     = buttonPanel.createButton(messages[4],this,1);
            stopButton    = buttonPanel.createButton(messages[1],this,1);

            this.add(buttonPanel,messages[5]);
            model = new JobTableModel();
            table = new JTable(model);
            // Single-interval selection keeps the rows handed to removeRows in one contiguous
            // block.
            table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            ListSelectionModel rowSM = table.getSelectionModel();
            // The panel listens to the table's selection model as well as to key presses on the
            // table.
            rowSM.addListSelectionListener(this); 
            table.addKeyListener(this);

            // getColumn throws IllegalArgumentException when no column has this identifier; the
            // catch then logs it and the table is never added to the panel.
            table.getColumn(messages[3]).setCellRenderer(new JobCellRenderer());
            // The check box is only needed by DefaultCellEditor's constructor; JobCellEditor shows
            // its own button.
            table.getColumn(messages[0]).setCellEditor(new JobCellEditor(new JCheckBox()));

            JScrollPane tableScroll = new JScrollPane(table);

            // Added last, so any earlier failure leaves the panel without the table.
            this.add(tableScroll,messages[2]);
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }    
    /**
     * Package-private so other classes in this package can ask for a reload; a failure is logged
     * rather than thrown.
     */
    void refresh()
    {
        try
        {
            model.refresh();
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }


    /************************************************************************************
     * The Action handler for the buttons on this panel
     * @param event   The button event
     ***********************************************************************************/
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try 
        {
            if (event.getSource() == addButton) 
            {
                boolean test = true;
                
                // The new job is saved straight away through the static saveJob; the table is not
                // refreshed here.
                ComputeJob job = new ComputeJob();
                
                ComputeJob.saveJob(job);
            }
            
            // Its own try lets this inner catch log a failure to stop the service.
            try 
            {
                if (event.getSource() == stopButton) 
                {
                    // Stops whichever service JobManager currently returns.
                    JobManager.getInstance().getService().stop();
                }
            } catch (Exception e) { ExceptionMonitor.add(e); }
        } 
        catch (Exception e) { ExceptionMonitor.add(e); } 
    }

    /*****************************************************************************
     * Handle a row selection from the JTable
     * @param event ListSelectionEvent
     ****************************************************************************/
    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        try 
        {
            if (event.getSource() == table) 
            {
            }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) 
    {
    }

    /************************************************************************************
     * Handle key pressed
     * @param keyEvent - the keyboard event
     ***********************************************************************************/
    @Override
    public void keyPressed(KeyEvent keyEvent) 
    {
        try 
        {
            // Only the Delete key acts; other keys are ignored here.
            int code = keyEvent.getKeyCode();
            if  ( code == KeyEvent.VK_DELETE)
            {
                // With no row selected this is an empty array, which is still passed to
                // removeRows.
                int[] selectedRows = table.getSelectedRows();
                model.removeRows(selectedRows);
            }
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) 
    {
    }
    private static final String[] messages;
    /**
     * Fills messages in two passes, the second continuing where the first stopped in the array and
     * using base value 19 instead of 34.
     */
    static
    {
        String text;
        String data = "";
        int currentLocation = -1;
        int maximumLocation = data.length();
        // Length of the first segment; each later segment takes its length from the character that
        // follows the one before.
        int delimiter = 8;
        int arrayIndex = 0;
        String[] temporary = new String[6];
        // First block of strings
        while (maximumLocation > 0)
        {
            currentLocation++;
            text = data.substring(currentLocation, currentLocation + delimiter);
            String parsedText = "";
            for (int sequenceCount = 0; sequenceCount < text.length(); sequenceCount++)
            {
                // Each character is XORed with the base value and with getKey of its position
                // inside the segment.
                parsedText += String.valueOf((char)(34 ^ getKey(sequenceCount) ^ text.charAt(sequenceCount)));
            }
            text = parsedText.intern();
            temporary[arrayIndex++] = text;
            currentLocation += delimiter;
            if (currentLocation < maximumLocation) delimiter = data.charAt(currentLocation);
            else break;
        }
        // Second block of strings, decoded with another base value
        data = "";
        currentLocation = -1;
        maximumLocation = data.length();
        delimiter = 15;
        while (true)
        {
            // Assigns messages on this exit as well, so the final field is set on every path out
            // of the block.
            if (maximumLocation == 0) { messages = temporary; break; }
            currentLocation++;
            text = data.substring(currentLocation, currentLocation + delimiter);
            String parsedText = "";
            for (int sequenceCount = 0; sequenceCount < text.length(); sequenceCount++)
            {
                parsedText += String.valueOf((char)(19 ^ getKey(sequenceCount) ^ text.charAt(sequenceCount)));
            }
            text = parsedText.intern();
            temporary[arrayIndex++] = text;
            currentLocation += delimiter;
            if (currentLocation < maximumLocation) delimiter = data.charAt(currentLocation);
            else
            {
                messages = temporary;
                break;
            }
        }
    }
    /*
     * Get the Key used to translate message
     */
    private static int getKey(int position)
    {
        // Keys repeat every seven positions: position 10 gives 10 % 7 = 3 and returns 127, and
        // remainder 6 returns 53.
        switch (position % 7)
        {
            case 0:
                return 49;
            case 1:
                return 1;
            case 2:
                return 10;
            case 3:
                return 127;
            case 4:
                return 96;
            case 5:
                return 74;
        }
        return 53;
    }
}
