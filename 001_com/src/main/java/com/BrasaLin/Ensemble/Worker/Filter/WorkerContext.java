package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.ButterworthFilter;
import com.BrasaLin.Math.Filter.FilterSettings;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * Class: WorkerContext 
 * Ensemble worker that runs every trace through a configurable filter.
 */
public class WorkerContext extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener {

	protected FilterSettings filterSettings = new FilterSettings();
	protected Ensemble outputEnsemble = null;
	protected float[] workBuffer = null;
	
	protected LinearLayoutWidget editorPanel;
	protected SliderWidget sliderWidget;
	protected JTextField sizeField, countField;
	
	protected ButterworthFilter signalFilter = new ButterworthFilter();

	// shared worker context; processing stops while it is null
	private static String workerContext;
	private static final String[] strings;

	static {
		String[] decoded = new String[16];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		SetCurrentWorkerContext("");
		char segmentLength = '\u0017';
		int position = -1;
		int key = 112;
		boolean lastBlob = false;
		// each segment is prefixed by its length and xor-encoded with the key of its blob
		while (!blob.isEmpty()) {
			position++;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 92;
						break;
					default:
						mask = 117;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			if (lastBlob) break;
			blob = "";
			blobLength = "".length();
			segmentLength = '\t';
			position = -1;
			key = 62;
			lastBlob = true;
		}
		strings = decoded;
	}

