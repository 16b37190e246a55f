package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.JDBC.ColumnAddDialog;
import com.BrasaLin.Windows.JDBC.DataPlotPanel;
import com.BrasaLin.Windows.JDBC.JdbcPlotPane;
import com.BrasaLin.Windows.JDBC.ListPickerDialog;
import com.BrasaLin.Windows.JDBC.QueryEditorDialog;
import com.BrasaLin.Windows.JDBC.TableCompareDialog;
import com.BrasaLin.Windows.JDBC.TableMappingDialog;
import com.BrasaLin.Windows.JDBC.TraceScanPanel;
import com.BrasaLin.Windows.Refraction.ColumnFillDialog;
import com.BrasaLin.Windows.Refraction.RefractionSettingsDialog;
import com.BrasaLin.Windows.Refraction.SettingsDialog;
import com.BrasaLin.Windows.Refraction.Database.DatabaseChooserDialog;
import com.BrasaLin.Windows.Refraction.Database.GridInterpolationDialog;
import com.BrasaLin.Windows.Refraction.Database.NameEntryDialog;
import com.BrasaLin.Windows.Refraction.Database.ShotDialog;
import com.BrasaLin.Windows.Refraction.Database.TableValueDialog;
import com.BrasaLin.Windows.Shared.AnalysisDialog;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ExtraMenu implements ActionListener
{
	// values
	protected JMenu menu;
	protected JMenuItem item;
	protected AnalysisDialog dialog;
	
	// the database and table tools
	protected JMenuItem chooserItem, newItem, tablesItem, queryItem, columnItem, compareItem, mappingItem, valueItem, gridItem;
	protected JMenuItem settingsItem, refractionItem, shotItem, fillItem, scanItem, plotItem, seriesItem, spreadsheetItem;
	protected ShotDialog shotDialog;
	protected ColumnFillDialog fillDialog;
	
	// constructor
	public ExtraMenu(JMenuBar bar)
	{
		menu = new JMenu(strings[0]);
		try
		{
			RefractionSession2.getInstance();
			bar.add(menu);
			item = addItem(menu, strings[13]);
			menu.addSeparator();
			chooserItem = addItem(menu, "Choose project database");
			newItem = addItem(menu, "New project database");
			tablesItem = addItem(menu, "Tables of the project database");
			queryItem = addItem(menu, "SQL query editor");
			columnItem = addItem(menu, "Add a column to the shot and receiver tables");
			compareItem = addItem(menu, "Copy a column between databases");
			mappingItem = addItem(menu, "Fill a column from another table");
			valueItem = addItem(menu, "Set a column's value in the area");
			gridItem = addItem(menu, "Interpolate a column over the bins");
			settingsItem = addItem(menu, "Statics from velocity and thickness");
			refractionItem = addItem(menu, "Refraction statics settings");
			shotItem = addItem(menu, "Shot record");
			fillItem = addItem(menu, "Fill a trace table column");
			scanItem = addItem(menu, "Trace count per bin");
			plotItem = addItem(menu, "Plot table columns");
			seriesItem = addItem(menu, "Plot series by group");
			spreadsheetItem = addItem(menu, "Spreadsheet");
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
	};
	
	protected JMenuItem addItem(JMenu menu, String text)
	{
		try
		{
			JMenuItem result = new JMenuItem(text);
			menu.add(result);
			result.addActionListener(this);
			return result;
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
		return null;
	};
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SharedApplicationData data = SharedApplicationData.singleton();
			data.getComponentManager();
			if(e.getSource() == item) runAnalysis();
			else openTool(e.getSource(), data.getComponentManager());
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); };
	};

	// the database and table tools: dialogs by their constructors, panels through the component manager
	protected void openTool(Object source, IComponentManager manager) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		DatabaseConnection database = session.getDatabase();
		if(source == chooserItem) new DatabaseChooserDialog();
		else if(source == newItem) new NameEntryDialog(null);
		else if(source == queryItem) new QueryEditorDialog(session.shotTable().name(), null, queryItem.getText(), database);
		else if(source == tablesItem) new ListPickerDialog(null, tablesItem.getText(), database);
		else if(source == columnItem) new ColumnAddDialog(session.shotTable().name(), null, columnItem.getText(), database, session.shotTable(), session.receiverTable());
		else if(source == compareItem) new TableCompareDialog(session.getSubdirectory()).showDialog();
		else if(source == mappingItem) new TableMappingDialog(session.shotTable().name()).showDialog();
		else if(source == valueItem) new TableValueDialog();
		else if(source == gridItem) new GridInterpolationDialog();
		else if(source == settingsItem) new SettingsDialog();
		else if(source == refractionItem) new RefractionSettingsDialog();
		else if(source == shotItem)
		{
			String id = JOptionPane.showInputDialog(shotItem.getText());
			if(id == null) return;
			int shot = Integer.parseInt(id.trim());
			Ensemble ensemble = new Ensemble();
			if(session.shotIndex().containsKey(shot)) session.ensemble_Shot(ensemble, session.shotIndex().get(shot), false);
			if(shotDialog == null) shotDialog = new ShotDialog();
			shotDialog.openShot(ensemble, shot);
		}
		else if(source == fillItem)
		{
			if(fillDialog == null) fillDialog = new ColumnFillDialog();
			fillDialog.open();
		}
		else if(source == scanItem) manager.showComponent(TraceScanPanel.class.getName(), scanItem.getText(), null, true);
		else if(source == plotItem) manager.showComponent(JdbcPlotPane.class.getName(), plotItem.getText(), null, true);
		else if(source == seriesItem) manager.showComponent(DataPlotPanel.class.getName(), seriesItem.getText(), null, true);
		else if(source == spreadsheetItem) manager.showComponent(SpreadsheetSplitPane.class.getName(), spreadsheetItem.getText(), null, true);
	};

	public Table_Abstract buildTable(DatabaseConnection database, String table, String binArray, double limit)
	{
		try
		{
			String valueName = table + strings[15];
			String string = String.format(strings[11], binArray, valueName, table, binArray, Double.toString(limit));
			return database.query(table, string, Pecos.B);
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
		return null;
	};
		
	
	protected void runAnalysis()
	{
		try
		{
			if(dialog == null) dialog = new AnalysisDialog(null, strings[5], strings[8], strings[1], strings[10]);
			dialog.showDialog();
			if(!dialog.accepted) return;
			
			double spacing = dialog.getValue(1, 500, 100, 10000);
			dialog.getValue(0, 5000, 600, 10000);
			
			// get tables
			DatabaseConnection database = RefractionSession2.getInstance().getDatabase();
			Table_Abstract firstTable = buildTable(database, strings[3], strings[7], -1000);
			Table_Abstract secondTable = buildTable(database, strings[14], strings[6], -1000);
			
			Grid3D_Conversion conversion = new Grid3D_Conversion();
			conversion.setBinSize(spacing, spacing);
			RefractionSession2 session = RefractionSession2.getInstance();
			double angle = FileNameChecker.computeInlineAngle(session.shotTable(), session.receiverTable());
			
			// set the grid values
			conversion.setInlineAngle(angle);
			FileNameChecker.fitGrid(conversion, 2.0 * spacing);
			BinGeometry geometry = new BinGeometry(conversion);
			
			geometry.initialize(0);
			loadSamples(firstTable, geometry, strings[6]);
			loadSamples(secondTable, geometry, strings[6]);
			
			geometry.compute(1, false);
			geometry.smooth(1);
			correctColumn(firstTable, geometry, strings[6]);
			correctColumn(secondTable, geometry, strings[6]);
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
	};

	protected void correctColumn(Table_Abstract table, BinGeometry geometry, String string)
	{
		int[] state = getIndices();
		
		try
		{
			int binXposition = table.column_indexOfColumn(strings[9]);
			int binYposition = table.column_indexOfColumn(strings[12]);
			int column = table.column_indexOfColumn(string);

			int row = 0;
			while(row < table.row_count())
			{
				double binX = table.getDouble(row, binXposition);
				double binY = table.getDouble(row, binYposition);
				double value = table.getDouble(row, column);
				double modelValue = geometry.valueAt(binX, binY);
				double difference = value - modelValue;
				
				try
				{
					table.putDouble(row, column, difference);
					row++;
				}
				catch(Exception e) { throw pass(e); };
				
				if(state == null) break;
			};
		}
		catch(Exception e) { ExceptionMonitor.add(e); };	
	};
	
	protected void loadSamples(Table_Abstract table, BinGeometry geometry, String string)
	{
		int[] state = getIndices();
		 
		try
		{
			int binXposition = table.column_indexOfColumn(strings[2]);
			int binYposition = table.column_indexOfColumn(strings[4]);
			int column = table.column_indexOfColumn(string);

			int row = 0;
			while(row < table.row_count())
			{
				double binX = table.getDouble(row, binXposition);
				double binY = table.getDouble(row, binYposition);
				double value = table.getDouble(row, column);
				try
				{
					geometry.addSample(binX, binY, (float)value, 1);
					row++;
				}
				catch(Exception e) { throw pass(e); };
					
				if(state == null) break;
			};
		}
		catch(Exception e) { ExceptionMonitor.add(e); };
	};
	
	private static int[] indices;
	private static final String[] strings;
	
	static
	{
		String[] values = new String[16];
		int[] state = new int[3];
		int count = 0;
		String source = "";
		int length = "".length();
		setIndices(state);
		char size = '\u0006';
		int position = -1;
		int key = 69;
		boolean lastPart = false;
		
		// each entry is prefixed by its length and xor-encoded
		while(length > 0)
		{
			position++;
			char[] chars = source.substring(position, position + size).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0: mask = 64; break;
					case 1: mask = 71; break;
					case 2: mask = 35; break;
					case 3: mask = 77; break;
					case 4: mask = 38; break;
					case 5: mask = 28; break;
					default: mask = 64; break;
				};
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			};
			values[count++] = new String(chars).intern();
			if((position += size) < length)
			{
				size = source.charAt(position);
				continue;
			};
			if(lastPart) break;
			
			// the remaining entries follow in a second block
			source = "";
			length = "".length();
			size = '\b';
			position = -1;
			key = 100;
			lastPart = true;
		};
		strings = values;
	};
	
	public static void setIndices(int[] value)
	{
		indices = value;
	};
	
	public static int[] getIndices()
	{
		return indices;
	};
	private static Exception pass(Exception e) { return e; };
};
