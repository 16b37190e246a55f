/*
 * Shows a modal dialog around a RebinPanel, which receives this dialog as its callback. The
 * constructor builds and displays the dialog, and RebinPanel's cancel and finish callbacks dispose
 * it. The string table that the constructor and callbacks read is filled by the static block at
 * the end.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class RefractionPanelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RebinPanel.Callback
{
  protected RebinPanel panel;
  protected int status = 0;
  
  /**
   * Because the dialog is application-modal, setVisible(true) blocks until a callback or the close
   * button disposes it, so requestFocus runs only afterwards; any exception during construction
   * goes to ExceptionMonitor instead of reaching the caller.
   */
  public RefractionPanelDialog(boolean allowLoad, boolean rebuildTraceFiles)
  {
    try
    {
      panel = new RebinPanel(allowLoad, this, rebuildTraceFiles);
      
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, strings[2]);
      
      setModalityType(ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setSize(650, 750);
      setTitle(strings[1]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void handleGenericObjectListener(Object sender, Object data)
  {
    
  }
  
  @Override public void actionPerformed(ActionEvent e) { }
  
  @Override
  public void onCancel(RebinPanel sender)
  {
    try
    {
      dispose();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void onFinished(RebinPanel sender)
  {
    try
    {
      System.out.println(strings[0]);
      dispose();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * The three-slot array assigned here is replaced by the static block below, which runs after
   * this initializer because static initializers execute in textual order.
   */
  private static String[] strings = new String[3];

  // Decodes the string table from a packed block of length-prefixed segments.
  static
  {
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 10;
    int position = -1;
    while (!packed.isEmpty())
    {
      // Because position starts at -1, this increment makes the first segment begin at 0. On later
      // rounds it steps past the length character: a 10-char first segment spans 0 to 9, the next
      // length sits at 10, and the next segment starts at 11.
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        // The mask cycles through seven values by character index, so indices 0 and 7 share a
        // mask.
        switch (index % 7)
        {
          case 0:
            mask = 94;
            break;
          case 1:
            mask = 70;
            break;
          case 2:
            mask = 17;
            break;
          case 3:
            mask = 116;
            break;
          case 4:
            mask = 82;
            break;
          case 5:
            mask = 9;
            break;
          default:
            mask = 26;
            break;
        }
        chars[index] = (char) (chars[index] ^ (42 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < packedLength)
      {
        segmentLength = packed.charAt(position);
        continue;
      }
      break;
    }
    strings = decoded;
  }
}
