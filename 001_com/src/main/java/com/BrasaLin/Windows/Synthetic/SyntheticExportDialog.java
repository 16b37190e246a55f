package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotExportAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////////////////////////////

public class SyntheticExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
private static final String[] strings;

static
  {
    // Decodes the string table from two encoded blobs of length-prefixed, XOR-masked chunks.
    String[] decoded=new String[23];
    int count=0;
    String encoded="";
    int encodedLength=""
        .length();
    char chunkLength='\u0004';
    int offset=-1;
    outer:
    while (true)
      {
        if (encodedLength == 0) { strings = decoded; break outer; }
        int key=88;
        offset++;
        String chunk=encoded.substring(offset,offset+chunkLength);
        int pass=-1;
        while (true)
          {
            int currentPass=pass;
            int unusedPass=pass;
            char[] chars=chunk.toCharArray();
            int charCount=chars.length;
            char[] buffer=chars;
            int currentKey=key;
            int index=0;
            while (true)
              {
                int remaining=charCount;
                char[] unusedBuffer=buffer;
                int unusedKey=currentKey;
                charCount=remaining;
                if (remaining<=index)
                  {
                    String value=new String(buffer).intern();
                    int unusedCount=charCount;
                    switch (currentPass)
                      {
                        case 0:
                          decoded[count++]=value;
                          if ((offset+=chunkLength)<encodedLength)
                            {
                              chunkLength=encoded.charAt(offset);
                              break;
                            }
                          strings=decoded;
                          break outer;
                        default:
                          decoded[count++]=value;
                          if ((offset+=chunkLength)<encodedLength)
                            {
                              chunkLength=encoded.charAt(offset);
                              continue outer;
                            }
                          encoded="";
                          encodedLength=""
                              .length();
                          chunkLength='\u0006';
                          offset=-1;
                          break;
                      }
                    key=115;
                    offset++;
                    chunk=encoded.substring(offset,offset+chunkLength);
                    pass=0;
                    break;
                  }
                char[] target=buffer;
                int maskKey=currentKey;
                int position=index;
                char original=target[position];
                int mask;
                switch (index%7)
                  {
                    case 0:
                      mask=43;
                      break;
                    case 1:
                      mask=29;
                      break;
                    case 2:
                      mask=37;
                      break;
                    case 3:
                      mask=31;
                      break;
                    case 4:
                      mask=122;
                      break;
                    case 5:
                      mask=26;
                      break;
                    default:
                      mask=92;
                      break;
                  }
                target[position]=(char)(original^(maskKey^mask));
                index++;
              }
          }
      }
  }
//////////////////////////////////////////////////////////////////////////////////////////////

protected JButton exportButton;
protected JButton cancelButton;
protected JTextField firstValueField;
protected JTextField secondValueField;
protected JTextField thirdValueField;
protected JTextField fourthValueField;
protected JTextField fifthValueField;
protected JTextField outputPathField;
protected FileChooserWidget settingsPanel;
protected JButton browseButton;
protected Range_Double range;

//////////////////////////////////////////////////////////////////////////////////////////////

