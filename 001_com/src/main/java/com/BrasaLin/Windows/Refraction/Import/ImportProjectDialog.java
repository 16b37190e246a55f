/*
 * Modal dialog that collects the settings for a project import and, on confirmation, hands them to
 * the caller as a ProjectImport action in importAction. The constructor builds the form, wires
 * both buttons to actionPerformed and shows the dialog. Confirm checks the input with isPathValid,
 * copies each widget's value into the action's parameters and disposes. Cancel clears importAction
 * and disposes, so a null result means nothing is to be imported.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ProjectImport;
import com.BrasaLin.Windows.Refraction.AppRegistry;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.ProjectSelector;
import com.BrasaLin.Windows.Shared.RadioChoicePanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ImportProjectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	/**
	 * The button captions, the chooser label, the layout positions and the parameter keys all
	 * index the strings table. The static initializer fills that table when the class loads, which
	 * is before any instance field is set.
	 */
	protected JButton confirmButton = new JButton(strings[5]);
	protected JButton cancelButton = new JButton(strings[4]);
	protected AppRegistry staticsSelector = new AppRegistry(3, AppRegistry.AppStarterInstance.Statics);
	protected FileChooserWidget pathSelector = new FileChooserWidget(true, false, 2, strings[8], this);	
	protected JTextField nameField = new JTextField("");
	protected ProjectSelector projectSelector = new ProjectSelector(3, strings[13]);
	protected RadioChoicePanel extraSelector = new RadioChoicePanel(3);
	/**
	 * Read by the caller after the dialog closes. Only Confirm (with valid input) and Cancel
	 * change it; closing the window with its own control leaves the previous value in place.
	 */
	public ProjectImport importAction = null;

	public ImportProjectDialog() {
		try {
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget widget1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);		
			widget1.addComponent(staticsSelector, 0);
			// The horizontal row is created through widget1, ahead of the path chooser, and holds
			// the project selector and the extra choice panel side by side.
			LinearLayoutWidget  widget2 = widget1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			widget2.addComponent(projectSelector, 10);
			widget2.addComponent(extraSelector, 10);
			widget1.addComponent(pathSelector, 0);		
			widget1.addHorzPair(new JLabel(strings[6]), 0, nameField, 10);
			
			LinearLayoutWidget buttonBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);					
			buttonBox.addComponent(confirmButton, 0);
			buttonBox.addComponent(cancelButton, 0);
 	
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonBox.addStretch(10);
			
			this.getContentPane().add(widget1, strings[2]);
			this.getContentPane().add(buttonBox, strings[0]);
			
			// With application modality, the setVisible(true) call below blocks until the dialog
			// is hidden or disposed. So creating the dialog returns only once the user has
			// confirmed, cancelled or closed it.
			this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			setSize(650,400);
			setTitle(strings[10]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

			isPathValid();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Shows the same instance again. Every field keeps its earlier value, including an
	 * importAction from a previous confirm, until Confirm or Cancel replaces it.
	 */
	public void reopen() {
		try {
			setVisible(true);
			requestFocus();
			
			isPathValid();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns true only when the statics selector reports valid input and the chosen path passes
	 * exists_path. Any exception is logged through ExceptionMonitor and reported as false, which
	 * keeps the dialog open.
	 */
	protected boolean isPathValid() {
		try {
			if (!staticsSelector.isInputValid()) return false;
			
			String path = pathSelector.getPath();
			if (Tools_FileSystem.exists_path(path)) {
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
	 * Required by GenericObjectListener.Listener. The file chooser is given this dialog as its
	 * listener, but its notifications are ignored, so input is checked only when Confirm is
	 * pressed.
	 */
	public void handleGenericObjectListener(Object sender, Object e) {
		//do nothing
	}
	
	public String getStaticsPath() {
		return staticsSelector.getSelectedPath();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Invalid input returns without feedback, leaving the dialog open for correction.
			if (e.getSource() == confirmButton) {				
				if (!isPathValid()) {
					return;
				}
				
				importAction = new ProjectImport();

				// The statics source path comes from shared application data rather than from this
				// dialog's widgets.
				String staticsSourcePath = SharedApplicationData.staticsProjectPath();
				
				// Each widget's current text is stored under its key in the action's parameter
				// map.
				importAction.parameters.string_put(strings[7], nameField.getText());
				importAction.parameters.string_put(strings[9], staticsSourcePath);
				importAction.parameters.string_put(strings[11], staticsSelector.getSelectedPath());
				importAction.parameters.string_put(strings[12], projectSelector.getSelectedText());
				importAction.parameters.string_put(strings[3], extraSelector.getSelectedText());				
				importAction.parameters.string_put(strings[1], pathSelector.getPath());	

				// Disposing ends the modal wait and returns control to whoever showed the dialog.
				dispose();
			}
			
			if (e.getSource() == cancelButton) {
				importAction = null;
				dispose();
			}
			
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
		}
	}
	
	private static final String[] strings;
	// decodes the encrypted string table: two blocks, each a chain of length-prefixed chunks
	static {
		String[] s = new String[14];
		int cur = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 5;
		int pos = -1;
		int key = 89;
		boolean lastBlock = false;
		while (data.length() > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			// Each character is XORed with key ^ mask. The mask cycles through seven fixed values
			// according to the character's index within the chunk.
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 63;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 97;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Each result is interned and stored in the next slot of s, so slot order follows
			// chunk order.
			s[cur++] = new String(chars).intern();
			pos += chunkLength;
			// After a chunk, the character at pos gives the next chunk's length. When a block is
			// used up, the second block is loaded with its own first length and key, and the loop
			// ends once that block is also used up.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 9;
			pos = -1;
			key = 44;
			lastBlock = true;
		}
		strings = s;
	}
}
