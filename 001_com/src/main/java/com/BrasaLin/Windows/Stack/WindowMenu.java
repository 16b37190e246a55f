/*
 * Builds one menu in the application's menu bar and serves as the action listener for every item
 * it adds. Most items open a panel through the shared component manager, keyed by the panel's
 * class name. Others open a volume project, list volume data for stacking, start a wave-equation
 * migration, run an AVO export and import, or write shot ensembles from the current refraction
 * session to a file. actionPerformed picks the branch by comparing the event source with each
 * stored item, and failures are sent to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewWindow;
import com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticPanel;
import com.BrasaLin.Windows.Volume.VolumeInterpolationWidget;
import com.BrasaLin.AVO.AvoProject;
import com.BrasaLin.Job.JobPanel;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeManager;
import com.BrasaLin.WaveEquation.WaveEquationMigration;
import com.BrasaLin.Windows.ConvertedWave.ProjectNameDialog;
import com.BrasaLin.Windows.Shear.ShearAnalysisPanel;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Windows.Volume.Stack.StackPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class WindowMenu
  implements ActionListener
{
  protected JMenu menu;
  protected JMenuItem settingsItem;
  protected JMenuItem optionsItem;
  protected JMenuItem utilityItem;
  protected JMenuItem syntheticItem;
  protected JMenuItem lwrsItem;
  protected JMenuItem volumeItem;
  protected JMenuItem ensembleItem;
  protected JMenuItem exportItem;
  protected JMenuItem closeItem;
  protected JMenuItem volumeImportItem, shearItem, convertedWaveItem, migrationItem, avoItem, jobItem, volumeStackItem;
  protected WaveEquationMigration migration;
  
  public WindowMenu(JMenuBar menuBar)
  {
    // The menu is created outside the try, so menu is set even if adding the items fails part way.
    this.menu = new JMenu(labels[15]);
    try
    {
      menuBar.add(this.menu);
      
      // The order of these calls fixes the order of the items in the menu, with the separator
      // after the first two.
      this.settingsItem = addItem(this.menu, labels[4]);
      this.optionsItem = addItem(this.menu, labels[17]);
      
      this.menu.addSeparator();
      
      this.ensembleItem = addItem(this.menu, labels[5]);
      this.lwrsItem = addItem(this.menu, labels[11]);
      this.volumeItem = addItem(this.menu, labels[8]);
      this.syntheticItem = addItem(this.menu, labels[7]);
      this.exportItem = addItem(this.menu, "Export shots");
      this.closeItem = addItem(this.menu, "Close");
      this.volumeImportItem = addItem(this.menu, "Volume SEG-Y import");
      this.shearItem = addItem(this.menu, "Shear-wave analysis");
      this.convertedWaveItem = addItem(this.menu, "Converted-wave project");
      this.migrationItem = addItem(this.menu, "Wave-equation migration");
      this.avoItem = addItem(this.menu, "AVO project");
      this.jobItem = addItem(this.menu, "Compute jobs");
      this.volumeStackItem = addItem(this.menu, "Volume stack");
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected JMenuItem addItem(JMenu menu, String title)
  {
    try
    {
      // Registering this routes each item's clicks to actionPerformed; if this fails, null is
      // returned and the caller's field stays null.
      JMenuItem item = new JMenuItem(title);
      menu.add(item);
      item.addActionListener(this);
      return item;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  protected void failWithError()
    throws Exception
  {
    try
    {
      // The exception is caught and logged right here, so despite the throws clause no exception
      // reaches the caller.
      throw new Exception(labels[19]);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  protected void exportShots()
  {
    // Read once before the loop; it decides whether more than the first shot is written.
    boolean batchMode = StackWidget.isBatchMode();
    try
    {
      String xtFileName = Tools_Chooser.getFileName();
      Table_Abstract shotTable = RefractionSession2.getSession().shotTable();
      // The column is found by name, and its value in each row is used as the shot number passed
      // to ensemble_Shot.
      int idxTraceCount = shotTable.column_indexOfColumn(labels[14]);
      
      // The first row's shot is loaded only to size the writer: the sample count of its first
      // trace sets the trace length for the whole file. An empty table throws here, and nothing is
      // written.
      int shot1 = shotTable.getInt(0, idxTraceCount);
      Ensemble ens = new Ensemble();
      RefractionSession2.getSession().ensemble_Shot(ens, shot1, true);
      EnsembleTrace trc = ens.trace(0);
      int samples = trc.data().length();
      
      // At most 100 rows are exported: a table of 250 rows gives total 100, and one of 40 rows
      // gives 40.
      int total = Math.min(100, shotTable.row_count());
      XtGeoWriter writer = new XtGeoWriter(xtFileName, samples);
      // total is passed so the writer knows in advance how many ensembles will be indexed.
      writer.enableTraceIndex(labels[2], labels[6], total);
      for (int i = 0; i < total; i++) {
        try
        {
          shot1 = shotTable.getInt(i, idxTraceCount);
          RefractionSession2.getSession().ensemble_Shot(ens, shot1, true);
          writer.writeEnsemble(ens, shot1, -9999, -9999);
          // The second value printed is row_count, not total, so with 250 rows it stays 250 while
          // i runs only up to 99.
          System.out.println(String.format(labels[3], new Object[] { Integer.valueOf(i), Integer.valueOf(shotTable.row_count()) }));
          // Outside batch mode the method returns after the first shot is written, and writeHeader
          // is not reached.
          if (!batchMode) {
            return;
          }
        }
        catch (Exception ex)
        {
          // wrapException returns the same exception, so one failing shot ends the whole loop at
          // the outer catch and writeHeader is skipped.
          throw wrapException(ex);
        }
      }
      // Reached only in batch mode, after every one of the total shots has been written.
      writer.writeHeader();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Empty hook run by the Close item; a subclass can override it.
   */
  protected void onClose() {}
  
  private static Exception wrapException(Exception ex)
  {
    return ex;
  }
  
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      // Fetched first because most branches below open a panel through it.
      IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
      if (this.closeItem == event.getSource())
      {
        onClose();
        return;
      }
      if (this.exportItem == event.getSource())
      {
        exportShots();
        return;
      }
      if (event.getSource() == this.volumeItem)
      {
        componentManager.showComponent(VolumeInterpolationWidget.class.getName(), labels[8], labels[0], true);
        return;
      }
      if (event.getSource() == this.lwrsItem)
      {
        componentManager.showComponent(VelocityAnalysisPanel.class.getName(), labels[11], labels[10], true);
        return;
      }
      if (event.getSource() == this.ensembleItem)
      {
        componentManager.showComponent(EnsembleViewWindow.class.getName(), labels[18], labels[9], true);
        return;
      }
      if (event.getSource() == this.optionsItem)
      {
        componentManager.showComponent(AboutWindow.class.getName(), labels[20], labels[12], true);
        return;
      }
      if (event.getSource() == this.settingsItem)
      {
        componentManager.showComponent(StackControlPanel.class.getName(), labels[1], labels[16], true);
        return;
      }
      if (event.getSource() == this.syntheticItem)
      {
        componentManager.showComponent(SyntheticPanel.class.getName(), labels[7], labels[13], true);
        return;
      }
      if (event.getSource() == this.volumeImportItem)
      {
        // The import dialog is shown only after a project folder has been chosen and opened;
        // cancelling the chooser ends the handler.
        if (!openVolumeProject(this.volumeImportItem.getText()))
          return;
        new SegyImportDialog().display();
        return;
      }
      if (event.getSource() == this.volumeStackItem)
      {
        // A project is opened only when no data directory is set yet; if that chooser is
        // cancelled, the handler returns.
        if (VolumeManager.getInstance().getDataDirectory() == null && !openVolumeProject(this.volumeStackItem.getText()))
          return;
        // The entries of the data directory are offered as choices, and the chosen name, if there
        // is one, becomes a VolumeData for a new StackPanel.
        Object name = JOptionPane.showInputDialog(null, this.volumeStackItem.getText(), null, JOptionPane.QUESTION_MESSAGE, null, new File(VolumeManager.getInstance().getDataDirectory()).list(), null);
        if (name != null)
          componentManager.showComponent(new StackPanel(new VolumeData(name.toString())), this.volumeStackItem.getText(), null);
      }
      // This check and the ones after it do not return, so the source is still compared with the
      // remaining items, but each event source matches only its own item.
      if (event.getSource() == this.jobItem)
        componentManager.showComponent(JobPanel.class.getName(), this.jobItem.getText(), null, true);
      if (event.getSource() == this.shearItem)
        componentManager.showComponent(ShearAnalysisPanel.class.getName(), this.shearItem.getText(), null, true);
      if (event.getSource() == this.convertedWaveItem)
        new ProjectNameDialog();
      if (event.getSource() == this.migrationItem)
      {
        // A new migration is created on each click and kept in the field; shot 0 of the current
        // session fills its gather ensemble before migrate runs.
        this.migration = new WaveEquationMigration();
        RefractionSession2.getSession().ensemble_Shot(this.migration.getGatherEnsemble(), 0, true);
        this.migration.migrate();
      }
      if (event.getSource() == this.avoItem)
      {
        // The chooser starts at the AVO project path, and only the last name part of the chosen
        // folder is passed to openProject.
        String folder = Tools_Chooser.getDirectory(this.avoItem.getText(), SharedApplicationData.avoProjectPath());
        if (folder == null)
          return;
        AvoProject.getInstance().openProject(new File(folder).getName());
        AvoProject.getInstance().runExportAndImport();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  /** Opens the volume project of the folder chosen; false when none is chosen. */
  protected boolean openVolumeProject(String title) throws Exception
  {
    String folder = Tools_Chooser.getDirectory(title);
    if (folder == null)
      return false;
    // The manager gets the folder's last name part and the full path with a separator added, so
    // /data/vol1 gives vol1 and /data/vol1/ on a Unix-style system.
    VolumeManager.getInstance().open(new File(folder).getName(), folder + File.separator);
    return true;
  }
  
  private static final String[] labels;
  
  // Decodes the label table: each segment is XORed with a running key and a 7-entry mask.
  static
  {
    String key = "";
    String[] array = new String[21];
    int arrayIndex = 0;
    
    int len = key.length();
    int keyLen = 9;
    int charPairIndex = -1;
    int keyChar = 95;
    boolean secondPart = false;
    // Each segment's length comes from the key character after the previous segment. When the
    // first key runs out, the loop restarts once on a second key with its own length and key
    // values, and the next time it runs out the loop ends.
    for (;;)
    {
        if (len == 0) break;
      charPairIndex++;
      char[] chars = key.substring(charPairIndex, charPairIndex + keyLen).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 94;
          break;
        case 1: 
          mask = 82;
          break;
        case 2: 
          mask = 86;
          break;
        case 3: 
          mask = 33;
          break;
        case 4: 
          mask = 75;
          break;
        case 5: 
          mask = 62;
          break;
        default: 
          mask = 115;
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
        keyLen = 16;
        charPairIndex = -1;
        keyChar = 11;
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
