package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceRangeFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {	

	// Object: Internal
	protected Ensemble ensemble = null;

	// Object: Widget
	protected LinearLayoutWidget editorLayout;
	protected JTextField entryNameField ;
	protected JTextField entryGroupField;
	protected JTextField lowerBoundField;
	protected JTextField upperBoundField;

	// When set, work() returns before filtering any trace.
	private static boolean workDisabled;
	private static final String[] STRINGS;

	// Decodes the class's string table.
	static {
		String[] table = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setWorkDisabled(false);
		int chunkLength = '!';
		int position = -1;
		int key = 42;
		boolean secondPart = false;
		while (!packed.isEmpty()) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 109;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 93;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 115;
			secondPart = true;
		}
		STRINGS = table;
	}

	public TraceRangeFilterWorker() {
		try {
			displayName = STRINGS[12];
			baseName = STRINGS[9];
			description = STRINGS[2];
			isSource = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[0];
	}

	public void handleParameterWidgetChanged(Object sender) {
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Save parameters from the editor widget.
	protected void saveParameters(boolean sendMessage) {
		try {
			double lowerBound = Tools_Widget.extractDouble(lowerBoundField, 0.0, -1E20, 1E20);
			double upperBound = Tools_Widget.extractDouble(upperBoundField, 0.0, -1E20, 1E20);

			parameters.string_put(STRINGS[21], entryNameField.getText());
			parameters.string_put(STRINGS[4], entryGroupField.getText());
			parameters.double_put(STRINGS[10], lowerBound);
			parameters.double_put(STRINGS[19], upperBound);

			if (sendMessage)
				broadcast(this, STRINGS[13]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object message) {

	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			saveParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (editorLayout == null)
				return;

			saveParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				// Ensemble Worker Parameters:
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// Set data to the editor:
				ParameterTree tree = parameters;
				String tDictionaryEntryName = tree.string_get(STRINGS[11], "");
				String tDictionaryGroupName = parameters.string_get(STRINGS[6], "");
				double tLowerBound = parameters.double_get(STRINGS[18], 0.0);
				double tUpperBound = parameters.double_get(STRINGS[15], 1000.0);
				parameters.bool_get(STRINGS[7], true);

				entryNameField = new JTextField(tDictionaryEntryName);
				entryGroupField = new JTextField(tDictionaryGroupName);

				entryNameField.addActionListener(this);
				entryGroupField.addActionListener(this);

				lowerBoundField = new JTextField(Double.toString(tLowerBound));
				upperBoundField = new JTextField(Double.toString(tUpperBound));
				lowerBoundField.addActionListener(this);
				upperBoundField.addActionListener(this);

				GridLayoutWidget widget = editorLayout.createGridLayoutWidget(3, 0);
				widget.addSimple(0, new JLabel(STRINGS[20]), entryNameField);
				widget.addSimple(1, new JLabel(STRINGS[1]), entryGroupField);
				widget.addSimple(2, new JLabel(STRINGS[14]), lowerBoundField);
				widget.addSimple(3, new JLabel(STRINGS[3]), upperBoundField);

				editorLayout.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
			}

			return editorLayout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
/*
	An ensemble filter.
	Removes every trace whose header value for the chosen dictionary entry
	lies outside the lower and upper bounds.
 */
	protected void work(Ensemble data) throws Exception {
		boolean workEnabled = isWorkEnabled();
		try {
			ensemble = data;

			// Get the parameters:
			ParameterTree tree = parameters;
			String tDictionaryEntryName = tree.string_get(STRINGS[21], "");
			String tDictionaryGroupName = parameters.string_get(STRINGS[4], "");
			double tLowerBound = parameters.double_get(STRINGS[10], 0.0);
			double tUpperBound = parameters.double_get(STRINGS[19], 1000.0);
			parameters.bool_get(STRINGS[16], true);

			if (ensemble.dictionary().containsEntry(tDictionaryEntryName, tDictionaryGroupName)) {
				int tDictionaryIndex = ensemble.dictionary().getEntryIndex(tDictionaryEntryName, tDictionaryGroupName);
				double tMin = tLowerBound;
				double tMax = tUpperBound;

				for (int j = ensemble.traceCount() - 1; j >= 0; --j) {
					double tValue = ensemble.trace(j).header().getDouble(tDictionaryIndex);

					if (!workEnabled)
						return;

					if (tValue < tMin || tValue > tMax) {
						ensemble.removeTrace(j);
					}
				}
			} else {
				workSucceeded = false;
				errorMessage = STRINGS[17];
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

/*
		Service_Output:
*/
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int i) throws Exception {
		if (i != 0)
			return false;

		return ensemble != null;
	}

	public String outputName(int i) throws Exception {
		if (i == 0)
			return STRINGS[5];
		else
			return STRINGS[8];
	}

	@Override
	public Ensemble output(int i) throws Exception {
		if (i == 0)
			return ensemble;
		else
			return null;
	}

	public void reloadEditorWidgetFromParams() {}

	public static void setWorkDisabled(boolean disabled) {
		workDisabled = disabled;
	}

	public static boolean isWorkDisabled() {
		return workDisabled;
	}

	public static boolean isWorkEnabled() {
		if (!isWorkDisabled()) {
			return true;
		}
		return false;
	}

}
