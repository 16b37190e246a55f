/*
 * Builds a Swing wizard page with three stacked sections: a scan section with an enable box,
 * numeric fields, option boxes and a three-row channel grid, then a depth section and an advanced
 * section. Every checkbox reports to this panel, and actionPerformed passes through
 * handleGenericObjectListener to updateEnabledStates. updateEnabledStates enables or disables
 * fields from the checkbox states and the shared state's headerKey. It also refills each channel
 * combo with sorted trace names read from the shared state's echoProfile. applySettings parses the
 * fields within the given bounds and writes the results into the shared EchoImportState that the
 * other wizard pages also receive. The channel arrays only exist after createPrimaryPanel has run,
 * so the constructor must build the sections before any enable-state update.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EchoImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {
   /**
    * Wizard state shared across pages; applySettings writes into it, and updateEnabledStates and
    * populateFileCombo read headerKey and echoProfile from it.
    */
   protected EchoImportState wizard;
   protected JCheckBox enableCheck;
   protected JTextField startFreqField;
   protected JTextField stopFreqField;
   protected JCheckBox firstOptionCheck;
   protected JTextField firstOptionField;
   protected JTextField secondOptionField;
   protected JCheckBox secondOptionCheck;
   protected JTextField pageCountField;
   protected JCheckBox thirdOptionCheck;
   protected JTextField minDepthField;
   protected JTextField maxDepthField;
   protected JCheckBox advancedCheck;
   protected JTextField advancedField1;
   protected JTextField advancedField2;
   /**
    * These four parallel arrays each hold channelCount entries, and one index refers to the same
    * grid row in all of them. They stay null until createPrimaryPanel allocates them.
    */
   protected JCheckBox[] channelChecks;
   protected JComboBox[] channelCombos;
   protected JTextField[] channelFields;
   protected JTextField[] channelExtraFields;
   protected GridLayoutWidget channelGrid;
   /**
    * Sets the array sizes and the number of channel rows; a change only takes effect if made
    * before createPrimaryPanel runs.
    */
   protected int channelCount = 3;
   /**
    * Label and key table addressed by fixed indexes throughout the class; the highest index used
    * is 33, so the table must keep at least 34 slots.
    */
   private static final String[] STRINGS;

   // Decodes the label and key table: two length-prefixed blocks, each XOR-masked with its own key.
   static {
      String[] table = new String[34];
      int count = 0;
      String data = "";
      int segmentLength = '\u0011';
      int key = 78;
      for (int block = 0; block < 2; ++block) {
         int pos = 0;
         while (data.length() > 0) {
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 43;
                     break;
                  case 1:
                     mask = 30;
                     break;
                  case 2:
                     mask = 49;
                     break;
                  case 3:
                     mask = 79;
                     break;
                  case 4:
                     mask = 75;
                     break;
                  case 5:
                     mask = 95;
                     break;
                  default:
                     mask = 99;
                     break;
               }
               // XOR with the same key ^ mask pair is its own inverse, and the mask repeats every
               // 7 characters within a segment.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Interning lets equal decoded strings share one instance; count advances once per
            // segment across both blocks.
            table[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= data.length()) {
               break;
            }
            // The character right after a segment holds the next segment's length, and pos then
            // steps past that length character.
            segmentLength = data.charAt(pos);
            ++pos;
         }
         // Resets data, the starting segment length and the key so the second block decodes with
         // its own values.
         data = "";
         segmentLength = '\u0090';
         key = 97;
      }
      STRINGS = table;
   }

   /**
    * The widgets are created before the try block so the section builders below can register
    * listeners on them and set their initial enabled state.
    */
   public EchoImportPanel(EchoImportState sharedState) {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      this.enableCheck = new JCheckBox(STRINGS[16]);
      this.startFreqField = new JTextField(STRINGS[24]);
      this.stopFreqField = new JTextField("");
      this.firstOptionCheck = new JCheckBox(STRINGS[6]);
      this.firstOptionField = new JTextField("");
      this.secondOptionField = new JTextField(STRINGS[29]);
      this.secondOptionCheck = new JCheckBox(STRINGS[25]);
      this.pageCountField = new JTextField("");
      this.thirdOptionCheck = new JCheckBox(STRINGS[28]);
      this.minDepthField = new JTextField(STRINGS[8]);
      this.maxDepthField = new JTextField(STRINGS[7]);
      this.advancedCheck = new JCheckBox(STRINGS[2]);
      this.advancedField1 = new JTextField(STRINGS[17]);
      this.advancedField2 = new JTextField(STRINGS[20]);

      // Sections are added top to bottom in this order; if a builder throws, the exception is
      // logged and the panel keeps whatever was already added.
      try {
         this.wizard = sharedState;
         JComponent topSection = this.createPrimaryPanel();
         this.addComponent(topSection, 0);
         JComponent middleSection = this.createSecondaryPanel();
         this.addComponent(middleSection, 0);
         JComponent bottomSection = this.createAdvancedPanel();
         this.addComponent(bottomSection, 0);
         // The trailing stretch takes up the spare vertical space so the sections stay at the top.
         this.addStretch(10);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Both arguments are ignored; any notification just recomputes the enabled states.
    */
   @Override
   public void handleGenericObjectListener(Object source, Object value) {
      try {
         this.updateEnabledStates();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Derives every widget's enabled state from enableCheck, firstOptionCheck, secondOptionCheck,
    * thirdOptionCheck, advancedCheck and the shared headerKey, then repopulates the channel
    * combos. A null headerKey or unbuilt channel arrays make it throw, and the exception is logged
    * by the outer catch.
    */
   protected void updateEnabledStates() {
      String sharedKey = EchoImportState.getSharedKey();

      try {
         // Depth mode holds only when the shared headerKey matches STRINGS[26] ignoring case.
         boolean depthMode = this.wizard.headerKey.equalsIgnoreCase(STRINGS[26]);
         boolean scanEnabled = this.enableCheck.isSelected();

         for(int channel = 0; channel < this.channelCount; ++channel) {
            try {
               this.channelChecks[channel].setEnabled(this.enableCheck.isSelected());
               this.channelCombos[channel].setEnabled(this.enableCheck.isSelected());
               this.channelFields[channel].setEnabled(this.enableCheck.isSelected());
               this.channelExtraFields[channel].setEnabled(this.enableCheck.isSelected());
               if (sharedKey != null) {
                  break;
               }
            } catch (Exception e) {
               throw e;
            }
         }

         this.startFreqField.setEnabled(this.enableCheck.isSelected());
         this.stopFreqField.setEnabled(this.enableCheck.isSelected());
         // The page count field depends only on secondOptionCheck and not on enableCheck.
         this.pageCountField.setEnabled(this.secondOptionCheck.isSelected());
         this.firstOptionField.setEnabled(this.firstOptionCheck.isSelected() && this.enableCheck.isSelected());
         this.secondOptionField.setEnabled(this.firstOptionCheck.isSelected() && this.enableCheck.isSelected());
         // When depth mode or scanning is off, thirdOptionCheck is also deselected, so the two
         // depth fields below turn off with it.
         if (depthMode && scanEnabled) {
            this.thirdOptionCheck.setEnabled(true);
         } else {
            this.thirdOptionCheck.setSelected(false);
            this.thirdOptionCheck.setEnabled(false);
            if (sharedKey != null) {
               this.thirdOptionCheck.setEnabled(true);
            }
         }

         // Both depth fields need depth mode and a selected third option. Example: depth mode on,
         // scanning on, box ticked gives both enabled; scanning off clears the box, so both end
         // disabled.
         this.minDepthField.setEnabled(depthMode && this.thirdOptionCheck.isSelected());
         this.maxDepthField.setEnabled(depthMode && this.thirdOptionCheck.isSelected());
         this.advancedCheck.setEnabled(scanEnabled);
         // Clearing the advanced box when scanning is off keeps the advanced fields below disabled
         // as well.
         if (!scanEnabled) {
            this.advancedCheck.setSelected(false);
         }

         this.advancedField2.setEnabled(this.advancedCheck.isSelected());
         this.advancedField1.setEnabled(this.advancedCheck.isSelected());
         ArrayList<float[]> ranges = new ArrayList<>();

         int index;
         for(index = 0; index < ranges.size(); ++index) {
            float[] range = ranges.get(index);
            if (sharedKey != null) {
               break;
            }
         }

         // Each channel combo is rebuilt from the current trace list on every state change,
         // keeping its selection where the name still exists.
         for(index = 0; index < this.channelCount; ++index) {
            this.populateFileCombo(this.channelCombos[index]);
            if (sharedKey != null || sharedKey != null) {
               return;
            }
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Every checkbox in the panel registers this listener, so any toggle reruns
    * updateEnabledStates.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         this.handleGenericObjectListener((Object)null, (Object)null);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * The initial state, with all three widgets disabled, matches what updateEnabledStates produces
    * while enableCheck is unselected.
    */
   protected JComponent createAdvancedPanel() {
      try {
         JLabel headerLabel = new JLabel(STRINGS[11]);
         headerLabel.setForeground(Color.red);
         LinearLayoutWidget panel = LinearLayoutWidget.vert(3, STRINGS[0]);
         panel.addComponent(headerLabel, 0);
         panel.addComponent(this.advancedCheck, 0);
         panel.addHorzPair(new JLabel(STRINGS[5]), 0, this.advancedField1, 10);
         panel.addHorzPair(new JLabel(STRINGS[13]), 0, this.advancedField2, 10);
         this.advancedField1.setEnabled(false);
         this.advancedField2.setEnabled(false);
         this.advancedCheck.addActionListener(this);
         this.advancedCheck.setEnabled(false);
         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * The depth widgets start disabled; updateEnabledStates enables thirdOptionCheck only in depth
    * mode with scanning on.
    */
   protected JComponent createSecondaryPanel() {
      try {
         JLabel headerLabel = new JLabel(STRINGS[14]);
         headerLabel.setForeground(Color.red);
         LinearLayoutWidget panel = LinearLayoutWidget.vert(3, STRINGS[23]);
         String description = STRINGS[32];
         panel.addComponent(headerLabel, 0);
         panel.addComponent(new JLabel(description), 0);
         panel.addComponent(this.thirdOptionCheck, 0);
         panel.addHorzPair(new JLabel(STRINGS[15]), 0, this.minDepthField, 10);
         panel.addHorzPair(new JLabel(STRINGS[21]), 0, this.maxDepthField, 10);
         this.minDepthField.setEnabled(false);
         this.maxDepthField.setEnabled(false);
         this.thirdOptionCheck.addActionListener(this);
         this.thirdOptionCheck.setEnabled(false);
         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Builds the scan section: a seven-row grid of labelled fields and boxes, then a channel grid
    * with one header row and channelCount widget rows. The channel arrays are allocated here, so
    * this must run before updateEnabledStates or applySettings touches them.
    */
   protected JComponent createPrimaryPanel() {
      String sharedKey = EchoImportState.getSharedKey();

      try {
         LinearLayoutWidget panel = LinearLayoutWidget.vert(3, STRINGS[12]);
         JLabel infoLabel = new JLabel(STRINGS[10]);
         panel.addComponent(infoLabel, 0);
         panel.addComponent(this.enableCheck, 0);
         GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
         int row = 0;
         grid.addSimple(row++, new JLabel(STRINGS[4]), this.startFreqField);
         grid.addSimple(row++, new JLabel(STRINGS[18]), this.stopFreqField);
         grid.addSimple(row++, new JLabel(" "), this.firstOptionCheck);
         grid.addSimple(row++, new JLabel(STRINGS[22]), this.firstOptionField);
         grid.addSimple(row++, new JLabel(STRINGS[33]), this.secondOptionField);
         grid.addSimple(row++, new JLabel(" "), this.secondOptionCheck);
         grid.addSimple(row++, new JLabel(STRINGS[19]), this.pageCountField);
         // pageCountField follows secondOptionCheck from the start; the other fields start
         // disabled because enableCheck starts unselected.
         this.pageCountField.setEnabled(this.secondOptionCheck.isSelected());
         this.startFreqField.setEnabled(false);
         this.stopFreqField.setEnabled(false);
         this.firstOptionField.setEnabled(false);
         this.secondOptionField.setEnabled(false);
         this.secondOptionCheck.addActionListener(this);
         this.enableCheck.addActionListener(this);
         this.firstOptionCheck.addActionListener(this);
         // Arrays are sized from channelCount at this point, and the loops below fill and address
         // them by the same index.
         this.channelChecks = new JCheckBox[this.channelCount];
         this.channelCombos = new JComboBox[this.channelCount];
         this.channelFields = new JTextField[this.channelCount];
         this.channelExtraFields = new JTextField[this.channelCount];
         this.channelGrid = panel.createGridLayoutWidget(0, STRINGS[3], 0);
         row = 0;
         // Header row 0 of the channel grid; channel rows therefore start at row 1.
         this.channelGrid.addSimple(row++, new JLabel(""), new JLabel(STRINGS[27]), new JLabel(STRINGS[30]), new JLabel(STRINGS[31]), 1, 2, 2, 2);

         int channel;
         for(channel = 0; channel < this.channelCount; ++channel) {
            this.channelChecks[channel] = new JCheckBox(STRINGS[1]);
            this.channelCombos[channel] = new JComboBox<>();
            this.channelFields[channel] = new JTextField("");
            this.channelExtraFields[channel] = new JTextField("");
            this.channelGrid.addSimple(row++, this.channelChecks[channel], this.channelCombos[channel], this.channelFields[channel], this.channelExtraFields[channel], 0, 2, 2, 2);
            if (sharedKey != null) {
               break;
            }

            if (sharedKey != null) {
               break;
            }
         }

         // Channel widgets start enabled only if enableCheck is already selected.
         for(channel = 0; channel < this.channelCount; ++channel) {
            try {
               this.channelChecks[channel].setEnabled(this.enableCheck.isSelected());
               this.channelCombos[channel].setEnabled(this.enableCheck.isSelected());
               this.channelFields[channel].setEnabled(this.enableCheck.isSelected());
               if (sharedKey != null) {
                  return this;
               }

               this.channelExtraFields[channel].setEnabled(this.enableCheck.isSelected());
            } catch (Exception e) {
               throw e;
            }

            if (sharedKey != null) {
               break;
            }
         }

         return panel;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Refills one combo with trace names from the shared echoProfile, sorted alphabetically and
    * skipping any name equal to STRINGS[9] ignoring case. If no profile is set, the combo is left
    * empty.
    */
   void populateFileCombo(JComboBox combo) {
      String sharedKey = EchoImportState.getSharedKey();

      try {
         // The selection is captured before removeAllItems, because clearing the combo discards
         // it.
         Object previousItem = combo.getSelectedItem();
         combo.removeAllItems();
         if (this.wizard.echoProfile != null) {
            // The profile's file is opened for reading the trace list and closed again at the end
            // of the method.
            this.wizard.echoProfile.openPecosRAF();
            int traceCount = this.wizard.echoProfile.getReader().getTraceCount();
            ArrayList<String> traceNames = new ArrayList<>();

            for(int trace = 0; trace < traceCount; ++trace) {
               String traceName = this.wizard.echoProfile.getReader().getTraceName(trace);
               traceNames.add(traceName);

               if (sharedKey != null) {
                  break;
               }
            }

            Collections.sort(traceNames);
            traceCount = traceNames.size();
            int selectedIndex = -1;

            for(int nameIndex = 0; nameIndex < traceCount; ++nameIndex) {
               String traceName = traceNames.get(nameIndex);
               boolean excluded = traceName.equalsIgnoreCase(STRINGS[9]);
               if (sharedKey != null) {
                  selectedIndex = excluded ? 1 : 0;
                  break;
               }

               if (!excluded) {
                  combo.addItem(traceName);
               }

               if (sharedKey != null) {
                  break;
               }
            }

            int itemCount;
            search: {
               // Looks for the previous item by text. The loop does not stop at a match, so with
               // duplicate names the last match wins. Example: previous "B" and items [A, B, C]
               // give selectedIndex 1.
               if (previousItem != null) {
                  int total = combo.getItemCount();

                  for(int itemIndex = 0; itemIndex < total; ++itemIndex) {
                     String itemText = combo.getItemAt(itemIndex).toString();
                     boolean matches = itemText.equals(previousItem);
                     if (sharedKey != null) {
                        itemCount = matches ? 1 : 0;
                        break search;
                     }

                     if (matches) {
                        selectedIndex = itemIndex;
                     }

                     if (sharedKey != null) {
                        break;
                     }
                  }
               }

               itemCount = combo.getItemCount();
            }

            // An empty combo gets no selection; otherwise the previous item is restored, or index
            // 0 is chosen when it is no longer listed.
            if (itemCount > 0) {
               if (selectedIndex >= 0) {
                  combo.setSelectedIndex(selectedIndex);
                  if (sharedKey != null) {
                     combo.setSelectedIndex(0);
                  }
               } else {
                  combo.setSelectedIndex(0);
               }
            }

            this.wizard.echoProfile.closePecosRAF();
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   @Override
   public void onEnter() {
   }

   /**
    * Returns null, so this page gives no listener of its own to the wizard.
    */
   @Override
   public GenericObjectListener getListener() {
      return null;
   }

   /**
    * Validation always succeeds, because applySettings clamps every numeric field itself.
    */
   @Override
   public boolean validatePage() {
      return true;
   }

   /**
    * Copies the page into the shared state. The options list is rebuilt from checked channel rows
    * only while scanning is enabled. In each extract call here, the second argument lies between
    * the third and the fourth.
    */
   @Override
   public void applySettings() {
      String sharedKey = EchoImportState.getSharedKey();

      try {
         settings: {
            // A failure inside the channel loop, such as an empty combo whose selected item is
            // null, is only printed. Options added before the failure stay, and the scalar
            // settings below are still written.
            try {
               this.wizard.options.clear();
               if (this.enableCheck.isSelected()) {
                  for(int channel = 0; channel < this.channelCount; ++channel) {
                     if (sharedKey != null) {
                        break settings;
                     }

                     if (this.channelChecks[channel].isSelected()) {
                        SegyImportSettings.Option option = new SegyImportSettings.Option();
                        // The option takes the combo's chosen trace name, and its two integers
                        // come from the row's two text fields.
                        option.description = this.channelCombos[channel].getSelectedItem().toString();
                        option.maxValue = Tools_Widget.extractInteger(this.channelFields[channel], 1, -999999999, 999999999);
                        option.stepValue = Tools_Widget.extractInteger(this.channelExtraFields[channel], 1, -999999999, 999999999);
                        this.wizard.options.add(option);
                     }

                     if (sharedKey != null) {
                        break;
                     }
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.wizard.useDefaults = this.secondOptionCheck.isSelected();
            // The page count is read with the bounds 2 to 50.
            this.wizard.pageCount = Tools_Widget.extractInteger(this.pageCountField, 2, 2, 50);
            this.wizard.autoDetect = this.enableCheck.isSelected();
            this.wizard.minOffset = (float)Tools_Widget.extractDouble(this.startFreqField, 2000.0D, 200.0D, 10000.0D);
            this.wizard.offsetStep = (float)Tools_Widget.extractDouble(this.stopFreqField, 4.0D, 2.0D, 8.0D);
            this.wizard.offsetMode = this.firstOptionCheck.isSelected();
            this.wizard.offsetMin = (float)Tools_Widget.extractDouble(this.firstOptionField, 0.0D, 0.0D, 50000.0D);
            this.wizard.offsetMax = (float)Tools_Widget.extractDouble(this.secondOptionField, 20000.0D, 0.0D, 510000.0D);
            this.wizard.verifyOnLoad = this.thirdOptionCheck.isSelected();
            // minTimeSpan is half the value read from maxDepthField. Example: the value 200 gives
            // 100; since the read is bounded to 40 to 1000, the result lies between 20 and 500.
            this.wizard.minTimeSpan = 0.5F * (float)Tools_Widget.extractDouble(this.maxDepthField, 200.0D, 40.0D, 1000.0D);
            // maxOffset is read from minDepthField with the bounds 800 to 10000.
            this.wizard.maxOffset = (float)Tools_Widget.extractDouble(this.minDepthField, 5000.0D, 800.0D, 10000.0D);
            this.wizard.useRefraction = this.advancedCheck.isSelected();
            this.wizard.minDistance = (float)Tools_Widget.extractDouble(this.advancedField1, 100.0D, 40.0D, 1000.0D);
         }

         // Spacing is read with the bounds 1 to 99 and written after the labelled block ends.
         this.wizard.spacingMeters = (float)Tools_Widget.extractDouble(this.advancedField2, 10.0D, 1.0D, 99.0D);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }

   /**
    * Resetting only recomputes enabled states and reloads the channel combos; field values and
    * checkbox selections are kept.
    */
   @Override
   public void reset() {
      try {
         this.updateEnabledStates();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

   }
}