public SyntheticExportDialog()
  {
    exportButton=new JButton(strings[11]);
    cancelButton=new JButton(strings[3]);
    
    firstValueField=new JTextField(strings[0]);
    secondValueField=new JTextField(strings[18]);
    thirdValueField=new JTextField(strings[19]);
    fourthValueField=new JTextField(strings[4]);
    fifthValueField=new JTextField(strings[7]);
    
    outputPathField=new JTextField("");
    
    try
      {
        getContentPane().setLayout(new BorderLayout());
        
        range=FileNameChecker.valueRange(strings[14],true,true);
        double refractionLimitRange=range.rangeMin();
        String rangeStr=Integer.toString((int)(range.rangeMin()))+strings[9]+Integer.toString((int)(range.rangeMax()));
        
        LinearLayoutWidget layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
        {
          // Info panel at top.
          
          JLabel label=layout.createLabel(strings[22],0,0);
          label.setForeground(Color.blue);
        }

        {
          // Edit panel.
          
          GridLayoutWidget grid=layout.createGridLayoutWidget(3,strings[1],0);
          int row=0;
          grid.addSimple(row++,new JLabel(strings[5]),firstValueField);
          grid.addSimple(row++,new JLabel(strings[10]),new JLabel(rangeStr));
          grid.addSimple(row++,new JLabel(strings[2]),fourthValueField);
          grid.addSimple(row++,new JLabel(strings[6]),secondValueField);
          grid.addSimple(row++,new JLabel(strings[13]),fifthValueField);
          grid.addSimple(row++,new JLabel(strings[20]),thirdValueField);
          
          fourthValueField.setText(Double.toString(refractionLimitRange-200.0));
          fifthValueField.setText(Double.toString(refractionLimitRange-800.0));
        }
        
        {
          // Output row.
          
          LinearLayoutWidget horizontal=layout.createHorizontal(3,strings[15],0);
          horizontal.addComponent(outputPathField,10);
          outputPathField.setEnabled(false);
          browseButton=horizontal.createButton(strings[21],this,0);
        }

        // Buttons at bottom.
        
        LinearLayoutWidget buttons=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
        buttons.addComponent(exportButton,0);
        buttons.addComponent(cancelButton,0);
        exportButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttons.addStretch(10);
        
        getContentPane().add(layout,strings[12]);
        getContentPane().add(buttons,strings[8]);
        Tools_FontChanger.changeSizeOfFont(buttons,-2,null,true);
        Tools_FontChanger.changeSizeOfFont(layout,-2,null,true);
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();
        setSize(400,getSize().height);
        setTitle(strings[17]);
        setLocationRelativeTo(null);
        setVisible(true);
        requestFocus();
      }
    catch(Exception e)
      {
        ExceptionMonitor.add(e);
      }
    }

//////////////////////////////////////////////////////////////////////////////////////////////

protected boolean isReady()
  {
    return true;
  }

//////////////////////////////////////////////////////////////////////////////////////////////

  public void handleGenericObjectListener(Object source,Object value)
  {
  }
  
//////////////////////////////////////////////////////////////////////////////////////////////

public void actionPerformed(ActionEvent e)
  {
    try
      {
        if (e.getSource()==browseButton)
          {
            String fileName=Tools_Chooser.getSaveFileName(strings[16]);
            if (fileName==null) return;
            outputPathField.setText(fileName);
          }
        else if (e.getSource()==exportButton)
          {
            RefractionSession2 session=RefractionSession2.getInstance();
            double refractionLimitRange=range.rangeMin();
            ShotExportAction exportAction=new ShotExportAction();
            exportAction.velocity1=Tools_Widget.extractDouble(firstValueField,3000.0,300.0,10000.0);
            exportAction.velocity2=Tools_Widget.extractDouble(secondValueField,6000.0,exportAction.velocity1+300.0,exportAction.velocity1+10000.0);
            exportAction.velocity3=Tools_Widget.extractDouble(thirdValueField,8000.0,exportAction.velocity2+300.0,exportAction.velocity2+10000.0);
            exportAction.elevation1=Tools_Widget.extractDouble(fourthValueField,-2000.0,refractionLimitRange-2000.0,refractionLimitRange-100.0);
            exportAction.elevation2=Tools_Widget.extractDouble(fifthValueField,-4000.0,exportAction.elevation1-2000.0,exportAction.elevation1-100.0);
            exportAction.outputFile=outputPathField.getText();
            if (exportAction.outputFile.isEmpty()) return;
            session.issue(exportAction);
            dispose();
          }
        else if (e.getSource()==cancelButton)
          {
            dispose();
          }
      }
    catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
  }
  
//////////////////////////////////////////////////////////////////////////////////////////////

}

//////////////////////////////////////////////////////////////////////////////////////////////
