package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This form allows the operator to select options for the QC algorithm and
 * passes them to the pick controller.
 * 
 */

public class QcSettingsDialog extends JDialog implements ActionListener {
	/**
	 * QC form OK button
	 */
	protected JButton okButton;

	/**
	 * QC form cancel button
	 */
	protected JButton cancelButton;

	/**
	 * Primary text box
	 */
	protected JTextField primaryField;

	/**
	 * Secondary text box, enabled by the first check box
	 */
	protected JTextField secondaryField;
	
	/**
	 * First check box, enables the secondary text box
	 */
	protected JCheckBox firstCheckBox;
	
	/**
	 * Second check box, enables the tertiary text box
	 */
	protected JCheckBox secondCheckBox;
	
	/**
	 * Tertiary text field
	 */
	protected JTextField tertiaryField;

	/**
	 * Indicates whether the dialog was confirmed or not
	 */
	public boolean confirmed;

	public static final String[] strings;

	// CONSTRUCTION METHODS
	// -------------------------------------------------------------------------------

	/**
	 * Default constructor
	 */
	public QcSettingsDialog() {
		// Variable initialization
		this.okButton = new JButton(strings[11]);
		this.cancelButton = new JButton(strings[16]);
		this.primaryField = new JTextField(strings[18]);
		this.secondaryField = new JTextField("");
		this.firstCheckBox = new JCheckBox(strings[0]);
		this.secondCheckBox = new JCheckBox(strings[7]);
		this.tertiaryField = new JTextField(strings[6]);
		this.confirmed = false;
		
		try {
			// Set the content pane layout
			this.getContentPane().setLayout(new BorderLayout());
			
			// Create the main layout manager
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			layout.createLabel(strings[19], 0, 0);
			
			// Create the grid for the primary and secondary fields
			GridLayoutWidget grid = layout.createGridLayoutWidget(3, strings[15], 0);
			grid.addSimple(0, new JLabel(strings[9]), this.primaryField);
			grid.addSimple(1, new JLabel(""), this.firstCheckBox);
			grid.addSimple(2, new JLabel(strings[20]), this.secondaryField);

			// Make the field disabled
			this.firstCheckBox.setSelected(false);
			this.firstCheckBox.addActionListener(this);
			this.secondaryField.setEnabled(this.firstCheckBox.isSelected());
			
			// Create the grid for the second check box and the tertiary field
			grid = layout.createGridLayoutWidget(3, strings[3], 0);
			grid.addSimple(0, new JLabel(""), this.secondCheckBox);
			grid.addSimple(1, new JLabel(strings[14]), this.tertiaryField);
			this.secondCheckBox.addActionListener(this);
			this.tertiaryField.setEnabled(this.secondCheckBox.isSelected());
			
			// Add a stretch to complete the main layout
			layout.addStretch(10);
			
			// Create the horizontal layout manager for the buttons
			LinearLayoutWidget horizontalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			this.cancelButton = horizontalLayout.createButton(strings[1], this, 0);
			this.okButton = horizontalLayout.createButton(strings[21], this, 0);
			horizontalLayout.addStretch(10);

			// Add the components to the dialog
			this.getContentPane().add(layout, strings[8]);
			this.getContentPane().add(horizontalLayout, strings[4]);

			// Set the dialog attributes
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(strings[10]);
			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// MEMBER METHODS
	// -----------------------------------------------------------------------------------------

	/**
	 * Shows the dialog
	 */
	public void showDialog() {
		try {
			// Start the dialog with the confirmed attribute set to false
			this.confirmed = false;
			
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

	/**
	 * Submits the QC parameters to the pick controller
	 */
	public void submitParameters() {
		try {
			// Extract the parameters from the form
			double cutoff;
			double value;
			
			cutoff = Tools_Widget.extractDouble(this.primaryField, 100.0, 20.0, 1000.0);
			value = Tools_Widget.extractDouble(this.secondaryField, 5.0, 1.0, 50.0);

			// Add into the picking controller
			QcAction action = new QcAction();
			action.optionEnabled = this.secondCheckBox.isSelected();
			action.optionValue = Tools_Widget.extractDouble(this.tertiaryField, 150.0, 50.0, 2000.0);
			
			// Set the values
			action.parameters.double_put(strings[5], cutoff);
			action.parameters.double_put(strings[17], value);
			action.parameters.bool_put(strings[13], this.firstCheckBox.isSelected());
			
			// Pass the QC action to the pick controller
			RefractionSession2.getInstance().addAction(action);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// EVENT METHODS
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Enable the fields that depend on the check boxes
			secondaryField.setEnabled(this.firstCheckBox.isSelected());
			tertiaryField.setEnabled(secondCheckBox.isSelected());

			// Check to see if the source is the first check box
			if (e.getSource() == firstCheckBox) {
				if (firstCheckBox.isSelected()) {
					okButton.setText(strings[2]);
				} else {
					okButton.setText(strings[12]);
				}
			}

			// Check to see if the source was the OK button
			if (e.getSource() == okButton) {
				confirmed = true;
				this.dispose();
			}

			// Check to see if the source was the cancel button
			if (e.getSource() == cancelButton) {
				this.dispose();
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	static {
		String[] result = new String[22];
		int resultIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\u0011';
		int position = -1;
		l1: while (true) {
			if (encodedLength == 0) { strings = result; break l1; }
			int seed = 37;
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
							chunkSize = '\u0018';
							position = -1;
							break;
						}
						seed = 121;
						position++;
						chunk = encoded.substring(position, position + chunkSize);
						state = 0;
						break;
					}
					int key;
					switch (i % 7) {
					case 0:
						key = 15;
						break;
					case 1:
						key = 56;
						break;
					case 2:
						key = 102;
						break;
					case 3:
						key = 22;
						break;
					case 4:
						key = 47;
						break;
					case 5:
						key = 50;
						break;
					default:
						key = 13;
						break;
					}
					decodedChunk[i] = (char) (decodedChunk[i] ^ (seed ^ key));
					i++;
				}
			}
		}
	}
}
