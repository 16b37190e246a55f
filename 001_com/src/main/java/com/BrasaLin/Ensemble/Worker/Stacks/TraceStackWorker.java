/*
 * Smooths seismic traces by replacing each trace with a weighted average of itself and its
 * neighbours, working within groups of an ensemble. work() splits the ensemble into groups by an
 * integer header, sorts each group and skips groups of fewer than 5 traces. For the rest it calls
 * computeWeights(), which fills the shared traceStates list with per-trace scales and
 * interpolators, and then stackTraces(), which reads those states and writes the stacked samples
 * back into each trace. computeWeights() must run before stackTraces() on the same group. The
 * Swing editor tabs write their settings through applyParameters() into the parameter store that
 * work() reads.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.TraceQcWorker;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Color;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TraceStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener 
{
	/**
	 * Run on the ensemble before header weights are read, so that the header entry looked up in
	 * computeWeights() is filled in.
	 */
	TraceQcWorker qcWorker = new TraceQcWorker();
	
	/**
	 * Supplies the per-trace noise level estimate behind the gain weight.
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
		
	/**
	 * Per-trace working data for one group, kept at the same index as the trace in that group;
	 * computeWeights() writes it and stackTraces() and bestLag() read it.
	 */
	protected class TraceState {
		public boolean valid = false; // all information is valid, fully prepared
		public float sampleInterval; // sample interval of trace
		public float firstCoord; // first sample coord of trace		
		public float noiseLevel; // noise level estimated from the trace samples
		public float weight; // 100 / (noise fraction + noise level)
		public float headerWeight = 1.0f; // for this trace (valid if "use header weight" enabled)
		
		/**
		 * Factor already applied to the samples handed to the interpolator; stackTraces() divides
		 * by the sum of these, so the stack is a scale-weighted mean.
		 */
		public float scale = 1.0f; // combined weight e.g. weight * headerWeight
		
		public CubicTraceInterpolator interpolator;
		
		/**
		 * Holds 1 + 2 * (int)(windowHalf / lagStep) samples taken at lagStep spacing across
		 * [-windowHalf, windowHalf].
		 */
		public float[] resampled; // time matched samples based on scale 
		
		private static String[] strings;
		
		static {
			if (getStrings() != null)
				setStrings(new String[3]);
		}
		
		protected TraceState() {
			interpolator = new CubicTraceInterpolator();
			if (RefractionSession2.getStrings() == null)
				setStrings(new String[4]);
		}
		
		public static void setStrings(String[] newStrings) {
			strings = newStrings;
		}
		
		public static String[] getStrings() {
			return strings;
		}
	};	

	/**
	 * Grows to the largest trace count seen and is reused across groups; entries are reset by
	 * computeWeights() rather than recreated.
	 */
	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>(); 
	
	/**
	 * The ensemble passed to work(); stacking writes into its traces, and it is the single output.
	 */
	protected Ensemble outputEnsemble = null; 
	
	protected float[] ensembleSamples = null;
	
	// widget GUI
	protected JTabbedPane tabbedPane;
	
	protected JTextField windowHalfField;
	protected JTextField lagField;
	protected JCheckBox alignBox;
	/**
	 * Sample spacing, in trace coordinate units, of the resampled window in computeWeights().
	 */
	protected float lagStep = 4.0f;	
	protected JComboBox<String> stackCountCombo;
	
	protected JCheckBox gainCheck;
	protected JTextField noiseWindowField;
	protected JTextField noiseFractionField;
	
	protected JCheckBox headerWeightCheck;
	
	// parameters
	protected float windowHalf = 200;
	protected float maxLag = 60;
	
	protected boolean alignTraces = false;
	
	/**
	 * Scratch copy of the current trace's samples, regrown when a trace does not fit.
	 */
	protected float[] stackBuffer = new float[20];

	// decodes the string table
	static {
		String[] strings = new String[47];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = ' ';
		int pos = -1;
		outer:
		while (!data.isEmpty()) {
			int key = 126;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mix;
					switch (k % 7) {
					case 0:
						mix = 3;
						break;
					case 1:
						mix = 121;
						break;
					case 2:
						mix = 66;
						break;
					case 3:
						mix = 87;
						break;
					case 4:
						mix = 123;
						break;
					case 5:
						mix = 67;
						break;
					default:
						mix = 111;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mix));
				}
				String decodedString = new String(chars).intern();
				switch (stage) {
				case 0:
					strings[count++] = decodedString;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						break;
					}
					TraceStackWorker.stringTable = strings;
					break outer;
				default:
					strings[count++] = decodedString;
					if ((pos += chunkLength) < dataLength) {
						chunkLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = 5;
					pos = -1;
					break;
				}
				key = 63;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
	/**
	 * Indexed by __(i); every caption, output name and parameter key in this class is fetched from
	 * it by position.
	 */
	private static String[] stringTable = new String[47];
	public static String __(int i) {
		return stringTable[i];
	}

	/**
	 * Sets the captions and result name shown for this worker and marks it as producing a result;
	 * failures are reported, not thrown.
	 */
	public TraceStackWorker() {
		try {
			validScale = true;
			xAxisCaption = __(21);
			yAxisCaption = __(25);
			resultName = __(40);
			hasResult = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Identifier taken from the string table.
	 */
	@Override
	public String uniqueID() { return __(36);
		}
		
	// events
		
	public void  handleParameterWidgetChanged(final Object sender) {
		// Any parameter widget change is stored and broadcast immediately.
		try {
			applyParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	
	/**
	 * Does nothing if the editor was never built, because applyParameters() reads every widget
	 * field.
	 */
	@Override
	public void getParametersFromWidget() {
		try {
			if (tabbedPane == null)
				return;
			applyParameters(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}	
		
	// Widget interface  
		
	@Override
	public boolean hasEditorWidget() {
		return true;
	}


	/**
	 * Builds the three-tab editor once and returns the cached pane on later calls; widget values
	 * are read from the parameter store and clamped before display.
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		String[] tst = TraceState.getStrings();
		
		try {
			if (tabbedPane != null)
				return tabbedPane;
			
			tabbedPane = new JTabbedPane();

			RefractionSession2 s2 = RefractionSession2.instance();

			// The shared session is initialised before any widget is created.
			s2.initialize();
			
			LinearLayoutWidget vert0 = null;
			
			{
				String title = __(10);
				
				JLabel titleLabel = new JLabel(title);
				titleLabel.setForeground(Color.blue);
				titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());					
				
				vert0 = LinearLayoutWidget.vert(0, null);			
					vert0.addComponent(titleLabel, 0);
					
					LinearLayoutWidget layout0a;					
					layout0a = vert0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, __(27), 0);
						
						int stackCount =  parameters.int_get(__(7), 3);
						// Converts the stored stack count to a combo index: 5 gives 5 / 2 - 1 = 1,
						// which matches the item for 5 traces.
						int n = stackCount / 2;
						n -= 1;
						
						stackCountCombo = new JComboBox<String>(); 
						stackTab: {
						for(int i = 1; i < 11; i++) 
							try {
								// Item i describes a stack of 1 + 2 * i traces, so the list runs
								// 3, 5, ..., 21.
								stackCountCombo.addItem(String.format(__(32), 1 + 2 * i, i));
								if (tst != null) break stackTab;
							} catch (Exception e) {
								throw wrapException(e);
							}
						
						stackCountCombo.setSelectedIndex(n);
						stackCountCombo.addItemListener(this);
						layout0a.addComponent(stackCountCombo, 0);
						
						vert0.addStretch(10);
					
						tabbedPane.addTab(__(17), vert0);
				
				
				vert0 = LinearLayoutWidget.vert(0, null);
					layout0a = vert0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, __(24), 0);
						}
						
						// Gain Regulation						
						double noiseFraction = parameters.double_get(__(46),0.03);
						// Shown noise fraction is kept in [0.01, 1.0]; 0.005 is displayed as 0.01.
						noiseFraction = Math.max(0.01, noiseFraction);
						noiseFraction = Math.min(1.0, noiseFraction);
						
						noiseFractionField = new JTextField(Double.toString(noiseFraction));						
						noiseFractionField.addActionListener(this);

						// Shown noise window is kept in [5, 500].
						int wSize = parameters.int_get(__(13), 20);
						wSize = Math.max(5, wSize);
						wSize = Math.min(500, wSize);
						
						noiseWindowField = new JTextField(Integer.toString(wSize));							
						noiseWindowField.addActionListener(this);

						gainCheck = new JCheckBox(__(0));
						gainCheck.addActionListener(this);
						gainCheck.setSelected(parameters.bool_get(__(18), false));
						layout0a.addComponent(gainCheck, 0);
						
						layout0a.createGapLabel(10);
						layout0a.addComponent(new JLabel(__(20)), 0);
						layout0a.addComponent(noiseWindowField, 0);
						layout0a.createGapLabel(10);
						layout0a.addComponent(new JLabel(__(34)), 0);
						layout0a.addComponent(noiseFractionField, 0);
		
					layout0a = vert0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, __(19), 0);
							
						headerWeightCheck = new JCheckBox(__(23));
						headerWeightCheck.addActionListener(this);
						headerWeightCheck.setSelected(parameters.bool_get(__(31), false));
						layout0a.addComponent(headerWeightCheck, 0);							
				
				vert0.addStretch(10);
				
				tabbedPane.addTab(__(30), vert0);
				
			}
			
			{
				// Third tab holds the alignment switch plus the half window and maximum lag fields
				// used by bestLag().
				vert0 = LinearLayoutWidget.vert(0, null);
				
				double lag = parameters.double_get(__(38),60.0d);
				double wLen = parameters.double_get(__(37),300);
				
				lagField = new JTextField(Double.toString(lag));
				lagField.addActionListener(this);
	
				windowHalfField = new JTextField(Double.toString(wLen));
				windowHalfField.addActionListener(this);
				
				{
					String title2 = __(14);
					JLabel titleLabel2 = new JLabel(title2);
					titleLabel2.setForeground(Color.red);
					titleLabel2.setBorder(BorderFactory.createRaisedBevelBorder());					
			
					vert0.addComponent(titleLabel2, 0);	
				}
						
				alignBox = new JCheckBox(__(35));
		
				alignBox.addActionListener(this);
				alignBox.setSelected(parameters.bool_get(__(1), false));									
				vert0.addComponent(alignBox, 0);
				
				{
					GridLayoutWidget grid0;
					grid0 = vert0.createGridLayoutWidget(3, 0);
					grid0.addSimple(0, new JLabel(__(42)), windowHalfField);						
					grid0.addSimple(1, new JLabel(__(4)), lagField);							
				}
				
				vert0.addStretch(10);
				
				tabbedPane.addTab(__(5), vert0);
			}

			// Shrinks every font in the pane by two points.
			Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);			
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
		return tabbedPane;
		
	}
	
	/**
	 * Copies every widget value into the parameter store, passing each text field a default and
	 * lower and upper bound, and broadcasts a change only when mayBroadcast is set; errors are
	 * reported, not thrown.
	 */
	protected void applyParameters(boolean mayBroadcast) {
		try {
			// Inverse of the editor's index mapping: index 1 stores 3 + 2 = 5.
			int stackCount = 3 + 2 * stackCountCombo.getSelectedIndex();
			parameters.int_put(__(39), stackCount);
			
			boolean useGain = gainCheck.isSelected();
			parameters.bool_put(__(30), useGain);
			
			double noisePercentage = Tools_Widget.extractDouble(noiseFractionField, 0.03d, 0.01d, 1.0d);
			parameters.double_put(__(16), noisePercentage);
			
			int windowSize = Tools_Widget.extractInteger(noiseWindowField, 20, 10, 1000);
			parameters.int_put(__(44), windowSize);						
	
			boolean useHeaderWeight = headerWeightCheck.isSelected();
			parameters.bool_put(__(22), useHeaderWeight);									
		
			double windowHalf = Tools_Widget.extractDouble(windowHalfField,300, 50, 500);
			parameters.double_put(__(2), windowHalf);
			
			double maxLag = Tools_Widget.extractDouble(lagField,50d, 20, 500);
		
			try {
				parameters.double_put(__(3), maxLag);
				
				parameters.bool_put(__(33), alignBox.isSelected());
				
				// getParametersFromWidget() passes false so reading values back does not notify
				// listeners.
				if (mayBroadcast)
					broadcast(this, __(15));
			}
			catch (Exception e) {
				throw wrapException(e);
			}
		} 		
		catch (Exception e) { ExceptionMonitor.add(e); }
	}	
	
	
	/**
	 * Prefixes a fixed caption to a string parameter; returns an empty string if that fails.
	 */
	@Override
	public String getColumnName() {
		try {
			return __(28) + parameters.string_get(__(9), "");
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return "";
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			applyParameters(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			applyParameters(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}
	
	/**
	 * Finds the shift of b that best matches a by cross-correlation: for each whole lag in
	 * [-maxLag, maxLag] it sums a(w) * b(w + lag) over the window and keeps the lag with the
	 * largest sum. Returns 0 if either interpolator has no valid input or no sum is positive.
	 */
	protected float bestLag(final TraceState a, final TraceState b) {
		
		String[] tst = TraceState.getStrings();
		
		try {
			float bestLagSoFar = 0.0f;
			float bestRatioSoFar = 0.0f;
			
			
			if (!a.interpolator.inputValid())
				return 0.0f;			
			if (!b.interpolator.inputValid())
				return 0.0f;
		
			// With maxLag 50 this tries 101 lags; a lag is kept only if its sum is strictly
			// larger, so ties keep the first lag found.
			for(float lag = -maxLag; lag <= maxLag; lag += 1.0f) {										
				float val = 0.0f;
				float wLeft = -windowHalf;

				if (tst != null)
					return wLeft;
										
				// With windowHalf 300 each lag sums 150 products, at w = -300, -296, ..., 296.
				for(float w = wLeft; w < windowHalf; w += 4) {
					float v0 = a.interpolator.interpolate(w);
					float v1 = b.interpolator.interpolate(w + lag);
					
					val += v0 * v1;
					
				}
				
				if (val > bestRatioSoFar) {
					bestRatioSoFar = val;					
					bestLagSoFar = lag;					
				}				
			}
			
			return bestLagSoFar;					
			
		}
		catch (Exception e) { ExceptionMonitor.add(e); } 
		return 0.0f;
	}


	
	protected void ensureTraceStates(Ensemble ensemble) {
		
		String[] tst = TraceState.getStrings();
		
		try {
			for(int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				
				TraceState ts = traceStates.get(t);				
				if (tst != null) break;				
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	
	/**
	 * Prepares a TraceState for every trace of the group: records sample interval and first
	 * coordinate, estimates noise, derives the combined scale, feeds the scaled samples to the
	 * interpolator and resamples the window. Traces of 10 samples or fewer, or failing
	 * traceOkay(), stay invalid with scale 1.
	 */
	protected void computeWeights(Ensemble ensemble) {
		
		String[] tst = TraceState.getStrings();
		
		try {
			int headerIdxStackWeight = -9999;
			boolean useHeaderWeight =  parameters.bool_get(__(22),false);
		
			if (useHeaderWeight) {
				qcWorker.performWork(ensemble);
				headerIdxStackWeight = ensemble.dictionary().getEntryIndex(__(6), __(8));
			}
			boolean useGain =  parameters.bool_get(__(30),false);
			
			double noisePercent = parameters.double_get(__(16),0.03d);
			noisePercent = Math.max(0.01, noisePercent);
			noisePercent = Math.min(1.0, noisePercent);

			int windowSize = parameters.int_get(__(44),20);
			windowSize = Math.max(5, windowSize);
			windowSize = Math.min(500, windowSize);
			
			// Default windowHalf 300 and lagStep 4 give 1 + 2 * 75 = 151 samples.
			int samplesPerTrace = 1 + 2 * (int)(windowHalf / lagStep);
						
			// Adds states until there is one per trace; extra states from larger groups stay in
			// the list.
			while(traceStates.size() < ensemble.traceCount())  {								
				traceStates.add(new TraceState());					
				if (tst != null) return;				
			}
			
			for(int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				TraceState ts = traceStates.get(t);				
				FloatArrayWrapper data = trace.data();
				
				
				// Every field is reset first so values from an earlier group never carry over to a
				// skipped trace.
				ts.valid = false;
				ts.sampleInterval = data.getSampleInterval();
				ts.firstCoord = data.getFirstSampleCoord_WithShifts();									
				ts.noiseLevel = 1.0f;
				ts.weight = 1.0f; 
				ts.headerWeight = 1.0f;
				ts.scale = 1.0f;
				
				if (tst != null) break;				
				
				if (ts.resampled == null)
					ts.resampled = new float[ samplesPerTrace ];
				if (ts.resampled.length != samplesPerTrace) 
					ts.resampled = new float[ samplesPerTrace ];
				
				if (data.length() <= 10)
					continue;
				if (!trace.traceOkay())
					continue;
				
				ts.valid = true;
				
				
				// Grows with 100 spare samples, so a 1000-sample trace gets an 1100-element
				// buffer.
				if (stackBuffer.length <= data.length()) {
					stackBuffer = new float[ 100 + data.length()];
				}
				
				data.copyToArray(stackBuffer);
				
				// Example: noise level 0.02 becomes 2.0, and with noise fraction 0.03 the weight
				// is 100 / 2.03, about 49.3.
				ts.noiseLevel = 100.0f * renormalizer.computeNoiseLevel(stackBuffer, windowSize);
				ts.weight = 100.0f / ((float) noisePercent + ts.noiseLevel);
				
				if (useHeaderWeight) {												
					float wDNormal = trace.header().getFloat(headerIdxStackWeight);
					// Inverse square of the header value, offset so zero does not divide by zero:
					// 0.5 gives 1 / 0.2501, about 4.0.
					ts.headerWeight = 1.0f / (0.0001f + wDNormal * wDNormal);
					ts.scale *= ts.headerWeight;
				}
				if (useGain) {
					ts.scale *= ts.weight;
				}
				
				// The whole buffer is scaled, so the interpolator sees samples already weighted by
				// this trace's scale.
				for(int i = 0; i < stackBuffer.length; i++) {
					stackBuffer[i] *= ts.scale;
				}
				
				ts.interpolator.prepareInput(stackBuffer, ts.firstCoord, ts.sampleInterval);
								
				// resample the window [-windowHalf, windowHalf] in steps of lagStep
				for(int n = 0; n < samplesPerTrace; n++) {
					
					// n = 0 maps to -windowHalf and the last sample to +windowHalf.
					float rSrcCoord = -windowHalf + n * lagStep;
					
					ts.resampled[n] = ts.interpolator.interpolate(rSrcCoord);
				}				
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * For each trace t, sums the interpolated samples of valid neighbours t - window2 ... t +
	 * window2, each optionally shifted by bestLag(), divides by the sum of their scales and writes
	 * the result back into trace t. Traces with fewer than two usable neighbours, counting
	 * themselves, are left unchanged.
	 */
	protected void stackTraces(Ensemble ensemble) {

		String[] tst = TraceState.getStrings();

		try {
			int stackCount = parameters.int_get(__(39),3);
			// Stack count 5 gives window2 = 2, so traces t-2 to t+2 are used; the result is
			// clamped to [1, 10].
			int window2 = stackCount / 2;

			window2 = Math.max(1, window2);
			window2 = Math.min(10, window2);
								
			float[] stackTemp = new float[10];
			
			for(int t = 0; t < ensemble.traceCount(); t++) {
				TraceState ts = traceStates.get(t);				
				
				EnsembleTrace trace = ensemble.trace(t); 
				FloatArrayWrapper data = trace.data();
				
				if (tst != null) return;				
				if (!ts.interpolator.inputValid())
					continue;
				if (data.length() <= 10)
					continue;					
				
				// Sized to the target trace so the stack has the same sample count as the trace it
				// replaces.
				if (stackTemp.length != data.length())
					stackTemp = new float[ data.length() ];
				
				for(int i = 0; i < stackTemp.length; i++) {
					stackTemp[i] = 0;
				}
				
				float firstCoord = data.getFirstSampleCoord_WithShifts();
				float sampleInterval = data.getSampleInterval();
				
				// prepare stack buffer
				int count ;
				int sMin = t - window2;
				int sMax = t + window2;
				count = 0;
				float weightSum = 0.0f;

				// Indices past either end of the group are skipped, so edge traces stack fewer
				// neighbours.
				for(int s = sMin; s <= sMax; s++) {

					if ((s < 0) || (s >= ensemble.traceCount()))
						continue;

					TraceState st = traceStates.get(s);
					if (!st.valid)
						continue;
					if (!st.interpolator.inputValid())
						continue;

					count ++;
					// Divisor is the sum of scales, not the count, which undoes the per-trace
					// scaling applied in computeWeights().
					weightSum += st.scale;

					float tCoord = firstCoord;									
					float lag = 0.0f;
					if (alignTraces) {
						// Lag is measured between the target and this neighbour; for the target
						// itself it is its own correlation peak.
						lag = bestLag(ts, st);
					}

					// Neighbour values are sampled at the target's coordinates, firstCoord + n *
					// sampleInterval, shifted by the lag.
					for(int n = 0; n < stackTemp.length; n++) {
						float val = st.interpolator.interpolate(tCoord + lag);

						stackTemp[n] = stackTemp[n] + val;

						tCoord += sampleInterval;
					}
				}

				// Example: three neighbours of scale 2, 1 and 1 give a divisor of 4.
				if (count >= 2) {
					float scale = 1.0f / weightSum;
					for(int n = 0; n < stackTemp.length; n++) {
						stackTemp[n] *= scale;
					}

					data.insertArray(stackTemp, stackTemp.length);
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Loads the alignment switch, half window and maximum lag into the fields read by bestLag()
	 * and computeWeights(), then groups, sorts and stacks. Any error clears workSucceeded and
	 * keeps its message.
	 */
	protected void work(Ensemble ensemble) throws Exception {
		
		String[] tst = TraceState.getStrings();
		
		try {
			outputEnsemble = ensemble;
			parameters.int_get(__(39),3);
			alignTraces =  parameters.bool_get(__(33),false);
			windowHalf = (float) parameters.double_get(__(2),300);
			maxLag = (float) parameters.double_get(__(3),50);
			
			EnsembleGroupManager groups = new EnsembleGroupManager();
			groups.setParentEnsemble(outputEnsemble);

			// Splits the ensemble into groups sharing an integer header value.
			groups.prepareGroupsBasedOnInteger( __(11), __(29));	
		
			for(int i = 0; i < groups.groups.size(); i++) {
				Ensemble group = ((EnsembleGroupManager.GroupInfo) groups.groups.get(i)).ensemble;
		
				// Orders traces within a group so that neighbouring indices are the traces stacked
				// together.
				group.sortInt(0,__(43),  __(12),__(43), __(26));
		
				if (tst != null)
					return;
		
				// Groups of fewer than 5 traces are passed through unchanged.
				if (group.traceCount() < 5)
					continue;
				
				computeWeights(group);
				stackTraces(group);		
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
	}

	/**
	 * One output, index 0: the ensemble given to work(), valid once work() has run.
	 */
	public int	 	outputCount() {
		return 1;
	}
	
	public boolean	outputValid(int anIndex) throws Exception {
		try {
			 switch(anIndex) {
				case 0: 
					return outputEnsemble != null;
				default:
					return false;
			}
		}
		catch (Exception e2) { throw wrapException(e2); }		
	}
	
	public String outputName(int anIndex) throws Exception {
		try {
			switch (anIndex) {
			case 0: return __(41);
			default: return __(45);
			}
		}		
		catch (Exception e2) { throw wrapException(e2); }		
	}
			
	@Override
	public Ensemble	 output(int anIndex) throws Exception {
		try {
			switch(anIndex) {
				case 0: return outputEnsemble;
				default:
					return null;					
			}
		}
		catch (Exception e2) { throw wrapException(e2); }		
	}

	public void reloadEditorWidgetFromParams() {
	}
	/**
	 * Returns its argument unchanged, so callers rethrow the original exception.
	 */
	private static Exception wrapException(Exception anInner) {
		return anInner;
	}
}
