/*
 * Builds a two-tab Swing view for uphole refraction models: one tab picks a model from the tables
 * of a project database and shows its tables, the other shows a control plot next to a graph of a
 * sampled velocity section. The constructor opens the database, hands it to TableBuilder, builds
 * both tabs and lists the tables as models. Choosing a model stores a new TableBuilder in the
 * session singleton, and restoreSettings then rebuilds the table view, the grid and the plot. The
 * dial handler viewRange holds the plotted line's end points and the screen corners, and
 * UpholeSettings carries them across a model change. UpholeSurface samples the grid between the
 * line's start and end, asks the session data for a velocity column at each sample and paints the
 * columns as cells.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.Uphole.ColumnSettings;
import com.BrasaLin.Refraction.Uphole.TableBuilder;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.JDBC.DatabaseTabs;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Java2DGraphPanel;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RingBuffer;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;
import com.BrasaLin.Windows.Java2D.Paintables.BoundingBoxPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DialHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventLayer;
import com.BrasaLin.Windows.Shared.ValueWidget;
import com.BrasaLin.Windows.Wizard.Wizard;
import com.BrasaLin.Windows.Wizard.Wizard.WizardStep;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RefractionUpholePane extends JTabbedPane
		implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, ValueWidget.ValueChangeListener, TabContent, ChangeListener
{
	@Override public boolean isTabEnabled()	{ return true; }

	@Override public String getSubtitle()	{ return texts[8]; }
	@Override public String getTitle()	{ return texts[0]; }
	@Override public String getDescription2()	{ return texts[23]; }

	/**
	 * Static, so every pane and TableBuilder share one connection; each new pane opens the
	 * database again and replaces it.
	 */
	protected static DatabaseConnection database; 

	protected DatabaseTabs databaseTabs;
	
	protected UpholeControlPanel controlPanel;
	JSplitPane topSplit;
	JSplitPane bottomSplit;

	protected BinGeometry interpolator;
	protected Java2DGraphPanel plotPanel;
	protected ComboStringListWrapper shotSelector = new ComboStringListWrapper();
	protected JButton refreshButton, addModelButton;
	protected JLabel shotLabel = new JLabel(" "), recLabel = new JLabel(" ");

	/**
	 * Snapshot of the viewRange corners and end points, taken before a model change and written
	 * back afterwards.
	 */
	protected UpholeSettings settings;
	/**
	 * Built lazily by redrawPlot; set to null whenever the model changes so the next redraw sizes
	 * its layers from the new model's travel time.
	 */
	protected UpholeSurface surface;
	/**
	 * Holds the line the user picks on the control plot: startX/startY to endX/endY in data units,
	 * plus four screen corners.
	 */
	protected DialHandler viewRange = new DialHandler();

	private static final String[] texts;

	// decodes the packed text table in two parts with different keys
	static
	{
		String[] decoded = new String[27];
		int count = 0;
		// Clears the shared model array before any method reads it; many methods below branch on
		// whether it is null.
		setModels(null);
		String packed = "";
		int chunkLength = 6;
		int key = 19;
		boolean firstPart = true;
		int pos = 0;
		while (packed.length() > 0)
		{
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 26; break;
					case 1: mask = 113; break;
					case 2: mask = 108; break;
					case 3: mask = 94; break;
					case 4: mask = 117; break;
					case 5: mask = 124; break;
					default: mask = 13; break;
				}
				// Each character is XORed with the current part's key combined with a mask picked
				// by the character's position modulo 7.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packed.length())
			{
				// The character right after a chunk holds the length of the next chunk, and it is
				// skipped before that chunk is read.
				chunkLength = packed.charAt(pos);
				pos++;
			}
			else if (firstPart)
			{
				// When the first part runs out, reading restarts at position 0 of the second part
				// with its own key and first chunk length.
				firstPart = false;
				packed = "";
				chunkLength = '>';
				key = 86;
				pos = 0;
			}
			else
			{
				break;
			}
		}
		texts = decoded;
	}

	public RefractionUpholePane()
	{
		try
		{
			// Order matters here: the database must be open before reloadModelList reads its table
			// names, and createControlSplit must run so that controlPanel and plotPanel exist for
			// bindPlotListeners and redrawPlot.
			String projectPath = RefractionSession2.getSession().projectPath();
			String sDirectoryPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, texts[26]);
			// The database file sits in a subdirectory of the project, which is created first if
			// it does not exist.
			String sDatabasePath = sDirectoryPath + "" + texts[12];
			try
			{
				database = JdbcTools.openDefaultDatabase(false, sDatabasePath);
				TableBuilder.setDatabase(database);

				topSplit = createUpholeSplit();
				bottomSplit = createControlSplit();

				addTab(texts[5], topSplit);
				addTab(texts[2], bottomSplit);
				
				reloadModelList();			
				
				Messenger.singleton().addListener(this);
				fillPlotData();
				
				// A model is loaded right away only when the selector already shows a non-empty
				// name.
				if( shotSelector.getSelectedString().length() > 0 )
					this.loadSelectedModel();
			}
			catch (Exception e)
			{
				// The inner catch blocks rethrow unchanged, so every failure in the constructor
				// ends at ExceptionMonitor and leaves the pane half built.
				throw(e);
			}
			
			try
			{
				if( RefractionSession2.getSession().getData() != null)
					this.refreshUpholeView();
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			
			viewRange.addListener(this);

			Messenger.singleton().addListener(this);
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	/**
	 * Returns null after logging if any step fails, so the caller then gets a tab with no content.
	 */
	protected JSplitPane createUpholeSplit()
	{
		RefractionSession2[] models = RefractionUpholePane.getModels();
		try
		{
			JSplitPane split = null;
			try
			{
				split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
				// With session data, the table view is built from that data's database and table
				// name; without it, a default uphole view is created.
				if(RefractionSession2.getSession().getData() == null)
				{
					try
					{
						databaseTabs = DatabaseTabs.create(RefractionSession.Uphole);
						if( models != null)
							databaseTabs = new DatabaseTabs(RefractionSession2.getSession().getData().getDatabase(), RefractionSession2.getSession().getData().getTableName(), RefractionSession.Uphole);
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
				else
				{
					try
					{
						databaseTabs = new DatabaseTabs(RefractionSession2.getSession().getData().getDatabase(), RefractionSession2.getSession().getData().getTableName(), RefractionSession.Uphole);
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			LinearLayoutWidget leftColumn = LinearLayoutWidget.vert(0, null);
			// Top row of the left column: the model selector, then the refresh and add-model
			// buttons, which both report to actionPerformed.
			LinearLayoutWidget inputRow = leftColumn.createHorizontal(0,texts[7],0);
			inputRow.addComponent (shotSelector, 10);
			// Selection changes arrive in handleGenericObjectListener with shotSelector as the
			// source.
			shotSelector.listener().addListener(this);
			this.refreshButton = inputRow.createButton(texts[21], this, 0);
			this.addModelButton = inputRow.createButton(texts[1], this, 0);
		
			GridLayoutWidget summaryGrid = leftColumn.createGridLayoutWidget(0,texts[4],0);
			// Grid rows are numbered in order, so a new row added here must take the next index.
			int rowNumber = 0;
			try
			{
				summaryGrid.addSimple(rowNumber++, new JLabel(texts[17]), shotLabel);
				summaryGrid.addSimple(rowNumber++, new JLabel(texts[10]), recLabel);
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			split.setLeftComponent(leftColumn);
			// The right side is swapped out later by refreshUpholeView, which needs this split to
			// be stored in topSplit.
			split.setRightComponent(databaseTabs);
			
			try
			{
				if( RefractionSession2.getSession().getData() != null)
				{
					try
					{
						if( RefractionSession2.getSession().getData().getDatabase() != null)
							RefractionSession2.getSession().getData().getDatabase().refresh();
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			return split;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JSplitPane createControlSplit()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

			// The control panel must exist before bindPlotListeners, which reaches into its
			// upholePlot.
			controlPanel = new UpholeControlPanel(true);
			split.setLeftComponent(controlPanel);
			controlPanel.addStretch(10);
			controlPanel.setMinimumSize(new Dimension(300,300));

			// The graph panel is built with two plot canvases; redrawPlot puts the surface on
			// canvas 0.
			plotPanel = new Java2DGraphPanel(2);
			split.setRightComponent(plotPanel);

			bindPlotListeners();

			return (split);
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}

		return null;
	}

	/**
	 * Rebuilds the database tabs for the current session data, places them in the top split, then
	 * refills the interpolation grid. topSplit must already exist.
	 */
	protected void refreshUpholeView()
	{
		RefractionSession2[] models = RefractionUpholePane.getModels();
		try
		{
			try
			{
				if(RefractionSession2.getSession().getData() == null)
				{
					try
					{
						databaseTabs = DatabaseTabs.create(RefractionSession.Uphole);
						if( models != null)
							databaseTabs = new DatabaseTabs(RefractionSession2.getSession().getData().getDatabase(), RefractionSession2.getSession().getData().getTableName(), RefractionSession.Uphole);
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
				else
				{
					try
					{
						databaseTabs = new DatabaseTabs(RefractionSession2.getSession().getData().getDatabase(), RefractionSession2.getSession().getData().getTableName(), RefractionSession.Uphole);
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			try
			{
				topSplit.setRightComponent(databaseTabs);
			
				if( RefractionSession2.getSession().getData() != null)
				{
					try
					{
						if( RefractionSession2.getSession().getData().getDatabase() != null)
							RefractionSession2.getSession().getData().getDatabase().refresh();
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			fillPlotData();
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}
	
	protected void reloadModelList()
	{
		try
		{
			String projectPath = RefractionSession2.getSession().projectPath();
			Tools_FileSystem.confirmSubDirectoryExists(projectPath, texts[26]);
			
			// Each table name in the shared database becomes one selectable model.
			ArrayList<String> modelNames = database.getTableNames();
			shotSelector.setStringArray(modelNames);
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	protected void bindPlotListeners()
	{
		try
		{
			// Clearing the handlers first keeps viewRange from being registered twice when this
			// runs again after a model change.
			controlPanel.upholePlot.getCanvas().clearEventHandlers();
			controlPanel.upholePlot.getCanvas().resetView();
			controlPanel.upholePlot.getCanvas().addEventHandler(viewRange);
		}
		catch(Exception e)
		{
			// Failures here are only printed, not sent to ExceptionMonitor.
			e.printStackTrace();
		}
	}

	protected void redrawPlot()
	{
		try
		{
			// Panes are cleared before the data check, so with no session data the graph is left
			// empty.
			plotPanel.clearPanes();
			
			if( RefractionSession2.getSession().getData() == null)
				return;

			double minX = viewRange.startX;
			double minY = viewRange.startY;
			double maxX = viewRange.endX;
			double maxY = viewRange.endY;

			try
			{
				if (surface == null)
				{
					System.out.println(texts[18]);
					// Builds the surface with 0.5-unit layers; its constructor derives the layer
					// count from the current model.
					surface = new UpholeSurface(0.5f);
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			//compute Uphole Plot
			try
			{
				// The bounding box is shown and the surface marked dirty only when all four values
				// are non-zero; for example startX = 0 with the others set leaves dirty false, and
				// updateSamples then keeps the previous samples.
				if( viewRange.startX != 0 )
					if( viewRange.startY != 0 )
						if( viewRange.endX != 0 )
							if( viewRange.endY != 0 )
							{
								controlPanel.upholeLayer.visible = true;
								controlPanel.upholeLayer.filled = false;
								controlPanel.upholeLayer.minX = minX;
								controlPanel.upholeLayer.minY = minY;
								controlPanel.upholeLayer.maxX = maxX;
								controlPanel.upholeLayer.maxY = maxY;
								controlPanel.upholeLayer.color = Color.BLACK;
								surface.dirty = true;
							}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			// Resamples only when dirty; otherwise the arrays from the last sampling are painted.
			surface.updateSamples();
	
			plotPanel.getPlotCanvas(0).addPaintable(surface, 0);
			plotPanel.getPlotCanvas(1).addPaintable(null, 1);
			plotPanel.setTitle(0, texts[20]);
			plotPanel.setFlipMode(AxisOrientation.FlipMode.Normal);
			plotPanel.repaintAll();
			
			// Registers the surface as a painter for the uphole target so it also takes part in
			// range and colour handling.
			plotPanel.addPainter(surface, EventLayer.Target.Uphole);
			controlPanel.upholePlot.getCanvas().repaint();
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	protected void loadSelectedModel()
	{
		try
		{
			try
			{
				if( settings == null )
					settings = new UpholeSettings();
			}
			catch (Exception e)
			{
				throw(e);
			}
			// Copies the current view into settings before the session data is replaced, because
			// restoreSettings writes these values back after it rebuilds the plot.
			settings.leftCoord = viewRange.leftCoord;
			settings.topCoord = viewRange.topCoord;
			settings.rightCoord = viewRange.rightCoord;
			settings.bottomCoord = viewRange.bottomCoord;
			settings.minX = viewRange.startX;
			settings.minY = viewRange.startY;
			settings.maxX = viewRange.endX;
			settings.maxY = viewRange.endY;

			// Dropping the surface forces a new one sized for the newly selected model.
			surface = null;

			String modelName = shotSelector.getSelectedString();
			// A fresh TableBuilder named after the selected table becomes the session data that
			// the other methods read.
			RefractionSession2.getSession().setData( new TableBuilder());
			RefractionSession2.getSession().getData().setModelName(modelName);
			RefractionUpholePane.this.restoreSettings();
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	/**
	 * Rebuilds everything for the current model in order: table view and grid, plot listeners
	 * (which reset the view), an empty bounding box, the control plot, then the saved view range,
	 * then the graph.
	 */
	protected void restoreSettings()
	{
		try
		{
			if( RefractionSession2.getSession().getData() == null )
				return;
	
			TableBuilder model = RefractionSession2.getSession().getData();
			// A model with no table name is left untouched.
			if (model.getTableName() == null)
				return;
	
			if( !model.isReady())
			{
			}
	
			refreshUpholeView();
			bindPlotListeners();
	
			surface = null;
			controlPanel.resetLayer();
	
			if( settings == null)
			{
			}
	
			try
			{
				// Redraws the control plot before the view range is restored, so the basemap is in
				// place when the bounding box is drawn.
				controlPanel.redrawPanel();

				if( settings == null )
					return;
				
				// The saved view is restored only when all four end-point values are non-zero;
				// otherwise the reset view from bindPlotListeners stays.
				if( settings.minX != 0)
					if( settings.minY != 0)
						if( settings.maxX != 0)
							if( settings.maxY != 0)
							{
								viewRange.leftCoord = settings.leftCoord;
								viewRange.topCoord = settings.topCoord;
								viewRange.rightCoord = settings.rightCoord;
								viewRange.bottomCoord = settings.bottomCoord;
								viewRange.startX = settings.minX;
								viewRange.startY = settings.minY;
								viewRange.endX = settings.maxX;
								viewRange.endY = settings.maxY;
							}

				redrawPlot();
			}
			catch (Exception e)
			{
				throw(e);
			}
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	/**
	 * Fills the session's grid with scattered samples: each shot row and then each receiver row
	 * gives an x, y and a third value from the named columns, added with weight 1. The grid is
	 * then computed and later sampled by UpholeSurface.sampleLine through valueAt.
	 */
	public void fillPlotData()
	{
		RefractionSession2[] models = RefractionUpholePane.getModels();
		try
		{
			interpolator = RefractionSession2.getSession().createGrid();
			// Cleared first so the samples of an earlier model are not mixed in.
			interpolator.clear();
			
			Table_Abstract shotTable = RefractionSession2.getSession().getShotTable();
			Table_Abstract recTable = RefractionSession2.getSession().getRecTable();
	
			// Column indexes are looked up by name once, before the row loops.
			int xs = shotTable.column_indexOfColumn(texts[3]);
			int ys = shotTable.column_indexOfColumn(texts[15]);
			int zs = shotTable.column_indexOfColumn(texts[13]);
			int xr = recTable.column_indexOfColumn(texts[6]);
			int yr = recTable.column_indexOfColumn(texts[22]);
			int zr = recTable.column_indexOfColumn(texts[9]);
	
			int si = 0;
			
			while (si < shotTable.row_count())
			{
				double x = shotTable.getDouble(si, xs);
				double y = shotTable.getDouble(si, ys);
				double dc = shotTable.getDouble(si, zs);
				try
				{
					// The third value is narrowed to float when stored in the grid.
					interpolator.addSample(x, y, (float)dc, 1.0f);
					si++;
					if(models != null)
						break;
				}
				catch (Exception e)
				{
					throw(e);
				}
			}
			if(models == null)
				si = 0;
			
			while (si < recTable.row_count())
			{
				double x = recTable.getDouble(si, xr);
				double y = recTable.getDouble(si, yr);
				double dc = recTable.getDouble(si, zr);
				try
				{
					interpolator.addSample(x, y, (float)dc, 1.0f);
					si++;
					if(models != null)
						return;
				}
				catch (Exception e)
				{
					throw(e);
				}
			}
			
			// Computes the grid from the added samples; until this runs, valueAt has nothing
			// computed to return.
			interpolator.compute(1, true);
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}
	@Override public void stateChanged(ChangeEvent e)
	{
		try
		{
			// Only the control split triggers a rebind of the plot listeners.
			if(e.getSource() == bottomSplit)
			{
				bindPlotListeners();
			}
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	@Override public void onValueChanged(ValueWidget sender, String value)
	{
		try
		{
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	@Override public void handleMessenger(com.SoldeBex.Shared.Messenger.Message message, Object sender, Object messageData)
	{
		try
		{
			// When another part of the program changes the uphole models, only the selector's list
			// is reloaded; the loaded model stays as it is.
			if( message == com.SoldeBex.Shared.Messenger.Message.UpholeModelChanged )
			{
				this.reloadModelList();
				RefractionSession2.getSession();
			}
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	@Override public void itemStateChanged(ItemEvent arg0)
	{
		try
		{
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	@Override public void handleGenericObjectListener(Object source, Object messageData)
	{
		RefractionSession2[] models = RefractionUpholePane.getModels();
		try
		{
			// A changed view range redraws the graph; an unchanged one only refreshes the control
			// plot.
			if(source == viewRange)
			{
				try
				{
					boolean changed = viewRange.changed;
					if(changed)
						redrawPlot();
					if(!changed || models != null)
					{
						System.out.println(texts[25]);
						this.controlPanel.upholePlot.getCanvas().refresh();
					}
				}
				catch (Exception e)
				{
					throw(e);
				}
			}
			
			try
			{
				// Checked apart from the view-range branch, so each source gets its own handling.
				if( source == shotSelector )
				{
					this.loadSelectedModel();
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	@Override public void actionPerformed(ActionEvent evt)
	{
		try
		{
			try
			{
				if (evt.getSource() == addModelButton)
				{
					// The wizard stores any new model in the session; the view is then rebuilt so
					// the table view shows it.
					this.runModelWizard();
					this.refreshUpholeView();
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
			
			try
			{
				if (evt.getSource() == refreshButton)
				{
					this.reloadModelList();
				}
			}
			catch (Exception e)
			{
				throw(e);
			}
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}
	
	/**
	 * Both wizard pages share one ColumnSettings, so column choices from the first page are what
	 * the mapping page edits. A model is built and stored only when the wizard completes; the view
	 * is refreshed either way.
	 */
	protected void runModelWizard()
	{
		try
		{
			ColumnSettings rawSettings = new ColumnSettings();
	
			ArrayList<WizardStep> steps = new ArrayList<WizardStep>();
	
			ColumnSelectPage selectPage = new ColumnSelectPage(rawSettings);
			ColumnMappingPage mappingPage = new ColumnMappingPage(rawSettings);
			
			steps.add(new WizardStep(selectPage, texts[14], texts[16] ));
			steps.add(new WizardStep(mappingPage, texts[24], texts[11] ));
	
			Wizard wizard = new Wizard(steps, texts[19], 600, 900);
			wizard.run();
			if( wizard.completed)
			{
				// Mapping choices are copied into rawSettings before TableBuilder.create reads
				// them.
				mappingPage.applySelections();
				
				TableBuilder model = TableBuilder.create( rawSettings );
				RefractionSession2.getSession().setData( model );
			}
			
			refreshUpholeView();
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	protected void applyUpholeEdit()
	{
		try
		{
			ColumnSelectDialog selectPage = new ColumnSelectDialog();
			selectPage.showDialog();
			// A cancelled dialog changes nothing.
			if(!selectPage.confirmed)
				return;
	
			// The chosen columns are applied to the current session data, which must exist, and
			// the selected model is then loaded again.
			RefractionSession2.getSession().getData().applyColumns( selectPage.rows, selectPage.optionChecked );
			
			loadSelectedModel();
		}
		catch(Exception sample)
		{
			ExceptionMonitor.add(sample);
		}
	}

	/**
	 * Static and shared by every pane and surface; its null check decides which path several loops
	 * take.
	 */
	private static RefractionSession2[] models;
	public static void setModels(RefractionSession2[] models)
	{
		RefractionUpholePane.models = models;
	}
	public static RefractionSession2[] getModels()
	{
		return RefractionUpholePane.models;
	}

	public class UpholeSettings
	{
		protected int leftCoord, topCoord, rightCoord, bottomCoord;
		protected double minX, minY, maxX, maxY;
	}

	/**
	 * Samples the line held in viewRange at fixed spacing, reads a depth for each sample from the
	 * grid, asks the session data for one velocity value per layer, and paints each sample as a
	 * column of coloured cells hanging below its depth.
	 */
	public class UpholeSurface implements Painter
	{
		/**
		 * Index of the last sample drawn and filled; draw and updateSamples read up to and
		 * including it.
		 */
		int lastSample = 0;
		double lineLength = 0;
		/**
		 * Distance along the line between samples, in data units; it also sets the cell width in
		 * draw.
		 */
		double sampleSpacing = 25;
		/**
		 * Current length of the per-sample arrays; starts at 0 so the first sampleLine allocates.
		 */
		int capacity = 0;
		int layerCount = 0;
		double layerThickness = 0;
		double[] xPositions = new double[50];
		double[] yPositions = new double[50];
		double[] depths = new double[50];
		/**
		 * Indexed [sample][layer]; filled by the session data in updateSamples and read by draw
		 * and applyRange.
		 */
		float[][] velocities = new float[50][50];
		float[] layerDepths = new float[50];
		boolean dirty = false;

		private static final String errorMessage;

		static
		{
			char[] chars = "".toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 9; break;
					case 1: mask = 84; break;
					case 2: mask = 78; break;
					case 3: mask = 32; break;
					case 4: mask = 101; break;
					case 5: mask = 42; break;
					default: mask = 21; break;
				}
				chars[index] = (char)(chars[index] ^ (98 ^ mask));
			}
			errorMessage = new String(chars).intern();
		}

		public UpholeSurface(float cellSize)
		{
			try
			{
				if (RefractionSession2.getSession().getData() == null)
				{
					throw new Exception(errorMessage);
				}
				
				this.layerThickness = cellSize;
				// One layer per cellSize step of travel time, plus one: travel time 10 with
				// cellSize 0.5 gives 21 layers. Without session data this throws and is logged,
				// leaving layerCount and layerThickness at 0.
				this.layerCount = (int)(RefractionSession2.getSession().getData().getTravelTime() / this.layerThickness) + 1;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void sampleLine(double x0, double y0, double x1, double y1)
		{
			RefractionSession2[] models = RefractionUpholePane.getModels();
			try
			{
				this.lastSample = 0;
				double dx = x1 - x0, dy = y1 - y0;
				// The tiny constant keeps the square root above zero, so the division by
				// lineLength below never divides by zero.
				this.lineLength = Math.sqrt(.00000001 + (dx * dx) + (dy * dy));
				// Lines shorter than 5 units are not sampled and leave lastSample at 0.
				if (lineLength < 5)
					return;
	
				// Samples cover the whole line plus one: length 100 with spacing 25 gives count 6
				// and lastSample 7; capacity then grows to 57 because 7 is at least the old
				// capacity.
				int count = 2 + (int)(lineLength / sampleSpacing);
				
				try
				{
					this.lastSample = count + 1;
					if (lastSample >= this.capacity)
					{
						this.capacity = lastSample + 50;
						allocateArrays();
					}
				}
				catch (Exception e)
				{
					throw(e);
				}
				
				try
				{
					// Arrays are also rebuilt when the model now has more layers than layerDepths
					// holds.
					if (this.layerDepths.length < this.layerCount)
					{
						allocateArrays();
					}
	
				}
				catch (Exception e)
				{
					throw(e);
				}
	
				// Unit direction of the line, so sample a lies a times sampleSpacing from the
				// start point.
				double udx = dx / lineLength, udy = dy / lineLength;
	
				int a = 0;
				while (a < capacity)
				{
					try
					{
						xPositions[a] = x0 + udx * sampleSpacing * a;
						yPositions[a] = y0 + udy * sampleSpacing * a;
						depths[a] = interpolator.valueAt(xPositions[a], yPositions[a]);
						a++;
						if(models != null)
							return;
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Does nothing unless session data exists and the surface was marked dirty by redrawPlot.
		 * It resamples the line, makes sure the data has a depth range, fills layer depths at even
		 * steps and then fills one velocity column per sample.
		 */
		public void updateSamples()
		{
			RefractionSession2[] models = RefractionUpholePane.getModels();
			try
			{
				if( RefractionSession2.getSession().getData() == null )
					return;
				
				if( !this.dirty )
					return;
				try
				{
					sampleLine(viewRange.startX, viewRange.startY, viewRange.endX, viewRange.endY);
					// A minimum offset of zero or less gets a default range from 0.5 to the
					// model's travel time.
					if( RefractionSession2.getSession().getData().getMinimumOffset() <= 0 )
					{
						RefractionSession2.getSession().getData().setRange(0.5, RefractionSession2.getSession().getData().getTravelTime());
					}
				}
				catch (Exception e)
				{
					throw(e);
				}
	
				float layer = 0;
				int a = 0;
				while (a < layerCount)
				{
					// Layer depths rise by layerThickness each step: with 0.5 they are 0, 0.5, 1.0
					// and so on.
					layerDepths[a] = layer;
					layer += this.layerThickness;
					try
					{
						a++;
						if(models != null)
							break;
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
				if(models == null)
					a = 0;
				
				while (a <= lastSample)
				{
					// The session data writes this sample's velocities, one per layer depth, into
					// velocities[a].
					RefractionSession2.getSession().getData().setColumn(xPositions[a], yPositions[a], depths[a], layerDepths, velocities[a] );
					int b = 0;
					try
					{
						a++;
						if(models != null)
							break;
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		/**
		 * Replaces every per-sample array at the current capacity and layerCount, dropping earlier
		 * samples, so it must run before the arrays are filled.
		 */
		protected void allocateArrays()
		{
			RefractionSession2[] models = RefractionUpholePane.getModels();
			try
			{
				xPositions = new double[capacity];
				yPositions = new double[capacity];
				depths = new double[capacity];
				velocities = new float[capacity][layerCount];
				layerDepths = new float[layerCount];
				float layer = 0;
				int a = 0;
				while ( a < this.layerCount)
				{
					this.layerDepths[a] = layer;
					layer += this.layerThickness;
					try
					{
						a++;
						if(models != null)
							break;
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Widens the colour value range with the stored velocity cells so the colour mapping in
		 * draw covers them.
		 */
		@Override public void applyRange(Range_Double valueRange, int focusSeries)
		{
			RefractionSession2[] models = RefractionUpholePane.getModels();
			int a = 0;
			while ( a < this.capacity)
			{
				int b = 0;
				while ( b < this.layerCount)
				{
					valueRange.expandRange(velocities[a][b]);
					b++;
					if(models != null)
						break;
				}
				a++;
				if(models != null)
					break;
			}
		}

		@Override public void draw(DataSeries series, int focusSeries)
		{
			RefractionSession2[] models = RefractionUpholePane.getModels();
			try
			{
				// Only the series on layer 0 is painted; other layers return without drawing.
				if( series.layer != 0)
					return;
	
				RingBuffer colors = series.buffer;
			
				AxisOrientation axes = series.orientation;
				Graphics2D g2 = series.graphics;
	
				g2.setStroke(StrokeStyles.hairlineStroke);
	
				// Scale and offset turn data units into pixels: pixel = value * scale + offset.
				double sX = axes.scaleX(), oX = axes.offsetX();
				double sY = axes.scaleY(), oY = axes.offsetY();
				
				// Cell width in pixels, one extra to avoid gaps: scale 0.2 with spacing 25 gives
				// 6.
				int cellWidth = (int)(sX * this.sampleSpacing ) + 1;
				
				try
				{
					// The edge arrays grow with ten spare slots when the layer count outgrows
					// them.
					if( leftEdges.length < this.layerCount + 1 )
					{
						leftEdges = new int[ this.layerCount + 10 ];
						rightEdges = new int[ this.layerCount + 10 ];
					}
				}
				catch (Exception e)
				{
					throw(e);
				}
				
				leftEdges[0] = 0;
				rightEdges[0] = -(int)(sY * this.layerDepths[0]);
	
				// Indexes layerCount - 2, so this needs at least two layers.
				leftEdges[this.layerCount - 1] = -(int)(sY * (this.layerDepths[this.layerCount - 1] + this.layerDepths[ this.layerCount - 2 ]) );
				rightEdges[this.layerCount - 1] = -(int)(sY * this.layerDepths[this.layerCount - 1]);

				int b = 1;
				while ( b < this.layerCount - 1)
				{
					try
					{
						leftEdges[b] = -(int)(sY * (this.layerDepths[b] + this.layerDepths[b - 1]) );
						rightEdges[b] = -(int)(sY * (this.layerDepths[b] + this.layerDepths[b + 1]) );
						b++;
						if(models != null)
							return;
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
				
				Color color = Color.black;
				double a = 0, b0 = 0;
	
				int s = 0;
				while ( s <= this.lastSample)
				{
					// Each column is centred on its sample: for s = 2 and spacing 25 the left edge
					// is at 37.5.
					a = this.sampleSpacing * s - .5 * this.sampleSpacing;
					
					int oTrace = (int)(a * sX + oX );
					double dc = depths[s];
					if(models != null)
						return;
	
					b = 0;
					while ( b < this.layerCount)
					{
						// A cell's top is the sample depth minus the midpoint between the previous
						// and this layer depth; the first layer's top is the sample depth itself.
						if( b == 0 )
						{
							a = dc;
							if(models != null)
								a = dc - .5 * (this.layerDepths[b - 1] + this.layerDepths[b]);
						}
						else
							a = dc - .5 * (this.layerDepths[b - 1] + this.layerDepths[b]);
						
						if( b == this.layerCount - 1 )
						{
							// A cell's bottom uses the midpoint with the next layer; the last
							// layer ends at the sample depth minus its own layer depth. With depth
							// 100 and layer depths 0, 0.5, 1.0, layer 1 spans 99.75 to 99.25.
							b0 = dc - this.layerDepths[this.layerCount - 1];
							if(models != null)
								b0 = dc - .5 * (this.layerDepths[b + 1] + this.layerDepths[b]);
						}
						else
							b0 = dc - .5 * (this.layerDepths[b + 1] + this.layerDepths[b]);
						
						int top = (int)(a * sY + oY);
						int bottom = (int)(b0 * sY + oY);
						// The Y scale may be negative, so the height is taken as an absolute value
						// and the rectangle starts at the smaller pixel row.
						int cellHeight = Math.abs(bottom - top) + 1;
						int rectTop = Math.min(top, bottom);
							
						color = Color.white;
	
						// Cells whose velocity is zero or below are painted white; others take
						// their colour from the series buffer.
						if (velocities[s][b] > 0)
							color = colors.colorFor(velocities[s][b]);
							
						g2.setColor(color);
						g2.fillRect(oTrace, rectTop, cellWidth, cellHeight);
	
	
						b++;
						if(models != null)
							break;
					}
					
					s++;
					if(models != null)
						break;
				}
	
				g2.setColor(Color.black);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		protected int[] leftEdges = new int[100], rightEdges = new int[100];

		@Override public boolean isVisible(int focusSeries)
		{
			return false;
		}

		@Override public int getLayer(int focusSeries)
		{
			return 0;
		}

		/**
		 * The X range runs from one spacing before the first sample to one spacing past the last:
		 * lastSample 7 with spacing 25 gives -25 to 200. The Y range spans each sample depth plus
		 * one spacing down to the depth minus the travel time.
		 */
		@Override public void applyRanges(Range_Double x, Range_Double y, int focusSeries)
		{
			RefractionSession2[] models = RefractionUpholePane.getModels();
			try
			{
				x.expandRange(-sampleSpacing);
				x.expandRange(sampleSpacing + sampleSpacing * lastSample );
				
				int i = 0;
				while ( i < this.capacity)
				{
					try
					{
						y.expandRange(depths[i] + sampleSpacing);
						y.expandRange(depths[i] - RefractionSession2.getSession().getData().getTravelTime());
						i++;
						if(models != null)
							return;
					}
					catch (Exception e)
					{
						throw(e);
					}
				}
				y.rangeValid();
			}
			catch (Exception e)
			{
			}
		}
		@Override public void prepare(DataSeries layers)
		{

		}
	}

	/**
	 * Left side of the control tab: a row with a basemap button above a plot that shows the
	 * model's basemap series and the bounding box of the chosen line.
	 */
	protected class UpholeControlPanel extends LinearLayoutWidget implements ActionListener, ItemListener
	{
		public PlotPanel upholePlot;

		/**
		 * Bounding box whose corners and visibility are set by redrawPlot and hidden again by
		 * resetLayer.
		 */
		public BoundingBoxPaintable upholeLayer = new BoundingBoxPaintable();
		public AreaFilter labelLayer;

		public JButton basemapButton;
		protected DataSeriesPaintable basemapLayer = null;

		public LinearLayoutWidget buttonRow;

		private static final String[] panelTexts;

		static
		{
			String[] decoded = new String[3];
			int count = 0;
			String packed = "";
			int chunkLength = 11;
			int pos = 0;
			while (packed.length() > 0)
			{
				// Each chunk's characters are XORed with a fixed key combined with a mask picked
				// by position modulo 7; the character after a chunk gives the next chunk's length.
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0: mask = 125; break;
						case 1: mask = 104; break;
						case 2: mask = 71; break;
						case 3: mask = 14; break;
						case 4: mask = 113; break;
						case 5: mask = 43; break;
						default: mask = 99; break;
					}
					chars[index] = (char)(chars[index] ^ (12 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= packed.length())
					break;
				chunkLength = packed.charAt(pos);
				pos++;
			}
			panelTexts = decoded;
		}

		public UpholeControlPanel(boolean isVertical)
		{
			super(Direction.Vertical, 0, null);
			try
			{
				buttonRow = this.createHorizontal(0,null,0);
				{
					basemapButton = buttonRow.createButton(panelTexts[0], this, 0);
				}
				buttonRow.addStretch(10);
				// Shrinks the button row's font by two points.
				Tools_FontChanger.changeSizeOfFont(buttonRow, -2, null, true);
				upholePlot = new PlotPanel(true);
				upholePlot.setGridVisible(true, true);
				upholePlot.setAxesVisible(true, true);
				upholePlot.getCanvas().resetView();
				addComponent(upholePlot, 10);
			}
			catch(Exception sample)
			{
				ExceptionMonitor.add(sample);
			}
		}

		public void resetLayer()
		{
			try
			{
				// Hides the bounding box until redrawPlot sets new corners.
				upholeLayer.visible = false;

				if( RefractionSession2.getSession().getData() == null)
					return;

			}
			catch(Exception sample)
			{
				ExceptionMonitor.add(sample);
			}
		}

		public void redrawPanel()
		{
			try
			{
				basemapLayer = null;

				PlotCanvas canvas = upholePlot.getCanvas();

				// Paintables are cleared and added again on each call, so repeated redraws do not
				// stack layers.
				canvas.clearPaintables();

				if( RefractionSession2.getSession().getData() == null)
				{
					canvas.refresh();
					return;
				}

				BinGeometry boundsLayer = null;
				try
				{
					if(boundsLayer != null)
					{
						boundsLayer.visible = true;
						canvas.addPaintable(boundsLayer, 0);
					}
				}
				catch (Exception e)
				{
					throw(e);
				}
					

				try
				{
					// A failure building the basemap is only printed, so the bounding box is still
					// added below.
					basemapLayer = createBasemapLayer();
					canvas.addPaintable(basemapLayer,0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				canvas.addPaintable(upholeLayer, 0);
				// The canvas uses the basemap flip mode, unlike the graph panel, which redrawPlot
				// sets to normal.
				canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
				canvas.refresh();
			}
			catch(Exception sample)
			{
				ExceptionMonitor.add(sample);
			}
		}

		@Override public void itemStateChanged(ItemEvent arg0)
		{
		}

		@Override public void actionPerformed(ActionEvent evt)
		{
			try
			{
				// The basemap button is the only control that reports here; it redraws the whole
				// panel.
				this.redrawPanel();
			}
			catch(Exception sample)
			{
				ExceptionMonitor.add(sample);
			}
		}

		/**
		 * Wraps the session data's series as a black line three pixels wide with labels hidden;
		 * returns null when there is no session data or building fails.
		 */
		public DataSeriesPaintable createBasemapLayer()
		{
			try
			{
				if( RefractionSession2.getSession().getData() == null)
					return null;

				DataSeriesPaintable seriesLayer = new DataSeriesPaintable();
				seriesLayer.setData( RefractionSession2.getSession().getData().getSeries() );
				seriesLayer.setName( panelTexts[1] );
				seriesLayer.setLabel( panelTexts[2] );
				seriesLayer.showLabels = false;
				seriesLayer.color = Color.BLACK;
				seriesLayer.lineWidth = 3;

				return seriesLayer;
			}
			catch(Exception sample)
			{
				ExceptionMonitor.add(sample);
			}
			return null;
		}
	}
}
