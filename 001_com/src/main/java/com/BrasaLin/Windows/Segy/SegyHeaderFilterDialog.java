package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
    {
    protected FileChooserWidget inputFileWidget;
    protected FileChooserWidget outputFileWidget;    
    protected JTextField headerPositionField;
    protected JTextField minValueField;
    protected JTextField maxValueField;    
    protected JLabel statusLabel;
    protected JButton okButton;
    protected JButton cancelButton; 
    
    public SegyHeaderFilterDialog() 
        {
        headerPositionField = new JTextField(labelStrings[7]);
        minValueField = new JTextField(labelStrings[15]);
        maxValueField = new JTextField(labelStrings[14]);            
        statusLabel = new JLabel("");
        try
            {
            inputFileWidget = new FileChooserWidget(false, 3, labelStrings[16], this);
            outputFileWidget = new FileChooserWidget(false, 3, labelStrings[8], this);            
            outputFileWidget.setOutputMode();
            
            LinearLayoutWidget mainArea = LinearLayoutWidget.vert(0, null);
            mainArea.addComponent(inputFileWidget, 0);
            mainArea.addComponent(outputFileWidget, 0);
    
            GridLayoutWidget inputArea = mainArea.createGridLayoutWidget(3, labelStrings[1], 0);
            inputArea.addSimple(0, new JLabel(labelStrings[17]), headerPositionField);
                    
            inputArea.addSimple(1, new JLabel(labelStrings[13]), minValueField);                    
            inputArea.addSimple(2, new JLabel(labelStrings[0]), maxValueField);  
            
            LinearLayoutWidget buttonArea = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            okButton = buttonArea.createButton(labelStrings[11],this,0);
            cancelButton = buttonArea.createButton(labelStrings[2],this,0);

            buttonArea.addComponent(statusLabel, 10);
    
            getContentPane().add(mainArea,labelStrings[3]);
            getContentPane().add(buttonArea,labelStrings[5]);
    
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            setSize(850, this.getSize().height);
            this.setTitle(labelStrings[10]);
            this.setLocationRelativeTo(null); // this centers the dialog
            setVisible(true); // locks us
            
            requestFocus();
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            }
        }
    
    @Override
    public void handleGenericObjectListener(Object sender, Object message) 
        {
        // changes in state of the file widgets don't do anything in this dialog
        }
    
    public boolean writeFilteredOutput()
        {
        try
            {
            String inFile = inputFileWidget.getFilePath();

            String outFile = outputFileWidget.getFilePath();
            statusLabel.setForeground(Color.red);            
            if (!Tools_FileSystem.exists_file(inFile))
                {
                statusLabel.setText(labelStrings[9]);                       
                return false; // something has gone wrong
                }            
            
            Segy segyFile = new Segy();
            segyFile.setFileName(inFile);
            if (!segyFile.isFileOK())
                {
                statusLabel.setText(labelStrings[6]);                       
                return false; // something has gone wrong
                }               
            if (Tools_FileSystem.exists_file(outFile))
                {            
                statusLabel.setText(labelStrings[12]);                        
                return false;  // we don't remove existing files, so we cant create the desired output file
                }
             
            if (inFile.equalsIgnoreCase(outFile))
                {
                statusLabel.setText(labelStrings[4]);                                
                return false;  // we are going to scan one file and create another with this data -- we can't write to the file we are reading
                }            

            statusLabel.setForeground(Color.blue);            
            statusLabel.setText("");
            statusLabel.paintImmediately(0, 0,1000,30);

            int headerPosition = Tools_Widget.extractInteger(headerPositionField, 1, 1, 237);
            int headerMin = Tools_Widget.extractInteger(minValueField, 1, -9999999, 999999999);            
            int headerMax = Tools_Widget.extractInteger(maxValueField, 1, -9999999, 999999999);            
            segyFile.outputHeaderFilteredVersion(outFile, headerPosition-1, headerMin,headerMax);
            return true;
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            return false;
            }
        }

    @Override
    public void actionPerformed(ActionEvent e) 
        {
        try
            {
            if (e.getSource()==okButton)
                {
                if (!writeFilteredOutput())
                    return;
               
                dispose(); // close the dialog
                }
            else if (e.getSource()==cancelButton)
                dispose(); // close the dialog
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            }
        }

    private static final String[] labelStrings;

    // decodes the packed label table
    static
        {
        String[] decoded = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int position = -1;
        int key = 60;
        boolean lastBlock = false;
        while (packedLength > 0)
            {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int ct=0;ct<chars.length;ct++)
                {
                int mask;
                switch (ct % 7)
                    {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 106;
                        break;
                    }
                chars[ct] = (char) (chars[ct] ^ (key ^ mask));
                }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
                {
                chunkLength = packed.charAt(position);
                continue;
                }
            if (lastBlock)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u000f';
            position = -1;
            key = 2;
            lastBlock = true;
            }
        labelStrings = decoded;
        }
   
    }
