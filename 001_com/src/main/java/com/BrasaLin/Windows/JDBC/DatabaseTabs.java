package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DatabaseTabs extends JTabbedPane {

	public String tableName;
	protected RefractionSession mode;
	protected boolean hasGeometry = false;
	protected TableInfoPanel infoPanel;
	protected JdbcMapSplitPane columnsPanel;
	protected DatabaseConnection connection;
	protected ShotGroupPanel indexPanel;
	private static int state;

	private static final String[] labels;

	static {
		// decodes the string table
		String[] strings = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0005';
		int position = -1;
		setState(0);
		int key = 17;
		boolean lastPart = false;
		while (encodedLength > 0) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 30;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u0014';
			position = -1;
			key = 62;
		}
		labels = strings;
	}

	public DatabaseTabs(DatabaseConnection dbConnection, String table, RefractionSession mode) {
		try {
			connection = dbConnection;
			tableName = table;
			// tables matching either special name may get the geometry tab
			hasGeometry = table.equalsIgnoreCase(labels[5]) ? true
					: table.equalsIgnoreCase(labels[8]) ? true : false;
			// initializing
			infoPanel = new TableInfoPanel(connection, tableName, mode);
			columnsPanel = new JdbcMapSplitPane(connection, tableName, mode);
			indexPanel = new ShotGroupPanel(connection, tableName, mode);
			// setting tab
			addTab(labels[0], infoPanel);
			if (hasGeometry) {
				if (RefractionSession.Geometry == mode)
					addTab(labels[9], buildTreePanel(table));
			}
			addTab(labels[2], columnsPanel);
			addTab(labels[7], indexPanel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public DatabaseTabs(DatabaseConnection dbConnection, RefractionSession mode) {
		try {
			connection = dbConnection;
			tableName = " ";
			infoPanel = new TableInfoPanel(connection, tableName, mode);
			columnsPanel = new JdbcMapSplitPane(connection, tableName, mode);
			indexPanel = new ShotGroupPanel(connection, tableName, mode);
			addTab(labels[0], infoPanel);
			addTab(labels[2], columnsPanel);
			addTab(labels[7], indexPanel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected DatabaseTabs() {
		try {
			connection = null;
			tableName = " ";
			hasGeometry = false;
			infoPanel = null;
			columnsPanel = null;
			indexPanel = null;
			addTab(labels[4], infoPanel);
			addTab(labels[6], columnsPanel);
			addTab(labels[10], indexPanel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public static DatabaseTabs create(RefractionSession mode) {
		try {
			DatabaseTabs dTabs = new DatabaseTabs();
			return dTabs;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public void rebuildInfoPanel(RefractionSession mode) {
		try {
			infoPanel = new TableInfoPanel(connection, tableName, mode);
			setComponentAt(0, infoPanel);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent buildTreePanel(String name) {
		int toggle = stateCode();
		try {
			LinearLayoutWidget theLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			HashMap_Integers<TableParserConflict> conflictsHashMap = null;
			if (name.equalsIgnoreCase(labels[3]))
				conflictsHashMap = RefractionSession2.current().primaryConflicts();
			else
				conflictsHashMap = RefractionSession2.current().secondaryConflicts();
			// check for values
			int conflictCount = conflictsHashMap.size();
			// label the conflict count
			if (conflictCount < 1) {
				JLabel theLabel = new JLabel(labels[1]);
				theLayout.addComponent(theLabel, 0);
			}
			if (conflictCount >= 1 || toggle == 0) {
				JLabel theLabel = new JLabel(String.format(labels[13], conflictCount));
				theLayout.addComponent(theLabel, 0);
			}
			// create the tree
			JTree theTree = new JTree();
			JScrollPane theScrollPane = new JScrollPane(theTree);
			theLayout.addComponent(theScrollPane, 10);
			// create the model
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");
			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
			// check for conflicts
			if (conflictCount < 1) {
				theTree.setModel(treeModel);
				return theLayout;
			}
			// get conflicts
			ArrayList<TableParserConflict> conflictList = conflictsHashMap.getValues();
			// parse conflicts
			theTree.setRootVisible(false);
			CONFLICT: for (TableParserConflict tpc : conflictList) {
				// create the parent
				String theName = String.format(labels[11], tpc.minIndex, tpc.rowCount, tpc.colCount, tpc.columns.size());
				DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(theName);
				rootNode.add(theNode);
				// create the children
				ArrayList<TableParserConflict.ConflictColumn> colList = tpc.columns;
				if (toggle != 0)
					for (TableParserConflict.ConflictColumn tpcc : colList) {
						theName = String.format(labels[12], tpcc.name, (float) tpcc.value);
						DefaultMutableTreeNode theChild = new DefaultMutableTreeNode(theName);
						theNode.add(theChild);

						if (toggle == 0)
							continue CONFLICT;
						if (toggle != 0)
							continue;
					}
				if (toggle == 0)
					return theLayout;
				if (toggle != 0)
					continue;
			}
			// set the model on the tree
			theTree.setModel(treeModel);
			return theLayout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return new JLabel();
	}

	public static void setState(int state) {
		DatabaseTabs.state = state;
	}

	public static int getState() {
		return state;
	}

	public static int stateCode() {
		return getState() == 0 ? 122 : 0;
	}

}
