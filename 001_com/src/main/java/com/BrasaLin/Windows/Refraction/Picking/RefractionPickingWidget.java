/*
 * Swing panel that lets the user choose which traces of an ensemble are picked: every trace,
 * traces of one shot, traces of one receiver, or traces whose chosen header value lies in a
 * min–max range. The constructor builds the radio buttons, combos, header picker and range fields,
 * and registers this object as their listener. countSelectedTraces and applySelection both read
 * the active radio button and compare per-trace header values to the current settings. Any user
 * change is rebroadcast through the shared GenericObjectListener with this widget as source. The
 * suppressEvents flag is raised while code changes the controls, so item events from those changes
 * are not rebroadcast.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.HybridGLI.HybridGliGather;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Ensemble.HeaderSelectWidget;
import com.BrasaLin.Windows.Shared.FormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Provides multiple picking modes used by the refraction picking window.
 */
public class RefractionPickingWidget extends LinearLayoutWidget
    implements ActionListener, GenericObjectListener.Listener,
    ItemListener, MouseListener {

  protected JRadioButton rangeRadio;
  protected JRadioButton headerRadio;
  protected JRadioButton receiverRadio;
  protected JRadioButton shotRadio;
  protected ButtonGroup radioGroup;
  /**
   * Stored by setPlane and passed to the header picker; starts as Shot.
   */
  protected PickPlaneEnum plane;
  protected JComboBox<String> shotCombo;
  protected JComboBox<String> receiverCombo;
  protected LinearLayoutWidget rangePanel;
  protected LinearLayoutWidget shotPanel;
  protected LinearLayoutWidget receiverPanel;
  protected HeaderSelectWidget picker;
  protected JTextField minField;
  protected JTextField maxField;
  /**
   * Registers controls under parameter keys, so applyParameters and reset act on the same controls
   * the user sees.
   */
  protected FormBuilder formBuilder;
  /**
   * Notified with this widget as source and null parameters whenever the selection settings
   * change.
   */
  protected GenericObjectListener listener;
  /**
   * True only inside selectHeader, selectShot and setRangeFilter, so that item events fired by
   * their own control changes are ignored by itemStateChanged.
   */
  protected boolean suppressEvents;

  /**
   * Widget texts and header keys, looked up by index throughout the class.
   */
  private static final String[] STRINGS;

  /*
   * Decodes the widget's text from its encoded blocks.
   */
  static {

    // Each block is cut into segments; the character after a segment gives the next segment's
    // length. Every character is XORed with the key combined with a mask that repeats every seven
    // positions. Once the first block runs out, the loop switches to the second block with its own
    // starting length and key, and lastBlock stops the loop after that block.
    String[] decoded = new String[30];
    int count = 0;
    String data = "";
    int segmentLength = 17;
    int key = 105;
    int offset = -1;
    boolean lastBlock = false;

    while(true) {
if (data.length() == 0) break;

      offset++;
      char[] chars = data.substring(offset, offset + segmentLength).toCharArray();

      for(int j = 0; j < chars.length; j++) {

        int mask;
        switch(j % 7) {
          case 0: mask = 42; break;
          case 1: mask = 13; break;
          case 2: mask = 116; break;
          case 3: mask = 119; break;
          case 4: mask = 6; break;
          case 5: mask = 78; break;
          default: mask = 36; break;
        }
        chars[j] = (char)(chars[j] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();
      offset += segmentLength;

      if(offset < data.length()) {
        segmentLength = data.charAt(offset);
        continue;
      }

      if(lastBlock)
        break;

      data = "";
      segmentLength = 21;
      key = 118;
      offset = -1;
      lastBlock = true;
    }

    STRINGS = decoded;
  }

/**
 * Builds the GUI.
 */
  public RefractionPickingWidget(String caption) {

    // The header radio is selected at the end of setup, so by default every trace counts as
    // selected.
    super(Direction.Vertical, 3, caption);

    headerRadio = new JRadioButton(STRINGS[20]);
    rangeRadio = new JRadioButton(STRINGS[12]);
    shotRadio = new JRadioButton(STRINGS[23]);
    receiverRadio = new JRadioButton(STRINGS[9]);
    radioGroup = new ButtonGroup();
    plane = PickPlaneEnum.Shot;
    shotCombo = new JComboBox<>();
    receiverCombo = new JComboBox<>();
    minField = new JTextField("");
    maxField = new JTextField(STRINGS[2]);
    formBuilder = new FormBuilder();
    listener = new GenericObjectListener();
    suppressEvents = false;

    try {

      picker = new HeaderSelectWidget(3, STRINGS[24]);
      picker.getListener().addListener(this);
      radioGroup.add(headerRadio);
      radioGroup.add(rangeRadio);
      radioGroup.add(shotRadio);
      radioGroup.add(receiverRadio);
      minField.addActionListener(this);
      maxField.addActionListener(this);
      headerRadio.addActionListener(this);
      rangeRadio.addActionListener(this);
      shotRadio.addActionListener(this);
      receiverRadio.addActionListener(this);

      addComponent(headerRadio, 0);
      headerRadio.setSelected(true);
      createGapLabel(20);

      addComponent(shotRadio, 0);
      shotPanel = createHorizontal(0, null, 0);
      shotPanel.addComponent(new JLabel(STRINGS[27]), 0);
      shotPanel.addComponent(shotCombo, 10);
      // Combo index 0 is the match-any entry and indexes 1 to 9 carry that number. The selected
      // index is compared directly with header node values: index 4 matches nodes equal to 4,
      // while index 0 matches every node of at least 1.
      shotCombo.addItem(STRINGS[0]);
      for (int i = 1; i < 10; i++)
        shotCombo.addItem(String.format(STRINGS[15], i));

      shotCombo.setSelectedIndex(0);
      shotCombo.addItemListener(this);
      createGapLabel(20);

      addComponent(receiverRadio, 0);
      receiverPanel = createHorizontal(0, null, 0);
      receiverPanel.addComponent(new JLabel(STRINGS[28]), 0);
      receiverPanel.addComponent(receiverCombo, 10);
      // Laid out like the shot combo: ten entries, index 0 matching any receiver. selectIndex
      // relies on both combos having the same item count.
      receiverCombo.addItem(STRINGS[29]);

      for (int i = 1; i < 10; i++)
        receiverCombo.addItem(String.format(STRINGS[11], i));


      receiverCombo.setSelectedIndex(0);
      receiverCombo.addItemListener(this);
      createGapLabel(20);
      addComponent(rangeRadio, 0);

      rangePanel = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
      rangePanel.addComponent(picker, 0);

      LinearLayoutWidget row = rangePanel.createLinearLayoutWidget(
          Direction.Horizontal, 0, null, 0);

      row.addComponent(new JLabel(STRINGS[18]), 0);
      row.addComponent(minField, 10);
      row.addComponent(new JLabel(STRINGS[16]), 0);
      row.addComponent(maxField, 10);

      // Disabled here because the header radio is the default choice; actionPerformed re-evaluates
      // this after each radio click.
      rangePanel.setEnabled(rangeRadio.isSelected());
      addStretch(10);

      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      // Rows are added after the layout is built, so the form wraps the same component instances
      // placed above.
      formBuilder.addRow(STRINGS[6], shotCombo, 0);
      formBuilder.addRow(STRINGS[4], receiverCombo, 0);
      formBuilder.addHeading(STRINGS[10], 0);
      formBuilder.addItem(STRINGS[26], headerRadio);
      formBuilder.addItem(STRINGS[26], shotRadio);
      formBuilder.addItem(STRINGS[26], receiverRadio);
      formBuilder.addItem(STRINGS[26], rangeRadio);
      formBuilder.addPicker(STRINGS[5], picker, STRINGS[21], STRINGS[3]);
      formBuilder.addField(STRINGS[25], minField, "");
      formBuilder.addField(STRINGS[13], maxField, STRINGS[14]);

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end RefractionPickingWidget

  
  /**
   * Indicates whether shots should be selected.
   */
  public boolean isShotMode() {
    return shotRadio.isSelected();
  }//end isShotMode

  
  /**
   * Applies work flow parameters.
   */
  public void applyParameters(ParameterTree t) {

    try {

      // Only the sub-tree under this widget's key is handed to the form builder.
      ParameterTree table = t.ParameterTree_get(STRINGS[7]);
      formBuilder.loadParameters(table);

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end applyParameters


  /**
   * Resets the window.
   */
  public void reset() {

    try {
      formBuilder.clear();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end reset


  /**
   * Counts the number of selected traces in an ensemble.
   */
  public int countSelectedTraces(Ensemble ensemble) {

    try {

      // A null ensemble counts as zero selected traces.
      if(ensemble == null)
        return 0;

      /*
       * All traces.
       */
      if(headerRadio.isSelected()) {
        // In header mode every trace counts, whatever its header values.
        return ensemble.traceCount();
      /*
       * Selecting by receiver.
       */
      } else if(receiverRadio.isSelected()) {

        HybridGliGather gather = RefractionSession2.getGatherSession().getHybridGliGather();

        // With an empty delay-time model there are no receiver nodes to match, so nothing counts.
        if(gather.getDelayTimeModel().getCount() < 1)
          return 0;

        DelayTimeModel m = gather.getDelayTimeModel();
        // Applying the model writes its header column into the ensemble, which the containsEntry
        // check below then depends on.
        m.apply(ensemble, STRINGS[22]);

        if(!ensemble.dictionary().containsEntry(STRINGS[21], STRINGS[22]))
          return 0;

        int receiver = receiverCombo.getSelectedIndex();
        int receiverIndex = ensemble.dictionary().getEntryIndex(STRINGS[21], STRINGS[22]);
        int total = 0;

        for(int i = 0; i < ensemble.traceCount(); i++) {

         EnsembleTrace trace = ensemble.trace(i);
         int nodeIndex = trace.header().getInt(receiverIndex);
         // Counting here also changes trace state: the h.i flag of each trace is cleared and is
         // not set back for matching traces.
         trace.h.i = false;

          // Node values below 1 never count, even when the match-any entry is chosen.
          if(nodeIndex >= 1) {

            if(nodeIndex == receiver || receiver == 0)
              total++;
          }
        }

        return total;

      /*
       * Selecting by shot.
       */
      } else if(shotRadio.isSelected()) {

        DelayTimeModel2 model2 = RefractionSession2.getDelayTimeModel2();

        if(model2.getModel().getCount() < 1)
          return 0;

        if(!ensemble.dictionary().containsEntry(STRINGS[21], STRINGS[1]))
          return 0;

        int shot = shotCombo.getSelectedIndex();
        int shotIndex = ensemble.dictionary().getEntryIndex(STRINGS[21], STRINGS[1]);
        int total = 0;

        for(int i = 0; i < ensemble.traceCount(); i++) {

         EnsembleTrace trace = ensemble.trace(i);
         int nodeIndex = trace.header().getInt(shotIndex);
         // Both h flags are cleared, and h.h is then set only on counted traces, so this count
         // also leaves a shot marking on the ensemble.
         trace.h.i = false;
         trace.h.h = false;

          if(nodeIndex >= 1) {

            if(nodeIndex == shot || shot == 0) {
              total++;
              trace.h.h = true;
            }
          }
        }

        return total;


      /*
       * Selecting by range. 
       */
      } else if(rangeRadio.isSelected()) {

        String table = picker.getSelectedTable();
        String column = picker.getSelectedColumn();

        if(!ensemble.dictionary().containsEntry(table, column))
          return 0;

        int index = ensemble.dictionary().getEntryIndex(table, column);
        // Both bounds are inclusive: with min 100 and max 200, values 100, 150 and 200 count and
        // 250 does not. When min is larger than max, nothing counts.
        double min = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
        double max = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);
        int total = 0;

        for(int i = 0; i < ensemble.traceCount(); i++) {

          EnsembleTrace trace = ensemble.trace(i);
          double value = trace.header().getDouble(index);

          if(value >= min) {

            if(value <= max)
              total++;
          }
        }

        return total;
      }

    } catch(Exception e) {
      // Any exception is logged, and the method falls through to return 0.
      ExceptionMonitor.add(e);
    }

    return 0;
  }//end countSelectedTraces


  /**
   * Selects traces in an ensemble.
   */
  public void applySelection(Ensemble ensemble) {

    try {

      if(ensemble == null)
        return;

      // Every trace starts with both flags set, so header mode, a missing column and each early
      // return leave the whole ensemble selected.
      for(int i = 0; i < ensemble.traceCount(); i++) {

        EnsembleTrace trace = ensemble.trace(i);

        trace.h.i = true;
        trace.h.h = true;
      }

      /*
       * Selecting by receiver.
       */
      if(receiverRadio.isSelected()) {

        HybridGliGather gather = RefractionSession2.getGatherSession().getHybridGliGather();

        // With an empty model the widget falls back to header mode before returning, so the next
        // count also returns the full trace count.
        if(gather.getDelayTimeModel().getCount() < 1) {
          headerRadio.setSelected(true);
          return;
        }

        DelayTimeModel m = gather.getDelayTimeModel();
        // The model is applied to the ensemble first, so its header column exists before the loop
        // reads it.
        m.apply(ensemble, STRINGS[17]);

        if(!ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[22]))
          return;

        int receiver = receiverCombo.getSelectedIndex();
        int receiverIndex = ensemble.dictionary().getEntryIndex(STRINGS[21], STRINGS[22]);

        for(int i = 0; i < ensemble.traceCount(); i++) {

         EnsembleTrace trace = ensemble.trace(i);
         int nodeIndex = trace.header().getInt(receiverIndex);
         // Only h.i is rewritten for receiver picking; h.h keeps the true value set above.
         trace.h.i = false;

          if(nodeIndex >= 1) {

            if(nodeIndex == receiver || receiver == 0)
              trace.h.i = true;
          }
        }

      /*
       * Selecting by shot.
       */
      } else if(shotRadio.isSelected()) {

        DelayTimeModel2 model2 = RefractionSession2.getDelayTimeModel2();

        // Like the receiver branch, an empty model switches the widget back to header mode and
        // leaves every trace selected.
        if(model2.getModel().getCount() < 1) {
          headerRadio.setSelected(true);
          return;
        }

        if(!ensemble.dictionary().containsEntry(STRINGS[21], STRINGS[19]))
          return;

        int shot = shotCombo.getSelectedIndex();
        int shotIndex = ensemble.dictionary().getEntryIndex(STRINGS[21], STRINGS[1]);

        for(int i = 0; i < ensemble.traceCount(); i++) {

         EnsembleTrace trace = ensemble.trace(i);
         int nodeIndex = trace.header().getInt(shotIndex);
         trace.h.i = false;
         trace.h.h = false;

          // Both flags end up true only for traces whose node is at least 1 and either equals the
          // combo index or the combo is on its match-any entry.
          if(nodeIndex >= 1) {

            if(nodeIndex == shot || shot == 0) {

              trace.h.i = true;
              trace.h.h = true;
            }
          }
        }

      /*
       * Selecting by range. 
       */
      } else if(rangeRadio.isSelected()) {

        String table = picker.getSelectedTable();
        String column = picker.getSelectedColumn();

        if(!ensemble.dictionary().containsEntry(table, column))
          return;

        int index = ensemble.dictionary().getEntryIndex(table, column);
        double min = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
        double max = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

        for(int i = 0; i < ensemble.traceCount(); i++) {

          EnsembleTrace trace = ensemble.trace(i);
          double value = trace.header().getDouble(index);
          // Only h.i follows the inclusive range test; h.h stays true for every trace.
          trace.h.i = (value >= min && value <= max);
        }
      }

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end applySelection


  /**
   * Empty.
   */
  @Override
  public void mouseClicked(MouseEvent e) {}
  /**
   * Mouse events need no handling; these methods exist only to satisfy MouseListener.
   */
  @Override
  public void mousePressed(MouseEvent e) {}
  @Override
  public void mouseReleased(MouseEvent e) {}
  @Override
  public void mouseEntered(MouseEvent e) {}
  @Override
  public void mouseExited(MouseEvent e) {}


  /**
   * Sets the header dictionary.
   */
  public void setDictionary(EnsembleHeaderDictionary dictionary) {

    try {
      // Gives the range picker the table and column names it can offer.
      picker.setDictionary(dictionary);
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end setDictionary


  /**
   * Gets the generic object listener.
   */
  public GenericObjectListener getListener() {
    // Callers subscribe here to learn about changes to the selection settings.
    return listener;
  }//end getListener


  /**
   * Selects an item by index.
   */
  public void selectIndex(int index) {

    try {

      // Negative or too-large indexes are ignored. The bound is taken from the shot combo, which
      // has the same ten entries as the receiver combo.
      if(index < 0)
        return;

      if(index >= shotCombo.getItemCount())
        return;

      // suppressEvents is not raised here, so each combo change goes through itemStateChanged and
      // may broadcast more than once.
      shotCombo.setSelectedIndex(index);
      receiverCombo.setSelectedIndex(index);

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end selectIndex


  /**
   * Sets the picking plane.
   */
  public void setPlane(PickPlaneEnum p) {

    try {

      // The picker receives the same plane value that is stored here.
      plane = p;
      picker.setPlane(p);

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end setplane


  /**
   * Sets the range picker filter.
   */
  public void setRangeFilter(String table, String column,
      double min, double max, boolean notify) {

    try {

      // Raising the flag keeps item events from these updates out of itemStateChanged; listeners
      // hear of the change only through the single broadcast below, and only when notify is true.
      suppressEvents = true;

      picker.presetSelection(table, column);
      minField.setText(Double.toString(min));
      maxField.setText(Double.toString(max));
      rangeRadio.setSelected(true);

      if(notify)
        listener.broadcast(this, null);

      suppressEvents = false;

    } catch(Exception e) {

      ExceptionMonitor.add(e);
      // Cleared in the catch as well, so a failure does not leave later item events ignored.
      suppressEvents = false;
    }
  }//end setRangeFilter


  /**
   * Sets the header radio button.
   */
  public void selectHeader(boolean notify) {

    try {

      suppressEvents = true;

      headerRadio.setSelected(true);
      if(notify)
        listener.broadcast(this, null);
      suppressEvents = false;

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }

    // Cleared again after the try, so the flag is reset even when an exception was logged.
    suppressEvents = false;
  }//end selectHeader


  /**
   * Sets the shot radio button.
   */
  public void selectShot(boolean notify) {

    try {

      suppressEvents = true;

      shotRadio.setSelected(true);
      // The match-any entry is restored. Its item events are swallowed by suppressEvents, so
      // notify alone decides whether listeners hear about it.
      shotCombo.setSelectedIndex(0);

      if(notify)
        listener.broadcast(this, null);

      suppressEvents = false;

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }

    suppressEvents = false;
  }//end selectShot


  /**
   * Handles GUI events.
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    try {

      // Fires for radio clicks and for Enter in the min or max field; the range controls are
      // usable only while the range radio is selected.
      rangePanel.setEnabled(rangeRadio.isSelected());
      // Unlike itemStateChanged, this does not check suppressEvents.
      listener.broadcast(this, null);

    } catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }//end actionPerformed


  /**
   * Handles item events.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {

    try {

      // Skips events caused by the select and set methods while they hold suppressEvents.
      if(suppressEvents)
        return;

      listener.broadcast(this, null);

    } catch(Exception ex) {
      ExceptionMonitor.add(ex);
    }

  }//end itemStateChanged


  /**
   * Forwards events from the header picker.
   */
  public void handleGenericObjectListener(Object source, Object parameters) {

    try {

      // Picker changes are rebroadcast with this widget as source, so subscribers see a single
      // source for every change.
      listener.broadcast(this, null);

    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }//end handleGenericObjectListener
}//end RefractionPickingWidget
