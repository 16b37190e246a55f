package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Interpolator;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  Synthetic trace worker makes traces consisting of random noise and
 *   one damped wavelet per layer.
 */
public class SyntheticTraceWorker2 extends EnsembleWorker_Base implements ActionListener {
	/**
	 * Holds the last ensemble passed to work().
	 */
	protected Ensemble ensemble = null;

	// GUI definition
	protected LinearLayoutWidget editorLayout = null;
	protected ArrayList<JTextField> speedFields;
	protected ArrayList<JTextField> thicknessFields;
	protected ArrayList<JTextField> anisotropyFields;
	protected ArrayList<JTextField> angleFields;
	protected ArrayList<JTextField> extraFields;
	protected JTextField frequencyField;
	protected static final int layerCount = 5;

	// helper classes
	protected Interpolator signalMath = new Interpolator();

	private static String[] strings = new String[19];

	static {
		String[] decoded = new String[19];
		int count = 0;

		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		int key = 18;
		boolean secondBlock = false;

		while (!packed.isEmpty()) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 27;
						break;
					case 1:
						mask = 3;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 111;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondBlock) {
				strings = decoded;
				break;
			}
			// switch to the second block, which uses another key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0005';
			pos = -1;
			key = 10;
			secondBlock = true;
		}
	}

	public SyntheticTraceWorker2() {
		try {
			displayName = strings[18];
			baseName = strings[15];
			description = strings[10];
			enabled = true;
			acceptsInput = false;
			multipleInputs = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Returns a unique ID valid for this worker subclass type.
	 *
	 * @return Unique ID.  May not be null.
	 */
	@Override
	public String uniqueID() { return strings[2]; }

	/* called when an action happens
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			storeParameters(true);
		} catch (Exception pex) {
			ExceptionMonitor.add(pex);
		}
	}

	/**
	 * Asks worker to examine current editor widget and store current parameters to the parameter tree.
	 *
	 */
	@Override
	public void getParametersFromWidget() {
		try {
			storeParameters(false);
		} catch (Exception pex) {
			ExceptionMonitor.add(pex);
		}
	}

	public void storeParameters(boolean isAction) {
        String state = SetupSettings.currentState();
		try {
			if (editorLayout == null)
				return;
			// get + modify parameters according to current settings
            parameters.double_put(strings[1], Tools_Widget.extractDouble(frequencyField, 3000.0, 1000.0, 6000.0));
			double speed, thickness, anisotropy, angle, extra, lastSpeed = 500.0;

			int k = 0;
			do {
				if (k >= layerCount)
					break;

				// velocity, bounded above the previous layer's
				speed = Tools_Widget.extractDouble(speedFields.get(k), lastSpeed + 100.0, lastSpeed + 10.0, lastSpeed + 5000.0);
				lastSpeed = speed;
				// thicknesses
				thickness = Tools_Widget.extractDouble(thicknessFields.get(k), 400.0, 10.0, 5000.0);
				// anisotropy
				anisotropy = Tools_Widget.extractDouble(anisotropyFields.get(k), 0.0, -2.0, 2.0);
				// ang
				angle = Tools_Widget.extractDouble(angleFields.get(k), 0.0, -360.0, 360.0);

				extra = Tools_Widget.extractDouble(extraFields.get(k), 0.0, 0.0, 20.0);

				// each value under its own key: the n-th of layer k (speed first, extra last) under n * layerCount + k
				parameters.double_put( Integer.toString(k), speed);
                parameters.double_put( Integer.toString(layerCount + k), thickness);
                parameters.double_put( Integer.toString(2 * layerCount + k), anisotropy);
                parameters.double_put( Integer.toString(3 * layerCount + k), angle);
                parameters.double_put( Integer.toString(4 * layerCount + k), extra);

				k++;
				if (state != null)
					return;
			} while (true);

			// notify listeners when triggered by an action
			if (isAction)
				broadcast(this, strings[5]);
		} catch (Exception pex) {
			ExceptionMonitor.add(pex);
		}
	}

	/**
	 * Returns true if the worker has a graphical UI window for the
	 * editorWidget() method.
	 *
	 * @return If the worker has a graphical UI window.
	 */
	@Override
	public boolean hasEditorWidget() { return true; }

	/**
	 * Returns the editor panel, building it on first use.
	 *
	 * @return The editor panel
	 * @exception Exception Thrown on Internal error
	 */
	@Override
	public JComponent editorWidget( ) throws Exception {
        String state = SetupSettings.currentState();
		try {
			if (editorLayout == null) {
				editorLayout = LinearLayoutWidget.vert(3, null);

                double frequency = parameters.double_get( strings[16], 3000.0);
				frequencyField = new JTextField(Double.toString(frequency));
				frequencyField.addActionListener(this);
                editorLayout.addHorzPair(new JLabel(strings[11]), 0, frequencyField, 10);

				speedFields = new ArrayList<JTextField>();
				thicknessFields = new ArrayList<JTextField>();
				anisotropyFields = new ArrayList<JTextField>();
				angleFields = new ArrayList<JTextField>();
				extraFields = new ArrayList<JTextField>();

				int k = 0;
				do {
					if (k >= layerCount)
						break;

					double defaultSpeed = 5000 + 500 * k;
					double defaultThick = 500 + 300 * k;

					double lastVel = this.parameters.double_get( Integer.toString(k), defaultSpeed);
					double lastThk = this.parameters.double_get( Integer.toString(layerCount + k), defaultThick);

                    speedFields.add(new JTextField(Double.toString(lastVel)));
					thicknessFields.add(new JTextField(Double.toString(lastThk)));
					anisotropyFields.add(new JTextField(0));
					angleFields.add(new JTextField(0));
					extraFields.add(new JTextField(0));

					k++;
					if (state != null)
						return editorLayout;
				} while (true);

				// create the grid of text fields
				GridLayoutWidget gridLayoutWidget = editorLayout.createGridLayoutWidget(0,null,0);
				int i = 0;
				gridLayoutWidget.addSimple(i++,
                        new JLabel(strings[9]),
                        new JLabel(strings[3]),
                        new JLabel(strings[4]),
						new JLabel(strings[12]),
						new JLabel(strings[7])
				);

				k = 0;
				do {
					if (k >= layerCount) {
						editorLayout.addStretch(10);
						Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
						break;
					}

					speedFields.get(k).addActionListener(this);
					thicknessFields.get(k).addActionListener(this);
					anisotropyFields.get(k).addActionListener(this);
                    angleFields.get(k).addActionListener(this);
                    extraFields.get(k).addActionListener(this);

					gridLayoutWidget.addSimple(i++,
							speedFields.get(k),
							thicknessFields.get(k),
							anisotropyFields.get(k),
                            angleFields.get(k),
                            extraFields.get(k)
					);

					k++;
				} while (state == null);

				getParametersFromWidget();
			}
		} catch (Exception pex) {
			ExceptionMonitor.add(pex);
			throw pex;
		}
		return editorLayout;
	}

	protected double moveoutTime(double t0, double offset, double velocity, double anisotropy) {
        String state = SetupSettings.currentState();
		double scaledSquare = 0.000001D * t0 * t0;
		double offsetSquare = offset * offset;
		double velocitySquare = velocity * velocity;
		double twiceAnisotropy = 2D * anisotropy;
		double correction = twiceAnisotropy * offsetSquare * offsetSquare;
		double denominator = 1.0E-20D + scaledSquare * velocitySquare + (1.0D + twiceAnisotropy) * offsetSquare;
		double timeSquare = scaledSquare + (offsetSquare - correction / denominator) / velocitySquare;
		if (timeSquare > 0.0D) {
			double result = 1000D * Math.sqrt(timeSquare);
			return result;
		} else {
            if (RefractionSession2.current( ) == null)
                SetupSettings.report( "");
			return 0.0D;
		}
	}
	/**
	 * Called to perform work on the entire ensemble.
	 *
	 * @param ensemble Ensemble to work on
	 * @throws Exception on error
	 */
	protected void work(Ensemble ensemble) throws Exception {
        String state = SetupSettings.currentState();
		try {
			// keep a copy of current dataset for output()
			this.ensemble = ensemble;
			if (ensemble.traceCount() < 1)
				return;

			// read current param
			storeParameters(false);
            double freq = parameters.double_get( strings[16], 3000.0);
			double sampleRate = 4.0;
			int nsamp = (int) ((freq / sampleRate) + 0.5);
			float smpWork[] = new float[nsamp];
			Random random = new Random();

            // locate header entries of interest
            int sourceRangeIndex = ensemble.dictionary().getEntryIndex( strings[13], strings[8]);
            int sourceAzimIndex = ensemble.dictionary().getEntryIndex( strings[17], strings[0]);

			int index = 0;
			do {
				if (index >= ensemble.traceCount())
					return;

                if (state != null)
                    break;

				// init output with noise
				int i = 0;
				do {
					if (i >= nsamp)
						break;

					smpWork[i] = 0.400000005960464F * (0.5F - (float) random.nextDouble());
					i++;
				} while (state == null);

				EnsembleTrace trace = ensemble.trace(index);
				double sourceRange = trace.header().getDouble(sourceRangeIndex);
				double sourceAzimuth = trace.header().getDouble(sourceAzimIndex);

				int layer = 0;
				double layerVel;
				do {
					if (layer >= this.layerCount)
						break;

					double anisotropy = this.parameters.double_get( Integer.toString(2 * layerCount + layer), 0.0D);
                    double baseSpeed = 5000 + 500 * layer;
                    double thickness = parameters.double_get( Integer.toString(layer), baseSpeed);

                    // position
					double position = this.parameters.double_get( Integer.toString(layerCount + layer), 1000.0D) * 0.001D;

					// dip
					double layerDip = this.parameters.double_get( Integer.toString(3 * layerCount + layer), 0.0D);

					double azimuthalPercent = this.parameters.double_get( Integer.toString(4 * layerCount + layer), 0.0D);

					double layerDip_rad = layerDip * Math.PI / 180.0D;
					double vminimum = thickness * (1.0D + 0.01D * azimuthalPercent);
					double vmaximum = thickness * (1.0D - 0.01D * azimuthalPercent);
					double cd = Math.cos(layerDip_rad - sourceAzimuth);
					double sd = Math.sin(layerDip_rad - sourceAzimuth);
					double cosSquare = cd * cd;
					double sinSquare = sd * sd;
					double sinTerm = sinSquare / (vmaximum * vmaximum);
					double cosTerm = cosSquare / (vminimum * vminimum);
					double vRadius = cosTerm + sinTerm;
					layerVel = 1.0D / Math.sqrt(vRadius);

					// moveout time for this layer at the trace's source range
					double freq_ms = 1000.0 * position;
					double rangeTime = moveoutTime(freq_ms, sourceRange, layerVel, anisotropy);
					double rangeTime_sec = 0.001D * rangeTime;

					i = 0;
					do {
						if (i >= nsamp)
							break;

						double time_sec = (double) i * 0.001D * sampleRate;
						float location = (float) Math.abs(rangeTime_sec - time_sec);
						float envelope = 0.007F;
						float width = 0.012F;
						float impulse = (float) (Math.cos(location / envelope) * Math.exp(0.0 - location / width));
						smpWork[i] = smpWork[i] + 5.0F * impulse;
						i++;
					} while (state == null);

					if (state != null)
						break;

					layer++;
				} while (true);

				trace.data().insertArray(smpWork, nsamp);
				trace.data().setSampleInterval((float) sampleRate);
				trace.data().setFirstSampleCoord(0.0F);
				index++;
			} while (state == null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Returns number of ensemble outputs supported.  Must be at least 1.
	 *
	 * @return Number of outputs
	 */
	public int outputCount() { return 1; }

	/**
	 * Returns if a particular output is valid
	 *
	 * @param k Output to query
	 * @return true or false
	 */
	public boolean outputValid(int k) throws Exception {
		try {
			if (k != 0) return false;
			return ensemble != null;
		} catch (Exception exception1) {
			try {
				throw wrapException(exception1);
			} catch (Exception exception) {
				throw wrapException(exception);
			}
		}
	}

	/**
	 * Returns an output short name.
	 *
	 * @param k Output port number
	 * @return Short name
	 */
	public String outputName(int k) throws Exception {
		try {
			if (k == 0) {
				return strings[6];
			}
		} catch (Exception exception) {
			throw wrapException(exception);
		}
		return strings[14];
	}

	/**
	 * Returns an output ensemble.  May be called multiple times.
	 *
	 * @param k Output port number
	 * @return The ensemble for output 0, otherwise null.
	 */
	@Override
	@SuppressWarnings({"UnusedDeclaration", "UnnecessaryLocalVariable"})
	public Ensemble output(int k) throws Exception {
		try {
			if (k == 0)
				return ensemble;
			return null;
		} catch (Exception exception1) {
			throw wrapException(exception1);
		}
	}

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception wrapException(Exception exception) {
		return exception;
	}
}
