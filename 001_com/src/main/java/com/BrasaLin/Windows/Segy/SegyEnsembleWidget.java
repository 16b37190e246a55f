package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class SegyEnsembleWidget extends LinearLayoutWidget implements GenericObjectListener.Listener,

 ActionListener, ItemListener, ChangeListener
{
 
  private static final int SEGY_HDR_SIZE = 3600;

  private static final int SEGY_TRACE_HDR_SIZE = 240;

  private static final int ENSEMBLE_SIZE = 10;

  private static final int TEXT_FIELD_HEIGHT = 13;

  protected  Segy segy;

 protected  boolean updating = true;

  protected  TableWidget binaryHeaderView = new TableWidget();

  protected  TableWidget ensembleView = new TableWidget();
  
  protected  JTextField traceNumberField = new JTextField("");
  
  protected   JSlider traceSlider = new JSlider();
  
  protected   JComboBox<String> dataTypeCombo = new JComboBox<String>();
  
  protected   BinaryHeaderModel binaryHeaderModel = new BinaryHeaderModel();
  
   protected   GenericObjectListener broadcaster = new GenericObjectListener();

  public GenericObjectListener getBroadcaster()
  { 
   
    return broadcaster;
        
  } 
    
  protected   Ensemble ensemble = new Ensemble();
  
     public class BinaryHeaderModel extends AbstractTableModel  
 {  
 
 
       protected   ArrayList<String> columnNames = new ArrayList<String>();
       
       protected   ArrayList<ByteBuffer> columnBuffers = new ArrayList<ByteBuffer>();
       
       protected   DataType dataType = DataType.Int;
       
       protected  int loadedTraceCount;
       
       protected   byte[] readBuffer;
       
       protected   byte[] binaryHeaderBytes;
       
       protected   ArrayList<String> shortRowLabels;
       
       protected   ArrayList<String> defaultRowLabels;

       private static final String[] modelLabels;

       // Decodes the label strings at class load.
       static {
         String[] decoded = new String[8];
         int count = 0;
         String data = "";
         int dataLength = data.length();
         char chunkLength = '\u000b';
         int position = -1;
         int key = 76;
         boolean lastPart = false;
         while (dataLength > 0) {
           position++;
           char[] chars = data.substring(position, position + chunkLength).toCharArray();
           for (int index = 0; index < chars.length; index++) {
             int mask;
             switch (index % 7) {
               case 0:
                 mask = 123;
                 break;
               case 1:
                 mask = 54;
                 break;
               case 2:
                 mask = 38;
                 break;
               case 3:
                 mask = 61;
                 break;
               case 4:
                 mask = 46;
                 break;
               case 5:
                 mask = 56;
                 break;
               default:
                 mask = 97;
                 break;
             }
             chars[index] = (char) (chars[index] ^ (key ^ mask));
           }
           decoded[count++] = new String(chars).intern();
           if ((position += chunkLength) < dataLength) {
             chunkLength = data.charAt(position);
             continue;
           }
           if (lastPart)
             break;
           data = "";
           dataLength = data.length();
           chunkLength = '\u0005';
           position = -1;
           key = 13;
           lastPart = true;
         }
         modelLabels = decoded;
       }
       
       public BinaryHeaderModel()
       {
       
         boolean enabled = RuntimeFlags.isEnabled();
         
           loadedTraceCount = 0;
           
           readBuffer = new byte[240];
           
           binaryHeaderBytes = new byte[240];
           
           shortRowLabels = new ArrayList<String>();
           
           defaultRowLabels = new ArrayList<String>();
           
         try {
         
           int column=0;  
           
           while(column < ENSEMBLE_SIZE)
           { 
                                  
             columnNames.add(modelLabels[2]);
             
             columnBuffers.add(ByteBuffer.allocate(240));
             
             ++column;
             
             if(enabled)
             
               break;
             
           } 
           
           for(int row=1;row<=240;++row)
           {
        
           shortRowLabels.add(String.format(modelLabels[5], 
           
             row,
           
             row+1)
           
           ); 
           
           defaultRowLabels.add(String.format(modelLabels[1], 
           
             row,
           
             row+3)
           
           );  
           
           if(enabled)return;}
      
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }

       } 
       
       public void reset()
       {
       
         try {
         
           loadedTraceCount = 0;
           
           fireTableStructureChanged();
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       public void setDataType(DataType dataType)
       {
       
         try {
         
           this.dataType = dataType;
           
           fireTableStructureChanged();
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       public void loadTraceHeaders
       (
       
         String fileName,
         
         int traceIndex,
         
         ByteOrder byteOrder,
         
         int bytesPerTrace
         
       )
       {
       
         boolean disabled = RuntimeFlags.isActive();
       
         try {
         
           RandomAccessFile file;
           
           loadedTraceCount = 0;
           
           file = new RandomAccessFile(fileName,"");
           
           if(file.length() < SEGY_HDR_SIZE)
           {
           
             file.close();
             
             return;
           
           }
           
           long fileSize = file.length();
           
           for(int traceIndexInEnsemble=traceIndex;traceIndexInEnsemble<traceIndex+ENSEMBLE_SIZE;++traceIndexInEnsemble)
           {
           
             long filePosition = SEGY_HDR_SIZE + (long) traceIndexInEnsemble * bytesPerTrace;
           
             if(!disabled)return;
           
             if(filePosition >= SEGY_HDR_SIZE && filePosition < fileSize)
             {
             
               file.seek(filePosition);
               
               if(file.read(readBuffer,0,SEGY_TRACE_HDR_SIZE)==SEGY_TRACE_HDR_SIZE)
               {
               
                 ByteBuffer buffer = columnBuffers.get(loadedTraceCount);
                 
                 buffer.rewind();
                 
                 buffer.put(readBuffer);
                 
                 buffer.order(byteOrder);
                 
                 columnNames.set(loadedTraceCount,Integer.toString(traceIndexInEnsemble+1));
                 
                 if(loadedTraceCount==0)
                   System.arraycopy(readBuffer,0,binaryHeaderBytes,0,SEGY_TRACE_HDR_SIZE);
                 
                 ++loadedTraceCount;
               
             } 
             
           } 
           
         if(!disabled)break;}
         
         file.close();
         
         fireTableStructureChanged();
       
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       public byte[] getBinaryHeader()
       {
       
         return binaryHeaderBytes;
        
       } 
       
       @Override
       public String getColumnName(int columnIndex)
       {
       
         try {
         
           if(columnIndex==0)
           
             return modelLabels[6];
           
           else
           
             return columnNames.get(columnIndex-1);
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       } 
       
         return modelLabels[7];
        
       } 
   
       @Override
       public int getRowCount(){return dataType == DataType.Short ? 239:237;} 
   
       @Override
       public int getColumnCount(){return 1+loadedTraceCount;} 

       @Override
       public Object getValueAt(int rowIndex,int columnIndex)
       {
   
         try {
         
           if(columnIndex==0)
           {
 
   
             if(dataType == DataType.Short)

               return shortRowLabels.get(rowIndex);

         else

           return defaultRowLabels.get(rowIndex);
           
         } 
         
         int traceIndex = columnIndex-1;
         
         if(traceIndex >= 0 && traceIndex < loadedTraceCount)
         {
         
           ByteBuffer buffer = columnBuffers.get(traceIndex);
           
           if(dataType == DataType.Short)
           
             return Integer.toString(buffer.getShort(rowIndex));
           
           else if(dataType == DataType.Int)
           
             return Integer.toString(buffer.getInt(rowIndex));
           
           else if(dataType == DataType.Float)
           
             return Float.toString(buffer.getFloat(rowIndex));
           
           else if(dataType == DataType.Long)
           
             return Long.toString(buffer.getLong(rowIndex));
           
           else if(dataType == DataType.FloatIBM)
           
             return Float.toString(Tools_ByteArray.extractFloatUsingIBM(buffer.array(),rowIndex));
           
           else
           
             return modelLabels[4];
        
         }
   
         else
         
           return modelLabels[0];
        
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       } 
       
         return modelLabels[3];
        
       } 
   
   } 
   
   public byte[] getBinaryHeader()
   {
   
      return binaryHeaderModel.getBinaryHeader();
      
   } 
   
   public int getTraceIndex()
        {
         
           try {
            
         return Integer.parseInt(traceNumberField.getText())-1;
           
       } 
       
         catch (Exception ex)
         {
         
           ExceptionMonitor.add(ex);
          
           return 0;
         
         }
        
         } 
   
         protected  void refresh()
        {
         
         try {
          
          binaryHeaderView.getTable().setModel(
          
            new DefaultTableModel()
          
          ); 
          
          if(!segy.isFileOK())
          
            return;
          
          int traceIndex = Integer.parseInt(traceNumberField.getText())-1;
           
          int bytesPerTrace = segy.bytesPerTrace();
           
          binaryHeaderModel.loadTraceHeaders(
          
            segy.fileName(),
          
            traceIndex,
          
            segy.binaryHeader().byteOrder,
          
            bytesPerTrace
          
          );
          
          binaryHeaderView.getTable().setModel(
          
            binaryHeaderModel
          
          ); 
          
          try {
            
        ensemble.clearTraces(false);
        
        segy.populateEnsemble(ensemble,traceIndex,ENSEMBLE_SIZE,true,true);
        
        ensembleView.getTable().setModel(
        
          new EnsembleTableModel(traceIndex,ensemble)
        
        );
        
      } 
      
      catch (Exception ex)
      {} 
      
          
          
          broadcaster.broadcast(this,null);
            
        } 
       
        catch (Exception ex)
        {
         
         ExceptionMonitor.add(ex);
       
       }} 
       
       @Override
       public void stateChanged(ChangeEvent event)
       {
       
         try {
         
           if(updating)
           
             return;
           
           updating = true;
           
           traceNumberField.setText(Integer.toString(1+traceSlider.getValue()));
           
           refresh();
           
           updating = false;
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       @Override
       public void itemStateChanged(ItemEvent event)
       {
       
         try {
         
           if(updating)
           
             return;
           
           if(dataTypeCombo.getSelectedIndex()==0)
           
             binaryHeaderModel.setDataType(DataType.Int);
           
           if(dataTypeCombo.getSelectedIndex()==1)
           
             binaryHeaderModel.setDataType(DataType.Short);
           
           if(dataTypeCombo.getSelectedIndex()==2)
           
             binaryHeaderModel.setDataType(DataType.Float);
           
           if(dataTypeCombo.getSelectedIndex()==3)
           
             binaryHeaderModel.setDataType(DataType.FloatIBM);
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       @Override
       public void actionPerformed(ActionEvent e)
 
       {
   
         try {
         
           if(updating)
           
             return;
           
           updating = true;
           
           int traceIndex = Integer.parseInt(traceNumberField.getText()) - 1;
           
           traceIndex = Math.max(traceIndex,0);
           
           traceSlider.setValue(traceIndex);
           
           refresh();
           
           updating = false;
         
       } 
       
       catch (Exception ex)
       {
       
        updating = false;
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       public SegyEnsembleWidget(Segy p_segy)
       {
       
         super(LinearLayoutWidget.Direction.Vertical,3,null);
         
         try {
         
           this.segy = p_segy;
           
           segy.getListenerController().addListener(this);
           
           LinearLayoutWidget dataTypeSlider = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
           
           dataTypeSlider.addComponent(dataTypeCombo,0);
           
           dataTypeCombo.addItem(labels[3]);
           
           dataTypeCombo.addItem(labels[2]);
           
           dataTypeCombo.addItem(labels[4]);
           
           dataTypeCombo.addItem(labels[0]);
           
           dataTypeCombo.setSelectedIndex(0);
           
           dataTypeCombo.addItemListener(this);
           
           binaryHeaderModel.setDataType(DataType.Int);
           
           traceNumberField.setMinimumSize(new Dimension(100,TEXT_FIELD_HEIGHT));
           
           traceNumberField.addActionListener(this);
           
           dataTypeSlider.addComponent(traceNumberField,2);
           
           dataTypeSlider.addComponent(traceSlider,10);
           
           traceSlider.addChangeListener(this);
           
         JTabbedPane  tabbedPane = new JTabbedPane();
         tabbedPane.addTab(labels[1],binaryHeaderView);
         tabbedPane.addTab(labels[5],ensembleView);
           
           addComponent(tabbedPane,10);
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }
     }
       
       public class EnsembleTableModel extends AbstractTableModel
 
 
       {
 
 

        protected  Ensemble ensemble;
 
        protected  int firstTraceNumber;

        private static final String[] ensembleLabels;

        // Decodes the label strings at class load.
        static {
          String[] decoded = new String[2];
          int count = 0;
          String data = "";
          int dataLength = data.length();
          char chunkLength = '\u0005';
          int position = -1;
          while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
              int mask;
              switch (index % 7) {
                case 0:
                  mask = 104;
                  break;
                case 1:
                  mask = 35;
                  break;
                case 2:
                  mask = 32;
                  break;
                case 3:
                  mask = 72;
                  break;
                case 4:
                  mask = 117;
                  break;
                case 5:
                  mask = 49;
                  break;
                default:
                  mask = 122;
                  break;
              }
              chars[index] = (char) (chars[index] ^ (68 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
              chunkLength = data.charAt(position);
              continue;
            }
            break;
          }
          ensembleLabels = decoded;
        }
 
        public EnsembleTableModel(int traceIndex,Ensemble ensemble)
        {
         
         boolean disabled = RuntimeFlags.isActive();
         
         this.ensemble = ensemble;
         
         firstTraceNumber = traceIndex;
        
         if(!disabled)
         
           RefractionSession2.validate(new int[4]);

        }

        @Override
        public String getColumnName(int columnIndex)

        {

           try {

             if(columnIndex < 1)
               return " ";
             else
               return Integer.toString(columnIndex + firstTraceNumber);

           } catch (Exception e) {
	     ExceptionMonitor.add(e);
	     return ensembleLabels[1];
	   } 
        }

        @Override
        public int getRowCount()
        {

         		 try {

                if(ensemble == null) return 0;
		if(ensemble.traceCount() < 1) return 0;
		return ensemble.trace(0).data().length();

	   } catch (Exception e) {
	     e.printStackTrace();
	     return 0;
	   } 

        }

        @Override
        public int getColumnCount()
        {

         		 try {

                if(ensemble == null) return 0;
		if(ensemble.traceCount() < 1) return 0;
		return 1+ensemble.traceCount();

	   } catch (Exception e) {
	     e.printStackTrace();
	     return 0;
	   } 

        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {

        	 try {

                if(ensemble == null) return ensembleLabels[0];
		if(ensemble.traceCount() < 1) return ensembleLabels[0];
		if(columnIndex >= 1)
		  return ensemble.trace(columnIndex-1).data().getStringValue(rowIndex);
		else
		  return Integer.toString(rowIndex);

	   } catch (Exception e) {
	     ExceptionMonitor.add(e);
	     return ensembleLabels[0];
	   } 
        }
      }
      
       @Override
       public void handleGenericObjectListener(Object caller, Object context)
 
       {
   
         try {
         
           if(caller != segy)
           
             return;
           
           updating = true;
           
           dataTypeCombo.setEnabled(segy.isFileOK());
           
           traceSlider.setEnabled(segy.isFileOK());
           
           traceNumberField.setEnabled(segy.isFileOK());
           
           if(!segy.isFileOK())
           
             return;
           
           int traceCount = (int) segy.traceCount();
           
           if(traceSlider.getValue() > traceCount-8)
           {
           
             int traceIndex = traceCount-8;
             
             traceIndex = Math.max(traceIndex,0);
             
             traceSlider.setValue(traceIndex);
             
             traceNumberField.setText(Integer.toString(traceIndex+1));
           
           } 
           
           traceSlider.setMaximum(traceCount-8);
           
           refresh();
           
           updating = false;
         
       } 
       
       catch (Exception ex)
       {
       
        ExceptionMonitor.add(ex);
       
       }} 
   
  private static final String[] labels;

  // Decodes the label strings at class load.
  static {
    String[] decoded = new String[6];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0010';
    int position = -1;
    int key = 42;
    boolean lastPart = false;
    while (dataLength > 0) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 14;
            break;
          case 1:
            mask = 12;
            break;
          case 2:
            mask = 29;
            break;
          case 3:
            mask = 3;
            break;
          case 4:
            mask = 102;
            break;
          case 5:
            mask = 6;
            break;
          default:
            mask = 60;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart)
        break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u0011';
      position = -1;
      key = 108;
      lastPart = true;
    }
    labels = decoded;
  }
       
   }
