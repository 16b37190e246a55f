package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * This class constructs the column export dialog form and simply makes a call 
 * to the trace data to export the selected column.
 * 
 */
public class ColumnExportDialog extends JDialog implements ActionListener {
	/**
	 * Picking form OK button
	 */
	protected JButton okButton;

	/**
	 * Cancel button for the dialog
	 */
	protected JButton cancelButton;
	
	/**
	 * Combo box containing the column headers
	 */
	protected ComboStringListWrapper columnCombo;

	/**
	 * Indicates whether the dialog was exported or not
	 */
	public boolean exported;

	private static final String[] strings;

	// CONSTRUCTION METHODS
	// -------------------------------------------------------------------------------

	/**
	 * Default constructor
	 */
	public ColumnExportDialog() {
		// Variable initialization
		this.okButton = new JButton(strings[2]);
		this.cancelButton = new JButton(strings[6]);
		this.columnCombo = new ComboStringListWrapper();
		this.exported = false;
		
		try {
			// Set the content pane layout
			this.getContentPane().setLayout(new BorderLayout());
			
			// Create the main layout manager
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			// Create the grid for the column selection
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(strings[4]), this.columnCombo);
			this.columnCombo.setPreferredSelected(strings[0]);

			// Add a stretch to complete the main layout
			layout.addStretch(10);
			
			// Create the horizontal layout manager for the buttons
			LinearLayoutWidget horizontalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			horizontalLayout.addComponent(this.okButton, 0);
			horizontalLayout.addComponent(this.cancelButton, 0);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			horizontalLayout.addStretch(10);

			// Add the components to the dialog
			this.getContentPane().add(layout, strings[5]);
			this.getContentPane().add(horizontalLayout, strings[1]);

			// Set the dialog attributes
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(strings[3]);
			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// MEMBER METHODS
	// -----------------------------------------------------------------------------------------

	/**
	 * Populates the column list and shows the dialog
	 */
	public void showDialog() {
		try {
			// Start the dialog with the exported attribute set to false
			this.exported = false;
			
			// Populate the table columns
			ITraceTable table = RefractionSession2.getInstance().getTraceData().traceTable();
			ArrayList<String> columns = table.columns();
			this.columnCombo.setStringArray(columns);
			
			// Show the dialog
			this.setVisible(true);

			// Set focus on the form
			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Method to determine if the dialog allows to be closed
	 * 
	 * @return indication of whether the dialog allows to be closed
	 */
	protected boolean allowsClose() {
		return true;
	}

	// EVENT METHODS
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Check to see if the source was the OK button
			if (e.getSource() == this.okButton) {
				// Get the name of the column to write
				RefractionSession2.getInstance().getTraceData().traceTable();
				String name = this.columnCombo.getSelectedString();
				
				// Run the column export
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean append = false;
				RefractionSession2.getInstance().getTraceData().exportColumn(name, append);
				this.setCursor(Cursor.getDefaultCursor());
				
				// Dispose of the dialog
				this.exported = true;
				this.dispose();
			}

			// Check to see if the source was the cancel button
			if (e.getSource() == this.cancelButton) {
				this.dispose();
			}
		} catch (Exception exc) {
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(exc);
		}
	}

	static {
		String[] result = new String[7];
		int resultIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\b';
		int position = -1;
		l1: while (true) {
			if (encodedLength == 0) { strings = result; break l1; }
			int seed = 7;
			position++;
			String chunk = encoded.substring(position, position + chunkSize);
			int state = -1;
			while (true) {
				char[] decodedChunk = chunk.toCharArray();
				int chunkLength = decodedChunk.length;
				int i = 0;
				while (true) {
					if (chunkLength <= i) {
						String decoded = new String(decodedChunk).intern();
						switch (state) {
						case 0:
							result[resultIndex++] = decoded;
							if ((position += chunkSize) < encodedLength) {
								chunkSize = encoded.charAt(position);
								break;
							}
							strings = result;
							break l1;
						default:
							result[resultIndex++] = decoded;
							if ((position += chunkSize) < encodedLength) {
								chunkSize = encoded.charAt(position);
								continue l1;
							}
							// Switch to the second encoded block
							encoded = "";
							encodedLength = encoded.length();
							chunkSize = '\u0006';
							position = -1;
							break;
						}
						seed = 66;
						position++;
						chunk = encoded.substring(position, position + chunkSize);
						state = 0;
						break;
					}
					int key;
					switch (i % 7) {
					case 0:
						key = 127;
						break;
					case 1:
						key = 55;
						break;
					case 2:
						key = 102;
						break;
					case 3:
						key = 44;
						break;
					case 4:
						key = 8;
						break;
					case 5:
						key = 81;
						break;
					default:
						key = 5;
						break;
					}
					decodedChunk[i] = (char) (decodedChunk[i] ^ (seed ^ key));
					i++;
				}
			}
		}
	}
}
