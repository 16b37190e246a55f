/*
 * Shows a modal dialog where the user picks files, lists each one that a Segy object reports as OK
 * in a table with a derived name and trace count, and enables OK only when no name clashes with an
 * existing project path and an output folder is chosen. The constructor builds the layout and then
 * calls setVisible(true), which blocks until OK or Cancel disposes the dialog, so callers read
 * accepted and the getters after construction returns. selectedFiles holds the chosen paths, and
 * loadSegyFiles rebuilds the whole table from it after every change. updateStatus then recomputes
 * each row's status and the OK button. Errors in each handler go to ExceptionMonitor rather than
 * being thrown.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.TitledPanel;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//------------------------------------------------------------------------------------------------//
public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
  /**
   * Becomes true only when OK is pressed; Cancel and closing the window leave it false, so callers
   * check it after the constructor returns.
   */
  public boolean accepted = false;
  protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
  protected JButton okButton;
  protected JButton cancelButton;
  protected JCheckBox cleanNameCheckBox;
  protected FileChooserWidget fileChooser;
  protected JButton addButton;
  protected JButton clearButton;
  protected JButton removeButton;
  protected Table_Abstract table;
  protected TableModelAdapter tableModel;
  /**
   * Column indices returned by column_append in the constructor, appended in the order path, name,
   * trace count, status; all table reads and writes go through these.
   */
  protected int pathColumn;
  protected int nameColumn;
  protected int statusColumn;
  protected int traceCountColumn;
  protected JTable fileTable;
  protected JCheckBox optionCheckBox;
  protected JTextField limitField;
  protected TitledPanel primaryWidget;
  protected RadioChoicePanel secondaryWidget;
  protected ActionManager pendingAction;
  /**
   * Paths the user has added. loadSegyFiles drops entries it cannot read, so after each rebuild
   * entry i matches table row i, which the Remove handler relies on.
   */
  protected ArrayList<String> selectedFiles;

  /**
   * UI labels looked up by position, filled once by the static initializer below; the constructor
   * and handlers use indices up to 24 of its 25 slots.
   */
  static private final String[] strings;
  static {
    String[] strs = new String[25];
    // Each character is XORed with key ^ mask[k % 7], so the mask repeats every seven characters
    // within a chunk while the key differs per pass.
    int[] mask = { 49, 11, 11, 103, 36, 51, 9 };
    int n = 0;
    String packed = "";
    // Length of the first chunk; each later chunk length is read as the char value that follows
    // the previous chunk.
    int chunkLength = 4;
    int key = 92;
    // two packed tables, each a sequence of chunks whose lengths are stored between them
    for (int pass = 0; pass < 2; ++pass) {
      // The second pass switches to its own table, first chunk length and key, and keeps appending
      // to strs at n.
      if (pass == 1) {
        packed = "";
        chunkLength = 15;
        key = 25;
      }
      int length = packed.length();
      int index = -1;
      // Walk: index starts at -1, so the first ++index gives 0; with chunkLength 4 the chunk is
      // chars 0..3, index moves to 4, charAt(4) is the next length, and the next ++index skips
      // that length char so the chunk starts at 5.
      while (packed.length() > 0) {
        ++index;
        char[] chars = packed.substring(index, index + chunkLength).toCharArray();
        for (int k = 0; k < chars.length; ++k) {
          chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
        }
        strs[n++] = new String(chars).intern();
        index += chunkLength;
        // Stops once index reaches the end of the table, before reading a length char that isn't
        // there.
        if (index >= length) break;
        chunkLength = packed.charAt(index);
      }
    }
    strings = strs;
  }

  //--------------------------------------------------------------------------------------------//
  public boolean isOptionChecked() {
    return this.optionCheckBox.isSelected();
  }

  //--------------------------------------------------------------------------------------------//
  public int getLimitValue() {
    // Parses the current text of limitField on every call through Tools_Widget.extractInteger,
    // with the three constants passed as given; nothing is cached.
    return Tools_Widget.extractInteger(this.limitField,1000, 100, 10000);
  }

  //--------------------------------------------------------------------------------------------//
  public TitledPanel getPrimaryWidget() {
    return this.primaryWidget;
  }

  //--------------------------------------------------------------------------------------------//
  public RadioChoicePanel getSecondaryWidget() {
    return this.secondaryWidget;
  }

  //--------------------------------------------------------------------------------------------//
  public String getChosenFolder() {
    // updateStatus treats an empty result here as no folder chosen.
    return this.fileChooser.getSelectedPath();
  }

  //--------------------------------------------------------------------------------------------//
  public Table_Abstract getTable() {
    return this.table;
  }

  //--------------------------------------------------------------------------------------------//
  public SegyImportDialog() {
    super();

    this.okButton = new JButton(strings[22]);
    this.cancelButton = new JButton(strings[5]);

    this.cleanNameCheckBox = new JCheckBox(strings[10]);

    this.table = new Table_Memory();
    this.fileTable = new JTable();
    this.optionCheckBox = new JCheckBox(strings[14]);
    this.limitField = new JTextField(strings[0]);
    this.primaryWidget = new TitledPanel(3, strings[24]);
    this.secondaryWidget = new RadioChoicePanel(3);

    pendingAction = null;
    this.selectedFiles = new ArrayList<String>();

    try {
      this.getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget v = LinearLayoutWidget.vert(3, null);
      LinearLayoutWidget h0 = v.createHorizontal(3, null, 0);
      this.addButton = h0.createButton(strings[6], this, 0);
      this.clearButton = h0.createButton(strings[15], this, 0);
      this.removeButton = h0.createButton(strings[7], this, 0);
      h0.addStretch(10);
      h0.addComponent(this.cleanNameCheckBox, 0);
      // Toggling this checkbox reruns loadSegyFiles so every name is rebuilt with or without
      // cleaning.
      this.cleanNameCheckBox.addActionListener(this);

      pathColumn = table.column_append(strings[17], DataType.Text);
      nameColumn = table.column_append(strings[16], DataType.Text);
      traceCountColumn = table.column_append(strings[12], DataType.Int);
      statusColumn = table.column_append(strings[20], DataType.Text);

      this.tableModel = new TableModelAdapter(table);
      this.fileTable.setModel(tableModel);
      v.addComponent(new JScrollPane(fileTable), 10);

      // This dialog is passed to the chooser, so folder changes can reach
      // handleGenericObjectListener and refresh the status.
      this.fileChooser = new FileChooserWidget(false, false, 3, strings[23], this);
      v.addComponent(fileChooser, 0);

      LinearLayoutWidget h3 = v.createHorizontal(3, null, 0);
      h3.addComponent(this.primaryWidget, 10);
      h3.addComponent(this.secondaryWidget, 10);

      v.addComponent(createOptionsPanel(), 0);

      LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttons.addComponent(this.okButton, 0);
      buttons.addComponent(this.cancelButton, 0);
      this.okButton.addActionListener(this);
      this.cancelButton.addActionListener(this);
      buttons.addComponent(this.statusLabel, 100);

      this.getContentPane().add(v, strings[4]);
      this.getContentPane().add(buttons, strings[21]);

      // Application-modal, so setVisible(true) below blocks the calling thread until dispose is
      // called from OK or Cancel.
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      // Closing the window only hides it and leaves accepted false.
      this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

      this.setSize(850,600);
      this.setTitle(strings[18]);

      // Sets the initial OK state and message before the dialog is shown.
      this.updateStatus();

      this.setLocationRelativeTo(null);

      this.fillNameColumn();
      this.setVisible(true);
      this.requestFocus();
    } catch(Exception e) {
      // A failure during construction is reported, and the dialog stays as far as it was built.
      ExceptionMonitor.add(e);
    }
  }

  //--------------------------------------------------------------------------------------------//
  protected JComponent createOptionsPanel() {
    try {
      LinearLayoutWidget panel = LinearLayoutWidget.vert(3, strings[19]);

      panel.addComponent(new JLabel(strings[8]), 0);
      panel.addComponent(this.optionCheckBox, 0);
      panel.addHorzPair(new JLabel(strings[3]), 0, this.limitField, 10);
      this.limitField.setEnabled(true);
      this.optionCheckBox.addActionListener(this);

      return panel;
    } catch(Exception e) {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  protected void fillNameColumn() {
    try {
      // Rebuilds the name column from each row's path: the file name is tokenized with an empty
      // delimiter and its first token becomes the name.
      for (int r = 0; r < table.row_count(); ++r) {
        String path = table.getString(r, pathColumn);
        File file = new File(path);
        String fileName = file.getName();
        ArrayList<String> list = Tools_Strings.tokenizer(fileName, "", false);
        // If the tokenizer returned no tokens, get(0) would throw and be reported, leaving this
        // row and all later rows unchanged.
        table.putString(r, nameColumn, list.get(0));
      }
      this.updateStatus();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //--------------------------------------------------------------------------------------------//
  @Override
  public void valueChanged(ListSelectionEvent e) {
    try {
      this.updateStatus();
    } catch(Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  protected void updateStatus() {
    try {
      // Starts from the failing state, with OK disabled and red text, so every early return leaves
      // OK off.
      this.okButton.setEnabled(false);
      this.statusLabel.setText(" ");
      this.statusLabel.setForeground(Color.red);

      if (table.row_count() < 1) {
        this.statusLabel.setText(strings[1]);
        return;
      }

      // Despite its name, this becomes true as soon as any one row's name already exists under the
      // project path.
      boolean allFilesExist = false;
      String path = SharedApplicationData.staticsProjectPath();
      for (int r = 0; r < table.row_count(); ++r) {
        String name = table.getString(r, nameColumn);
        // The name is appended directly to the project path string; for project path /p/ and name
        // L12 the test path is /p/L12.
        String pathToTest = path + "" + name;
        boolean exists = Tools_FileSystem.exists_path(pathToTest);
        if (exists) {
          allFilesExist = true;
          this.statusLabel.setText(strings[2]);
          // Clashing rows get the marker text, and other rows are blanked so marks from an earlier
          // check don't linger.
          table.putString(r, statusColumn, strings[9]);
        } else {
          table.putString(r, statusColumn, " ");
        }
      }
      // Makes the JTable reread all cells, including the status column just written.
      this.tableModel.fireTableStructureChanged();
      // Any clash keeps OK disabled and shows the clash message.
      if (allFilesExist) return;

      String folder = this.fileChooser.getSelectedPath();
      if (folder.isEmpty()) {
        this.statusLabel.setText(strings[13]);
        return;
      }
      // Reached only with at least one row, no name clash and a non-empty folder.
      this.okButton.setEnabled(true);
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //------------------------------------------------------------------------------------------//
  @Override
  public void handleGenericObjectListener(Object source, Object value) {
    try {
      // Chooser notifications rerun the full check, since the folder is one of its inputs.
      this.updateStatus();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //--------------------------------------------------------------------------------------------//
  public ActionManager getPendingAction() {
    return this.pendingAction;
  }

  //--------------------------------------------------------------------------------------------//
  public String getHelpText() {
    return "";
  }

  //--------------------------------------------------------------------------------------------//
  protected void addFiles() {
    try {
      // A chosen path is skipped only if some table row already holds it, so repeats within one
      // selection are kept.
      ArrayList<String> files = Tools_Chooser.getFileNames(null);
      for (String file : files) {
        boolean found = false;
        for (int r = 0; r < table.row_count(); ++r) {
          String path = table.getString(r, pathColumn);
          found = found || path.equals(file);
        }
        if (!found) this.selectedFiles.add(file);
      }
      // The table is rebuilt from selectedFiles rather than appended to, so rows follow list
      // order.
      this.loadSegyFiles();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //--------------------------------------------------------------------------------------------//
  protected void loadSegyFiles() {
    try {
      // Clears all rows first so the table holds exactly the readable entries of selectedFiles.
      table.row_clear(true);
      // Iterates a copy because unreadable paths are removed from selectedFiles inside the loop,
      // and removing from the list being iterated would throw ConcurrentModificationException.
      for (String file : new ArrayList<String>(this.selectedFiles)) {
        Segy segy = new Segy();
        segy.setFileName(file);
        // Files not reported as OK get no row and are dropped from the list, keeping list index
        // and row index equal.
        if (segy.isFileOK()) {
          int row = table.row_increment();
          File f = new File(file);
          String fileName = f.getName();
          // The name is the last path element without its suffix, then passed through removeCrap
          // when the checkbox is set.
          fileName = Tools_Strings.removeFileSuffix(fileName);
          if (this.cleanNameCheckBox.isSelected()) {
            fileName = Tools_Strings.removeCrap(fileName, false);
          }
          table.putString(row, nameColumn, fileName);
          table.putString(row, pathColumn, file);
          table.putInt(row, traceCountColumn, (int)segy.traceCount());
        } else {
          this.selectedFiles.remove(file);
        }
      }
      this.tableModel.fireTableStructureChanged();
    } catch(Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  //--------------------------------------------------------------------------------------------//
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // Each branch that changes selectedFiles or the naming rebuilds the table and then reruns
      // updateStatus, since status depends on the names.
      if (e.getSource() == this.cleanNameCheckBox) {
        this.loadSegyFiles();
        this.updateStatus();
      } else if (e.getSource() == this.addButton) {
        this.addFiles();
        this.updateStatus();
      } else if (e.getSource() == this.clearButton) {
        // Emptying both the list and the table, then rebuilding from the empty list, leaves zero
        // rows and the empty-table message.
        this.selectedFiles.clear();
        this.table.row_clear(true);
        this.loadSegyFiles();
        this.tableModel.fireTableStructureChanged();
        this.updateStatus();
      } else if (e.getSource() == this.removeButton) {
        // Selected rows are used as indices into selectedFiles, which works because loadSegyFiles
        // keeps the list and the rows aligned.
        int[] rows = this.fileTable.getSelectedRows();
        if (rows == null) return;
        // Removes from the highest index down so lower indices stay valid; for rows {1,3},
        // removing 3 then 1 deletes both entries, whereas removing 1 first would shift the old
        // entry 3 to index 2.
        for (int r = rows.length-1; r >= 0; --r) {
          // rows[r] is an int, so List.remove(int) removes by position, not by value.
          this.selectedFiles.remove(rows[r]);
        }
        this.loadSegyFiles();
        this.updateStatus();
      } else if (e.getSource() == this.okButton) {
        // Set before dispose so it is visible once the blocked setVisible call in the constructor
        // returns.
        this.accepted = true;
        this.dispose();
      } else if (e.getSource() == this.cancelButton) {
        // Cancel leaves accepted false.
        this.dispose();
      }
    } catch(Exception err) {
      ExceptionMonitor.add(err);
    }
  }

}
