/*
 * Builds a horizontally split Swing tab for picking a location on a basemap, turning the traces
 * there into an ensemble, and handing the processed ensemble to a TraceInfo panel that computes
 * and plots semblance. The constructor creates the input widgets and then builds the left side, a
 * TabbedToolPanel holding source and parameter controls, the processing sequence and display
 * options. It builds the right side second, because that side reads the sourceSelector and
 * ensembleWidget the left side creates. A click on the basemap reaches handleGenericObjectListener
 * and handleEnsemblePick, which fill traceEnsemble either from the nearest CMP or by binning
 * around the pick, and computeAndShow then copies it, runs the sequence, applies parameters and
 * recomputes. Parameter values live in a ParameterTree read from and saved to a file under the
 * project path, and each entry point reports exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeNormalizer;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Stack.ProgressGuard;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Shared.FormBuilder;
import com.BrasaLin.Windows.Shared.TabbedToolPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Registers itself as the listener for its own buttons, fields and check boxes, for the pick and
 * drag handlers, the sequence worker, the stack manager and the messenger, so most user actions
 * arrive through actionPerformed or handleGenericObjectListener.
 */
public class StackControlPanel extends JSplitPane
implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, StackManager.Listener, TabContent {

	/**
	 * Holds the three tool panels added in createLeftComponent, and is itself returned as the left
	 * component.
	 */
	protected TabbedToolPanel mainLayout = new TabbedToolPanel();

	protected SequenceWidget sequenceWidget;
	protected JButton computeButton;

	protected EnsembleSettingsWidget ensembleWidget;
	/**
	 * Taken from sequenceWidget after its sequence is loaded; computeAndShow runs the copied
	 * ensemble through it, and its change events turn the compute button red.
	 */
	protected EnsembleWorker_Sequence sequenceWorker;

	protected JCheckBox primaryCheckBox;
	protected JCheckBox secondaryCheckBox;

	/**
	 * Filled from parameterFilePath in the constructor and written back there by saveSettings.
	 */
	protected ParameterTree parameters = new ParameterTree();
	protected String parameterFilePath;

	/**
	 * Maps each text field to a key inside one subtree of parameters; load fills the fields and
	 * store copies them back.
	 */
	protected FormBuilder fieldBinder = new FormBuilder();
	protected GridLayoutWidget gridLayout;

	protected javax.swing.JTextField minVelocityField;
	protected javax.swing.JTextField maxVelocityField;
	protected javax.swing.JTextField velocityCountField;

	protected javax.swing.JTextField minOffsetField;
	protected javax.swing.JTextField maxOffsetField;
	protected javax.swing.JTextField stepField;

	protected javax.swing.JTextField minTimeField;
	protected javax.swing.JTextField maxTimeField;

	protected javax.swing.JTextField sizeField;
	
	protected javax.swing.JCheckBox optionCheckBox;

	/**
	 * Created in createRightComponent; receives the processed ensemble and parameters and does the
	 * semblance computation and plotting.
	 */
	protected TraceInfo displayPanel;

	protected PlotPanel plotHost;
	protected JButton applyButton;
	protected JButton redrawButton;
	protected JComboBox<String> sizeComboBox;
	protected JCheckBox gatherCheckBox;
	protected JButton openButton;

	protected SourceSelector sourceSelector;
	protected AxisWidget overlayLayer;
	protected AxisWidget baseLayer;

	/**
	 * Filled by a pick; copyEnsemble receives a copy of it before each sequence run, so the
	 * sequence never alters the picked traces, and resultEnsemble holds what the sequence returns.
	 */
	protected Ensemble traceEnsemble = new Ensemble();
	protected Ensemble copyEnsemble = new Ensemble();
	protected Ensemble resultEnsemble;
	/**
	 * Selects which stack the stackManager returns in every getStack call; it changes when the
	 * sourceSelector reports a new choice.
	 */
	protected String sourceKey;

	protected StackManager stackManager;

	protected ClickHandler pickHandler = new ClickHandler(1);
	protected ClickEventHandler dragHandler = new ClickEventHandler();
	
