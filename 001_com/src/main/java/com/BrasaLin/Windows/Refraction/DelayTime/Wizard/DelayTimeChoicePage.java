/*
 * Shows a wizard page with a value and a description in red above three grouped radio buttons
 * whose captions and visibility follow the DelayTimeSettings passed in. onEnter fills the labels
 * from the settings, hides every button, selects the first and then shows two buttons captioned
 * for whichever option flags are set. applySettings resets the settings' change field to Nothing
 * and then maps the selected button back onto it. Both methods test the option flags in the same
 * order, and any exception they raise goes to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.Change;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DelayTimeChoicePage extends LinearLayoutWidget implements WizardPage
{
	protected JLabel valueLabel;
	protected JLabel descriptionLabel;
	protected JRadioButton firstOption;
	protected JRadioButton secondOption;
	protected JRadioButton thirdOption;
	protected DelayTimeSettings delayTime;

	public DelayTimeChoicePage(DelayTimeSettings settings)
	{
		super(Direction.Vertical,3,null);
		// Components are made before the try block so the fields are never null in onEnter or
		// applySettings, even if building the layout fails.
		valueLabel=new JLabel("");
		descriptionLabel=new JLabel("");
		firstOption=new JRadioButton("");
		secondOption=new JRadioButton("");
		thirdOption=new JRadioButton("");
		try
		{
			delayTime=settings;
			valueLabel.setForeground(Color.red);
			descriptionLabel.setForeground(Color.red);
			GridLayoutWidget t=createGridLayoutWidget(3,0);
			t.addSimple(0,new JLabel(strings[0]),valueLabel);
			t.addSimple(1,new JLabel(strings[7]),descriptionLabel);
			createGapLabel(12);
			// One ButtonGroup keeps at most one of the three buttons selected, so applySettings
			// sees a single choice.
			ButtonGroup choiceGroup=new ButtonGroup();
			LinearLayoutWidget optionWidget=createLinearLayoutWidget(Direction.Vertical,3,null,10);
			optionWidget.addComponent(firstOption,0);
			choiceGroup.add(firstOption);
			optionWidget.addComponent(secondOption,0);
			choiceGroup.add(secondOption);
			optionWidget.addComponent(thirdOption,0);
			choiceGroup.add(thirdOption);
			optionWidget.addStretch(10);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean validatePage()
	{
		// Any selection, including none, is accepted.
		return true;
	}

	@Override
	public void applySettings()
	{
		try
		{
			// Starting from Nothing means that a selected button that matches no active option
			// leaves change at Nothing.
			delayTime.change=Change.Nothing;
			if (delayTime.weatheringOption)
			{
				if (firstOption.isSelected()) delayTime.change=Change.ModifyWeathering;
			}
			// The tests elevationIndex<=0 and elevationIndex>=1 cover every int, so with
			// elevationOption set exactly one passes: at index 0 the first button means
			// ModifyElevations, at index 2 the second does.
			if (delayTime.elevationOption && delayTime.elevationIndex<=0)
			{
				if (firstOption.isSelected()) delayTime.change=Change.ModifyElevations;
			}
			if (delayTime.elevationOption && delayTime.elevationIndex>=1)
			{
				if (secondOption.isSelected()) delayTime.change=Change.ModifyElevations;
			}
			// Later tests can overwrite change: with weatheringOption and secondElevationOption
			// both set, the first button gives ModifyWeathering and the second gives
			// ModifyElevations.
			if (delayTime.secondElevationOption)
			{
				if (secondOption.isSelected()) delayTime.change=Change.ModifyElevations;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onEnter()
	{
		try
		{
			valueLabel.setText(delayTime.valueText);
			descriptionLabel.setText(delayTime.getDescription());
			firstOption.setVisible(false);
			secondOption.setVisible(false);
			thirdOption.setVisible(false);
			// The first button is selected on every entry, so leaving the page without a click
			// applies whatever the first button maps to.
			firstOption.setSelected(true);
			if (delayTime.weatheringOption)
			{
				firstOption.setText(strings[1]);
				secondOption.setText(strings[2]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			if (delayTime.elevationOption && delayTime.elevationIndex<=0)
			{
				firstOption.setText(strings[8]);
				secondOption.setText(strings[4]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			if (delayTime.elevationOption && delayTime.elevationIndex>=1)
			{
				firstOption.setText(strings[5]);
				secondOption.setText(strings[6]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
			// This test runs last, so when several flags are set its captions win, while
			// applySettings may still map the first button from an earlier test.
			if (delayTime.secondElevationOption)
			{
				firstOption.setText(strings[9]);
				secondOption.setText(strings[3]);
				firstOption.setVisible(true);
				secondOption.setVisible(true);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	private static final String[] strings;
	// decodes the XOR-encoded string table, read in length-prefixed chunks from two source strings
	static
	{
		String[] decoded=new String[10];
		int count=0;
		String source="";
		int length=source.length();
		char chunkLength=12;
		int key=82;
		boolean lastPart=false;
		int index=-1;
		while (true)
		{
			if (length==0) break;
			index++;
			// Each chunk's characters are XORed with the key combined with a mask picked by
			// position modulo 7, and the character after a chunk gives the next chunk's length.
			char[] chars=source.substring(index,index+chunkLength).toCharArray();
			for (int j=0; j<chars.length; j++)
			{
				int mask;
				switch (j%7)
				{
					case 0:
						mask=38;
						break;
					case 1:
						mask=92;
						break;
					case 2:
						mask=114;
						break;
					case 3:
						mask=93;
						break;
					case 4:
						mask=29;
						break;
					case 5:
						mask=2;
						break;
					default:
						mask=35;
						break;
				}
				chars[j]^=(char)(key^mask);
			}
			decoded[count++]=new String(chars).intern();
			index+=chunkLength;
			if (index<length)
			{
				chunkLength=source.charAt(index);
				continue;
			}
			// When the first source is used up, decoding restarts once on a second source with its
			// own first-chunk length and key, and lastPart ends the loop after that pass.
			if (lastPart) break;
			source="";
			length=source.length();
			chunkLength=109;
			key=98;
			lastPart=true;
			index=-1;
		}
		strings=decoded;
	}
}
