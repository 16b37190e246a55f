package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayModes;
import com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionSession2 refraction;
	protected DelayTimeModel2 dataModel;
	protected DelayTimeModel delayProcessor;
	protected JTextField maxDelayField = new JTextField(textResources[0]);
	protected JTextField percentField = new JTextField(textResources[11]);
	protected JCheckBox enableCheckBox = new JCheckBox(textResources[3]);
	protected JTextField multiplierField = new JTextField(textResources[15]);
	protected JCheckBox applyCheckBox = new JCheckBox(textResources[7]);
	protected ModeSelectorWidget modeCombo;
	protected ModeSelectorWidget secondCombo;
	protected JButton okButton = new JButton(textResources[5]);
	protected JButton cancelButton = new JButton(textResources[8]);
	public boolean accepted = false;

	public boolean isApplyEnabled()
	{
		return applyCheckBox.isSelected();
	}

	public double getMultiplier()
	{
		return Tools_Widget.extractDouble(multiplierField, 2., 1., 100.);
	}

	public double getMaxDelay()
	{
		return Tools_Widget.extractDouble(maxDelayField, 1000., 1., 20000.);
	}

	public double getPercent()
	{
		return Tools_Widget.extractDouble(percentField, 30., 1., 100.);
	}

	public DelayMode getSelectedMode()
	{
		if(modeCombo.getSelectedIndex() == 1)
			return DelayMode.JustUseUpholeTime;
		else if(modeCombo.getSelectedIndex() == 2)
			return DelayMode.None;
		else
			return DelayMode.SoftwareDeterminesBest;
	}

	public boolean isUpholeTimeSelected()
	{
		try
		{
			return secondCombo.getSelectedIndex() == 1;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return false;
	}

	public DelayTimeOptionsDialog()
	{
		try
		{
			this.refraction = RefractionSession2.getInstance();
			this.dataModel = refraction.getDelayTimeModel();
			this.delayProcessor = dataModel.getProcessor();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget vbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			JLabel warningLabel = new JLabel(textResources[18]);
			vbox.addComponent(warningLabel, 0);
			warningLabel.setForeground(Color.red);
			vbox.addComponent(new JLabel(textResources[16]), 0);
			GridLayoutWidget grid2 = vbox.createGridLayoutWidget(0, textResources[13], 0);
			int row = 0;
			grid2.addSimple(row++, new JLabel(textResources[6]), maxDelayField);
			grid2.addSimple(row++, new JLabel(textResources[10]), percentField);
			grid2.addSimple(row++, new JLabel(""), applyCheckBox);
			grid2.addSimple(row++, new JLabel(textResources[9]), multiplierField);
			applyCheckBox.setSelected(true);
			modeCombo = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, textResources[4], DelayMode.values()[0].Description, DelayMode.values()[1].Description, DelayMode.values()[2].Description);
			vbox.addComponent(modeCombo, 0);
			secondCombo = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, textResources[14], textResources[1],textResources[12]);
			vbox.addComponent(secondCombo, 0);

			/*
			 * hbox
			 */
			LinearLayoutWidget hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			hbox.addComponent(okButton, 0);
			hbox.addComponent(cancelButton, 0);
			hbox.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(vbox, textResources[2]);
			getContentPane().add(hbox, textResources[17]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(textResources[19]);
			setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog()
	{
		try
		{
			accepted = false;
			DelayMode delayMode = refraction.getDelayMode();
			int i = DelayModes.toIndex(delayMode);
			modeCombo.setSelectedIndex(i);
			setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object argument)
	{
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if(ae.getSource() == okButton)
			{
				int i = modeCombo.getSelectedIndex();
				DelayMode delayMode = DelayModes.fromIndex(i);
				refraction.setDelayMode(delayMode);
				accepted = true;
				this.dispose();
			}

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
		String[] decoded = new String[20];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0004';
		int offset = -1;
		outer: while(true)
		{
			if(encodedLength == 0) { textResources = decoded; break outer; }
			int key = 101;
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
								chunkLength = '<';
								offset = -1;
								break;
						}
						key = 121;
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
							salt = 102;
							break;
						case 1:
							salt = 96;
							break;
						case 2:
							salt = 118;
							break;
						case 3:
							salt = 57;
							break;
						case 4:
							salt = 36;
							break;
						case 5:
							salt = 80;
							break;
						default:
							salt = 56;
							break;
					}
					target[position] = (char)(ch ^ (mixKey ^ salt));
					index++;
				}
			}
		}
	}
}
