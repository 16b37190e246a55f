/*
 * Modal dialog that reads a delimited text file into an in-memory table and, when a database
 * connection is given, also creates a new table there and copies the rows in. The constructor
 * builds the form and then blocks in setVisible until the dialog is disposed, so a caller reads
 * the result with getTable afterwards. Edits to the table name and callbacks from the file chooser
 * both rerun validateInput, which enables OK only when every check passes. OK runs runImport and
 * then loadFile, which turns the header line into column names, fills the rows, adds a numbered
 * key column and pushes the table to the connection.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements several listener interfaces so that one instance serves as its own listener for the
 * buttons, the name field's document and the file chooser.
 */
public class ImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {
  protected	LinearLayoutWidget				buttonRow=new LinearLayoutWidget(Direction.Horizontal,3,null);
  protected	LinearLayoutWidget				contentColumn=new LinearLayoutWidget(Direction.Vertical,3,null);
  protected	LinearLayoutWidget				nameColumn=new LinearLayoutWidget(Direction.Vertical,3,encodedStrings[26]);
  protected	JTextField						nameField=new JTextField("");    
  protected	JCheckBox						importCheck=new JCheckBox(encodedStrings[25]);
  protected	JCheckBox						textTypeCheck=new JCheckBox(encodedStrings[16]);
  protected	JComboBox<String>				separatorCombo=new JComboBox<String>();
  protected	JLabel							statusLabel=new JLabel(encodedStrings[4],SwingConstants.CENTER);
  protected	JButton                         okButton=new JButton(encodedStrings[9]);
  protected	JButton                         cancelButton=new JButton(encodedStrings[1]);
  protected	DatabaseConnection					source;//if source remains null the imported table is only kept in memory
  protected	FileChooserWidget				fileChooser;
  /**
   * Names of tables already in the database, read once in the constructor and used by
   * validateInput for its case-insensitive duplicate check; the list stays empty when there is no
   * connection.
   */
  protected	ArrayList<String>				existingNames=new ArrayList<String>();
  /**
   * Set by loadFile once the header checks pass; stays null if the dialog was cancelled or the
   * header was rejected.
   */
  protected	Table_Abstract					table=null;

