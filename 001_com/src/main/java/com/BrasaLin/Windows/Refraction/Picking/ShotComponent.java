package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.ApplicationFrames.TabContent;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleView;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointEventHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The shot view of the picking menu: the map of the stations (PickingWidget), the gather of the station chosen
 * (in the list, on the map, or by a selection broadcast) and the picking tools. A click in the gather picks the
 * trace under it at the time clicked: the time goes into the trace table's pick column chosen in the list. The
 * gather takes the display settings, the order, the groups, the symbols and the trace selection of the tools.
 * ReceiverComponent and DataComponent are the same view on receivers and on trace-table ranges.
 */
public class ShotComponent extends JPanel implements TabContent, PickingWidget.PickingListener, Messenger.Listener,
		ActionListener, GenericObjectListener.Listener
{
	protected PickPlaneEnum plane;
	protected Ensemble gather = new Ensemble();
	protected PickingWidget map;
	protected EnsembleView view = new EnsembleView(1);
	protected JComboBox<String> stationCombo = new JComboBox<String>();
	protected JComboBox<String> pickCombo = new JComboBox<String>();
	protected PointEventHandler pickHandler = new PointEventHandler(MouseEvent.BUTTON1);
	protected PicksPainter picks = new PicksPainter();
	protected ArrayList<Integer> stations = new ArrayList<Integer>();

	protected PickSettingsWidget settingsWidget = new PickSettingsWidget(null);
	protected PickPlaneSortWidget sortWidget = new PickPlaneSortWidget();
	protected EnsembleGroupingWidget groupingWidget = new EnsembleGroupingWidget();
	protected SymbolTableScrollPane symbols = new SymbolTableScrollPane();
	protected RefractionPickingWidget selectionWidget = new RefractionPickingWidget(null);

	public ShotComponent()
	{
		this(PickPlaneEnum.Shot);
	}

	protected ShotComponent(PickPlaneEnum plane)
	{
		super(new BorderLayout());
		this.plane = plane;
		try
		{
			map = new PickingWidget(this);
			map.setPlane(plane);
			sortWidget.setPickPlane(plane);
			groupingWidget.setPickPlane(plane);

			LinearLayoutWidget controls = LinearLayoutWidget.horz(3, null);
			controls.addComponent(createSelector(), 0);
			controls.addComponent(new JLabel("Pick column"), 0);
			controls.addComponent(pickCombo, 10);
			reloadPickColumns();

			JTabbedPane tools = new JTabbedPane();
			tools.addTab("Map", map);
			tools.addTab("Display", settingsWidget);
			tools.addTab("Sort", sortWidget);
			tools.addTab("Groups", groupingWidget);
			tools.addTab("Symbols", symbols);
			tools.addTab("Selection", selectionWidget);

			view.setEventHandler(0, pickHandler);
			view.addOverlay(0, picks, 1);
			pickHandler.addListener(this);

			JPanel right = new JPanel(new BorderLayout());
			right.add(controls, BorderLayout.NORTH);
			right.add(view, BorderLayout.CENTER);
			add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tools, right), BorderLayout.CENTER);
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The list of the stations' IDs (the first column of the shot or receiver table). */
	protected JComponent createSelector() throws Exception
	{
		Table_Abstract table = plane == PickPlaneEnum.Receiver ? RefractionSession2.getInstance().receiverTable() : RefractionSession2.getInstance().shotTable();
		for (int row = 0; row < table.row_count(); row++)
		{
			stations.add(table.getInt(row, 0));
			stationCombo.addItem(Integer.toString(table.getInt(row, 0)));
		}
		stationCombo.setSelectedIndex(-1);
		stationCombo.addActionListener(this);
		return stationCombo;
	}

	/** The trace table's float columns, where picks are kept. */
	protected void reloadPickColumns() throws Exception
	{
		pickCombo.removeAllItems();
		if (RefractionSession2.getInstance().getDataset() == null)
			return;
		for (String name : RefractionSession2.getInstance().getDataset().traceTable().columns("Float"))
			pickCombo.addItem(name);
	}

	/** Shows the traces of the station of that ID. */
	protected void loadStation(int id) throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		HashMap_Integer rows = plane == PickPlaneEnum.Receiver ? session.receiverIndex() : session.shotIndex();
		if (!rows.containsKey(id))
			return;
		if (plane == PickPlaneEnum.Receiver)
			session.ensemble_Receiver(gather, rows.get(id), true);
		else
			session.ensemble_Shot(gather, rows.get(id), true);
		showGather();
	}

	/** Puts the gather through the tools and on the view. */
	protected void showGather() throws Exception
	{
		settingsWidget.applyTo(gather);
		sortWidget.sortEnsemble(gather);
		groupingWidget.setEnsemble(gather);
		symbols.setEnsemble(gather);
		selectionWidget.setDictionary(gather.dictionary());
		selectionWidget.applySelection(gather);
		map.setEnsemble(gather);
		view.setEnsemble(0, gather);
		view.updateView();
		view.resetView();
	}

	public Ensemble getGather()
	{
		return gather;
	}

	/** Picks the trace nearest to the trace position x at the time: into the pick column of the trace table. */
	protected void pick(double x, double time) throws Exception
	{
		int t = (int) Math.round(x);
		String column = (String) pickCombo.getSelectedItem();
		if (t < 0 || t >= gather.traceCount() || column == null || time < 0)
			return;
		ITraceTable table = RefractionSession2.getInstance().getDataset().traceTable();
		table.putFloat(gather.trace(t).header().traceHeader_getIndex(), table.column_indexOfColumn(column), (float) time);
		table.saveCurrentSection();
		Messenger.broadcast(Messenger.Message.PicksChanged, this, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == stationCombo && stationCombo.getSelectedIndex() >= 0)
				loadStation(stations.get(stationCombo.getSelectedIndex()));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == pickHandler)
				pick(pickHandler.worldX, pickHandler.worldY);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** A station chosen elsewhere (its ID) is shown here; changed picks are redrawn. */
	@Override
	public void handleMessenger(Messenger.Message id, Object sender, Object value)
	{
		try
		{
			if (sender != this && value instanceof Integer
					&& ((id == Messenger.Message.ShotSelected && plane == PickPlaneEnum.Shot) || (id == Messenger.Message.ReceiverSelected && plane == PickPlaneEnum.Receiver)))
				loadStation((Integer) value);
			if (id == Messenger.Message.PicksChanged)
				view.refreshView();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// the map's selections: the rows of its station list
	public void ensembleSelected(Ensemble ensemble)
	{
		try
		{
			ensemble.copyToOtherEnsemble(gather);
			showGather();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void shotSelected(int index)
	{
		if (plane == PickPlaneEnum.Shot && index >= 0 && index < stations.size())
			stationCombo.setSelectedIndex(index);
	}

	public void receiverSelected(int index)
	{
		if (plane == PickPlaneEnum.Receiver && index >= 0 && index < stations.size())
			stationCombo.setSelectedIndex(index);
	}

	public void shotTraceSelected(int shotIndex, int traceIndex) { shotSelected(shotIndex); }
	public void bin2DSelected(int index) {}
	public void bin3DSelected(int binX, int binY) {}
	public void shotMoving(double x, double y) {}
	public void shotMoved(double x, double y) {}
	public void receiverMoving(double x, double y) {}
	public void receiverMoved(double x, double y) {}

	public String getTitle() { return "Shots"; }
	public String getSubtitle() { return null; }
	public String getDescription2() { return null; }
	public boolean isTabEnabled() { return true; }

	/** The picks of the gather's traces in the chosen column: a red mark at each trace's pick time. */
	protected class PicksPainter implements Painter
	{
		protected float[] values()
		{
			try
			{
				String column = (String) pickCombo.getSelectedItem();
				ITraceTable table = RefractionSession2.getInstance().getDataset().traceTable();
				float[] v = new float[gather.traceCount()];
				for (int t = 0; column != null && t < v.length; t++)
					v[t] = table.getFloat(gather.trace(t).header().traceHeader_getIndex(), table.column_indexOfColumn(column));
				return v;
			}
			catch (Exception e)
			{
				return new float[0];
			}
		}

		public boolean isVisible(int id) { return true; }
		public int getLayer(int id) { return 1; }
		public void prepare(DataSeries data) {}
		public void applyRange(Range_Double z, int id) {}

		public void applyRanges(Range_Double x, Range_Double y, int id)
		{
			float[] v = values();
			for (int t = 0; t < v.length; t++)
			{
				x.expandRange(t);
				y.expandRange(0.0);
				if (v[t] > 0)
					y.expandRange(v[t]);
			}
		}

		public void draw(DataSeries data, int id)
		{
			Graphics2D g = data.graphics;
			g.setColor(Color.RED);
			float[] v = values();
			for (int t = 0; t < v.length; t++)
				if (v[t] > 0)
				{
					int px = (int) data.orientation.toScreenX(t), py = (int) data.orientation.toScreenY(v[t]);
					g.drawLine(px - 4, py, px + 4, py);
				}
		}
	}
}
