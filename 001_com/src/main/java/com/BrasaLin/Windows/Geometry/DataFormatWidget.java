/*
 * Builds a Swing panel for editing two column layouts of a GeometryData object. Each layout's
 * AsciiFormat columns appear as rows of widgets, and edits are written back and persisted. The
 * constructor lays out buttons, two combos and two grids of 40 FieldRow each, then calls reload to
 * bind rows to the loaded columns and save to persist them. reload copies column data into widgets
 * under the updating flag, and save copies widget state back into the bound columns before saving
 * documents and parameters. Every row widget and combo reports to this panel's listeners, so each
 * edit or button press ends in save.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryData;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.AsciiFormat.AsciiColumn;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DataFormatWidget extends LinearLayoutWidget implements ItemListener,ActionListener
{

	////////////////////////////////////////
	////////////////////////////////////////
	//                                    //
	//             Constructor            //
	//                                    //
	////////////////////////////////////////
	////////////////////////////////////////
	public DataFormatWidget(GeometryData parent)
	{
		super(Direction.Vertical, 0, null);
		try
		{
			geometry = parent;
			LinearLayoutWidget layout = super.createHorizontal(2, null, 0);
			LinearLayoutWidget vert = layout.createVertical(5, null, 0);
			resetButton = vert.createButton(strings[25], this, 0);
			closeButton = vert.createButton(strings[18], this, 0);
			layout.createGapLabel(20);
			vert = layout.createVertical(5, null, 0);
			addButton = vert.createButton(strings[4], this, 0);
			deleteButton = vert.createButton(strings[5], this, 0);
			layout.createGapLabel(20);
			orderCombo.addItem(strings[20]);
			orderCombo.addItem(strings[12]);
			orderCombo.addItem(strings[6]);
			orderCombo.addItem(strings[24]);
			typeCombo.addItem(strings[28]);
			typeCombo.addItem(strings[15]);
			typeCombo.addItem(strings[19]);
			typeCombo.addItem(strings[3]);
			GridLayoutWidget combos = layout.createGridLayoutWidget(2, 2);
			combos.addSimple(0, new JLabel(strings[26]), typeCombo);
			combos.addSimple(1, new JLabel(strings[9]), orderCombo);
			typeCombo.addItemListener(this);
			orderCombo.addItemListener(this);
			// Set before the combos are selected so the ItemEvents fired by setSelectedIndex
			// return early in itemStateChanged. It is cleared after the try block, so an exception
			// here still re-enables saving.
			initializing = true;
			int index = geometry.getParameters().int_get(strings[10], 1);
			// Clamps the stored index into 0..3, the four items just added, so a stored 7 becomes
			// 3 and -2 becomes 0 and setSelectedIndex gets a valid index.
			index = Math.max(index, 0);
			index = Math.min(index, 3);
			orderCombo.setSelectedIndex(index);
			index = geometry.getParameters().int_get(strings[17], 1);
			index = Math.max(index, 0);
			index = Math.min(index, 3);
			typeCombo.setSelectedIndex(index);
			layout.addStretch(10);
			layout = super.createHorizontal(0, null, 10);
			LinearLayoutWidget leftPanel = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget rightPanel = LinearLayoutWidget.vert(0, null);
			GridLayoutWidget left = leftPanel.createGridLayoutWidget(
				0, strings[0], 0);
			GridLayoutWidget right = rightPanel.createGridLayoutWidget(
				0, strings[7], 0);
			leftPanel.addStretch(10);
			rightPanel.addStretch(10);
			layout.addComponent(leftPanel, 10);
			layout.addComponent(rightPanel, 10);
			// Both grids must be filled before reload, since loadRows indexes into these row
			// lists.
			buildRows(left, firstRows);
			buildRows(right, secondRows);
			// reload binds rows to the current columns, then save writes the bound values and
			// combo indices back and persists them.
			reload();
			save();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		initializing = false;
	}
	
	
	////////////////////////////////////////
	////////////////////////////////////////
	//                                    //
	//               Members              //
	//                                    //
	////////////////////////////////////////
	////////////////////////////////////////
	protected class FieldRow
	{
		/**
		 * Widgets of one grid row for a single AsciiColumn; entry is the column it edits, or null
		 * when the row is unused.
		 */
		public JLabel indexLabel = new JLabel("", JLabel.LEFT);
		public JTextField valueField = new JTextField();
		public JComboBox typeCombo = new JComboBox();
		public JCheckBox enabledBox = new JCheckBox(" ");
		public JCheckBox signedBox = new JCheckBox(" ");
		public JCheckBox flagBox = new JCheckBox(" ");
		public AsciiColumn entry = null;
		
		public FieldRow()
		{
			try
			{
				indexLabel.setOpaque(true);
				enabledBox.setOpaque(true);
				// The item order fixes the index mapping used by apply and bind: 0 is Int, 1 is
				// Short, 2 is FloatIBM.
				typeCombo.addItem(rowStrings[1]);
				typeCombo.addItem(rowStrings[0]);
				typeCombo.addItem(rowStrings[2]);
				// Rows start hidden; bind shows each one that gets a column.
				setRowVisible(false);
			}
			catch(Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		
		public void apply()
		{
			try
			{
				// An unbound row, hidden or bound to null, writes nothing.
				if(entry == null) return;
				// The column's byte position is parsed from the text field by
				// Tools_Widget.extractInteger.
				entry.bytePosition = Tools_Widget.extractInteger(
					valueField, 1, 1, 239);
				entry.enabled = enabledBox.isSelected();
				entry.useXScale = signedBox.isSelected();
				entry.useYScale = flagBox.isSelected();
				// Defaults to Int so a combo with no selection (index -1) still yields a type;
				// indices 0..2 then override it.
				entry.dataType = DataType.Int;
				if(typeCombo.getSelectedIndex() == 0)
					entry.dataType = DataType.Int;
				if(typeCombo.getSelectedIndex() == 1)
					entry.dataType = DataType.Short;
				if(typeCombo.getSelectedIndex() == 2)
					entry.dataType = DataType.FloatIBM;
				// The enabled box is tinted pale green when on and pale yellow when off.
				if(enabledBox.isSelected())
					enabledBox.setBackground(selectedBackground);
				else
					enabledBox.setBackground(defaultBackground);
			}
			catch(Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		
		public void bind(String name, AsciiColumn newEntry)
		{
			try
			{
				entry = newEntry;
				// A null entry only clears the label; loadRows also calls setRowVisible(false) to
				// hide the row.
				if(entry == null)
				{
					indexLabel.setText("");
					return;
				}
				setRowVisible(true);
				indexLabel.setText(entry.name);
				valueField.setText(Integer.toString(entry.bytePosition));
				enabledBox.setSelected(entry.enabled);
				signedBox.setSelected(entry.useXScale);
				flagBox.setSelected(entry.useYScale);
				// Index 0 is the fallback for any data type other than Int, Short or FloatIBM.
				// These calls fire itemStateChanged, which calls save; reload sets updating so
				// that save returns at once. setSelected on the check boxes fires no ActionEvent.
				typeCombo.setSelectedIndex(0);
				if(entry.dataType == DataType.Int)
					typeCombo.setSelectedIndex(0);
				if(entry.dataType == DataType.Short)
					typeCombo.setSelectedIndex(1);
				if(entry.dataType == DataType.FloatIBM)
					typeCombo.setSelectedIndex(2);
			}
			catch(Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		
		public void setRowVisible(boolean visible)
		{
			try
			{
				indexLabel.setVisible(visible);
				valueField.setVisible(visible);
				typeCombo.setVisible(visible);
				signedBox.setVisible(visible);
				flagBox.setVisible(visible);
				enabledBox.setVisible(visible);
				// Hiding also unbinds the row, so later apply calls leave its former column
				// untouched.
				if(visible==false) entry = null;
			}
			catch(Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
	}
	/**
	 * Source of parameters and documents; set once in the constructor.
	 */
	protected GeometryData geometry;
	/**
	 * Backgrounds of enabledBox for enabled and disabled columns, applied in apply.
	 */
	protected Color selectedBackground = new Color(200,255,200);
	protected Color defaultBackground = new Color(255,255,200);
	/**
	 * Each list gets 40 rows from buildRows; loadRows binds them in order to one document's
	 * columns.
	 */
	protected ArrayList<FieldRow> firstRows = new ArrayList<FieldRow>();
	protected ArrayList<FieldRow> secondRows = new ArrayList<FieldRow>();
	protected JComboBox typeCombo = new JComboBox();
	protected JComboBox orderCombo = new JComboBox();
	protected JButton resetButton;
	protected JButton closeButton;
	protected JButton addButton;
	protected JButton deleteButton;
	/**
	 * initializing suppresses saves from combo events during construction; updating makes save a
	 * no-op while reload rebinds rows, so events fired by binding do not write half-loaded state
	 * back.
	 */
	protected boolean initializing = false;
	protected boolean updating = false;
	
	
	////////////////////////////////////////
	////////////////////////////////////////
	//                                    //
	//              Utilities             //
	//                                    //
	////////////////////////////////////////
	////////////////////////////////////////
	protected void save()
	{
		try
		{
			if(updating) return;
			geometry.getParameters().int_put(
				strings[22], typeCombo.getSelectedIndex());
			geometry.getParameters().int_put(
				strings[27], orderCombo.getSelectedIndex());
			// Row values are pushed into their bound columns before the documents are saved, so
			// the save sees the latest widget state.
			for(FieldRow row : firstRows) row.apply();
			for(FieldRow row : secondRows) row.apply();
			geometry.saveDocuments();
			geometry.saveParameters();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void reload()
	{
		try
		{
			updating = true;
			loadRows(firstRows, geometry.loadDocument(strings[23]), strings[23]);
			loadRows(secondRows, geometry.loadDocument(strings[11]), strings[11]);
			updating = false;
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		// Cleared again after the catch, so an exception while loading does not leave save
		// disabled.
		updating = false;
	}
	
	protected void loadRows(ArrayList<FieldRow> rows, AsciiFormat format, String name)
	{
		try
		{
			// Columns map to rows by position: column i goes to row i.
			ArrayList<AsciiColumn> entries = format.getColumns();
			int index;
			// More than 40 columns would make rows.get throw; the exception is logged and the loop
			// that hides the remaining rows is not reached.
			for(index = 0; index < entries.size(); index++)
			{
				AsciiColumn entry = entries.get(index);
				rows.get(index).bind(name, entry);
			}
			// Rows beyond the available columns are cleared and hidden
			for(; index < rows.size(); index++)
			{
				rows.get(index).bind(name, null);
				rows.get(index).setRowVisible(false);
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void buildRows(GridLayoutWidget layout, ArrayList<FieldRow> rows)
	{
		try
		{
			// Row 0 holds the header labels; the value column gets weight 2.0, twice that of the
			// others.
			int y = 0;
			layout.addComponent(new JLabel(" "), y, 0, 0.0, 1.0);
			layout.addComponent(new JLabel(strings[21]), y, 1, 0.0, 1.0);
			layout.addComponent(new JLabel(strings[8]), y, 2, 0.0, 1.0);
			layout.addComponent(new JLabel(strings[1]), y, 3, 0.0, 2.0);
			layout.addComponent(new JLabel(strings[13]), y, 4, 0.0, 1.0);
			layout.addComponent(new JLabel(strings[16]), y, 5, 0.0, 1.0);
			y++;
			// A fixed 40 rows per grid bounds how many columns can be shown.
			for(int index = 0; index < 40; index++)
			{
				FieldRow row;
				row = new FieldRow();
				rows.add(row);
				layout.addComponent(row.indexLabel, y, 0, 0.0, 1.0);
				layout.addComponent(row.enabledBox, y, 1, 0.0, 1.0);
				layout.addComponent(row.typeCombo, y, 2, 0.0, 1.0);
				layout.addComponent(row.valueField, y, 3, 0.0, 2.0);
				layout.addComponent(row.signedBox, y, 4, 0.0, 1.0);
				layout.addComponent(row.flagBox, y, 5, 0.0, 1.0);
				// Enter in the value field and clicks on the check boxes reach actionPerformed,
				// type changes reach itemStateChanged, and both end in save.
				row.valueField.addActionListener(this);
				row.enabledBox.addActionListener(this);
				row.signedBox.addActionListener(this);
				row.flagBox.addActionListener(this);
				row.typeCombo.addItemListener(this);
				y++;
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	
	////////////////////////////////////////
	////////////////////////////////////////
	//                                    //
	//              Listeners             //
	//                                    //
	////////////////////////////////////////
	////////////////////////////////////////
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			// A JComboBox change fires a DESELECTED and a SELECTED event, so save runs twice per
			// change; the second pass finds the same state.
			if(initializing) return;
			save();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Saving first commits pending row edits to the columns before add or delete reloads
			// the rows from the documents.
			save();
			if(event.getSource() == deleteButton)
			{
				// After the column list changes, reload rebinds rows to the new list and save
				// persists it.
				geometry.loadDocument(strings[2]).deleteColumn();
				reload();
				save();
				return;
			}
			if(event.getSource() == addButton)
			{
				geometry.loadDocument(strings[14]).addColumn();
				reload();
				save();
				return;
			}
			// Close only saves; any source other than reset, such as a row widget, also stops
			// after the save.
			if(event.getSource() == closeButton) return;
			if(event.getSource() != resetButton) return;
			// Reset rebinds all rows from the documents.
			reload();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	
	////////////////////////////////////////
	////////////////////////////////////////
	//                                    //
	//               Strings              //
	//                                    //
	////////////////////////////////////////
	////////////////////////////////////////
	private static final String[] strings;	static {
		// Decodes the string table from two encoded blocks
		String[] decryptedStrings = new String[29];
		int index = 0;
		// This array is handed to setGuard and kept in guardState.
		int[] state = new int[4];
		String rawData = "";
		int length = rawData.length();
		setGuard(state);
		int key_state = 125;
		int chunk_size = 19;
		int string_index = -1;
		boolean second_block = false;
		// Each pass decodes one chunk: every char is XORed with key_state XOR a value that cycles
		// with the position modulo 7, and the char after a chunk gives the next chunk's length.
		while(length > 0)
		{
			string_index++;
			char[] data_part = rawData.substring(string_index,
				string_index + chunk_size).toCharArray();
			for(int place = 0; place < data_part.length; place++)
			{
				int chunk_result;
				switch(place % 7)
				{
					case 0: chunk_result = 59; break;
					case 1: chunk_result = 1; break;
					case 2: chunk_result = 76; break;
					case 3: chunk_result = 59; break;
					case 4: chunk_result = 25; break;
					case 5: chunk_result = 25; break;
					default: chunk_result = 112; break;
				}
				data_part[place] = (char) (data_part[place] ^ (key_state ^
					chunk_result));
			}
			decryptedStrings[index++] = new String(data_part).intern();
			string_index += chunk_size;
			if(string_index < length)
			{
				chunk_size = rawData.charAt(string_index);
				continue;
			}
			// When the first block is used up, the loop switches to the second block with its own
			// key and first chunk length; after the second block it stops.
			if(second_block) break;
			rawData = "";
			length = rawData.length();
			key_state = 121;
			chunk_size = 11;
			string_index = -1;
			second_block = true;
		}
		strings = decryptedStrings;
	}
	private static final String[] rowStrings;	static {
		// Decodes the type names shown in each row
		String[] decryptedStrings = new String[3];
		int index = 0;
		String rawData = "";
		int length = rawData.length();
		int chunk_size = 10;
		int string_index = -1;
		// Same chunk format as the strings table, with the fixed key 52 and a single block.
		while(length > 0)
		{
			string_index++;
			char[] data_part = rawData.substring(string_index,
				string_index + chunk_size).toCharArray();
			for(int place = 0; place < data_part.length; place++)
			{
				int chunk_result;
				switch(place % 7)
				{
					case 0: chunk_result = 113; break;
					case 1: chunk_result = 120; break;
					case 2: chunk_result = 107; break;
					case 3: chunk_result = 91; break;
					case 4: chunk_result = 8; break;
					case 5: chunk_result = 117; break;
					default: chunk_result = 19; break;
				}
				data_part[place] = (char) (data_part[place] ^ (52 ^
					chunk_result));
			}
			decryptedStrings[index++] = new String(data_part).intern();
			string_index += chunk_size;
			if(string_index >= length) break;
			chunk_size = rawData.charAt(string_index);
		}
		rowStrings = decryptedStrings;
	}
	/**
	 * The array is stored as passed and returned by getGuard.
	 */
	public static void setGuard(int[] state) { guardState = state; }
	public static int[] getGuard() { return guardState; }
	private static int[] guardState;

}