  /**
   * Being modal, the constructor does not return until the dialog is disposed by Cancel, by the
   * window close button or after a successful import. The tt flag forces text columns by ticking
   * and locking the type box.
   */
  public ImportDialog(Frame owner, String title, DatabaseConnection db, boolean tt) {
    super(owner,title,true);
    try {
      getContentPane().setLayout(new BorderLayout());
      
      source=db;
      if (source!=null) {
        // This is a snapshot, so tables created later through the same connection are not seen by
        // this dialog.
        existingNames=db.getTableNames();
      }
      try {
        getContentPane().add(contentColumn,encodedStrings[5]);
        
        if (source!=null) {//not used when simply loading into a table
          contentColumn.addComponent(nameColumn,0);
          nameColumn.addComponent(nameField,0);    
          // Each keystroke in the name field fires a document event, which reruns validateInput.
          nameField.getDocument().addDocumentListener(this);
        }
      } catch (Exception e) {throw wrapException(e);}

      try {
        // The dialog passes itself as the listener, so the chooser can call
        // handleGenericObjectListener to revalidate when the path changes.
        fileChooser=new FileChooserWidget(false,3,encodedStrings[15],this);
        contentColumn.addComponent(fileChooser,0); 
        // The import box is ticked and locked, so runImport always goes on to loadFile.
        importCheck.setSelected(true);
        importCheck.setEnabled(false);
        contentColumn.addComponent(importCheck,0);
        contentColumn.addComponent(textTypeCheck,0);
        if (tt) {
          textTypeCheck.setSelected(true);
          textTypeCheck.setEnabled(false);
        }
      } catch (Exception e) {throw wrapException(e);}

      // Item order matters: loadFile treats index 0 as comma-separated and index 1 as
      // space-separated.
      separatorCombo.addItem(encodedStrings[14]); separatorCombo.addItem(encodedStrings[19]);
      separatorCombo.setSelectedIndex(0);//default to comma
      LinearLayoutWidget comboRow=contentColumn.createHorizontal(0,null,0);
      comboRow.addComponent(new JLabel (encodedStrings[29]), 0);
      comboRow.addComponent(separatorCombo,10);

      contentColumn.addComponent(statusLabel,0);
      statusLabel.setForeground(Color.red);
      buttonRow.addStretch(12);
      buttonRow.addComponent(okButton,0);
      buttonRow.addComponent(cancelButton,0);
      buttonRow.addStretch(12);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      // OK starts disabled, and only validateInput turns it back on.
      okButton.setEnabled(false);
  		  
      getContentPane().add(buttonRow,encodedStrings[30]);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);				
      pack();

      //Determine appropriate size
      Dimension size=getSize();
      // Keeps the packed height but adds 300 pixels of width, so a packed width of 250 becomes
      // 550.
      this.setSize(size.width+300, size.height);
      setLocationRelativeTo(null);

      // Runs once before showing so the status label reflects the empty form rather than its
      // initial text.
      validateInput();
      setVisible(true);//this blocks which is why it is done last
    } catch (Exception e) {ExceptionMonitor.add(e);}
  }

  /**
   * Checks run in a fixed order, and the first failure sets a red status message and returns with
   * OK still disabled. Name checks apply only when a database connection exists, while file checks
   * always apply. Only when all of them pass does the label turn blue and OK become enabled.
   */
  protected void validateInput() {
    try {
      okButton.setEnabled(false);
      if (source != null) {
        String tName = nameField.getText();
        if (tName.length() < 1) {
          statusLabel.setText(encodedStrings[24]);
          statusLabel.setForeground(Color.red);
          return;
        }
        // no white spaces or special characters
        if (!Tools_Strings.isAlphaNumeric(tName,true,false)) {
          statusLabel.setText(encodedStrings[7]);
          statusLabel.setForeground(Color.red);
          return;
        }

        if (Tools_Strings.startsWithNumber(tName)) {
          statusLabel.setText(encodedStrings[11]);
          statusLabel.setForeground(Color.red);
          return;
        }

        // no other table in the database has the same name (case
        // insensitive)
        boolean exists = false;
        // The flag is OR-ed across all names, so any match sticks: with an existing table "Sales",
        // typing "sales" or "SALES" is rejected.
        for (String existingName : existingNames) {
          exists = exists || existingName.equalsIgnoreCase(tName);
        }
        if (exists) {
          statusLabel.setText(encodedStrings[18]);
          statusLabel.setForeground(Color.red);
          return;
        }
      }

      // File name length > 0
      String fName=fileChooser.getFilePath();
      if (fName.length()<1) {
        statusLabel.setText(encodedStrings[22]);
        statusLabel.setForeground(Color.red);
        return;
      }
        
      // This only checks that the file exists; the file itself is opened later in loadFile.
      if(!Tools_FileSystem.exists_file(fName)) {
        statusLabel.setText(encodedStrings[13]);
        statusLabel.setForeground(Color.red);
        return;
      }

      //Set to ready
      statusLabel.setText(encodedStrings[17]);
      statusLabel.setForeground(Color.blue);
      okButton.setEnabled(true);
    } catch (Exception e) {ExceptionMonitor.add(e);}
  }//end validate_input

  /**
   * Called by the file chooser it was registered with; sender and value are ignored because
   * validateInput reads the current path itself.
   */
  public void handleGenericObjectListener(Object sender, Object value) {
    try {
      validateInput();
    } catch (Exception e) {ExceptionMonitor.add(e);}
  }

  @Override
  public void itemStateChanged(ItemEvent arg0) {}
  @Override
  public void valueChanged(ListSelectionEvent e) {}

  /**
   * Read after the constructor returns; when no connection was given, this is the only place the
   * imported data ends up.
   */
  public Table_Abstract getTable() {
    return table;
  }

  /**
   * Reads the file line by line: the first line gives the column names and each later line gives
   * at most one row. Returns false after showing an error dialog for an empty file, an empty
   * header field or duplicate column names; other exceptions go to the exception monitor and also
   * give false.
   */
  protected boolean loadFile() {
    try {
      boolean comma=(separatorCombo.getSelectedIndex()==0);
      boolean space=(separatorCombo.getSelectedIndex()==1);
      // Without a connection the table gets a fixed default name, since the name field is not
      // shown in that case.
      String tableName=encodedStrings[3];
      if (source!=null) {//only name if using table
        tableName = nameField.getText();
      }
      String fName = fileChooser.getFilePath();

      // read first line of file to see how many columns need to be created
      BufferedReader br = new BufferedReader(new FileReader(fName));
      String line=br.readLine();
      if (line==null) {
        JOptionPane.showMessageDialog(null, encodedStrings[20],
          encodedStrings[28], JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (comma) {// a double comma means an empty column name
        if (Tools_Strings.containsDoubleChar(line,',')) {
          JOptionPane.showMessageDialog(null, encodedStrings[6],
            encodedStrings[27], JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      ArrayList<String> headerTokens=null;
      if (comma) {
        // tokenize the line with comma as seperator and trim spaces and
        // double quotes
        headerTokens = Tools_Strings.tokenizer_comma(line,true);
      }
      if (space) {
        // tokenize the line with space as seperator
        headerTokens=Tools_Strings.tokenizer_space(line,false);
      }
      System.out.println(encodedStrings[10] + Integer.toString(headerTokens.size()));

      ArrayList<String> columnNames = new ArrayList<String>();
      HashMap<String, String> localMap=new HashMap<String, String>();

      for (String s : headerTokens) {
        String tempStr = s;
        tempStr = Tools_Strings.removeCrap(tempStr);
        // A leading digit gets a fixed prefix so the column name does not start with a number, the
        // same rule validateInput applies to table names; for example, a header "2021" becomes
        // that prefix followed by "2021".
        if (Tools_Strings.startsWithNumber(tempStr)) {
          tempStr=encodedStrings[0] + tempStr;
        }

        System.out.println(String.format(encodedStrings[23],s, tempStr));
        columnNames.add(tempStr);

        // Duplicates are detected after cleaning, so two headers that differ only in removed
        // characters collide; the map key is case-sensitive, unlike the table-name check.
        if (localMap.containsKey(tempStr)) {
          JOptionPane.showMessageDialog(null, encodedStrings[12]+tempStr,encodedStrings[27], JOptionPane.ERROR_MESSAGE);
          return false;
        } else {
          localMap.put(tempStr, tempStr);
        }
      }
      //Create table (memory)
      table =  new Table_Memory();
      table.setName(tableName);
      // Every data column gets the same type: all Text when the box is ticked, otherwise all
      // Double.
      boolean textCol=textTypeCheck.isSelected();
      DataType t=DataType.Double;
      if (textCol) {
        t=DataType.Text;  
      }
      //Add headers
      for (String name : columnNames) {
        table.column_append(name, t);
      }
      //Create key column
      String keyName=tableName+encodedStrings[21];
      // Key values are written only when no header already produced this name; if one did, first
      // stays false and no key values are stored.
      boolean first=false;
      if (!table.column_exists(keyName)) {
        first=true;
      }
      int k=table.column_append(keyName,DataType.Int);

      // Keys count up from 1000 per stored row, so the first kept row gets 1000 and the second
      // 1001; skipped rows use no key.
      long key_new=1000;
      // keep on reading rest of file
      line=br.readLine();
      while (line!=null) {
        ArrayList<String> rowValues=null;
        if (comma) {
          // Data lines use a different comma tokenizer than the header line.
          rowValues = Tools_Strings.tokenizer_improved(line,',');
        }
        if (space) {
          // tokenize the line with space as seperator
          rowValues=Tools_Strings.tokenizer_space(line,false);
        }

        // Values beyond the header count are ignored.
        if (rowValues.size() >= columnNames.size()) {
          int row=table.row_increment();
          for (int c=0;c<columnNames.size();c++) {
            String innerStr;
            innerStr=rowValues.get(c);
            // These defaults are stored when the cell is empty, matches a fixed marker string
            // ignoring case, or fails to parse: -999999 for numbers and an empty string for text.
            double numToStore=-999999;
            String strToStore="";
            if (innerStr.length()>0&&!innerStr.equalsIgnoreCase(encodedStrings[2])) {
                try {
                  if (textCol) {
                    strToStore=Tools_Strings.removeMostSpecialChars(innerStr);
                  } else {
                    numToStore=Double.parseDouble(innerStr);
                  }
                } catch (Exception e) {
                  numToStore=-999999;
                  System.out.println(String.format(encodedStrings[8],row,c,innerStr));
                }
            }
            if (textCol) {
              table.putString(row,c,strToStore);
            } else {
              table.putDouble(row,c,numToStore);
            }
          }
          if (first) {
            table.putInt(row, k, (int)key_new);
            key_new++;
          }
        }// rows with fewer values than the header are skipped
        line=br.readLine();
      }//end while
      try {
        br.close();
      } catch (Exception e) {throw wrapException(e);}

      // The table must be created in the database before its rows are inserted; insertRows is
      // given 0 as its second argument.
      if (source!=null) {
        source.createTable(table);
        source.insertRows(table,0);
      }
      return true;
    } catch (Exception e) {ExceptionMonitor.add(e);return false;}
  }

  /**
   * Returns true without reading anything when the import box is unticked.
   */
  protected boolean runImport() {
    try {
      if (!importCheck.isSelected()) {
        return true;
      }
      return loadFile();
    } catch (Exception e) {ExceptionMonitor.add(e);return false;}
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource()==cancelButton) {
        this.dispose();
        return;
      }
      if (e.getSource()!=okButton) return;
      // Disposes only on success, so after an error message the dialog stays open with its inputs
      // for correction.
      if (!runImport()) return;
      dispose();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    try {
      validateInput();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  @Override
  public void removeUpdate(DocumentEvent arg0) {
    try {
      validateInput();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  @Override
  public void changedUpdate(DocumentEvent arg0) {
    try {
      validateInput();
    } catch (Exception ex) {ExceptionMonitor.add(ex);}
  }

  /**
   * Returns the same exception unchanged; callers throw it so it reaches the enclosing catch and
   * the exception monitor.
   */
  private static Exception wrapException(Exception e) {
    return e;
  }

  /**
   * Filled once by the static block below and indexed by fixed positions throughout the class for
   * labels, layout positions, messages, default names and log formats.
   */
  private static final String[] encodedStrings;

  // strings are stored as length-prefixed segments, each xor-masked with a key
  static {
    // Each loop reads a first segment of known length; after each segment, the char at the current
    // position gives the next segment's length, and position++ skips that length char. The two
    // loops use keys 122 and 106 and fill one shared array through count.
    String[] decoded = new String[31];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int segmentLength = 3;
    int position = -1;
    while (dataLength > 0) {
      position++;
      decoded[count++] = decodeSegment(data.substring(position, position + segmentLength), 122);
      if ((position += segmentLength) < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      break;
    }
    data = "";
    dataLength = "".length();
    segmentLength = 26;
    position = -1;
    while (dataLength > 0) {
      position++;
      decoded[count++] = decodeSegment(data.substring(position, position + segmentLength), 106);
      if ((position += segmentLength) < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      break;
    }
    encodedStrings = decoded;
  }

  /**
   * Each char is XORed with the key XOR a mask chosen by its index modulo 7, so the mask pattern
   * repeats every seven chars, and applying the same call twice restores the input. The result is
   * interned.
   */
  private static String decodeSegment(String segment, int key) {
    char[] chars = segment.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 86;
          break;
        case 1:
          mask = 38;
          break;
        case 2:
          mask = 31;
          break;
        case 3:
          mask = 102;
          break;
        case 4:
          mask = 71;
          break;
        case 5:
          mask = 47;
          break;
        default:
          mask = 77;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

}
