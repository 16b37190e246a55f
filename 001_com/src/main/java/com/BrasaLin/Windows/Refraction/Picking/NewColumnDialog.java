package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewColumnDialog extends JDialog implements ActionListener, DocumentListener {
 
    protected JButton okButton;
    protected JButton cancelButton;
    protected JTextField nameField;
    protected JLabel messageLabel;
    
    public boolean accepted;
    
    public NewColumnDialog() {
 
        okButton = new JButton(messages[msg_ok]);
        cancelButton = new JButton(messages[msg_cancel]);
        nameField = new JTextField("");
        messageLabel = new JLabel("");
        
        accepted = false;
        
        try {
            
            // layout
            
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget layout = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 3, null);
 
            GridLayoutWidget gwidget = layout.createGridLayoutWidget(3, 0);
            gwidget.addSimple(0, new JLabel(messages[msg_nameLabel]), nameField);
            gwidget.addSimple(1, new JLabel(" "), messageLabel);
 
            nameField.getDocument().addDocumentListener(this);
            
            layout.addStretch(10);
            
            LinearLayoutWidget hlayoutwidget = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null);
            
            hlayoutwidget.addComponent(okButton, 0);
            hlayoutwidget.addComponent(cancelButton, 0);
 
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            hlayoutwidget.addStretch(10);
            
            getContentPane().add(layout, messages[msg_contentConstraint]);
            getContentPane().add(hlayoutwidget, messages[msg_buttonsConstraint]);
            
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(messages[msg_dialogtitle]);
            setLocationRelativeTo(null);
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
 
    }
    
    protected void validateName() {
        
        try {
            
            okButton.setEnabled(false);
            
            String name = nameField.getText();
            messageLabel.setText("");
            
            if (name.length() < 3) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(messages[msg_tooshort]);
                return;
            }
            
            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(messages[msg_invalid]);
                return;
            }
            
            if (Tools_Strings.startsWithNumber(name)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(messages[msg_startswithnumber]);
                return;
            }
            
            name = messages[msg_checkPrefix] + name;
            
            // check to see if column already exists
            
            RefractionSession2 session = RefractionSession2.getInstance();
            
            ITraceTable tt = session.getDataset().traceTable();
            if (tt.column_exists(name)) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(messages[msg_alreadyexists]);
                return;
            }
            
            okButton.setEnabled(true);
            
            messageLabel.setForeground(Color.blue);
            messageLabel.setText(messages[msg_valid] + name);
            
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
    
    // Implementation of DocumentListener
    
    @Override
    public void insertUpdate(DocumentEvent _event) {
        
        try {
            validateName();
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
    
    @Override
    public void removeUpdate(DocumentEvent _event) {
 
        try {
            validateName();
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
    }
    
    @Override
    public void changedUpdate(DocumentEvent _event) {
        
        try {
            validateName();
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
 
    public void showDialog() {
        
        try {
            accepted = false;
            
            validateName();
            setVisible(true);
            requestFocus();
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
    
    protected boolean canDismiss() {
        return true;
    }
    
    // Implementation of ActionListener
 
    @Override
    public void actionPerformed(ActionEvent _event) {
        
        try {
 
            if (_event.getSource() == okButton) {
                
                String name = nameField.getText();
                name = messages[msg_appendPrefix] + name;
                
                RefractionSession2 session = RefractionSession2.getInstance();
                
                ITraceTable tt = session.getDataset().traceTable();
                if (tt.needToExpandTableMemory(DataType.Float)) {
                    int response = JOptionPane.showConfirmDialog(null, messages[msg_outofmemory], "", JOptionPane.YES_NO_OPTION);
                    if (response != 0) return;
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                    	session.releaseMemory();
                    }
                    catch (Exception _e) {  }
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
                
                tt = session.getDataset().traceTable();
                
                int index = tt.column_append(name, DataType.Float);
                
                tt.setColumnValue(index, -9999.0F);
                
                accepted = true;
                dispose();
                
            }
            
            if (_event.getSource() == cancelButton) {
                
                dispose();
                
            }
 
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
    
    // text
    private final static String[] messages;

    static {
        String[] decoded = new String[14];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u001d';
        int position = -1;
        outer: while (true) {
            if (sourceLength == 0) { messages = decoded; break outer; }
            int key = 50;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int currentKey = key;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = currentKey;
                    charCount = remaining;
                    if (remaining <= index) {
                        String value = new String(buffer).intern();
                        int lengthCopy = charCount;
                        switch (currentMode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                messages = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 125;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mixKey = currentKey;
                    int slot = index;
                    char original = target[slot];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 104;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 15;
                            break;
                        case 3:
                            mask = 74;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    target[slot] = (char) (original ^ (mixKey ^ mask));
                    index++;
                }
            }
        }
    }
    
    private final static int msg_dialogtitle                = 0;
    private final static int msg_tooshort                   = 1;
    private final static int msg_invalid                    = 2;
    private final static int msg_outofmemory                = 3;
    private final static int msg_startswithnumber           = 4;
    private final static int msg_ok                         = 5;
    private final static int msg_alreadyexists              = 6;
    private final static int msg_appendPrefix               = 7;
    private final static int msg_cancel                     = 8;
    private final static int msg_valid                      = 9;
    private final static int msg_buttonsConstraint          = 10;
    private final static int msg_contentConstraint          = 11;
    private final static int msg_checkPrefix                = 12;
    private final static int msg_nameLabel                  = 13;
    
}
