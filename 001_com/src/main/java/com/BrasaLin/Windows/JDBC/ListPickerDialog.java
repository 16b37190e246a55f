package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPickerDialog extends JDialog 
    implements ActionListener, ListSelectionListener {

    protected LinearLayoutWidget   buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);        
    protected JButton              closeButton = new JButton(strings[0]);
    protected JList                itemList = new JList();
    protected ArrayList<String>    items = new ArrayList<String>();
    protected DatabaseConnection   source;


    public ListPickerDialog(Frame aFrame, String title, DatabaseConnection source) {
        super(aFrame, title, true);
        try {
            this.source = source;
            getContentPane().setLayout(new BorderLayout());

            getContentPane().add(new JScrollPane(itemList), strings[2]);

            itemList.addListSelectionListener(this);
            itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            items = source.getTableNames();
            itemList.setListData(items.toArray());

            buttonPanel.addStretch(12);
            buttonPanel.addComponent(closeButton, 0);
            buttonPanel.addStretch(12);
            
            closeButton.addActionListener(this);

            getContentPane().add(buttonPanel, strings[1]);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setSize(300, 380);
            setLocationRelativeTo(null);
            setVisible(true);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    @Override
    public void valueChanged(ListSelectionEvent event) {

        try {
            int index = itemList.getSelectedIndex();
            if (index >= 0) {
               SharedApplicationData.singleton().selectedItem = items.get(index);
               dispose();
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        
    }


    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            if (event.getSource() != closeButton)
                return;

            SharedApplicationData.singleton().selectedItem = null;
            dispose();
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        
    }


    //======================================================
    // Static constants
    //------------------------------------------------------
    private static final String[] strings;

    // Decodes the string table from a length-prefixed encoded block
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (120 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

}
