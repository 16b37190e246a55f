package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.PainterEntry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TraceEventHandler;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;
import com.BrasaLin.Windows.Java2D.Paintables.DataSeriesPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickOverlayPaintable;

public class PickingWidget extends LinearLayoutWidget implements ActionListener,
		GenericObjectListener.Listener,
		ItemListener, Messenger.Listener {
	protected JButton refreshButton;
	protected ArrayList<WeakReference<PickingListener>> listeners = new ArrayList<WeakReference<PickingListener>>();
	protected PlotPanel plot;
	protected PickPlaneEnum plane = PickPlaneEnum.Shot;
	protected JButton reloadButton;
	protected ComboStringListWrapper itemCombo = new ComboStringListWrapper(STRINGS[8]);
	protected ArrayList<String> comboItems = null;
	protected JCheckBox labelCheck = new JCheckBox(STRINGS[31]);
	protected JCheckBox secondaryCheck = new JCheckBox(STRINGS[42]);
	protected JCheckBox previewCheck = new JCheckBox(STRINGS[5]);
	protected JCheckBox enableCheck = new JCheckBox(STRINGS[33]);
	protected JCheckBox pickCheck = new JCheckBox(STRINGS[41]);
	protected JComboBox<String> modeCombo = new JComboBox<String>();
	protected boolean updating = true;
	protected JButton polygonButton;
	protected DataSeriesPaintable shotPaintable = null;
	protected DataSeriesPaintable receiverPaintable = null;
	protected boolean hasBasemap = false;
	protected PointEventHandler binHandler;
	protected TraceEventHandler traceHandler;
	protected PickEventHandler polygonHandler;
	protected DragEventHandler mouseHandler;
	protected ClickEventHandler userHandler = null;
	protected PickOverlayPaintable settings = new PickOverlayPaintable();
	protected Ensemble ensemble = new Ensemble();
	protected ArrayList<PainterEntry> markers = new ArrayList<PainterEntry>();

	public Ensemble getEnsemble() {
		return ensemble;
	}

	public PickingWidget(PickingListener ref) {
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try {
			listeners.add(new WeakReference<PickingListener>(ref));

			LinearLayoutWidget linear = LinearLayoutWidget.horz(0, null);
			linear.addComponent(labelCheck, 0);
			linear.addComponent(secondaryCheck, 0);
			linear.addComponent(enableCheck, 0);
			linear.addComponent(previewCheck, 10);

			enableCheck.setSelected(true);
			enableCheck.addActionListener(this);
			labelCheck.setSelected(true);
			labelCheck.addActionListener(this);
			secondaryCheck.setSelected(true);
			secondaryCheck.addActionListener(this);
			previewCheck.setSelected(true);
			previewCheck.addActionListener(this);

			GridLayoutWidget grid = this.createGridLayoutWidget(0, 0);
			int row = 0;

			refreshButton = grid.createButton(STRINGS[18], this, row, 0);
			grid.addComponent(linear, row, 1, 0.0, 0.0);
			row++;

			reloadButton = grid.createButton(STRINGS[43], this, row, 0);
			grid.addComponent(itemCombo, row, 1, 0.0, 10.0, 1, 2);
			row++;
			itemCombo.listener().addListener(this);

			polygonButton = grid.createButton(STRINGS[29], this, row, 0);
			grid.addComponent(modeCombo, row, 1, 0.0, 10.0, 1, 2);
			row++;
			modeCombo.addItem(STRINGS[24]);
			modeCombo.addItem(STRINGS[27]);
			modeCombo.setSelectedIndex(0);
			modeCombo.addItemListener(this);

			plot = new PlotPanel(true);
			plot.setAxesVisible(false, false);
			plot.setZoomEnabled(true, true);
			pickCheck.setSelected(false);
			pickCheck.addActionListener(this);

			this.addComponent(pickCheck, 0);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			this.addComponent(plot, 10);

			reloadItems();
			refresh(true);
			updateControls();

			Messenger.singleton().addListener(this);

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void setUserHandler(ClickEventHandler ref) {
		try {

			userHandler = ref;

			updateControls();

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void setOverlayEnabled(boolean enabled) {
		try {

			settings.overlayEnabled = enabled;

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	@Override
	public void handleMessenger(Messenger.Message id, Object sender, Object obj) {
		try {

			boolean refresh = false;

			if (id == Messenger.Message.ProjectVersionChanged
				|| id == Messenger.Message.ReceiverKilled
				|| id == Messenger.Message.ShotKilled
				|| id == Messenger.Message.ShotGeometryChanged
				|| id == Messenger.Message.ReceiverGeometryChanged
				|| id == Messenger.Message.ProjectPolygonModified) {
				refresh = true;
			}

			if (refresh) refresh(false);

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void clearPlot() {
		try {

			getPlot().getCanvas().clearPaintables();

		} catch (Exception e) {


		}

	}

	public void repaintPlot() {
		try {

			getPlot().getCanvas().refresh();

		} catch (Exception e) {


		}

	}

	public void addPickingListener(PickingListener ref) {
		try {

			if (ref != null) {

				listeners.add(new WeakReference<PickingListener>(ref));
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	protected DatabaseConnection getDataSource() {

		try {

			return RefractionSession2.getInstance().getDatabase();

		} catch (Exception e) {
			ExceptionMonitor.add(e);

			return null;
		}
	}

	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] decoded = new String[44];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0007';
		int position = -1;
		int salt = 47;
		boolean secondBlock = false;

		while (true) {
			if (dataLength == 0) break;
			String part = data.substring(++position, position + partLength);
			decoded[count++] = decodePart(part, salt);

			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}

			if (secondBlock) break;

			data = "";
			dataLength = "".length();
			partLength = '\u0003';
			position = -1;
			salt = 73;
			secondBlock = true;
		}

		STRINGS = decoded;
	}

	private static String decodePart(String part, int salt) {
		char[] chars = part.toCharArray();

		for (int index = 0; index < chars.length; index++) {
			int key;

			switch (index % 7) {
			case 0:
				key = 58;
				break;
			case 1:
				key = 101;
				break;
			case 2:
				key = 17;
				break;
			case 3:
				key = 70;
				break;
			case 4:
				key = 84;
				break;
			case 5:
				key = 28;
				break;
			default:
				key = 4;
				break;
			}

			chars[index] = (char) (chars[index] ^ (salt ^ key));
		}

		return new String(chars).intern();
	}

	protected DataSeriesPaintable createPickPaintable(String type, String xColumn,
			String yColumn, String itemName) {
		try {

			DataSeriesPaintable paintable = new DataSeriesPaintable();
			String pickColumn = type + STRINGS[7];

			paintable.reset();
			paintable.showPicks = false;

			RefractionSession2 session = RefractionSession2.getInstance();

			boolean pickingColumnExists = false;

			if (type.equalsIgnoreCase(STRINGS[4])) {
				pickingColumnExists = session.shotTable().column_exists(STRINGS[28]);
			}

			if (type.equalsIgnoreCase(STRINGS[1])) {
				pickingColumnExists = session.receiverTable().column_exists(STRINGS[28]);
			}

			String query = "";

			if (itemName != null) {
				if (pickingColumnExists && enableCheck.isSelected()) {
					paintable.showPicks = true;
				} else {
					paintable.showPicks = false;
				}

				if (paintable.showPicks) {
					query = String.format(STRINGS[20],
							STRINGS[34],
							STRINGS[14],
							STRINGS[28],
							STRINGS[30],
							xColumn,
							yColumn,
							itemName,
							pickColumn,
							type);
				} else {
					query = String.format(STRINGS[26],
							STRINGS[22],
							STRINGS[40],
							xColumn,
							yColumn,
							itemName,
							pickColumn,
							type);
				}

				Table_Abstract table = getDataSource().loadTable(type, query, Pecos.B);

				paintable.setTable(table);
				paintable.setValueColumn(itemName);
				paintable.colored = true;
				paintable.symbol = Java2D_PointSymbol.FilledSquare;
				paintable.previewEnabled = previewCheck.isSelected();

				paintable.setXColumn(xColumn);
				paintable.setYColumn(yColumn);
			} else {
				query = String.format(STRINGS[10],
						xColumn,
						yColumn,
						pickColumn,
						type);

				Table_Abstract table = getDataSource().loadTable(type, query, Pecos.B);

				paintable.setTable(table);
				paintable.colored = false;
				paintable.color = Color.LIGHT_GRAY;
				paintable.symbol = Java2D_PointSymbol.Plus;
				paintable.previewEnabled = false;

				paintable.setXColumn(xColumn);
				paintable.setYColumn(yColumn);
			}

			return paintable;

		} catch (Exception e) {
			ExceptionMonitor.add(e);

			return null;
		}
	}

	public void setPickLocation(int x, int y) {
		try {

			settings.pickY = y;
			settings.pickX = x;

			plot.repaint();

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void setEnsemble(Ensemble ref) {
		try {

			if (mouseHandler != null
					&& mouseHandler.active
					&& mouseHandler.dragging) {
				return;
			}

			settings.ensemble = ref;
			plot.repaint();

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public PlotPanel getPlot() {
		return plot;
	}

	public void onComboChanged() {
		try {

			if (comboItems == null) return;

			String selection = itemCombo.getSelectedString();
			boolean refresh = false;

			if (selection.equalsIgnoreCase(STRINGS[39])) {
				refresh = true;
			} else if (selection.equalsIgnoreCase(STRINGS[35])) {
				refresh = true;
			} else if (selection.startsWith(STRINGS[12])) {
				refresh = true;
			} else if (selection.startsWith(STRINGS[13])) {
				refresh = true;
			}

			if (refresh) refresh(false);

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void clearMarkers() {

		markers.clear();
	}

	public void addMarker(Painter painter, int layer) {
		try {

			if (painter == null) return;
			PainterEntry marker = new PainterEntry();

			marker.painter = painter;
			marker.layer = layer;
			markers.add(marker);

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void setLabelsVisible(boolean enabled) {
		try {

			settings.labelsVisible = enabled;

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void refresh(boolean append) {
		try {

			settings.pickY = -9999;
			settings.pickX = -9999;
			if (!append) getPlot().getCanvas().clearPaintables();

			PlotCanvas canvas = plot.getCanvas();

			canvas.clearPaintables();

			for (PainterEntry entry : markers) {
				canvas.addPaintable(entry.painter, entry.layer);
			}

			String xColumn = STRINGS[0];
			String yColumn = STRINGS[9];
			String itemName = STRINGS[23];
			if (comboItems != null) itemName = itemCombo.getSelectedString();

			settings.xColumn = xColumn;
			settings.yColumn = yColumn;

			hasBasemap = (xColumn.equalsIgnoreCase(STRINGS[25])
					&& yColumn.equalsIgnoreCase(STRINGS[16]));

			if (hasBasemap) {
				AreaFilter filter = RefractionSession2.getInstance().getAreaFilter();

				if (filter.isDefined()) {
					canvas.addPaintable(filter, -9999);
				}
			}

			receiverPaintable = null;
			shotPaintable = null;

			if (plane == PickPlaneEnum.Sparse) {
				shotPaintable = createPickPaintable(STRINGS[4], xColumn, yColumn, null);
				canvas.addPaintable(shotPaintable, -9999);

				receiverPaintable = createPickPaintable(STRINGS[1], xColumn, yColumn, null);
				canvas.addPaintable(receiverPaintable, -9999);

				SparseCmpGatherManager gatherManager = RefractionSession2.getInstance().getSparseCmpGatherManager();

				if (gatherManager.size() > 0) {
					GatherPaintable paintable = new GatherPaintable(gatherManager);
					canvas.addPaintable(paintable, -9999);
				}

			}

			if (plane == PickPlaneEnum.Bin) {
				shotPaintable = createPickPaintable(STRINGS[4], xColumn, yColumn, itemName);
				canvas.addPaintable(shotPaintable, -9999);

				receiverPaintable = createPickPaintable(STRINGS[1], xColumn, yColumn, itemName);
				canvas.addPaintable(receiverPaintable, -9999);
			}

			if (plane == PickPlaneEnum.Shot) {
				if (hasBasemap && secondaryCheck.isSelected()) {
					receiverPaintable = createPickPaintable(STRINGS[1], xColumn, yColumn, null);
					canvas.addPaintable(receiverPaintable, -9999);
				}

				shotPaintable = createPickPaintable(STRINGS[4], xColumn, yColumn, itemName);
				canvas.addPaintable(shotPaintable, -9999);
			}

			if (plane == PickPlaneEnum.Receiver) {
				if (hasBasemap && secondaryCheck.isSelected()) {
					shotPaintable = createPickPaintable(STRINGS[4], xColumn, yColumn, null);
					canvas.addPaintable(shotPaintable, -9999);
				}

				receiverPaintable = createPickPaintable(STRINGS[1], xColumn, yColumn, itemName);
				canvas.addPaintable(receiverPaintable, -9999);
			}

			if (plane == PickPlaneEnum.Offset) {
				shotPaintable = createPickPaintable(STRINGS[4], xColumn, yColumn, itemName);
				canvas.addPaintable(shotPaintable, -9999);

				receiverPaintable = createPickPaintable(STRINGS[1], xColumn, yColumn, itemName);
				canvas.addPaintable(receiverPaintable, -9999);
			}


			settings.plane = plane;

			canvas.addPaintable(settings, -9999);

			if (hasBasemap) {
				canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Basemap);
			} else {
				canvas.getAxisOrientation().setFlipMode(AxisOrientation.FlipMode.Normal);
			}

			plot.setXLabel(xColumn);
			plot.setYLabel(yColumn);
			plot.setTitle(itemName);

			canvas.resetView();

			updateControls();
		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

		try {
			getPlot().getCanvas().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	protected void updateControls() {
		try {

			PlotCanvas canvas = plot.getCanvas();

			canvas.clearEventHandlers();
			canvas.clearSelection();

			if (userHandler != null) canvas.addEventHandler(userHandler);

			if (mouseHandler == null) {
				mouseHandler = new DragEventHandler();
				mouseHandler.addListener(this);
			}

			if (traceHandler == null) {
				traceHandler = new TraceEventHandler(canvas);
				traceHandler.addListener(this);
			}

			traceHandler.pickingEnabled = pickCheck.isSelected();

			if (binHandler == null) {
				binHandler = new PointEventHandler(1);
				binHandler.addListener(this);
			}

			if (modeCombo.getSelectedIndex() == 2) {
				mouseHandler.active = false;

				if (plane == PickPlaneEnum.Shot) {
					mouseHandler.attach(settings.ensemble, STRINGS[4]);
				}

				if (plane == PickPlaneEnum.Receiver) {
					mouseHandler.attach(settings.ensemble, STRINGS[1]);
				}

				if (mouseHandler.active) {
					canvas.addEventHandler(mouseHandler);
				} else {
					System.err.println(STRINGS[37]);
				}
			} else if (modeCombo.getSelectedIndex() == 0) {
				if (plane == PickPlaneEnum.Bin || plane == PickPlaneEnum.Sparse) {
					canvas.addEventHandler(binHandler);
				} else if (plane == PickPlaneEnum.Receiver) {
					canvas.addEventHandler(traceHandler);
					traceHandler.paintable = receiverPaintable;
				} else if (plane == PickPlaneEnum.Shot) {
					canvas.addEventHandler(traceHandler);
					traceHandler.paintable = shotPaintable;
				}
			} else if (modeCombo.getSelectedIndex() == 1) {

				if (polygonHandler == null) {
					polygonHandler = new PickEventHandler();
					polygonHandler.addListener(this);
					polygonHandler.polygonMode = true;
				}

				canvas.addEventHandler(polygonHandler);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void reloadItems() {
		try {

			comboItems = null;

			if (plane == PickPlaneEnum.Shot) {
				comboItems = getDataSource().getColumnNames(STRINGS[19]);
			}

			if (plane == PickPlaneEnum.Receiver) {
				comboItems = getDataSource().getColumnNames(STRINGS[32]);
			}

			if (plane == PickPlaneEnum.Bin) {
				comboItems = getDataSource().getCommonColumnNames(STRINGS[1], STRINGS[4]);
			}

			if (plane == PickPlaneEnum.Sparse) {
				comboItems = getDataSource().getCommonColumnNames(STRINGS[1], STRINGS[4]);
			}

			if (plane == PickPlaneEnum.Offset) {
				comboItems = getDataSource().getCommonColumnNames(STRINGS[1], STRINGS[4]);
			}


			itemCombo.removeAllItems();
			itemCombo.setEnabled(comboItems != null);

			if (comboItems != null) {
				itemCombo.setStringArray(comboItems);

			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public void setPlane(PickPlaneEnum which) {
		try {

			plane = which;

			int index = 0;

			updating = true;

			index = modeCombo.getSelectedIndex();

			modeCombo.removeAllItems();

			if (plane == PickPlaneEnum.Shot) {
				modeCombo.addItem(STRINGS[38]);
			}

			if (plane == PickPlaneEnum.Receiver) {
				modeCombo.addItem(STRINGS[11]);
			}

			if (plane == PickPlaneEnum.Bin) {
				modeCombo.addItem(STRINGS[6]);
			}

			if (plane == PickPlaneEnum.Sparse) {
				modeCombo.addItem(STRINGS[3]);
			}

			if (plane == PickPlaneEnum.Shot) {
				secondaryCheck.setText(STRINGS[36]);
			}

			if (plane == PickPlaneEnum.Receiver) {
				secondaryCheck.setText(STRINGS[17]);
			}

			secondaryCheck.setVisible(plane != PickPlaneEnum.Bin);

			modeCombo.addItem(STRINGS[2]);

			if (plane == PickPlaneEnum.Shot) {
				modeCombo.addItem(STRINGS[15]);
			}

			if (plane == PickPlaneEnum.Receiver) {
				modeCombo.addItem(STRINGS[21]);
			}

			if (index < modeCombo.getItemCount()) modeCombo.setSelectedIndex(index);

			updating = false;

			reloadItems();
			refresh(true);
			updateControls();

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}
	}

	protected JComponent createContentPanel() {
		try {

			LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			return linear;

		} catch (Exception e) {
			ExceptionMonitor.add(e);

			return null;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {

			if (e.getSource() == modeCombo) {
				if (!updating) updateControls();
			}

		} catch (Exception e1) {
			ExceptionMonitor.add(e1);

		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			RefractionSession2 session = RefractionSession2.getInstance();

			if (e.getSource() == secondaryCheck
					|| e.getSource() == previewCheck
					|| e.getSource() == enableCheck) {
				refresh(false);
			} else if (e.getSource() == pickCheck) {
				updateControls();
			} else if (e.getSource() == labelCheck) {
				settings.annotationsVisible = labelCheck.isSelected();

				plot.repaint();
			} else if (e.getSource() == reloadButton) {
				reloadItems();
			} else if (e.getSource() == refreshButton) {
				refresh(false);
			} else if (polygonButton == e.getSource()) {
				session.getAreaFilter().clear();
				session.saveAreaFilter();

				Messenger.broadcast(
						Messenger.Message.ProjectPolygonModified, this, this);
			}

		} catch (Exception e1) {
			ExceptionMonitor.add(e1);

		}

	}

	public int getBinIndexX() {
		return binHandler.pixelX;
	}

	public int getBinIndexY() {
		return binHandler.pixelY;
	}

	public double getBinWorldX() {
		return binHandler.worldX;
	}

	public double getBinWorldY() {
		return binHandler.worldY;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object obj) {
		try {

			if (sender == itemCombo) {
				refresh(false);
			} else {
				RefractionSession2 session = RefractionSession2.getInstance();

				if (sender == mouseHandler && mouseHandler.dragging) {
					for (WeakReference<PickingListener> r : listeners) {
						PickingListener ref = r.get();

						if (ref != null) {
							if (plane == PickPlaneEnum.Shot) {
								ref.shotMoving(
										mouseHandler.worldX, mouseHandler.worldY);
							} else if (plane == PickPlaneEnum.Receiver) {
								ref.receiverMoving(
										mouseHandler.worldX, mouseHandler.worldY);
							}
						}
					}
				} else if (sender == mouseHandler && mouseHandler.released) {
					modeCombo.setSelectedIndex(0);

					for (WeakReference<PickingListener> r : listeners) {
						PickingListener ref = r.get();

						if (ref != null) {
							if (plane == PickPlaneEnum.Shot) {
								ref.shotMoved(
										mouseHandler.worldX, mouseHandler.worldY);
							} else if (plane == PickPlaneEnum.Receiver) {
								ref.receiverMoved(
										mouseHandler.worldX, mouseHandler.worldY);
							}
						}
					}
				} else if (sender == polygonHandler) {
					if (polygonHandler.cancelled) return;

					if (!polygonHandler.finished) return;

					int count = polygonHandler.getPointCount();

					if (polygonHandler.getPointCount() < 3) return;

					AreaFilter filter = RefractionSession2.getInstance().getAreaFilter();

					filter.xPoints = new double[count];
					filter.yPoints = new double[count];

					for (int i = 0; i < count; i++) {
						filter.xPoints[i] = polygonHandler.getX(i);

						filter.yPoints[i] = polygonHandler.getY(i);

					}

					RefractionSession2.getInstance().saveAreaFilter();

					Messenger.broadcast(Messenger.Message.ProjectPolygonModified, sender, null);
				} else if (sender == traceHandler
						&& plane == PickPlaneEnum.Receiver) {
					int index = traceHandler.selectedIndex;

					if (index < 0) return;

					for (WeakReference<PickingListener> r : this.listeners) {
						PickingListener ref = r.get();

						if (ref != null) {
							if (traceHandler.traceIndex < 0) {
								ref.receiverSelected(index);
							}
						}
					}
				} else if (sender == traceHandler
						&& plane == PickPlaneEnum.Shot) {
					int index = traceHandler.selectedIndex;

					if (index < 0) return;

					for (WeakReference<PickingListener> r : this.listeners) {
						PickingListener ref = r.get();

						if (ref != null) {
							if (traceHandler.traceIndex >= 0) {
								ref.shotTraceSelected(index, traceHandler.traceIndex);
							} else {
								ref.shotSelected(index);
							}
						}
					}
				} else if (sender == binHandler) {
					double x = binHandler.worldX;
					double y = binHandler.worldY;

					if (plane == PickPlaneEnum.Bin
							&& hasBasemap && session.hasBin2DGrid()) {
						int index = session.getBin2DGrid().indexOf(x, y);

						// a broadcast selection reaches the listeners through the messenger
						if (binHandler.broadcastSelection) {
							Messenger.broadcastBin2DSelected(this, index);
						} else {
							for (WeakReference<PickingListener> r : listeners) {
								PickingListener ref = r.get();

								if (ref != null) {
									ref.bin2DSelected(index);
								}
							}
						}
					}

					if (plane == PickPlaneEnum.Sparse && hasBasemap && session.hasBin3DGrid()) {
						RefractionSession2 session2 = RefractionSession2.getInstance();
						SparseCmpGatherManager gm = RefractionSession2.getInstance().getSparseCmpGatherManager();

						gm.selectNearestCMP(x, y, ensemble);

						session2.getSeismicData().traceTable().fillEnsembleHeaders(ensemble);
						session2.fillEnsembleTraces(ensemble, true, true);
						session2.updateEnsemble(ensemble);

						for (WeakReference<PickingListener> r : listeners) {
							PickingListener ref = r.get();

							if (ref != null) {
								ref.ensembleSelected(ensemble);
							}
						}
					}

					if (plane == PickPlaneEnum.Bin && hasBasemap && session.hasBin3DGrid()) {
						session.getBin3DGrid().setWorldLocation(x, y);

						int binIndexX = session.getBin3DGrid().inlineIndex;
						int binIndexY = session.getBin3DGrid().crosslineIndex;

						if (binHandler.broadcastSelection) {
							Messenger.broadcastBin3DSelected(this, binIndexX, binIndexY);
						} else {
							for (WeakReference<PickingListener> r : listeners) {
								PickingListener ref = r.get();

								if (ref != null) {
									ref.bin3DSelected(binIndexX, binIndexY);
								}
							}
						}
					}

					if (plane == PickPlaneEnum.Shot) {
						int bin = shotPaintable.indexAt(
								binHandler.pixelX, binHandler.pixelY);

						if (bin < 0) return;

						if (binHandler.broadcastSelection) {
							Messenger.broadcastShotSelected(this, bin);
						} else {
							for (WeakReference<PickingListener> r : this.listeners) {
								PickingListener ref = r.get();

								if (ref != null) {
									ref.shotSelected(bin);
								}
							}
						}
					}

					if (plane == PickPlaneEnum.Receiver) {
						int bin = receiverPaintable.indexAt(binHandler.pixelX,
								binHandler.pixelY);

						if (bin < 0) return;

						if (binHandler.broadcastSelection) {
							Messenger.broadcastReceiverSelected(this, bin);
						} else {
							for (WeakReference<PickingListener> r : this.listeners) {
								PickingListener ref = r.get();

								if (ref != null) {
									ref.receiverSelected(bin);
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	}

	public interface PickingListener {
		void ensembleSelected(Ensemble ensemble);

		void bin2DSelected(int index);

		void bin3DSelected(int binX, int binY);

		void shotSelected(int index);

		void shotTraceSelected(int shotIndex, int traceIndex);

		void shotMoving(double x, double y);

		void shotMoved(double x, double y);

		void receiverSelected(int index);

		void receiverMoving(double x, double y);

		void receiverMoved(double x, double y);
	}

}
