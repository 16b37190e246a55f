/*
 * Exposes a Table_Abstract cell for cell to a JTable and lets callers unlock single cells, whole
 * rows or whole columns for editing through a boolean mask. Edits come back through setValueAt,
 * which writes strings of at least three characters into the table with putString. The nested
 * renderers and combo editor are inner classes made through the factory methods. The editor
 * collects a choice from a fixed list and hands it to the table, which passes it on to setValueAt.
 * Lookups that throw are recorded with ExceptionMonitor and answered with an entry of labels.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class SelectionTableModel  extends AbstractTableModel
{     
   protected Table_Abstract table;
   /**
    * Editability mask indexed as [row][column]. It is sized once from the table's counts at
    * construction, every cell starts locked, and indices past those counts fall outside it.
    */
   protected boolean[][]    selected;

   
   public SelectionTableModel(Table_Abstract t)
   {  
   	try
   	{
   	   this.table=t;
   	   
   	   // If t is null, this call throws, the exception is recorded, and selected stays null.
   	   selected=new boolean[table.row_count()][table.column_count()];
   
   	   for(int i=0; i<table.row_count(); i++)
   	      Arrays.fill(selected[i], false);
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   }


   /**
    * Locks or unlocks every cell of row r. There is no bounds check, so an out-of-range r throws.
    */
   public void setRowSelected(int r, boolean isSelected)
   {
   	for(int c=0; c<table.column_count(); c++)
   	   selected[r][c]=isSelected;
   }
   

   /**
    * Works like setRowSelected, but sets column c in every row.
    */
   public void setColumnSelected(int c, boolean isSelected)
   {
   	for(int r=0; r<table.row_count(); r++)
   	   selected[r][c]=isSelected;
   }
   
   
   public void                    setSelected(int r, int c, boolean isSelected)  { this.selected[r][c]=isSelected; }
   public SelectionTableModel.ComboCellEditor createComboEditor(List options) { return new ComboCellEditor(options); }
   public SelectionTableModel.TextCellRenderer createTextRenderer() { return new TextCellRenderer(); }
   public SelectionTableModel.BoldCellRenderer createBoldRenderer() { return new BoldCellRenderer(); }

   ////////////////////////////////////////////////////////////////////////////////////////
   
   public void setValueAt(Object object, int r, int c) 
   { 
   	try
   	{
   	   // Null and non-String values are ignored, so a non-text edit never reaches the table.
   	   if(object==null) return;
   	   if(!(object instanceof String)) return;
   	      
   	   String str=(String)object;
   	   int l=str.length();
   	   
   	   // Strings shorter than three characters are dropped silently: "ab" leaves the cell
   	   // unchanged, while "abc" is stored.
   	   if(l<3) return;
   	   
   	   table.putString(r,  c,  str);
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   }

   
   /**
    * A cell is editable exactly where the mask is true; JTable asks this before it starts an
    * editor.
    */
   public boolean isCellEditable(int r, int c)
   {  return selected[r][c];  }
   
   
   public String getColumnName(int c) 
   { 
   	try
   	{  return table.column_name(c);  }
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }

   	// Reached only when the name lookup threw.
   	return labels[1];
   }
   
       
   public int getRowCount()    
   {  
   	if(table==null) return 0;
   	
   	return table.row_count();  
   }
   

   public int getColumnCount() 
   {  
   	if(table==null) return 0;
   	
   	return table.column_count();  
   }
   
   
   public Object getValueAt(int r, int c) 
   {  
   	// Every cell shows the table's string form, using the same third argument as
   	// PropertyTableModel.
   	try
   	{  return table.getString(r, c, 5);  }
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }

   	return labels[0];
   }
   

   public Table_Abstract getTable()
   {  return table;  }
   
   //////////////////////////////////////////////////////////////////////
   
   public class BoldCellRenderer extends DefaultTableCellRenderer
 	{  
      public Component getTableCellRendererComponent(
         JTable t, Object v, boolean isSelected, boolean hasFocus, int r, int c)
      {  
         // The super call configures this renderer and returns it, so the bold font goes onto the
         // returned component itself. The font is derived from the current one, keeping its family
         // and size.
         Component component=super.getTableCellRendererComponent(t, v, isSelected, hasFocus, r, c);

         Font font=component.getFont();
         Font boldFont=font.deriveFont(Font.BOLD);
         component.setFont(boldFont);
         
      	return this;
      }
   }    

   //////////////////////////////////////////////////////////////////////
   
   public class TextCellRenderer extends DefaultTableCellRenderer 
   {  
   	public Component getTableCellRendererComponent(
         JTable t, Object v, boolean isSelected, boolean hasFocus, int r, int c) 
		{  
      	// The super call already set the text from the value's toString. String values are set
      	// again explicitly, and other values keep the text super gave them.
      	super.getTableCellRendererComponent(t, v, isSelected, hasFocus, r, c);
      	if(v instanceof String)
      	{
      		String str=(String)v;
      		this.setText(str);
      	}
      	
      	return this;
		}
	}
   
   //////////////////////////////////////////////////////////////////////

   public class ComboCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener 
   {  
   	/**
   	 * The starting or last chosen value, returned to the table when editing stops.
   	 */
   	protected String        value;
      protected List<String> options;
      
      public ComboCellEditor(List<String> options) 
      {  this.options  = options;  }

      public Object getCellEditorValue() 
      {  return value;  }

      public Component getTableCellEditorComponent(
         JTable t, Object v, boolean isSelected, int r, int c) 
      {  
      	// A non-String cell value leaves value as the previous edit left it.
      	if(v instanceof String)
      	   value=(String)v;

      	// Builds a new combo box for each edit and fills it with options in list order, so changes
      	// to the list show on the next edit.
      	JComboBox<String> comboBox=new JComboBox<String>();
      	
      	for(String option: options)
      	{
      		comboBox.addItem(option);
      	}
      	
      	comboBox.setSelectedItem(v);
      	// The editor listens to its own box, so value follows every selection. It never ends
      	// editing itself, so the choice reaches setValueAt only when the table stops the edit.
      	comboBox.addActionListener(this);

      	return comboBox;
      }

      public void actionPerformed(ActionEvent event) 
      {
      	JComboBox<String> comboBox=(JComboBox<String>)event.getSource();
      	value=(String)comboBox.getSelectedItem();
      }
   }
   
   ////////////////////////////////////////////////////////////////////////////////////////

   private static final String[] labels;

   // Decodes the XOR-masked label table.
   static
   {
      String[] decoded=new String[2];
      int count=0;
      String packed="";
      int chunkLength=5;
      int index=-1;

      while(packed.length() > 0)
      {
         index++;
         char[] chars=packed.substring(index, index+chunkLength).toCharArray();

         for(int k=0; k<chars.length; k++)
         {
            int key;
            switch(k%7)
            {
               case 0:  key=106; break;
               case 1:  key=97;  break;
               case 2:  key=127; break;
               case 3:  key=82;  break;
               case 4:  key=65;  break;
               case 5:  key=30;  break;
               default: key=11;  break;
            }
            chars[k]=(char)(chars[k]^(43^key));
         }

         decoded[count++]=new String(chars).intern();

         if((index+=chunkLength)>=packed.length()) break;

         // The char after each chunk sets the length of the next chunk; the index++ at the top of
         // the loop skips over it.
         chunkLength=packed.charAt(index);
      }

      labels=decoded;
   }
}
