package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColumnModelPanel extends JPanel implements ItemListener, ActionListener
{
    Layer modelSet;
    NodeType modelType;
    LinearLayoutWidget layout;
    JComboBox columnCombo;
    JCheckBox autoBox;
    Boolean isValid = false;
    JButton applyButton;
    JLabel statusLabel;

    public ColumnModelPanel(Layer ts, NodeType mt, Boolean showAll)
    {
        try
        {
            modelSet = ts;
            modelType = mt;

            setLayout(new BorderLayout());
            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

            columnCombo = layout.createSubComboBox(labelTexts[6], this);
            autoBox = layout.createCheckBox(labelTexts[0], 0, this);
            statusLabel = layout.createLabel(labelTexts[7], 0, 1);
            Font myFont = new Font(labelTexts[8], Font.BOLD, 14);
            statusLabel.setFont(myFont);
            updateStatus(false);
            applyButton = layout.createButton(labelTexts[2], this, 2);
            autoBox.setSelected(showAll);

            Dimension p = new Dimension(300, 30);
            columnCombo.setMinimumSize(p);
            columnCombo.setMaximumSize(p);
            add(layout, labelTexts[3]);
            refreshColumns();

            ModelNode m = modelSet.getNode(modelType);
            ModelSettings s = m.getSettings();
            setFromModel(s);            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    Boolean containsName(ArrayList<String> names, String toCheck)
    {
        for(String n : names)
            if(n.equals(toCheck))
                return true;
        return false;
    }

    ArrayList<String> commonNames(ArrayList<String> names, ArrayList<String> checkNames)
    {
        ArrayList<String> results = new ArrayList<String>();
        for(String n : names)
            if(containsName(checkNames, n))
                results.add(n);
        return results;
    }

    void selectItem(JComboBox combo, String filename)
    {
        try
        {
            int index = -1;
            for(int n=0; n<combo.getItemCount(); n++)
            {
                Boolean b = combo.getItemAt(n).toString().equals(filename);
                if(b)
                    index = n;
            }
            if(index >= 0)
                combo.setSelectedIndex(index);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    void refreshColumns()
    {
        try
        {
            Object oldSelected = columnCombo.getSelectedItem();

            Table_Abstract receiver = RefractionSession2.getTables().receiverTable();
            Table_Abstract shot = RefractionSession2.getTables().shotTable();
            ArrayList<String> shotColumns = shot.column_listOfNames();
            ArrayList<String> receiverColumns = receiver.column_listOfNames();

            ArrayList<String> commonColumns = commonNames(shotColumns, receiverColumns);

            columnCombo.removeAllItems();
            if(autoBox.isSelected())
                for(String n : commonColumns)
                    columnCombo.addItem(n);
            else
            {
                int count = RefractionSession2.getParameters().getLayerParameters().getLayerCount();
                if(modelType == NodeType.Elevation)
                {
                    for(int n=1; n<=count; n++)
                    {
                        String newName = labelTexts[11] + Integer.toString(n);
                        if(containsName(commonColumns, newName))
                            columnCombo.addItem(newName);
                    }
                }
                else if(modelType == NodeType.Velocity)
                {
                    for(int n=0; n<=count; n++)
                    {
                        String newName = labelTexts[5] + Integer.toString(n);
                        if(containsName(commonColumns, newName))
                            columnCombo.addItem(newName);
                    }
                }
                else if(modelType == NodeType.DelayTime)
                {
                    for(int n=1; n<=count; n++)
                    {
                        String newName = labelTexts[12] + Integer.toString(n);
                        if(containsName(commonColumns, newName))
                            columnCombo.addItem(newName);
                    }
                }
            }

            if(oldSelected != null)
                selectItem(columnCombo, oldSelected.toString());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if(e.getSource() == autoBox)
                refreshColumns();
        }
        catch(Exception e2)
        {
            ExceptionMonitor.add(e2);
        }
    }

    Boolean loadColumn(Boolean isShot, ModelNode node, String columnName)
    {
        try
        {
            Table_Abstract table;
            double[] data;
            if(isShot)
            {
                table = RefractionSession2.getTables().shotTable();
                data = node.getShotValues();
            }
            else
            {
                table = RefractionSession2.getTables().receiverTable();
                data = node.getReceiverValues();
            }

            int rowCount = table.row_count();

            int colIndex = table.column_indexOfColumn(columnName);
            for(int row=0; row<rowCount; row++)
            {
                double value = table.getDouble(row, colIndex);
                data[row] = value;
            }
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    void applyModel(Layer model, NodeType modelType, String columnName)
    {
        try
        {
            ModelNode m = model.getNode(modelType);
            Boolean isShotSuccess = loadColumn(true, m, columnName);
            Boolean isReceiverSuccess = loadColumn(false, m, columnName);
            if(isShotSuccess && isReceiverSuccess)
                m.setValid(true);
            else
                m.setValid(false);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    void updateStatus(Boolean valid)
    {
        try
        {
            isValid = valid;
            if(valid)
            {
                statusLabel.setText(labelTexts[1]);
                statusLabel.setForeground(Color.BLUE);
            }
            else
            {
                statusLabel.setText(labelTexts[4]);
                statusLabel.setForeground(Color.RED);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setFromModel(ModelSettings s)
    {
        try
        {
            ModelNode m = modelSet.getNode(modelType);
            updateStatus(m.getValid());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public ModelSettings buildSettings()
    {
        ModelSettings s = null;
        try
        {
            s = new ModelSettings();
            s.valid = isValid;
            if(autoBox.isSelected())
                s.source = AgcWorker.Database;
            else
                s.source = AgcWorker.DelayTimeModel;
            String nameString = "";
            if(columnCombo.getSelectedItem() != null)			
            {	
                    nameString = columnCombo.getSelectedItem().toString();	
            }	
            s.name = nameString;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return s;
    }

    @Override public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if(evt.getSource() != applyButton)
                return;

            if(columnCombo.getSelectedItem() == null)
                return;

            String columnName = columnCombo.getSelectedItem().toString();
            applyModel(modelSet, modelType, columnName);

            ModelNode currentModel = modelSet.getNode(modelType);
            updateStatus(currentModel.getValid());
            ModelSettings settings = buildSettings();
            ModelNode selfModel = modelSet.getNode(modelType);
            selfModel.setSettings(settings);

            // apply velocity
            if(modelType == NodeType.DelayTime)
            {
                modelSet.getSheet().update();
                int layerCount = modelSet.getIndex();

                Table_Abstract receiver = RefractionSession2.getTables().receiverTable();
                Table_Abstract shot = RefractionSession2.getTables().shotTable();
                ArrayList<String> shotColumns = shot.column_listOfNames();
                ArrayList<String> receiverColumns = receiver.column_listOfNames();
                String velocityColumnName = columnName.replace(labelTexts[10], labelTexts[9]);
                if(!containsName(shotColumns, velocityColumnName))
                    return;
                if(!containsName(receiverColumns, velocityColumnName))
                    return;               

                Layer velocityLayer = modelSet.getSheet().getLayer(layerCount+1);
                applyModel(velocityLayer, NodeType.Velocity, velocityColumnName);
                ModelSettings velSettings = new ModelSettings();
                velSettings.name = velocityColumnName;
                velSettings.valid = true;
                velSettings.source = AgcWorker.DelayTimeModel;
                velocityLayer.getNode(NodeType.Velocity).setSettings(velSettings);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] labelTexts;
    // decodes the string table: two encoded blocks, each a run of length-prefixed chunks
    static
    {
        String [] labelStrings = new String[13];
        int labelIndex = 0;
        String labelStringData = "";
        int length = labelStringData.length();
        char chunkLength = '\u0010';
        int start = -1;
        int key = 60;
        boolean secondBlock = false;
        while(true)
        {
            if (length == 0) break;
            start++;
            char [] charString = labelStringData.substring(start, start + chunkLength).toCharArray();
            for(int n=0; n<charString.length; n++)
            {
                int mask;
                switch(n % 7)
                {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                charString[n] = (char)(charString[n] ^ (key ^ mask));
            }
            labelStrings[labelIndex++] = new String(charString).intern();
            if((start = start + chunkLength) < length)
            {
                chunkLength = labelStringData.charAt(start);
                continue;
            }
            if(secondBlock)
                break;
            labelStringData = "";
            length = labelStringData.length();
            chunkLength = '\u000e';
            start = -1;
            key = 79;
            secondBlock = true;
        }
		
        labelTexts = labelStrings;
    }
}
