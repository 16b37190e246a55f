/*
 * Shows one geometry file as three tabs: two tables parsed from text documents, and an info panel.
 * Each table tab pairs an AsciiTableWidget, which holds the raw lines and their format, with a
 * TableTab, which holds the parsed grid and its status. The shared GeometryData model supplies
 * each document, file path and filter value by settings key, and its tables map gets the parsed
 * result. loadTable does the parsing. It runs once at startup, then for one table when its refresh
 * button is pressed, and for both tables when either filter changes.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.AsciiTableWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

//==============================================================================
public class GeometryTabbedPane extends JTabbedPane
	implements
	ActionListener,
	GenericObjectListener.Listener
{

	/**
	 * Shared by every pane built here: it supplies documents, file paths and values per settings
	 * key, receives filter values through putValue, and keeps each tab's parsed table in its
	 * tables map under that tab's key.
	 */
	protected com.BrasaLin.Geometry.GeometryData geometryModel;

	/**
	 * Bound to the SettingsStore.loaded key and paired with firstPanel, while secondTable and
	 * secondPanel use versionKey.
	 */
	protected AsciiTableWidget firstTable;

	protected AsciiTableWidget secondTable;

	/**
	 * Each refresh handler and each reload passes the matching widget and tab together, so these
	 * pairings must stay in step with the table fields.
	 */
	protected TableTab	firstPanel;

	protected TableTab	secondPanel;

	protected GeometryInfoPanel infoPanel;

	/**
	 * Per-tab parse state: key is set by createTablePane, and table is replaced on every loadTable
	 * call. The grid shows whichever table was last loaded successfully.
	 */
	protected class TableTab
	{
		private static final String text;

		// Button caption, stored scrambled.
		static
		{
			// Each character is XORed with 61 ^ a mask picked by its position modulo 7, so the
			// mask pattern repeats every seven characters.
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 21;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 65;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 100;
						break;
				}
				chars[i] = (char) (chars[i] ^ (61 ^ mask));
			}
			text = new String( chars ).intern();
		}

		public boolean loaded = false;

		/**
		 * Empty until createTablePane assigns the settings key. loadTable uses it as the model map
		 * key, so the pane must be built before any load.
		 */
		public String key = "";

		public TableWidget grid = new TableWidget();

		public JButton refreshButton = new JButton(text);

		public JLabel statusLabel = new JLabel( "", SwingConstants.CENTER );

		public Table_Abstract table = new Table_Memory();
	}


	//-------------------------------------------------------------------
	private static final String[] labels;

	// The labels are stored scrambled in two packed blocks. The length of a
	// block's first entry is given separately; every entry is followed by
	// the length of the next one.
	static
	{
		// Eight slots in total. The second block is written starting at the index the first block
		// returned, so its labels follow on directly after the first block's.
		String[] decoded = new String[8];
		int count = unpackLabels( "", '\b', 2, decoded, 0 );
		unpackLabels( "", '\u001b', 90, decoded, count );
		labels = decoded;
	}

	//-------------------------------------------------------------------
	private static int unpackLabels(String packed, int firstLength, int key, String[] target, int index)
	{
		int length = firstLength;
		int pos = 0;
		if (packed.isEmpty()) return index;
		while (true)
		{
			// target must have room for every entry. The post-increment makes the return value the
			// next free slot.
			target[index++] = unscramble( packed.substring( pos, pos + length ), key );
			pos += length;
			if (pos >= packed.length())
				return index;
			length = packed.charAt( pos );
			pos++;
		}
	}

	//-------------------------------------------------------------------
	private static String unscramble(String text, int key)
	{
		// Each character is XORed with key ^ maskFor(i). XOR undoes itself, so applying the same
		// key and masks again restores the input.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (key ^ maskFor( i )));
		return new String( chars ).intern();
	}

	//-------------------------------------------------------------------
	private static int maskFor(int position)
	{
		// A fixed seven-entry mask cycle, repeated for longer strings.
		switch (position % 7)
		{
			case 0:
				return 125;
			case 1:
				return 103;
			case 2:
				return 13;
			case 3:
				return 49;
			case 4:
				return 86;
			case 5:
				return 99;
			default:
				return 64;
		}
	}


	//-------------------------------------------------------------------
	public GeometryTabbedPane(String filePath)
	{
		// Any failure from the model or the widgets goes to ExceptionMonitor and leaves the pane
		// partly built.
		try
		{
			geometryModel = new com.BrasaLin.Geometry.GeometryData( filePath );

			// Each widget starts with the document the model loads for its settings key. The same
			// key is passed to createTablePane below.
			firstTable = new AsciiTableWidget(true,true,geometryModel.loadDocument(com.BrasaLin.Geometry.SettingsStore.loaded));
			secondTable = new AsciiTableWidget(true,true,geometryModel.loadDocument(com.BrasaLin.Geometry.SettingsStore.versionKey));

			firstPanel = new TableTab();
			secondPanel = new TableTab();

			infoPanel = new GeometryInfoPanel( geometryModel );

			// Both createTablePane calls must run before refreshTables, because they set each
			// tab's key and register the listeners.
			this.addTab(labels[2], createTablePane( firstTable, firstPanel, com.BrasaLin.Geometry.SettingsStore.loaded ) );
			this.addTab(labels[0], createTablePane( secondTable, secondPanel, com.BrasaLin.Geometry.SettingsStore.versionKey ) );
			this.addTab(labels[7], infoPanel );

			refreshTables();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add( exception);
		}
	}


	//-------------------------------------------------------------------
	protected void loadTable(ArrayList<String> lines, AsciiFormat format, TableTab tab, int startRow )
	{
		try
		{
			// Start from an empty model.
			tab.grid.getTable().setModel( new DefaultTableModel() );

			// The fresh table is placed in the model before any check. After an early return, the
			// model holds an empty table for this key rather than the previous one.
			tab.table = new Table_Memory();
			geometryModel.tables.put( tab.key, tab.table );

			// Each failed check below sets a red status message and returns, leaving the grid on
			// the empty model set above.
			if (lines.size() < 1)
			{
				tab.statusLabel.setText( labels[3] );
				tab.statusLabel.setForeground( Color.red );
				return;
			}

			if (format.getColumnCount() < 1)
			{
				tab.statusLabel.setText( labels[1] );
				tab.statusLabel.setForeground( Color.red );
				return;
			}

			Table_Abstract table = tab.table;

			// The format sets up the table's structure. A false result stops the load before any
			// line is parsed.
			if(!format.prepareTable( table ))
			{
				tab.statusLabel.setText( labels[5] );
				tab.statusLabel.setForeground( Color.red );
				return;
			}
			// startRow counts from 1. For example, startRow 3 begins at index 2 and skips the
			// first two lines.
			for (int row = startRow - 1; row < lines.size(); row++)
			{
				String line = lines.get( row );
				format.parseLine(table, line,-999999);
			}

			if (table.row_count() < 1)
			{
				table = null;
				tab.statusLabel.setText( labels[6] );
				tab.statusLabel.setForeground( Color.red );
				return;
			}

			// A label followed by the row count, for example 12 rows appends "12". Blue marks
			// success.
			tab.statusLabel.setText( labels[4] + table.row_count() );
			tab.statusLabel.setForeground( Color.blue  );

			// Show the loaded table in the grid.
			TableModelAdapter model = new TableModelAdapter( tab.table );
			// The adapter wraps tab.table, the same object the model map holds.
			tab.grid.getTable().setModel( model );
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add( exception );
		}
	}


	//-------------------------------------------------------------------
	protected void refreshTables()
	{
		// Reloads the second tab, then the first, from each widget's current lines, format and
		// start row.
		try
		{
			loadTable( secondTable.getTableView().getValues(), secondTable.getFormat(), secondPanel, secondTable.getStartRow() );

			firstTable.getStartRow();

			loadTable( firstTable.getTableView().getValues(), firstTable.getFormat(), firstPanel, firstTable.getStartRow() );
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add( exception );
		}
	}


	//-------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
            // Buttons are matched by identity, and events from any other source are ignored.
            if (event.getSource() == secondPanel.refreshButton)
            {
                loadTable( secondTable.getTableView().getValues(), secondTable.getFormat(), secondPanel, secondTable.getStartRow() );
            }
			else if (event.getSource() == firstPanel.refreshButton)
			{
				loadTable( firstTable.getTableView().getValues(), firstTable.getFormat(), firstPanel, firstTable.getStartRow() );				
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add( exception );
		}
	}


	//-------------------------------------------------------------------
	protected JComponent createTablePane(AsciiTableWidget table, TableTab tab, String indexTag )
	{

		try
		{
			// Format and filter events both arrive in handleGenericObjectListener. Only the two
			// filter sources are acted on there.
			table.getFormat().getChangeListener().addListener( this );

			table.getFilter().getListener().addListener( this );

			JSplitPane leftPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			// The widget takes its file path and value from the model for indexTag and is made
			// read-only.
			table.setFilePath(geometryModel.getFilePath(indexTag));
			table.setValue(geometryModel.getValue(indexTag));
			table.setEditable(false);
			table.setVisible(true);
			
			// The top half puts the widget's panel beside its scroll pane. The bottom half has the
			// refresh button and status row above the grid.
			leftPane.setLeftComponent( table.getPanel() );
			leftPane.setRightComponent( table.getScrollPane() );

			tab.key = indexTag;

			LinearLayoutWidget rightPane = LinearLayoutWidget.vert( 0, null );
			LinearLayoutWidget panel = rightPane.createHorizontal( 0, null, 0 );
			panel.addComponent( tab.refreshButton, 0 );
			panel.addComponent( tab.statusLabel, 10 );

			tab.refreshButton.addActionListener( this );
			rightPane.addComponent( tab.grid, 10 );
			
			JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitPane.setTopComponent( leftPane );
			splitPane.setBottomComponent( rightPane );
			return splitPane;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add( exception );
		}

		return null;
	}


	//-------------------------------------------------------------------
	public void handleGenericObjectListener(Object source, Object object)
	{
		try
		{
            // The new filter value is stored in the model under the matching key before both
            // tables are reloaded.
            if (source == firstTable.getFilter())
            {
                geometryModel.putValue(com.BrasaLin.Geometry.SettingsStore.loaded, firstTable.getFilter().getValue() );
                refreshTables();
                return;
            }
			
			if (source == secondTable.getFilter())
			{
				geometryModel.putValue(com.BrasaLin.Geometry.SettingsStore.versionKey, secondTable.getFilter().getValue() );
				refreshTables();
				return;
			}
		}
        catch (Exception exception)
		{
			ExceptionMonitor.add( exception );
        }
	}
}
//==============================================================================
