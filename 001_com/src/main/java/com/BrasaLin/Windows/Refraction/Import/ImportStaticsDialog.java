/*
 * Modal dialog that gathers the inputs for a grid trace import and, on confirmation, hands the
 * caller a filled GridTraceImport action through importAction. The constructor lays out the
 * statics selector, a file chooser and a row holding the project and extra selectors, then shows
 * the dialog. Confirm requires isImportReady to pass, fills a new action's parameters, publishes
 * it and disposes. Cancel only disposes.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Import.GridTraceImport;
import com.BrasaLin.Windows.Refraction.AppRegistry;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.ProjectSelector;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class ImportStaticsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected JButton confirmButton = new JButton(strings[6]);
	protected JButton cancelButton = new JButton(strings[7]);
	protected FileChooserWidget pathSelector;
	protected AppRegistry staticsSelector = new AppRegistry(3, AppRegistry.AppStarterInstance.Statics);
	protected ProjectSelector projectSelector = new ProjectSelector(3, strings[9]);
	protected RadioChoicePanel extraSelector = new RadioChoicePanel(3);
	/**
	 * Stays null unless Confirm succeeds. It is assigned only after every parameter is stored, so
	 * the caller never sees an action that is only partly filled.
	 */
	public GridTraceImport importAction = null;
	
	public ImportStaticsDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget widget1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);		
			widget1.addComponent(staticsSelector, 0);
			
			// The chooser is built inside the constructor and receives this dialog as its
			// listener, which handleGenericObjectListener ignores.
			pathSelector = new FileChooserWidget(false, 3, strings[8], this);
			widget1.addComponent(pathSelector, 0);
			
			// The horizontal row is created through widget1 after the path chooser, placing the
			// project and extra selectors together below it.
			LinearLayoutWidget widget2 = widget1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			widget2.addComponent(projectSelector, 10);
			widget2.addComponent(extraSelector, 10);
			
			LinearLayoutWidget buttonBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);					
			buttonBox.addComponent(confirmButton, 0);
			buttonBox.addComponent(cancelButton, 0);
 	
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonBox.addStretch(10);
			
			this.getContentPane().add(widget1, strings[0]);
			this.getContentPane().add(buttonBox, strings[5]);
			
			// Application modality makes the setVisible(true) call below block until the dialog is
			// disposed. The caller can therefore read importAction as soon as construction
			// returns.
			this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// pack computes the height the components need; the width is then fixed at 650 while
			// that packed height is kept.
			pack();
			setSize(650, getSize().height);
			setTitle(strings[2]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Needs a valid statics selection and a path that passes exists_file, unlike the project
	 * dialog's path check. Exceptions are logged and treated as not ready.
	 */
	protected boolean isImportReady() {
		try {
			if (!staticsSelector.isInputValid()) return false;
			
			String path = pathSelector.getPath();
			if (Tools_FileSystem.exists_file(path)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return false;
	}
	
	/**
	 * Returns the statics selector's getValue, not the chooser's path or getSelectedPath.
	 */
	public String getProjectPath() {
		return staticsSelector.getValue();
	}
	public void handleGenericObjectListener(Object sender, Object e) {
		//do nothing
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == confirmButton) {
				// When the check fails, nothing is built and the dialog stays open.
				if (!isImportReady()) {
					return;
				}
				
				// am is created but not used in this method.
				ActionManager am = new ActionManager();
				GridTraceImport action = new GridTraceImport();
				
				// Taken from shared application data instead of a widget, and stored beside the
				// selected statics path.
				String staticsSourcePath = SharedApplicationData.staticsProjectPath();
				
				// Five widget and shared values are stored as text under keys from the strings
				// table.
				action.parameters.string_put(strings[1], staticsSourcePath);
				action.parameters.string_put(strings[11], staticsSelector.getSelectedPath());
				action.parameters.string_put(strings[3], projectSelector.getSelectedText());
				action.parameters.string_put(strings[4], extraSelector.getSelectedText());				
				action.parameters.string_put(strings[10], pathSelector.getPath());	
				
				importAction = action;

				dispose();
			}
			
			if (e.getSource() == cancelButton) {
				// importAction is not touched here; it is still null, because a successful Confirm
				// disposes the dialog before Cancel can be pressed.
				dispose();
			}
			
			
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
	private static final String[] strings;
	// decodes the encrypted string table: two blocks, each a chain of length-prefixed chunks
	static {
		String[] s = new String[12];
		int cur = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 6;
		int pos = -1;
		int key = 83;
		boolean lastBlock = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			// Each character is XORed with key ^ mask, with the mask chosen by the character's
			// index modulo seven. This initializer uses its own mask values and keys.
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 26;
					break;
				case 4:
					mask = 2;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 106;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			s[cur++] = new String(chars).intern();
			pos += chunkLength;
			// The character after each chunk is read as the next chunk's length. When a block runs
			// out, the second block with its own starting length and key is loaded once, and the
			// loop stops after it.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 8;
			pos = -1;
			key = 33;
			lastBlock = true;
		}
		strings = s;
	}
}
