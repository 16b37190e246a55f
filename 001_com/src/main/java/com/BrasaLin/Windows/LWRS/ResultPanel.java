/*
 * Builds a vertical panel that shows stored seismic gathers and computes a stacked profile from
 * them. A run button, progress bar and gather selector sit above an ensemble view. Setting a
 * profile enables the run button and loads the gather list, which loads the selected gather into
 * the shared analysis state and displays it. The run button drives computeStack, which reads every
 * trace of the profile, applies the refraction session's solution, runs the worker, stacks the
 * result and writes the stacked traces under a name the user chooses. Clicks and pick gestures on
 * the view reach handleGenericObjectListener and go to the refraction controller, whose
 * mode-change events rebuild the view's event handlers.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Stack.StackComputer;
import com.BrasaLin.Stack.StackInfo;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResultPanel 
	extends LinearLayoutWidget 
	implements
	ComponentListener, 
	ActionListener, 
	ItemListener, 
	ChangeListener,
	GenericObjectListener.Listener,
	Messenger.Listener
{	
	/**
	 * Shared with the owning analysis panel: refreshEnsemble stores the displayed gather in its
	 * ensemble field, and the pick and click paths read it from there.
	 */
	protected VelocityAnalysisPanel.AnalysisState analysisState = null;
	protected JButton runButton = null;
	protected ComboStringListWrapper gatherSelector = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	protected EnsembleView ensembleView = null;
	protected EnsembleSettingsWidget settingsWidget = null;
	protected SeismicProfile seismicProfile = null;
	/**
	 * Applied to each non-empty gather during stacking, and passed to the controller when a click
	 * becomes a pick.
	 */
	protected EnsembleWorker_Sequence worker = null; 
	
	/**
	 * Receives pick gestures, but refreshControls installs it on the view only while the
	 * controller is in a control point mode.
	 */
	protected PickEventHandler pickHandler = new PickEventHandler();
	protected ClickEventHandler clickHandler = new ClickEventHandler();
	protected ClickHandler primaryClick = new ClickHandler(1);
	protected ClickEventHandler keyHandler = new ClickEventHandler();
	
	protected ClickHandler secondaryClick = new ClickHandler(2);
	protected GenericObjectListener listeners = new GenericObjectListener();
	/**
	 * Exposed through getStackComputer; computeStack uses its own local instance instead of this
	 * one.
	 */
	protected StackComputer stackComputer = new StackComputer();
	protected int counter = 0;
	
	/**
	 * Filled once by the static block below; entries 0 to 14 supply the button, label, dialog and
	 * header-entry texts used across the panel.
	 */
	private static final String[] strings;
	
	/** Decodes the panel's string table at class load. */
	static 
	{
		// Has room for 15 entries, and each decoded chunk goes into the next free slot through
		// count.
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0017';
		int position = -1;
		// Each pass reads chunkLength characters and XORs every character with the current key
		// combined with a mask. The character just past the chunk gives the next chunk's length.
		outer: while (true) {
			if (dataLength == 0) { strings = decoded; break outer; }
			int key = 86;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] buffer = chunk.toCharArray();
				int charCount = buffer.length;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String text = new String(buffer).intern();
						switch (currentStage) {
							case 0:
								decoded[count++] = text;
								// Position lands on the next length character, and the position++
								// at the top of the outer loop steps past it before the next
								// substring.
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < dataLength) {
									chunkLength = data.charAt(position);
									continue outer;
								}
								// When the first source runs out, the loop switches to a second
								// source with key 21 and stage 0; finishing that stage publishes
								// the array.
								data = "";
								dataLength = "".length();
								chunkLength = '\u0016';
								position = -1;
								break;
						}
						key = 21;
						position++;
						chunk = data.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					// The mask cycles every 7 characters, so character 9 uses the same mask as
					// character 2.
					switch (charIndex % 7) {
						case 0:
							mask = 34;
							break;
						case 1:
							mask = 127;
							break;
						case 2:
							mask = 58;
							break;
						case 3:
							mask = 6;
							break;
						case 4:
							mask = 104;
							break;
						case 5:
							mask = 71;
							break;
						default:
							mask = 27;
							break;
					}
					buffer[charIndex] = (char) (buffer[charIndex] ^ (currentKey ^ mask));
					charIndex++;
				}
			}
		}
	}
	
	public GenericObjectListener getListeners() 
	{		
		return listeners;
	}
	
	public StackComputer getStackComputer() 
	{		
		return stackComputer;
	}
	
	public ResultPanel(
		VelocityAnalysisPanel.AnalysisState analysisStateIn,
		GenericObjectListener.Listener listenerObject,
		EnsembleWorker_Sequence worker) 
	{
		// Any exception below goes to ExceptionMonitor and leaves the panel only partly built,
		// with later fields still null.
		super(Direction.Vertical, 3, null);

		try {	
			analysisState = analysisStateIn;
			this.worker = worker;
			
			listeners.addListener(listenerObject);			
	        Messenger.singleton().addListener(this);
						
			//*** RUN BUTTON
			LinearLayoutWidget hpanel = createHorizontal(3, null, 0);
			runButton = hpanel.createButton(
				strings[8],
				this, 0);
			// Stays disabled until setProfile supplies a non-null profile.
			runButton.setEnabled(false);
			
			//*** PROGRESS BAR
			hpanel.addComponent(progressBar, 10);
			
			//*** TRACE SELECTION LIST 
			hpanel.addComponent(new JLabel(strings[11]), 0);
			hpanel.addComponent(gatherSelector, 2);
			// Selection changes arrive in handleGenericObjectListener, which reloads the displayed
			// gather.
			gatherSelector.listener().addListener(this);
			
			//*** LISTEN TO REFRACTION CONTROLLER UPDATES
			RefractionController.instance().getListeners().addListener(this);
			
			//*** ENSEMBLE VIEW SETTINGS WIDGET															
            settingsWidget = new EnsembleSettingsWidget(strings[2]);
										            
            //*** ENSEMBLE VIEW
            ensembleView = new EnsembleView(4);                                       
			ensembleView.setViewMode(1);
			ensembleView.frameTextType = 0;
			ensembleView.setAxes(0, 0);
			ensembleView.showTitle = true;
			ensembleView.showLegend = false;
            ensembleView.setFrame(true, Color.BLACK, 2);                        			
            ensembleView.setSettingsWidget(settingsWidget);   
            ensembleView.setAxes(0, 0);
            ensembleView.setAxes(1, 0);
            addComponent(ensembleView, 10);
			
            //*** CLICK HANDLERS
            pickHandler.addListener(this);
			primaryClick.addListener(this);
	    	keyHandler.addListener(this);
	    	secondaryClick.addListener(this);
	    	clickHandler.addListener(this);
			
			refreshControls();
		} 
			
		catch (Exception e) { ExceptionMonitor.add(e); }	
	}
	
	/** Refresh control state. */ 
	protected void refreshControls() 
	{
		// Clears the view's handlers and adds them again, so it can run on every controller mode
		// change without adding the same handler twice.
		int viewMode = VelocityAnalysisPanel.AnalysisState.getMode();
		boolean pickMode = false;
		
		try {ensembleView.clearEventHandlers();
			
			RefractionController controller = RefractionController.instance(); 
			
			// Is 1st Break Pick mode active
			pickMode = 
				(controller.mode == RefractionController.EditMode.ControlPointAdd) ||
				(controller.mode == RefractionController.EditMode.ControlPointKill) ||
				(controller.mode == RefractionController.EditMode.ControlPointSelect); 
			
			//*** ADD EVENT HANDLERS
			if (pickMode) {
				// In a control point mode the pick handler is added first, and primary clicks are
				// added only when the analysis mode is not 0; in other modes only the primary
				// click handler is added here.
				ensembleView.addEventHandler(0, pickHandler);
				if (viewMode != 0) {ensembleView.addEventHandler(0, primaryClick);}
			}
			else {ensembleView.addEventHandler(0, primaryClick);}
			
			// Secondary click, key and generic click handlers are added in every mode.
			ensembleView.addEventHandler(0, secondaryClick);
	    	
	    	ensembleView.addEventHandler(0, keyHandler);
	    	ensembleView.addEventHandler(0, clickHandler);	    	
	    	
	    	// Runs after all the adds so the whole set is installed in one call.
	    	ensembleView.installEventHandlers();
	    } catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Refresh ensemble display */
	protected void refreshEnsemble() 
	{
		// Cleared first so that with no profile, or a failed load, the pick code sees null instead
		// of the previous gather.
		try {analysisState.ensemble = null;
			
			if (seismicProfile == null) {return;}

			analysisState.ensemble = 
				seismicProfile.loadTrace(gatherSelector.getSelectedString());
			
			if (analysisState.ensemble != null) {
				// A loaded gather gets an extra green filled-oval plot series so its picks show on
				// the view.
				EnsembleFirstBreakPickPlotData plotData = analysisState.ensemble.pickPlotData();
				plotData.add(strings[3], Color.green, 7, Java2D_PointSymbol.FilledOval); 
			}
			
			// Layer 0 is replaced even when loading returned null; the view is then set to uniform
			// spacing and a dark grid, reset and redrawn.
			ensembleView.setEnsemble(0, analysisState.ensemble);
			
			ensembleView.setSpacingMode(SpacingMode.UniformSpacing); 
			ensembleView.setGridStyle(Color.DARK_GRAY, 50.0);
			ensembleView.resetView();
			ensembleView.refreshView();
			
		} catch (Exception e) {ExceptionMonitor.add(e);}  		
	}
	
	/** Enable/Disable run button depending on state. */
	protected void updateRunButton() 
	{
		// Disabled first, so the button stays off if the profile is missing or an exception
		// happens before it is enabled.
		try {runButton.setEnabled(false);
		
		    if (seismicProfile == null) {return;} 
		    
		    runButton.setEnabled(true);
		    
		    //*** LOAD THE GATHER LIST
			reloadGatherList();	    	
		    
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	
	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {}

	@Override
	public void componentShown(ComponentEvent e) {}
	
	/** Set seismic profile used for analysis. */
	public void setProfile(SeismicProfile seismicProfileIn) 
	{
		// The enable state set here is set again at once by updateRunButton, which also reloads
		// the gather list. With null the button ends disabled and the list and view are left as
		// they were.
		try {seismicProfile = seismicProfileIn;
		
		    // *** SET RUN BUTTON ENABLED/DISABLED
			runButton.setEnabled(seismicProfile != null);
		
		    updateRunButton();
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void handleMessenger(Messenger.Message msg, Object symbol, Object symbol2) 
	{		
		try {
			// *** RE-LOAD GATHER AFTER SEMBLANCE HAS BEEN RE-COMPUTED
			if (Messenger.Message.ProfileSemblanceRecomputed == msg) {
				updateRunButton();
			}			
		} catch (Exception e) {ExceptionMonitor.add(e);}  		
	}

	/** Reload gather list widget. */
	protected void reloadGatherList() 
	{
		try {if (seismicProfile == null) {return;}
			
			ArrayList<String> gathers = seismicProfile.listTraceFiles();
			
			// The list is replaced before refreshEnsemble, so the gather loaded is the one the new
			// list has selected.
			gatherSelector.setStringArray(gathers);
			
			refreshEnsemble();
			
		} catch (Exception e) {ExceptionMonitor.add(e);}  		
	}

	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		// Any item event reloads the gather.
		try {refreshEnsemble();				
		} catch (Exception ex) {ExceptionMonitor.add(ex);};
	}

	@Override
	public void stateChanged(ChangeEvent e) {}
	
	/** Compute stack profile. */
	public void computeStack() 
	{   
		// Read once on entry; when it is 0, the loop returns on its first trace and nothing is
		// written.
		int commandNum = VelocityAnalysisPanel.AnalysisState.getCode();
		
		try {
			
			if (seismicProfile == null) {
			   return;
			}
				
			RefractionSession2 session = RefractionSession2.instance();
			
			TraceStack stackGrid = seismicProfile.getStackGrid();
			
			// A stack grid with no non-empty trace ends the run with an error dialog.
			if (stackGrid.countNonEmptyTraces() < 1) {
				JOptionPane.showMessageDialog(null, strings[7], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
	
			//*** ASK FOR PROFILE NAME...
			String profileStackFile = JOptionPane.showInputDialog(
				null, 
				strings[0], 
				strings[10], 
				JOptionPane.PLAIN_MESSAGE);
			
			// Cancelling the dialog gives null and an empty entry has length 0; both end the run
			// without a message.
			if (profileStackFile == null) {return;}
			
			if (profileStackFile.length() < 1) {return;}
			
			//*** REMOVE ALL THE CRAP FROM FILENAME...
			profileStackFile = Tools_Strings.removeCrap(profileStackFile, true);
	
			//*** VERIFY PROFILE FILENAME IS SOMETHING WE CAN USE
			if (!seismicProfile.isNameAvailable(profileStackFile)) {
				JOptionPane.showMessageDialog(
					null, 
					strings[12], strings[13], JOptionPane.ERROR_MESSAGE);
				return;
			}
	
			StackInfo info = seismicProfile.getStackInfo();
			
			// An invalid stack info ends the run without a message.
			if (!info.isValid()) 
				{return;}
				
			 // SETTINGS
	        double topTime = info.getTopTime();
	        double bottomTime = info.getBottomTime();      
	        double sampleRate = info.getSampleRate();           
	        int numTimeSamples = info.getSampleCount();  
	        float leftOffset = (float)info.getLeftOffset();
	        float rightOffset = (float)info.getRightOffset();
	        
	        // ALLOCATE THE STACKS              
			stackGrid.configure(leftOffset, rightOffset, numTimeSamples);
	        
	        StackComputer stackComputer = new StackComputer();
	        Ensemble batchStacks = new Ensemble();
	        Ensemble inputEnsemble = null;
	        Ensemble workedGather = null;
			
	        // ITERATE
	        progressBar.setMaximum(seismicProfile.getTraceCount());
	        
	        for (int traceNum = 0; traceNum < seismicProfile.getTraceCount(); ++traceNum) {
	        	progressBar.setValue(traceNum);
	        	progressBar.paintImmediately(0, 0, 600, 30);
	        	
				inputEnsemble = new Ensemble();
				seismicProfile.readTrace(traceNum, inputEnsemble);
				
				float[] stack = null;
				
				if (commandNum == 0) {
					return;
				}		
				
				// Gathers with traces are prepared and corrected by the session, checked for a
				// required header entry, run through the worker and stacked. Empty gathers add a
				// zero-filled trace of numTimeSamples, so the output keeps one trace per input
				// trace.
				if (inputEnsemble.traceCount() >= 1) {					
					session.prepareGather(inputEnsemble, false, false);
					session.applySolution(inputEnsemble);
					
					// A missing header entry ends the whole run at this trace and drops the stacks
					// already built.
					if (!inputEnsemble.dictionary().containsEntry(strings[14], strings[6])) {
						JOptionPane.showMessageDialog(null, strings[4], strings[1], JOptionPane.ERROR_MESSAGE);
	            		return;
	           		}
					
					// *** RUN WORKER ON INPUT GATHER
		            workedGather = worker.work(inputEnsemble.clone());
	
			        // INTERPOLATION SCALARS FOR THIS TRACE
		            float[] interpolationScalars = stackGrid.interpolate(traceNum);		            
			        stack = stackComputer.
			        	compute(workedGather, interpolationScalars, leftOffset, rightOffset, topTime, bottomTime, sampleRate);
				}	
				
				else {
					stack = new float[numTimeSamples];
				}			
				
	            EnsembleTrace trace = batchStacks.addTrace();
		        trace.data().insertArray(stack, numTimeSamples);	    	
			}
			
			// All stacks are written in one call after the loop, with the configured offsets and
			// sample count; any exception before this means nothing is written.
			seismicProfile.writeTrace(profileStackFile, batchStacks, leftOffset, rightOffset, numTimeSamples); 
	           
	        // After writing, the bar is reset and the gather list and view are reloaded.
	        progressBar.setValue(0);
	           
	        reloadGatherList();
			        
		} catch (Exception e) { ExceptionMonitor.add(e); }		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Only events from the run button start a stack; other action sources are ignored.
		try {if (runButton != e.getSource()) {return;}
			
			computeStack();
			
		} catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data) 
	{
		try {
			// GATHER SELECTION CHANGED
	        if (source == gatherSelector) {
				refreshEnsemble();
				
			} else if (RefractionController.instance() == source) {
				refreshControls();
				
			} else {
				RefractionController controller = RefractionController.instance();
			
		        if (source == clickHandler) {applyClickPick();}
		       
		        else {
		            if (source != pickHandler) {return;}
		            
		            // Only a finished pick that was not cancelled is applied; partial gestures
		            // return early.
		            if (pickHandler.cancelled) {return;}
		            if (!pickHandler.finished) {return;}
		            
		      		EnsembleHeaderDictionary headerDict = analysisState.ensemble.dictionary();
		      		// The header entry is added before the pick is applied, and the view redraws
		      		// only when the controller reports a change.
		      		headerDict.addEntry(strings[5], strings[9], DataType.Float);
		      		if (controller.applyPick(pickHandler, analysisState.ensemble, analysisState.ensemble)) {ensembleView.refreshView();}		                    
		        }
			}			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/** Create new 1st Break Pick using location of mouse click as guide. */
	protected void applyClickPick() 
	{
		// With no gather loaded there is nothing to pick on.
		try {if (analysisState.ensemble == null) {return;}
			
			EnsembleHeaderDictionary dictionary = analysisState.ensemble.dictionary();
			// Makes sure the pick header field exists as a float before any key or click is
			// handled.
			dictionary.addEntry(strings[14], strings[3], DataType.Float);
			
			RefractionController controller = RefractionController.instance();
			
			// Digit keys are not handled here
			if (clickHandler.keyCode >= 48 && clickHandler.keyCode <= 57) {return;}
			
			// Clicks with a modifier held are ignored; after that the controller may take the
			// event as a key command before it is treated as a pick click.
			if (clickHandler.modifierDown) {return;}
					                    
			if (controller.handleKeyCommand(clickHandler)) {return;}
			
			// The same ensemble is passed as both ensemble arguments, along with the worker and
			// view layer 0; a true result triggers a redraw.
			if (controller.pickFromClick(
				clickHandler,
				analysisState.ensemble,
				analysisState.ensemble,
				worker, true,
				ensembleView.getLayer(0), true))
			{
				ensembleView.refreshView();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); } 	
	} 
}
