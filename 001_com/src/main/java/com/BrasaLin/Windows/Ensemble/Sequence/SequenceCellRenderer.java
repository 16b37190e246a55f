package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SequenceCellRenderer implements ListCellRenderer
  {
 
  
  
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
    try
      {
      if (! (value instanceof EnsembleWorker_Base)) 
        return new JLabel(s(0));
      EnsembleWorker_Base worker = (EnsembleWorker_Base) value;

      return new JLabel(worker.concat());
      }
    catch (Exception ee)
      {
      ee.printStackTrace();
      }
    return new JLabel(s(1));
    }


  private static final String[] stringTable;
  static
    {
    String[] table = new String[2];
    unpack("", '\u0005', 108, table, 0);
    stringTable = table;
    }

  // Entries are XOR-coded with the key and a seven-step mask; every entry after the first is preceded by its length.
  private static int unpack(String packed, char firstLength, int key, String[] table, int index)
    {
    int[] mask = { 2, 66, 54, 65, 67, 70, 2 };
    int codeLength = firstLength;
    int phase = -1;
    if (packed.isEmpty()) return index;
    while (true)
      {
      phase++;
      char[] digits = packed.substring(phase, phase + codeLength).toCharArray();
      for (int i = 0; i < digits.length; i++)
        digits[i] = (char) (digits[i] ^ (key ^ mask[i % 7]));
      table[index++] = new String(digits).intern();
      phase += codeLength;
      if (phase >= packed.length())
        return index;
      codeLength = packed.charAt(phase);
      }
    }

private static String s(int i) { return stringTable[i]; }
  }
