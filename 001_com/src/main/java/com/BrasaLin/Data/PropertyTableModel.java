/*
 * Shows one record of a Table_Abstract as a read-only, two-column property list. Each table column
 * becomes one model row, with the column's name in the first column and the chosen record's value
 * for it in the second. setRowIndex picks the record and fires a structure change, so attached
 * views query everything again. Entries of labels give the header text, and they also give the
 * cell text when the table is missing, an index is out of range, or a lookup throws.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel extends AbstractTableModel
{
   /**
    * Source table. If the constructor received null it stays null, and both counts then report
    * zero.
    */
   protected Table_Abstract table; 
   /**
    * The record shown in the value column. Setting it does no range check; getValueAt checks it
    * against row_count on every call.
    */
   protected int            rowIndex=0;
   

   public PropertyTableModel(Table_Abstract t)
   {  
   	try
   	{  table=t;  }
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   }

   
   public int  getRowIndex()      { return rowIndex; }
   public void setRowIndex(int r) 
   {  
   	try
   	{
   	   rowIndex=r;  
   	   // Fires a structure change rather than a data change, so the view rebuilds its columns as
   	   // well as its cells for the new record.
   	   fireTableStructureChanged();
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   }
   
   public void    setValueAt(Object o, int r, int c) {}
   public boolean isCellEditable(int r, int c)       { return false; }
   

   public String getColumnName(int c) 
   { 
   	try
   	{
   	   // Columns 0 and 1 take fixed header labels. Any other index, and any exception, fall back
   	   // to labels[4].
   	   if(c==0)      return labels[1]; 
   	   else if(c==1) return labels[2]; 
   	   else          return labels[4];
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }

   	return labels[4];
   }
       
   
   public int getRowCount()    
   {  
   	if(table==null) return 0;
   	
   	// Rows are the table's columns, so a table of 3 records by 4 columns gives 4 rows whatever
   	// rowIndex is.
   	return table.column_count();  
   }
   
   
   public int getColumnCount() 
   {  
   	if(table==null) return 0;
   	
   	return 2;  
   }
   
   
   public Object getValueAt(int r, int c) 
   {   
   	try
   	{
   	   if(table==null) return labels[5];
   	   
   	   // The checks run in order: missing table, then record index out of range, then row (a table
   	   // column) out of range. Each case returns its own label.
   	   if(rowIndex<0 || rowIndex>=table.row_count()) return labels[3];
   	   if(r<0 || r>=table.column_count()) return labels[0];
   	   if(c==0) return table.column_name(r);
   	   
   	   // Example: with rowIndex 1 and r 2, this returns getString(1, 2, 5), the value of the
   	   // second record's third column.
   	   return table.getString(rowIndex,  r,  5);
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   	
   	return labels[4];
   }

   ////////////////////////////////////////////////////////////////////////////////////////

   private static final String[] labels;

   // Decodes the XOR-masked label table, stored in two packed parts.
   static
   {
      String[] decoded=new String[6];
      int count=0;
      String[] packed={"", ""};
      int[] firstChunkLength={14, 5};
      int[] seed={23, 89};

      for(int part=0; part<packed.length; part++)
      {
         int chunkLength=firstChunkLength[part];
         int index=-1;

         while(packed[part].length() > 0)
         {
            index++;
            char[] chars=packed[part].substring(index, index+chunkLength).toCharArray();

            for(int k=0; k<chars.length; k++)
            {
               int key;
               switch(k%7)
               {
                  case 0:  key=17;  break;
                  case 1:  key=13;  break;
                  case 2:  key=6;   break;
                  case 3:  key=85;  break;
                  case 4:  key=71;  break;
                  case 5:  key=78;  break;
                  default: key=125; break;
               }
               chars[k]=(char)(chars[k]^(seed[part]^key));
            }

            decoded[count++]=new String(chars).intern();

            if((index+=chunkLength)>=packed[part].length()) break;

            // The char after each chunk is a length, not data. It sets the size of the next chunk,
            // and the index++ at the top of the loop steps past it.
            chunkLength=packed[part].charAt(index);
         }
      }

      labels=decoded;
   }
}
