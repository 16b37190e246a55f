/*
 * Builds a tab panel split side by side: one side holds a file chooser and a run button above a
 * stretch, the other an empty vertical layout, and both have their font size changed by -2.
 * Selection events from the chooser and clicks on the run button both go to handleCommand.
 * handleCommand tests how the selected path ends against two label suffixes and consults two
 * overridable hooks. A static array of refraction sessions is shared by all instances through
 * setShots and getShots, and every step logs exceptions to ExceptionMonitor instead of throwing
 * them.
 */
package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetSplitPane
  extends JSplitPane
  implements ActionListener, GenericObjectListener.Listener, TabContent
{
  protected FileChooserWidget grid;
  protected JButton runButton;
  /**
   * Static, so one array is shared by every instance and by any caller of setShots or getShots; it
   * stays null until setShots is called.
   */
  private static RefractionSession2[] shots = null;
  
  @Override
  public String getTitle()
  {
    return labels[1];
  }
  
  @Override
  public String getSubtitle()
  {
    return labels[2];
  }
  
  @Override
  public String getDescription2()
  {
    return labels[4];
  }
  
  @Override
  public boolean isTabEnabled()
  {
    // Returning false reports this tab as disabled to whatever reads it through TabContent.
    return false;
  }
  
  public SpreadsheetSplitPane()
  {
    // The value 1 is JSplitPane.HORIZONTAL_SPLIT, so the pane from buildTopPane sits on the left
    // and the one from buildBottomPane on the right, side by side.
    super(1);
    try
    {
      // If a builder fails, it logs the error and returns null, and the split pane is given that
      // null side.
      setLeftComponent(buildTopPane());
      setRightComponent(buildBottomPane());
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected JComponent buildTopPane()
  {
    try
    {
      LinearLayoutWidget top = LinearLayoutWidget.vert(0, null);
      
      // Passing this registers the panel as the chooser's listener, so chooser events reach
      // handleGenericObjectListener.
      this.grid = new FileChooserWidget(false, false, 0, labels[6], this);
      top.addComponent(this.grid, 0);
      
      this.runButton = top.createButton(labels[5], this, 0);
      
      // The stretch takes up spare height, so the chooser and button stay packed at the top.
      top.addStretch(10);
      Tools_FontChanger.changeSizeOfFont(top, -2, null, true);
      
      return top;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  protected JComponent buildBottomPane()
  {
    try
    {
      LinearLayoutWidget bot = LinearLayoutWidget.vert(0, null);
      
      Tools_FontChanger.changeSizeOfFont(bot, -2, null, true);
      
      return bot;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  /**
   * Overridable hook whose result handleCommand uses for paths ending in labels[3]; a subclass can
   * override it to change that outcome.
   */
  public boolean shouldRefreshOnLoad()
  {
    return true;
  }
  
  /**
   * Overridable hook whose result handleCommand uses for paths ending in labels[0].
   */
  public boolean isEnabledForRun()
  {
    return true;
  }
  
  public void handleCommand()
  {
    try
    {
      // A null path throws at the first endsWith call below, and the catch only logs it.
      String thePath = this.grid.getSelectedPath();
      
      boolean enableLoad = false;
      boolean enableRun = false;
      if (thePath.endsWith(labels[3])) {
        enableLoad = shouldRefreshOnLoad();
      }
      if (thePath.endsWith(labels[0])) {
        enableRun = isEnabledForRun();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public void handleGenericObjectListener(Object object, Object message)
  {
    try
    {
      // Events from any other source are ignored, and message is never read.
      if (object != this.grid) {
        return;
      }
      handleCommand();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // Only the run button is handled here; the chooser reaches handleCommand through
      // handleGenericObjectListener instead.
      if (event.getSource() != this.runButton) {
        return;
      }
      handleCommand();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public static void setShots(RefractionSession2[] shts)
  {
    shots = shts;
  }
  
  public static RefractionSession2[] getShots()
  {
    return shots;
  }
  
  private static final String[] labels;
  
  // Decodes the label table: each segment is XORed with a running key and a 7-entry mask.
  static
  {
    String key = "";
    String[] array = new String[7];
    int arrayIndex = 0;
    
    int len = key.length();
    int keyLen = 4;
    int charPairIndex = -1;
    int keyChar = 43;
    boolean secondPart = false;
    // Each segment's length comes from the key character that follows the previous segment. When
    // the first key runs out, the loop restarts once on a second key with its own length and key
    // values, and the next time it runs out the loop ends.
    for (;len > 0;)
    {
      charPairIndex++;
      char[] chars = key.substring(charPairIndex, charPairIndex + keyLen).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 43;
          break;
        case 1: 
          mask = 94;
          break;
        case 2: 
          mask = 2;
          break;
        case 3: 
          mask = 6;
          break;
        case 4: 
          mask = 21;
          break;
        case 5: 
          mask = 67;
          break;
        default: 
          mask = 39;
          break;
        }
        chars[index] = ((char)(chars[index] ^ (keyChar ^ mask)));
      }
      array[(arrayIndex++)] = new String(chars).intern();
      if ((charPairIndex += keyLen) < len)
      {
        keyLen = key.charAt(charPairIndex);
      }
      else if (!secondPart)
      {
        key = "";
        len = key.length();
        keyLen = 20;
        charPairIndex = -1;
        keyChar = 20;
        secondPart = true;
      }
      else
      {
        break;
      }
    }
    labels = array;
  }
}
