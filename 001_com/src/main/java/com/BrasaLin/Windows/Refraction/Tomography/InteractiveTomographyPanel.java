/*
 * Builds an interactive refraction tomography workbench as a horizontal split: tool tabs on the
 * left, and on the right a trace viewer beside a model plot. A click on the basemap builds a
 * gather into sourceEnsemble, interpolates a value from the receiver and shot tables, and adds a
 * ray to the session's shared TomographyModel. refreshEnsemble then copies the source into
 * workingEnsemble, runs the processing sequence into resultEnsemble, applies elevation static
 * shifts and redraws with the current model as an overlay. Picks made in the trace viewer by the
 * WorkWidget are previewed in the model plot and, on request, copied into the current model and
 * saved. The eikonal and VNS buttons hand the same model to a solver dialog and broadcast its
 * result.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.BackgroundPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.WorkWidget;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsModelView;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;
import com.BrasaLin.Windows.Shared.TabbedToolPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Acts as its own listener for buttons, widget events, parameter sliders and tab queries, so every
 * handler below branches on the event source.
 */
public class InteractiveTomographyPanel extends JSplitPane
			implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, TabContent {
	
		@Override
		public String getTitle() { return strings[6]; }
		
		@Override
		public String getSubtitle() { return strings[20]; }
		
		@Override
		public String getDescription2() { return strings[27]; }
		
		@Override
		public boolean isTabEnabled() { return true; }
		
	/**
	 * Raw gather for the selected location; refreshEnsemble never processes it directly, only
	 * through a copy in workingEnsemble.
	 */
	protected Ensemble sourceEnsemble = new Ensemble();
	protected Ensemble workingEnsemble = new Ensemble();
	/**
	 * Output of the processing sequence on workingEnsemble; this is what the trace viewer shows
	 * and what static shifts modify.
	 */
	protected Ensemble resultEnsemble = new Ensemble();
	protected JComboBox<String> sizeComboBox = new JComboBox<String>();
	
	protected EnsembleView ensembleViewer;
	protected EnsembleSettingsWidget ensembleWidget;
	
	protected SequenceWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;
	
	protected AxisWidget firstSlider;
	protected AxisWidget secondSlider;
	protected AxisWidget thirdSlider;
	
	protected JLabel statusLabel = new JLabel(" ", JLabel.CENTER);
	protected WorkWidget mouseHandler = new WorkWidget();
	
	/**
	 * Location of the last basemap selection, possibly snapped to a CMP or bin, and the value
	 * interpolated there by interpolateValue.
	 */
	protected double cmpX, cmpY, lastValue;
	
	protected JCheckBox sparseCheckBox;
	protected PlotPanel basemapWidget = new PlotPanel(false);
	protected JButton pickButton;
	protected DataSeriesPaintable basemapPaintable = null;
	protected DataSeriesPaintable secondBasemapPaintable = null;
	protected ClickHandler pickHandler;
	protected ClickEventHandler rectangleHandler;
	protected JTextField velocityField = new JTextField(strings[50]);
	protected JButton eikonalButton;
	protected JButton vnsButton;
	protected LinearLayoutWidget optionsLayout;
	
	protected TableWidget leftPaneWidget;
	protected TableWidget rightPaneWidget;
	protected PlotPanel modelWidget = new PlotPanel(false);
	protected SliderWidget velocitySlider;
	/**
	 * Holds a preview built from the pending mouse picks; it is drawn in the model plot only and
	 * is never saved.
	 */
	protected RefractionModel sourceModel = new RefractionModel();
	protected ModelType eikonalSolver;
	protected VnsSolver vnsSolver;
	/**
	 * Model last prepared for the model plot, kept so updatePaintables can skip computeLayers and
	 * buildGrid while the session's current model has not changed.
	 */
	protected RefractionModel currentModel = null;
	
	protected float[] xValues = new float[100];
	protected float[] yValues = new float[100];
	
	// Constructor
	public InteractiveTomographyPanel() {
		// Component order matters: createLeftPanel creates ensembleWidget, which createTracePanel
		// attaches to the viewer, and createOptionsPanel creates pickHandler and rectangleHandler,
		// which updateDisplay installs on the basemap canvas.
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			sourceModel.verbose = false;
			RefractionSession2.getInstance();
			setLeftComponent(createLeftPanel());
			setRightComponent(createSplitPanel());
			
			loadBasemaps();
			updateDisplay();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// resetModel
	public void resetModel() {
		try {
			RefractionSession2 session = RefractionSession2.getInstance();
			// Clears the session-wide tomography model, so the basemap and solvers also see the
			// cleared state.
			session.getTomographyModel().clear();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
	// createOptionsPanel
	protected JComponent createOptionsPanel() {
		
		try {
			LinearLayoutWidget optionsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
			sparseCheckBox = new JCheckBox(strings[36]);
			// The sparse CMP option is offered only for 3D sessions, and only enabled and
			// preselected when the sparse gather manager reports valid data; in 2D the box exists
			// but stays off, so selectLocation can still query it.
			if(RefractionSession2.getInstance().is3D()) {
				LinearLayoutWidget sparsePanel = optionsPanel.createVertical(3, strings[38], 0);
				sparsePanel.addComponent(sparseCheckBox, 0);
				
				sparsePanel.createLabel(strings[31], 0, 0);
				SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getSparseCmpGatherManager();
				
				sparseCheckBox.setSelected(gatherManager.valid());
				sparseCheckBox.setEnabled(gatherManager.valid());
				sparseCheckBox.addActionListener(this);
				
			} else {
				sparseCheckBox.setSelected(false);
				sparseCheckBox.setEnabled(false);
			}
			
			eikonalButton = new JButton(strings[37]);
			eikonalButton.addActionListener(this);
			
			vnsButton = new JButton(strings[0]);
			vnsButton.addActionListener(this);
			
			velocityField.addActionListener(this);
			GridLayoutWidget gridPanel = optionsPanel.createGridLayoutWidget(0, strings[19], 0);
			gridPanel.addSimple(0, new JLabel(strings[7]), velocityField);
			gridPanel.addSimple(1, new JLabel(" "), eikonalButton);
			gridPanel.addSimple(2, new JLabel(" "), vnsButton);
			
			LinearLayoutWidget sizePanel = optionsPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[35], 0);
			
			// Item 0 is a separate entry; items 1 to 10 correspond to odd diameters 2k+1, so index
			// 1 (the default) means 3 and index 10 means 21. selectLocation passes the raw index,
			// not the diameter, to the binning calls.
			sizeComboBox.addItem(strings[1]);
			if(RefractionSession2.getInstance().is3D()) {
				for(int i=1; i<=10; i++) {
					int diameter = 2*i + 1;
					String text = String.format(strings[44], diameter, diameter);
					sizeComboBox.addItem(text);
				}
			} else {
				for(int i=1; i<=10; i++) {
					int diameter = 2*i + 1;
					String text = String.format(strings[13], diameter);
					sizeComboBox.addItem(text);
				}
			}
			sizeComboBox.setSelectedIndex(1);
			sizePanel.addComponent(sizeComboBox, 10);
			
			optionsPanel.createLabel(strings[29], 2, 0);
			optionsPanel.createLabel(strings[14], 2, 0);
			basemapWidget.setAxesVisible(false, false);
			basemapWidget.setKeepAspect(true);
			optionsPanel.addComponent(basemapWidget, 10);
			
			
			LinearLayoutWidget buttonPanel = optionsPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			pickButton = buttonPanel.createButton(strings[25], this, 0);
			buttonPanel.addStretch(10);
			
			// pickHandler reports single basemap clicks that trigger selectLocation;
			// rectangleHandler reports key events used to delete the nearest ray.
			pickHandler = new ClickHandler(1);
			pickHandler.addListener(this);
			
			rectangleHandler = new ClickEventHandler();
			rectangleHandler.addListener(this);
			
			return optionsPanel;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
	}
	
	// createLeftPanel
	protected JComponent createLeftPanel() {
		try {
			// The interactive sequence worker notifies this panel so a rerun request can reprocess
			// the current gather.
			sequenceWidget = new SequenceWidget(strings[32], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getWorker();
			sequenceWorker.addListener(this);
			
			LinearLayoutWidget wigglePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			ensembleWidget = new EnsembleSettingsWidget(null);
			ensembleWidget.setLineFlags(false, true);
			ensembleWidget.setAutoScaleChecked(true);
			ensembleWidget.selectAltMode();
			wigglePanel.addComponent(ensembleWidget, 0);
			wigglePanel.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(wigglePanel, -2, null, true);
			
			TabbedToolPanel tabbedPane = new TabbedToolPanel();
			tabbedPane.addPanel(ColorButtonStyle.Basemap, createOptionsPanel(), strings[3]);
			tabbedPane.addPanel(ColorButtonStyle.Sequence, sequenceWidget, strings[4]);
			tabbedPane.addPanel(ColorButtonStyle.Wiggle, wigglePanel, strings[34]);
			return tabbedPane;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	// createTracePanel
	protected JComponent createTracePanel() {
		
		try {
			
			LinearLayoutWidget content = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget firstPanel = content.createHorizontal(0, null, 0);
			firstSlider = new AxisWidget(strings[16], strings[2]);
			firstSlider.getEvents().addListener(this);
			firstPanel.addComponent(firstSlider, 2);
			
			// The checkbox state and value of this slider drive both the elevation static shift
			// and the datum subtraction of the current model.
			velocitySlider = new SliderWidget(this, strings[49], strings[48], 0, 3000.0, 1000.0, 22000.0);
			firstPanel.addComponent(velocitySlider, 3);
			
			ensembleViewer = new EnsembleView(1);
			ensembleViewer.setSelection(0, 0);
			ensembleViewer.selectedIndex = 0;
			ensembleViewer.setSpacingMode(SpacingMode.TraceHeader);
			ensembleViewer.setSpacingHeader(strings[46], strings[24]);
			ensembleViewer.setSettingsWidget(ensembleWidget);
			content.addComponent(statusLabel, 0);
			content.addComponent(ensembleViewer, 10);
			
			ensembleViewer.initialize();
			// Connects the pick handler to the viewer's event slot 0; its notifications arrive in
			// handleGenericObjectListener with the WorkWidget as sender.
			ensembleViewer.setEventHandler(0, mouseHandler);
			mouseHandler.addListener(this);
			
			return content;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
	}
	
	// createScalingPanel
	protected JComponent createScalingPanel() {
		try {
			
			LinearLayoutWidget content = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget firstPanel = content.createHorizontal(0, null, 0);
			// thirdSlider sets the Y range and secondSlider the X range of the model plot; see
			// handleGenericObjectListener.
			thirdSlider = new AxisWidget(strings[41], strings[43]);
			thirdSlider.getEvents().addListener(this);
			firstPanel.addComponent(thirdSlider, 2);
			
			secondSlider = new AxisWidget(strings[9], strings[43]);
			secondSlider.getEvents().addListener(this);
			firstPanel.addComponent(secondSlider, 2);
			
			modelWidget.setKeepAspect(false);
			content.addComponent(modelWidget, 10);

			return content;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	// createSplitPanel
	protected JComponent createSplitPanel() {
		
		try {
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(createTracePanel());
			splitPane.setRightComponent(createScalingPanel());
			return splitPane;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
		
	}
	
	// handleParameterWidgetChanged
	public void handleParameterWidgetChanged(Object object) {
		
		try {
			// Pushes the slider's correction settings to both the pick handler and the current
			// model, then reprocesses without resetting the time range. Statics are not stacked
			// because refreshEnsemble always restarts from a fresh copy of sourceEnsemble.
			if(object == velocitySlider) {
				mouseHandler.useCorrection = velocitySlider.isCheckSelected();
				mouseHandler.correctionVelocity = velocitySlider.getDoubleValue();
				
				TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
				try {
					if(model.getCurrentModel() != null) {
						model.getCurrentModel().subtractDatum = velocitySlider.isCheckSelected();
						model.getCurrentModel().datumDepth = velocitySlider.getDoubleValue();
					}
				} catch(Exception e) {
					throw e;
				}
				
				refreshEnsemble(false);
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	// loadBasemaps
	protected void loadBasemaps() {
		try {
			// Either basemap may come back null; updateDisplay adds only the ones that loaded.
			basemapPaintable = FileNameChecker.loadPaintable(strings[11], strings[30]);
			secondBasemapPaintable = FileNameChecker.loadPaintable(strings[10], strings[51]);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// updateDisplay
	protected void updateDisplay() {
		try {
			PlotCanvas canvas = basemapWidget.getCanvas();
			// Paintables
			try {
				// Rebuilds the basemap canvas from scratch on each call: optional basemaps, the
				// sparse gather layer when the box is checked and gathers exist, and the
				// tomography model itself, which draws the rays added so far.
				canvas.clearPaintables();
				canvas.resetView();
				if(basemapPaintable != null) {
					canvas.addPaintable(basemapPaintable, -9999);
				}
			} catch(Exception e) {
				throw e;
			}
			try {
				if(secondBasemapPaintable != null) {
					canvas.addPaintable(secondBasemapPaintable, -9999);
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(sparseCheckBox != null && sparseCheckBox.isSelected()) {
					SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getSparseCmpGatherManager();
					if(gatherManager.size() > 0) {
						GatherPaintable gather = new GatherPaintable(gatherManager);
						canvas.addPaintable(gather, -9999);
					}
				}
			} catch(Exception e) {
				throw e;
			}
			
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			canvas.addPaintable(model, -9999);
			canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
			canvas.resetView();
			canvas.resetView();
			canvas.resetView();
			canvas.addEventHandler(pickHandler);
			canvas.addEventHandler(rectangleHandler);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// runEikonal
	public void runEikonal() {
		
		try {
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			// Both solvers need at least one location counted by countMultiHit; with none, an
			// error dialog is shown and nothing else runs.
			int count = model.countMultiHit();
			if(count < 1) {
				JOptionPane.showMessageDialog(null, strings[52], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			try {
				// The model is recomputed before the solver dialog opens. The solver is created on
				// first use and then reused, so its dialog keeps its previous settings between
				// runs.
				model.recompute();
				if(eikonalSolver == null) {
					eikonalSolver = new ModelType(ModelType.SolverType.Eikonal3D, ModelType.PickSource.InteractivePicks);
				}
			} catch(Exception e) {
				throw e;
			}
			eikonalSolver.showDialog();
			
			// A cancelled dialog stops here, so no view is opened and no change message is sent.
			if(!eikonalSolver.accepted) return;

			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			componentManager.showComponent(TomographySettings.class.getName(), strings[33], strings[21], true);

			// Other components receive the solver's result model through this broadcast rather
			// than through a direct reference.
			Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalSolver.getResultModel());
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	} // end of runEikonal
	
	// runVNS
	public void runVNS() {

		try {
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			int count = model.countMultiHit();
			if(count < 1) {
				JOptionPane.showMessageDialog(null, strings[45], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			try {
				model.recompute();
				if(vnsSolver == null) {
					vnsSolver = new VnsSolver(VnsSolver.PickSource.InteractivePicks);
				}
			} catch(Exception e) {
				throw e;
			}
			vnsSolver.showDialog();
			
			if(!vnsSolver.accepted) return;
			
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			componentManager.showComponent(VnsModelView.class.getName(), strings[26], strings[15], true);

			Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsSolver.getResultModel());
		
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	} // end of runVNS
	
	// actionPerformed
	@Override
	public void actionPerformed(ActionEvent event) {
		
		try {
			// The velocity field refreshes with a new time range and returns at once; the other
			// sources fall through the checks in order.
			if(event.getSource() == velocityField) {
				refreshEnsemble(true);
				return;
			}
			
			try {
				if(event.getSource() == vnsButton) {
					runVNS();
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(event.getSource() == eikonalButton) {
					runEikonal();
				}
			} catch(Exception e) {
				throw e;
			}
			
			if(event.getSource() == pickButton) {
				// Starts over: clears all rays in the shared model and the loaded gather, then
				// redraws the traces and the basemap.
				TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
				model.clear();
				sourceEnsemble.clearTraces(true);
				refreshEnsemble(true);
				updateDisplay();
			}
			
			if(event.getSource() == sparseCheckBox) {
				updateDisplay();
				return;
			}
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void applyVelocity() {
		
		try {
			// The parsed velocity becomes the upper limit of the viewer's time range; the viewer
			// is then rebound to the latest resultEnsemble, since refreshEnsemble replaces that
			// object on each run.
			double velocity = Tools_Widget.extractDouble(velocityField, 2000.0, 100.0, 22000.0);
			
			ensembleViewer.setTimeRange(true, 0.0, velocity);
			ensembleViewer.setEnsemble(0, resultEnsemble);
			ensembleViewer.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
			ensembleViewer.clearOverlays();
			
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			try {
				// Layers and grid are rebuilt before the current model is overlaid, so the overlay
				// reflects the latest picks and datum settings.
				if(model.getCurrentModel() != null) {
					model.getCurrentModel().computeLayers();
					model.getCurrentModel().buildGrid();
					ensembleViewer.addOverlay(0, model.getCurrentModel(), 1000);
				}
			} catch(Exception e) {
				throw e;
			}
			
			ensembleViewer.updateView();
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/**
	 * Processing restarts from sourceEnsemble each time, so shifts and sequence steps apply once
	 * per refresh. With includeVelocity, applyVelocity redraws and returns early; otherwise only
	 * refreshView runs.
	 */
	protected void refreshEnsemble(boolean includeVelocity) {
		
		try {
			try {
				if(sourceEnsemble == null) {
					// A null source yields a null result, which applyStaticShifts then skips.
					resultEnsemble = null;
				} else {
					try {
						sourceEnsemble.copyToOtherEnsemble(workingEnsemble);
						resultEnsemble = sequenceWorker.work(workingEnsemble);
					} catch(Exception e) {
						throw e;
					}
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				applyStaticShifts();
				
				if(includeVelocity) {
					try {
						applyVelocity();
						return;
					} catch(Exception e) {
						throw e;
					}
				}
			} catch(Exception e) {
				throw e;
			}
			
			ensembleViewer.refreshView();
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void applyStaticShifts() {
		
		try {
			if(resultEnsemble == null) return;
			// Static shifts need this elevation header; ensembles without it pass through
			// unshifted.
			if(!resultEnsemble.dictionary().containsEntry(strings[12], strings[8])) return;
			
			int headerIndex = resultEnsemble.dictionary().getEntryIndex(strings[12], strings[8]);
			int xIndex_src = resultEnsemble.dictionary().getEntryIndex(strings[39], strings[28]);
			int yIndex_src = resultEnsemble.dictionary().getEntryIndex(strings[39], strings[42]);
			int elevationIndex_src = resultEnsemble.dictionary().getEntryIndex(strings[39], strings[51]);
			int xIndex_rec = resultEnsemble.dictionary().getEntryIndex(strings[47], strings[28]);
			int yIndex_rec = resultEnsemble.dictionary().getEntryIndex(strings[47], strings[42]);
			int elevationIndex_rec = resultEnsemble.dictionary().getEntryIndex(strings[47], strings[51]);
			
			// The shift is applied only while the velocity slider's checkbox is selected.
			if(velocitySlider.isCheckSelected()) {
				double velocity = velocitySlider.getDoubleValue();
				
				for(int i=0; i<resultEnsemble.traceCount(); i++) {
					FloatArrayWrapper trace = resultEnsemble.trace(i).data();
					double elevation = resultEnsemble.trace(i).header().getDouble(headerIndex);
					// Converts elevation to a time shift in thousandths of the velocity's time
					// unit. For example, elevation 100 at velocity 2000 gives 1000 × 100 / 2000 =
					// 50, so the trace's first sample coordinate moves by -50.
					float shift = (float)(1000.0 * elevation / velocity);
					
					try {
						trace.addShiftToFirstSampleCoord(0.0f - shift);
					} catch(Exception e) {
						throw e;
					}
				}
			}
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	// updatePaintables
	public void updatePaintables(boolean includeSourceModel, boolean forceComputation) {
		try {
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			PlotCanvas canvas = modelWidget.getCanvas();
			modelWidget.setXLabel(strings[18]);
			modelWidget.setYLabel(strings[23]);
			
			BackgroundPaintable background = new BackgroundPaintable();
			try {
				background.fillBackground = true;
				background.visible = true;
				canvas.clearPaintables();
				canvas.addPaintable(background, 2000);
				
				// Recomputes only when forced or when the session has switched to a different
				// current model. Models without valid layers are still drawn, but get no red curve
				// and no grid.
				if(forceComputation || currentModel != model.getCurrentModel()) {
					currentModel = model.getCurrentModel();
					
					if(currentModel != null) {
						currentModel.computeLayers();
						if(currentModel.isValid()) {
							currentModel.curveColor = Color.RED;
							currentModel.buildGrid();
						}
					}
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(currentModel != null) {
					canvas.addPaintable(currentModel, 2001);
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(includeSourceModel) {
					try {
						// Copies the pending picks into the preview model; the preview is added
						// only if its layers come out valid, so incomplete picks do not draw a
						// broken curve.
						mouseHandler.copyTo(sourceModel, true);
						sourceModel.computeLayers();
						if(sourceModel.isValid()) {
							canvas.addPaintable(sourceModel, 2000);
						}
					} catch(Exception e) {
						throw e;
					}
				}
			} catch(Exception e) {
				throw e;
			}
			
			// The model plot uses inverted flip mode, while the basemap uses basemap mode.
			canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Inverted);
			canvas.resetView();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// handleGenericObjectListener
	public void handleGenericObjectListener(Object sender, Object data) {
		
		try {
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			try {
				// One WorkWidget event can carry both a pick change and an apply request; both
				// branches run in that order.
				if(sender == mouseHandler) {
					try {
						statusLabel.setText(" ");
						// Shows the handler's message in red when the picks are invalid, or the
						// pick count in blue otherwise, then redraws the preview.
						if(mouseHandler.picksChanged) {
							try {
								if(!mouseHandler.isValid()) {
									statusLabel.setForeground(Color.red);
									statusLabel.setText(mouseHandler.getMessage());
								} else {
									statusLabel.setForeground(Color.blue);
									String text = String.format(strings[17], (int)mouseHandler.getCount());
									statusLabel.setText(text);
								}
							} catch(Exception e) {
								throw e;
							}
							updatePaintables(true, false);
						}
					} catch(Exception e) {
						throw e;
					}
					
					try {
						if(mouseHandler.applyRequested) {
							try {
								if(model.getCurrentModel() != null) {
									// Applying commits the picks into the current model, clears
									// the handler and saves the shared model. The plot is then
									// forced to recompute, because the model reference has not
									// changed.
									mouseHandler.copyTo(model.getCurrentModel(), false);
									mouseHandler.clear();
									model.save();
								}
							} catch(Exception e) {
								throw e;
							}
							updatePaintables(false, true);
							applyVelocity();
						}
					} catch(Exception e) {
						throw e;
					}
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(sender == thirdSlider) {
					modelWidget.getCanvas().getAxisOrientation().setYRange(thirdSlider.isAutomatic(), thirdSlider.getMin(), thirdSlider.getMax());
					modelWidget.getCanvas().resetView();
					return;
				}
				if(sender == secondSlider) {
					modelWidget.getCanvas().getAxisOrientation().setXRange(secondSlider.isAutomatic(), secondSlider.getMin(), secondSlider.getMax());
					modelWidget.getCanvas().resetView();
					return;
				}
				if(sender == firstSlider) {
					ensembleViewer.setAxisRange(firstSlider.isAutomatic(), firstSlider.getMin(), firstSlider.getMax());
					return;
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(sender == sequenceWorker) {
					if(sequenceWorker.state.rerunRequested) {
						refreshEnsemble(false);
					}
					return;
				}
			} catch(Exception e) {
				throw e;
			}
			
			try {
				if(sender == rectangleHandler) {
					// Only the R key acts: it removes the ray nearest to the event position, then
					// reloads and redraws like the clear button; other keys are ignored.
					if(rectangleHandler.keyCode == 'R') {
						model.removeNearest(rectangleHandler.x, rectangleHandler.y);
						sourceEnsemble.clearTraces(true);
						refreshEnsemble(true);
						updateDisplay();
						basemapWidget.getCanvas().repaint();
					}
					return;
				}
			} catch(Exception e) {
				throw e;
			}
			
			if(sender == pickHandler) {
				selectLocation();
				return;
			}
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// selectLocation
	public void selectLocation() {
		
		try {
			
			try {
				cmpX = pickHandler.worldX;
				cmpY = pickHandler.worldY;
				
				// Choosing the gather: the sparse mode snaps to the nearest CMP centre, the 3D
				// mode bins around the inline and crossline node of the click and keeps the click
				// position, and the 2D mode snaps to the bin's coordinates. In every branch
				// sourceEnsemble receives the new traces.
				if(sparseCheckBox.isSelected()) {
					SparseCmpGatherManager manager = RefractionSession2.getInstance().getSparseCmpGatherManager();
					manager.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, sourceEnsemble);
					cmpX = manager.centerX;
					cmpY = manager.centerY;
					RefractionSession2.getInstance().prepareGather(sourceEnsemble, true, true);
					RefractionSession2.getInstance().prepareEnsemble(sourceEnsemble);
				} else if(RefractionSession2.getInstance().is3D()) {
					Grid3D_Conversion converter = RefractionSession2.getInstance().getGrid3DConversion();
					converter.setWorldLocation(pickHandler.worldX, pickHandler.worldY);
					int indexBinSize = sizeComboBox.getSelectedIndex();
					sourceEnsemble.clearTraces(false);
					RefractionSession2.getInstance().ensemble_Bin3D(sourceEnsemble, converter.inlineNode, converter.crosslineNode, indexBinSize, true);
				} else {
					GridIndexer indexer = RefractionSession2.getInstance().getGridIndexer();
					int binIndex = indexer.indexOf(pickHandler.worldX, pickHandler.worldY);
					int indexBinSize = sizeComboBox.getSelectedIndex();
					cmpX = indexer.getX(binIndex);
					cmpY = indexer.getY(binIndex);
					sourceEnsemble.clearTraces(false);
					RefractionSession2.getInstance().ensemble_Bin2D(sourceEnsemble, binIndex, indexBinSize, true);
				}
			} catch(Exception e) {
				throw e;
			}
			
			TomographyModel model = RefractionSession2.getInstance().getTomographyModel();
			double elevation = RefractionSession2.getInstance().units_feet() ? 50.0 : 50.0;
			
			try {
				lastValue = interpolateValue(cmpX, cmpY);
				// The ray is recorded at the possibly snapped location with the interpolated
				// value, and the slider's datum settings are copied to the current model so the
				// overlay matches the statics.
				model.addRay(cmpX, cmpY, lastValue, elevation);
				if(model.getCurrentModel() != null) {
					model.getCurrentModel().subtractDatum = velocitySlider.isCheckSelected();
					model.getCurrentModel().datumDepth = velocitySlider.getDoubleValue();
				}
			} catch(Exception e) {
				throw e;
			}
			
			refreshEnsemble(true);
			
			PlotCanvas canvas = basemapWidget.getCanvas();
			canvas.refresh();
			canvas.repaint();
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Inverse-distance weighting with weight 1 / (1 + d⁴) over every unused row of the receiver
	 * table, then the shot table. A point 1 unit away weighs 0.5 and one 2 units away weighs 1/17,
	 * so the nearest stations dominate. The starting weight of 1e-50 avoids division by zero,
	 * which makes the result 0 when no row qualifies.
	 */
	protected double interpolateValue(double cmpX, double cmpY) {
		
		try {
			
			double totalWeight = 1.0E-50;
			double totalValue = 0.0;

			// receiver table first, then shot table
			int tableIndex = 1;
			while(tableIndex <= 2) {
					
				Table_Abstract table = RefractionSession2.getInstance().receiverTable();
				if(tableIndex == 2) {
					table = RefractionSession2.getInstance().shotTable();
				}
				
				int xColumn = table.column_indexOfColumn(strings[5]);
				int yColumn = table.column_indexOfColumn(strings[40]);
				int attributeColumn = table.column_indexOfColumn(strings[51]);
				int usedColumn = table.column_indexOfColumn(strings[22]);
				
				for(int i=0; i<table.row_count(); i++) {
					
					boolean used = table.getBool(i, usedColumn);
					
					// Only rows whose used flag is false contribute.
					if(!used) {
						double dx = cmpX - table.getDouble(i, xColumn);
						double dy = cmpY - table.getDouble(i, yColumn);
						double d2 = dx*dx + dy*dy;
						double value = table.getDouble(i, attributeColumn);
						double weight = 1.0 / (1.0 + d2*d2);
						
						totalValue += weight * value;
						totalWeight += weight;
					}
				}
				tableIndex++;
			}
			
			double result = totalValue / totalWeight;
			return result;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			return 0.0;
		}
		
	} // end of interpolateValue

		/**
		 * Indexed table of the labels, header names and table column names the panel reads. It is
		 * assigned once during class initialization, before any instance initializer, such as the
		 * velocity field's text, reads an entry.
		 */
		private static final String[] strings;

		static {
			String[] decoded = new String[53];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char partLength = '\u0014';
			int position = -1;
			int key = 102;
			boolean secondBlock = false;
			while(packedLength > 0) {
				position++;
				char[] chars = packed.substring(position, position + partLength).toCharArray();
				for(int index = 0; index < chars.length; index++) {
					int mask;
					switch(index % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 62;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if((position += partLength) < packedLength) {
					partLength = packed.charAt(position);
					continue;
				}
				if(secondBlock) {
					break;
				}
				// switch to the second packed block
				packed = "";
				packedLength = "".length();
				partLength = '\t';
				position = -1;
				key = 63;
				secondBlock = true;
			}
			strings = decoded;
		}
}
