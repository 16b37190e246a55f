package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.Stack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class StackWorker extends EnsembleWorker_Base
  implements IParameterWidgetListener, ActionListener, ItemListener
{
  protected Stack stack = new Stack();
  protected Ensemble input = null;
  protected float[] levels = null;
  protected LinearLayoutWidget editorLayout;
  protected JTextField widthField;
  protected JTextField spacingField;
  protected JTextField countField;
  private static final String[] STRINGS;

  static
  {
    String[] decoded = new String[19];
    int next = decodeChunks(decoded, 0, "", '\u0011', 82);
    decodeChunks(decoded, next, "", '\u0004', 99);
    STRINGS = decoded;
  }

  // Decodes length-prefixed chunks of data; the first chunk's length is given,
  // every following chunk is preceded by a char holding its length.
  private static int decodeChunks(String[] target, int index, String data, int length, int key)
  {
    int pos = 0;
    if (data.isEmpty()) return index;
    while (true)
    {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        chars[k] = (char) (chars[k] ^ (key ^ maskAt(k % 7)));
      }
      target[index++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length()) {
        return index;
      }
      length = data.charAt(pos);
      pos++;
    }
  }

  private static int maskAt(int slot)
  {
    switch (slot) {
      case 0:
        return 33;
      case 1:
        return 127;
      case 2:
        return 89;
      case 3:
        return 34;
      case 4:
        return 24;
      case 5:
        return 25;
      default:
        return 33;
    }
  }

  public StackWorker()
  {
    try
    {
      displayName = STRINGS[9];
      baseName = STRINGS[1];
      description = STRINGS[7];
      enabled = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID() {
    return STRINGS[2];
  }

  public void handleParameterWidgetChanged(Object source)
  {
    try {
      applyWidgetValues();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void getParametersFromWidget()
  {
    try {
      if (this.editorLayout == null) {
        return;
      }
      applyWidgetValues();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  @Override
  public JComponent editorWidget()
  throws Exception
  {
    try
    {
      if (this.editorLayout == null)
      {
        RefractionSession2 session = RefractionSession2.getInstance();
        session.prepare();

        this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        int count = this.parameters.int_get(STRINGS[3], 2);
        double width = this.parameters.double_get(STRINGS[11], 48.0D);
        double spacing = this.parameters.double_get(STRINGS[4], 16.0D);

        this.widthField = new JTextField(Double.toString(width));
        this.spacingField = new JTextField(Double.toString(spacing));
        this.countField = new JTextField(Integer.toString(count));

        this.widthField.addActionListener(this);
        this.spacingField.addActionListener(this);
        this.countField.addActionListener(this);

        GridLayoutWidget grid = this.editorLayout.createGridLayoutWidget(3, 0);

        int row = 0;

        grid.addSimple(row++, new JLabel(STRINGS[16]), this.widthField);
        grid.addSimple(row++, new JLabel(STRINGS[18]), this.spacingField);
        grid.addSimple(row++, new JLabel(STRINGS[8]), this.countField);

        this.editorLayout.addStretch(10);

        Tools_FontChanger.changeSizeOfFont(this.editorLayout, -2, null, true);
      }

      return this.editorLayout;
    } catch (Exception e) {
      ExceptionMonitor.add(e); throw e;
    }
  }

  protected void applyWidgetValues()
  {
    try
    {
      int count = Tools_Widget.extractInteger(this.countField, 1, 1, 10);
      this.parameters.int_put(STRINGS[3], count);

      double value = Tools_Widget.extractDouble(this.widthField, 100.0D, 32.0D, 500.0D);
      this.parameters.double_put(STRINGS[11], value);

      value = Tools_Widget.extractDouble(this.spacingField, 8.0D, 4.0D, 64.0D);
      this.parameters.double_put(STRINGS[4], value);

      broadcast(this, STRINGS[5]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String getColumnName()
  {
    try {
      return new StringBuilder().append(STRINGS[17]).append(this.parameters.string_get(STRINGS[10], "")).toString();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }return "";
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
    try {
      applyWidgetValues();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      applyWidgetValues();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void work(Ensemble ensemble) throws Exception
  {
    try {
      this.input = ensemble;
      int count = this.parameters.int_get(STRINGS[14], 2);
      double size = this.parameters.double_get(STRINGS[0], 48.0D);
      double spacing = this.parameters.double_get(STRINGS[15], 16.0D);
      double offset = this.parameters.double_get(STRINGS[12], 0.0D);

      spacing = Math.min(spacing, size / 2.0D);
      this.stack.build(ensemble, count, (float)size, (float)spacing);
      this.stack.setOffset(offset);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      this.workSucceeded = false;
      this.errorMessage = e.getMessage();
    }
  }

  public int outputCount() {
    return 1;
  }

  public boolean outputValid(int index) throws Exception
  {
    try {
      if (index != 0) {
        return false;
      }
      return this.input != null;
    } catch (Exception e) {
      try {
        throw passThrough(e);
      } catch (Exception inner) {
        throw passThrough(inner);
      }
    }
  }

  public String outputName(int index)
    throws Exception
  {
    try
    {
      if (index == 0)
        return STRINGS[6];
    } catch (Exception e) {
      throw passThrough(e);
    }
    return STRINGS[13];
  }

  @Override
  public Ensemble output(int index)
    throws Exception
  {
    try
    {
      if (index == 0)
        return this.input;
    } catch (Exception e) {
      throw passThrough(e);
    }
    return null;
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  private static Exception passThrough(Exception e)
  {
    return e;
  }
}
