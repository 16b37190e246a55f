package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class ShotGroupPanel extends JSplitPane
	implements ActionListener, ListSelectionListener, ItemListener,
		Messenger.Listener, GenericObjectListener.Listener {

	//////////////////////////////////////////////////////////////////////////////
	// Strings

	private static final String[] stringTable;

	static {
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) { if (packedLength == 0) { stringTable = decoded; break; }
			int key = 86;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 124;
							break;
						case 1:
							mask = 5;
							break;
						case 2:
							mask = 14;
							break;
						case 3:
							mask = 116;
							break;
						case 4:
							mask = 101;
							break;
						case 5:
							mask = 44;
							break;
						default:
							mask = 98;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (phase) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							break;
						}
						stringTable = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < packedLength) {
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0002';
						position = -1;
						break;
				}
				key = 96;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				phase = 0;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Data members

	protected String								tableName;
	protected String								keyColumnName; // Table name with the key column suffix
	protected boolean								needsRefresh = false;
	protected boolean								busy = false;

	protected ArrayList<String>						columnNames = null;
	protected RefractionSession						session;
	protected DatabaseConnection					connection;
	protected Table_Abstract						table;

	protected TableWidget							topTable = new TableWidget();
	protected TableWidget							bottomTable = new TableWidget();
	protected TableWidget							detailTable = new TableWidget();

	protected ComboStringListWrapper				primaryCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper				secondaryCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper				tertiaryCombo = new ComboStringListWrapper();

	protected JButton								loadButton, reloadButton;

	protected HashMap_Integers<ShotGroup>			groupMap = new HashMap_Integers<ShotGroup>();
	protected GroupTableModel						groupModel = new GroupTableModel();
	protected DetailTableModel						selectedGroupModel = null;

	//////////////////////////////////////////////////////////////////////////////
	// Public methods

	public ShotGroupPanel(DatabaseConnection connection, String tableName,
		RefractionSession session) {

		super(JSplitPane.VERTICAL_SPLIT);
		try {

			this.connection = connection;
			this.session = session;
			this.tableName = tableName;
			keyColumnName = this.tableName + stringTable[15];

			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			LinearLayoutWidget linearWidget = LinearLayoutWidget.vert(0, null);

			GridLayoutWidget gridWidget = linearWidget.createGridLayoutWidget(0, 0);
			gridWidget.addSimple(0, new JLabel(stringTable[16]), primaryCombo);
			gridWidget.addSimple(1, new JLabel(stringTable[0]), secondaryCombo);
			gridWidget.addSimple(2, new JLabel(stringTable[10]), tertiaryCombo);

			reloadButton = linearWidget.createButton(stringTable[13], this, 0);
			loadButton = linearWidget.createButton(stringTable[4], this, 0);

			linearWidget.addStretch(10);
			splitter.setLeftComponent(linearWidget);

			linearWidget = LinearLayoutWidget.horz(0, null);

			linearWidget.addComponent(topTable, 4);
			linearWidget.addComponent(bottomTable, 6);

			splitter.setRightComponent(linearWidget);

			setTopComponent(splitter);
			setBottomComponent(detailTable);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			topTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			topTable.getTable().getSelectionModel().addListSelectionListener(this);

			bottomTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			bottomTable.getTable().getSelectionModel().addListSelectionListener(this);

			reloadColumns();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object object, Object message) {
	}

	public void handleMessenger(Messenger.Message message, Object data1, Object data2) {

		try {
			if (message == Messenger.Message.ProjectVersionChanged
				|| message == Messenger.Message.ColumnsModified) {

				reloadColumns();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	// Protected methods

	protected void selectGroup(int row) {

		try {
			bottomTable.getTable().setModel(new DefaultTableModel());

			if (row < 0 || row >= groupModel.groups.size()) {
				return;
			}

			selectedGroupModel = new DetailTableModel();
			selectedGroupModel.rowIndexes = groupModel.groups.get(row).rowIndexes;
			selectedGroupModel.sourceTable = table;
			bottomTable.getTable().setModel(selectedGroupModel);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refresh() {

		try {
			groupMap.clear();
			groupModel = new GroupTableModel();
			topTable.getTable().setModel(new DefaultTableModel());
			bottomTable.getTable().setModel(new DefaultTableModel());
			boolean attachedID = false;
			Table_Abstract companionTable = null;
			String tableName2 = "";

			if (tableName.equalsIgnoreCase(stringTable[3])) {
				tableName2 = stringTable[2];
				companionTable = RefractionSession2.getInstance().shotTable();
			}

			if (tableName.equalsIgnoreCase(stringTable[12])) {
				tableName2 = stringTable[8];
				companionTable = RefractionSession2.getInstance().receiverTable();
			}

			attachedID = (connection == RefractionSession2.getInstance().getConnection())
				&& (companionTable != null);

			if (attachedID) {
				try {
					connection.ensureColumn(tableName, stringTable[6], com.SoldeBex.Data.DataType.Int);
					connection.executeSql(stringTable[14] + tableName + stringTable[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			table = connection.queryTable(tableName,
				stringTable[9] + tableName, Pecos.B);

			int primaryColumnIndex = -9999, secondaryColumnIndex = -9999;
			int tertiaryColumnIndex = -9999, dupFlagIndex = -9999;
			if (attachedID && table.column_exists(stringTable[7])) {
				dupFlagIndex = table.column_indexOfColumn(stringTable[7]);
			}

			String columnName = primaryCombo.getSelectedString();
			primaryColumnIndex = table.column_indexOfColumn(columnName);
			groupModel.firstColumnName = columnName;

			if (secondaryCombo.getSelectedIndex() >= 1) {
				columnName = secondaryCombo.getSelectedString();
				secondaryColumnIndex = table.column_indexOfColumn(columnName);
				groupModel.secondColumnName = columnName;

				if (tertiaryCombo.getSelectedIndex() >= 1) {
					columnName = tertiaryCombo.getSelectedString();
					tertiaryColumnIndex = table.column_indexOfColumn(columnName);
					groupModel.thirdColumnName = columnName;
				}
			}

			ShotGroup group = null;
			int primaryValue, secondaryValue, tertiaryValue;
			primaryValue = secondaryValue = tertiaryValue = 0;

			for (int row = 0; row < table.row_count(); row++) {
				primaryValue = table.getInt(row, primaryColumnIndex);
				secondaryValue = 0;
				tertiaryValue = 0;
				
				if (secondaryColumnIndex >= 0) {
					secondaryValue = table.getInt(row, secondaryColumnIndex);
				}
				
				if (tertiaryColumnIndex >= 0) {
					tertiaryValue = table.getInt(row, tertiaryColumnIndex);
				}

				// Assume this isn't a duplicate
				if (dupFlagIndex >= 0) {
					table.putInt(row, dupFlagIndex, 0);
				}

				if (groupMap.containsKey(primaryValue, secondaryValue, tertiaryValue)) {

					// Before getting the group, mark the current row as a duplicate.
					if (dupFlagIndex >= 0) {
						table.putInt(row, dupFlagIndex, 1);
					}

					group = groupMap.get(primaryValue, secondaryValue, tertiaryValue);

					// If the count is one, this is the second time we've seen this
					// combination of values. Make sure the group is in our list.
					if (group.rowIndexes.size() == 1) {
						groupModel.groups.add(group);
					}

					group.addRow(row);
				} else {
					group = new ShotGroup(primaryValue, secondaryValue, tertiaryValue, row);
					groupMap.put(group, primaryValue, secondaryValue, tertiaryValue);
				}
			}

			// We may have marked duplicates. Write out
			// any changes to the database.
			if (dupFlagIndex >= 0) {
				try {
					connection.updateColumnValues(table, stringTable[7]);
					RefractionSession2.getInstance().reloadTables();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (groupModel.groups.size() >= 1) {
				Collections.sort(groupModel.groups, new GroupComparator());
				topTable.getTable().setModel(groupModel);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void reloadColumns() {

		try {
			needsRefresh = false;
			busy = false;
			columnNames = connection.getColumnNames(tableName);
			primaryCombo.setStringArray(columnNames);
			columnNames.set(0, stringTable[11]);
			secondaryCombo.setStringArray(columnNames);
			tertiaryCombo.setStringArray(columnNames);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Implementations of ListSelectionListener methods

	public void valueChanged(ListSelectionEvent event) {

		int index;
		
		try {
			if (event.getSource() == topTable.getTable().getSelectionModel()) {
				if (table == null) {
					return;
				}

				index = topTable.getTable().getSelectedRow();
				selectGroup(index);
			}
			
			if (event.getSource() == bottomTable.getTable().getSelectionModel()) {
				if (table == null) {
					return;
				}
				
				index = bottomTable.getTable().getSelectedRow();
				// Selection is cleared whenever the model is replaced
				if (index < 0) {
					return;
				}
				index = selectedGroupModel.rowIndexes.get(index);
				int keyColumn = table.column_indexOfColumn(keyColumnName);
				int key = table.getInt(index, keyColumn);
				
				Ensemble ensemble = new Ensemble();
				RefractionSession2.getInstance().getDataset().traceTable().populateEnsemble(
					ensemble, keyColumnName, key, key);
				
				Table_Abstract detailTableData = Tools_Ensemble.createPopulatedTable(
				                                 ensemble, stringTable[5]);
				detailTable.getTable().setModel(new TableModelAdapter(detailTableData));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Implementations of ItemListener methods

	public void itemStateChanged(ItemEvent event) {
	}

	//////////////////////////////////////////////////////////////////////////////
	// Implementations of ActionListener methods

	public void actionPerformed(ActionEvent event) {
		
		try {
            RefractionSession2.getInstance();

            if (event.getSource() == loadButton) {
				refresh();
			} else if (event.getSource() == reloadButton) {
				reloadColumns();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Nested class definitions

	protected class GroupTableModel extends AbstractTableModel {

		//////////////////////////////////////////////////////////////////////////////
		// Strings

		private static final String[] stringTable;

		static {
			String[] decoded = new String[7];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0005';
			int position = -1;
			outer: while (true) { if (packedLength == 0) { stringTable = decoded; break; }
				int key = 109;
				position++;
				String chunk = packed.substring(position, position + chunkLength);
				int phase = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int index = 0; index < chars.length; index++) {
						int mask;
						switch (index % 7) {
							case 0:
								mask = 103;
								break;
							case 1:
								mask = 24;
								break;
							case 2:
								mask = 87;
								break;
							case 3:
								mask = 117;
								break;
							case 4:
								mask = 45;
								break;
							case 5:
								mask = 15;
								break;
							default:
								mask = 35;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (phase) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								break;
							}
							stringTable = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\u0005';
							position = -1;
							break;
					}
					key = 28;
					position++;
					chunk = packed.substring(position, position + chunkLength);
					phase = 0;
				}
			}
		}

		//////////////////////////////////////////////////////////////////////////////
		// Data members

		public String firstColumnName = "";
		public String secondColumnName = stringTable[3];
		public String thirdColumnName = stringTable[2];
		public ArrayList<ShotGroup> groups;

		//////////////////////////////////////////////////////////////////////////////
		// Public methods

		protected GroupTableModel() {
			groups = new ArrayList<ShotGroup>();
		}

		public boolean acceptsName(String name) {

			return true;
		}

		//////////////////////////////////////////////////////////////////////////////
		// Implementations of AbstractTableModel methods

		public boolean isCellEditable(int row, int col) {

			return false;
		}

		public String getColumnName(int index) {

			try {
				if (index == 0) {
					return firstColumnName;
				} else if (index == 1) {
					return secondColumnName;
				} else if (index == 2) {
					return thirdColumnName;
				} else if (index == 3) {
					return stringTable[4];
				} else {
					return stringTable[5];
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return stringTable[0];
			}
		}

		public int getRowCount() {

			if (groups == null) {
				return 0;
			}

			return groups.size();
		}

		public int getColumnCount() {

			return 4;
		}

		public Object getValueAt(int row, int col) {

			try {
				if (col == 0) {
					return Integer.toString(groups.get(row).shotNumber);
				} else if (col == 1) {
					return Integer.toString(groups.get(row).receiverNumber);
				} else if (col == 2) {
					return Integer.toString(groups.get(row).lineNumber);
				} else if (col == 3) {
					return Integer.toString(groups.get(row).rowIndexes.size());
				} else {
					return stringTable[1];
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return stringTable[6];
			}
		}
	}

	protected class ShotGroup {

		public int shotNumber, receiverNumber, lineNumber;
		public ArrayList<Integer> rowIndexes = new ArrayList<Integer>();

		public ShotGroup(int shotNumber, int receiverNumber, int lineNumber, int row) {

			this.shotNumber = shotNumber;
			this.receiverNumber = receiverNumber;
			this.lineNumber = lineNumber;
			rowIndexes.add(row);
		}

		public void addRow(int row) {

			rowIndexes.add(row);
		}
	}
	
	public static class GroupComparator implements Comparator<ShotGroup> {
		
		// Constructors
		
	    public GroupComparator() {

	    }
	    
	    // Implementations of Comparator methods
	    
	    public int compare(ShotGroup shot1, ShotGroup shot2) {
	    	
	    	try {
	    		if (shot1.shotNumber < shot2.shotNumber) {
					return -1;
	    		} else if (shot1.shotNumber > shot2.shotNumber) {
	    			return 1;
	    		} else if (shot1.receiverNumber < shot2.receiverNumber) {
					return -1;
	    		} else if (shot1.receiverNumber > shot2.receiverNumber) {
					return 1;
	    		} else if (shot1.lineNumber < shot2.lineNumber) {
					return -1;
	    		} else if (shot1.lineNumber > shot2.lineNumber) {
					return 1;
	    		} else {
	    			return 0;
	    		}
	    	} catch (Exception e) {
	    		ExceptionMonitor.add(e);
	    	}
	    	
	    	return 0;
	    }
	}

    protected class DetailTableModel extends AbstractTableModel {

    	//////////////////////////////////////////////////////////////////////////////
    	// Strings

    	private static final String[] stringTable;

    	static {
    		String[] decoded = new String[2];
    		int count = 0;
    		String packed = "";
    		int packedLength = "".length();
    		char chunkLength = '\u0005';
    		int position = -1;
    		while (true) { if (packedLength == 0) { stringTable = decoded; break; }
    			position++;
    			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    			int key = 12;
    			for (int index = 0; index < chars.length; index++) {
    				int mask;
    				switch (index % 7) {
    					case 0:
    						mask = 109;
    						break;
    					case 1:
    						mask = 10;
    						break;
    					case 2:
    						mask = 116;
    						break;
    					case 3:
    						mask = 7;
    						break;
    					case 4:
    						mask = 109;
    						break;
    					case 5:
    						mask = 122;
    						break;
    					default:
    						mask = 111;
    						break;
    				}
    				chars[index] = (char) (chars[index] ^ (key ^ mask));
    			}
    			decoded[count++] = new String(chars).intern();
    			if ((position += chunkLength) < packedLength) {
    				chunkLength = packed.charAt(position);
    				continue;
    			}
    			stringTable = decoded;
    			break;
    		}
    	}

    	//////////////////////////////////////////////////////////////////////////////
    	// Data members

    	public ArrayList<Integer> rowIndexes;
    	public Table_Abstract sourceTable;

    	//////////////////////////////////////////////////////////////////////////////
    	// Implementations of AbstractTableModel methods

    	public boolean isCellEditable(int row, int col) {

    		return false;
    	}

    	public String getColumnName(int column) {

    		try {
    			return sourceTable.column_name(column);
    		} catch (Exception e) {
    			ExceptionMonitor.add(e);
    			return stringTable[1];
    		}
    	}

    	public int getRowCount() {

            try {
                return rowIndexes.size();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return 0;
            }
    	}

    	public int getColumnCount() {

    		try {
                return sourceTable.column_count();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return 0;
            }
    	}

    	public Object getValueAt(int row, int col) {

    		try {
    			row = rowIndexes.get(row);
    			return sourceTable.getString(row, col);
    		} catch (Exception e) {
    			ExceptionMonitor.add(e);
    			return stringTable[0];
    		}
    	}
    }

}
