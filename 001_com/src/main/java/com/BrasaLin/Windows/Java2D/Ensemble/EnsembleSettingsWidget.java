package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ColorButtonStyle;
import com.BrasaLin.Tools.IconCatalog;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Shared.FormBuilder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Reusable Swing settings panel.
 *
 * <p>Provides controls for line and marker visibility and color, line widths, auto-scaling, grid display, smoothing,
 * a mode choice and a count. The panel supports data binding via {@link FormBuilder}.</p>
 *
 */
public class EnsembleSettingsWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	//region Variables

	// Line/marker controls
	protected JCheckBox lineVisibleCheck;
	protected JButton lineColorButton;
	protected Color lineColor = Color.BLACK;
	protected JCheckBox markerVisibleCheck;
	protected JButton markerColorButton;
	protected Color markerColor = Color.RED;
	protected JCheckBox gridCheck;
	protected JCheckBox autoScaleCheck;
	protected JTextField lowerWidthField;
	protected JTextField upperWidthField;
	protected GenericObjectListener changeListener = new GenericObjectListener();
	protected JCheckBox smoothCheck;
	protected JRadioButton modeRadio;
	protected JRadioButton altModeRadio;
	protected ButtonGroup modeGroup;
	protected JTextField countField;
	protected FormBuilder binder = new FormBuilder();
	//endregion

	//region Properties
	public GenericObjectListener getChangeListener() {
		return changeListener;
	}
	//endregion

	//region Constructor


	public void setRangeText(double lower, double upper) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			lowerWidthField.setText(Double.toString(lower));
			upperWidthField.setText(Double.toString(upper));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}

	/**
	 * Constructs the settings panel.
	 *
	 * @param title When {@code null}, a stretch is appended below the controls.
	 */
	public EnsembleSettingsWidget(String title) {
		super(LinearLayoutWidget.Direction.Vertical, 0, labels[8]);

		// Initialize variables
		lineVisibleCheck = new JCheckBox(labels[12]);
		markerVisibleCheck = new JCheckBox(labels[5]);
		gridCheck = new JCheckBox(labels[2]);
		autoScaleCheck = new JCheckBox(labels[19]);
		lowerWidthField = new JTextField("");
		upperWidthField = new JTextField("");
		smoothCheck = new JCheckBox(labels[24]);
		modeRadio = new JRadioButton(labels[10]);
		altModeRadio = new JRadioButton(labels[25]);
		modeGroup = new ButtonGroup();
		countField = new JTextField("");

		try {
			// Line and marker visibility row
			LinearLayoutWidget lineRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			lineRow.addComponent(lineVisibleCheck, 0);
			lineVisibleCheck.setSelected(true);
			lineVisibleCheck.addActionListener(this);
			lineColorButton = IconCatalog.addButtonTo(lineRow, ColorButtonStyle.Color, labels[7], this);

			lineRow.addStretch(10);
			lineRow.addComponent(markerVisibleCheck, 0);
			markerVisibleCheck.setSelected(false);
			markerVisibleCheck.addActionListener(this);
			markerColorButton = IconCatalog.addButtonTo(lineRow, ColorButtonStyle.Color, labels[16], this);

			// Range row
			LinearLayoutWidget rangeRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			rangeRow.addComponent(new JLabel(labels[17]), 0);
			rangeRow.addComponent(lowerWidthField, 10);
			rangeRow.addComponent(new JLabel(labels[4]), 0);
			rangeRow.addComponent(upperWidthField, 10);

			rangeRow.addComponent(autoScaleCheck, 0);
			upperWidthField.addActionListener(this);
			lowerWidthField.addActionListener(this);
			autoScaleCheck.addActionListener(this);
			autoScaleCheck.setSelected(true);

			// Grid
			this.addComponent(gridCheck, 0);
			gridCheck.addActionListener(this);
			gridCheck.setSelected(true);

			// Smooth
			this.addComponent(smoothCheck, 0);
			smoothCheck.addActionListener(this);
			smoothCheck.setSelected(false);

			// Mode (vertical layout within the group)
			LinearLayoutWidget modeGroupPanel = createVertical(0, labels[15], 0);
			try {
				modeGroupPanel.addComponent(modeRadio, 0);
				modeGroupPanel.addComponent(altModeRadio, 0);
				modeRadio.addActionListener(this);
				modeGroup.add(modeRadio);
				altModeRadio.addActionListener(this);
				modeGroup.add(altModeRadio);
				modeRadio.setSelected(true);

				modeGroupPanel.addHorzPair(new JLabel(labels[26]), 0, countField, 10);
				countField.addActionListener(this);
				countField.setEnabled(altModeRadio.isSelected());

				// Push everything to the top
				if (title == null) {
					this.addStretch(10);
				}
			} catch (Exception ex) {
				throw checked(ex);
			}

			// Change the font sizes
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// Bind values
			this.binder.bind(labels[18], this.gridCheck, true);
			this.binder.bind(labels[23], this.markerVisibleCheck, false);
			this.binder.bind(labels[6], this.lineVisibleCheck, true);
			this.binder.bind(labels[3], this.autoScaleCheck, true);
			this.binder.bind(labels[11], this.smoothCheck, false);
			this.binder.bind(labels[20], this.countField, "");
			this.binder.bind(labels[14], this.lowerWidthField, labels[9]);
			this.binder.bind(labels[1], this.upperWidthField, labels[22]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	//endregion

	//region Events
	public void handleGenericObjectListener(Object sender, Object eventArgs) {
	}
	//endregion

	//region Public Methods

	/**
	 * Sets whether the grid is checked.
	 *
	 * @param value Whether the grid is checked.
	 */
	public void setGridChecked(boolean value) {
		try {
			this.gridCheck.setSelected(value);
		} catch (Exception ex) {
			ExceptionMonitor.add((ex));
		}
	}

	/**
	 * Loads settings from the specified parameter tree.
	 *
	 * @param parameters Parameters.
	 */
	public void loadSettings(ParameterTree parameters) {
		try {
			this.binder.load(parameters.ParameterTree_get(labels[21]));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/** Writes the settings back into the parameter tree loadSettings read. */
	public void storeParameters() {
		this.binder.store();
	}

	/**
	 * Reset the bindings.
	 */
	public void resetBindings() {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			this.binder.reset();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}

	/**
	 * Selects the alternate mode and enables the count field.
	 */
	public void selectAltMode() {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			this.altModeRadio.setSelected(true);
			this.countField.setEnabled(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}

	/**
	 * Sets the line visibility flags.
	 *
	 * @param markerVisible Whether markers are visible.
	 * @param solidLineVisible Whether the solid line is visible.
	 */
	public void setLineFlags(boolean markerVisible, boolean solidLineVisible) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		this.markerVisibleCheck.setSelected(markerVisible);
		this.lineVisibleCheck.setSelected(solidLineVisible);
		// </editor-fold>
	}

	/**
	 * Sets whether the autoscale setting is checked.
	 *
	 * @param value Whether the setting is checked.
	 */
	public void setAutoScaleChecked(boolean value) {
		try {
			this.autoScaleCheck.setSelected(value);
		} catch (Exception ex) {
			ExceptionMonitor.add((ex));
		}
	}

	/**
	 * Copies the current settings into the specified paintable.
	 *
	 * @param instance Paintable.
	 */
	public void applySettings(Paintable instance) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			instance.autoScale = this.autoScaleCheck.isSelected();
			instance.upperWidth = (float) Tools_Widget.extractDouble(this.upperWidthField, 1.2d, 1.0d, 20.0d);
			instance.lowerWidth = (float) Tools_Widget.extractDouble(this.lowerWidthField, 1.2d, 0.5d, 20.0d);
			instance.gridVisible = this.gridCheck.isSelected();
			instance.lineVisible = this.lineVisibleCheck.isSelected();
			instance.lineColor = this.lineColor;
			instance.markerVisible = this.markerVisibleCheck.isSelected();
			instance.markerColor = this.markerColor;
			instance.smooth = this.smoothCheck.isSelected();
			instance.primaryMode = this.modeRadio.isSelected();
			instance.count = Tools_Widget.extractInteger(this.countField, 5, 2, 20);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}

	/**
	 * Sets the line color and marker color.
	 *
	 * @param lineColorIn Line color.
	 * @param markerColorIn Marker color.
	 */
	public void setColors(Color lineColorIn, Color markerColorIn) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			this.markerColor = markerColorIn;
			this.lineColor = lineColorIn;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}
	//endregion

	//region ActionListener

	/**
	 * Called when a control fires an action.
	 *
	 * @param e The event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// <editor-fold defaultstate="collapsed" desc="Code">
		try {
			if (e.getSource() == this.markerColorButton) {
				Color color = JColorChooser.showDialog(this, labels[13], markerColor);
				if (color == null) {
					return;
				}

				markerColor = color;
			}
			if (e.getSource() == this.lineColorButton) {
				Color color = JColorChooser.showDialog(this, labels[0], lineColor);
				if (color == null) {
					return;
				}

				lineColor = color;
			}

			// The count field is only editable in the alternate mode
			this.countField.setEnabled(this.altModeRadio.isSelected());

			this.changeListener.broadcast(this, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// </editor-fold>
	}
	//endregion

	//region String Decryption
	private static String[] labels = new String[27];

	static {
		String[] buffer = new String[27];
		int index = 0;
		String raw = "";
		int rawLength = raw.length();
		char segmentLength = 21;
		int position = -1;
		decode:
		while (!raw.isEmpty()) {
			// First block is decoded with key 86, the second with key 3
			int key = 86;
			position++;
			String segment = raw.substring(position, position + segmentLength);
			int status = -1;
			while (true) {
				char[] charArray = segment.toCharArray();
				for (int x = 0; x < charArray.length; x++) {
					int mask;
					switch (x % 7) {
						case 0:
							mask = 56;
							break;
						case 1:
							mask = 108;
							break;
						case 2:
							mask = 120;
							break;
						case 3:
							mask = 21;
							break;
						case 4:
							mask = 16;
							break;
						case 5:
							mask = 29;
							break;
						default:
							mask = 66;
							break;
					}
					charArray[x] = (char) (charArray[x] ^ (key ^ mask));
				}

				String decoded = new String(charArray).intern();

				switch (status) {
					case 0:
						buffer[index++] = decoded;
						if ((position += segmentLength) < rawLength) {
							segmentLength = raw.charAt(position);
							break;
						}
						labels = buffer;
						break decode;
					default:
						buffer[index++] = decoded;
						if ((position += segmentLength) < rawLength) {
							segmentLength = raw.charAt(position);
							continue decode;
						}
						raw = "";
						rawLength = raw.length();
						segmentLength = '!';
						position = -1;
						break;
				}
				key = 3;
				position++;
				segment = raw.substring(position, position + segmentLength);
				status = 0;
			}
		}
	}
	//endregion

	static private Exception checked(Exception e) {
		return e;
	}
}
