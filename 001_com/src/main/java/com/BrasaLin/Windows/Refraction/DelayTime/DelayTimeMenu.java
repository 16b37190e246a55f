/*
 * Builds a delay-time menu inside the menu bar it is given and handles every click on it. The
 * constructor adds the items in display order, and each item registers this object as its one
 * listener. actionPerformed then compares the event source against the stored item fields and
 * opens the matching dialog, or asks the shared component manager to show a component. Most item
 * texts and window titles are read by index from a label table that a static initializer fills
 * when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenu implements ActionListener {
  /**
   * Top-level menu added to the menu bar; subMenu is nested inside it and holds only actionItem.
   */
  protected JMenu mainMenu;
  protected JMenuItem settingsItem;
  protected JMenuItem advancedItem;
  protected JMenuItem picksItem;
  protected JMenuItem tracesItem;
  protected JMenu subMenu;
  protected JMenuItem actionItem;
  protected JMenuItem helpItem;
  protected JMenuItem viewItem;
  protected JMenuItem listItem;
  protected JMenuItem toolItem;
  protected JMenuItem infoItem;
  protected JMenuItem statusItem;
  protected JMenuItem preferencesItem;
  /**
   * Its checked state mirrors SharedApplicationData.j, and its text changes with that flag.
   */
  protected JCheckBoxMenuItem enabledCheckItem;
  protected RecentMenu recentMenu;
  protected JMenuItem fwiItem, upholeItem, refractionItem, calculatorItem, segyImportItem;

  /**
   * Created on the first click of viewItem and reused on later clicks, so reopening shows the same
   * dialog instance.
   */
  protected DelayTimeDialog2 traceDialog = null;
  
  /**
   * Both menus are created before the try, so mainMenu and subMenu exist even if adding items
   * fails. An exception stops the sequence at that point, and every field assigned after it stays
   * null.
   */
  public DelayTimeMenu(final JMenuBar menuBar) {
    mainMenu = new JMenu(labels[16]);
    subMenu = new JMenu(labels[15]);

    try {
      menuBar.add(mainMenu);
      picksItem = addMenuItem(mainMenu, labels[13]);
      tracesItem = addMenuItem(mainMenu, labels[9]);
      mainMenu.addSeparator();
      viewItem = addMenuItem(mainMenu, labels[11]);
      mainMenu.addSeparator();
      settingsItem = addMenuItem(mainMenu, labels[14]);
      advancedItem = addMenuItem(mainMenu, labels[24]);
      mainMenu.addSeparator();
      mainMenu.add(subMenu);
      actionItem = addMenuItem(subMenu, labels[18]);
      mainMenu.addSeparator();
      listItem = addMenuItem(mainMenu, labels[1]);
      helpItem = addMenuItem(mainMenu, labels[4]);
      mainMenu.addSeparator();
      enabledCheckItem = addCheckItem(mainMenu, labels[12]);
      recentMenu = new RecentMenu(mainMenu);
      mainMenu.addSeparator();
      toolItem = addMenuItem(mainMenu, labels[8]);
      preferencesItem = addMenuItem(mainMenu, labels[7]);
      infoItem = addMenuItem(mainMenu, labels[0]);
      statusItem = addMenuItem(mainMenu, labels[27]);
      mainMenu.addSeparator();
      // These five items use literal texts, and their handlers reuse getText() as the window
      // title.
      fwiItem = addMenuItem(mainMenu, "Full-waveform inversion");
      upholeItem = addMenuItem(mainMenu, "Uphole model");
      refractionItem = addMenuItem(mainMenu, "Refraction delay times");
      calculatorItem = addMenuItem(mainMenu, "Delay time calculator");
      segyImportItem = addMenuItem(mainMenu, "SEG-Y import");
    } catch (final Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Same pattern as addMenuItem but creates a checkbox item. If anything throws, the exception
   * goes to ExceptionMonitor and null is returned.
   */
  protected JCheckBoxMenuItem addCheckItem(final JMenu menu, final String name) {
    try {
      final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(name);
      menu.add(menuItem);
      menuItem.addActionListener(this);
      return menuItem;
    } catch (final Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  /**
   * Adds the item to the menu and registers this listener so that actionPerformed receives its
   * clicks. On an exception it reports to ExceptionMonitor and returns null.
   */
  protected JMenuItem addMenuItem(final JMenu menu, final String name) {
    try {
      final JMenuItem menuItem = new JMenuItem(name);
      menu.add(menuItem);
      menuItem.addActionListener(this);
      return menuItem;
    } catch (final Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  @Override
  public void actionPerformed(final ActionEvent evt) {
    try {
      // Fetched for every event before dispatching, including the branches that never use it.
      final IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

      // Matching is by object identity against the stored fields; a source that matches none of
      // them does nothing.
      if (evt.getSource() == viewItem) {
        if (traceDialog == null)
          traceDialog = new DelayTimeDialog2(false);

        traceDialog.open();
      }
      else if (evt.getSource() == preferencesItem)
        componentManager.showComponent(DelayTimeEditor.class.getName(), labels[3], labels[10], true);
      else if (evt.getSource() == advancedItem) {
        final DelayValueDialog dialog = new DelayValueDialog();
        dialog.display();
      }
      else if (evt.getSource() == settingsItem) {
        final DelayModeDialog dialog = new DelayModeDialog();
        dialog.display();
      }
      else if (evt.getSource() == enabledCheckItem) {
        // Inverts the shared flag and then syncs the checkbox state and text to the new value:
        // true shows labels[23], false shows labels[22].
        final boolean flag = !SharedApplicationData.j;
        SharedApplicationData.j =flag;
        enabledCheckItem.setState(SharedApplicationData.j);
        if (SharedApplicationData.j) enabledCheckItem.setText(labels[23]);
        else enabledCheckItem.setText(labels[22]);
      }
      else if (evt.getSource() == helpItem)
        componentManager.showComponent(HelpWindow.class.getName(), labels[17], labels[2], true);
      else if (evt.getSource() == actionItem)
        com.BrasaLin.Refraction.DelayTime.DelayTimeSolver.getInstance().swapDelayColumns(2, 1);
      else if (evt.getSource() == listItem)
        componentManager.showComponent(DelayTimePanel2.class.getName(), labels[25], labels[19], true);
      else if (evt.getSource() == tracesItem) {
        // A new dialog is built on each click and not kept; the Kind argument is all that
        // separates this branch from picksItem.
        new DelayTimeDialog(DelayTimeTablePanel.Kind.Traces, false);
      }
      else if (evt.getSource() == picksItem) {
        new DelayTimeDialog(DelayTimeTablePanel.Kind.Picks, false);
      }
      else if (evt.getSource() == infoItem)
        componentManager.showComponent(InfoWindow.class.getName(), labels[28], labels[21], true);
      else if (evt.getSource() == toolItem)
        componentManager.showComponent(ToolWindow.class.getName(), labels[5], labels[20], true);
      else if (evt.getSource() == statusItem)
        componentManager.showComponent(StatusWindow.class.getName(), labels[26], labels[6], true);
      else if (evt.getSource() == fwiItem)
        componentManager.showComponent(com.BrasaLin.Windows.Refraction.FWI.FwiPanel.class.getName(), fwiItem.getText(), null, true);
      else if (evt.getSource() == upholeItem)
        componentManager.showComponent(com.BrasaLin.Windows.Refraction.Uphole.RefractionUpholePane.class.getName(), upholeItem.getText(), null, true);
      else if (evt.getSource() == refractionItem)
        new RefractionDelayTimeDialog(true, true, true).showDialog();
      else if (evt.getSource() == calculatorItem)
        componentManager.showComponent(DelayTimeCalculator.class.getName(), calculatorItem.getText(), null, true);
      else if (evt.getSource() == segyImportItem) {
        final com.BrasaLin.Windows.Refraction.SegyImportDialog dialog = new com.BrasaLin.Windows.Refraction.SegyImportDialog();
        dialog.showDialog();
        // Files are imported only when the dialog reports confirmation after showDialog returns.
        if (dialog.confirmed) dialog.importFiles();
      }
    } catch (final Exception ex) {
      // Any exception from a handler is passed to ExceptionMonitor instead of reaching the Swing
      // event thread.
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Holds 29 entries; callers use indexes 0 through 28.
   */
  private static final String[] labels;

  static {
    // Decodes the label table from two length-prefixed blocks, each with its own key.
    String[] a = new String[29];
    // i is the next output slot. j is the read position in text and starts at -1 because every
    // read pre-increments it.
    int i = 0;
    int j = -1;
    char[] chars;
    String text = new String("");
    int length = text.length();
    // mask holds the length of the entry about to be read; the first entry of the first block is
    // 28 chars long.
    char mask = 28;
    int key = 125;
    // substring(++j, j + mask) reads mask chars starting just after j. For example, j = -1 and
    // mask = 28 gives substring(0, 28).
    String string = length == 0 ? null : text.substring(++j, j + mask);
    int length2;
    // -1 while reading the first block; set to 0 once the second block is loaded, which lets the
    // loop stop at the end of that block.
    int mask2 = -1;
    while (string != null) {
      chars = string.toCharArray();
      length2 = chars.length;
      for (int k = 0; length2 > k; k++) {
        char c = chars[k];
        // The position modulo 7 chooses one of seven constants, each XORed with the block key, so
        // the pattern repeats every seven chars. For example, k = 8 falls in case 1 and uses key ^
        // 76.
        switch (k % 7) {
        case 0:
          c ^= key ^ 64;
          break;
        case 1:
          c ^= key ^ 76;
          break;
        case 2:
          c ^= key ^ 91;
          break;
        case 3:
          c ^= key ^ 124;
          break;
        case 4:
          c ^= key ^ 27;
          break;
        case 5:
          c ^= key ^ 15;
          break;
        default:
          c ^= key ^ 2;
          break;
        }
        chars[k] = c;
      }
      String strX = new String(chars).intern();
      a[i++] = strX;
      // j moves to the char just past the entry, which stores the next entry's length. Past the
      // end of the block, the loop either stops (second block finished) or loads the second block
      // with key 94 and a first length of 26.
      if ((j += mask) < length)
        mask = text.charAt(j);
      else if (mask2 == 0)
        break;
      else {
        text = new String("");
        length = text.length();
        mask = 26;
        j = -1;
        key = 94;
        mask2 = 0;
      }
      // The next entry begins one char after its length char.
      string = text.substring(++j, j + mask);
    }
    labels = a;
  }

}
