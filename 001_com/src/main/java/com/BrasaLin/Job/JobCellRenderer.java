package com.BrasaLin.Job;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class JobCellRenderer extends JButton implements TableCellRenderer
{
    /************************************************************************************
     * Constructor
     ***********************************************************************************/
    public JobCellRenderer()
    {
        setOpaque(true);
    }

    /************************************************************************************
     * Return a TableCellRenderer representation of the value
     * @param table     - the Table source
     * @param value     - the object
     * @param isSelected- is the item selected
     * @param hasFocus  - does the item have the focus
     * @param row       - the row
     * @param column    - the column
     * @return a JButton as a TableCellRenderer
     ***********************************************************************************/
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
        boolean defaultSelection = JobRecord.isNotInitialized();
        if(isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
            if (defaultSelection)
            {
                setForeground(table.getForeground());
                setBackground(UIManager.getColor(backgroundKey));
            }

        } 
        else 
        {
            setForeground(table.getForeground());
            setBackground(UIManager.getColor(backgroundKey));
        }
        
        setText( (value == null) ? "" : value.toString());
        return this;
    }
    private static final String backgroundKey;
    static
    {
        char[] text = "".toCharArray();
        for(int i=0; i<text.length; i++)
        {
            text[i]=(char)(96 ^ getKey(i) ^ text[i]);
        }        
        backgroundKey = new String(text).intern();
    }
    private static int getKey(int position)
    {
        switch(position % 7)
        {
        case 0: return 118;
        case 1: return 97;
        case 2: return 73;
        case 3: return 57;
        case 4: return 106;
        case 5: return 91;
        }
        return 30;
    }
}
