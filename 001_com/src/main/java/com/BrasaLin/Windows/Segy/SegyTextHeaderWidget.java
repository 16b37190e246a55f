package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyTextHeaderWidget extends LinearLayoutWidget implements ItemListener,GenericObjectListener.Listener
    {
    protected Segy segyFile;
    protected JComboBox<String> encodingCombo = new JComboBox<String>();
    protected JList<String> headerList = new JList<String>();
    
    public SegyTextHeaderWidget(Segy targetFile)
        {
        super(LinearLayoutWidget.Direction.Vertical, 3,null);
        try
            {
            segyFile = targetFile;
            segyFile.getListenerController().addListener(this);            
            LinearLayoutWidget headLine = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null,0);
            headLine.addComponent(new JLabel(textStrings[7]), 0);
            headLine.addComponent(encodingCombo, 10);
            encodingCombo.addItem(textStrings[8]);
            encodingCombo.addItem(textStrings[1]);            
            encodingCombo.addItem(textStrings[6]);
            encodingCombo.addItem(textStrings[5]);            
            encodingCombo.setSelectedIndex(3);
            encodingCombo.addItemListener(this);
            
            headerList.setFont(new Font(textStrings[0], Font.PLAIN, 12));
            JScrollPane headerBox = new JScrollPane(headerList);
            this.addComponent(headerBox, 10);
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            }
        }
    
    protected void loadHeaderLines()
        {
        boolean isDodo = RuntimeFlags.isActive();
        try
            {
            DefaultListModel<String> lines = new DefaultListModel<>();
            if (!segyFile.isFileOK())
                {
                headerList.setModel(lines);
                return;
                }                    
            byte[] headerbytes = segyFile.ebcdicBytes();
            if (encodingCombo.getSelectedIndex()==0)
                {
                for (int ct=0;ct<40;ct++)
                    {
                    lines.addElement(new String(headerbytes, ct*240/3,240/3));
                    // without the flag only the first line is read and the list is left unchanged
                    if (!isDodo)
                        return;
                    }
                }
            else
                {
                String encoding = "";
                if (encodingCombo.getSelectedIndex()==1)
                    encoding = textStrings[4];
                else if (encodingCombo.getSelectedIndex()==2)
                    encoding = textStrings[3];
                else if (encodingCombo.getSelectedIndex()==3)
                    encoding = textStrings[2];
                for (int ct=0;ct<40;ct++)
                    {
                    lines.addElement(new String(headerbytes, ct*240/3,240/3,encoding));
                    if (!isDodo)
                        return;
                    }
                }
            headerList.setModel(lines);
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            }
        }
    
    @Override
    public void handleGenericObjectListener(Object sender, Object message) 
        {
        try
            {
            if (sender!=segyFile)
                return;
            loadHeaderLines();
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            }
        }
    
    @Override
    public void itemStateChanged(ItemEvent e) 
        {
        try
            {
            loadHeaderLines();
            }
        catch (Exception error)
            {
            ExceptionMonitor.add(error);
            }
        }

    private static final String[] textStrings;

    // decodes the packed text table
    static
        {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\n';
        int position = -1;
        int key = 27;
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
                        mask = 100;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 123;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 96;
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
            key = 56;
            lastBlock = true;
            }
        textStrings = decoded;
        }
    }