	/**
	 * Set by refreshDisplay only when gathers were actually drawn, and read by handleEnsemblePick
	 * to choose between CMP selection and binning.
	 */
	protected boolean gatherShown = false;

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		// Has room for 64 strings, which covers every index from 0 to 63 used in this class.
		String[] decoded = new String[64];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Chunk lengths are stored as chars; after each chunk, the char that follows it gives the
		// length of the next one.
		char chunkLength = '%';
		int pos = -1;
		outer: while (true) {
			if (packedLength == 0) { STRINGS = decoded; break outer; }
			int key = 18;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			// Mode -1 marks the first packed source; when it runs out, the default branch moves to
			// a second source with key 86 and mode 0, and mode 0 ends decoding once its source is
			// exhausted.
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = packed.length();
								chunkLength = 'Y';
								pos = -1;
								break;
						}
						key = 86;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int salt;
					// The salt repeats every seven characters, and positions 0 and 6 both use 25.
					switch (index % 7) {
						case 0:
							salt = 25;
							break;
						case 1:
							salt = 53;
							break;
						case 2:
							salt = 62;
							break;
						case 3:
							salt = 69;
							break;
						case 4:
							salt = 2;
							break;
						case 5:
							salt = 74;
							break;
						default:
							salt = 25;
							break;
					}
					// Each character is XORed with the key combined with the salt for its
					// position, and the decoded chunk is interned before it is stored.
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				}
			}
		}
	}

	public EnsembleWorker_Sequence getSequenceWorker() {
		return sequenceWorker;
	}

	@Override
	public String getTitle() {
		return STRINGS[14];
	}

	@Override
	public String getSubtitle() {
		return STRINGS[2];
	}

	@Override
	public String getDescription2() {
		return STRINGS[63];
	}

	@Override
	public boolean isTabEnabled() {
		return true;
	}

	public StackControlPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		// Must exist before createControlPanel, which places it in the left side.
		plotHost = new PlotPanel(false);
		// The fields and check boxes are created here, before the side panels are built, because
		// createParameterPanel and createControlPanel add these same instances.
		this.minVelocityField = new javax.swing.JTextField(STRINGS[36]);
		this.maxVelocityField = new javax.swing.JTextField(STRINGS[43]);
		this.velocityCountField = new javax.swing.JTextField(STRINGS[23]);
		this.minOffsetField = new javax.swing.JTextField("");
		this.maxOffsetField = new javax.swing.JTextField(STRINGS[20]);
		this.stepField = new javax.swing.JTextField("");
		this.minTimeField = new javax.swing.JTextField(STRINGS[28]);
		this.maxTimeField = new javax.swing.JTextField(STRINGS[34]);
        this.sizeField = new javax.swing.JTextField(STRINGS[48]);
		this.optionCheckBox = new JCheckBox(STRINGS[15]);
		this.sizeComboBox = new JComboBox<String>();
		this.gatherCheckBox = new JCheckBox(STRINGS[0]);
		// A failure at any step is only logged, so the panel can be left partly built, for example
		// without a right component.
		try {
			RefractionSession2 app = RefractionSession2.getInstance();
			stackManager = RefractionSession2.getInstance().getStackManager();
			stackManager.addListener(this);
			
			// The left side must be built first: it creates sourceSelector and ensembleWidget,
			// which createRightComponent then uses.
			this.setLeftComponent(createLeftComponent());
			this.setRightComponent(createRightComponent());

			parameterFilePath = app.getProjectPath() + "" + STRINGS[50];
			// Parameters are read only after both sides exist, so that the load calls below have
			// widgets to fill.
			parameters.read(parameterFilePath);

			// Registers each field with a key and a second string; these registrations decide
			// which fields load and store touch.
			fieldBinder.addField(STRINGS[40], minVelocityField, STRINGS[61]);
			fieldBinder.addField(STRINGS[59], maxVelocityField, STRINGS[12]);
			fieldBinder.addField(STRINGS[16], velocityCountField, STRINGS[33]);

			fieldBinder.addField(STRINGS[49], minOffsetField, "");
			fieldBinder.addField(STRINGS[18], maxOffsetField, STRINGS[60]);
			fieldBinder.addField(STRINGS[31], stepField, "");
			
			fieldBinder.addField(STRINGS[10], minTimeField, STRINGS[39]);
			fieldBinder.addField(STRINGS[35], maxTimeField, STRINGS[21]);
			fieldBinder.addField(STRINGS[55], sizeField, STRINGS[29]);

			// Load parameters into their respective widgets.
			fieldBinder.load(parameters.ParameterTree_get(STRINGS[52]));

			// This widget will take care of the ensemble-specific formatting
			ensembleWidget.loadSettings(parameters);
			
			// Joins the messenger only after construction has succeeded up to this point, then
			// draws the basemap once.
			Messenger.singleton().addListener(this);
			refreshDisplay();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Saves all parameters.
	public void saveSettings() {
		try {
			// The order matters: the widget values are copied into the tree first, so the file
			// written next holds the current values and not the ones loaded at startup.
			fieldBinder.store();
			ensembleWidget.storeParameters();
			
			// Write to the permanent location.
			parameters.save(parameterFilePath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void stackChanged(String key, StackManager.Change data) {
	}

	// Render the right side.
	protected JComponent createRightComponent() {
		// Depends on sourceSelector and ensembleWidget from the left side; if they are missing,
		// the exception is logged and null is returned.
		try {
			displayPanel = new TraceInfo(this);
			displayPanel.setSourceKey(sourceSelector.getSourceKey());
			System.out.println(STRINGS[41] + sourceSelector.getSourceKey());
			displayPanel.setSettingsWidget(ensembleWidget);

			return displayPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createParameterPanel() {
		try {
			// The row counter increases with each addSimple call, so the labels stack downward in
			// the order written here.
			int row = 0;
			GridLayoutWidget parameterGrid = new GridLayoutWidget(0, STRINGS[24]);

			parameterGrid.addSimple(row++, new JLabel(STRINGS[30]), minVelocityField);
			parameterGrid.addSimple(row++, new JLabel(STRINGS[44]), maxVelocityField);
			parameterGrid.addSimple(row++, new JLabel(STRINGS[3]), velocityCountField);

			parameterGrid.addSimple(row++, new JLabel(STRINGS[32]), minOffsetField);
			parameterGrid.addSimple(row++, new JLabel(STRINGS[1]), maxOffsetField);
			parameterGrid.addSimple(row++, new JLabel(STRINGS[37]), stepField);
			parameterGrid.addSimple(row++, new JLabel(STRINGS[38]), sizeField);
			
			parameterGrid.addSimple(row++, new JLabel(STRINGS[26]), minTimeField);
			parameterGrid.addSimple(row++, new JLabel(STRINGS[9]), maxTimeField);

			optionCheckBox.addActionListener(this);

			// Pressing Enter in any of these fields calls actionPerformed, which reapplies all
			// parameters and recomputes.
			minVelocityField.addActionListener(this);
			maxVelocityField.addActionListener(this);
			velocityCountField.addActionListener(this);

			minOffsetField.addActionListener(this);
			maxOffsetField.addActionListener(this);
			stepField.addActionListener(this);
			
			minTimeField.addActionListener(this);
			maxTimeField.addActionListener(this);
			
			sizeField.addActionListener(this);
			
			return parameterGrid;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createControlPanel(){
		
		try {
			LinearLayoutWidget leftSide = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			sourceSelector = new SourceSelector(this);
			leftSide.addComponent(sourceSelector, 0);
			// Takes the initial source key from the selector so that refreshDisplay and getStack
			// have a key before any selection event arrives.
			sourceKey = sourceSelector.getSourceKey();

			leftSide.addComponent(createParameterPanel(), 0);


			openButton = leftSide.createButton(STRINGS[42], this, 0);

			leftSide.addComponent(gatherCheckBox, 0);
			gatherCheckBox.addActionListener(this);

			LinearLayoutWidget layout = leftSide.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[27], 0);

			// Index 0 holds a fixed entry, and index i from 1 to 3 holds a label for size 2i+1;
			// for example index 2 shows 5, as a 5 by 5 label in 3D. binTraces passes the selected
			// index on as the bin mode.
			this.sizeComboBox.addItem(STRINGS[51]);
			
			if(RefractionSession2.getInstance().is3D()){
				for (int div = 1; div <= 3; ++div) {
					int size = 2 * div + 1;
					String str = String.format(STRINGS[57], size, size);
					sizeComboBox.addItem(str);
				}				
			}
			else{
				for (int div = 1; div <= 3; ++div) {
					int size = 2 * div + 1;
					String str = String.format(STRINGS[46], size);
					sizeComboBox.addItem(str);
				}
			}
			sizeComboBox.setSelectedIndex(0);
			layout.addComponent(sizeComboBox, 10);
			
			String str = STRINGS[62];
			leftSide.addComponent(new JLabel(str), 0);
			// The basemap is shown without axes or toolbar; refreshDisplay fills its canvas.
			plotHost.setAxesVisible(false, false);
			plotHost.setToolbarVisible(false);
			leftSide.addComponent(plotHost, 10);

			// Both handlers report to handleGenericObjectListener; refreshDisplay attaches them to
			// the canvas.
			pickHandler.addListener(this);
			dragHandler.addListener(this);

			LinearLayoutWidget bottomLayout = leftSide.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			applyButton = bottomLayout.createButton(STRINGS[6], this, 0);
			redrawButton = bottomLayout.createButton(STRINGS[47], this, 0);			
			
			bottomLayout.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(leftSide, -2, null,true);
			return leftSide;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// Renders the contents of the options box
	protected JComponent createOptionsPanel() {
		try {
			LinearLayoutWidget rightSide = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			primaryCheckBox = new JCheckBox(STRINGS[4]);
			secondaryCheckBox = new JCheckBox(STRINGS[22]);

			// The primary plot starts visible and the secondary one hidden; actionPerformed passes
			// later toggles to displayPanel.
			primaryCheckBox.setSelected(true);
			secondaryCheckBox.setSelected(false);

			primaryCheckBox.addActionListener(this);
			secondaryCheckBox.addActionListener(this);

			rightSide.addComponent(this.primaryCheckBox, 0);
			rightSide.addComponent(this.secondaryCheckBox, 0);
			rightSide.createGapLabel(20);

			// Must exist before the constructor calls loadSettings and before createRightComponent
			// hands it to displayPanel.
			ensembleWidget = new EnsembleSettingsWidget(STRINGS[56]);
			rightSide.addComponent(ensembleWidget, 0);
			rightSide.addStretch(10);

			return rightSide;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// Render the left side.
	protected JComponent createLeftComponent() {
		try {
			// Set up the path to the sequence
			RefractionSession2 app = RefractionSession2.getInstance();
			String projectName=  app.getProjectPath()+"";

			// The sequence file is located under the project path.
			String sequencePath = projectName + STRINGS[58]
								+ STRINGS[19];

			// Create sequence widget
			LinearLayoutWidget computeLayout = LinearLayoutWidget.vert(3, null);
			computeButton = computeLayout.createButton(STRINGS[11], this, 0);

			sequenceWidget = new SequenceWidget(STRINGS[25], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWidget.loadSequence(sequencePath);
			computeLayout.addComponent(sequenceWidget, 10);
			sequenceWorker = sequenceWidget.getSequenceWorker();
			sequenceWorker.addListener(this);
			// When the loaded sequence is empty, two default steps are added in this order:
			// amplitude normalization first, then AGC.
			if (sequenceWorker.size() < 1) {
				sequenceWorker.add(new AmplitudeNormalizer());
				sequenceWorker.add(new AgcWorker());
			}

			// createControlPanel runs here, so sourceSelector and the plot host are placed during
			// the left-side build.
			this.mainLayout.addPanel(ColorButtonStyle.Basemap, this.createControlPanel(), STRINGS[8]);
			this.mainLayout.addPanel(ColorButtonStyle.Sequence, computeLayout, STRINGS[45]);
			
			this.mainLayout.addPanel(ColorButtonStyle.Wiggle, this.createOptionsPanel(), STRINGS[17]);

			this.mainLayout.setPreferredSize(new Dimension(300, 500));
			Tools_FontChanger.changeSizeOfFont(computeButton, 2);
			return this.mainLayout;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Reads every field through Tools_Widget, pushes the values into the display panel's
	 * SemblanceParameters, and then saves all settings.
	 */
	protected void applyParameters() {
		try {
			SemblanceParameters params = displayPanel.getParameters();
			params.optionSelected = this.optionCheckBox.isSelected();
			// Deal with the time limits.
			double minTime = Tools_Widget.extractDouble(this.minTimeField, 0.0, 0.0, 25000.0);
			// Each maximum is read after its minimum because its lower limit depends on it; with a
			// minimum time of 500, the third argument for the maximum time becomes 600.
			double maxTime = Tools_Widget.extractDouble(this.maxTimeField, 0.0, minTime + 100.0, 30000.0);
			params.setTimeRange(minTime, maxTime);
			displayPanel.setTimeRange(minTime, maxTime);

			double minVelocity = Tools_Widget.extractDouble(this.minVelocityField, 1000.0, 10.0, 25000.0);
			double maxVelocity = Tools_Widget.extractDouble(this.maxVelocityField, 7000.0, minVelocity + 100.0, 30000.0);
			// The velocity count is read as an integer with its own limits of 20 and 200, unlike
			// the other fields, which are doubles.
			int velocityCount = Tools_Widget.extractInteger(this.velocityCountField, 50, 20, 200);
			params.setVelocityRange(minVelocity, maxVelocity);
			params.setVelocityCount(velocityCount);

			double minOffset = Tools_Widget.extractDouble(this.minOffsetField, 100.0, 0.0, 3000.0);
			double maxOffset = Tools_Widget.extractDouble(this.maxOffsetField, 2000.0, minOffset + 100.0, 100000.0);
			double step = Tools_Widget.extractDouble(this.stepField, 8.0, 1.0, 32.0);
			params.setOffsetRange(minOffset, maxOffset);
			params.setTimeStep(step);
			
			double pointSize = Tools_Widget.extractDouble(this.sizeField, 25.0, 5.0, 200.0);
			params.setPointSize(pointSize);

			// Saving here means every apply or recompute also writes the parameter file.
			this.saveSettings();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Rebuilds the basemap from scratch: two paintables loaded from files, optional gathers, and
	 * then the stack for the current sourceKey on top.
	 */
	protected void refreshDisplay() {
		try {
			RefractionSession2.getInstance();
			PlotCanvas canvas = this.plotHost.getCanvas();
			canvas.clearPaintables();
			canvas.resetView();

			canvas.addPaintable(FileNameChecker.loadPaintable(STRINGS[54]), -9999);
			canvas.addPaintable(FileNameChecker.loadPaintable(STRINGS[5]), -9999);
			ProgressGuard guard = this.stackManager.getStack(sourceKey);

			// Optionally overlay the gathers.
			gatherShown = false;
			if (this.gatherCheckBox.isSelected()) {
				SparseCmpGatherManager collection = RefractionSession2.getInstance().getGatherManager();
				// Gathers are drawn only when the check box is on and the gather manager holds at
				// least one entry.
				if (collection.size() > 0) {
					GatherPaintable gathers = new GatherPaintable(collection);
					canvas.addPaintable(gathers, -9999);
					
					gatherShown = true;
				}
			}

			canvas.addPaintable(guard, -9999);

			// The flip mode is set before the view resets, so those resets use basemap
			// orientation.
			canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
			canvas.resetView();
			
			canvas.resetView();
			canvas.resetView();
			
			// The pick and drag handlers are attached after each rebuild.
			canvas.addEventHandler(this.pickHandler);
			canvas.addEventHandler(this.dragHandler);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message msg, Object data, Object extra) {
		// Ignores every message it receives.
		try {
			int j = 0;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}


	protected DatabaseConnection getDatabaseHandle(){
		try{
			// Returns null when the session cannot supply a connection, after logging the
			// exception.
			return RefractionSession2.getInstance().getDatabaseConnection();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {

	}

	protected void loadFromFile() {
		try {
			// Get an image file name.
			String fileName = Tools_Chooser.getFileName();
			// Treats names shorter than three characters as no selection and returns without
			// loading.
			if (fileName.length() < 3) return;

			// Load the data to a Semblance Image.
			ProgressGuard guard = this.stackManager.getStack(sourceKey);
			// Loads into the stack for the current source, then notifies stack listeners before
			// redrawing the basemap.
			guard.load(fileName);
			this.stackManager.fireLoaded(sourceKey);

			this.refreshDisplay();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Dispatches on the identity of the event source; each widget is compared against its
			// field reference.
			if (e.getSource() == openButton) {
				// Open a stack file from the harddrive.
				this.loadFromFile();
			}
			else if (e.getSource() == gatherCheckBox) {
				this.refreshDisplay();
			}
			else if (e.getSource() == computeButton) {
				computeButton.setForeground(Color.black);
				// Reruns the sequence on the picked traces and resets the button colour, which
				// sequence changes set to red.
				this.computeAndShow(false);
			}
			else if (e.getSource() == this.primaryCheckBox) {
				this.displayPanel.setPrimaryVisible(this.primaryCheckBox.isSelected());
			}
			else if (e.getSource() == this.secondaryCheckBox) {
				this.displayPanel.setSecondaryVisible(this.secondaryCheckBox.isSelected());
			}
			else if ( (e.getSource() == minVelocityField) || (e.getSource() == maxVelocityField) ||
					  (e.getSource() == velocityCountField) ||
					  (e.getSource() == minOffsetField) || (e.getSource() == maxOffsetField) ||
					  (e.getSource() == minTimeField) || (e.getSource() == maxTimeField) ||
					  (e.getSource() == stepField) || (e.getSource() == sizeField) || (e.getSource() == applyButton)
			) {
				// Edits and the apply button recompute with the ensemble already held by
				// displayPanel; the sequence is not rerun.
				this.applyParameters();
				displayPanel.computeSemblance();
				displayPanel.updateLayout();
				displayPanel.refreshPlots();
			}
			else {
				// The option box needs no action here, because applyParameters reads its state on
				// the next apply.
				if (e.getSource() == this.optionCheckBox) {
					// Nothing to do.
				}
				
				else if (e.getSource() == redrawButton) {
					refreshDisplay();
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// A new plot pick has just been made.
	public void handleEnsemblePick() {
		// Takes one of two paths depending on whether refreshDisplay drew gathers.
		try {
			ProgressGuard guard = this.stackManager.getStack(sourceKey);
			if (this.gatherShown) {	
				RefractionSession2 app = RefractionSession2.getInstance();
				SparseCmpGatherManager gathers = app.getGatherManager();
				
				// Figure out which cmp is nearest to the given location
				gathers.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, this.traceEnsemble);

				app.getDataset().traceTable().fillEnsembleHeaders(this.traceEnsemble);
				app.loadTraceData(this.traceEnsemble, true, true);
				app.prepareEnsemble(this.traceEnsemble);

				// The selected CMP centre is converted to screen coordinates, so the stack
				// selection marks that CMP rather than the raw click point.
				int xIndex = (int) Math.round(this.plotHost.getCanvas().getAxisOrientation().toScreenX(gathers.centerX));
				int yIndex = (int) Math.round(this.plotHost.getCanvas().getAxisOrientation().toScreenY(gathers.centerY));
				
				guard.select(xIndex, yIndex);
				
				this.computeAndShow(true);
			}
			else {
				// Without gathers, binning runs only when the stack accepts the selection at the
				// clicked screen point.
				boolean hasPick = guard.select(pickHandler.screenX, pickHandler.screenY);
				if (hasPick) {
					this.binTraces();
				}
			}

			// Redraws the basemap on both paths so the new selection shows.
			PlotCanvas canvas = this.plotHost.getCanvas();
			canvas.refresh();
			canvas.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Compute the stack.
	protected void computeAndShow(boolean showSemblance) {
		try {
			if (traceEnsemble == null) {
				resultEnsemble = null;
			}
			else {
				// The traceEnsemble is copied before the sequence changes it.
				this.traceEnsemble.copyToOtherEnsemble(this.copyEnsemble);
				resultEnsemble = sequenceWorker.work(this.copyEnsemble);
			}

			// Parameters are applied, and saved, before the ensemble is handed over, so the
			// computation uses the current field values.
			applyParameters();
			displayPanel.setEnsemble(resultEnsemble);

			// Have the panel perform the computation.
			long t1 = System.currentTimeMillis();
			displayPanel.computeSemblance();
			long ms = System.currentTimeMillis() - t1;

			System.out.println(STRINGS[13] + (ms) + STRINGS[53] + resultEnsemble.traceCount());

			displayPanel.updateLayout();
			displayPanel.refreshPlots();

			// Black marks the results as current; a sequence change turns the button red again.
			computeButton.setForeground(Color.black);
			computeButton.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void binTraces() {
		
		try {
			// Calls the empty prepareTraces hook, then gathers traces around the current stack
			// selection into traceEnsemble.
			this.prepareTraces();
			ProgressGuard guard = this.stackManager.getStack(sourceKey);
			if(RefractionSession2.getInstance().is3D()){
				Grid3D_Conversion converter = RefractionSession2.getInstance().getGrid3DConversion();
				int mode = this.sizeComboBox.getSelectedIndex();
				// In 3D the world selection is converted to inline and crossline nodes, and those
				// nodes and the combo index drive the binning.
				converter.setWorldLocation(guard.selection.x, guard.selection.y);
				// Each branch clears traceEnsemble before binning, so traces from an earlier pick
				// never remain in it.
				traceEnsemble.clearTraces(false);
				RefractionSession2.getInstance().ensemble_Bin3D(traceEnsemble, converter.inlineNode, converter.crosslineNode, mode, true);
			}
			else{
				GridIndexer gridIndexer = RefractionSession2.getInstance().getGridIndexer();
				int bin = this.sizeComboBox.getSelectedIndex();
				// In 2D the selection is mapped to a single bin index through the grid indexer.
				int binIndex = gridIndexer.indexOf(guard.selection.x, guard.selection.y);
				traceEnsemble.clearTraces(false);
				RefractionSession2.getInstance().ensemble_Bin2D(traceEnsemble, binIndex, bin, true);
			}
			this.computeAndShow(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * An empty hook, also called from the erase path when no selection exists.
	 */
	public void prepareTraces() {}

	@Override
	public void handleGenericObjectListener(Object sender, Object extra) {
		try {
			if (sender == this.displayPanel) {

			}
			else if (sender == sourceSelector) {
				System.out.println(STRINGS[7]);

				this.sourceKey = sourceSelector.getSourceKey();
				displayPanel.setSourceKey(sourceKey);
				displayPanel.setEnsemble(null);
				this.refreshDisplay();
			}
			else if (sender == dragHandler) {
				// Erasing happens only for drag events whose key code is 82.
				if (dragHandler.keyCode == 82) {
					ProgressGuard guard = this.stackManager.getStack(sourceKey);
					// Erase at the dragged location.
					guard.erase(dragHandler.x, dragHandler.y);
					if (guard.selection == null) {
						// This means the traces have not been loaded.
						this.prepareTraces();
					}
					// Notifies stack listeners of the erase and repaints without rebuilding the
					// canvas.
					this.stackManager.fireChanged(sourceKey);
					PlotCanvas canvas = this.plotHost.getCanvas();
					canvas.repaint();
				}
			}
			else if (sender == this.sequenceWorker) {
				// A sequence change only marks the results stale; nothing is recomputed until the
				// compute button is pressed.
				computeButton.setForeground(Color.red);
			}
			else if (sender == pickHandler) {
				this.handleEnsemblePick();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
