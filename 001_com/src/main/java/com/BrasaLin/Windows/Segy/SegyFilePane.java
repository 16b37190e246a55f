package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SegyFilePane extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

    protected Segy segyFile;
    protected Segy_Dictionary dictionary;
    protected JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    protected SegyEnsembleWidget testDataPanel;
    protected FileChooserWidget fileChooser;
    protected BottomPanel bottomPanel;
    
    public SegyFilePane(final Segy segy, final Segy_Dictionary dict) {
        
        super(JSplitPane.VERTICAL_SPLIT);
        
        try {
            
            segyFile = segy;
            dictionary = dict;
            
            topSplit.setLeftComponent(createFileTabs());
            topSplit.setRightComponent(createTestPanel());

            setTopComponent(topSplit);
            
            bottomPanel = new BottomPanel(segy, dict, false);
            setBottomComponent(bottomPanel);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    
    
    protected JComponent createTestPanel() {
        
        try {
            
            testDataPanel = new SegyEnsembleWidget(segyFile);
            testDataPanel.getBroadcaster().addListener(this);

            return testDataPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    protected JComponent createFileTabs() {
        
        try {
            
            final LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            fileChooser = new FileChooserWidget(false, true, 3, strings[5], this);
            panel.addComponent(fileChooser, 0);
            
            final JTabbedPane tabs = new JTabbedPane();
            panel.addComponent(tabs, 10);
            
            // create the tabs...
            tabs.addTab(strings[2], new SegyBinaryHeaderWidget(segyFile));
            tabs.addTab(strings[4], new SegyTextHeaderWidget(segyFile));
            
            return panel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override public void actionPerformed(final ActionEvent event) {
        
        return;
    }
    
    public void saveFile(final boolean clearFirst) {
        
        try {
            
            if (!segyFile.isFileOK()) {
                
                JOptionPane.showMessageDialog(null, strings[7], strings[3], JOptionPane.ERROR_MESSAGE);
                return;
            }

            final String fileName = segyFile.fileName() + strings[6];
            
            final int byteCount = 3600 + 20000 * segyFile.bytesPerTrace();
            
            final RandomAccessFile traceFileStream = new RandomAccessFile(segyFile.fileName(), "");

            // always get a little more than we need
            final ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount + 1000000);

            traceFileStream.read(buffer.array(), 0, byteCount);
            traceFileStream.close();
            
            if (clearFirst) {
                for (int i = 0; i < 3200; i++) {
                    buffer.array()[i] = 0;
                }
            }
            
            final RandomAccessFile outputStream = new RandomAccessFile(fileName, strings[0]);
            outputStream.write(buffer.array(), 0, byteCount);
            outputStream.close();
            
            JOptionPane.showMessageDialog(null, fileName, strings[1], JOptionPane.INFORMATION_MESSAGE);
            
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void handleGenericObjectListener(final Object source, final Object value) {
        
        try {
            
            if (source == testDataPanel) {

                dictionary.setTestData(testDataPanel.getBinaryHeader(), testDataPanel.getTraceIndex(), segyFile.binaryHeader().sampleFormat);
                return;
            }
            
            if (source != fileChooser) {
                return;
            }
            
            if (value != null) {

                if (value instanceof String) {

                    final String asString = (String) value;

                    if (asString.equalsIgnoreCase(FileChooserWidget.SAVE_CLEARED_HEADER)) {

                        saveFile(true);
                        return;
                    }

                    if (asString.equalsIgnoreCase(FileChooserWidget.SAVE_COPY)) {

                        saveFile(false);
                        return;
                    }
                }
            }
            
            segyFile.setFileName(fileChooser.getFileName());

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;
    
    // string table decoded at class load
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0002';
        int position = -1;
        outer: while (true) {
            if (packedLength == 0) { strings = decoded; break outer; }
            int seed = 6;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        seed = 109;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[charIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 30;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 72;
                            break;
                        default:
                            mask = 104;
                            break;
                    }
                    chars[charIndex] = (char) (current ^ (seed ^ mask));
                    charIndex++;
                }
            }
        }
    }
}
