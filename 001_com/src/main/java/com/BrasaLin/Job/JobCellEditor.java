/*
 * Edits a table cell as a button. When editing starts, the button shows the cell's value as its
 * text, and a click on the button ends editing. When the table then reads the edited value, a
 * JobRecord whose status is Working opens a modal JobConfirmDialog, and confirming it makes
 * JobManager remove that job's path; other records get an information message with their status.
 * The editing flag links the two steps, so a dialog only appears for an edit that began in
 * getTableCellEditorComponent.
 */
package com.BrasaLin.Job;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class JobCellEditor extends DefaultCellEditor
{
    /**
     * Button returned as the editing component, in place of the check box given to the
     * constructor.
     */
    protected JButton editorButton;
    /**
     * Cell value captured when editing began; it is checked for a JobRecord when the value is
     * read.
     */
    private Object    value;
    /**
     * True from the moment the component is handed out until the value is read or stopCellEditing
     * runs; it gates the dialogs.
     */
    private boolean   editing;
    /**
     * Text shown on the button; a copy of it is what the table receives as the new cell value.
     */
    private String    displayText;
    
    /**
     * The check box only satisfies DefaultCellEditor's constructor; the component actually shown
     * is editorButton.
     */
    public JobCellEditor(JCheckBox checkBox)
    {
        super(checkBox);
        
        editorButton = new JButton();
        editorButton.setOpaque(true);

        // Stop editing when the editorButton is clicked
        editorButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent) 
            {
                // In JTable this leads to getCellEditorValue being called and its result being
                // stored in the cell, so the dialogs run as part of this click.
                fireEditingStopped();
            }
        });
    }  // constructor

    /************************************************************************************
     * Return the button used as the cell editor component
     * @param jTable 
     * @param object 
     * @param isSelected
     * @param row
     * @param column
     * @return the component
     ***********************************************************************************/
    @Override
    public Component getTableCellEditorComponent(JTable jTable, Object object, boolean isSelected, int row, int column) 
    {
        // The JobRecord state decides whether a selected cell keeps the table's selection colours.
        boolean defaultSelection = JobRecord.isInitialized();
        if(isSelected) 
        {
            editorButton.setForeground(jTable.getSelectionForeground());
            editorButton.setBackground(jTable.getSelectionBackground());
            // With JobRecord not initialized, a selected cell is drawn with the plain table
            // colours, the same as an unselected one.
            if (!defaultSelection)
            {
                editorButton.setForeground(jTable.getForeground());
                editorButton.setBackground(jTable.getBackground());
            }
        } 
        else 
        {
            editorButton.setForeground(jTable.getForeground());
            editorButton.setBackground(jTable.getBackground());
        }
        // A null value gives an empty button label rather than the text "null".
        displayText = (object == null) ? "" : object.toString();
        editorButton.setText(displayText);
        editing = true;
        value = object;
        return editorButton;
    }

    /************************************************************************************
     * Handle the value when the cell editor, it is the JButton at this point, is closed
     * @return the value to be displayed as a string
     ***********************************************************************************/
    @Override
    public Object getCellEditorValue( )
    {
        boolean defaultSelection = JobRecord.isInitialized();
        if(editing)
        {
            if (value instanceof JobRecord)
            {
                JobRecord record = (JobRecord) value;
                // For a Working job the modal dialog blocks here until OK or Cancel closes it.
                if(record.getStatusValue() == JobStatus.Working)
                {
                    JobConfirmDialog jobConfirmDialog = new JobConfirmDialog(record.getName(),record.getCreatedTime(),record.getUuid());
                    jobConfirmDialog.showDialog();
                    // Clicking the OK button confirms the dialog.
                    if (jobConfirmDialog.isConfirmed())
                    {
                        // Only the OK button sets the confirmation, so Cancel or closing the
                        // window leaves the path in place.
                        JobManager.getInstance().removePath(record.getUuid());
                    }
                    // When JobRecord is initialized a Working job skips the status message;
                    // otherwise the user sees the confirm dialog and then the message.
                    if (defaultSelection) 
                    {
                        editing = false;
                        return new String(displayText);
                    }

                }
                String message = messages[1]+record.getStatusValue().toString()+messages[2];
                JOptionPane.showMessageDialog(null, message+messages[0], "", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        // Clearing the flag here means a second read of the value in the same edit shows no
        // dialog.
        editing = false;
        return new String(displayText);
    }

    /************************************************************************************
     * Stop editing
     * @return whether editing was stopped
     ***********************************************************************************/
    @Override
    public boolean stopCellEditing() 
    {
        // Cleared before the superclass fires the stop event, so the value read that follows shows
        // no dialog.
        editing = false;
        return super.stopCellEditing();
    }
    
    /************************************************************************************
     * Fire the editing stopped
     ***********************************************************************************/
    @Override
    protected void fireEditingStopped() 
    {
        super.fireEditingStopped();
    }
    private static final String[] messages;
    static
    {
        String text;
        String data = "";
        int currentLocation = -1;
        int maximumLocation = data.length();
        int delimiter = 54;
        int arrayIndex = 0;
        String[] temporary = new String[3];
        while (true)
        {
            if (maximumLocation == 0) { messages = temporary; break; }
            currentLocation++;
            text = data.substring(currentLocation, currentLocation + delimiter);
            String parsedText = "";
            for (int sequenceCount = 0; sequenceCount < text.length(); sequenceCount++)
            {
                // Each character is XORed with a base value and a key chosen by its position
                // within the segment.
                parsedText += String.valueOf((char)(81 ^ getKey(sequenceCount) ^ text.charAt(sequenceCount)));
            }
            text = parsedText.intern();
            temporary[arrayIndex++] = text;
            currentLocation += delimiter;
            // The character just after a segment gives the next segment's length, and the
            // pre-increment at the top of the loop steps past it.
            if (currentLocation < maximumLocation) delimiter = data.charAt(currentLocation);
            else
            {
                messages = temporary;
                break;
            }
        }
    }
    /**
     * Keys repeat every seven positions: position 9 gives 9 % 7 = 2 and returns 87, while
     * remainder 6 falls through to 109.
     */
    private static int getKey(int position)
    {
        switch (position % 7)
        {
            case 0:
                return 52;
            case 1:
                return 58;
            case 2:
                return 87;
            case 3:
                return 118;
            case 4:
                return 115;
            case 5:
                return 25;
        }
        return 109;
    }
}
