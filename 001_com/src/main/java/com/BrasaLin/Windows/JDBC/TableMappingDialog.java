/*
 * Shows a modal Swing dialog that fills one column of the session's shot or receiver table with
 * values taken from another database table, matching rows by the nearest key value. The
 * constructor picks the table from tableType, builds the target, source, match and value
 * selectors, and hides match rows for key columns that hold a single value. showDialog reloads the
 * source table names and column lists, and each change of source table reloads the column lists
 * again. OK runs applyMapping, which chooses one of three nearest-match fills, writes the target
 * column back through the session's database connection, and closes the dialog only on success.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

// ___________________________________________________________________________________________________
public class TableMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	// ___________________________________________________________________________________________________
	protected String tableType;
	/**
	 * Session singleton, read once in the constructor; it supplies the database the source tables
	 * come from and the table being filled.
	 */
	protected RefractionSession2 refractionData;
	/**
	 * Set in the constructor from tableType; its rows get their target column overwritten, and it
	 * provides the key columns the fills match on.
	 */
	protected Table_Abstract table;
	/**
	 * True when the column named by STRINGS[0] holds one value in table; its selector row is then
	 * left out of the grid.
	 */
	protected boolean secondaryColumnUniform;
	protected int auxiliaryCount;
	/**
	 * True when the column named by STRINGS[3] holds one value in table; its selector row and the
	 * ignore check box are then left out.
	 */
	protected boolean alternateColumnUniform;
	protected int auxiliaryIndex;

	protected JButton cancelButton;
	protected JButton okButton;

	/**
	 * Source table chooser; its listener calls refreshColumnLists whenever the selection changes.
	 */
	protected ComboStringListWrapper tableCombo;
	protected ComboStringListWrapper valueColumnCombo;
	protected ComboStringListWrapper matchColumnCombo;
	protected ComboStringListWrapper secondaryMatchCombo;
	protected ComboStringListWrapper alternateMatchCombo;
	protected JCheckBox ignoreAlternateCheckBox;
	/**
	 * Lists the columns of table, not of the source, because this is the column that receives the
	 * values.
	 */
	protected ComboStringListWrapper targetColumnCombo;

	/**
	 * Filled once by the static initializer; entries are used as labels, layout constraints,
	 * column names and SQL format strings.
	 */
	private static final String[] STRINGS;

	// ___________________________________________________________________________________________________
	// Decodes the string table: two encoded blocks, each a run of length-prefixed chunks
	static
	{
		// Holds 27 entries; count is the next free slot.
		String[] decoded = new String[27];
		int count = 0;
		String encoded = "";
		int length = "".length();
		// Length of the first chunk only; each later length is read from the character that
		// follows a chunk.
		char chunkLength = '\n';
		// Starts at -1 because it is advanced past the length character before each chunk is read.
		int position = -1;
		// Key for the first block; the second block uses its own key.
		int key = 125;
		boolean lastBlock = false;

		while (length > 0)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// The mask cycles through seven constants by the character's place in its chunk,
				// so the same character decodes differently at different places.
				switch (index % 7)
				{
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 53;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 116;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			// Interned so equal entries share one instance and can be compared by reference.
			decoded[count++] = new String(chars).intern();

			// position now sits on the next length character; while it is inside the block, the
			// next chunk is read.
			if ((position += chunkLength) < length)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}

			// Stops after the second block; otherwise the loop switches to it below.
			if (lastBlock)
				break;

			// Resets position and swaps in the second block's first chunk length and key.
			encoded = "";
			length = "".length();
			chunkLength = '\u001c';
			position = -1;
			key = 16;
			lastBlock = true;
		}

		STRINGS = decoded;
	}

	// ___________________________________________________________________________________________________
	public TableMappingDialog(String tableType)
	{
		// Components are created outside the try so they are never null, even if the setup below
		// throws.
		cancelButton = new JButton(STRINGS[9]);
		okButton = new JButton(STRINGS[18]);
		tableCombo = new ComboStringListWrapper();
		valueColumnCombo = new ComboStringListWrapper();
		matchColumnCombo = new ComboStringListWrapper();
		secondaryMatchCombo = new ComboStringListWrapper();
		alternateMatchCombo = new ComboStringListWrapper();
		ignoreAlternateCheckBox = new JCheckBox(STRINGS[16]);
		targetColumnCombo = new ComboStringListWrapper();

		try
		{
			// Properties
			this.tableType = tableType;

			refractionData = RefractionSession2.getInstance();

			// Set up the content pane
			getContentPane().setLayout(new java.awt.BorderLayout());

			LinearLayoutWidget verticalWidget;
			verticalWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// If tableType matches neither string, table stays null and the next use of it throws
			// into the catch, which hands the exception to ExceptionMonitor.
			if (this.tableType.equalsIgnoreCase(STRINGS[6]))
				table = refractionData.shotTable();

			if (this.tableType.equalsIgnoreCase(STRINGS[19]))
				table = refractionData.receiverTable();

			// Choice of the column to fill in the table
			LinearLayoutWidget targetWidget;
			targetWidget = verticalWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[2], 0);
			targetWidget.addComponent(targetColumnCombo, 0);
			targetColumnCombo.setStringArray(table.column_listOfNames());
			// Uniformity is checked only here, so the grid rows and the fill that applyMapping
			// chooses both reflect table as it was when the dialog was built.
			alternateColumnUniform = table.columnHasSingleValue(STRINGS[3]);
			secondaryColumnUniform = table.columnHasSingleValue(STRINGS[0]);

			// The core of the grid of user input
			GridLayoutWidget grid;
			grid = verticalWidget.createGridLayoutWidget(3, STRINGS[25], 0);
			// Counts the grid rows added so far, so that skipping an optional row leaves no gap.
			int i = 0;
			grid.addSimple(i++, new JLabel(STRINGS[23]), tableCombo);
			grid.addSimple(i++, new JLabel(STRINGS[24]), matchColumnCombo);
			if (!secondaryColumnUniform)	grid.addSimple(i++, new JLabel(STRINGS[7]), secondaryMatchCombo);
			if (!alternateColumnUniform)
			{
				grid.addSimple(i++, new JLabel(STRINGS[15]), alternateMatchCombo);
				grid.addSimple(i++, new JLabel(" "), ignoreAlternateCheckBox);
				// Registered only when the check box is shown; otherwise its state is never
				// toggled and it stays unticked.
				ignoreAlternateCheckBox.addActionListener(this);
			}
			grid.addSimple(i++, new JLabel(STRINGS[17]), valueColumnCombo);

			// The selected source table drives the column lists
			tableCombo.listener().addListener(this);
			tableCombo.setStringArray(refractionData.getDatabase().getTableNames());
			String selectedTable;
			selectedTable = tableCombo.getSelectedString();
			refractionData.getDatabase().getColumnNames(selectedTable);

			// OK and Cancel buttons
			LinearLayoutWidget buttonWidget;
			buttonWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonWidget.addStretch(10);
			buttonWidget.addComponent(okButton, 0);
			buttonWidget.addComponent(cancelButton, 0);
			buttonWidget.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// Setting up the dialog
			getContentPane().add(verticalWidget, STRINGS[20]);
			getContentPane().add(buttonWidget, STRINGS[26]);
			// Application-modal, so the setVisible call in showDialog blocks until the dialog is
			// disposed.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			// Set the size of the window
			pack();
			// Widens the packed size by 200 pixels and keeps the packed height.
			setSize(getSize().width + 200, getSize().height);
			setTitle(STRINGS[11]);
			setLocationRelativeTo(null);
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}

	// ___________________________________________________________________________________________________
	public void showDialog()
	{
		// The inner try means a failure while reloading the lists is logged and the dialog is
		// still shown.
		try
		{
			try
			{
				tableCombo.setStringArray(refractionData.getDatabase().getTableNames());
				refreshColumnLists();
			}

			catch (Exception ee)
			{
				ExceptionMonitor.add(ee);
			}

			// Blocks here, because the dialog is modal, until OK succeeds or Cancel is pressed.
			setVisible(true);
			requestFocus();
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}

	// ___________________________________________________________________________________________________
	protected void refreshColumnLists()
	{
		try
		{
			String selectedTable;
			selectedTable = tableCombo.getSelectedString();
			ArrayList<String> columnNames;
			// One list feeds all four combos, so the value and match columns always come from the
			// same source table.
			columnNames = refractionData.getDatabase().getColumnNames(selectedTable);
			valueColumnCombo.setStringArray(columnNames);
			secondaryMatchCombo.setStringArray(columnNames);
			matchColumnCombo.setStringArray(columnNames);
			alternateMatchCombo.setStringArray(columnNames);
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}

	// ___________________________________________________________________________________________________
	protected DatabaseConnection getDataWriter()
	{
		try
		{
			// Returns null if the session lookup throws, after the exception is logged.
			return RefractionSession2.getInstance().getDatabaseConnection();
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}

		return null;
	}

	// ___________________________________________________________________________________________________
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// Only the source table chooser triggers a reload; events from any other source are
			// ignored.
			if (source == tableCombo)
			{
				refreshColumnLists();
			}
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}

	// ___________________________________________________________________________________________________
	protected boolean fillByNearestSingle()
	{
		try
		{
			String targetColumn;
			targetColumn = targetColumnCombo.getSelectedString();
			String sourceTable;
			sourceTable = tableCombo.getSelectedString();
			String matchColumn;
			matchColumn = matchColumnCombo.getSelectedString();
			String valueColumn;
			valueColumn = valueColumnCombo.getSelectedString();
			String sql;
			// STRINGS[8] is formatted with the match column, value column and source table in that
			// order, and queryTable loads the result as source.
			sql = String.format(STRINGS[8], matchColumn, valueColumn, sourceTable);
			Table_Abstract source;
			source = refractionData.getDatabase().queryTable(sourceTable, sql, Pecos.B);

			// Table columns
			int sourceMatchIndex;
			sourceMatchIndex = source.column_indexOfColumn(matchColumn);
			int sourceValueIndex;
			sourceValueIndex = source.column_indexOfColumn(valueColumn);
			int keyIndex;
			// Each row's key comes from the table column named by STRINGS[12] and is compared with
			// the source's match column.
			keyIndex = table.column_indexOfColumn(STRINGS[12]);
			int targetIndex;
			targetIndex = table.column_indexOfColumn(targetColumn);

			// Test each row in turn for the closest row in the other table
			for (int i = 0; i < table.row_count(); i++)
			{
				double bestValue;
				bestValue = 0.0;
				double bestDistance;
				// Only source rows strictly closer than 0.5 count. With key 10.0 and source match
				// values 9.7, 10.2 and 10.6, the distances are 0.3, 0.2 and 0.6, so the value of
				// the 10.2 row is used.
				bestDistance = 0.5;
				boolean found;
				found = false;
				double keyValue;
				keyValue = table.getDouble(i, keyIndex);

				for (int j = 0; j < source.row_count(); j++)
				{
					double difference;
					difference = keyValue - source.getDouble(j, sourceMatchIndex);
					double distance;
					distance = Math.abs(difference);

					// The comparison is strict, so of two equally near source rows the earlier one
					// wins.
					if (distance < bestDistance)
					{
						found = true;
						bestDistance = distance;
						bestValue = source.getDouble(j, sourceValueIndex);
					}
				}

				// A row with no source row within 0.5 keeps its previous target value.
				if (found)
				{
					table.putDouble(i, targetIndex, bestValue);
				}
			}

			// Writes the whole target column back; table has already been changed in memory even
			// if this call throws.
			refractionData.getDatabaseConnection().updateColumnValues(table, targetColumn);

			return true;
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}

		return false;
	}

	// ___________________________________________________________________________________________________
	protected boolean fillByNearestDistanceA()
	{
		try
		{
			String targetColumn;
			targetColumn = targetColumnCombo.getSelectedString();
			String sourceTable;
			sourceTable = tableCombo.getSelectedString();
			String matchColumn;
			matchColumn = matchColumnCombo.getSelectedString();
			String alternateColumn;
			alternateColumn = alternateMatchCombo.getSelectedString();
			String valueColumn;
			valueColumn = valueColumnCombo.getSelectedString();
			String sql;
			// Like fillByNearestSingle, but it also loads the alternate match column selected in
			// the dialog.
			sql = String.format(STRINGS[21], matchColumn, alternateColumn, valueColumn, sourceTable);
			Table_Abstract source;
			source = refractionData.getDatabase().queryTable(sourceTable, sql, Pecos.B);

			// Table columns
			int sourceMatchIndex;
			sourceMatchIndex = source.column_indexOfColumn(matchColumn);
			int sourceAlternateIndex;
			sourceAlternateIndex = source.column_indexOfColumn(alternateColumn);
			int sourceValueIndex;
			sourceValueIndex = source.column_indexOfColumn(valueColumn);
			int keyIndex;
			keyIndex = table.column_indexOfColumn(STRINGS[12]);
			int alternateKeyIndex;
			// The same column that decides alternateColumnUniform, so this fill is chosen only
			// when that column actually varies.
			alternateKeyIndex = table.column_indexOfColumn(STRINGS[3]);
			int targetIndex;
			targetIndex = table.column_indexOfColumn(targetColumn);

			// Test each row in turn for the closest row in the other table
			for (int i = 0; i < table.row_count(); i++)
			{
				double bestValue;
				bestValue = 0.0;
				double bestDistance;
				bestDistance = 0.5;
				boolean found;
				found = false;
				double keyValue;
				keyValue = table.getDouble(i, keyIndex);
				double alternateKeyValue;
				alternateKeyValue = table.getDouble(i, alternateKeyIndex);

				for (int j = 0; j < source.row_count(); j++)
				{
					double difference;
					difference = keyValue - source.getDouble(j, sourceMatchIndex);
					double alternateDifference;
					alternateDifference = alternateKeyValue - source.getDouble(j, sourceAlternateIndex);
					double distance;
					// The distance is the sum of the absolute differences on both keys.
					// Differences of 0.2 and 0.25 give 0.45, which passes; 0.3 and 0.3 give 0.6,
					// which is rejected.
					distance = Math.abs(difference) + Math.abs(alternateDifference);
					if (distance < bestDistance)
					{
						found = true;
						bestDistance = distance;
						bestValue = source.getDouble(j, sourceValueIndex);
					}
				}

				if (found)
				{
					table.putDouble(i, targetIndex, bestValue);
				}
			}

			refractionData.getDatabaseConnection().updateColumnValues(table, targetColumn);

			return true;
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}

		return false;
	}

	// ___________________________________________________________________________________________________
	protected boolean fillByNearestDistanceB()
	{
		try
		{
			String targetColumn;
			targetColumn = targetColumnCombo.getSelectedString();
			String sourceTable;
			sourceTable = tableCombo.getSelectedString();
			String matchColumn;
			matchColumn = matchColumnCombo.getSelectedString();
			String secondaryColumn;
			secondaryColumn = secondaryMatchCombo.getSelectedString();
			String valueColumn;
			valueColumn = valueColumnCombo.getSelectedString();
			String sql;
			// Mirrors fillByNearestDistanceA, using the secondary match column in place of the
			// alternate one.
			sql = String.format(STRINGS[22], matchColumn, secondaryColumn, valueColumn, sourceTable);
			Table_Abstract source;
			source = refractionData.getDatabase().queryTable(sourceTable, sql, Pecos.B);

			// Table columns
			int sourceMatchIndex;
			sourceMatchIndex = source.column_indexOfColumn(matchColumn);
			int sourceSecondaryIndex;
			sourceSecondaryIndex = source.column_indexOfColumn(secondaryColumn);
			int sourceValueIndex;
			sourceValueIndex = source.column_indexOfColumn(valueColumn);
			int keyIndex;
			keyIndex = table.column_indexOfColumn(STRINGS[12]);
			int secondaryKeyIndex;
			// Pairs with the column tested for secondaryColumnUniform.
			secondaryKeyIndex = table.column_indexOfColumn(STRINGS[0]);
			int targetIndex;
			targetIndex = table.column_indexOfColumn(targetColumn);

			// Test each row in turn for the closest row in the other table
			for (int i = 0; i < table.row_count(); i++)
			{
				double bestValue;
				bestValue = 0.0;
				double bestDistance;
				bestDistance = 0.5;
				boolean found;
				found = false;
				double keyValue;
				keyValue = table.getDouble(i, keyIndex);
				double secondaryKeyValue;
				secondaryKeyValue = table.getDouble(i, secondaryKeyIndex);

				for (int j = 0; j < source.row_count(); j++)
				{
					double difference;
					difference = keyValue - source.getDouble(j, sourceMatchIndex);
					double secondaryDifference;
					secondaryDifference = secondaryKeyValue - source.getDouble(j, sourceSecondaryIndex);
					double distance;
					// The same summed distance and 0.5 limit as the alternate fill.
					distance = Math.abs(difference) + Math.abs(secondaryDifference);

					if (distance < bestDistance)
					{
						found = true;
						bestDistance = distance;
						bestValue = source.getDouble(j, sourceValueIndex);
					}
				}

				if (found)
				{
					table.putDouble(i, targetIndex, bestValue);
				}
			}

			refractionData.getDatabaseConnection().updateColumnValues(table, targetColumn);

			return true;
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}

		return false;
	}

	// ___________________________________________________________________________________________________
	protected boolean applyMapping()
	{
		try
		{
			String targetColumn;
			targetColumn = targetColumnCombo.getSelectedString();
			boolean protectedColumn;
			// The target is refused if its name matches any of five strings, ignoring case;
			// returning false keeps the dialog open.
			if (targetColumn.equalsIgnoreCase(STRINGS[1]) || targetColumn.equalsIgnoreCase(STRINGS[5]) || targetColumn.equalsIgnoreCase(STRINGS[4]) || targetColumn.equalsIgnoreCase(STRINGS[10]) || targetColumn.equalsIgnoreCase(STRINGS[13]))
				protectedColumn = true;
			else
				protectedColumn = false;

			if (protectedColumn)
			{
				JOptionPane.showMessageDialog(null, STRINGS[14], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			boolean skipAlternate;
			skipAlternate = false;
			// The alternate key is left out if the user ticked the box or if the column holds one
			// value and so cannot tell rows apart.
			if (ignoreAlternateCheckBox.isSelected() || alternateColumnUniform)
				skipAlternate = true;
			else
				skipAlternate = false;

			// Chooses a fill from two flags: neither varying key used gives the single-key fill,
			// the alternate key alone gives A, and the secondary key alone gives B.
			if (skipAlternate && secondaryColumnUniform)
				return fillByNearestSingle();

			if (!skipAlternate && secondaryColumnUniform)
				return fillByNearestDistanceA();

			if (skipAlternate && !secondaryColumnUniform)
				return fillByNearestDistanceB();

			// Reached only when both extra keys vary and the box is unticked; none of the fills
			// runs and the method returns false.
			JOptionPane.showMessageDialog(null, "No fill matches on both further columns: tick the box to ignore the second one.", " ", JOptionPane.ERROR_MESSAGE);
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}

		return false;
	}

	// ___________________________________________________________________________________________________
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// OK
			if (event.getSource() == okButton)
			{
				// The dialog closes only when the mapping reports success; on failure it stays
				// open so the user can change the choices.
				if (applyMapping())
					dispose();
			}

			else if (event.getSource() == ignoreAlternateCheckBox)
			{
				// Disables the alternate column chooser while it is being ignored; applyMapping
				// reads the check box itself, not this enabled state.
				alternateMatchCombo.setEnabled(!ignoreAlternateCheckBox.isSelected());
			}

			// Cancel
			else if (event.getSource() == cancelButton)
			{
				dispose();
			}
		}

		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}
	}
}
