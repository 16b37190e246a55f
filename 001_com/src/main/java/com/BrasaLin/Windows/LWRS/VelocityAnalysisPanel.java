package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.SemblanceQcAction;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.Trace;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGrid;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickControl;
import com.BrasaLin.Windows.Shared.TabbedToolPanel;
import com.BrasaLin.Windows.Stack.StackWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for semblance velocity analysis.
 *
 * Provides interface for setting semblance analysis parameters on the left
 * and semblance, result and gather tabs on the right.
 */
public class VelocityAnalysisPanel extends JSplitPane implements
		ItemListener,GenericObjectListener.Listener,Messenger.Listener,ActionListener,ChangeListener,TabContent {

	@Override public String getSubtitle() {return(strings[24]);}
	@Override public String getTitle() {return(strings[36]);}
	@Override public String getDescription2() {return(strings[2]);}//toolTip
	@Override public boolean isTabEnabled() {return(true);}//isClosable

	/** Shared analysis state passed to the result and gather panels */
	protected AnalysisState settings=new AnalysisState();

	/** Returns the seismic profile from the stack widget */
	public SeismicProfile getSeismicData(){try{

		SeismicProfile ret=stackWidget.getProfile();

		return(ret);

	}catch (Exception ex){ex.printStackTrace();}return(null);}

	/** Stack widget to provide access to refraction data */
	protected StackWidget stackWidget;

	/** Manages editor panels for the left of the slpit pane */
	protected TabbedToolPanel sectionManager=new TabbedToolPanel();

	/** Sequence panel for data flows displaying data output */
	protected SequenceWidget sequenceWidget;

	/** Worker for the semblance computation sequence (owned by the sequence widget) */
	protected EnsembleWorker_Sequence worker;

	/** Manages the various tabs for the right panel */
	protected JTabbedPane tabs=new JTabbedPane();

	/** Panel for mouse controls related to refraction picking */
	protected PickControl pickControl;

	/** Grid layout for entering parameters */
	protected GridLayoutWidget layoutWidget;

	/** Field for entering start velocity */
	protected JTextField startVelocityField=new JTextField(strings[33]);
	/** Field for entering end velocity */
	protected JTextField endVelocityField=new JTextField(strings[12]);
	/** Field for entering the number of velocities to scan */
	protected JTextField velocityCountField=new JTextField(strings[27]);
	/** Field for min offset range for stacked semblance chart display */
	protected JTextField offsetMinField=new JTextField("");
	/** Field for max offset range for stacked semblance chart display */
	protected JTextField offsetMaxField=new JTextField(strings[13]);
	/** Field for offset step size */
	protected JTextField stepField=new JTextField("");
	/** Field to enter near velocity analysis */
	protected JTextField nearVelocityField=new JTextField(strings[1]);
	/** Field to enter far velocity for analysis */
	protected JTextField farVelocityField=new JTextField(strings[32]);
	/** Field for time step */
	protected JTextField timeStepField=new JTextField(strings[19]);

	/** Button to run the quality control action */
	protected JButton runButton;

	/** Semblance diagram panel widget */
	protected SemblancePanel semblancePanel;
	/** Result panel for plotting picked velocities */
	protected ResultPanel resultPanel;
	/** Velocity analysis panels for selected gathers */
	protected ArrayList<VelocityAnalysisWidget> gatherPanels=new ArrayList<VelocityAnalysisWidget>();
	/** Reference to the calculation button */
	protected JButton computeButton;
	/** Plot panel for semblance grid display */
	protected com.BrasaLin.Windows.Java2D.PlotPanel plotPanel;
	/** Status label to display computation details */
	protected JLabel statusLabel=new JLabel("",SwingConstants.LEFT);

	/** Event handler managing clicks on the plot canvas */
	protected ClickHandler userEventHandler;

	//Constructor
	public VelocityAnalysisPanel(){super(JSplitPane.HORIZONTAL_SPLIT);

		try{

			setLeftComponent(createLeftPane());
			setRightComponent(createRightPane());

		}catch (Exception ex){ExceptionMonitor.add(ex);}
	}

	/** Creates the controls for editing properties in the left pane */
	protected JComponent createLeftPane(){try{

		stackWidget=new StackWidget(false,this,0);

		sectionManager.addPanel(ColorButtonStyle.Profile,stackWidget,strings[3]);

		sequenceWidget=new SequenceWidget(strings[36],EnsembleWorker_Sequence.SequenceType.Interactive);
		worker=sequenceWidget.getWorker();
		worker.addListener(this);
		sectionManager.addPanel(ColorButtonStyle.Diagram,createDiagramPanel(),strings[26]);
		sectionManager.addPanel(ColorButtonStyle.Sequence,sequenceWidget,strings[15]);

		pickControl=new PickControl();

		sectionManager.addPanel(ColorButtonStyle.PickControl,pickControl,strings[25]);

		return(sectionManager);

	}catch (Exception ex){ExceptionMonitor.add(ex);}return(null);
	}

	/** Called once for right panel's construction */
	protected JComponent createRightPane() {

		try {

			// Set up tabs for different views
			tabs.addChangeListener(this);
			semblancePanel = new SemblancePanel(null);
			tabs.addTab(strings[31], semblancePanel);

			LinearLayoutWidget layoutPanel = LinearLayoutWidget.vert(3, null);

			LinearLayoutWidget controlPanel2 = layoutPanel.createHorizontal(3, null, 0);
			computeButton = controlPanel2.createButton(strings[29], this, 0);
			controlPanel2.addComponent(statusLabel, 10);

			plotPanel = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
			layoutPanel.addComponent(plotPanel, 10);
			tabs.addTab(strings[6], layoutPanel);

			resultPanel = new ResultPanel(settings, null, worker);
			tabs.addTab(strings[8], resultPanel);

			gatherPanels = new ArrayList<VelocityAnalysisWidget>();
			for (int panelNumber = 1; panelNumber <= 3; panelNumber++) {
				VelocityAnalysisWidget vaPanel = new VelocityAnalysisWidget(settings, null, worker);
				gatherPanels.add(vaPanel);
				tabs.addTab(strings[20] + Integer.toString(panelNumber), vaPanel);
			}

			return (tabs);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return (null);
	}





	/**
	 * Creates the panel for the diagram tab.
	 *
	 * @return Component for the diagram tab.
	 */
	protected JComponent createDiagramPanel(){try{

		LinearLayoutWidget verticalLayoutWidget = LinearLayoutWidget.vert(4, null);
		verticalLayoutWidget.addComponent(createParameterPanel(), 0);
		JLabel instructionLabel = new JLabel(strings[0]);
		instructionLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		instructionLabel.setBackground(Color.yellow);
		verticalLayoutWidget.addComponent(instructionLabel, 0);
		runButton = verticalLayoutWidget.createButton(strings[37], this, 0);
		verticalLayoutWidget.addStretch(10);
		return verticalLayoutWidget;

	}catch(Exception ex){ExceptionMonitor.add(ex);}return(null);
	}

	/**
	 * Creates the panel for editing properties.
	 */
	protected JComponent createParameterPanel(){try{

		GridLayoutWidget gridLayout=new GridLayoutWidget(0,strings[9]);

		int row=0;
		gridLayout.addSimple(row++,new JLabel(strings[18]),startVelocityField);
		gridLayout.addSimple(row++,new JLabel(strings[17]),endVelocityField);
		gridLayout.addSimple(row++,new JLabel(strings[22]),velocityCountField);
		gridLayout.addSimple(row++,new JLabel(strings[34]),offsetMinField);
		gridLayout.addSimple(row++,new JLabel(strings[21]),offsetMaxField);
		gridLayout.addSimple(row++,new JLabel(strings[30]),stepField);
		gridLayout.addSimple(row++,new JLabel(strings[7]),timeStepField);
		gridLayout.addSimple(row++,new JLabel(strings[10]),nearVelocityField);
		gridLayout.addSimple(row++,new JLabel(strings[23]),farVelocityField);

		return(gridLayout);

	}catch (Exception ex){ExceptionMonitor.add(ex);}return(null);
	}

	/**
	 * Apply parameters from the QC panel to the calculator
	 * @param calc The semblance calculator to configure
	 */
	protected void applyParameters(SemblanceParameters calc) {
		try {
			calc.useDefaults = false;

			// Extract and set near and far velocities for semblance calculation
			double nearVel = Tools_Widget.extractDouble(nearVelocityField, 0, 0, 25000);
			double farVel = Tools_Widget.extractDouble(farVelocityField, 0, nearVel + 100, 30000);
			calc.setNearFarVelocity(nearVel, farVel);

			// Extract and set velocity parameters
			double startVel = Tools_Widget.extractDouble(startVelocityField, 1000, 10, 25000);
			double endVel = Tools_Widget.extractDouble(endVelocityField, 7000, startVel + 100, 30000);
			int numVels = Tools_Widget.extractInteger(velocityCountField, 50, 20, 200);
			calc.setVelocityRange(startVel, endVel);
			calc.setVelocityCount(numVels);

			// Extract and set offset range parameters
			double offMin = Tools_Widget.extractDouble(offsetMinField, 100, 0, 3000);
			double offMax = Tools_Widget.extractDouble(offsetMaxField, 2000, offMin + 100, 100000);
			double stepFactor = Tools_Widget.extractDouble(stepField, 8, 1, 32);
			calc.setOffsetRange(offMin, offMax);
			calc.setStepFactor(stepFactor);

			// Extract and set time step parameter
			double deltaT = Tools_Widget.extractDouble(timeStepField, 25, 5, 200);
			calc.setTimeStep(deltaT);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void stateChanged(ChangeEvent e) {
		try {
			// Automatically update semblance when user selects the tab
			System.out.println(strings[4]+tabs.getSelectedIndex());
			if (tabs.getSelectedIndex() == 1) {
				computeSemblance();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void actionPerformed(ActionEvent e) { // Called when button is pressed etc
		try {
			if (e.getSource() == runButton) { // Run quality control calculator
				runQualityControl();
				return;
			}
			if (e.getSource() != computeButton) return;
			computeSemblance();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Computes the semblance grid for the selected seismic gather.
	 * Validates input and displays status messages for various error conditions.
	 */
	public void computeSemblance() {

		try {

			// Clear previous status message
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);

			// Fetch the current seismic profile
			SeismicProfile gather = getSeismicData();

			// Prepare the 2D plot canvas
			plotPanel.setTitle(strings[14]);
			PlotCanvas canvas = plotPanel.getCanvas();
			canvas.clearPaintables();
			canvas.clearEventHandlers();
			canvas.resetView();


			if (userEventHandler == null) {
				userEventHandler = new ClickHandler(1);
				userEventHandler.addListener(this);
			}

			// Check if seismic gather is properly loaded
			if (gather == null) {
				statusLabel.setText(strings[11]);
			}

			// Ensure stack information has been computed
			else if (!gather.getStackInfo().isComputed()) {
				statusLabel.setText(strings[5]);
			}

			// Verify at least one non-empty trace exists
			else if (gather.getStackGrid().countNonEmptyTraces() < 1) {
				statusLabel.setText(strings[16]);
			}

			else {
				// Display semblance grid on the canvas
				PaintableGrid gridImage = gather.buildGridImage();
				canvas.addPaintable(gridImage, -9999);
				canvas.addPaintable(gather.getStackGrid(), -9999);

				canvas.addEventHandler(userEventHandler);
			}

			canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
			canvas.refresh();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Finds the trace closest to where user clicked.
	 * Selects that trace in the semblance panel.
	 */
	protected void selectClosestGather() {

		try {

			TraceStack gather = getSeismicData().getStackGrid();

			// Find trace with offset closest to clicked location
			int clickedOffset = (int) Math.round(userEventHandler.worldX);
			int bestIndex = 0;
			int smallestDistance = 100000;

			for (int traceIndex = 0; traceIndex < gather.getTraceCount(); ++traceIndex) {
				Trace trace = gather.getTrace(traceIndex);
				int distance = Math.abs(trace.profileKey - clickedOffset);

				// Penalize empty traces by adding offset
				if (trace.getValueCount() < 1) {
					distance += 10;
				}

				if (distance < smallestDistance) {
					smallestDistance = distance;
					bestIndex = traceIndex;
				}

			}

			// Select the closest trace in the semblance panel
			applyParameters(semblancePanel.getParameters());
			semblancePanel.selectTrace(bestIndex);
			tabs.setSelectedIndex(0); // Switch to the first tab
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Runs the semblance analysis quality control calculation.
	 */
	public void runQualityControl() {

		try {

			// Create action with current parameters
			SemblanceQcAction qcAction = new SemblanceQcAction();
			qcAction.profile = getSeismicData();

			// Check if seismic gather is properly loaded
			if (qcAction.profile ==  null) {
				JOptionPane.showMessageDialog(null,strings[35],"",JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (qcAction.profile.getTraceCount() < 1) {
				JOptionPane.showMessageDialog(null,strings[28],"",JOptionPane.ERROR_MESSAGE);
				return;
			}

			applyParameters(qcAction.semblanceCalc);
			worker.getParametersFromWidgets();
			qcAction.worker = worker;

			RefractionSession2.getInstance().runAction(qcAction);


		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/** Updates all display widgets with current gather data */
	public void refreshPanels() {
		int code = AnalysisState.getCode();
		try {

			applyParameters(semblancePanel.getParameters());
			semblancePanel.setProfile(getSeismicData());
			resultPanel.setProfile(getSeismicData());

			for (VelocityAnalysisWidget panel : gatherPanels) {
				panel.setSeismicData(getSeismicData());
				if (code == 0) break;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void handleMessenger(Messenger.Message msg,Object info1,Object info2){try{

		switch(msg){

			case ProfileSemblanceRecomputed:
				refreshPanels();
				break;

			default:
				break;
		}

	}catch (Exception ex){ExceptionMonitor.add(ex);}}


	@Override public void itemStateChanged(ItemEvent e){}

	@Override
	public void handleGenericObjectListener(Object source, Object details){
		try {
			if (source == userEventHandler) {
				selectClosestGather();  // User clicked on the plot
				return;
			}
			if (source == stackWidget) refreshPanels();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}



	/** A class to manage model data for velocity analysis */
	public static class AnalysisState {

		public Ensemble ensemble;


		private static int mode = 0;
		public static void setMode(int mode) {AnalysisState.mode = mode;}
		/** Returns the current mode */
		public static int getMode() {return mode;}

		/** Returns 122 while the mode is zero, otherwise zero */
		public static int getCode() {int mode = getMode(); if (mode == 0) return 122; return 0;}


		static {
			if (getMode() != 0)	setMode(20);
		}

	}

	private static final String[] strings;
	static {
		String[] decoded = new String[38];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 'z';
		int position = -1;
		int key = 51;
		boolean secondBlock = false;

		// Each chunk after the first of a block is preceded by its length character
		while (true) {
			if (dataLength == 0) break;
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();

			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 15;
						break;
					case 3:
						mask = 12;
						break;
					case 4:
						mask = 82;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 72;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock) break;

			// Switch to the second block
			data = "";
			dataLength = data.length();
			chunkLength = 4;
			position = -1;
			key = 82;
			secondBlock = true;
		}
		strings = decoded;
	}

}
