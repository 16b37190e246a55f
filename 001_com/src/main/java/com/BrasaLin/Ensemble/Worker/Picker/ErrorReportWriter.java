package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ErrorReportWriter extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

	private static String[] strings = new String[30];

	/* Decodes the packed string table. */
	static {
		String[] decoded = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0006';
		int pos = -1;
		outer:
		while (!packed.isEmpty()) {
			int key = 94;
			pos++;
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 74;
							break;
						case 1:
							mask = 2;
							break;
						case 2:
							mask = 20;
							break;
						case 3:
							mask = 49;
							break;
						case 4:
							mask = 122;
							break;
						case 5:
							mask = 29;
							break;
						default:
							mask = 15;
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
						partLength = '\n';
						pos = -1;
						break;
				}
				key = 112;
				pos++;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
	}

	public ErrorReportWriter() {
		super();
		
		tracesShown = false;
		modified = false;
		
		layout = null;
		
		RefractionSession2[] currentHandles = PickingWorker.getSharedHandles();
		
		displayName = strings[11];
		baseName = strings[21];
		description = strings[13];
		enabled = true;
		if (currentHandles == null) {
			RefractionSession2.initialize(new int[5]); 
		}
	}
	
	
	public String uniqueID() {
		return strings[22];
	}
	
	public boolean hasEditorWidget() {
		return true;
	}
	
	GridLayoutWidget layout;
	Ensemble ensemble;
	
	JLabel pathLabel;
	JTextField pathField;
	JButton browseButton;
	JButton cancelButton;
	
	JLabel thresholdLabel;
	JLabel unitsLabel;
	
	JTextField thresholdField;
	JTextField unitsField;
	
	static final String PATH_KEY = strings[28];
	static final String THRESHOLD_KEY = strings[23];
	static final String UNITS_KEY = strings[9];
	
	@Override
	public JComponent editorWidget() throws Exception {
		if (layout == null) {
			layout = new GridLayoutWidget(3);

			pathLabel = layout.createLabel(strings[5], 0, 0);
			pathField = layout.createTextField("",         0, 1, 1.0, 1.0, 1, 1);
			browseButton = layout.createButton(strings[16], this, 0, 2);

			thresholdLabel = layout.createLabel(strings[12], 1, 0);
			thresholdField = layout.createTextField(strings[20], 1, 1, 1.0, 1.0, 1, 1);

			unitsLabel = layout.createLabel(strings[3], 2, 0);
			unitsField = layout.createTextField(strings[7], 2, 1, 1.0, 1.0, 1, 1);

			cancelButton = layout.createButton(strings[2], this, 3, 0);
			
			String wd = System.getProperty(strings[17]);
			String fn = wd + strings[6];
			
			pathField.setText(fn);
			
			saveParameters(false);

		}
		return layout;
	}
				
	protected void saveParameters(boolean broadcast) {
		try {

			parameters.string_put(PATH_KEY, pathField.getText());
			parameters.string_put(THRESHOLD_KEY, thresholdField.getText());
			parameters.string_put(UNITS_KEY, unitsField.getText());
			if (broadcast) {
				broadcast(this, strings[27]);
			}
		} catch (Exception except) {
			ExceptionMonitor.add(except);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == browseButton) {
				String fileName = Tools_Chooser.getSaveFileName(strings[19]);
				
				pathField.setText(fileName);				
				saveParameters(true);
			}
			if (e.getSource() == cancelButton) {

			}			
		} catch (Exception except) {
			ExceptionMonitor.add(except);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}
	
	@Override
	public void handleParameterWidgetChanged(Object sender) {
	}
	
	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null) return;
			saveParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	protected void work(Ensemble ens_in) throws Exception {
		RefractionSession2[] currentHandles = PickingWorker.getSharedHandles();
    	try {
    		ensemble = ens_in;
    		EnsembleHeaderDictionary dict = ens_in.dictionary();
    		
    		int sep_cmt_index = dict.getEntryIndex(strings[29], strings[1]);
    		
    		int user_skip_index = ens_in.dictionary().getEntryIndex(strings[14], strings[0]);
    		int hand_skip_index = ens_in.dictionary().getEntryIndex(strings[26], strings[0]);
 
       		String key1 = parameters.string_get(strings[4]);
    		String key2 = parameters.string_get(strings[10]);
    		String mergePath = parameters.string_get(strings[8]);
			int key1_ix = ens_in.dictionary().getEntryIndex(strings[25], key1);
			int key2_ix = ens_in.dictionary().getEntryIndex(strings[25], key2);
            
			int n_traces = ens_in.traceCount();
			
			double mean_ = 0.0;
			double n_trcs_ = 0;
			float min_ = Float.MAX_VALUE;
			float max_ = -Float.MAX_VALUE;
			boolean firstSeparated = false;
			
			for (int tx = 0; tx<n_traces; tx++) {
				EnsembleTrace tr_i = ens_in.trace(tx);
				Column_Abstract hdrs = tr_i.header();
				
				boolean f__sep_cmt = hdrs.getBool(sep_cmt_index);
				boolean f__user_sk = hdrs.getBool(user_skip_index);
				boolean f__ui_skip = hdrs.getBool(hand_skip_index);
				
				if (currentHandles == null) {
					/* Without shared handles the scan stops at the first trace; its separation flag decides whether the report is written. */
					firstSeparated = f__sep_cmt;
					break;
				}
				
				boolean f_skip = f__sep_cmt || f__user_sk || f__ui_skip;
				
				if (!f_skip) {
       				float key1_val = hdrs.getFloat(key1_ix);
       				float key2_val = hdrs.getFloat(key2_ix);
       				
       				float diff = key1_val-key2_val;
       				float abdiff = Math.abs(diff);
       				if (abdiff < min_) {
       					min_ = abdiff;
       				}
        		
       				if (abdiff > max_) {
       					max_ = abdiff;
       				}
       				
       				mean_ += abdiff;
       				n_trcs_ += 1.0;
				}
	
			}
			
			if (currentHandles == null ? firstSeparated : n_trcs_ > 0) {
				mean_ /= n_trcs_;
				
		 		java.io.FileWriter fw = new java.io.FileWriter(mergePath,false);
	    	    java.io.PrintWriter outWriter = new java.io.PrintWriter (fw);
				
	    	    outWriter.printf(strings[18], min_, max_, mean_);
				
		 		outWriter.close();
		 		fw.close();
			}
				
	    	return;
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    		workSucceeded = false;
    		errorMessage = e.getMessage();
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
				return strings[24];
			}
		} catch (Exception e) {
			throw e;
		}
		return strings[15];
		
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
	public void handleGenericObjectListener(Object sender, Object key) {
	}

	@Override
	public void reloadEditorWidgetFromParams() {
		
	}

}
