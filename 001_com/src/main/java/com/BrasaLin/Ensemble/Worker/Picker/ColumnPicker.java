/*
 * A Swing editor worker that lets the user pick columns and a header from the trace table of the
 * current RefractionSession2, stores a numeric value and the chosen header into its parameters,
 * and passes its input ensemble through unchanged as its one output. editorWidget builds the
 * widgets once and fills them through loadColumns. Button and text-field events then go to
 * saveParameters, which may broadcast an edit, or to loadColumns. work only records the ensemble
 * that outputValid and output later report.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	/**
	 * Null until work runs, so outputValid reports false before the first run.
	 */
	protected Ensemble ensemble = null;
	
	/**
	 * Created together with every widget field below in editorWidget. saveParameters and
	 * getParametersFromWidget test it for null to know whether those widgets exist yet.
	 */
	protected LinearLayoutWidget layout;
	
	protected JList columnList;
	protected JComboBox headerCombo;
	protected JTextField valueField;
	protected JButton reloadButton;
	protected JButton saveButton;
	
	/**
	 * Replaced on every loadColumns call; it holds the list last shown in columnList.
	 */
	protected ArrayList<String> columns;
	
	private static String[] strings = new String[16];

	/* Decodes the packed string table. */
	static {
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u001a';
		int pos = -1;
		outer:
		while (!packed.isEmpty()) {
			int key = 39;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 53;
							break;
						case 1:
							mask = 3;
							break;
						case 2:
							mask = 54;
							break;
						case 3:
							mask = 20;
							break;
						case 4:
							mask = 14;
							break;
						case 5:
							mask = 126;
							break;
						default:
							mask = 3;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < packedLength) {
							partLength = packed.charAt(pos);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < packedLength) {
							partLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						partLength = '\b';
						pos = -1;
						break;
				}
				key = 55;
				pos++;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
	}
	
	public ColumnPicker() {
		displayName = strings[1];
		baseName = strings[3];
		description = strings[2];
		enabled = true;
	}
	
	@Override
	public String uniqueID() {
		return strings[0];
	}
	
	@Override
	public void handleParameterWidgetChanged(Object sender) {
		try {
			saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == saveButton) {
				/** Saving the parameters will broadcast an edit so it's as good as applying. */
				saveParameters(true);
				return;
			}
			if (e.getSource() == reloadButton) {
				loadColumns();
				return;
			}
			// A JTextField fires its action on Enter, so pressing Enter in the value field saves
			// and broadcasts just like the save button.
			if (e.getSource() == valueField) {
				saveParameters(true);
				return;
			}
		} catch (Exception except) {
			ExceptionMonitor.add(except);
		}
	}
	
	/**
	 * With broadcast false only the parameters are written. getParametersFromWidget uses that so a
	 * pull from the widgets does not emit a fresh edit event.
	 */
	protected void saveParameters(boolean broadcast) {
		try {
			if (layout == null) return;
			double val = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
			parameters.double_put(strings[15], val);
			
			String hdrstring = headerCombo.getSelectedItem().toString();
			parameters.string_put(strings[6], hdrstring);
			
			int[] valueIndices = columnList.getSelectedIndices();
			
			try {
				if (broadcast) {
					broadcast(this, strings[14]);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null) return;;
			saveParameters(false);	/* Don't send the change event back out again. */
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception {
		try {			
			if (layout == null) {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				int s = 0;
				reloadButton   = grid.createButton(strings[7], this, s++, 1);
				double dval = parameters.double_get(strings[10], 10.0);
				valueField = new JTextField(Double.toString(dval));
				valueField.addActionListener(this);
				grid.addSimple(s++, new JLabel(strings[13]), valueField);
				headerCombo = new JComboBox();
				grid.addSimple(s++, new JLabel(strings[4]), headerCombo);
				
				layout.createGapLabel(20);  
				layout.createLabel(strings[11], 2, 0);
				columnList = new JList();
				columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				layout.addComponent(new JScrollPane(columnList), 10);
				saveButton    = layout.createButton(strings[8],    this, 0);
				
				layout.addStretch(10);
				// Must come last, because it fills headerCombo and columnList, which only exist
				// from this point on.
				loadColumns();
			}
			return layout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		} 
	}
	
	@SuppressWarnings("unchecked")
	protected void loadColumns() {
		RefractionSession2[] handles = PickingWorker.getSharedHandles(); // See if there's a shared handle.
		try {
			RefractionSession2 session = RefractionSession2.getInstance();
			columns = session.getTraceInfo().traceTable().columns(strings[5]);

			headerCombo.removeAllItems();
			columnList.removeAll();
			columnList.setListData(columns.toArray());
			
			for (String column : columns) {
				headerCombo.addItem(column);
				
				if (handles == null) {
					/* Without shared handles only the first column goes into the combo box. */
					break;
				}
			}
					
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	protected void work(Ensemble ens_in) throws Exception {
    	try {
	    	ensemble = ens_in;

    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		throw e;
    	}
	
	}
	
	@Override
	public int outputCount() {
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception {
		try {
			
			if (index != 0) {
				return false;
			}
			
			return (ensemble != null);
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return strings[9];
			}
		} catch (Exception e) {
			throw e;
		}
		return strings[12];
		
	}
	
	@Override
	public Ensemble output(int index) throws Exception {
		try {
			
			if (index == 0) {
				return ensemble;
			} else {
				return null;
			}
		} catch (Exception e) {
			throw e;
		}	
	}

	@Override
	public void reloadEditorWidgetFromParams() {
		
	}
}
