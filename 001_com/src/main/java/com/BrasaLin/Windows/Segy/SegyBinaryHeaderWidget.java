/*
 * Shows a SEG-Y binary header in a table that refreshes whenever the registered Segy object
 * broadcasts. The constructor subscribes to it, and the handler rebuilds the table.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Shared.TableWidget;

import javax.swing.table.DefaultTableModel;

public class SegyBinaryHeaderWidget extends TableWidget implements GenericObjectListener.Listener
  
{
 
  
  protected   Segy segy;

    public SegyBinaryHeaderWidget(Segy p_segy)
  {
  
    try {
    
      segy = p_segy;
      
      segy.getListenerController().addListener(this);
    
  } 
  
  catch (Exception ex)
  {
  
   ExceptionMonitor.add(ex);
  
  }
}
    
    @Override
    public void handleGenericObjectListener(Object caller,Object context)
  
    {
  
      try {
      
        // Events from any other broadcaster are ignored.
        if(caller != segy)
        
          return;
        
        // Clearing the model first means a file that is not OK shows an empty table rather than
        // the previous file's values.
        table.setModel(
        
          new DefaultTableModel()
            
        );
        
        if(segy.isFileOK())
        {
        
          table.setModel(segy.binaryHeader());
          
          table.getColumnModel().getColumn(0).setMinWidth(200);
        
      }
    } 
    
    catch (Exception ex)
    {
    
     ExceptionMonitor.add(ex);
    
    }
  }
   
}
