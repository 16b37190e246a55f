/*
 * Collects delay-time correction settings in a modal dialog and, when OK is pressed, runs a
 * trace-table scan over the chosen column and turns the resulting bin grid into bounded
 * velocities. The constructor builds the form, fills the column list from the session's trace
 * table and shows the dialog, so it returns only after the dialog closes. actionPerformed drives
 * applyCorrection, which receives progress through setPercentDone because the dialog itself is
 * handed to the scanner as its monitor. Labels, button captions and BorderLayout positions all
 * come from the textResources table filled by the static initializer.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner3;
import com.BrasaLin.Math.BinGeometry;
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

public class DelayTimeApplyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
	protected RefractionSession2 refraction;
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	protected JTextField upholeTimeField = new JTextField(textResources[2]);
	protected JTextField traceLengthField = new JTextField(textResources[7]);
	protected JTextField outputNameField = new JTextField(textResources[3]);
	protected JTextField velocityField = new JTextField(textResources[5]);
	protected JTextField toleranceField = new JTextField(textResources[9]);
	protected JButton okButton = new JButton(textResources[11]);
	protected JButton cancelButton = new JButton(textResources[13]);
	/**
	 * Set to true only on the OK path, just before disposal, so it stays false when the dialog is
	 * cancelled or closed.
	 */
	public boolean accepted = false;

	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			// Clamps to 0..99.99 and scales by ten, so 45.6 percent becomes 456; paintImmediately
			// forces the bar to redraw at once instead of waiting for a queued repaint.
			percent = Math.max(percent, 0.);
			percent = Math.min(percent, 99.99);
			progressBar.setValue((int)(10. * percent));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message)
	{
	}

	public void handleGenericObjectListener(Object source, Object argument)
	{
	}

	public DelayTimeApplyDialog()
	{
		try
		{
			this.refraction = RefractionSession2.getInstance();
			getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget grid3 = new GridLayoutWidget(3, null);
			int row = 0;
			grid3.addSimple(row++, new JLabel(textResources[15]), columnCombo);
			grid3.addSimple(row++, new JLabel(textResources[1]), upholeTimeField);
			grid3.addSimple(row++, new JLabel(textResources[14]), traceLengthField);
			grid3.addSimple(row++, new JLabel(textResources[0]), outputNameField);
			grid3.addSimple(row++, new JLabel(textResources[12]), velocityField);
			grid3.addSimple(row++, new JLabel(textResources[4]), toleranceField);
			// The column names offered here are the ones applyCorrection later passes to the
			// scanner as the source column.
			ArrayList<String> columnArray = refraction.getModel().traceTable().columns();
			columnCombo.setStringArray(columnArray);
			LinearLayoutWidget hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hbox.addComponent(okButton, 0);
			hbox.addComponent(cancelButton, 0);
			hbox.addComponent(progressBar, 10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(grid3, textResources[8]);
			getContentPane().add(hbox, textResources[10]);
			// Application modality makes the setVisible call below block until the dialog is
			// disposed, so the constructor does not return while the dialog is open.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setTitle(textResources[6]);
			setLocationRelativeTo(null);
			setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void applyCorrection()
	{
		// Read once before the scan, and the loops compare this saved value, so a nonzero cancel
		// state here stops the pass at the first row check.
		final int hashCode = DelayTimeBase.getCancelState();
		try
		{
			double traceLength = Tools_Widget.extractDouble(traceLengthField, 500., 100., 2000.);
			double upholeTime = Tools_Widget.extractDouble(upholeTimeField, 140., 1., 5000.);
			double refVelocity = Tools_Widget.extractDouble(velocityField, 3000., 300., 19000.);
			double velocityTolerance = Tools_Widget.extractDouble(toleranceField, 100., 1., 2000.);
			String newColumnName = outputNameField.getText();
			String selected = columnCombo.getSelectedString();
			// The selected column is the input and the output field's text names the new column;
			// the velocity factor is requested with the trace length in all three arguments.
			TraceTableScanner3 scanner = new TraceTableScanner3(refraction.getModel().traceTable(), selected, newColumnName, upholeTime, traceLength, refraction.getVelocityFactor(traceLength, traceLength, traceLength));
			// The dialog is passed as the scan monitor, so progress arrives through setPercentDone
			// while the scan runs.
			scanner.start(refraction.getModel().traceTable(), this, true);
			BinGeometry geometry = scanner.getGeometry();
			// Velocities are kept within two tolerances of the reference: with 3000 and 100 the
			// allowed range is 2800 to 3200.
			double minVelocity = refVelocity - 2. * velocityTolerance;
			double maxVelocity = refVelocity + 2. * velocityTolerance;
			float meanBias = geometry.getMean();
			float maxBias = geometry.deviation;
			float[][] biasGrid = geometry.getGrid();

			for(int i = 0; i < geometry.numInline(); i++)
			{
				if(hashCode != 0)
					return;

				for(int j = 0; j < geometry.numCrossline(); j++)
				{
					float bias = biasGrid[i][j];
					float scaled = bias - meanBias;
					// The bin's offset from the grid mean, divided by the deviation, scales the
					// tolerance: mean 10, deviation 5 and bias 20 give 3000 + 100 * 10 / 5 = 3200,
					// while bias 25 gives 3300 and is clamped to 3200. The result overwrites the
					// cell of the array returned by getGrid.
					double velocity = refVelocity + velocityTolerance * scaled / maxBias;
					velocity = Math.min(velocity, maxVelocity);
					velocity = Math.max(velocity, minVelocity);
					biasGrid[i][j] = (float)velocity;

					if(hashCode != 0)
						break;
				}
			}

			// Runs only after the whole grid has been rewritten; the early return on cancel skips
			// it.
			scanner.finish();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if(ae.getSource() == okButton)
			{
				// applyCorrection logs its own exceptions, so accepted is still set and the dialog
				// disposed even when the correction fails partway.
				applyCorrection();
				accepted = true;
				this.dispose();
			}

			// Cancel only disposes, leaving accepted false.
			if(ae.getSource() == cancelButton)
				this.dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private final static String[] textResources;

	// Decodes the text table used for the labels, buttons and layout positions
	static
	{
		// Walks the encoded text in chunks, each preceded by a character giving its length,
		// transforms every character of a chunk, and interns the result into the next slot of
		// decoded. The switch after each chunk either moves on to the next chunk or, once the
		// first stage runs out of input, resets and starts a second stage with a new key; the
		// table is assigned when the input is exhausted.
		String[] decoded = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0012';
		int offset = -1;
		outer: while(true)
		{
			if(encodedLength == 0) { textResources = decoded; break outer; }
			int key = 94;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int stage = -1;
			while(true)
			{
				int currentStage = stage;
				int unusedStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int index = 0;
				while(true)
				{
					int remaining = charCount;
					char[] unusedBuffer = buffer;
					int unusedKey = currentKey;
					charCount = remaining;
					if(remaining <= index)
					{
						String decodedString = new String(buffer).intern();
						int unusedCount = charCount;
						switch(currentStage)
						{
							case 0:
								decoded[count++] = decodedString;
								if((offset += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(offset);
									break;
								}
								textResources = decoded;
								break outer;
							default:
								decoded[count++] = decodedString;
								if((offset += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(offset);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0012';
								offset = -1;
								break;
						}
						key = 10;
						offset++;
						chunk = encoded.substring(offset, offset + chunkLength);
						stage = 0;
						break;
					}
					char[] target = buffer;
					int mixKey = currentKey;
					int position = index;
					char ch = target[position];
					int salt;
					switch(index % 7)
					{
						case 0:
							salt = 79;
							break;
						case 1:
							salt = 61;
							break;
						case 2:
							salt = 109;
							break;
						case 3:
							salt = 93;
							break;
						case 4:
							salt = 100;
							break;
						case 5:
							salt = 123;
							break;
						default:
							salt = 26;
							break;
					}
					// Each character is XORed in place with the current key combined with a salt
					// picked by its position, and the salts repeat every seven characters.
					target[position] = (char)(ch ^ (mixKey ^ salt));
					index++;
				}
			}
		}
	}
}
