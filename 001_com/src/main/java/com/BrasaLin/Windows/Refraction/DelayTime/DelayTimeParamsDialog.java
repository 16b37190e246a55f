package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.DelayTimeJob;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeParamsDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener, ITraceTableScannerMonitor {
	private static final String[] encodedStrings;

	// Decode the string table: two packed segments of length-prefixed chunks,
	// each chunk XORed with the segment key and a 7-entry pattern.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\f';
		int offset = -1;
		int segmentKey = 22;
		boolean lastSegment = false;
		while (true) {
			if (packedLength == 0) break;
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength)
					.toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 83;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 61;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (segmentKey ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastSegment)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0003';
			offset = -1;
			segmentKey = 57;
			lastSegment = true;
		}
		encodedStrings = decoded;
	}

	// data objects
	protected RefractionSession2 refraction;
	protected DelayTimeModel2 delayTimeContext;
	protected DelayTimeModel delayTimeList;
	protected JProgressBar progressBar = new JProgressBar();

	protected JTextField minDelayField;
	protected JTextField maxDelayField;
	protected JTextField nameField;
	protected ComboStringListWrapper columnCombo;

	protected JButton okButton;
	protected JButton cancelButton;

	public boolean accepted;

	public DelayTimeParamsDialog() {
		// /
		// // Create the Min Delay entry box
		// /
		minDelayField = new JTextField(encodedStrings[11]);

		// /
		// /// Create the Max Delay entry box
		// /
		maxDelayField = new JTextField(encodedStrings[12]);

		// /
		// // Create the Name field
		// /
		nameField = new JTextField(encodedStrings[9]);

		// /
		// // Create the Column combo box
		// /
		columnCombo = new ComboStringListWrapper();

		okButton = new JButton(encodedStrings[5]);
		cancelButton = new JButton(encodedStrings[7]);

		accepted = false;

		try {
			refraction = RefractionSession2.getSession();
			this.delayTimeContext = refraction.getDelayTimeContext();
			this.delayTimeList = delayTimeContext.getDelayTimeList();

			getContentPane().setLayout(new BorderLayout());

			/*
			 * Build data panel
			 */
			GridLayoutWidget dataPanel = new GridLayoutWidget(3, null);

			int row = 0;
			dataPanel
					.addSimple(row++, new JLabel(encodedStrings[0]), columnCombo);
			dataPanel.addSimple(row++, new JLabel(encodedStrings[8]),
					minDelayField);
			dataPanel.addSimple(row++, new JLabel(encodedStrings[3]),
					maxDelayField);
			dataPanel.addSimple(row++, new JLabel(encodedStrings[2]), nameField);

			// /
			// // Get a list of columns from the database
			// /
			ArrayList<String> columnNames = this.refraction.getDatabase()
					.traceTable().columns(encodedStrings[1]);

			columnCombo.setStringArray(columnNames);

			/*
			 * Build button panel
			 */
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addComponent(progressBar, 10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(dataPanel, encodedStrings[10]);
			getContentPane().add(buttonPanel, encodedStrings[6]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			pack();

			setTitle(encodedStrings[4]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	// ================================
	// ITraceTableScannerMonitor methods
	// ================================

	public void setPercentDone(double percentDone) {
		try {
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			progressBar.setValue((int) (10.0 * percentDone));

			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void setMessage(String message) {
	}

	// ======================================
	// GenericObjectListener.Listener methods
	// ======================================

	public void handleGenericObjectListener(Object source, Object selection) {
	}

	protected void startCalculation() {
		DelayTimeJob job;
		String columns, name;
		double minDelay, maxDelay;

		try {
			maxDelay = Tools_Widget.extractDouble(maxDelayField, 500.0, 100.0,
					2000.0);
			minDelay = Tools_Widget.extractDouble(minDelayField, 140.0, 1.0,
					2000.0);
			name = nameField.getText();
			columns = this.columnCombo.getSelectedString();

			job = new DelayTimeJob(this.refraction.getDatabase().traceTable(),
					columns, name, minDelay, maxDelay, this.refraction
							.computeOffset(maxDelay, maxDelay, maxDelay));

			job.run(this.refraction.getDatabase().traceTable(), this);

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	// ==========================
	// ActionListener methods
	// ==========================

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.okButton) {
				startCalculation();
				accepted = true;
				this.dispose();
			}

			if (e.getSource() == this.cancelButton) {
				this.dispose();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
