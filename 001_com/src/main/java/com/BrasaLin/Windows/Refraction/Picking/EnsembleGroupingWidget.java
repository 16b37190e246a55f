package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.HeaderSelectWidget;
import com.BrasaLin.Windows.Shared.FormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////
///The menu for specifying how Ensembles are allowed to be grouped up for display.
//////////////////////////////////////////////////////////////////////
public class EnsembleGroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	///Use a form to register the widgets for easy parameter loading.
	protected FormBuilder formBuilder = new FormBuilder();
	///Remember the current pick plane.
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	///Saved range values.
	protected String firstValue, secondValue;
	///Cache the header dictionary for the ensemble.
	protected EnsembleHeaderDictionary headerDictionary=new EnsembleHeaderDictionary(); 
	/// Remember the current ensemble to remove the need for constant ensemble updating.
	protected Ensemble ensemble=null;
	///The core of the groupings.
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	///Return the group manager.
	public EnsembleGroupManager getGroupManager() { return groupManager; }
	///Initialization flag.
	protected boolean initialized = true;
	///Use a listener to report changes to other widgets.
	protected GenericObjectListener changeListener = new GenericObjectListener();
	///Return the change listener.
	public GenericObjectListener getChangeListener() { return changeListener; }
	///Allow the grouping to be turned off.
	protected JRadioButton noGroupingRadio=new JRadioButton(strings[12]);
	///Allow grouping based on a specified header value.
	protected JRadioButton integerRadio=new JRadioButton(strings[15]);
	///Allow a certain number of traces to be grouped
	protected JRadioButton countRadio=new JRadioButton(strings[2]);
	///Group the three radios together so only one can be selected.
	protected ButtonGroup radioGroup=new ButtonGroup();
	///Select the header to use for the grouping
	protected HeaderSelectWidget rangeSelector;
	///Count field to set the number of traces in each group. 
	protected JTextField countField=new JTextField(strings[0]);
	///Create a widget to manage grouping.
	public EnsembleGroupingWidget(){
		super(LinearLayoutWidget.Direction.Vertical,4,null);
		try {
			//Track changes made to the widget.
			noGroupingRadio.addActionListener(this);
			integerRadio.addActionListener(this);
			countRadio.addActionListener(this);
			countField.addActionListener(this);
			//Select the header to use for the grouping
			rangeSelector = new HeaderSelectWidget(0,strings[13]);
			rangeSelector.getListener().addListener(this);
			rangeSelector.setPlaneSelection(PickPlaneEnum.Shot, strings[10],strings[7]);
			rangeSelector.setPlaneSelection(PickPlaneEnum.Receiver, strings[16],strings[1]);
			rangeSelector.setPlaneSelection(PickPlaneEnum.Bin, strings[9],strings[1]);
			//Only one of the three radios can be selected.
			radioGroup.add(noGroupingRadio);
			radioGroup.add(integerRadio);		
			radioGroup.add(countRadio);
			addComponent(noGroupingRadio, 0);
			createGapLabel(12);
			addComponent(integerRadio, 0);
			addComponent(rangeSelector, 0);
			createGapLabel(12);
			addComponent(countRadio, 0);
			// Display the count field with its label.
			GridLayoutWidget countPanel = createGridLayoutWidget(3, 0);
			countPanel.addSimple(0,new JLabel(strings[4]), countField);
			createGapLabel(12);			
			//Push all the contents up and to the left.
			addStretch(10);
			//Set the defaults for the widget.
			integerRadio.setSelected(true);
			rangeSelector.setEnabled(true);
			countField.setEnabled(false);
			Tools_FontChanger.changeSizeOfFont(this,-2,null,true); //Reduce font size to ensure visibility.	
			//Define the form so that parameters can be loaded.
			formBuilder.addField(strings[6],countField,strings[11]);
			formBuilder.addHeading(strings[14],1);
			formBuilder.addField(strings[8],noGroupingRadio);
			formBuilder.addField(strings[8],integerRadio);
			formBuilder.addField(strings[8],countRadio);
			formBuilder.addField(strings[5],rangeSelector,strings[9],strings[1]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Select no grouping.
	public void selectNoGrouping(){
		try {
			noGroupingRadio.setSelected(true);		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///return if the user selected NO GROUPING
	public boolean isNoGroupingSelected(){
		return(noGroupingRadio.isSelected());
	}
	/// Learn about the Ensemble that we will be grouping.
	public void setEnsemble(Ensemble newEnsemble){
		try {
			if (newEnsemble==null){return;}
			ensemble=newEnsemble;
			//Let the display panels know what data they need to select a slice.
			rangeSelector.setDictionary(newEnsemble.dictionary());
			//Setup the groups, which is needed if grouping is based on count.
			updateGroups();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Read any saved parameters
	public void loadParameters(ParameterTree settings){
		try {
			formBuilder.loadParameters(settings.ParameterTree_get(strings[3]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Restore the form back to wizard defaults.
	public void resetSettings(){
		try {
			formBuilder.reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Change the pick plane, which is also changing the display options.
	public void setPickPlane(PickPlaneEnum newPlane) {
		try {
			pickPlane = newPlane;
			rangeSelector.setPlane(pickPlane);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Rebuild the groups from the selected grouping mode.
	public void updateGroups(){
		try {
			groupManager.setParentEnsemble(ensemble);
			if(noGroupingRadio.isSelected()){
				//Fast route here.
				groupManager.prepareNoGrouping();
			}
			else if(countRadio.isSelected()){
				int groupSize = Tools_Widget.extractInteger(countField, 100, 10, 1000);
				groupManager.prepareGroupsBasedOnCount(groupSize);
			}
			else{
				String range1=rangeSelector.getSelectedTable();
				String range2=rangeSelector.getSelectedColumn();
				groupManager.prepareGroupsBasedOnInteger(range1,range2);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Set while the radio selection is changed from code.
	protected boolean suppressEvents=false;
	///Select no grouping with the suppress flag set.
	public void selectNoGroupingSilently(){
		try {
			suppressEvents=true;
			noGroupingRadio.setSelected(true);		
			suppressEvents=false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		suppressEvents=false;
	}
	///Select integer grouping with the suppress flag set.
	public void selectIntegerGroupingSilently(){
		try {
			suppressEvents=true;
			integerRadio.setSelected(true);		
			suppressEvents=false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		suppressEvents=false;
	}
	/// Enable the controls of the selected mode and rebuild the groups.
	@Override
	public void actionPerformed(ActionEvent e){
		try {
			rangeSelector.setEnabled(integerRadio.isSelected());
			countField.setEnabled(countRadio.isSelected());
			updateGroups();
			changeListener.broadcast(this,null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			//Only react to changes from the header selector.
			if (source != rangeSelector) {
				return;
			}
			updateGroups();
			changeListener.broadcast(this,null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	private static final String[] strings;

	//Unpack the length-prefixed encoded strings.
	static {
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = '\u0003';
		int position = -1;
		while (true) {
			if (packedLength == 0) break;
			position++;
			decoded[count++] = decodeString(packed.substring(position, position + partLength), 123);
			position += partLength;
			if (position >= packedLength) {
				break;
			}
			partLength = packed.charAt(position);
		}
		packed = "";
		packedLength = packed.length();
		partLength = '\u0018';
		position = -1;
		while (true) {
			if (packedLength == 0) break;
			position++;
			decoded[count++] = decodeString(packed.substring(position, position + partLength), 63);
			position += partLength;
			if (position >= packedLength) {
				break;
			}
			partLength = packed.charAt(position);
		}
		strings = decoded;
	}

	private static String decodeString(String part, int key) {
		char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 55;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 47;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 9;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
