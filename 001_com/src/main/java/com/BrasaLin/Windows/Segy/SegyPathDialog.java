package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SegyPathDialog extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  protected JButton okButton = new JButton(STRINGS[0]);
  protected JButton cancelButton = new JButton(STRINGS[4]);
  protected FileChooserWidget pathField;
  public String selectedPath;
  public boolean confirmed = false;
  private static final String[] STRINGS;

  // Decodes the dialog's string table
  static
  {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0004';
    int pos = -1;
    outer: while (true)
    {
      if (packedLength == 0) { STRINGS = decoded; break outer; }
      int key = 63;
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true)
        {
          if (charCount <= index)
          {
            String value = new String(chars).intern();
            switch (stage)
            {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(pos);
                  break;
                }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(pos);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0006';
                pos = -1;
                break;
            }
            key = 92;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 52;
              break;
            case 1:
              mask = 96;
              break;
            case 2:
              mask = 53;
              break;
            case 3:
              mask = 57;
              break;
            case 4:
              mask = 120;
              break;
            case 5:
              mask = 6;
              break;
            default:
              mask = 1;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  public SegyPathDialog()
  {
    String[] arrayOfString = STRINGS;
    try
    {
      getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget localLinearLayoutWidget1 = LinearLayoutWidget.vert(3, null);

      this.pathField = new FileChooserWidget(false, 3, arrayOfString[2], this);
      this.pathField.allowAnyPath = true;

      localLinearLayoutWidget1.addComponent(this.pathField, 0);

      LinearLayoutWidget localLinearLayoutWidget2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      localLinearLayoutWidget2.addComponent(this.okButton, 0);
      localLinearLayoutWidget2.addComponent(this.cancelButton, 0);
      localLinearLayoutWidget2.addStretch(10);

      getContentPane().add(localLinearLayoutWidget1, arrayOfString[5]);
      getContentPane().add(localLinearLayoutWidget2, arrayOfString[1]);

      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      pack();
      setSize(new Dimension(300, 200));
      setTitle(arrayOfString[3]);
      setLocationRelativeTo(null);
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
    }
  }

  public void showDialog()
  {
    try
    {
      this.confirmed = false;

      setVisible(true);
      requestFocus();
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
    }
  }

  @Override
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    try
    {
      if (paramActionEvent.getSource() == this.okButton)
      {
        if (this.pathField.getPath() == null)
        {
          this.confirmed = false;
          return;
        }

        this.selectedPath = this.pathField.getPath();

        this.confirmed = true;
        dispose();
        return;
      }
      if (paramActionEvent.getSource() == this.cancelButton)
      {
        dispose();
      }
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
    }
  }

  public void handleGenericObjectListener(Object paramObject1, Object paramObject2)
  {
  }
}