	public WorkerContext() {
		try {
			displayName = strings[4];					
			baseName = strings[1]; 
			description = strings[3];	 
			
            signalFilter.setSettings(filterSettings);
			
			hasEditor = true; 
			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * getUniqueID():  The uniqueID identifies the engine being used.
	 */
	public String uniqueID() {
		return strings[12];
	}
	

	
	/**
	 * handleParameterWidgetChanged():  This is an event that implements IParameterWidget - its only called when we're using a 
	 * 			ParameterWidget. IF that happens, we need to add code to here to respond to events/changes in the widget.
	 * 		In this case, we want to update our internal parameter list with whats in the widget - so we have a catch all routine
	 * 		that gets all parameters on the GUI and shovels it into the internal parameter list.
	 */
	@Override
	public void handleParameterWidgetChanged(Object sendingObject) {
		
		try {
			applyWidgetValues(true);
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * actionPerformed():  If the Edit/Text fields that are 'at the bottom' of the editor widget (but not those in the custom widgets)
	 * 		are modified, this is where you get called.  Specifically here, we pull the text and save it.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == sizeField) {
				applyWidgetValues(true);
			}
			if (ae.getSource() == countField) {
				applyWidgetValues(true);
			}
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * applyWidgetValues():  this updates the stored parameters representing the fields on the screen from the fields themselves.
	 */
	protected void applyWidgetValues(boolean justInvokeChanged) {
		try {
			if (editorPanel == null) return;
						
			int newSize = Tools_Widget.extractInteger(sizeField, 21, 11, 121 );
			parameters.int_put(strings[8], newSize);
			
			int newOrder = Tools_Widget.extractInteger(countField, 4, 1, 20 );
			parameters.int_put(strings[15], newOrder);
			
			double slide = sliderWidget.getDoubleValue();
			parameters.double_put(strings[7], slide);
			
			if (justInvokeChanged == true) {
				broadcast(this, strings[10]); 
			}
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * getParametersFromWidget(): This is similar in concept to 'handleParameterWidgetChanged' in that its explicitly called optionally by a windows
	 * 			to gather a global set of parameter values - in addition to that delivered by the handleParameterWidgetChanged(xxx) event as it is initiated
	 * 			by one of those on the GUI specifically. So, we just collect any laying around in the same routine that is called for that (applyWidgetValues).
	 */
	public void getParametersFromWidget() {
		try {
			if (editorPanel == null) return;
			applyWidgetValues(false);
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}	
	
	public boolean hasEditorWidget() {
		return true;
	}
	
	/**
	 * editorWidget():  This returns the GUI.  
	 */
	public JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// the slider still needs to be added to the parent widget
				double curValue = parameters.double_get(strings[7], 35.0);
				sliderWidget = new SliderWidget(this, null, strings[2], 0, curValue, 1.0, 100.0);
				
				sliderWidget.setRangeLocked(false);
				
				Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);
				
				editorPanel.addComponent(sliderWidget, 0);
					
				GridLayoutWidget gridPanel = editorPanel.createGridLayoutWidget(3, 0);

				int boxSize = parameters.int_get(strings[8], 21);
				int order = parameters.int_get(strings[15], 4);
				sizeField = new JTextField(Integer.toString(boxSize));
				countField = new JTextField(Integer.toString(order));
				
				sizeField.addActionListener(this);
				countField.addActionListener(this);
				
				gridPanel.addSimple(0, new JLabel(strings[0]), sizeField);
				gridPanel.addSimple(1, new JLabel(strings[11]), countField);
				
				// inject spare/stretch space onto the end of the layout
				editorPanel.addStretch(10);
			}

			return editorPanel;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/**
	 * setSliderValue():  This is an accessor to allow other applications to change the stored slider parameter of this worker.
	 */
	public void setSliderValue(double newValue) {
		try {
			parameters.double_put(strings[7], newValue);			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * setSizeValue():  This is an accessor to allow other applications to change the stored size parameter of this worker.
	 */
	public void setSizeValue(int newValue) {
		try {
			parameters.int_put(strings[8], newValue);			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * setCountValue():  This is an accessor to allow other applications to change the stored count parameter of this worker.
	 */
	public void setCountValue(int newValue) {
		try {
			parameters.int_put(strings[15], newValue);			
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * work():  This is the actual work that needs to be done. We're given the current ensemble, and we work on building our output
	 * 		ensemble during our call chain.
	 */
	protected void work(Ensemble currentEnsemble) throws Exception {
		String engRunning = CurrentWorkerContext();	
		
		try {
			outputEnsemble = currentEnsemble;
		
			int boxSize = parameters.int_get(strings[5], 21); 
			int order = parameters.int_get(strings[14], 4); 
			double windowWidth = parameters.double_get(strings[6],35.0); 
			
			this.filterSettings.setWidth((float)windowWidth);
			this.filterSettings.setOrder(order);
			this.signalFilter.setBoxSize(boxSize);
			
			// loop to work
			for (int es = 0; es < currentEnsemble.traceCount(); es++) {
				EnsembleTrace trace = currentEnsemble.trace(es); 
				// stop when no worker context is set
				if (engRunning == null) break;
				if (trace.hasData() == false)  continue;
		
				FloatArrayWrapper traceData = trace.data();
				
				if (this.workBuffer == null)
					this.workBuffer = new float[traceData.length()];
				if (this.workBuffer.length != traceData.length())
					this.workBuffer = new float[traceData.length()];
				
				
				traceData.copyToArray(workBuffer);
				
				this.signalFilter.setSampleInterval(traceData.getSampleInterval());
				
			
				this.signalFilter.apply(workBuffer, workBuffer.length);
				
				traceData.insertArray(workBuffer, workBuffer.length);
			}

		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
		
		if (RefractionSession2.currentContext() == null)
			SetCurrentWorkerContext("");
		
	}

	public int outputCount() {
		return (1);
	}
	
	public boolean outputValid(int forIndex) throws Exception {
		if (forIndex != 0) return (false);
		if (outputEnsemble == null) return (false);
		
		return (true);
	}
	
	public String outputName(int forIndex) throws Exception {
		if (forIndex == 0) return strings[13];
		return strings[9];
	}
	
	public Ensemble output(int forIndex) throws Exception {
		Ensemble retEnsemble = null;
		
		if (forIndex == 0) { 
			retEnsemble = outputEnsemble; 
		} else {
			// any index isn't that one, return null
			retEnsemble = null; 
		}
		
		return retEnsemble;
	}
	
	public void reloadEditorWidgetFromParams() {}
	
	public static void SetCurrentWorkerContext(String context) {
		workerContext = context;
	}
	
	public static String CurrentWorkerContext() {
		return workerContext;
	}
}
