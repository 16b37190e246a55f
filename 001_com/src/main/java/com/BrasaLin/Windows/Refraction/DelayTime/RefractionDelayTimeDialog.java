/*
 * A modal Swing dialog that edits the delay-time settings of the shared refraction session. The
 * constructor builds a layer tab and an advanced tab from a static string table. It also takes the
 * session, its delay-time model and that model's settings from RefractionSession2.getInstance().
 * showDialog presets the delay mode and result value from the session, then blocks while the
 * dialog is visible. OK writes only the delay mode and result value back to the session and sets
 * confirmed. Every other setting stays in the widgets, and callers read it afterwards through the
 * getters, most of which pass fixed constants to Tools_Widget.extractDouble.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.DelayTime.DelayModes;
import com.BrasaLin.Refraction.DelayTime.DelayModes.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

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
import javax.swing.JTextField;

/**
 * The dialog is its own ActionListener for the OK and Cancel buttons and for both velocity radio
 * buttons.
 */
public class RefractionDelayTimeDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
	// - Object references
	protected com.BrasaLin.Refraction.RefractionSession2 refraction;
	/**
	 * Assigned once in the constructor from the session singleton, in the order session, model,
	 * settings, since each comes from the one before it.
	 */
	protected DelayTimeModel2 delayModel;
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeModel delaySettings;
	
	// - Layer tab
	protected JTextField maxDelayField=new JTextField(strings[11]);
	protected JTextField surfaceVelocityField=new JTextField(strings[38]);

	protected JTextField minOffsetField=new JTextField(strings[24]);
	protected JTextField maxFrequencyField=new JTextField(strings[12]);
	/**
	 * Sets how many rows the constructor tries to build and is the upper bound for the clamped
	 * layer lookups below.
	 */
	protected int layerCount=6;
	/**
	 * The three lists run in parallel, so index i holds the widgets for layer number i+1.
	 */
	protected java.util.ArrayList<javax.swing.JCheckBox> layerEnabledChecks=new java.util.ArrayList<javax.swing.JCheckBox>();
	protected java.util.ArrayList<javax.swing.JTextField> layerTimeFields=new java.util.ArrayList<javax.swing.JTextField>();
	protected java.util.ArrayList<javax.swing.JTextField> layerDelayFields=new java.util.ArrayList<javax.swing.JTextField>();

	protected JCheckBox useUpholeCheck=new JCheckBox(strings[9]);
	protected JTextField smoothingField=new JTextField(strings[47]);
	protected JCheckBox applyCheck=new JCheckBox(strings[7]);
	public boolean isApplyChecked(){return applyCheck.isSelected();}
	public double getSmoothing(){return Tools_Widget.extractDouble(smoothingField,2d,1d,100d); }
	/**
	 * Layer numbers are one-based and clamped before the list lookup, so 0 reads index 0 and 9
	 * reads index 5 when layerCount is 6.
	 */
	public boolean isLayerEnabled(int layer)
	{
		layer-=1;
		layer=Math.max(0,layer);
		layer=Math.min(layerCount-1,layer);
		return layerEnabledChecks.get(layer).isSelected();
	}
	/**
	 * Uses the same clamping as isLayerEnabled and passes the constants 1000, 10 and 30000 to
	 * extractDouble, the same ones getLayerDelay uses.
	 */
	public double getLayerTime(int layer)
	{
		layer-=1;
		layer=Math.max(0,layer);
		layer=Math.min(layerCount-1,layer);
		return Tools_Widget.extractDouble(layerTimeFields.get(layer),1000d,10d,30000d);
	}
	public double getLayerDelay(int layer)
	{
		layer-=1;
		layer=Math.max(0,layer);
		layer=Math.min(layerCount-1,layer);
		return Tools_Widget.extractDouble(layerDelayFields.get(layer),1000d,10d,30000d);
	}

	/**
	 * Keys are one-based layer numbers. When DelayTimeBase.getLayerFlag() returns zero, the loop
	 * stops before its first put, so the map comes back empty.
	 */
	public java.util.Hashtable<Integer,Boolean> getLayerEnabledMap()
	{
		java.util.Hashtable<Integer,Boolean> map=new java.util.Hashtable<Integer,Boolean>();
		int layerFlag=DelayTimeBase.getLayerFlag();
		for(int i=0;i<layerCount;i++)
		{
			if(layerFlag==0)
				break;
			Boolean enabled=layerEnabledChecks.get(i).isSelected();
			map.put(i+1, enabled);
		}
		return map;
	}
	/**
	 * The check is the reverse of getLayerEnabledMap: any nonzero delay flag ends the loop at once
	 * and leaves the map empty. Otherwise it holds six entries, keyed 1 to 6.
	 */
	public java.util.Hashtable<Integer,Double> getLayerTimeMap()
	{
		java.util.Hashtable<Integer,Double> map=new java.util.Hashtable<Integer,Double>();
		int delayFlag=DelayTimeBase.getDelayFlag();
		for(int i=0;i<layerCount;i++)
		{
			if(delayFlag!=0)
				break;
			double value=getLayerTime(i+1);
			map.put(i+1, value);
		}
		return map;
	}
	/**
	 * Uses the same flag rule as getLayerTimeMap but reads each value through getLayerDelay.
	 */
	public java.util.Hashtable<Integer,Double> getLayerDelayMap()
	{
		java.util.Hashtable<Integer,Double> map=new java.util.Hashtable<Integer,Double>();
		int delayFlag=DelayTimeBase.getDelayFlag();
		for(int i=0;i<layerCount;i++)
		{
			if(delayFlag!=0)
				break;
			double value=getLayerDelay(i+1);
			map.put(i+1, value);
		}
		return map;
	}

	
	
	
	protected JCheckBox firstArrivalCheck=new JCheckBox(strings[17]);
	protected JCheckBox secondCheck=new JCheckBox(strings[3]);
	protected JCheckBox thirdCheck=new JCheckBox(strings[45]);
	public boolean isFirstArrivalChecked(){return firstArrivalCheck.isSelected();}
	public boolean isThirdChecked(){ return thirdCheck.isSelected();}
	public boolean isSecondChecked(){return secondCheck.isSelected();}
	
	// - Advanced tab
	protected JRadioButton fixedVelocityRadio=new JRadioButton(strings[0]);
	protected JRadioButton variableVelocityRadio=new JRadioButton(strings[30]);
	protected JTextField refractionOffsetField=new JTextField(strings[31]);
	protected JCheckBox useRefractionCheck=new JCheckBox(strings[14]);
	protected JTextField resultField=new JTextField("");
	protected javax.swing.ButtonGroup radioGroup=new ButtonGroup();
	protected ModeSelectorWidget fallbackSelector;
	protected ModeSelectorWidget delayModeSelector;
	protected JCheckBox enableCheck=new JCheckBox(strings[36]);
	protected JTextField velocityField=new JTextField(strings[18]);
	public boolean isFixedVelocitySelected(){return fixedVelocityRadio.isSelected();}
	/**
	 * The value is read even while velocityField is disabled, so it only matters when
	 * isFixedVelocitySelected is true.
	 */
	public double getVelocity(){return Tools_Widget.extractDouble(velocityField,20d,1d,1000d); }
	public boolean isUseRefractionChecked(){return useRefractionCheck.isSelected();}
	public double getRefractionOffset(){return Tools_Widget.extractDouble(refractionOffsetField,30d,5d,1000d); }
	public boolean isEnableChecked(){return enableCheck.isSelected();}
	public double getMaxDelay(){return Tools_Widget.extractDouble(maxDelayField,1000d,1d,20000d); }
	public double getSurfaceVelocity(){return Tools_Widget.extractDouble(surfaceVelocityField,30d,1d,100d); }
	public double getMaxFrequency(){return Tools_Widget.extractDouble(maxFrequencyField,1000d,100d,8000d); }
	public double getMinOffset(){return Tools_Widget.extractDouble(minOffsetField,0d,0d,500d); }
	public boolean isUseUpholeChecked(){return useUpholeCheck.isSelected();}
	/**
	 * Maps selector positions explicitly: 1 gives JustUseUpholeTime and 2 gives None. Any other
	 * index, including one for no selection, falls back to SoftwareDeterminesBest.
	 */
	public DelayMode getDelayMode()
	{
		if(delayModeSelector.getSelectedIndex()==1)
			return DelayMode.JustUseUpholeTime;
		else if(delayModeSelector.getSelectedIndex()==2)
			return DelayMode.None;
		else
			return  DelayMode.SoftwareDeterminesBest;
	}
	/**
	 * Only the second fallback option (index 1) counts as enabled. If the selector is unusable,
	 * for example because the constructor failed before creating it, the exception is logged and
	 * false is returned.
	 */
	public boolean isFallbackEnabled()
	{
		boolean enabled=false;
		try
		{
			enabled=fallbackSelector.getSelectedIndex()==1;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return enabled;
	}
	
	// - Base setup
	protected JButton okButton=new JButton(strings[21]);
	protected JButton cancelButton=new JButton(strings[19]);
	
	// - User response
	public boolean confirmed=false;
	/**
	 * The instance field initializers above can use this table because static initialization
	 * finishes before any instance is constructed.
	 */
	private static final String[]strings;
	static{
		// - Strings are stored in two blocks of length-prefixed XOR-encoded parts
		String[]decoded=new String[48];
		// The table has 48 slots, filled in order from two blocks of data.
		int currentIndex=0;
		String decodeData="";
		int decodeDataLength=decodeData.length();
		char partLength=' ';
		int decodeIndex=-1;
		// Each character is XORed with key^mask, where the mask depends on the character's
		// position modulo 7, and each part becomes the next entry.
		int key=14;
		boolean secondBlock=false;
		while(true)
		{
			if(decodeDataLength==0) break;
			decodeIndex++;
			char[]decodeChars=decodeData.substring(decodeIndex,decodeIndex+partLength).toCharArray();
			for(int i=0;i<decodeChars.length;i++)
			{
				int mask;
				switch(i%7)
				{
				case 0:
					mask=15;break;
				case 1:
					mask=1;break;
				case 2:
					mask=113;break;
				case 3:
					mask=3;break;
				case 4:
					mask=55;break;
				case 5:
					mask=45;break;
				default:
					mask=69;break;
				}
				decodeChars[i]=(char)(decodeChars[i]^(key^mask));
			}
			decoded[currentIndex++]=new String(decodeChars).intern();
			
			// After skipping the part just decoded, the character at the new position, if any,
			// gives the length of the next part.
			if((decodeIndex+=partLength)<decodeDataLength)
			{
				partLength=decodeData.charAt(decodeIndex);
				continue;
			}
			// The second pass ends the loop. Otherwise the state is reset to start the second
			// block with its own first length and key.
			if(secondBlock)
				break;
			
			decodeData="";
			decodeDataLength=decodeData.length();
			partLength='\u0012';
			decodeIndex=-1;
			key=66;
			secondBlock=true;
		}
		strings = decoded;
	}public RefractionDelayTimeDialog(boolean includeAdvanced,boolean includeFallbackAdvanced,boolean includePlot)
	{
		// Read once, this flag decides whether the layer tab is built in full.
		int delayFlag=DelayTimeBase.getDelayFlag();
		try
		{
			javax.swing.JTabbedPane tabs=new javax.swing.JTabbedPane();
	
			// - Setup
			refraction=RefractionSession2.getInstance();
			delayModel=refraction.getDelayTimeModel();
			delaySettings=delayModel.getSettings();
			this.getContentPane().setLayout(new BorderLayout());
			
			// - Layer tab
			LinearLayoutWidget inputPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			// The label lets the row loop below leave the whole layer-tab block.
			layerTab:
			{
				// - Settings
				{
					GridLayoutWidget grid=inputPanel.createGridLayoutWidget(0, strings[22], 0);
					int row=0;
					grid.addSimple(row++,new JLabel(strings[33]),maxDelayField);
					grid.addSimple(row++,new JLabel(strings[39]),surfaceVelocityField);
					grid.addSimple(row++,new JLabel(""),this.applyCheck);
					grid.addSimple(row++, new javax.swing.JLabel(strings[16]), smoothingField);
				}

				// - Layers
				{
					GridLayoutWidget grid = inputPanel.createGridLayoutWidget(0, strings[8], 0);
					grid.createLabel(strings[41], 0, 1);
					grid.createLabel(strings[35], 0, 2);
					
					int row=1;
					for(int i=0;i<layerCount;i++)
					{
						JCheckBox enabledCheck=new JCheckBox(strings[26]+Integer.toString(i+1));
						JTextField timeField=new JTextField(strings[12]);
						JTextField delayField=new JTextField(strings[5]);
						layerEnabledChecks.add(enabledCheck);
						layerTimeFields.add(timeField);
						layerDelayFields.add(delayField);
						grid.addComponent(enabledCheck,row,0);
						grid.addComponent(timeField,row,1);
						grid.addComponent(delayField,row,2);
						row++;
						// When the delay flag is nonzero, only the first layer row is created. The
						// stretch and the layer tab itself are then skipped, so the layer lists
						// hold a single entry.
						if(delayFlag!=0)
							break layerTab;
					}
					inputPanel.addStretch(10);
				}
				
				tabs.addTab(strings[29], inputPanel);
			}
			
			// - Advanced tab
			LinearLayoutWidget advancedPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			{
				// - Arrivals
				{
					LinearLayoutWidget panel=advancedPanel.createVertical(0, strings[2], 0);
					panel.addComponent(firstArrivalCheck,0);
					panel.addComponent(secondCheck,0);
					panel.addComponent(thirdCheck,0);
					// All three arrival checks start selected.
					firstArrivalCheck.setSelected(true);
					secondCheck.setSelected(true);
					thirdCheck.setSelected(true);
				}
	
				// - Layers
				{
					GridLayoutWidget grid=advancedPanel.createGridLayoutWidget(0,strings[15],0);
					grid.addSimple(0,new JLabel(""),this.useUpholeCheck);
					grid.addSimple(1, new javax.swing.JLabel(strings[1]), minOffsetField);
					grid.addSimple(2, new JLabel(strings[25]), maxFrequencyField);
				}
	
				// - Layer Delay Mode
				{
					advancedPanel.addComponent(this.enableCheck, 0);
					enableCheck.setSelected(true);
	
					// - Delay mode selector
					delayModeSelector=new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, strings[42],DelayMode.values()[0].Description,DelayMode.values()[1].Description,DelayMode.values()[2].Description);
					// The options come from DelayMode.values() in declaration order, and the OK
					// handler turns the chosen index back into a mode with DelayModes.fromIndex.
					advancedPanel.addComponent(delayModeSelector, 0);
		
					// - Fallback delay mode selector
					fallbackSelector=new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, strings[13],strings[32],strings[37]);
					// The second option, index 1, is what isFallbackEnabled treats as enabled.
					advancedPanel.addComponent(fallbackSelector, 0);
					
					
					{
						JLabel label=new JLabel( strings[6]);
						LinearLayoutWidget panelH=advancedPanel.createVertical(0, strings[10], 0);
						panelH.addComponent(label,0);
						panelH.addHorzPair(new JLabel(strings[43]),0,resultField,8);
					}
				}
	
				// - Refraction Information
				{
					JLabel label=new JLabel(strings[27]);
					LinearLayoutWidget panel=advancedPanel.createVertical(0, strings[28], 0);
					panel.addComponent(useRefractionCheck, 0);
					panel.addComponent(label, 0);
					panel.addHorzPair(new JLabel(strings[4]),0,refractionOffsetField,8);
				}
	
				// - Refractor velocity options
				{
					LinearLayoutWidget panel=advancedPanel.createVertical(0, strings[44], 0);
					panel.addComponent(variableVelocityRadio,0);
					panel.addComponent(fixedVelocityRadio,0);
					panel.addHorzPair(new JLabel(strings[40]),0,this.velocityField,5);
					
					// Grouping makes the two radio buttons exclusive, and variable velocity starts
					// selected.
					radioGroup.add(fixedVelocityRadio);
					radioGroup.add(variableVelocityRadio);
					
					variableVelocityRadio.setSelected(true);
					variableVelocityRadio.addActionListener(this);
					fixedVelocityRadio.addActionListener(this);
					// The velocity field starts disabled because fixed velocity is not selected.
					// actionPerformed repeats this check on every event.
					velocityField.setEnabled(fixedVelocityRadio.isSelected());
				}
				
				advancedPanel.addStretch(10);
				tabs.addTab(strings[46], advancedPanel);
			}

			// - Button panel
			{
				LinearLayoutWidget buttonPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
				buttonPanel.addComponent(okButton,0);
				buttonPanel.addComponent(cancelButton,0);
				buttonPanel.addStretch(10);
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);
		
				// The BorderLayout constraints for the tabs and the button panel come from the
				// string table.
				getContentPane().add(tabs,strings[23]);
				getContentPane().add(buttonPanel,strings[34]);
			}
			// Because the dialog is application-modal, setVisible(true) in showDialog blocks until
			// OK or Cancel disposes it or the window is closed, which only hides it.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			
			// Packing first gives the dialog its size, so that setLocationRelativeTo(null) can
			// center it on the screen.
			this.pack();
			this.setTitle( strings[20]);
			this.setLocationRelativeTo(null);
		}
		catch(Exception e)
		{
			// A failure here is only logged, so the dialog may be partly built and later calls may
			// throw into their own handlers.
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	public void showDialog()
	{
		try
		{			
			// - Preset values
			this.confirmed=false;
	
			// The session's current mode is turned into a selector index so the dialog opens
			// showing it.
			DelayMode mode=refraction.getDelayMode();
			int modeIndex=DelayModes.indexOf(mode);
			delayModeSelector.setSelectedIndex(modeIndex);
			
			{	
				// The session's result value is shown as text. Because the dialog is modal, the
				// method returns only after the dialog closes, and the caller can then check
				// confirmed.
				this.resultField.setText(Integer.toString(refraction.getResultValue()));
				this.setVisible(true);
				this.requestFocus();
			}
		}
		catch(Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	public void handleGenericObjectListener(Object sender,Object args)
	{
	}
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// This runs for every event, including the radio buttons, so the velocity field stays
			// enabled only while fixed velocity is chosen.
			velocityField.setEnabled(fixedVelocityRadio.isSelected());
	
			if(ae.getSource()==okButton)
			{
				int modeIndex=delayModeSelector.getSelectedIndex();
	
				DelayMode mode=DelayModes.fromIndex(modeIndex);
				this.refraction.setDelayMode(mode);
				
				// The text is converted by Tools_Widget.extractInteger with the constants 4, 1 and
				// 11 before it is stored in the session.
				int result=Tools_Widget.extractInteger(resultField,4,1,11);
				refraction.setResultValue(result);
				// confirmed is set before dispose, so a caller waiting on the modal dialog sees
				// true.
				this.confirmed=true;
				this.dispose();
			}
			// Cancel disposes without touching the session, and confirmed stays false from
			// showDialog.
			if(ae.getSource()==cancelButton)
			{
				this.dispose();
				return;
			}
		}
		catch(Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
}
