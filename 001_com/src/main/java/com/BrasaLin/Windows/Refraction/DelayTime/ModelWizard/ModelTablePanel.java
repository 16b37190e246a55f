/*
 * Shows a DelayModel as a JTable backed by ModelTableModel inside a scroll pane, with a type combo
 * editor, a cell renderer and a checkbox editor prepared in the constructor. onEnter,
 * applySettings, reset and every action, item and document listener method are empty, getListener
 * returns null and validatePage returns true, so the page keeps no state beyond its table and
 * never blocks the wizard.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

import com.BrasaLin.Windows.Wizard.WizardPage;

public class ModelTablePanel extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {
	DelayModel context;
	private JList<Layer> list;
	JTable table;
	ModelTableModel model;
	ArrayList<ModelChooser> rows = new ArrayList<ModelChooser>();
	/**
	 * Column identifiers passed to JTable.getColumn; they must equal the column names the table
	 * model reports, or getColumn throws IllegalArgumentException.
	 */
	private static final String[] columnKeys;
	static {
		// Uses the same segment scheme as DelayModelPanel's texts block, with one part of two
		// strings, key 30 and a first segment length of 9.
		String[] strings = new String[2];
		String obfuscatedString = "";
		int stringArrayIndex = 0;
		int maxKeyLength = obfuscatedString.length();
		int maxReadLength = 9;
		int segmentCounter = -1;
		while(true) {
			if (maxKeyLength == 0) { columnKeys = strings; break; }
			int keyLength = 30;
			segmentCounter++;
			String keySegment = obfuscatedString.substring(segmentCounter, segmentCounter + maxReadLength);
			String decryptedSegment = keySegment.toString();
			char[] segmentArray = decryptedSegment.toCharArray();
			for(int segmentIndex = 0, n = segmentArray.length; segmentIndex < n; segmentIndex++) {
				char character = segmentArray[segmentIndex];
				int keyIndex = segmentIndex % 7;
				int operator = 0;
				switch(keyIndex) {
					case 0: operator = 92; break;
					case 1: operator = 47; break;
					case 2: operator = 90; break;
					case 3: operator = 32; break;
					case 4: operator = 78; break;
					case 5: operator = 85; break;
					default: operator = 20; break;
				}
				character ^= (keyLength ^ operator);
				segmentArray[segmentIndex] = character;
			}
			decryptedSegment = new String(segmentArray).intern();
			strings[stringArrayIndex++] = decryptedSegment;
			segmentCounter += maxReadLength;
			if(segmentCounter < maxKeyLength) {
				maxReadLength = obfuscatedString.charAt(segmentCounter);
			} else {
				columnKeys = strings;
				break;
			}
		}
	} // End of static block
	
	public ModelTablePanel(DelayModel delayModel) {
		super(Direction.Vertical, 3, null);
		final String[] names = DelayModel.getNames();
		try {
			this.context = delayModel;
			this.list = new JList<Layer>(this.context);
			this.model = new ModelTableModel(this.context);
			this.table = new JTable(this.model);
			// Column 1 is looked up by position, while the other two columns below are looked up
			// by their columnKeys identifiers.
			TableColumn typeColumn = this.table.getColumnModel().getColumn(1);
			JComboBox typeCombo = new JComboBox<ModelColumnType>();
			ModelColumnType[] types = ModelColumnType.values();
			setup: {
				for(int i = 0; i < types.length; i++) {
					typeCombo.addItem(types[i]);
					if(names != null)
						break setup;
				}
				typeColumn.setCellEditor(new DefaultCellEditor(typeCombo));
				this.table.getColumn(ModelTablePanel.columnKeys[1]).setCellRenderer(new ModelCellRenderer());
				// A columnKeys entry that matches no column makes getColumn throw; the catch
				// passes it to ExceptionMonitor and the scroll pane is then never added.
				this.table.getColumn(ModelTablePanel.columnKeys[0]).setCellEditor(new CheckBoxCellEditor(new JCheckBox()));
			}
			JScrollPane scrollPane = new JScrollPane(this.table);
			this.addComponent(scrollPane, 10);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	
	@Override
	public void onEnter() {
	}
	
	@Override
	public void insertUpdate(DocumentEvent arg0) {
	}
	
	@Override
	public void removeUpdate(DocumentEvent arg0) {
	}
	
	@Override
	public void changedUpdate(DocumentEvent arg0) {
	}

	@Override
	public void applySettings() {
	}
	
	@Override
	public void reset() {
	}

	/**
	 * Always true, so this page never stops the wizard from moving on.
	 */
	@Override
	public boolean validatePage() {
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
	
	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}
}
