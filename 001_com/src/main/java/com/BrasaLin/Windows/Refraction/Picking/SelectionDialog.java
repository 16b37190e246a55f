package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * This form allows the operator to select options through check boxes and,
 * optionally, a pair of radio buttons.
 * 
 */

public class SelectionDialog extends JDialog implements ActionListener {
	/**
	 * Picking form OK button
	 */
	protected JButton okButton;

	/**
	 * First option check box
	 */
	public JCheckBox firstCheckBox;

	/**
	 * Second option check box
	 */
	public JCheckBox secondCheckBox;
	
	/**
	 * Third option check box
	 */
	public JCheckBox thirdCheckBox;
	
	/**
	 * First radio button, selected by default
	 */
	public JRadioButton firstRadio;

	/**
	 * Second radio button
	 */
	public JRadioButton secondRadio;

	/**
	 * Radio button group for the selection
	 */
	protected ButtonGroup radioGroup;
	
	/**
	 * Indicates whether or not the form was confirmed
	 */
	public boolean confirmed;

	private static final String[] strings;

	// CONSTRUCTION METHODS
	// -------------------------------------------------------------------------------

	/**
	 * Constructor
	 * 
	 * @param showRadioButtons whether the radio buttons are shown
	 */
	public SelectionDialog(boolean showRadioButtons) {
		// Variable initialization
		this.okButton = new JButton(strings[5]);
		this.firstCheckBox = new JCheckBox(strings[11]);
		this.secondCheckBox = new JCheckBox(strings[3]);
		this.thirdCheckBox = new JCheckBox(strings[13]);
		this.firstRadio = new JRadioButton(strings[8]);
		this.secondRadio = new JRadioButton(strings[4]);
		this.radioGroup = new ButtonGroup();
		this.confirmed = false;
		
		try {
			// Set the content pane layout
			this.getContentPane().setLayout(new BorderLayout());
			
			// Check to see if the radio buttons should be shown
			if (showRadioButtons) {
				// Create the vertical layout manager for the radio buttons
				LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				verticalLayout.addComponent(firstRadio, 0);
				verticalLayout.addComponent(secondRadio, 0);
				verticalLayout.addComponent(new JLabel(" "), 0);
				
				// Add the buttons to the button group and select the first option
				radioGroup.add(this.firstRadio);
				radioGroup.add(this.secondRadio);
				this.firstRadio.setSelected(true);
				
				// Populate the check box values for this option
				this.firstCheckBox = new JCheckBox(strings[10]);
				this.secondCheckBox = new JCheckBox(strings[2]);
				this.thirdCheckBox = new JCheckBox(strings[9]);
				
				// Add the radio button layout widget
				this.getContentPane().add(verticalLayout, strings[6]);
			}
			
			// Create the vertical layout manager for the check boxes
			LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			verticalLayout.addComponent(this.firstCheckBox, 0);
			verticalLayout.addComponent(this.secondCheckBox, 0);
			verticalLayout.addComponent(this.thirdCheckBox, 0);
			
			// Create the horizontal layout manager for the buttons
			LinearLayoutWidget horizontalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			this.okButton = horizontalLayout.createButton(strings[12], this, 0);
			horizontalLayout.addStretch(10);

			// Add the components to the dialog
			this.getContentPane().add(verticalLayout, strings[1]);
			this.getContentPane().add(horizontalLayout, strings[0]);

			// Set the dialog attributes
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setTitle(strings[7]);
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

	// EVENT METHODS
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Check to see if the source was the OK button
			if (e.getSource() == okButton) {
				confirmed = true;
				dispose();
			}
		} catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	static {
		String[] result = new String[14];
		int resultIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\u0005';
		int position = -1;
		l1: while (true) {
			if (encodedLength == 0) { strings = result; break l1; }
			int seed = 39;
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
							chunkSize = '\b';
							position = -1;
							break;
						}
						seed = 15;
						position++;
						chunk = encoded.substring(position, position + chunkSize);
						state = 0;
						break;
					}
					int key;
					switch (i % 7) {
					case 0:
						key = 48;
						break;
					case 1:
						key = 104;
						break;
					case 2:
						key = 80;
						break;
					case 3:
						key = 62;
						break;
					case 4:
						key = 17;
						break;
					case 5:
						key = 62;
						break;
					default:
						key = 101;
						break;
					}
					decodedChunk[i] = (char) (decodedChunk[i] ^ (seed ^ key));
					i++;
				}
			}
		}
	}
}
