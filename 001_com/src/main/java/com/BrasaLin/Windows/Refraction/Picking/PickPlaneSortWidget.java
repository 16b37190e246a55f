package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.HeaderSelectWidget;
import com.BrasaLin.Windows.Shared.FormBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

////////////////////////////////////////////////////////////
///Selecting the order in which traces are shown on a pick.
////////////////////////////////////////////////////////////
public class PickPlaneSortWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	///Store the form for registering all the widgets.
	protected FormBuilder formBuilder = new FormBuilder();
	///Remember the current pick plane so that we know the best control to display.
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	///Keep the groups so we can easily sort the traces
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	///Return the group manager.
	public EnsembleGroupManager getGroupManager() { return groupManager; }
	///Use a listener to report changes to other widgets.
	protected GenericObjectListener changeListener = new GenericObjectListener();
	///Return the change listener.
	public GenericObjectListener getChangeListener() { return changeListener; }
	///Allow the normal sort style to be selected
	protected JRadioButton defaultRadio;
	///Allow a custom sorting to be selected.
	protected JRadioButton customRadio;
	///Bind the two radios together.
	protected javax.swing.ButtonGroup radioGroup = new ButtonGroup();
	///Display the header column used in the shot/source plane.
	protected HeaderSelectWidget shotSelector;
	///Display the header column used in the receiver plane.
	protected HeaderSelectWidget receiverSelector;	
	///Display the  header column used in the custom bin plane.
	protected HeaderSelectWidget binSelector;	
	///Construct the new widget.
	public PickPlaneSortWidget(){
		super(LinearLayoutWidget.Direction.Vertical,4,null);
		try {
			//Allow the normal sort style to be selected
			defaultRadio=new JRadioButton(strings[17]);
			customRadio=new JRadioButton(strings[18]);
			//Set the parent system to track changes.
			defaultRadio.addActionListener(this);
			customRadio.addActionListener(this);
			//Bind the two radios together.
			radioGroup.add(defaultRadio);
			radioGroup.add(customRadio);
			defaultRadio.setSelected(true);
			//Display the  header column used in the custom bin plane.
			binSelector=new HeaderSelectWidget(3,strings[3]);
			////Display the header column used in the shot/source plane.
			shotSelector=new HeaderSelectWidget(3, strings[0]);
			shotSelector.setPlaneSelection(PickPlaneEnum.Shot, strings[4], strings[7]);
			shotSelector.setPlaneSelection(PickPlaneEnum.Receiver, strings[12], strings[7]);
			receiverSelector=new HeaderSelectWidget(3, strings[19]);
			receiverSelector.setPlaneSelection(PickPlaneEnum.Shot, strings[5], strings[15]);
			receiverSelector.setPlaneSelection(PickPlaneEnum.Receiver, strings[20], strings[15]);
			//Track which header is selected.
			shotSelector.getListener().addListener(this);
			receiverSelector.getListener().addListener(this);
			binSelector.getListener().addListener(this);
			addComponent(defaultRadio,0);
			addComponent(shotSelector,0);
			addComponent(receiverSelector,0);
			createGapLabel(15);
			addComponent(customRadio,0);
			addComponent(binSelector,0);
			createGapLabel(15);
			addStretch(12);
			Tools_FontChanger.changeSizeOfFont(this,-2,null,true); //Reduce font size to ensure visibility.	
			formBuilder.addHeading(strings[8],0);
			formBuilder.addField(strings[9],defaultRadio);
			formBuilder.addField(strings[9],customRadio);
			formBuilder.addField(strings[14],binSelector,strings[1],strings[13]);
			formBuilder.addField(strings[10],shotSelector,strings[5],strings[7]);
			formBuilder.addField(strings[2],receiverSelector,strings[5],strings[15]);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Preset the custom sort header and select the custom sort.
	public void setCustomRange(String table, String column){
		try {
			binSelector.presetSelection(table,column);
			customRadio.setSelected(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Get the header table selected for the custom sort.
	public String getCustomValue(){
		return(binSelector.getSelectedTable());
	}
	///Get the header column selected for the custom sort.
	public String getCustomSecondary(){
		return(binSelector.getSelectedColumn());
	}
	///Check if user is allowing default sorting for this.
	public boolean isDefaultSelected(){
		return(defaultRadio.isSelected());
	}
	///The most important function: sort the ensemble how the user wants.
	public void sortEnsemble(Ensemble ensemble){
		String[] arguments=PickControl.getSortOptions();
		try {
			if (ensemble==null){return;}
			String dataType=shotSelector.getSelectedColumn();
			boolean sortInt =  (dataType.equalsIgnoreCase(strings[6]) || dataType.equalsIgnoreCase(strings[16]) || dataType.equalsIgnoreCase(strings[21]));			
			if (sortInt){
				ensemble.sortInt(0,shotSelector.getSelectedTable(),shotSelector.getSelectedColumn(),
						receiverSelector.getSelectedTable(),receiverSelector.getSelectedColumn());
				if (arguments!=null){return;}
			}
			ensemble.sortDouble(0, shotSelector.getSelectedTable(),shotSelector.getSelectedColumn());
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	///Connect the widget to the header dictionary so that it can display all the headers.
	public void setHeaderDictionary(EnsembleHeaderDictionary dictionary){
		try {
			shotSelector.setDictionary(dictionary);
			receiverSelector.setDictionary(dictionary);
			binSelector.setDictionary(dictionary);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Load up the saved settings.
	public void loadParameters(ParameterTree settings){
		try {
			formBuilder.loadParameters(settings.ParameterTree_get(strings[11]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Wipe the settings for the widget to the wizard defaults.
	public void resetSettings(){
		try {
			formBuilder.reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	///Change the pick plane shown by all the header selectors.
	public void setPickPlane( PickPlaneEnum newPlane){
		try {
			pickPlane = newPlane;
			shotSelector.setPlane(pickPlane);
			receiverSelector.setPlane(pickPlane);
			binSelector.setPlane(pickPlane);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e){
		try {
			changeListener.broadcast(this,null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			changeListener.broadcast(this,null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
	}
	}
	private static final String[] strings;

	//Unpack the length-prefixed encoded strings.
	static {
		String[] decoded = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = '\u0013';
		int position = -1;
		while (true) {
			if (packedLength == 0) break;
			position++;
			decoded[count++] = decodeString(packed.substring(position, position + partLength), 92);
			position += partLength;
			if (position >= packedLength) {
				break;
			}
			partLength = packed.charAt(position);
		}
		packed = "";
		packedLength = packed.length();
		partLength = '\u0004';
		position = -1;
		while (true) {
			if (packedLength == 0) break;
			position++;
			decoded[count++] = decodeString(packed.substring(position, position + partLength), 17);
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
					mask = 125;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 25;
					break;
				default:
					mask = 104;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
