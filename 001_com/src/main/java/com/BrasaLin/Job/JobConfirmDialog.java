/*
 * Asks the user to confirm an action on one job in a modal window titled with the job's name and
 * creation time, holding an OK and a Cancel button. The caller builds the dialog and calls
 * showDialog, which blocks until the window closes, and then reads isConfirmed. Only the OK button
 * sets that flag to true. Any exception while building or showing the window goes to
 * ExceptionMonitor instead of reaching the caller, and the item and generic object handlers do
 * nothing.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;

public class JobConfirmDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener
{
    /**
     * Panel placed in the region named by messages[3]; nothing is added to it here.
     */
    LinearLayoutWidget infoPanel;
    LinearLayoutWidget buttonPanel;
    JButton            okButton;
    JButton            cancelButton;
    /**
     * Starts false, so closing the window from its title bar reports no confirmation.
     */
    boolean            confirmed = false;
    /**
     * Job id kept from the constructor argument.
     */
    String             jobId;

    /************************************************************************************
     * Constructor which establishes the proper information for showing a dialog
     * @param name             - the job name
     * @param created          - the job creation time
     * @param uuid             - the job id
     ***********************************************************************************/
    public JobConfirmDialog(String name, Date created, String uuid)
    {
        super();
        try
        {
            jobId            = uuid;
            Container my = this.getContentPane();
            my.setLayout(new BorderLayout());
            // Application modality makes setVisible in showDialog block the caller until the
            // dialog is hidden or disposed, which lets the caller read isConfirmed right
            // afterwards.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Hiding on close ends the modal wait without touching confirmed.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

            this.setSize(800,300); 
            // Called after setSize so the window is centred on the screen using its final size.
            this.setLocationRelativeTo(null);

            // A null creation time throws here; the catch below logs it and leaves the dialog
            // without a title or buttons.
            String localTitle = messages[5]+name+messages[0]+created.toString();
            setTitle(localTitle);

            infoPanel        = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null);
            buttonPanel      = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null);

            // The dialog is passed in so both buttons report to actionPerformed, which tells them
            // apart by identity.
            okButton         = buttonPanel.createButton(messages[4],this,0);
            cancelButton     = buttonPanel.createButton(messages[2],this,0);

            // The strings serve as BorderLayout region names for the two panels.
            my.add(buttonPanel,messages[1]);
            my.add(infoPanel,messages[3]);
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }    

    /************************************************************************************
     * What was selected?
     * @return true = OK, false otherwise
     ***********************************************************************************/
    public boolean isConfirmed()
    {
        // Meaningful only after showDialog has returned.
        return confirmed;
    }

    /************************************************************************************
     * Display the dialog
     ***********************************************************************************/
    public void showDialog( )
    {
        try
        {
            setVisible(true);
            // Runs only after the modal dialog has closed, since setVisible blocks until then.
            requestFocus();
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }

    /************************************************************************************
     * Handle the actionPerformed events
     * @param event - the ActionEvent
     ***********************************************************************************/
    @Override
    public void actionPerformed(ActionEvent event) 
    { 
        try 
        {
            if (event.getSource() == okButton) 
            {
                // Set before dispose, which ends the modal wait, so the caller sees the final
                // value.
                confirmed = true;
                dispose();
            }
            // Checked separately from the OK test; an event from any other source leaves confirmed
            // unchanged.
            if (event.getSource() == cancelButton) 
            {
                confirmed = false;
                dispose();
            }
        } 
        catch (Exception e) { ExceptionMonitor.add(e); } 
    } 
    /************************************************************************************
     * Handle the Generic Object Listener
     * @param source - the source
     * @param value - the value
     ***********************************************************************************/
    public void handleGenericObjectListener(Object source, Object value) 
    {
        try 
        { 
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /************************************************************************************
     * Handle the Item Listener
     * @param event - the event
     ***********************************************************************************/
    @Override
    public void itemStateChanged(ItemEvent event) 
    {
        try 
        {
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    private static final String[] messages;
    /**
     * Fills messages in two passes over separate data; the second pass continues at the array
     * index the first one reached and uses a different base value.
     */
    static
    {
        String text;
        String data = "";
        int currentLocation = -1;
        int maximumLocation = data.length();
        int delimiter = 14;
        int arrayIndex = 0;
        String[] temporary = new String[6];
        int sequenceCount;
        char parsedCharacter;
        // First block of strings
        while (maximumLocation > 0)
        {
            currentLocation++;
            text = data.substring(currentLocation, currentLocation + delimiter);
            String parsedText = "";
            for (sequenceCount = 0; sequenceCount < text.length(); sequenceCount++)
            {
                // XORing with the base value and the position key gives the stored character.
                parsedCharacter = (char)(111 ^ getKey(sequenceCount) ^ text.charAt(sequenceCount));
                parsedText += String.valueOf(parsedCharacter);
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
        delimiter = 8;
        while (true)
        {
            // This exit stores the array before any segment is read.
            if (maximumLocation == 0) { messages = temporary; break; }
            currentLocation++;
            text = data.substring(currentLocation, currentLocation + delimiter);
            String parsedText = "";
            for (sequenceCount = 0; sequenceCount < text.length(); sequenceCount++)
            {
                parsedCharacter = (char)(82 ^ getKey(sequenceCount) ^ text.charAt(sequenceCount));
                parsedText += String.valueOf(parsedCharacter);
            }
            text = parsedText.intern();
            temporary[arrayIndex++] = text;
            currentLocation += delimiter;
            // Reaching the end of the data right after a segment ends the pass.
            if (currentLocation < maximumLocation) delimiter = data.charAt(currentLocation);
            else
            {
                messages = temporary;
                break;
            }
        }
    }
    /**
     * Keys repeat every seven positions: position 8 gives 8 % 7 = 1 and returns 101, and remainder
     * 6 returns 107.
     */
    private static int getKey(int seqeuenceCount)
    {
        switch (seqeuenceCount % 7)
        {
            case 0:
                return 114;
            case 1:
                return 101;
            case 2:
                return 68;
            case 3:
                return 4;
            case 4:
                return 82;
            case 5:
                return 22;
        }
        return 107;
    }
}
