package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportWorker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportDialog extends JDialog implements ActionListener {
 
    protected JButton okButton;
    protected JButton cancelButton;
    protected JTextField firstField;
    protected JTextField secondField;
    protected JTextField thirdField;
    
    public boolean accepted;
    
    public ImportDialog() {
 
        okButton = new JButton(messages[msg_ok]);
        cancelButton = new JButton(messages[msg_cancel]);
        firstField = new JTextField("");
        secondField = new JTextField(messages[msg_secondDefault]);
        thirdField = new JTextField(messages[msg_thirdDefault]);
        
        accepted = false;
        
        try {
            
            // layout
            
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget layout = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 3, null);
 
            GridLayoutWidget gwidget = layout.createGridLayoutWidget(3, 0);
            
            gwidget.addSimple(0, new JLabel(messages[msg_firstLabel]), firstField);
            gwidget.addSimple(1, new JLabel(messages[msg_secondLabel]), secondField);
            gwidget.addSimple(2, new JLabel(messages[msg_thirdLabel]), thirdField);
            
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
            setTitle(messages[msg_title]);
            setLocationRelativeTo(null);
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
 
    }
    
    protected void validateInput() {
        
        try {
            
            okButton.setEnabled(false);
            
            thirdField.getText();
            
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
    
    public void showDialog() {
        
        try {
            accepted = false;
            
            validateInput();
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
    
    public void queueImport() {
        
        try {
            
            // create ensemble worker for importing
            
            EnsembleWorker_Sequence ensembleWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
            
            ImportWorker import_ = new ImportWorker();
            
            import_.setExecutionMode(ImportWorker.ExecutionMode.Sequential);
            
            ensembleWorker.add(import_);
            
        }
        catch (Exception _e) {
            ExceptionMonitor.add(_e);
        }
        
    }
    
    @Override
    public void actionPerformed(ActionEvent _event) {
        
        try {
 
            if (_event.getSource() == okButton) {
                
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
        String[] decoded = new String[10];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (true) {
            if (sourceLength == 0) { messages = decoded; break outer; }
            int key = 3;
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
                                chunkLength = '\u0002';
                                position = -1;
                                break;
                        }
                        key = 11;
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
                            mask = 61;
                            break;
                        case 1:
                            mask = 11;
                            break;
                        case 2:
                            mask = 33;
                            break;
                        case 3:
                            mask = 74;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 20;
                            break;
                    }
                    target[slot] = (char) (original ^ (mixKey ^ mask));
                    index++;
                }
            }
        }
    }
    
    private final static int msg_buttonsConstraint          = 0;
    private final static int msg_ok                         = 1;
    private final static int msg_contentConstraint          = 2;
    private final static int msg_title                      = 3;
    private final static int msg_firstLabel                 = 4;
    private final static int msg_secondLabel                = 5;
    private final static int msg_thirdDefault               = 6;
    private final static int msg_thirdLabel                 = 7;
    private final static int msg_secondDefault              = 8;
    private final static int msg_cancel                     = 9;
    
}
