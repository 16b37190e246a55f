package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEventWriter;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PointPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
  protected Ensemble ensemble = null;
  protected float [] samples  = null;

  private static final String [] strings;

  // decodes the string table
  static
  { String [] table = new String [49];
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u0007';
    int pos = -1;
    outer: while (true)
    { int seed = 22;
      if (++pos >= packedLength) { strings = table; break; }
      String chunk = packed.substring (pos, pos + chunkLength);
      int pass = -1;
      while (true)
      { int stage = pass;
        char [] chars = chunk.toCharArray();
        int charCount = chars.length;
        int k = 0;
        while (true)
        { if (charCount <= k)
          { String decoded = new String (chars).intern();
            switch (stage)
            { case 0:
                table[count++] = decoded;
                if ((pos += chunkLength) < packedLength)
                { chunkLength = packed.charAt (pos);
                  break;
                }
                strings = table;
                break outer;
              default:
                table[count++] = decoded;
                if ((pos += chunkLength) < packedLength)
                { chunkLength = packed.charAt (pos);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u000f';
                pos = -1;
                break;
            }
            seed = 58;
            pos++;
            chunk = packed.substring (pos, pos + chunkLength);
            pass = 0;
            break;
          }
          int mask;
          switch (k % 7)
          { case 0:  mask = 76;  break;
            case 1:  mask = 76;  break;
            case 2:  mask = 38;  break;
            case 3:  mask = 93;  break;
            case 4:  mask = 105; break;
            case 5:  mask = 47;  break;
            default: mask = 125; break;
          }
          chars[k] = (char) (chars[k] ^ (seed ^ mask));
          k++;
        }
      }
    }
  }
  //========================================================

  protected JTabbedPane tabs;

  protected SliderWidget   sizeSlider;
  protected JTextField     nameField;
  protected JComboBox<String> typeCombo;
  protected JComboBox<String> secondaryCombo;
  protected JButton        runButton;

  protected JCheckBox      enabledBox;
  protected JTextField     minField;
  protected JTextField     maxField;

  public    boolean     enabled=false;
  public    double      minValue=0.0;
  public    double      maxValue=0.0;

  protected String     label = strings[22];

//===============================================================
//
  public  PointPickerWorker ()
  {
    try
    { interactive = true;
      displayName = strings[48];
      baseName   = strings[37];
      description = strings[35];
      interactive      = true;
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }
  @Override
  public String  uniqueID()
  { return strings[20];
  }

  public void handleParameterWidgetChanged(Object d)
  {
    try
    { syncParameters (true);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }

  @Override
  public void getParametersFromWidget()
  {
    try
    { if (tabs == null) return;
      syncParameters   (false);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }

  @Override
  public boolean hasEditorWidget  () { return true; }
  @Override
  public JComponent   editorWidget()
  throws  Exception
  {
    RefractionSession2[] rfh = PickingWorker.getSharedHandles();

    try
    { if (tabs == null)
      {
        RefractionSession2 rf = RefractionSession2.getInstance();
        boolean quick_mode = rf.isQuickMode();

        tabs = new JTabbedPane ();

        LinearLayoutWidget display = LinearLayoutWidget.vert (3, null);
        tabs.addTab (strings[16], display);

        String text = strings[17];
        JLabel label = new JLabel (text);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        display.addComponent (label, 0);

        double defaultSize = parameters.double_get (strings[19], 20.0);
        sizeSlider = new SliderWidget(this,null,strings[45], 0, defaultSize, 0.1, 100.0);
        sizeSlider.setRangeLocked (true);
        Tools_FontChanger.changeSizeOfFont (sizeSlider,-1,null,true);
        display.addComponent   (sizeSlider, 0);

        typeCombo = new JComboBox<String>();
        secondaryCombo = new JComboBox<String>();

        typeCombo.addItem (strings[26]);
        typeCombo.addItem (strings[ 5]);
        typeCombo.addItem (strings[ 0]);
        typeCombo.addItem (strings[ 6]);
        typeCombo.addItem (strings[43]);
        typeCombo.addItem (strings[33]);

        secondaryCombo.addItem (strings[26]);
        secondaryCombo.addItem (strings[ 5]);
        secondaryCombo.addItem (strings[40]);
        secondaryCombo.addItem (strings[39]);
        secondaryCombo.addItem (strings[ 1]);
        secondaryCombo.addItem (strings[46]);

        String typeDefault = parameters.string_get (strings[23], strings[40]);
        String secondaryDefault = parameters.string_get (strings[10], strings[26]);

        typeCombo.setSelectedItem (typeDefault);
        secondaryCombo.setSelectedItem (secondaryDefault);

        typeCombo.    addActionListener (this);
        secondaryCombo.addActionListener (this);

        LinearLayoutWidget row = display.createLinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 0, strings[24], 0);
        LinearLayoutWidget hbox = row.createLinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        hbox.addComponent (new JLabel(strings[47]), 0);
        hbox.addComponent (typeCombo, 10);

        hbox = row.createLinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        hbox.addComponent (new JLabel (strings[7]), 0);
        hbox.addComponent (secondaryCombo, 10);

        String runtext = "";
        if (quick_mode)
        { runtext    = strings[12];
          if (rfh==null) runtext = strings[14];
        }
        else
          runtext = strings[14];

        runButton = display.createButton (runtext, this, 0);

        display = LinearLayoutWidget.vert (3, null);
        tabs.addTab (strings[34], display);

        GridLayoutWidget grid = display.createGridLayoutWidget (0, strings[31], 0);
        int nrow = 0;

        enabledBox = new JCheckBox (strings[13]);
        boolean enabled_ = parameters.bool_get (strings[29], false);
        enabledBox.setSelected (enabled_);
        grid.addComponent (enabledBox, nrow++, 1, 1.0, 10.0);

        minField = new JTextField (parameters.string_get (strings[2], ""));
        maxField = new JTextField (parameters.string_get (strings[28], strings[42]));

        grid.addSimple (nrow++, new JLabel (strings[21]), minField);
        grid.addSimple (nrow++, new JLabel (strings[41]), maxField);

        display.addStretch (10);

        Tools_FontChanger.changeSizeOfFont (tabs,-2,null,true);
      }

      return tabs;
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
      throw e;
    }
  }

  public void markDone ()
  { try
    { parameters.bool_put (strings[15], true);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }

  public void reloadEditorWidgetFromParams ()
  {
  }


  protected void syncParameters (boolean send_frame)
  { try
    { if (tabs == null) return;

      parameters.double_put (strings[19], sizeSlider.getDoubleValue());
      parameters.string_put (strings[23],typeCombo  .getSelectedItem().toString());
      parameters. string_put(strings[10],secondaryCombo.getSelectedItem().toString());
      parameters.bool_put   (strings[4],   enabledBox .isSelected());

      parameters.double_put  (strings[11], Tools_Widget.extractDouble   (minField, 0.0, 0.0, 1000000.0));
      parameters.double_put  (strings[ 9], Tools_Widget.extractDouble   (maxField, 0.0, 0.0, 1000000.0));

      enabled  = parameters.bool_get   (strings[4],   false);
      minValue = parameters.double_get (strings[11], 0.0);
      maxValue = parameters.double_get (strings[ 9], 1000000.0);

      if (send_frame)
        broadcast (this, strings[3]);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }

  @Override
  public String getColumnName()
  { try
    { return parameters.string_get (strings[36], strings[38]);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    return "";
    }

  }

  @Override
  public void itemStateChanged (ItemEvent event)
  {
    try
    { syncParameters (true);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }

  @Override
  public void actionPerformed (ActionEvent event)
  {
    try
    { if (runButton == event.getSource())
      { broadcast (this, strings[27]);
        return;
      }
      syncParameters (true);
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
    }
  }

  protected  void         work (Ensemble input)
  throws  Exception
  { try
    { RefractionSession2 rf = RefractionSession2.getInstance();
      boolean quick_mode = rf.isQuickMode();

      ensemble = input;

      double size    = parameters.double_get (strings[32], 20.0);
             size    = Math.max     (size, 0.1);
             size    = Math.min     (size, 100.0);

      String type    = parameters.string_get (strings[25], strings[44]);
      String label   = parameters.string_get (strings[10], strings[26]);
      parameters.bool_get   (strings[18], false);

      // percent to fraction
      float size_px  = (float) (0.01f * size);

      EnsembleEventWriter.writePicks (input, type, label, size_px);

      input.pickPlotData().addRequiredPick (label);

      if (!quick_mode)
        input.pickPlotData().add (label, Color.red, 9, Java2D_PointSymbol.FilledOval);

      hasResult=true;
      resultName=label;
    }
    catch (Exception e)
    { ExceptionMonitor.add (e);
      workSucceeded = false;
      errorMessage = e.getMessage();
    }
  }
  public int         outputCount()
  { return 1;
  }
  public boolean     outputValid(int n) throws Exception
  { try
    { switch (n)
      { case 0: return ensemble != null? true:false;
      }
    }
    catch (Exception e)
    { throw rethrow (e);
    }
    return false;

  }
  public String      outputName(int n) throws Exception
  { try
    { switch (n)
      { case 0: return strings[30];
      }
    }
    catch (Exception e)
    { throw rethrow (e);
    }
    return strings[8];
  }
  @Override
  public Ensemble    output(int n) throws Exception
  { try
    {
      switch (n)
      { case 0: return ensemble;
      }
    }
    catch (Exception e)
    { throw rethrow (e);
    }
    return null;
  }

  private static Exception rethrow(Exception e) {
      return e;
  }

}
