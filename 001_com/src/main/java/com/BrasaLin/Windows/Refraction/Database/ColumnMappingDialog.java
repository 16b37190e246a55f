package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceFileWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ColumnMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
{
    public ColumnMappingDialog() 
    {
        super();
                
        String [] dummy = ColumnSetting.getSharedStrings();

 
        this.settings = new ArrayList<>();
        this.rows = new ArrayList<>();
        
        this.pathField = new JTextField("");
        
        this.addRowButton = new JButton(STRINGS[8]);
        this.cancelButton = new JButton(STRINGS[33]);
        this.okButton = new JButton(STRINGS[11]);
        

        
        try
        {
            this.refraction = RefractionSession2.current();
          
            this.getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            // create field to choose the export file
            this.pathChooser = new FileChooserWidget(true, false, 0, STRINGS[27], this);
            layout.addComponent(this.pathChooser, 0);
                      
            // generate field to specify path of settings file
            LinearLayoutWidget temp = layout.createHorizontal(0, STRINGS[4], 0);
            temp.addComponent(this.pathField, 10);
            this.pathField.setEditable(false);
            
            this.saveButton = temp.createButton(STRINGS[17], this, 0);
            this.saveAsButton = temp.createButton(STRINGS[15], this, 0);
            this.openButton = temp.createButton(STRINGS[21], this, 0);
                        
            String s = SharedApplicationData.singleton().homeDirectory() + STRINGS[6];
            s = SharedApplicationData.singleton().getParameterTree().string_get(STRINGS[25], s);
            this.pathField.setText(s);

            s = "";
            s = SharedApplicationData.singleton().getParameterTree().string_get(STRINGS[24], s);
            this.pathChooser.setPath(s);

            // generate row for add row and ok, cancel
            temp = layout.createHorizontal(3, null, 0);
            this.addRowButton = temp.createButton(STRINGS[18], this, 0);
            temp.addStretch(10);
            this.cancelButton = temp.createButton(STRINGS[2], this, 0);
            this.okButton = temp.createButton(STRINGS[0], this, 0);

            // generate grid for mapping and add it to the dialog
            GridLayoutWidget grid = layout.createGridLayoutWidget(0, "", 0);
            
            // set up options for each combo box
            ArrayList<String> typeOptions = new ArrayList<String>();
            typeOptions.add(DataType.Int.Description);
            typeOptions.add(DataType.Short.Description);
            typeOptions.add(DataType.Float.Description);

            ArrayList<String> valueOptions = new ArrayList<String>();
            valueOptions.add(STRINGS[22]);
            valueOptions.add(STRINGS[13]);
            valueOptions.add(STRINGS[20]);
            
            // add column headings
            int row = 0;
            grid.addComponent(new JLabel(" "), row, 0, 0.0, 0.0);
            grid.addComponent(new JLabel(STRINGS[28]), row, 1, 0.0, 1.0);
            grid.addComponent(new JLabel(STRINGS[7]), row, 2, 0.0, 3.0);
            grid.addComponent(new JLabel(STRINGS[23]), row, 3, 0.0, 1.0);
            grid.addComponent(new JLabel(STRINGS[29]), row, 4, 0.0, 1.0);
            row++;
            
            for(int i=0; i<ColumnMappingDialog.MAX_ROWS; i++)
            {
                ColumnRow r = new ColumnRow();
                this.rows.add(r);
                grid.addComponent(r.removeButton, row, 0, 0.0, 0.0);
                grid.addComponent(r.nameCombo, row, 1, 0.0, 1.0);
                grid.addComponent(r.valueCombo, row, 2, 0.0, 3.0);
                grid.addComponent(r.lengthField, row, 3, 0.0, 1.0);
                grid.addComponent(r.typeCombo, row, 4, 0.0, 1.0);
                
                r.lengthField.addActionListener(this);
                r.removeButton.addActionListener(this);
                r.nameCombo.listener().addListener(this);
                r.valueCombo.listener().addListener(this);
                r.typeCombo.listener().addListener(this);
                
                r.nameCombo.setStringArray(valueOptions);
                r.typeCombo.setStringArray(typeOptions);
                
                
                row++;

                if (dummy != null) return;
            }
            
            temp = layout.createVertical(3, null, 10);
            
            // describe layout to dialog
            this.getContentPane().add(layout, STRINGS[16]);

            // modify fonts
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            this.setSize(this.getWidth() + 300, 600);
            this.setTitle(STRINGS[5]);
            this.setLocationRelativeTo(null);

            this.loadSettingsFile();

            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
    }
    
    public void openDialog()
    {
        try
        {
            this.refraction = RefractionSession2.current();
            if (refraction.hasTable(STRINGS[19])==false)
            {
                JOptionPane.showMessageDialog(null, STRINGS[26], "", JOptionPane.ERROR_MESSAGE);
                return;                
            }

            this.shotOptions = this.getJdbcConnection().getColumnNames(STRINGS[12]);
            this.receiverOptions = this.getJdbcConnection().getColumnNames(STRINGS[3]);
            this.traceOptions = this.refraction.getProject().getDataset().traceTable().columns();
            
            this.updateRowOptions();
            
            this.populateRows();
                        
            this.setVisible(true);
            this.requestFocus();
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void setPercentDone(double progress) 
    {
        try
        {
            System.out.println(STRINGS[32] + progress);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void setMessage(String message) 
    {
        
        
    }

    public void updateRowVisibility()
    {
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            int count = this.settings.size();

            for(int i=0; i<this.rows.size(); i++)
            {
                ColumnRow r = this.rows.get(i);

                if (dummy != null) return;


                r.setRowVisible(i < count);

                if (dummy != null) break;

            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
    

    protected void updateRowOptions()
    {
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            
            for(ColumnRow r : this.rows)
            {
                this.fillOptions(r.nameCombo, r.valueCombo);
                
                if (dummy != null) break;

            }
            
            
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }
    
    protected void fillOptions(ComboStringListWrapper nameCombo, ComboStringListWrapper valueCombo)
    {
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            String s = nameCombo.getSelectedString();

            // check for special columns
            if (s.equalsIgnoreCase(STRINGS[3]) == true)
            {
                valueCombo.setStringArray(this.receiverOptions);

                if (dummy == null) return;

            }

            if (s.equalsIgnoreCase(STRINGS[12]) == true)
            {
                valueCombo.setStringArray(this.shotOptions);

                if (dummy == null) return;

            }


            // all else comes from TraceTable
            valueCombo.setStringArray(this.traceOptions);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        
        
    }
    
    protected DatabaseConnection getJdbcConnection()
    {
        try
        {
            return RefractionSession2.current().getDatabaseConnection();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    protected void collectSettings()
    {
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {

            for(int i=0; i<this.settings.size(); i++)
            {
                ColumnRow row = this.rows.get(i);
                ColumnSetting s = this.settings.get(i);
                s.columnName = row.nameCombo.getSelectedString();
                s.sourceColumn = row.valueCombo.getSelectedString();
                
                try
                {
                    s.length = Integer.parseInt(row.lengthField.getText());

                    if (dummy != null) return;
                }
                catch(Exception e)
                {
                    s.length = -9999; // length field is not a number
                }
                                
                s.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());

                
                if (dummy != null) break;
                
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        
    }
    
    protected void populateRows()
    {
        String [] dummy = ColumnSetting.getSharedStrings();

        try
        {

            for(int i=0; i<this.settings.size(); i++)
            {
                ColumnRow r = this.rows.get(i);

                r.nameCombo.setPreferredSelected(this.settings.get(i).columnName);
                this.fillOptions(r.nameCombo, r.valueCombo);
                r.valueCombo.setPreferredSelected(this.settings.get(i).sourceColumn);
                r.typeCombo.setPreferredSelected(this.settings.get(i).dataType.Description);
                r.lengthField.setText(Integer.toString(this.settings.get(i).length));

                if (dummy != null) return;

            }

            updateRowVisibility();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        
    }
    
    protected void saveSettingsFile()
    {
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            BufferedWriter br = new BufferedWriter(new FileWriter(this.pathField.getText()));
            
            // first record is the header
            String s = String.format(STRINGS[14], this.settings.size(), 4);
            br.write(s);
            br.newLine();
            
            for(int i=0; i<this.settings.size(); i++)
            {
                ColumnSetting c = this.settings.get(i);

                s = String.format(STRINGS[9], c.columnName, c.sourceColumn, c.length, c.dataType.Description);
                br.write(s);
                br.newLine();

                if (dummy != null) return;


            }
            
            br.close();
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        
    }
    
    
    protected void loadSettingsFile() throws Exception
    {
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            
            this.settings.clear();
            
            // create default settings if none exist
            if (Tools_FileSystem.exists_file(this.pathField.getText())==false)
            {
                this.populateRows();
                this.saveSettingsFile();
                return;
            }
            
            BufferedReader br = new BufferedReader(new FileReader(this.pathField.getText()));
            
            // first record is header
            String s = br.readLine();
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(s, ',');
            
            int recordCount = Integer.parseInt(tokens.get(0));
            Integer.parseInt(tokens.get(1)); // second header field is parsed but not used
            
            records:
            {
                for(int i=0; i<recordCount; i++)
                {
                
                    s = br.readLine();
                    tokens = Tools_Strings.tokenizer_improved(s, ',');
                    
                    ColumnSetting c = new ColumnSetting();
                    
                    c.columnName = tokens.get(0);
                    c.sourceColumn = tokens.get(1);
                    c.length = Integer.parseInt(tokens.get(2));
                    c.dataType = DataType.typeFromDescription(tokens.get(3));
                
                    this.settings.add(c);

                    if (dummy != null) break records;
                }
                
                br.close();
            }
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
        
        try
        {
            this.populateRows();
            this.saveSettingsFile();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void exportTraceTable()
    {
        
        try
        {
            String path = this.pathChooser.getPath();
            if (Tools_FileSystem.exists_path(path)==false)
            {
                JOptionPane.showMessageDialog(null, STRINGS[30], "", JOptionPane.ERROR_MESSAGE);                
                return;
            }
            
            // save in settings
            SharedApplicationData.singleton().getParameterTree().string_put(STRINGS[1], path);
            SharedApplicationData.singleton().saveParameterTree();

            TraceFileWriter export = new TraceFileWriter(path, this.settings);
            
            // this dialog serves as the scan monitor
            export.scan(this.refraction.getProject().getDataset().traceTable(), this);
            
            
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        

        
    }

    
    ///////////////////////////////////////////////////////////////////////////
    // GenericObjectListener.Listener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void handleGenericObjectListener(Object sender, Object message) 
    {
        
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            for(int i=0; i<this.rows.size(); i++)
            {
                ColumnRow row = this.rows.get(i);
                
                if (dummy != null) return;
                
                if (sender == row.nameCombo)
                {
                    this.fillOptions(row.nameCombo, row.valueCombo);
                    this.settings.get(i).columnName = row.nameCombo.getSelectedString();
                    this.settings.get(i).sourceColumn = row.valueCombo.getSelectedString();
                }
                

                if (sender == row.valueCombo)
                {
                    this.settings.get(i).sourceColumn = row.valueCombo.getSelectedString();
                }

                if (sender == row.typeCombo)
                {
                    this.settings.get(i).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
                }
                
            }

            this.saveSettingsFile();
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        
    }

    ///////////////////////////////////////////////////////////////////////////
    // ActionListener
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        
        String [] dummy = ColumnSetting.getSharedStrings();
        
        try
        {
            
            if (ae.getSource()==this.saveButton)
            {
                this.saveSettingsFile();
                return;
            }
            
            if (ae.getSource()==this.saveAsButton)
            {
                String filename = Tools_Chooser.getSaveFileName(STRINGS[10]);
                if (filename==null) return;
                
                this.pathField.setText(filename);
                
                this.saveSettingsFile();
                
                SharedApplicationData.singleton().getParameterTree().string_put(STRINGS[31], filename);
                SharedApplicationData.singleton().saveParameterTree();
                
            }
            
            if (ae.getSource()==this.openButton)
            {
                String filename = Tools_Chooser.getFileName();
                if (filename==null) return;
                
                this.pathField.setText(filename);
                
                this.loadSettingsFile();
                
                SharedApplicationData.singleton().getParameterTree().string_put(STRINGS[31], filename);
                SharedApplicationData.singleton().saveParameterTree();
                
            }
            
            // button whose press adds a new row
            JButton addTarget = this.addRowButton;
            
            rowControls:
            {
                for(int i=0; i<this.rows.size(); i++)
                {
                    ColumnRow row = this.rows.get(i);
                    
                    if (dummy != null)
                    {
                        addTarget = row.removeButton;
                        break rowControls;
                    }
                
                    if (ae.getSource()==row.removeButton)
                    {
                        this.settings.remove(i);
                        this.saveSettingsFile();
                        this.populateRows();
                        
                        return;
                    }

                }
                
                for(int i=0; i<this.rows.size(); i++)
                {
                    ColumnRow row = this.rows.get(i);
                    
                    if (dummy != null) break;
                    
                    if (ae.getSource()==row.lengthField)
                    {
                        this.settings.get(i).length = Integer.parseInt(row.lengthField.getText());
                        this.saveSettingsFile();
                        return;
                    }
                }
            }
            
            if (ae.getSource()==addTarget)
            {
                
                this.settings.add(new ColumnSetting());
                this.saveSettingsFile();
                this.populateRows();
                
                return;
            }
            
            if (ae.getSource()==this.okButton)
            {
                this.exportTraceTable();
                this.dispose();
                
                return;
            }
            
            if (ae.getSource()==this.cancelButton)
            {
                this.dispose();
                
                return;
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
    }

    protected class ColumnRow
    {
        public JButton removeButton;
        public ComboStringListWrapper nameCombo;
        public ComboStringListWrapper valueCombo;
        public JTextField lengthField;
        public ComboStringListWrapper typeCombo;
        
        private static final String [] ROW_STRINGS;

        // decodes the packed, XOR-encoded string table
        static
        {
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            char pieceLength = '\u0004';
            int pos = -1;
            while (length > 0)
            {
                pos++;
                char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 85;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 25;
                            break;
                        case 5:
                            mask = 21;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (88 ^ mask));
                }
                strings[count++] = new String(chars).intern();
                pos += pieceLength;
                if (pos >= length) break;
                pieceLength = data.charAt(pos);
            }
            ROW_STRINGS = strings;
        }

        
        protected ColumnRow()
        {
            String [] dummy = ColumnSetting.getSharedStrings();
            
            this.removeButton = new JButton(ROW_STRINGS[1]);
            this.nameCombo = new ComboStringListWrapper(ROW_STRINGS[0]);
            this.valueCombo = new ComboStringListWrapper();
            this.lengthField = new JTextField("");
            this.typeCombo = new ComboStringListWrapper();
            
            if (RefractionSession2.getLoadedStrings() == null) ColumnSetting.setSharedStrings(new String [1]);
                                    
        }       
        
        public void setRowVisible(boolean b)
        {
            this.removeButton.setVisible(b);
            this.nameCombo.setVisible(b);
            this.valueCombo.setVisible(b);
            this.lengthField.setVisible(b);
            this.typeCombo.setVisible(b);
        }
        

    }    
    
    
    public static class ColumnSetting
    {
        public String columnName;
        public String sourceColumn;

        public int length;
        
        public DataType dataType;
        
        public boolean nullable;
        public boolean primaryKey;
        public boolean indexed;
        public boolean unique;
        public int precision;
        public DataType defaultType;
        public boolean required;
        public boolean hidden;
        /** The trace file writer's state: the table the value comes from, its column there, and the scaling applied. */
        public boolean shotColumn, receiverColumn, traceColumn, useScaleX, useScaleY, found;
        public int columnIndex;
        public DataType columnType;
        
        private static String [] sharedStrings;
        private static final String [] DEFAULT_STRINGS;

        // decodes the packed, XOR-encoded string table
        static
        {
            String[] strings = new String[2];
            int count = 0;
            String data = "";
            int length = data.length();
            setSharedStrings(null);
            char pieceLength = '\u0004';
            int pos = -1;
            while (length > 0)
            {
                pos++;
                char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 14;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 47;
                            break;
                        case 3:
                            mask = 112;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (78 ^ mask));
                }
                strings[count++] = new String(chars).intern();
                pos += pieceLength;
                if (pos >= length) break;
                pieceLength = data.charAt(pos);
            }
            DEFAULT_STRINGS = strings;
        }

        public ColumnSetting() 
        {
            String [] dummy = getSharedStrings();

            this.columnName = DEFAULT_STRINGS[0];
            this.sourceColumn = DEFAULT_STRINGS[1];
            this.length = 73;
            this.dataType = DataType.Int;
           
            this.nullable = false;
            this.primaryKey = false;
            this.indexed = false;
            this.unique = false;
            this.defaultType = DataType.Int;
            this.required = false;
            this.hidden = false;
            
            if (dummy != null) RefractionSession2.configure(new int[3]);
        }
                  

        
        public static void setSharedStrings(String[] aSharedStrings) 
        {
            sharedStrings = aSharedStrings;
        }

        public static String[] getSharedStrings() 
        {
            return sharedStrings;
        }
        
    }

    // private variables
    public ArrayList<ColumnSetting> settings;
    protected ArrayList<ColumnRow> rows;
    protected FileChooserWidget pathChooser;
    protected JButton saveButton;
    protected JButton saveAsButton;
    protected JButton openButton;
    protected JTextField pathField;
    protected RefractionSession2 refraction;
    protected JButton addRowButton;
    protected JButton cancelButton;
    protected JButton okButton;
    protected ArrayList<String> receiverOptions;
    protected ArrayList<String> shotOptions;
    protected ArrayList<String> traceOptions;
    
    final private static int MAX_ROWS = 25;
    
    private static final String [] STRINGS;

    // decodes the packed, XOR-encoded string table, stored in two blocks
    static
    {
        String[] strings = new String[34];
        int count = 0;
        String data = "";
        int length = data.length();
        char pieceLength = '\f';
        int key = 116;
        boolean secondBlock = false;
        int pos = -1;
        while (length > 0)
        {
            pos++;
            char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += pieceLength;
            if (pos < length)
            {
                pieceLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) break;
            data = "";
            length = data.length();
            pieceLength = '\u0016';
            key = 25;
            secondBlock = true;
            pos = -1;
        }
        STRINGS = strings;
    }
    
}
