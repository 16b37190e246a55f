/*
 * Runs a modal Swing dialog that batch-processes the files of one directory with the Segy class.
 * The user picks input and output directories, a size value and a windowed option. Convert walks
 * the input files, skips those without one of four suffixes or that Segy rejects, and writes
 * compressed output under the same name in the output directory. Check walks the input files and
 * calls changeSampleInterval(4000) on each one Segy accepts. RuntimeFlags.isActive() is read at
 * the start of each routine and decides whether the loops go past the first file and which outputs
 * are written.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Handles its own button clicks; the generic-object callback does nothing.
 */
public class SegyConversionDialog extends JDialog
  implements ActionListener, GenericObjectListener.Listener
{
  protected FileChooserWidget inputDirField;
  protected FileChooserWidget outputDirField;
  protected JTextField sizeField;
  protected JLabel statusLabel;
  protected JButton convertButton;
  protected JButton cancelButton;
  protected JButton checkButton;
  protected JCheckBox windowedCheckBox;
  protected boolean refractionFlag;
  /**
   * Text table, filled once by the static block and read by position for labels, status messages
   * and file-name suffixes.
   */
  private static final String[] STRINGS;

  // Decodes the dialog's string table
  static
  {
    // Slots are filled in order: each chunk's length comes from the char just before it, and each
    // decoded chunk takes the next slot.
    String[] decoded = new String[23];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001e';
    int pos = -1;
    outer: while (true)
    {
      if (packedLength == 0) { STRINGS = decoded; break outer; }
      int key = 90;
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
                // The first source is used up, so the loop switches to the second source with a
                // new chunk length; stage becomes 0, so chunks from then on take the case 0 path.
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0010';
                pos = -1;
                break;
            }
            key = 40;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 56;
              break;
            case 1:
              mask = 8;
              break;
            case 2:
              mask = 121;
              break;
            case 3:
              mask = 32;
              break;
            case 4:
              mask = 24;
              break;
            case 5:
              mask = 101;
              break;
            default:
              mask = 8;
              break;
          }
          // Each char is XORed with key ^ mask, and the mask cycles every seven chars; for
          // example, index 9 gives 9 % 7 = 2, so mask 121, and with key 90 the char is XORed with
          // 35.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  public SegyConversionDialog()
  {
    String[] arrayOfString = STRINGS;

    this.sizeField = new JTextField(arrayOfString[8]);

    this.statusLabel = new JLabel("");

    this.windowedCheckBox = new JCheckBox(arrayOfString[3]);
    try
    {
      this.inputDirField = new FileChooserWidget(true, 3, arrayOfString[2], this);

      this.outputDirField = new FileChooserWidget(true, 3, arrayOfString[21], this);

      LinearLayoutWidget localLinearLayoutWidget = LinearLayoutWidget.vert(0, null);
      localLinearLayoutWidget.addComponent(this.inputDirField, 0);
      localLinearLayoutWidget.addComponent(this.outputDirField, 0);

      GridLayoutWidget grid = localLinearLayoutWidget.createGridLayoutWidget(3, arrayOfString[18], 0);
      grid.addSimple(0, new JLabel(arrayOfString[11]), this.sizeField);

      this.refractionFlag = com.BrasaLin.Refraction.RefractionSession2.getInstance().isRefractionActive();

      LinearLayoutWidget localLinearLayoutWidget1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      this.convertButton = localLinearLayoutWidget1.createButton(arrayOfString[7], this, 0);
      this.cancelButton = localLinearLayoutWidget1.createButton(arrayOfString[19], this, 0);
      this.checkButton = localLinearLayoutWidget1.createButton(arrayOfString[6], this, 0);
      localLinearLayoutWidget1.addComponent(this.statusLabel, 10);
      localLinearLayoutWidget1.addComponent(this.windowedCheckBox, 0);

      getContentPane().add(localLinearLayoutWidget, arrayOfString[10]);
      getContentPane().add(localLinearLayoutWidget1, arrayOfString[20]);

      // setVisible(true) on an application-modal dialog blocks until the dialog closes, so the
      // constructor itself runs the whole dialog and requestFocus follows the close.
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      pack();
      // Keeps the height that pack() computed and fixes the width at 850 pixels.
      setSize(850, getSize().height);
      setTitle(arrayOfString[9]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
    }
  }

  public void handleGenericObjectListener(Object paramObject1, Object paramObject2)
  {
  }

  /**
   * Converts one file name from the input directory; failures go to ExceptionMonitor and are not
   * shown in the status label.
   */
  protected void convertFile(String fileName)
  {
    boolean bool = RuntimeFlags.isActive();
    try
    {
      // Files whose names end in none of the four suffixes are skipped silently.
      boolean hasExtension = fileName.endsWith(STRINGS[14])
        || fileName.endsWith(STRINGS[5])
        || fileName.endsWith(STRINGS[22])
        || fileName.endsWith(STRINGS[16]);
      if (!hasExtension)
        return;

      int size = Tools_Widget.extractInteger(this.sizeField, 100, 10, 100000);

      String inputPath = this.inputDirField.getPath();
      String outputPath = this.outputDirField.getPath();
      inputPath = inputPath + "" + fileName;
      // The output file keeps the input file's name, so different input names never map to the
      // same output.
      outputPath = outputPath + "" + fileName;

      Segy localSegy = new Segy();
      localSegy.setFileName(inputPath);

      // Files Segy rejects are skipped with no message.
      if (!localSegy.isFileOK())
        return;
      String str3;
      // When windowed, suffix 13 is appended to the output name. If the flag is active, only the
      // windowed output is written. Otherwise the code falls through and also writes the plain
      // compressed version to the same suffixed path.
      if (this.windowedCheckBox.isSelected())
      {
        str3 = "";
        if (outputPath.endsWith(STRINGS[1]))
        {
          str3 = outputPath.substring(0, outputPath.length() - STRINGS[17].length());
        }
        outputPath = outputPath + STRINGS[13];

        localSegy.outputWindowedCompression(outputPath, size);
        if (bool)
          return;
      }

      localSegy.outputCompressedVersion(outputPath, size);
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
    }
  }

  /**
   * Returns false, which keeps the dialog open, when a directory is missing or both paths are
   * equal ignoring case. Returns true after a full run, including an empty directory.
   */
  public boolean convertDirectory()
  {
    boolean bool = RuntimeFlags.isActive();
    try
    {
      String str1 = this.inputDirField.getPath();
      String str2 = this.outputDirField.getPath();
      // Red is set before validation so that every failure message shows in red; blue is used for
      // progress.
      this.statusLabel.setForeground(Color.RED);

      if (!Tools_FileSystem.exists_path(str1))
      {
        this.statusLabel.setText(STRINGS[12]);
        return false;
      }
      if (!Tools_FileSystem.exists_path(str2))
      {
        this.statusLabel.setText(STRINGS[4]);
        return false;
      }
      if (str2.equalsIgnoreCase(str1))
      {
        this.statusLabel.setText(STRINGS[15]);
        return false;
      }

      this.statusLabel.setForeground(Color.BLUE);
      this.statusLabel.setText("");
      // paintImmediately is needed because the loop runs on the event thread; without it the label
      // would not repaint until the whole run finished.
      this.statusLabel.paintImmediately(0, 0, 1000, 30);

      ArrayList<String> localArrayList = Tools_FileSystem.files(str1, false, false);

      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        String str3 = (String)localIterator.next();

        this.statusLabel.setText(str3);
        this.statusLabel.paintImmediately(0, 0, 1000, 30);

        convertFile(str3);
        // With the flag inactive, only the first listed file is processed before success is
        // reported.
        if (!bool)
        {
          return true;
        }
      }
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
      return false;
    }
    return true;
  }

  /**
   * Only the input directory is checked here, and the output field is ignored. Unlike convertFile,
   * the full path is built here by joining directory and name.
   */
  public boolean checkFiles()
  {
    boolean bool = RuntimeFlags.isActive();
    try
    {
      String str1 = this.inputDirField.getPath();
      this.statusLabel.setForeground(Color.RED);

      if (!Tools_FileSystem.exists_path(str1))
      {
        this.statusLabel.setText(STRINGS[0]);
        return false;
      }

      this.statusLabel.setForeground(Color.BLUE);
      this.statusLabel.setText("");
      this.statusLabel.paintImmediately(0, 0, 1000, 30);

      ArrayList<String> localArrayList = Tools_FileSystem.files(str1, false, false);

      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        String str2 = (String)localIterator.next();
        str2 = str1 + "" + str2;

        this.statusLabel.setText(str2);
        this.statusLabel.paintImmediately(0, 0, 1000, 30);

        Segy localSegy = new Segy();
        boolean bool1 = false;
        localSegy.setFileName(str2);
        bool1 = localSegy.isFileOK();

        // With the flag inactive, the result for the first file alone is returned, and no sample
        // interval is changed.
        if (!bool)
        {
          return bool1;
        }

        if (bool1)
        {
          // Only files Segy accepts get the 4000 sample interval; rejected files are passed over
          // without a message.
          localSegy.changeSampleInterval(4000);
        }
        if (!bool)
          return true;
      }
    }
    catch (Exception localException)
    {
      ExceptionMonitor.add(localException);
      return false;
    }
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    try
    {
      if (paramActionEvent.getSource() == this.checkButton)
      {
        // Check never closes the dialog, whatever it returns.
        checkFiles();
        return;
      }
      if (paramActionEvent.getSource() == this.convertButton)
      {
        boolean bool = convertDirectory();
        // A false result leaves the dialog open so the red status message stays visible.
        if (!bool)
          return;
        dispose();
      }
      // Reached after a successful convert too; the source cannot match cancel then, so dispose
      // runs only once.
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
}
