package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ValueFlagColumn;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.ScanOptionsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class TraceTableFilterDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {

    protected class FilterRow {

        /** When selected, this row's criterion is added to the trace table scan. */ public JCheckBox            enabledCheck;
        /** Operator of this row's criterion. */ public JComboBox<String>     operatorCombo;
        public ComboStringListWrapper valueCombo;
        public JTextField             minField;
        public JTextField             maxField;

        public FilterRow(){
            enabledCheck = new JCheckBox(rowLabels[7]);
            operatorCombo = new JComboBox<String>();
            valueCombo = new ComboStringListWrapper();
            minField = new JTextField("");
            maxField = new JTextField(rowLabels[0]);
            operatorCombo.addItem(rowLabels[3]);
            operatorCombo.addItem(rowLabels[5]);
            operatorCombo.addItem(rowLabels[2]);
            operatorCombo.setSelectedIndex(0);
        }

        public double getMinValue(){
            return Tools_Widget.extractDouble(minField, 0.0, -1e30, 1e30);
        }

        public double getMaxValue(){
            return Tools_Widget.extractDouble(maxField, 0.0, -1e30, 1e30);
        }

        public String getSelectedValue(){
            try {
                return valueCombo.getSelectedString();
            }catch(Exception ex){
                ExceptionMonitor.add(ex);
                return null;
            }
        }

        public String getOperatorName(){
            if (operatorCombo.getSelectedIndex() == 0){
                return rowLabels[6];
            }else if (operatorCombo.getSelectedIndex() == 1){
                return rowLabels[4];
            }
            return rowLabels[1];
        }

        private static final String[] rowLabels = decodeRowLabels();

        /** Unpacks the row texts, stored in two packed parts with their own keys. */
        private static String[] decodeRowLabels() {
            String[] decoded = new String[8];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0004';
            int position = -1;
            int key = 86;
            boolean secondPart = false;
            while (true) {
                if (packedLength == 0) return decoded;
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 73;
                            break;
                        default:
                            mask = 7;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < packedLength) {
                    chunkLength = packed.charAt(position);
                } else if (secondPart) {
                    return decoded;
                } else {
                    secondPart = true;
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0004';
                    position = -1;
                    key = 64;
                }
            }
        }
    }

    private static final String[] labels = decodeLabels();

    protected ArrayList<FilterRow> rows = new ArrayList<FilterRow>();
    protected JButton applyButton = new JButton(labels[11]);
    protected JButton cancelButton = new JButton(labels[14]);
    protected JRadioButton allColumnsRadio = new JRadioButton(labels[37]);
    protected JRadioButton filteredColumnsRadio = new JRadioButton(labels[33]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    
    /** Columns of the trace table; the filtered radio button limits the list. */
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    
    protected ScanOptionsPanel scanOptions = new ScanOptionsPanel();
    protected JCheckBox includeBlankCheck = new JCheckBox(labels[13]);
    protected JTextField minValueField = new JTextField("");
    protected JTextField maxValueField = new JTextField(labels[12]);
    protected JProgressBar progressBar = new JProgressBar();
    public boolean done = false;
    protected boolean rangeMode;

    /** Unpacks the dialog texts, stored in two packed parts with their own keys. */
    private static String[] decodeLabels() {
        String[] decoded = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 97;
        boolean secondPart = false;
        while (true) {
            if (packedLength == 0) return decoded;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 106;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (secondPart) {
                return decoded;
            } else {
                secondPart = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '\u001e';
                position = -1;
                key = 72;
            }
        }
    }

    /**
     * Constructor.
     * @param rangeMode True to show the min/max range fields instead of the filter rows.
     */
    public TraceTableFilterDialog(boolean rangeMode) {

        String pickLabels[] = PickControl.getStrings();

        try{
            this.rangeMode = rangeMode;

            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid;

            grid = lw.createGridLayoutWidget(3, labels[4], 0);

            grid.addSimple(0, new JLabel(labels[20]), columnCombo);
            columnCombo.setPreferredSelected(labels[3]);

            if (!this.rangeMode){
                LinearLayoutWidget hw = lw.createVertical(3, labels[22], 0);
                radioGroup.add(this.filteredColumnsRadio);
                radioGroup.add(this.allColumnsRadio);
                filteredColumnsRadio.addActionListener(this);
                allColumnsRadio.addActionListener(this);
                hw.addComponent(filteredColumnsRadio, 0);
                hw.addComponent(allColumnsRadio, 0);
                filteredColumnsRadio.setSelected(true);
            }

                if (this.rangeMode){

                    grid = lw.createGridLayoutWidget(3, labels[5], 0);
                    grid.addSimple(0, new JLabel(labels[9]), minValueField);
                    grid.addSimple(1, new JLabel(labels[31]), maxValueField);

                }else{

                    LinearLayoutWidget hw = lw.createVertical(3, labels[19], 0);
                    hw.addComponent(includeBlankCheck, 0);
                    lw.addComponent(scanOptions, 0);

                    {
                        GridLayoutWidget widget = lw.createGridLayoutWidget(2, labels[2], 0);
                        int iRow = 0;

                        JLabel filterLabel = new JLabel(labels[8]);
                        filterLabel.setForeground(Color.blue);
                        widget.addComponent(filterLabel, iRow, 0, 1.0, 1.0, 1, 5);
                        iRow ++;

                        final int COLUMN_ENABLED = 0;
                        final int COLUMN_OPERATOR = 1;
                        final int COLUMN_VALUE = 2;
                        final int COLUMN_MIN = 3;
                        final int COLUMN_MAX = 4;
                        widget.addComponent(new JLabel(labels[15]), iRow, COLUMN_ENABLED, 1.0, 1.0);
                        widget.addComponent(new JLabel(labels[23]), iRow, COLUMN_OPERATOR, 1.0, 1.0);
                        widget.addComponent(new JLabel(labels[32]), iRow, COLUMN_VALUE, 1.0, 21.0);
                        widget.addComponent(new JLabel(labels[25]), iRow, COLUMN_MIN, 1.0, 1.0);
                        widget.addComponent(new JLabel(labels[29]), iRow, COLUMN_MAX, 1.0, 1.0);
                        iRow ++;

                        for (int count = 0; count < 4; count ++){
                            FilterRow f = new FilterRow();
                            widget.addComponent(f.enabledCheck, iRow, COLUMN_ENABLED, 1.0, 1.0);
                            widget.addComponent(f.operatorCombo, iRow, COLUMN_OPERATOR, 1.0, 1.0);
                            widget.addComponent(f.valueCombo, iRow, COLUMN_VALUE, 1.0, 21.0);
                            widget.addComponent(f.minField, iRow, COLUMN_MIN, 1.0, 1.0);
                            widget.addComponent(f.maxField, iRow, COLUMN_MAX, 1.0, 1.0);
                            f.operatorCombo.addItemListener(this);
                            rows.add(f);
                            iRow ++;
                        }
                        
                    }

                }

                this.progressBar.setMaximum(1000);
                lw.addComponent(this.progressBar, 0);

                lw.addStretch(10);

            LinearLayoutWidget buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonWidget.addComponent(applyButton, 0);
            buttonWidget.addComponent(cancelButton, 0);
            this.applyButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            buttonWidget.addStretch(10);

            getContentPane().add(lw, labels[10]);
            getContentPane().add(buttonWidget, labels[6]);

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
            pack();
            this.setSize(this.getSize().width + 300, this.getSize().height);
            String title = labels[17];
            this.setTitle(title);
            this.setLocationRelativeTo(null);

        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setPercentDone(double percent){
        try{
            percent = Math.max(percent, 0.0);
            percent = Math.min(percent, 99.99);
            this.progressBar.setValue((int)(percent*10.));
            this.progressBar.paintImmediately(0, 0, 500, 30);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    public void setMessage(String message) {
    }

    protected DatabaseConnection getConnection(){
        try{
            return RefractionSession2.getSession().getDatabaseConnection();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected void refreshLists(){
        String pickStrings[] = PickControl.getStrings();
        try{
            ArrayList<String> secondOperatorValues = this.getConnection().queryValues(labels[24]);
            ArrayList<String> firstOperatorValues = this.getConnection().queryValues(labels[34]);
            ArrayList<String> fallbackValues = new ArrayList<String>();
            fallbackValues.add(labels[21]);
            for (FilterRow row: rows){
                if (row.operatorCombo.getSelectedIndex() == 0){
                    row.valueCombo.setStringArray(firstOperatorValues);
                }else if (row.operatorCombo.getSelectedIndex() == 1){
                    row.valueCombo.setStringArray(secondOperatorValues);
                }else{
                    row.valueCombo.setStringArray(fallbackValues);
                }
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try{
            this.refreshLists();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadColumns(){
        try{
            ITraceTable d = RefractionSession2.getSession().getTraceData().traceTable();
            ArrayList<String> s = null;
            if (this.filteredColumnsRadio.isSelected()){
                s = d.columns(labels[1]);
            }else{
                s = d.columns();
            }
            columnCombo.setStringArray(s);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog(){
        try{
            this.done = false;
            this.loadColumns();
            scanOptions.reset();
            refreshLists();
            this.progressBar.setValue(0);
            this.setVisible(true);
            this.requestFocus();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    /** Returns whether this dialog may be used; always true. */
    @SuppressWarnings("static-method")
    protected boolean isAllowed(){
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String pickLabels[] = PickControl.getStrings();

        try{
            if (e.getSource() == this.allColumnsRadio || e.getSource() == this.filteredColumnsRadio){
                this.loadColumns();
            }else if (e.getSource() == this.applyButton){

                ITraceTable d = RefractionSession2.getSession().getTraceData().traceTable();
                String column = this.columnCombo.getSelectedString();
                
                boolean isUnsupported = column.equalsIgnoreCase(labels[27]) || column.equalsIgnoreCase(labels[7]) || column.equalsIgnoreCase(labels[35]) || column.equalsIgnoreCase(labels[18]) || column.equalsIgnoreCase(labels[26]) || column.equalsIgnoreCase(labels[0]);
                
                if (isUnsupported){
                    JOptionPane.showMessageDialog(null, labels[30],  labels[28], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int option = JOptionPane.showConfirmDialog(this, labels[36] + column + "", labels[16], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (option != 0) return;

                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ValueFlagColumn scan = new ValueFlagColumn();
                scan.value = -9999;
                scan.index = d.column_indexOfColumn(column);
                scan.rangeCheck = this.rangeMode;
                scan.rangeMin = Tools_Widget.extractDouble(this.minValueField, 0.0, 0.0, 40000.0);
                scan.rangeMax = Tools_Widget.extractDouble(this.maxValueField, 20000.0, 0.0, 40000.0);

                scan.checkMid = scanOptions.getCheckMid();
                scan.checkEnd = scanOptions.getCheckEnd();
                scan.checkStart = scanOptions.getCheckStart();
                scan.flagged = this.includeBlankCheck.isSelected();
                for (FilterRow row: rows){
                    if (row.enabledCheck.isSelected()){
                        scan.addCriterion(row.getOperatorName(), row.getSelectedValue(), row.getMinValue(), row.getMaxValue());
                    }
                }
                scan.scan(d, this);
                this.setCursor(Cursor.getDefaultCursor());
                this.progressBar.setValue(0);
                this.done = true;
            }else if (e.getSource() == this.cancelButton){
                this.dispose();
            }
        }catch(Exception ex){
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        }
    }

}
