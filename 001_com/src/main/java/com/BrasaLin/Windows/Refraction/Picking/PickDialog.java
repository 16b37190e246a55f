package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.PickColumnScanner;
import com.BrasaLin.Data.TraceTable.AttenuationColumn;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.PickRefractionController;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.RangeWidget;
import com.BrasaLin.Windows.Shared.AnalysisDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{

    private static final String[] labels;

    // Decodes the label table.
    static
    {
        String[] decoded = new String[58];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        outer: while (true)
        {
            if (sourceLength == 0) { labels = decoded; break outer; }
            int key = 1;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int nextMode = -1;
            while (true)
            {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = key;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (mode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength)
                                {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                instance = null;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < sourceLength)
                                {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0010';
                                position = -1;
                                break;
                        }
                        key = 2;
                        position++;
                        chunk = source.substring(position, position + chunkLength);
                        nextMode = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 38;
                            break;
                        case 1:
                            mask = 117;
                            break;
                        case 2:
                            mask = 7;
                            break;
                        case 3:
                            mask = 83;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 93;
                            break;
                    }
                    chars[index] = (char) (current ^ (chunkKey ^ mask));
                    index++;
                }
            }
        }
    }


    protected JButton addButton;
    protected JButton scanButton;
    protected JButton okButton;
    protected JButton closeButton;
    protected JRadioButton allRowsRadio;

    protected JRadioButton selectedColumnsRadio;
    protected ButtonGroup radioGroup;
    protected JCheckBox includeZeroBox;
    protected JCheckBox optionBox;
    protected RangeWidget rangeWidget;
    protected JCheckBox extendBox;

    protected JTextField offsetField;

    protected JCheckBox limitCheckBox;
    protected JComboBox<String> limitCombo;
    protected ComboStringListWrapper xColumnList;
    protected ComboStringListWrapper yColumnList;
    protected JProgressBar progressBar;

    public boolean done;

    protected ArrayList<FilterRow> filterRows;


    protected static PickDialog instance;

    public static PickDialog getInstance()
    {

        try{
            if (instance==null)
                instance=new PickDialog();
            return instance;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;

    }

    protected PickDialog()
    {
        addButton = new JButton(labels[56]);
        okButton = new JButton(labels[48]);
        closeButton = new JButton(labels[6]);
        allRowsRadio = new JRadioButton(labels[28]);
        selectedColumnsRadio = new JRadioButton(labels[46]);
        radioGroup = new ButtonGroup();
        includeZeroBox = new JCheckBox(labels[19]);
        optionBox = new JCheckBox(labels[38]);
        rangeWidget = new RangeWidget();
        extendBox = new JCheckBox(labels[50]);
        offsetField = new JTextField("");
        limitCheckBox = new JCheckBox(labels[4]);
        limitCombo = new JComboBox<>();
        xColumnList = new ComboStringListWrapper();
        yColumnList = new ComboStringListWrapper();

        progressBar = new JProgressBar();

        done = false;

        filterRows = new ArrayList<>();

        defaultColumns = new ArrayList<>();

        columnAdder = new NewColumnDialog();
        needsReset = false;

        try
        {

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);

            GridLayoutWidget columnLayout = mainLayout.createGridLayoutWidget(3, labels[33],0);

            columnLayout.addSimple(0, new JLabel(labels[26]), xColumnList);
            columnLayout.addSimple(1, new JLabel(labels[14]), yColumnList);

            xColumnList.setPreferredSelected(labels[15]);
            yColumnList.setPreferredSelected(labels[15]);


            LinearLayoutWidget lastLayout;

            lastLayout = mainLayout.createVertical(3,labels[49],0);
            radioGroup.add(selectedColumnsRadio);
            radioGroup.add(allRowsRadio);

            selectedColumnsRadio.addActionListener(this);
            allRowsRadio.addActionListener(this);

            lastLayout.addComponent(selectedColumnsRadio,0);
            lastLayout.addComponent(allRowsRadio,0);

            selectedColumnsRadio.setSelected(true);


            lastLayout = mainLayout.createVertical(3,labels[57],0);
            lastLayout.addComponent(extendBox,0);
            lastLayout.addHorzPair(new JLabel(labels[5]),0,offsetField,9);



            lastLayout = mainLayout.createVertical(3,labels[0],0);

            lastLayout.addComponent(includeZeroBox,0);
            optionBox.setSelected(true);
            lastLayout.addComponent(optionBox,0);

            limitCombo.addItem(labels[52]);

            for(int i=1;i<10;i++)
                limitCombo.addItem(String.format(labels[27],i));

            limitCombo.setSelectedIndex(0);
            limitCombo.setEnabled(limitCheckBox.isSelected());

            lastLayout.addHorzPair(limitCheckBox,0,limitCombo, 10);
            limitCheckBox.addActionListener(this);

            mainLayout.addComponent(createFilterPanel(),0);
            mainLayout.addComponent(rangeWidget,0);

            progressBar.setMaximum(1000);

            mainLayout.addComponent(progressBar,0);
            mainLayout.addStretch(10);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonLayout.addComponent(okButton,0);
            buttonLayout.addComponent(closeButton,0);
            okButton.addActionListener(this);
            closeButton.addActionListener(this);

            buttonLayout.addStretch(10);

            buttonLayout.addComponent(addButton,0);
            addButton.addActionListener(this);

            Container panel = getContentPane();
            panel.add(mainLayout,labels[12]);
            getContentPane().add(buttonLayout,labels[9]);
            setModalityType(ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width+100,getSize().height);

            setTitle(labels[23]);

            setLocationRelativeTo(null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }



    public JComponent createFilterPanel()
    {
        try
        {
            GridLayoutWidget gridLayout = new GridLayoutWidget(0,labels[35]);

            gridLayout.addSimple(0, new JLabel(labels[7]) , new JLabel(labels[11]),
                    new JLabel(labels[36]) , new JLabel(labels[53]));

            for(int i = 0; i< 4; i++)
            {


                FilterRow row = new FilterRow();

                filterRows.add(row);

                gridLayout.addSimple(i + 1, row.modeCombo, row.listWrapper, row.minField, row.maxField);

            }

            return gridLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    } // END FUNCTION createFilterPanel()


    @Override
    public void setPercentDone(double inPercent)
    {
        try
        {
            inPercent=Math.max(inPercent,0.0);
            inPercent=Math.min(inPercent,99.99);
            progressBar.setValue((int) (10.0*inPercent));
            progressBar.paintImmediately(0,0,500,30);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String inMessage)
    {
    }

    protected void reloadColumns()
    {
        try
        {
            ITraceTable traceTable = RefractionSession2.getInstance().getEnsembleData().traceTable();

            ArrayList<String> columns = null;

            if(selectedColumnsRadio.isSelected())
                columns=traceTable.columns(labels[2]);
            else
                columns=traceTable.columns();

            xColumnList.setStringArray(columns);
            yColumnList.setStringArray(columns);

            DatabaseConnection connection = RefractionSession2.getInstance().getConnection();

            floatColumns=connection.listColumns(labels[10]);

            stringColumns = RefractionSession2.getInstance().getConnection().listColumns(labels[44]);

            allColumns = traceTable.columns();
            allColumns.add(0, labels[45]);

            Iterator<FilterRow> it = filterRows.iterator();

            while(it.hasNext())
            {
                FilterRow row=it.next();
                row.updateList();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog(String inDefaultPreferredColumn)
    {
        try
        {
            needsReset=false;
            done = false;
            reloadColumns();
            try
            {
                if(inDefaultPreferredColumn!=null && inDefaultPreferredColumn.length()>=1)
                    xColumnList.setPreferredSelected(inDefaultPreferredColumn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBar.setValue(0);
            rangeWidget.reset();
            setVisible(true);
            requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean canProceed()
    {
        return true;
    }

    protected void runPicking()
    {
        try
        {
            int result = JOptionPane.showConfirmDialog(this, labels[20], labels[31],
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if(result != JOptionPane.OK_OPTION)
                return;
            if (scanDialog == null)
                scanDialog = new AnalysisDialog(null, labels[16], labels[42], labels[13], labels[55]);
            scanDialog.showDialog();
            if(!scanDialog.accepted)
                return;
            double scale = scanDialog.getValue(0, 3000.0, 500.0, 10000.0);
            double maxPicks = scanDialog.getValue(1, 500.0, 100.0, 2000.0);
            double maxTime = scanDialog.getValue(2, scale + 100.0, scale + 50.0, 30000.0);
            double dt = maxTime - scale;
            double exponent = dt / maxPicks;
            AttenuationColumn scanner = new AttenuationColumn();
            scanner.exponent=exponent;
            scanner.scale=scale;
            ITraceTable traceTable = RefractionSession2.getInstance().getEnsembleData().traceTable();
            scanner.scan(traceTable, this);
            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            RefractionSession2 session = RefractionSession2.getInstance();

            if(ae.getSource() == allRowsRadio || ae.getSource() == selectedColumnsRadio)
            {
                reloadColumns();
            }
            else if (ae.getSource() == scanButton)
            {
                runPicking();
            }
            else
            {
                if (ae.getSource() == addButton)
                {
                    if (session.getEnsembleData().traceTable().needToExpandTableMemory(DataType.Float))
                    {
                        JOptionPane.showMessageDialog(null, labels[54],labels[34], JOptionPane.ERROR_MESSAGE );
                        return;
                    }
                    columnAdder.showDialog();
                    if (columnAdder.accepted)
                    {
                        reloadColumns();
                        Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                    }
                }
                else if (ae.getSource() == limitCheckBox)
                {
                    limitCombo.setEnabled(limitCheckBox.isSelected());
                }
                else if(ae.getSource() == okButton)
                {
                    ITraceTable traceTable = session.getEnsembleData().traceTable();

                    String xColumn = xColumnList.getSelectedString();
                    String yColumn = yColumnList.getSelectedString();

                    boolean canProceed = true;
                    if (yColumn.equalsIgnoreCase(labels[41]) || yColumn.equalsIgnoreCase(labels[24]) ||
                            yColumn.equalsIgnoreCase(labels[21]) || yColumn.equalsIgnoreCase(labels[25]) ||
                            yColumn.equalsIgnoreCase(labels[29]) || yColumn.equalsIgnoreCase(labels[47]))
                    {
                        canProceed = false;
                    }

                    if(!canProceed)
                    {
                        JOptionPane.showMessageDialog(null, labels[43], labels[1], JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    StringBuilder message = new StringBuilder();

                    int answer = JOptionPane.showConfirmDialog(this,
                            message.append(labels[30]).append(yColumn).toString(),
                            labels[8],JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

                    if(answer != JOptionPane.YES_OPTION)
                        return;

                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    int columns = limitCombo.getSelectedIndex();
                    float mustExceed = -1.0E30f;
                    if(includeZeroBox.isSelected())
                        mustExceed=0;
                    PickColumnScanner scanner = new PickColumnScanner(traceTable, xColumn, yColumn, limitCheckBox.isSelected(), columns, optionBox.isSelected(), -1.0f, mustExceed);

                    scanner.extend=extendBox.isSelected();

                    scanner.offset =(float)Tools_Widget.extractDouble(offsetField,0.0,-20000.0,20000.0);

                    scanner.rangeStart =rangeWidget.getStart();
                    scanner.rangeEnd=rangeWidget.getEnd();
                    scanner.rangeSetting=rangeWidget.getSetting();

                    for(FilterRow row:filterRows)
                    {
                        double min = Tools_Widget.extractDouble(row.minField, 0.0,-1.0E20, 1.0E20);
                        double max = Tools_Widget.extractDouble(row.maxField, 0.0,-1.0E20, 1.0E20);
                        double EPS=1.0E-8;
                        if(row.modeCombo.getSelectedIndex()==1)
                            scanner.addCriterion(labels[3], row.listWrapper.getSelectedString(), min-EPS, max+EPS);
                        if(row.modeCombo.getSelectedIndex()==2)
                            scanner.addCriterion(labels[39], row.listWrapper.getSelectedString(), min-EPS, max+EPS);
                        if(row.modeCombo.getSelectedIndex()==3)
                            scanner.addCriterion(labels[18], row.listWrapper.getSelectedString(), min-EPS, max+EPS);
                    }


                    long startTime = System.currentTimeMillis();

                    scanner.scan(traceTable, this);
                    long endTime = System.currentTimeMillis();

                    long elapsed = endTime - startTime;

                    double elapsedSeconds = (double) elapsed * 0.001;
                    double elapsedMinutes = elapsedSeconds/60.0;

                    double rowsPerMinute = traceTable.rowCount()/(elapsedMinutes + 0.00001);

                    double megaRowsPerMinute = rowsPerMinute*0.000001;
                    System.out.println(labels[37]+Double.toString(megaRowsPerMinute)+ labels[32]);
                    needsReset = yColumn.equalsIgnoreCase(labels[17]);
                    setCursor(Cursor.getDefaultCursor());
                    progressBar.setValue(0);

                    JOptionPane.showMessageDialog(null, labels[40]+xColumn+labels[22]+yColumn, labels[51], JOptionPane.ERROR_MESSAGE);
                    done = true;
                }
                else if(ae.getSource() == closeButton)
                {
                    try
                    {
                        if (needsReset)
                            PickRefractionController.getInstance().checkPickAndStatus();
                        needsReset = false;
                        dispose();
                    }
                    catch(Exception ex)
                    {
                        throw ex;
                    }
                }
            }
        }
        catch(Exception e)
        {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(e);
        }
    }

    AnalysisDialog scanDialog;

    protected NewColumnDialog columnAdder;
    protected boolean needsReset;

    protected ArrayList<String> floatColumns;
    protected ArrayList<String> stringColumns;
    protected ArrayList<String> allColumns;
    protected ArrayList<String> defaultColumns;

    protected class FilterRow implements ItemListener
    {
        public JComboBox<String> modeCombo;
        public ComboStringListWrapper listWrapper;
        public JTextField minField;
        public JTextField maxField;

        private static final String[] modeLabels;

        // Decodes the mode labels.
        static
        {
            String[] decoded = new String[4];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\u0005';
            int position = -1;
            outer: while (true)
            {
                if (sourceLength == 0) { modeLabels = decoded; break outer; }
                int key = 78;
                position++;
                String chunk = source.substring(position, position + chunkLength);
                int nextMode = -1;
                while (true)
                {
                    int mode = nextMode;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int chunkKey = key;
                    int index = 0;
                    while (true)
                    {
                        if (charCount <= index)
                        {
                            String value = new String(chars).intern();
                            switch (mode)
                            {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < sourceLength)
                                    {
                                        chunkLength = source.charAt(position);
                                        break;
                                    }
                                    modeLabels = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < sourceLength)
                                    {
                                        chunkLength = source.charAt(position);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\b';
                                    position = -1;
                                    break;
                            }
                            key = 86;
                            position++;
                            chunk = source.substring(position, position + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        char current = chars[index];
                        int mask;
                        switch (index % 7)
                        {
                            case 0:
                                mask = 46;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 22;
                                break;
                            case 3:
                                mask = 84;
                                break;
                            case 4:
                                mask = 82;
                                break;
                            case 5:
                                mask = 92;
                                break;
                            default:
                                mask = 63;
                                break;
                        }
                        chars[index] = (char) (current ^ (chunkKey ^ mask));
                        index++;
                    }
                }
            }
        }

        public FilterRow()
        {
            this.modeCombo = new JComboBox<>();
            this.listWrapper = new ComboStringListWrapper();
            this.minField = new JTextField("");
            this.maxField = new JTextField("");

            try
            {
                modeCombo.addItem(modeLabels[1]);
                modeCombo.addItem(modeLabels[0]);
                modeCombo.addItem(modeLabels[3]);
                modeCombo.addItem(modeLabels[2]);
                modeCombo.addItemListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            try
            {
                updateList();
            }
            catch(Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

        public void updateList()
        {
            try
            {
                if (modeCombo.getSelectedIndex() == 0)
                    listWrapper.setStringArray(defaultColumns);
                if(modeCombo.getSelectedIndex()==1)
                    listWrapper.setStringArray(allColumns);
                if(modeCombo.getSelectedIndex()==2)
                    listWrapper.setStringArray(floatColumns);
                if(modeCombo.getSelectedIndex()==3)
                    listWrapper.setStringArray(stringColumns);
            }
            catch(Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

}
