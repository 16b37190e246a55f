package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class TraceScanDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener, ITraceTableScannerMonitor {

	private static final String[] encodedStrings;

	// Decode the string table: two packed segments of length-prefixed chunks,
	// each chunk XORed with the segment key and a 7-entry pattern.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '*';
		int offset = -1;
		int segmentKey = 5;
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
					mask = 126;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 78;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 78;
					break;
				default:
					mask = 20;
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
			chunkLength = '\u0006';
			offset = -1;
			segmentKey = 88;
			lastSegment = true;
		}
		encodedStrings = decoded;
	}

	// data objects
	protected RefractionSession2 refraction;
	protected DelayTimeModel2 delayTimeContext;
	protected DelayTimeModel delayTimeList;
	protected JCheckBox checkOne;
	protected JProgressBar progressBar = new JProgressBar();
	protected JCheckBox checkTwo;
	protected JCheckBox checkThree;
	protected JCheckBox checkFour;
	protected JButton runButton;
	protected JButton closeButton;
	protected JButton pickButton;

	public boolean accepted;

	public TraceScanDialog() {
		accepted = false;
		runButton = new JButton(encodedStrings[7]);
		closeButton = new JButton(encodedStrings[10]);
		pickButton = new JButton(encodedStrings[5]);

		try {
			refraction = RefractionSession2.getSession();
			this.delayTimeContext = refraction.getDelayTimeContext();
			this.delayTimeList = delayTimeContext.getDelayTimeList();

			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget dataPanel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 3, null);

			checkOne = new JCheckBox(encodedStrings[4]);
			dataPanel.addComponent(checkOne, 0);
			checkTwo = new JCheckBox(encodedStrings[3]);
			dataPanel.addComponent(checkTwo, 0);
			checkThree = new JCheckBox(encodedStrings[6]);
			dataPanel.addComponent(checkThree, 0);
			checkFour = new JCheckBox(encodedStrings[0]);
			dataPanel.addComponent(checkFour, 0);
			checkOne.addActionListener(this);
			checkTwo.addActionListener(this);
			checkThree.addActionListener(this);
			checkFour.addActionListener(this);
			// /
			// // Build button panel
			// /
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(closeButton, 0);
			buttonPanel.addComponent(runButton, 0);
			buttonPanel.addStretch(10);
			buttonPanel.addComponent(pickButton, 0);

			// /
			// // Setup progress bar controls
			// /

			progressBar.setMaximum(1000);

			runButton.addActionListener(this);
			closeButton.addActionListener(this);
			pickButton.addActionListener(this);

			runButton.setEnabled(false);

			dataPanel.addComponent(progressBar, 0);

			// /
			// // Set up the main screen
			// /

			getContentPane().add(dataPanel, encodedStrings[1]);
			getContentPane().add(buttonPanel, encodedStrings[9]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(encodedStrings[2]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	// ===============================
	// private / protected methods
	// ===============================

	protected boolean checkAllDelayTimes() {
		int size, index;

		int bitTrap1 = DelayTimeBase.getMode();

		try {
			runButton.setEnabled(false);

			size = delayTimeList.getLayerCount();
			if (size < 1)
				return false;

			for (index = 1; index < size; index++) {
				try {
					boolean valid = delayTimeList.isLayerValid(index);
					if (bitTrap1 != 0)
						return valid;
					if (!valid)
						return false;
				} catch (Exception except) {
					throw except;
				}

				if (bitTrap1 != 0)
					break;
			}

			runButton.setEnabled(true);
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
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

	// =================================
	// GenericObjectListener.Listener
	// =================================

	public void handleGenericObjectListener(Object source, Object value) {
		try {
			if (source != this.delayTimeList)
				return;
			this.checkAllDelayTimes();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	// ==========================
	// ActionListener methods
	// ==========================

	public void actionPerformed(ActionEvent e) {
		try {

			runButton
					.setEnabled((checkTwo.isSelected()
							|| (checkOne.isSelected()) || (checkFour
								.isSelected()) || (checkThree.isSelected())));

			// /
			// // Check for action events from the Pick button
			// /
			if (e.getSource() == this.pickButton) {
				PickDialog dialog = PickDialog.getInstance();

				dialog.showDialog(null);
				return;
			}

			// /
			// // Check for action events from the run button
			// /
			if (e.getSource() == runButton) {

				ITraceTable trace = RefractionSession2.getSession()
						.getDataset().traceTable();

				TraceTableScanner2 scanner = new TraceTableScanner2(trace,
						encodedStrings[8]);

				scanner.flagTwo = checkTwo.isSelected();
				scanner.flagOne = checkOne.isSelected();
				scanner.flagFour = checkFour.isSelected();
				scanner.flagThree = checkThree.isSelected();

				scanner.scan(trace, this);

				System.out.println(encodedStrings[11]
						+ scanner.resultCount);

				accepted = true;
				this.dispose();
			}

			// /
			// // Check for action events from the Close button
			// /
			if (e.getSource() == closeButton) {
				this.dispose();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}
