package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Math.CoordinateTransform;
import com.BrasaLin.Math.GridIndexer;
import com.BrasaLin.Refraction.FileNameChecker;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DialHandler;
import guard.ExecutionGuard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class RebinPanel
	extends JPanel
	implements ActionListener, GenericObjectListener.Listener
{
	// State
	protected PlotPanel mapView = new PlotPanel(false);
	protected DialHandler mouseHandler = new DialHandler();
	protected DataSeriesPaintable shotPoints = new DataSeriesPaintable();
	protected DataSeriesPaintable receiverPoints = new DataSeriesPaintable();
	protected JButton rebinButton;
	protected JButton cancelButton;
	protected JButton rebuildButton;
	protected JButton velocityButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected boolean notifyOnRebin;
	protected boolean hasTraceGrid;
	protected Grid3D_Conversion grid;
	protected GridIndexer velocityGrid;
	protected WeakReference<Callback> callbackRef;

	protected Timer timer = new Timer(300, this);
	protected int timerTicks = 0;

	private static String[] strings = new String[43];

	// Decode the string table
	static
	{
		String[] decoded = new String[43];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 63;
		boolean lastBlob = false;

		while (!blob.isEmpty())
		{
			++position;
			char[] chars = blob.substring(position, position + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; ++index)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 25;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 110;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 126;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < blobLength)
			{
				chunkLength = blob.charAt(position);
				continue;
			}

			if (lastBlob)
				break;

			// Second block of encoded strings
			blob = "";
			blobLength = "".length();
			chunkLength = '\r';
			position = -1;
			key = 112;
			lastBlob = true;
		}

		strings = decoded;
	}

	public RebinPanel(boolean notifyOnRebin, Callback callback, boolean rebinAutomatically)
	{
		try {
			// State...
			if (callback != null)
				this.callbackRef = new WeakReference<Callback>(callback);

			this.hasTraceGrid = RefractionSession2.instance().hasTraceGrid();
			this.notifyOnRebin = notifyOnRebin;

			// Configure map view
			mapView.setAxesVisible(false, false);

			// Capture grid definition at time panel was opened - not a reference
			this.grid = FileNameChecker.currentGrid().clone();

			FileNameChecker.applyGrid(this.grid);

			// Grab velocity grid
			this.velocityGrid =
				RefractionSession2.instance().velocityGrid().clone();

			{
				// Control buttons
				LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

				if(this.notifyOnRebin == true) {
					this.cancelButton = buttonBar.createButton(strings[3], this, 0);
				}
				if(RefractionSession2.instance().hasTraceGrid()) {
					this.rebuildButton = buttonBar.createButton(strings[20], this, 0);
					this.velocityButton = buttonBar.createButton(strings[36], this, 0);
				}
				this.rebinButton = buttonBar.createButton(strings[24], this, 0);

				// Progress bar...
				buttonBar.addComponent(progressBar, 10);

				// Border
				JLabel titleBar =
					new JLabel(strings[11], JLabel.CENTER);
				titleBar.setBorder(BorderFactory.createRaisedBevelBorder());

				this.setLayout(new BorderLayout());
				this.add(titleBar, strings[16]);
				this.add(this.mapView, strings[35]);
				this.add(buttonBar, strings[14]);
			}

			// Distribute points to plot window...
			{
				RefractionSession2 app =
					RefractionSession2.instance();

				this.shotPoints.setTable(app.shotTable());
				this.shotPoints.connected = false;
				this.shotPoints.symbolSize = 3;
				this.shotPoints.color = Color.RED;
				this.shotPoints.symbol = Java2D_PointSymbol.X;
				this.shotPoints.setXColumn(strings[40]);
				this.shotPoints.setYColumn(strings[10]);

				this.receiverPoints.setTable(app.receiverTable());
				this.receiverPoints.connected = false;
				this.receiverPoints.symbolSize = 3;
				this.receiverPoints.color = Color.BLUE;
				this.receiverPoints.symbol = Java2D_PointSymbol.Plus;
				this.receiverPoints.setXColumn(strings[40]);
				this.receiverPoints.setYColumn(strings[10]);

				mapView.getCanvas().resetView();

				// Hook into plot panel...
				this.mapView.getCanvas().addEventHandler(this.mouseHandler);
				this.mouseHandler.addListener(this);
			}

			// Finish up...
			this.refreshMap();
			if (rebinAutomatically)
				this.timer.start();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshMap()
	{
		try {
			PlotCanvas canvas = this.mapView.getCanvas();
			canvas.clearPaintables();

			if (this.hasTraceGrid == true)
			{
				BinGeometry binGridPaintable = new BinGeometry(this.grid);
				binGridPaintable.fillCells = false;
				binGridPaintable.drawOutline = true;

				canvas.addPaintable(
					binGridPaintable,
					-9999);
			}

			canvas.addPaintable(
				this.receiverPoints,
				-9999);

			canvas.addPaintable(
				this.shotPoints,
				-9999);

			canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
			canvas.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(
		Object source,
		Object argument)
	{
		RefractionSession2[] guard =
			 ExecutionGuard.Registry.sessions();

		try {
			if(source == this.mouseHandler) {
				double viewAngle = this.mouseHandler.angle * 180.0 / Math.PI;

				if (this.mouseHandler.dragging == true)
					return;

				this.mapView.getCanvas().repaint();
				if (this.mouseHandler.cancelled == false)
				{
					if (RefractionSession2.instance().hasTraceGrid() == true)
					{
						new GridGeometryDialog(
							this.grid,
							viewAngle,
							this.mouseHandler.startX,
							this.mouseHandler.startY);

						FileNameChecker.applyGrid(this.grid);
					}
					else if (this.velocityGrid instanceof CoordinateTransform)
						new RefractionGridDialog(
							this.grid,
							(CoordinateTransform) this.velocityGrid,
							viewAngle,
							this.mouseHandler.startX,
							this.mouseHandler.startY);

					refreshMap();
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void rebuildGrid()
	{
		try
		{
			new SetupSettings(this.grid, true);

			FileNameChecker.applyGrid(this.grid);

			this.refreshMap();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			try
			{
				JOptionPane.showMessageDialog(
					null,
					strings[13],
					strings[41],
					JOptionPane.ERROR_MESSAGE);
			}
			catch (Exception f)
			{
				ExceptionMonitor.add(f);
			}
		}
	}

	public void rebinTraces(
		boolean showWarningMessage)
	{
		RefractionSession2[] guard =
			 ExecutionGuard.Registry.sessions();

		try {
			RefractionSession2 app =
				RefractionSession2.instance();

			app.beginRebin();
			boolean gridAssignmentsNeeded = app.gridAssignmentsNeeded();
			GridIndexer velGrid = app.velocityGrid();
			Grid3D_Conversion rbTraceGrid =
				app.traceGrid();

			if (gridAssignmentsNeeded == true)
			{
				app.setVelocityGrid(this.velocityGrid);
				velGrid = app.velocityGrid();
			}

			rbTraceGrid.setBinSize(
				this.grid.inlineBinSize(),
				this.grid.crosslineBinSize());

			rbTraceGrid.setOrigin(
				this.grid.originX(),
				this.grid.originY());

			rbTraceGrid.setInlineAngle(
				this.grid.inlineAngle());

			rbTraceGrid.setCrosslineAtOrigin(
				this.grid.crosslineAtOrigin());

			rbTraceGrid.setInlineAtOrigin(
				this.grid.inlineAtOrigin());

			FileNameChecker.applyGrid(rbTraceGrid);

			// Generate feedback on bin fold / offset distribution
			app.resetBinGeometry();
			BinGeometry binGeometry =
				app.getGeometry();

			binGeometry.fill(0.0f);

			// Iterate through trace table, rebinning as specified
			{
				float[][] binCounts;
				binCounts = binGeometry.getValues();

				int outPrtCnt = 0;

				ITraceTable traceTable =
					app.getDataset().traceTable();

				{
					long traceCount = traceTable.rowCount();

					this.progressBar.setMaximum((int) (traceCount / 1000));
				}

				int xColumn =
					traceTable.column_indexOfColumn(strings[34]);

				int yColumn =
					traceTable.column_indexOfColumn(strings[5]);

				int shotColumn =
					traceTable.column_indexOfColumn(strings[28]);

				int receiverColumn =
					traceTable.column_indexOfColumn(strings[1]);

				int gridIndexColumn = -9999;

				if (gridAssignmentsNeeded == true)
				{
					gridIndexColumn =
						traceTable.column_append(strings[17],
							DataType.Int);
				}

				Table_Abstract shotTable = app.shotTable();
				HashMap_Integer shotIndex = app.shotIndex();
				int shotXColumn = shotTable.column_indexOfColumn(strings[40]);
				int shotYColumn = shotTable.column_indexOfColumn(strings[10]);
				int shotFlagColumn = shotTable.column_indexOfColumn(strings[0]);

				Table_Abstract receiverTable = app.receiverTable();
				HashMap_Integer receiverIndex = app.receiverIndex();
				int receiverXColumn = receiverTable.column_indexOfColumn(strings[40]);
				int receiverYColumn = receiverTable.column_indexOfColumn(strings[10]);
				int receiverFlagColumn = receiverTable.column_indexOfColumn(strings[18]);

				int maxOffset = 0;
				int minOffset = Integer.MAX_VALUE;
				long traceIndex = 0;
				while (traceIndex < traceTable.rowCount())
				{
					int shotID =
						traceTable.getInt(traceIndex, shotColumn);
					int receiverID =
						traceTable.getInt(traceIndex, receiverColumn);

					if (shotIndex.containsKey(shotID) == false)
					{
						traceIndex++;
						continue;
					}

					if (receiverIndex.containsKey(receiverID) == false)
					{
						traceIndex++;
						continue;
					}

					int shotRow = shotIndex.get(shotID);
					int receiverRow = receiverIndex.get(receiverID);

					double shotX = shotTable.getDouble(shotRow, shotXColumn);
					double shotY = shotTable.getDouble(shotRow, shotYColumn);
					boolean shotFlag = shotTable.getBool(shotRow, shotFlagColumn);

					double receiverX = receiverTable.getDouble(receiverRow, receiverXColumn);
					double receiverY = receiverTable.getDouble(receiverRow, receiverYColumn);
					boolean receiverFlag = receiverTable.getBool(receiverRow, receiverFlagColumn);

					double vxCdp = 0.5 * (shotX + receiverX);
					double vyCdp = 0.5 * (shotY + receiverY);

					double offsetX = receiverX - shotX;
					double offsetY = receiverY - shotY;
					double cmpOffset =
						Math.sqrt(0.001 + offsetX * offsetX + offsetY * offsetY);

					maxOffset = Math.max(maxOffset, (int) cmpOffset);
					minOffset = Math.min(minOffset, (int) cmpOffset);

					boolean usable = shotFlag || receiverFlag;

					rbTraceGrid.setWorldLocation(vxCdp, vyCdp);
					traceTable.putInt(traceIndex, xColumn, rbTraceGrid.inlineIndex);
					traceTable.putInt(traceIndex, yColumn, rbTraceGrid.crosslineIndex);

					if (usable != true)
					{
						try
						{
							binGeometry.setWorldLocation(vxCdp, vyCdp);
							int binRow = binGeometry.row;
							int binCol = binGeometry.column;
							binCounts[binRow][binCol] += 1.0f;
						}
						catch (Exception e)
						{
							if (++outPrtCnt < 10)
								e.printStackTrace();
						}
					}

					// Assign velocity grid index
					if (gridAssignmentsNeeded == true)
					{
						int gridIndex = velGrid.indexOf(vxCdp, vyCdp);
						traceTable.putInt(traceIndex, gridIndexColumn, gridIndex);
					}

					if (traceIndex % 100000 == 0)
					{
						this.progressBar.setValue(
							(int)(traceIndex / 1000));
						this.progressBar.paintImmediately(0, 0, 1200, 25);
					}

					traceIndex++;
				}
				this.progressBar.setValue(0);

				traceTable.saveCurrentSection();

				app.parameters().string_put(strings[25], Integer.toString(maxOffset));
				app.parameters().string_put(strings[4], Integer.toString(minOffset));
				app.saveParameters();

				{
					// Area of one bin in square kilometres, or square miles for feet units
					double surfaceArea =
						(rbTraceGrid.inlineBinSize() / 1000.0) *
						(rbTraceGrid.crosslineBinSize() / 1000.0);
					if (app.units_feet() == true)
						surfaceArea = (rbTraceGrid.inlineBinSize() / 5280.0) * (rbTraceGrid.crosslineBinSize() / 5280.0);
					final String rebinPath = app.projectPath() + "" +
						strings[7];

					BufferedWriter out = null;
					try
					{
						out = new BufferedWriter(new FileWriter(rebinPath));
						out.write(strings[26]);
						out.write(Integer.toString(shotTable.row_count()));
						out.newLine();

						out.write(strings[27]);
						out.write(Integer.toString(receiverTable.row_count()));
						out.newLine();

						out.write(strings[6]);
						out.newLine();

						boolean rowsFound = true;
						for(int fold = 1;
							rowsFound == true;
							++fold)
						{
							int binCount = 0;

							// Count bin count having this fold
							for(int r = 0; r < binCounts.length; ++r)
							{
								for(int c = 0; c < binCounts[r].length; ++c)
								{
									if (binCounts[r][c] > fold - 0.5f)
										++binCount;
								}
							}

							// Output coverage column
							double gather_coverage =
								binCount * surfaceArea;
							out.write(String.format(
								strings[2],
								fold,
								binCount,
								(float) gather_coverage));
							out.newLine();

							if (fold == 1)
							{
								// Store one-fold coverage rounded to three decimals
								int thousandths = (int) (1000.0 * gather_coverage);
								gather_coverage = (double) thousandths / 1000.0;

								app.parameters().string_put(strings[38],
									Double.toString(gather_coverage));
								app.saveParameters();
							}

							rowsFound = (binCount >= 1);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						if (out != null)
						{
							out.flush();
							out.close();
						}
					}
					catch (Exception e)
					{
						ExceptionMonitor.add(e);
					}

					if (showWarningMessage == true)
						JOptionPane.showMessageDialog(
							null,
							strings[29],
							" ",
							JOptionPane.INFORMATION_MESSAGE);

					if (this.callbackRef != null)
						this.callbackRef.get().onFinished(this);

					this.callbackRef = null;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void computeVelocity()
	{
		RefractionSession2[] guard =
			 ExecutionGuard.Registry.sessions();

		try {
			DatabaseConnection conn = RefractionSession2.instance().database();
			Table_Abstract table =
				conn.queryTable(strings[37],
					strings[15],
					Pecos.B);

			System.out.println(strings[23] + table.row_count());

			int groupColumn = table.column_indexOfColumn(strings[12]);
			int stepColumn = table.column_indexOfColumn(strings[9]);
			int xColumn = table.column_indexOfColumn(strings[31]);
			int yColumn = table.column_indexOfColumn(strings[42]);

			double sum_vx = 0.0;
			double sum_vy = 0.0;
			double sum_wt = 1.0e-20;

			for(int r = 0; r < table.row_count(); ++r)
			{
				double vxOffset = table.getDouble(r, xColumn);
				double vyOffset = table.getDouble(r, yColumn);

				double intV = table.getInt(r, groupColumn);
				int intOffset = table.getInt(r, stepColumn);

				int lastR = Math.min(r + 10, table.row_count() - 1);

				for(int rr = r + 1; rr <= lastR; ++rr)
				{
					double irrV = table.getInt(rr, groupColumn);

					if (intV == irrV)
					{
						int intTargetOffset =
							table.getInt(rr, stepColumn);

						int deltaOffset = intTargetOffset - intOffset;

						if (deltaOffset >= 1 && deltaOffset < 10)
						{
							double deltaVX = table.getDouble(rr, xColumn) -
								vxOffset;

							double deltaVY = table.getDouble(rr, yColumn) -
								vyOffset;

							sum_vx += (deltaVX / (intTargetOffset - intOffset));
							sum_vy += (deltaVY / (intTargetOffset - intOffset));
							sum_wt += 1;
						}
					}
				}
			}

			double avg_vx = sum_vx / sum_wt;
			double avg_vy = sum_vy / sum_wt;
			System.out.println(strings[19] + avg_vx);
			System.out.println(strings[21] + avg_vy);
			double avg_vavg = Math.sqrt(avg_vx * avg_vx + avg_vy * avg_vy);
			System.out.println(strings[22] + avg_vavg);

			final double errorBoundVX = 0.2 * Math.abs(avg_vx);
			final double errorBoundVY = 0.2 * Math.abs(avg_vy);

			sum_vx = 0.0;
			sum_vy = 0.0;
			sum_wt = 1.0e-20;
			for(int r = 0; r < table.row_count(); ++r)
			{
				double vxOffset = table.getDouble(r, xColumn);
				double vyOffset = table.getDouble(r, yColumn);

				double intV = table.getInt(r, groupColumn);
				int intOffset = table.getInt(r, stepColumn);

				int lastR = Math.min(r + 10, table.row_count() - 1);

				for(int rr = r + 1; rr <= lastR; ++rr)
				{
					double irrV = table.getInt(rr, groupColumn);

					if (intV == irrV)
					{
						int intTargetOffset =
							table.getInt(rr, stepColumn);

						int deltaOffset = intTargetOffset - intOffset;

						if (deltaOffset >= 1 && deltaOffset < 10)
						{
							double deltaVX = (table.getDouble(rr, xColumn) -
								vxOffset) / (intTargetOffset - intOffset);

							double deltaVY = (table.getDouble(rr, yColumn) -
								vyOffset) / (intTargetOffset - intOffset);

							double errorVX = Math.abs(deltaVX - avg_vx);
							double errorVY = Math.abs(deltaVY - avg_vy);

							if (errorVX < errorBoundVX && errorVY < errorBoundVY)
							{
								sum_vx += deltaVX;
								sum_vy += deltaVY;
								sum_wt += 1;
							}
						}
					}
				}
			}

			avg_vx = sum_vx / sum_wt;
			avg_vy = sum_vy / sum_wt;
			System.out.println(strings[39] + avg_vx);
			System.out.println(strings[33] + avg_vy);

			avg_vavg = Math.sqrt(avg_vx * avg_vx + avg_vy * avg_vy);
			System.out.println(strings[32] + avg_vavg);

			double angle = Math.atan2(avg_vy, avg_vx);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() == this.timer)
			{
				System.out.println(strings[8]);
				++this.timerTicks;

				if (this.timerTicks == 2)
				{
					this.timer.stop();
					System.out.println(strings[30]);
					this.rebinTraces(false);
				}
			}
			else if(e.getSource() == this.velocityButton)
			{
				this.computeVelocity();
			}
			else if(e.getSource() == this.rebuildButton)
			{
				this.rebuildGrid();
			}
			else if(e.getSource() == this.rebinButton)
			{
				this.rebinTraces(true);
				if(this.notifyOnRebin == true) {
					Messenger.broadcast(Messenger.Message.Rebinned, null, null);
				}
			}
			else if(e.getSource() == this.cancelButton)
			{
				if(this.callbackRef != null) this.callbackRef.get().onCancel(this);
			}
		} catch (Exception f) {
			ExceptionMonitor.add(f);
		}
	}

	public static interface Callback {
		public void onFinished(RebinPanel panel);
		public void onCancel(RebinPanel panel);
	}
}
