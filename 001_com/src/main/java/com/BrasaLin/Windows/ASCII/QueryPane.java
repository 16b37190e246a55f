/*
 * Browses a text file's lines in an AsciiTableWidget, parses them into an in-memory table, and can
 * store that table in the project database as a new table. The split pane shows the browser panel
 * on the left and tabs on the right. The query button calls runQuery, which checks the browser's
 * lines and column format, fills a Table_Memory and shows it through a TableModelAdapter. The
 * add-column button calls addColumn, which names the table, appends a numbered integer column,
 * creates and fills a database table, then reruns the query. setPageIndex loads per-page settings
 * and sets settingsPath, which saveSettings later writes to when the browser's filter notifies
 * this pane.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.FrameComponent;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Shared.FormBuilder;
import com.BrasaLin.Ensemble.Worker.Filter.ModelType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class QueryPane
   extends JSplitPane
   implements FrameComponent, GenericObjectListener.Listener, ActionListener, TabContent
   {
   /**
    * Supplies the left panel, the scroll pane, the filter, the column format and the line list
    * that every query works from.
    */
   protected AsciiTableWidget browser;
   protected JTabbedPane tabs = new JTabbedPane();
   /**
    * Holds the last parsed result; null means there is none, and addColumn checks this before
    * doing anything.
    */
   protected Table_Abstract table = null;
   protected JTable resultTable = new JTable();
   protected JButton queryButton;
   protected JLabel statusLabel = new JLabel("",SwingConstants.CENTER);
   protected JButton addColumnButton;
   protected JTextField nameField = new JTextField(Strings[11]);
   protected ParameterTree settings = new ParameterTree();
   /**
    * Set only by setPageIndex, so saveSettings writes to it only after a page index has been
    * assigned.
    */
   protected String settingsPath;
   protected FormBuilder formBuilder = new FormBuilder();
   /**
    * Page number appended to the settings file path, so each page keeps its own settings file.
    */
   protected int pageIndex = 1;
   protected boolean  modified = false;
   protected double threshold = 0.001;
   private static final String[] Strings;

   //decodes the packed string table
   static
      {
      String[] decoded = new String[25];
      int count = 0;
      String packed = "";
      int packedLength = ""
            .length();
      // A char used as a count: each chunk's length is the character code read just before that
      // chunk.
      char chunkLength = '%';
      int pos = -1;
      outer:
      while (true)
         { if (packedLength == 0) { Strings = decoded; break; }
         int key = 50;
         pos++;
         // Each chunk starts one character past the position of its length character.
         String chunk = packed.substring(pos, pos + chunkLength);
         int stage = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int index = 0;
            while (true)
               {
               if (chars.length <= index)
                  {
                  String value = new String(chars).intern();
                  // Stage -1 is the first pass; when its source runs out, the second source is
                  // loaded with key 35 and stage 0, and the end of that source ends the whole
                  // loop.
                  switch (stage)
                     {
                     case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength)
                           {
                           chunkLength = packed.charAt(pos);
                           break;
                           }
                        Strings = decoded;
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength)
                           {
                           chunkLength = packed.charAt(pos);
                           continue outer;
                           }
                        packed = "";
                        packedLength = ""
                              .length();
                        chunkLength = 'A';
                        pos = -1;
                        break;
                     }
                  key = 35;
                  pos++;
                  chunk = packed.substring(pos, pos + chunkLength);
                  stage = 0;
                  break;
                  }
               int mask;
               switch (index % 7)
                  {
                  case 0:
                     mask = 74;
                     break;
                  case 1:
                     mask = 33;
                     break;
                  case 2:
                     mask = 32;
                     break;
                  case 3:
                     mask = 19;
                     break;
                  case 4:
                     mask = 88;
                     break;
                  case 5:
                     mask = 59;
                     break;
                  default:
                     mask = 20;
                     break;
                  }
               // XOR with key XOR a mask that repeats every 7 characters, so the same position in
               // a chunk always gets the same mask.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               }
            }
         }
      }

   public QueryPane()
      {
      super(JSplitPane.HORIZONTAL_SPLIT);
      try
         {
         browser = new AsciiTableWidget(true, true, null);
         // Registers this pane so filter changes reach handleGenericObjectListener, which saves
         // the settings.
         browser.getFilter().getListener().addListener(this);
         this.setLeftComponent(createTree());
         this.setRightComponent(createTabs());
         // Runs after both sides are added, so the smaller font covers the whole component tree.
         Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
         browser.getFilter().getListener().addListener(this);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   @Override
   public String getTitle()
      {
      return Strings[5];
      }

   @Override
   public String getSubtitle()
      {
      return Strings[2];
      }

   @Override
   public String getDescription2()
      {
      return Strings[13];
      }

   @Override
   public int getPageIndex()
      {
      return pageIndex;
      }

   @Override
   public void setPageIndex(int index)
      {
      pageIndex = index;

      try
         {
         RefractionSession2 session = RefractionSession2.getSession();
         // The settings file path is the project path, a fixed separator, the page number and a
         // fixed suffix, so page 2 and page 3 read different files.
         settingsPath = session.projectPath() + Strings[1] + Integer.toString(pageIndex);
         settingsPath = settingsPath + Strings[21];
         settings.read(settingsPath);

         String path = settings.string_get(Strings[18],"");
         browser.setValue(path);
         browser.getFilter().setPath(path);

         // Defaults to 1 when the setting is missing, which runQuery turns into list index 0.
         final int startRow = settings.int_get(Strings[6],1);
         browser.getFormat().startRow = startRow;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   @Override
   public boolean isTabEnabled()
      {
      return false;
      }

   protected JComponent createTree()
      {
      try
         {
         return browser.getPanel();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         return null;
         }
      }

   protected JComponent createTabs()
      {
      try
         {
         // The browser's scroll pane is the first tab; the query panel is the second.
         tabs.addTab(Strings[19],browser.getScrollPane());
         tabs.addTab(Strings[16],createQueryPanel());
         return tabs;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         return null;
         }
      }

   protected JComponent createQueryPanel()
      {
      try
         {
         LinearLayoutWidget vert = LinearLayoutWidget.vert(3,null);
         LinearLayoutWidget horz = vert.createHorizontal(3, null, 0);
         queryButton = horz.createButton(Strings[0], this, 0);
         horz.addComponent(statusLabel, 10);

         vert.addComponent(new JScrollPane(resultTable), 10);
         resultTable.setGridColor(Color.LIGHT_GRAY);
         resultTable.setShowGrid(true);

         horz = vert.createHorizontal(3,null,0);
         addColumnButton = horz.createButton(Strings[7], this, 0);
         JLabel label = new JLabel(Strings[17]);
         horz.addComponent(label, 0);
         horz.addComponent(nameField,1);
         horz.addStretch(8);

         // Must run after addColumnButton exists, because clearTable disables that button.
         clearTable();
         return vert;
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         return null;
         }
      }

   protected void runQuery()
      {
      int i1,i2;
      boolean test;
      final boolean pass[] = {SetupSettings.isActive()};
      try
         {
         // Clearing first means every early return leaves an empty grid, a null table and a
         // disabled add-column button.
         clearTable();

         //velocities...
         if (browser.getTableView().getValues().size() < 1)
            {
            statusLabel.setText(Strings[9]);
            statusLabel.setForeground(Color.red);
            return;
            }
         // Each entry is one raw line; empty lines are skipped rather than parsed.
         ArrayList<String> model = browser.getTableView().getValues();

         //shots...
         if (browser.getFormat().getColumns().size() < 1)
            {
            statusLabel.setText(Strings[15]);
            statusLabel.setForeground(Color.red);
            return;
            }

         //build for column and row data...
         table = new Table_Memory();
         // prepareTable builds the table's columns from the browser's format; a false result stops
         // the query before any line is parsed.
         test = browser.getFormat().prepareTable(table);
         if (!test)
            {
            table = null;
            statusLabel.setText(Strings[24]);
            statusLabel.setForeground(Color.red);
            return;
            }

         // The start row is 1-based: a start row of 3 begins at list index 2, and 0 or below is
         // raised to 0 by the next line.
         i2 = browser.getStartRow() - 1;
         i2 = Math.max(i2,0);
         boolean counted = true;
         for(i1=i2;i1<model.size();i1++)
            {
            String str = model.get(i1);
            test = str.isEmpty();
            if (!pass[0])
               {
               //stops after the first entry, using its empty state as the count
               counted = false;
               break;
               }
            if (!test) try
               {
               browser.getFormat().parseLine(table, str, -999999);
               }
            catch (Exception e)
               {
               // passThrough returns the same exception, so a parse failure leaves the loop and is
               // reported by the outer catch.
               throw passThrough(e);
               }
            }

         //anything found???
         if (counted)
            {
            // Normally the number of parsed rows decides whether anything was found.
            i2 = table.row_count();
            }
         else
            {
            i2 = test ? 1 : 0;
            }
         if (i2 < 1)
            {
            table = null;
            statusLabel.setText(Strings[12]);
            statusLabel.setForeground(Color.red);
            return;
            }

         //add the results to the display...
         String str = Strings[8] + table.row_count() + Strings[23];
         statusLabel.setText(str);
         statusLabel.setForeground(Color.blue);
         // The adapter exposes the Table_Memory to the JTable without copying it into a
         // DefaultTableModel.
         resultTable.setModel(new TableModelAdapter(table));
         addColumnButton.setEnabled(true);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   protected void addColumn()
      {
      int indexY, indexX;
      final boolean pass[] = {SetupSettings.isActive()};
      try
         {
         // With no parsed result there is nothing to store, so the view is reset instead.
         if (table == null)
            {
            clearTable();
            return;
            }
         String name = nameField.getText();
         // The name is cleaned in three passes and written back so the user sees the name that
         // will be used.
         name = Tools_Strings.removeSpace(name);
         name = Tools_Strings.removeCrap(name);
         name = Tools_Strings.removeMostSpecialChars(name);
         nameField.setText(name);
         // Names shorter than 2 characters after cleaning are refused, for example input that
         // cleans down to a single letter.
         if (name.length() < 2)
            {
            JOptionPane.showMessageDialog(null, Strings[3], Strings[20], JOptionPane.ERROR_MESSAGE);
            return;
            }

         //check whether name used...
         DatabaseConnection con = RefractionSession2.getSession().getConnection();
         // Refuses a name that already exists as a database table, so an existing table is never
         // replaced.
         boolean test = con.tableExists(name);
         if (test)
            {
            JOptionPane.showMessageDialog(null, Strings[14], Strings[10], JOptionPane.ERROR_MESSAGE);
            return;
            }

         //add column to table...
         table.setName(name);
         final int size = 1000;
         name += Strings[4];
         indexX = table.column_append(name, DataType.Int);
         // Each row gets 1000 plus its index, so row 0 holds 1000 and row 4 holds 1004.
         for(indexY=0;indexY<table.row_count();indexY++)
            {  //fill column with values of 1000..x
            try
               {
               int i1 = indexY + size;
               table.putInt(indexY, indexX, i1);
               }
            catch (Exception e)
               {
               throw passThrough(e);
               }
            if (!pass[0])
               {
               return;
               }
            }

         // The table is created first, then its rows are inserted from row 0.
         con.createTable(table);
         con.insertRows(table,0);
         // runQuery rebuilds the result from the browser lines into a new Table_Memory, replacing
         // the table just stored.
         runQuery();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   protected void clearTable()
      {
      try
         {
         statusLabel.setText(" ");
         resultTable.setModel(new DefaultTableModel());
         table = null;
         // Disabling the button keeps addColumn from running until a query has produced a result.
         addColumnButton.setEnabled(false);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   protected void addItem()
      {
      try
         {
         String path = browser.getFilter().getPath();
         // An empty filter path is ignored so the browser keeps its current value.
         if (path.isEmpty())
            {
            return;
            }
         browser.setValue(path);

         // Repaints so the line list reflects the new value at once.
         browser.getTableView().repaint();
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   @Override
   public void actionPerformed(ActionEvent e)
      {
      try
         {
         // Dispatches on the event source; events from any other source are ignored.
         if (e.getSource() == addColumnButton)
            {
            addColumn();
            return;
            }
         else if (e.getSource() != queryButton)
            {
            return;
            }
         runQuery();
         return;
         }
      catch (Exception e2)
         {
         ExceptionMonitor.add(e2);
         }
      }

   public void onRowSelected(ModelType mType, int offset, int altHint)
      {
      }

   protected void saveSettings()
      {
      try
         {
         String path = browser.getFilter().getPath();
         // Stores the filter's current path in the per-page settings file chosen by setPageIndex.
         settings.string_put(Strings[22],path);
         settings.save(settingsPath);
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   public void handleGenericObjectListener(Object caller, Object message)
      {
      try
         {
         // Only notifications from the browser's filter trigger a save; the message itself is not
         // read.
         if (caller == browser.getFilter())
            {
            saveSettings();
            }
         else
            {
            return;
            }
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         }
      }

   /**
    * Returns the exception unchanged so callers can write throw passThrough(e) inside a loop and
    * let the outer catch report it.
    */
   private static Exception passThrough(Exception e)
      {
      return e;
      }
   }
