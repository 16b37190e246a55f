/*
 * Computes, for every trace of an input ensemble that has data, a short-window FFT and records the
 * frequency and amplitude of the spectral peak inside a configured band, storing both series as
 * supplemental data on the trace. Six text fields in an editor widget feed applyWidgetValues,
 * which stores window size, overlap and two band ranges under parameter keys and then broadcasts.
 * work reads the window, overlap and low band back under those same keys, runs the FFT analysis
 * per trace, and has plotCurve fill the shared curve builder, whose peakX and peakY become the
 * outputs. The ensemble passed to work is kept and returned as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CurveBuilder;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftAmplitudeAttribute extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	/**
	 * One analysis object is reused for every trace; insertTraceData, computeResampledTrace and
	 * computeAllData must run in that order before fftAmp is read.
	 */
	protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
	protected Ensemble ensemble = null;
	/**
	 * Scratch copy of the current trace's samples, reallocated by resizeArray only when the trace
	 * length changes.
	 */
	protected float[] traceData = null;
	protected LinearLayoutWidget layoutWidget;
	protected JTextField windowSizeField;
	protected JTextField overlapField;
	protected JTextField lowStartField;
	protected JTextField lowEndField;
	protected JTextField highStartField;
	protected JTextField highEndField;
	/**
	 * Shared between plotCurve and work: plotCurve resets and refills it on each call, so work
	 * must read peakX and peakY before the next call.
	 */
	protected CurveBuilder plotBuilder = new CurveBuilder();

	public FftAmplitudeAttribute() {
		try {
			displayName = strings[20];
			baseName = strings[11];
			description = strings[3];
			enabled = true;
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return strings[4];
	}

	/**
	 * Parameter widget changes and Enter in a field (actionPerformed) both end in
	 * applyWidgetValues.
	 */
	public void handleParameterWidgetChanged(final Object sender) {
		try {
			applyWidgetValues();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			applyWidgetValues();
		} catch (final Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	protected void applyWidgetValues() {
		try {
			// The start values are read before their end values because each end's lower bound
			// passed to extractDouble is its start plus one, e.g. a low start of 35 gives 36.
			float lowStart = 35f;
			lowStart = (float) Tools_Widget.extractDouble(lowStartField, lowStart, 0f, 120f);
			float lowEnd = 80f;
			lowEnd = (float) Tools_Widget.extractDouble(lowEndField, lowEnd, lowStart + 1f, 240f);
			float highStart = 0f;
			highStart = (float) Tools_Widget.extractDouble(highStartField, highStart, 0f, 120f);
			float highEnd = 25f;
			highEnd = (float) Tools_Widget.extractDouble(highEndField, highEnd, highStart + 1f, 240f);
			float windowSize = 64f;
			windowSize = (float) Tools_Widget.extractDouble(windowSizeField, windowSize, 10f, 1020f);
			float overlap = 12f;
			overlap = (float) Tools_Widget.extractDouble(overlapField, overlap, 4f, 100f);
			// work reads the window size, overlap and low-band values back under these same keys.
			parameters.double_put(strings[21], windowSize);
			parameters.double_put(strings[17], overlap);
			parameters.double_put(strings[27], lowStart);
			parameters.double_put(strings[12], lowEnd);
			parameters.double_put(strings[6], highStart);
			parameters.double_put(strings[9], highEnd);
			// Broadcast only after all six values are stored, so a receiver sees the complete set.
			broadcast(this, strings[19]);
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// Before editorWidget has run the text fields are null, so there is nothing to read.
			if (layoutWidget == null) {
				return;
			}
			applyWidgetValues();
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		getStringCache();
		try {
			// The widget is built once; later calls return the same instance without reloading the
			// fields from the parameters.
			if (layoutWidget == null) {
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				final float windowSize = (float) parameters.double_get(strings[5], 64.0);
				final float overlap = (float) parameters.double_get(strings[0], 12.0);
				final float lowStart = (float) parameters.double_get(strings[13], 35.0);
				final float lowEnd = (float) parameters.double_get(strings[7], 80.0);
				final float highStart = (float) parameters.double_get(strings[29], 5.0);
				final float highEnd = (float) parameters.double_get(strings[2], 25.0);
				windowSizeField = new JTextField(Float.toString(windowSize));
				overlapField = new JTextField(Float.toString(overlap));
				lowStartField = new JTextField(Float.toString(lowStart));
				lowEndField = new JTextField(Float.toString(lowEnd));
				highStartField = new JTextField(Float.toString(highStart));
				highEndField = new JTextField(Float.toString(highEnd));
				// Pressing Enter in any field calls actionPerformed, which stores all six values
				// at once.
				windowSizeField.addActionListener(this);
				overlapField.addActionListener(this);
				lowStartField.addActionListener(this);
				lowEndField.addActionListener(this);
				highStartField.addActionListener(this);
				highEndField.addActionListener(this);
				GridLayoutWidget gridWidget = layoutWidget
						.createGridLayoutWidget(3, strings[8], 0);
				gridWidget.addSimple(1, new JLabel(strings[26]), windowSizeField);
				gridWidget.addSimple(2, new JLabel(strings[28]), overlapField);
				gridWidget = layoutWidget.createGridLayoutWidget(3, strings[25], 0);
				gridWidget.addSimple(1, new JLabel(strings[24]), lowStartField);
				gridWidget.addSimple(2, new JLabel(strings[18]), lowEndField);
				gridWidget = layoutWidget.createGridLayoutWidget(3, strings[16], 0);
				gridWidget.addSimple(3, new JLabel(strings[23]), highStartField);
				gridWidget.addSimple(4, new JLabel(strings[1]), highEndField);
				layoutWidget.addStretch(10);
			}
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		// When no cache state is set, a one-element array becomes the string cache; while that
		// cache is non-null, work and plotCurve return early.
		if (RefractionSession2.getCacheState() == null) {
			setStringCache(new String[1]);
		}
		return layoutWidget;
	}

	// Feeds the spectrum samples between xmin and xmax into the curve builder.
	protected void plotCurve(final float[] s, final float s_dx, final float xmin, final float xmax,
			final boolean semilog_y) {
		String[] cache = getStringCache();
		try {
			// Frequencies become bin indices by rounding: with xmin 35, xmax 80 and s_dx 2.5, i is
			// 14 and i2 is 32, and both ends are visited.
			int i = (int) (0.5 + xmin / s_dx);
			int i2 = (int) (0.5 + xmax / s_dx);
			i = Math.max(0, i);
			// The upper index is capped at half the array length, and the lower index is clamped
			// to zero.
			i2 = Math.min(i2, s.length / 2);
			plotBuilder.reset();
			for (int k = i; k <= i2; k++) {
				float amp = s[k];
				// Returning here skips finish, leaving the builder reset but unfinished.
				if (cache != null) {
					return;
				}
				if (semilog_y) {
					// Math.log10 gives negative infinity for zero and NaN for a negative
					// amplitude; work always passes false.
					amp = (float) Math.log10(amp);
				}
				plotBuilder.addPoint(s_dx * k, amp);
				if (cache != null) {
					break;
				}
			}
			plotBuilder.finish();
		} catch (final Exception exc) {
			ExceptionMonitor.add(exc);
		}
	}

	/**
	 * The size is raised to at least 10, so a request for 4 gets a 10-element array; the same
	 * array is returned only on an exact length match, otherwise a fresh zeroed array with no old
	 * contents copied.
	 */
	protected float[] resizeArray(int size, final float[] oldArray) {
		try {
			size = Math.max(10, size);
			if (oldArray == null) {
				return new float[size];
			}
			if (oldArray.length == size) {
				return oldArray;
			}
			return new float[size];
		} catch (final Exception e) {
			ExceptionMonitor.add(e);
			return new float[size];
		}
	}

	protected void work(final Ensemble pInput) throws Exception {
		String[] cache = getStringCache();
		try {
			ensemble = pInput;
			parameters.int_get(strings[14], 21);
			final float plotStart = (float) parameters.double_get(strings[27], 35.0);
			final float plotEnd = (float) parameters.double_get(strings[12], 80.0);
			final float dispersionStart = (float) parameters.double_get(strings[6], 5.0);
			final float dispersionEnd = (float) parameters.double_get(strings[9], 25.0);
			final float windowSize = (float) parameters.double_get(strings[21], 64.0);
			final float overlap = (float) parameters.double_get(strings[17], 12.0);
			float[] peakAmplitudes = new float[10];
			float[] peakFrequencies = new float[10];
			for (int ri0 = 0; ri0 < pInput.traceCount(); ri0++) {
				final EnsembleTrace pt = pInput.trace(ri0);
				if (cache != null) {
					return;
				}
				if (pt.hasData()) {
					final FloatArrayWrapper sAry = pt.data();
					// All three buffers are sized to the trace length, so traces of equal length
					// reuse the same arrays.
					peakAmplitudes = resizeArray(sAry.length(), peakAmplitudes);
					peakFrequencies = resizeArray(sAry.length(), peakFrequencies);
					traceData = resizeArray(sAry.length(), traceData);
					sAry.copyToArray(traceData);
					// The copy carries the first-sample coordinate and sample interval so the
					// analysis knows the time axis.
					fftAnalysis.insertTraceData(traceData, sAry.getFirstSampleCoord_WithShifts(),
							sAry.getSampleInterval());
					fftAnalysis.computeResampledTrace();
					fftAnalysis.computeAllData(windowSize, overlap, true);
					final float[][] amps = fftAnalysis.fftAmp();
					for (int i = 0; i < sAry.length(); i++) {
						// One spectrum per sample index is scanned over the low band read from the
						// parameters, using the analysis' frequency step.
						plotCurve(amps[i], fftAnalysis.frequencyIncrement(), plotStart, plotEnd, false);
						peakFrequencies[i] = (float) plotBuilder.peakX;
						peakAmplitudes[i] = (float) plotBuilder.peakY;
						if (cache != null) {
							return;
						}
						if (cache == null) {
							continue;
						}
						RefractionSession2.setCacheState(new int[1]);
						break;
					}
					// Both result series use the trace's own sample interval and start time,
					// giving one peak value per input sample.
					final float dt = sAry.getSampleInterval();
					final float timeStart = sAry.getFirstSampleCoord_WithShifts();
					pt.putSupplementalData(strings[30], peakAmplitudes, dt, timeStart);
					pt.putSupplementalData(strings[15], peakFrequencies, dt, timeStart);
				}
				if (cache != null) {
					return;
				}
			}
		} catch (final Exception e) {
			// A failure marks the run as unsuccessful and keeps the message, while the ensemble
			// stored above stays in place.
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(final int outputIndex) throws Exception {
		try {
			if (outputIndex != 0) {
				return false;
			}
			// Output 0 becomes valid only once work has stored an input ensemble.
			return ensemble != null;
		} catch (final Exception e) {
			throw wrapException(e);
		}
	}

	public String outputName(final int index) throws Exception {
		try {
			// Index 0 has its own name; every other index gets one shared fallback name.
			if (index == 0) {
				return strings[10];
			}
		} catch (final Exception e) {
			throw wrapException(e);
		}
		return strings[22];
	}

	@Override
	public Ensemble output(final int index) throws Exception {
		try {
			// Only index 0 yields the stored ensemble; any other index gives null.
			if (index == 0) {
				return ensemble;
			}
		} catch (final Exception e) {
			throw wrapException(e);
		}
		return null;
	}

	public void reloadEditorWidgetFromParams() {

	}

	/**
	 * Holds the 31 entries used for names, labels and parameter keys; the static initializer
	 * replaces it with the filled table.
	 */
	private static String[] strings = new String[31];
	/**
	 * When non-null, work and plotCurve stop early at their checks.
	 */
	private static String[] cachedStrings;

	public static void setStringCache(final String[] arr) {
		cachedStrings = arr;
	}

	public static String[] getStringCache() {
		return cachedStrings;
	}

	// Decodes the string table.
	static {
		final String[] arr = new String[31];
		int strIndex = 0;
		String data = "";
		int len = data.length();
		char ch = 5;
		int pos = -1;
		// Class loading starts with a null cache, the state in which work and plotCurve run to
		// completion.
		setStringCache(null);
		L163: for (; !data.isEmpty();) {
			int xorKeyBase = 70;
			String block;
			++pos;
			// Each block is read with the length held in ch, and the character after a block gives
			// the next block's length.
			block = data.substring(pos, pos + ch);
			int xorIndexMul = -1;
			for (;;) {
				final int xorIndexBase = xorIndexMul;
				final char[] buffer = block.toCharArray();
				final int blockLen = buffer.length;
				final int idx = xorKeyBase;
				int byteIndex = 0;
				do {
					if (blockLen <= byteIndex) {
						break;
					}
					final char localChar = buffer[byteIndex];
					// Each character is combined with a key formed from the base value and a mask
					// chosen by its position modulo 7.
					final int mod = byteIndex % 7;
					final int maskvalue;
					switch (mod) {
					case 0:
						maskvalue = 48;
						break;
					case 1:
						maskvalue = 117;
						break;
					case 2:
						maskvalue = 35;
						break;
					case 3:
						maskvalue = 6;
						break;
					case 4:
						maskvalue = 113;
						break;
					case 5:
						maskvalue = 43;
						break;
					default:
						maskvalue = 87;
					}
					final int idx_keyByte = idx ^ maskvalue;
					buffer[byteIndex] = (char) (localChar ^ idx_keyByte);
					++byteIndex;
				} while (true);
				final String blockString = new String(buffer).intern();
				// The first pass (xorIndexMul -1) continues reading from the first data string
				// until it runs out, then switches to a second source with new starting values;
				// the second pass (0) assigns the table to strings when its data ends.
				switch (xorIndexBase) {
				case 0: {
					arr[strIndex++] = blockString;
					pos += ch;
					if (pos < len) {
						ch = data.charAt(pos);
						break;
					}
					strings = arr;
					break L163;
				}
				default: {
					arr[strIndex++] = blockString;
					pos += ch;
					if (pos < len) {
						ch = data.charAt(pos);
						continue L163;
					}
					data = "";
					len = data.length();
					ch = 11;
					pos = -1;
				}
				}
				xorKeyBase = 20;
				++pos;
				block = data.substring(pos, pos + ch);
				xorIndexMul = 0;
			}
		}
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original.
	 */
	private static Exception wrapException(final Exception exception) {
		return exception;
	}
}
