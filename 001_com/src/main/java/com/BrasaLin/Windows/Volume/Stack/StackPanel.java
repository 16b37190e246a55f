/*
 * Builds a split-pane view that shows one or two processed ensembles from a VolumeData. The left
 * side holds tool tabs: range controls with a basemap canvas, the processing sequence, display
 * settings and a first-break diagram. The right side stacks the ensemble rows. Data flows from the
 * volume into a row's ensemble (refreshRow), through the sequence worker into its result ensemble
 * (updateRow), and onto both the row view and the basemap. Every listener callback arrives at
 * handleGenericObjectListener, which dispatches on the sender's identity, and each method catches
 * its exceptions and hands them to ExceptionMonitor instead of propagating them.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Shared.TabbedToolPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, EnsembleView.EnsembleListener {
	
	// ---------------------------------------------------------------------------------------------------------------
	
	protected class RangeControl  extends LinearLayoutWidget implements ItemListener, ChangeListener, ActionListener { 
		/**
		 * Public names for two table entries, assigned at the end of the static block below;
		 * primaryLabel is the same entry that stateChanged broadcasts when the spinner value
		 * changes.
		 */
		public static final String primaryLabel;
		public static final String secondaryLabel;
		
		/**
		 * Table of labels and event names for this control, filled once by the static block; each
		 * use below picks an entry by index.
		 */
		private static final String[] strings;
		static {
			// decodes the string table
			String[] decoded = new String[7];
			// The loop reads chunks from data: each chunk's characters are XORed with seed ^ mask,
			// mask cycling by index % 7, and the char right after a chunk gives the next chunk's
			// length; when the first source runs out, a second pass starts with new values and
			// lastPart ends the loop after it.
			int count = 0;
			String data = "";
			int length = "".length();
			int partLength = 6;
			int position = -1;
			int seed = 119;
			boolean lastPart = false;
			while (true) {
				if (length == 0) break;
				position++;
				char[] chars = data.substring(position, position + partLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 98;
							break;
						case 1:
							mask = 65;
							break;
						case 2:
							mask = 5;
							break;
						case 3:
							mask = 98;
							break;
						case 4:
							mask = 36;
							break;
						case 5:
							mask = 90;
							break;
						default:
							mask = 100;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += partLength;
				if (position < length) {
					partLength = data.charAt(position);
					continue;
				}
				if (lastPart) break;
				data = "";
				length = "".length();
				partLength = 13;
				position = -1;
				seed = 116;
				lastPart = true;
			}
			strings = decoded;
			primaryLabel = strings[0];
			secondaryLabel = strings[5];
		}	
		/**
		 * Relays this control's events to the outer panel, with an entry of strings as the payload
		 * naming the event.
		 */
		protected GenericObjectListener broadcaster = new GenericObjectListener();
 
		protected JComboBox<String> modeCombo = new JComboBox<String>();
		protected JSpinner valueSpinner = new JSpinner();
		protected JCheckBox enableBox;
		
		/**
		 * Starts true so change events fired while the constructor wires the spinner are ignored;
		 * resetModel and setRange also raise it while they replace or set the model, so
		 * stateChanged neither records nor broadcasts their own changes.
		 */
		protected boolean updating=true;		
		/**
		 * Last value chosen by the user in each mode, kept so that switching modes restores it;
		 * the -99999 start lies below any range and is clamped to the minimum by resetModel.
		 */
		protected int modeAValue=-99999;
		protected int modeBValue=-99999;
			
		protected SpinnerNumberModel spinnerModel=null;
		
		public GenericObjectListener getListener() {return broadcaster;}
		
		/**
		 * Builds the mode combo and value spinner, adds an enable checkbox and creates the first
		 * spinner model. Because resetModel reads the outer volume, the panel's volume must be set
		 * before any RangeControl is made.
		 */
		public RangeControl(String title) {
		
			super(LinearLayoutWidget.Direction.Vertical, 0, title);
			
			try {
				LinearLayoutWidget controlRow = createHorizontal(0, null, 0);
				
				modeCombo.addItem(strings[1]);
				modeCombo.addItem(strings[3]);
				
				// The item listener is added only after the selection is set, so construction
				// fires no itemStateChanged.
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				
				valueSpinner.addChangeListener(this);
				
				controlRow.addComponent(modeCombo,10);
				controlRow.addComponent(valueSpinner,10);
				
				enableBox = new JCheckBox(strings[2]);
				enableBox.setSelected(true);
				enableBox.addActionListener(this);
				
				addComponent(enableBox,0);
				
				resetModel();
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
			
		}
		
		/**
		 * Shows one of the two given indices depending on mode: index 0 shows min, otherwise max;
		 * the mouse handler passes the clicked first and second geometry index. With updating
		 * raised, the new value is neither stored in modeAValue or modeBValue nor broadcast.
		 */
		public void setRange(int min, int max) {
			try {
				updating=true;
				
				if(modeCombo.getSelectedIndex()==0) spinnerModel.setValue(new Integer(min));
				else spinnerModel.setValue(new Integer(max));
				
				updating=false;
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
		}
		
		public boolean isChecked() {
			return enableBox.isSelected();
		}
		
		/**
		 * Returns the spinner's integer, or -9999 when no model exists yet or reading it fails.
		 */
		public int getValue() {
			try {
				if(spinnerModel==null) return -9999;
				
				return spinnerModel.getNumber().intValue();
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
				
			return -9999;
		}
		
		public String getSelectedMode() {
			return (String)modeCombo.getSelectedItem();
		}
		
		/**
		 * Replaces the spinner model with the selected mode's geometry bounds and restores that
		 * mode's stored value, clamped into range. Example: with bounds 10 to 200 and a stored
		 * -99999, max gives 10 and min keeps 10, so the spinner starts at the minimum.
		 */
		public void resetModel() {
			try {
				updating=true;

				int min=0;
				int max=10;
				int value=modeAValue;
				
				if(modeCombo.getSelectedIndex()==0) {
					min=volume.getGeometry().getFirstMin();
					max=volume.getGeometry().getFirstMax();
					value=modeAValue;
				}
					else {
						min=volume.getGeometry().getSecondMin();
						max=volume.getGeometry().getSecondMax();
						value=modeBValue;
					}
				
				value=Math.max(min,value);
				value=Math.min(max,value);
				
				spinnerModel = new SpinnerNumberModel(value,min,max,1);
				valueSpinner.setModel(spinnerModel);
				
				updating=false;
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
		}

		/**
		 * Checkbox toggles broadcast strings[4]; the spinner and the mode combo broadcast other
		 * entries.
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				broadcaster.broadcast(this,strings[4]);
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
		}

		@Override
		public void stateChanged(ChangeEvent event) {
			try {
				if(updating) return;
				if(spinnerModel==null) return;
				
				// Stores the value under the current mode before broadcasting, so a later switch
				// back to this mode restores it.
				if(modeCombo.getSelectedIndex()==0) modeAValue=spinnerModel.getNumber().intValue();
				else modeBValue=spinnerModel.getNumber().intValue();

				broadcaster.broadcast(this,strings[0]);
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
			
		}

		@Override
		public void itemStateChanged(ItemEvent event) {
			try {
				// The model is rebuilt for the new mode before broadcasting, so listeners reading
				// getValue see the new mode's range and value.
				resetModel();
				
				broadcaster.broadcast(this,RangeControl.strings[6]);
			}
				catch(Exception error) {
				ExceptionMonitor.add(error);
			}
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	
	protected class EnsembleRow extends EnsembleView {
		
		/**
		 * The ensemble filled from the volume; updateRow hands the worker copyEnsemble, never this
		 * one.
		 */
		public Ensemble ensemble = new Ensemble();
		public Ensemble copyEnsemble;
		/**
		 * Either the worker's output or copyEnsemble itself when processing is switched off;
		 * redrawCanvas points the basemap paintable at it.
		 */
		public Ensemble resultEnsemble;
		
		public EnsemblePaintable paintable;
		
		/**
		 * Mode name and index copied from the row's RangeControl by refreshRow; ensembleType
		 * decides between filling by index and filling by line.
		 */
		public String ensembleType;
		public int level;
		
		/**
		 * Label table for rows, built by the same chunked scheme as the RangeControl table but
		 * with its own seeds and masks.
		 */
		private static final String[] labels;
		static {
			// decodes the string table
			String[] decoded = new String[4];
			int count = 0;
			String data = "";
			int length = "".length();
			int partLength = 6;
			int position = -1;
			int seed = 55;
			boolean lastPart = false;
			while (true) {
				if (length == 0) break;
				position++;
				char[] chars = data.substring(position, position + partLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 58;
							break;
						case 1:
							mask = 28;
							break;
						case 2:
							mask = 64;
							break;
						case 3:
							mask = 102;
							break;
						case 4:
							mask = 123;
							break;
						case 5:
							mask = 73;
							break;
						default:
							mask = 104;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += partLength;
				if (position < length) {
					partLength = data.charAt(position);
					continue;
				}
				if (lastPart) break;
				data = "";
				length = "".length();
				partLength = 6;
				position = -1;
				seed = 34;
				lastPart = true;
			}
			labels = decoded;
		}
		/**
		 * Picks the axis layout by whether the refraction session is enabled: axisMode 0 with axes
		 * (0,1), or axisMode 1 with axes (0,0), each with its own label pair. It attaches the
		 * outer ensembleWidget, so createEnsemblePanel must already have run; the panel
		 * constructor ensures this by building the left pane before the rows.
		 */
		public EnsembleRow() {
			super(1);
			
			copyEnsemble = new Ensemble();
			resultEnsemble = new Ensemble();
			paintable = new EnsemblePaintable();
			
			ensembleType = labels[0];
			level=1;
			
			try {
				
				boolean flag=RefractionSession2.getInstance().isEnabled();
				
				if(flag) {
					this.axisMode=0;
					
					setAxes(0,1);
					setAxisLabels(0,0,labels[3],labels[2]);
				}
					else {
						axisMode=1;
						
						setAxes(0,0);
						setAxisLabels(0,0,labels[1],labels[2]);
					}
				
				interactive=true;
				showToolbar=false;
				setSettingsWidget(ensembleWidget);
			}
				catch(Exception error) {
					ExceptionMonitor.add(error);
				}
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	
	protected int rowCount=2; 
	protected VolumeData volume;

	protected TabbedToolPanel plotPanel=new TabbedToolPanel();
	protected SequenceWidget sequence;
	protected EnsembleSettingsWidget ensembleWidget;
	protected FirstBreakPickWidget diagram;
	
	protected EnsembleWorker_Sequence sequenceWorker;
	/**
	 * Basemap canvas showing the geometry and each row's result; it is placed in the layout and
	 * wired only when the volume matchesKind.
	 */
	protected com.BrasaLin.Windows.Java2D.PlotPanel canvas=new com.BrasaLin.Windows.Java2D.PlotPanel(false);
	protected JLabel statusLabel=new JLabel(" ");

	/**
	 * Clicks on the basemap pick the location shown in every row, while keyHandler events only
	 * update statusLabel.
	 */
	protected ClickHandler mouseHandler = new ClickHandler(1);
	protected ClickEventHandler keyHandler = new ClickEventHandler();
	
	protected AxisWidget sliderWidget;

	
	/**
	 * rows and controls are parallel lists, index i of one belonging to index i of the other;
	 * controls stays empty when the volume does not matchesKind, so each controls.get below sits
	 * behind that check.
	 */
	protected ArrayList<EnsembleRow> rows = new ArrayList<EnsembleRow>();
	protected ArrayList<RangeControl> controls = new ArrayList<RangeControl>();
	
	public StackPanel(VolumeData data) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {

			this.volume = data;
			
			rowCount=1;
			if(this.volume.matchesKind()) rowCount=2;
			
			setLeftComponent(createSequencePanel());
			setRightComponent(createRowsPanel());
			
			// redrawCanvas ends by registering the handlers, and registerHandlers runs again once
			// the listeners are attached; both return early for volumes that do not matchesKind.
			redrawCanvas();
			
			keyHandler.addListener(this);
			mouseHandler.addListener(this);

			registerHandlers();
			
			// Without range controls there is nothing to pick, so the single row is filled with
			// the whole volume and processed at once.
			if(!this.volume.matchesKind()) {
				Ensemble ensemble = rows.get(0).ensemble;
				
				this.volume.fillEnsembleAll(ensemble, true);
				updateRow(0,true);
			}
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);				
		}
	}
	
	/**
	 * Creates the shared settings widget that every EnsembleRow attaches; the stretch below keeps
	 * it at the top.
	 */
	protected JComponent createEnsemblePanel() {
		try {
			LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	
			ensembleWidget = new EnsembleSettingsWidget(strings[1]);
	
					container.addComponent(ensembleWidget,0);
					container.addStretch(10);
	
					return container;
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);			
				return null;
			}
	}
	
	/**
	 * Built only when the volume matchesKind: one RangeControl per row, titled with a 1-based
	 * number, then the time-range AxisWidget starting at 250 to 600, the status label and the
	 * basemap canvas, in a column held at 300 pixels wide.
	 */
	protected JComponent createControlsPanel() {
		
		try {
			LinearLayoutWidget widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			for(int loop=0;loop<rowCount;loop++) {
				String name = String.format(strings[2], loop+1);
				RangeControl rangeControl = new RangeControl(name);
		
				rangeControl.getListener().addListener(this);
				
				controls.add(rangeControl);
				widget.addComponent(rangeControl,0);
			}
				
			sliderWidget=new AxisWidget(strings[12],strings[6]);
				
					sliderWidget.getEvents().addListener(this);
					sliderWidget.setRange(250.0,600.0);
				
			widget.addComponent(sliderWidget,0);
					
					Tools_FontChanger.changeSizeOfFont(widget, -2, null, true);

			widget.addComponent(statusLabel,0);
			
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			statusLabel.setForeground(Color.blue);
				
			widget.addComponent(canvas,10);

				canvas.setToolbarVisible(false);
				
			widget.setPreferredSize(new Dimension(300,1200));
			widget.setMaximumSize(new Dimension(300,1200));
		
			return widget;
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);	
				return null;
			}
	}

	
	/**
	 * Creates the interactive sequence with its worker, the first-break diagram and the tabs; the
	 * panel registers with both the worker and the diagram so their events reach
	 * handleGenericObjectListener.
	 */
	protected JComponent createSequencePanel() {
		
		try {

			sequence = new SequenceWidget(strings[14],EnsembleWorker_Sequence.SequenceType.Interactive);
				
			sequenceWorker = sequence.getWorker();
			sequenceWorker.addListener(this);

			diagram = new FirstBreakPickWidget();
			diagram.getBroadcaster().addListener(this);
	
			// The basemap tab is added first, and only when there are range controls to show.
			if(volume.matchesKind()) plotPanel.addPanel(ColorButtonStyle.Basemap, createControlsPanel(), strings[8]);
	
			plotPanel.addPanel(ColorButtonStyle.Sequence, sequence, strings[0]);
			plotPanel.addPanel(ColorButtonStyle.Wiggle, createEnsemblePanel(), strings[13]);
			plotPanel.addPanel(ColorButtonStyle.Diagram, diagram, strings[3]);
			
			plotPanel.setPreferredSize(new Dimension(300,500));
			return plotPanel;
			
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);				
				return null;
			}
	}
	
	/**
	 * Each row reports view edits back to this panel, and valueChanged answers them by redrawing
	 * the basemap.
	 */
	protected JComponent createRowsPanel() {
		
		try {
			LinearLayoutWidget rowsWidget = LinearLayoutWidget.vert(5,null);
			
			for(int loop=0;loop<rowCount;loop++) {
						
				EnsembleRow row = new EnsembleRow();
		
				row.addEnsembleListener(this);
				rowsWidget.addComponent(row,10);
				
				rows.add(row);
			}
			
			return rowsWidget;
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
				return null;
			}
	}
	
	@Override
	public void valueChanged(EnsembleView view, int index, boolean wasEnter) {
		try {
			redrawCanvas();
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
	}
	
	
	/**
	 * Clears the canvas handlers before adding the key, mouse and default handlers, so each call
	 * starts from an empty handler list.
	 */
	protected void registerHandlers() {
		try {
			if(!volume.matchesKind() ) return;
			
			PlotCanvas plotCanvas = canvas.getCanvas();
							plotCanvas.clearEventHandlers();
			
					plotCanvas.addEventHandler(keyHandler);
					plotCanvas.addEventHandler(mouseHandler);
			
			plotCanvas.addDefaultHandlers();
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
	}
	
	
	/**
	 * Rebuilds the basemap from scratch: the geometry first, then every row's paintable pointed at
	 * its current resultEnsemble, because updateRow replaces that reference rather than refilling
	 * it. The canvas handlers are cleared here, so registerHandlers is called at the end.
	 */
	protected void redrawCanvas() {
		
		try {
			if(!volume.matchesKind() ) return;

			PlotCanvas plotCanvas = canvas.getCanvas();
				
						plotCanvas.clearPaintables();
						plotCanvas.clearEventHandlers();
				
				plotCanvas.addPaintable(volume.getGeometry(),-9999);
		
				for(EnsembleRow row : rows) {
		
					row.paintable.ensemble= row.resultEnsemble;
					
					plotCanvas.addPaintable(row.paintable,-9999);
				}
				
				plotCanvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
			plotCanvas.resetView();
			
			plotCanvas.repaint();
			
			registerHandlers();
		}		
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}		
	}
		
	
	/**
	 * Copies the control's mode and value into the row, refills the row's ensemble from the volume
	 * and reprocesses it with a full view reset.
	 */
	protected void refreshRow(int volumeIndex) {
		
		try {
			if(!volume.matchesKind() ) return;

			RangeControl rangeControl = controls.get(volumeIndex);
			
			rows.get(volumeIndex).ensembleType = rangeControl.getSelectedMode();
			rows.get(volumeIndex).level = rangeControl.getValue();
			
			Ensemble ensemble = rows.get(volumeIndex).ensemble;

			try {
				// Matching strings[11] selects fillEnsembleByIndex; any other mode fills by line
				// at the same level.
				if(rows.get(volumeIndex).ensembleType.equals(strings[11])) volume.fillEnsembleByIndex(ensemble, rows.get(volumeIndex).level, true);
					else volume.fillEnsembleByLine(ensemble, rows.get(volumeIndex).level, true);
			}
				catch(Exception error) {
					throw error;
				}

			updateRow(volumeIndex,true);
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
	}
	
	
			
	/**
	 * Runs a row through the pipeline: copy the source ensemble, process it or skip processing,
	 * update the diagram headers, then show the result. Inner catch blocks rethrow, so any failure
	 * lands in the outer catch and the row keeps its previous view.
	 */
	protected void updateRow(int volumeIndex, boolean everything) {
		
		try {
			EnsembleRow row = rows.get(volumeIndex);
			
			try {
				row.ensemble.copyToOtherEnsemble(row.copyEnsemble);
				
				if(volume.matchesKind()) {
					try {
						// With the enable box unchecked, the row shows the unprocessed copy.
						if(controls.get(volumeIndex).isChecked()) row.resultEnsemble = sequenceWorker.work(row.copyEnsemble);
						else row.resultEnsemble = row.copyEnsemble;
					}
						catch(Exception error) {
							throw error;
						}
				}
					else row.resultEnsemble = sequenceWorker.work(row.copyEnsemble);
					
				try {
					diagram.updateEnsembleHeaders(row.resultEnsemble,strings[10]);
					row.setEnsemble(0, row.resultEnsemble);
		
					// everything=true resets and updates the view, as after a refill; otherwise
					// only a refresh, which keeps the current view.
					if(everything) {
						row.resetView();
						row.updateView();
					}
						else row.refreshView();
				}				
					catch(Exception error) {
						throw error;
					}
			}
				catch(Exception error) {
					throw error;
				}			
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
	}
		
	
	/**
	 * Reapplies the diagram's header update to every row's current result, using a different table
	 * entry than updateRow, and refreshes each view without reprocessing.
	 */
	protected void refreshDiagram() {
		
		try {
			for(EnsembleRow row : rows) {

				diagram.updateEnsembleHeaders(row.resultEnsemble,strings[9]);
				row.refreshView();
			}		
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {}

	@Override
	public void itemStateChanged(ItemEvent arg0) {}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object value) {
		
		try {
			// Only two event names from a control are acted on; any other name falls through the
			// checks below and ends at the sequenceWorker test.
			for(int index=0;index<controls.size();index++) {
				RangeControl control = controls.get(index);
				
				if(control==sender) {
					String eventName = (String)value;
	
					if(eventName.equalsIgnoreCase(strings[5])) { 
						refreshRow(index);
						return;
					}
					
					if(eventName.equalsIgnoreCase(strings[4])) { 
						updateRow(index,false);
						return;
					}
				}
			}		

			if(sender==diagram) { 
				refreshDiagram(); 
				return;
			}
			
			// The click's world coordinates map to a first and a second geometry index, each
			// control shows the one matching its mode, and every row is refilled. No return
			// follows, so control passes on to the checks below, which end at the sequenceWorker
			// test.
			if(sender==mouseHandler) {
				int location = volume.getGeometry().getFirstIndex(mouseHandler.worldX, mouseHandler.worldY);
				int line = volume.getGeometry().getSecondIndex(mouseHandler.worldX, mouseHandler.worldY);
				
				for(RangeControl control : controls) {
					control.setRange(location,line);
				}
				
				for(int index=0;index<controls.size();index++) {
					refreshRow(index);
				}
	
			}
			
			if(sender==keyHandler) {
				int location = volume.getGeometry().getFirstIndex(keyHandler.worldX, keyHandler.worldY);
				int line = volume.getGeometry().getSecondIndex(keyHandler.worldX, keyHandler.worldY);
	
				// Hovered or keyed positions only update the status text, formatted with both
				// indices.
				String message = String.format(strings[7], location, line);
				statusLabel.setText(message);
			}
			
			// Applies the slider's automatic flag and min/max time range to every row view.
			if(sender==sliderWidget) {
				
				for (EnsembleView view : rows) {
					view.setTimeRange( sliderWidget.isAutomatic(), sliderWidget.getMin(), sliderWidget.getMax() );
				}
				
				return;
			}
			
			// Only reruns requested by the worker reprocess rows; with everything=false each row
			// keeps its view and reuses its existing ensemble without refilling from the volume.
			if(sender!=sequenceWorker) return;
			if(!sequenceWorker.state.rerunRequested) return;
	
			for(int index=0;index<rows.size();index++) {
				updateRow(index,false);
			}
		}
			catch(Exception error) {
				ExceptionMonitor.add(error);
			}
	}

    
    /**
     * Static value, set to null while the class initialises and otherwise changed only through
     * setKey.
     */
    private static String key;
    public static void setKey(String keyToUse) {
    	key=keyToUse;
    }
    
    public static String getKey() {
    	return key;
    }

	/**
	 * Label and format table for the outer class, built by the same chunked scheme as the inner
	 * tables with its own seeds; the code above reads its entries by index only.
	 */
	private static final String[] strings;
	static {
		// decodes the string table
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int length = "".length();
		setKey(null);
		int partLength = 28;
		int position = -1;
		int seed = 72;
		boolean lastPart = false;
		while (true) {
			if (length == 0) break;
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 93;
						break;
					case 1:
						mask = 62;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 41;
						break;
					default:
						mask = 25;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < length) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastPart) break;
			data = "";
			length = "".length();
			partLength = 15;
			position = -1;
			seed = 77;
			lastPart = true;
		}
		strings = decoded;
	}
}
