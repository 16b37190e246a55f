/*
 * Runs a noise filter over an ensemble, group by group, and writes the filtered samples back into
 * the traces of the ensemble it was given. For each group with at least five traces, estimateNoise
 * resamples a fixed window of every usable trace onto a 4.0-spaced grid and zeroes windows whose
 * noise level is above the threshold. When every trace in the group is usable, work then filters
 * the windows together with a 2D FFT and applyFilter interpolates them back onto each trace's own
 * grid. traceStates is shared by these three methods and is indexed by trace position in the
 * current group, so estimateNoise must run before the FFT and applyFilter.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectralNoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	
	AgcWorker qualityCheck=new AgcWorker();
	protected FFT_2D_Wrapper fft=new FFT_2D_Wrapper();
	protected ArrayRenormalization renormalizer=new ArrayRenormalization();
	/**
	 * Per-trace working state that estimateNoise resets and fills, the FFT overwrites, and
	 * applyFilter reads.
	 */
	protected class TraceState {
		public boolean active=false;
		public float sampleInterval;
		public float firstSampleCoord;
		public float noiseLevel;
		public float amplitudeScale;
		public float gainScale=1.0f;
		public float clipLevel=1.0f;
		public CubicTraceInterpolator interpolator=new CubicTraceInterpolator();
		/**
		 * Window of sampleCount values starting at startOffset with a spacing of 4.0; reallocated
		 * only when sampleCount changes.
		 */
		public float[] smoothedSamples;
	}
	/**
	 * Grows to the largest group size seen and never shrinks, so entries are reused from group to
	 * group.
	 */
	protected ArrayList<TraceState> traceStates=new ArrayList<TraceState>();
	protected Ensemble outputEnsemble=null;
	protected float[] workBuffer=null;
	protected LinearLayoutWidget editorPanel;
	protected SliderWidget primarySlider;
	protected SliderWidget secondarySlider;
	protected JTextField spacingField;
	protected JTextField thresholdField;
	protected JTextField offsetField;
	protected JTextField windowField;
	/**
	 * Scratch copy of raw trace data; estimateNoise keeps it strictly longer than any trace it has
	 * copied.
	 */
	protected float[] sampleBuffer=new float[20];
	protected int okTraceCount=0;
	double filterLowPercent=0.2;
	double filterHighPercent=0.2;
	double startOffset=0.2;
	double windowLength=0.2;
	int sampleCount=100;
	double noiseWindow=0.2;
	double noiseThreshold=0.2;
	private static final String[] strings;
	
	static {
		String[] decoded=new String[33];
		int count=decodeBlock("",8,78,decoded,0);
		// The second block is written into the table after the entries from the first, starting at
		// the slot count returned by the first call.
		decodeBlock("",29,36,decoded,count);
		strings=decoded;
	}
	
	// Reads the length-prefixed chunks of an encoded block and unmasks each of them
	private static int decodeBlock(String block,int firstLength,int key,String[] target,int count) {
		// Lengths of later chunks are read from the character that follows each chunk. Each
		// character is XORed with key^mask, where the mask cycles with index%7. The method returns
		// the next free slot in target, or count unchanged when the block is empty.
		int position=0;
		int chunkLength=firstLength;
		if (block.isEmpty()) return count;
		while (true) {
			char[] chars=block.substring(position,position+chunkLength).toCharArray();
			for (int index=0;index<chars.length;index++) {
				int mask;
				switch (index%7) {
				case 0:
					mask=101;
					break;
				case 1:
					mask=46;
					break;
				case 2:
					mask=110;
					break;
				case 3:
					mask=80;
					break;
				case 4:
					mask=2;
					break;
				case 5:
					mask=16;
					break;
				default:
					mask=31;
					break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
			}
			target[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position>=block.length())
				return count;
			chunkLength=block.charAt(position);
			position++;
		}
	}
	
	public SpectralNoiseFilterWorker() {
		try {
			enabled = true;
			displayName = strings[21];
			baseName = strings[12];
			description = strings[14];
			enabled = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String uniqueID() {
		return strings[27];
	}
	
	/**
	 * Each widget, field and item callback stores the parameters with isEvent=true, so every edit
	 * is also broadcast.
	 */
	public void handleParameterWidgetChanged(Object source) {
		try {
			storeParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			// The text fields do not exist until editorWidget has built the panel, so storing
			// before then would dereference null fields.
			if (editorPanel==null)
				return;
			storeParameters(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			// The panel is built once, on the first call, and the same instance is returned on
			// later calls.
			if (editorPanel==null) {
				editorPanel=LinearLayoutWidget.vert(0,null);
				RefractionSession2 session=RefractionSession2.getInstance();
				session.prepare();
				JLabel titleLabel=new JLabel(strings[8]);
				titleLabel.setForeground(Color.blue);
				titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				editorPanel.addComponent(titleLabel,0);
				// Slider values are stored as doubles but truncated to int for the initial
				// position; the slider range is fixed at 1 to 99.
				int filterStep=(int)parameters.double_get(strings[29], 20.0);
				primarySlider=new SliderWidget(this,null,strings[4],0,filterStep,1.0,99.0);
				primarySlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(primarySlider,0,null,true);
				editorPanel.addComponent(primarySlider,0);
				filterStep=(int)parameters.double_get(strings[5], 20.0);
				secondarySlider=new SliderWidget(this,null,strings[25],0,filterStep,1.0,99.0);
				secondarySlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(secondarySlider,0,null,true);
				editorPanel.addComponent(secondarySlider,0);
				GridLayoutWidget inputGrid=editorPanel.createGridLayoutWidget(3,0);
				// Each label and its field share the current value of this index, which then
				// advances by one per pair.
				int gridColumn=0;
				// The initial field values come from the parameters, clamped to the same defaults
				// and ranges that storeParameters later applies when reading the fields back.
				double fieldValue=parameters.double_get_range(strings[9], -300.0, -2000.0, 0.0);
				offsetField=new JTextField(Double.toString(fieldValue));
				offsetField.addActionListener(this);
				inputGrid.addComponent(new JLabel(strings[16]),gridColumn,0);
				inputGrid.addComponent(offsetField,gridColumn++,1,0.0,10.0,1,1);
				fieldValue=parameters.double_get_range(strings[22], 500.0, 200.0, 2000.0);
				windowField=new JTextField(Double.toString(fieldValue));
				windowField.addActionListener(this);
				inputGrid.addComponent(new JLabel(strings[19]),gridColumn,0);
				inputGrid.addComponent(windowField,gridColumn++,1,0.0,10.0,1,1);
				fieldValue=parameters.double_get_range(strings[13], 200.0, 50.0, 2000.0);
				spacingField=new JTextField(Double.toString(fieldValue));
				spacingField.addActionListener(this);
				inputGrid.addComponent(new JLabel(strings[3]),gridColumn,0);
				inputGrid.addComponent(spacingField,gridColumn++,1,0.0,10.0,1,1);
				fieldValue=parameters.double_get_range(strings[1], 0.2, 0.01, 0.99);
				thresholdField=new JTextField(Double.toString(fieldValue));
				thresholdField.addActionListener(this);
				inputGrid.addComponent(new JLabel(strings[31]),gridColumn,0);
				inputGrid.addComponent(thresholdField,gridColumn++,1,0.0,10.0,1,1);
				editorPanel.addStretch(10);
			}
			return editorPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	protected void storeParameters(boolean isEvent) {
		try {
			parameters.double_put(strings[5],secondarySlider.getDoubleValue());
			parameters.double_put(strings[29],primarySlider.getDoubleValue());
			// extractDouble falls back to the default and clamps to the given range, so for
			// example the offset stays within -2000 to 0.
			double fieldValue=Tools_Widget.extractDouble(offsetField, -300.0, -2000.0, 0.0);
			parameters.double_put(strings[9],fieldValue);
			fieldValue=Tools_Widget.extractDouble(windowField, 500.0, 200.0, 2000.0);
			parameters.double_put(strings[22],fieldValue);
			fieldValue=Tools_Widget.extractDouble(spacingField, 200.0, 50.0, 2000.0);
			parameters.double_put(strings[13],fieldValue);
			fieldValue=Tools_Widget.extractDouble(thresholdField, 0.2, 0.01, 0.99);
			try {
				parameters.double_put(strings[1],fieldValue);
				// Only user-driven changes are broadcast; getParametersFromWidget stores silently.
				if (isEvent)
					broadcast(this,strings[10]);
			} catch (Exception ex) {
				throw wrapError(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public String getColumnName() {
		try {
			StringBuilder builder=new StringBuilder();
			builder.append(strings[20]);
			builder.append(parameters.string_get(strings[18], ""));
			return builder.toString();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return "";
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			storeParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			storeParameters(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Resamples the filtered window of every trace back onto the trace's own sample grid.
	 * @param ensemble
	 */
	protected void applyFilter(Ensemble ensemble) {
		try {
			for (int traceIndex=0;traceIndex<ensemble.traceCount();traceIndex += 1) {
				EnsembleTrace trace=ensemble.trace(traceIndex);
				TraceState traceState=traceStates.get(traceIndex);
				FloatArrayWrapper arrayWrapper=trace.data();
				// The scratch buffer is reallocated only when the trace length differs from the
				// previous trace.
				if (workBuffer==null)
					workBuffer=new float[arrayWrapper.length()];
				else if (workBuffer.length != arrayWrapper.length())
					workBuffer=new float[arrayWrapper.length()];
				arrayWrapper.copyToArray(workBuffer);
				// Treats the smoothed window as a curve that starts at startOffset with a spacing
				// of 4.0, the same grid estimateNoise sampled it on.
				traceState.interpolator.prepareInput(traceState.smoothedSamples,(float)startOffset,4.0f);
				for (int column=0;column<arrayWrapper.length();column += 1) {
					// Each output sample is read at the trace's own coordinate. For example, with
					// first coordinate 0 and interval 2, column 10 reads the window at 20.
					float sampleCoord=traceState.firstSampleCoord + column * traceState.sampleInterval;
					workBuffer[column] = traceState.interpolator.interpolate(sampleCoord);
				}
				arrayWrapper.insertArray(workBuffer,workBuffer.length);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	protected void estimateNoise(Ensemble ensemble) {
		try {
			int index;
			// Ensures there is a state entry for every trace index in this group.
			while (traceStates.size() < ensemble.traceCount())
				traceStates.add(new TraceState());
			// Converts the noise window into a count of 4.0-spaced samples, rounded to nearest.
			// For example, 200 gives (int)(0.5+50) = 50.
			int noiseLength=(int)(0.5+noiseWindow/4.0);
			okTraceCount=0;
			for (int column=0;column < ensemble.traceCount();column += 1) {
				EnsembleTrace trace=ensemble.trace(column);
				TraceState traceState=traceStates.get(column);
				FloatArrayWrapper arrayWrapper=trace.data();
				// Every state is reset before checking the trace, so a trace skipped below keeps
				// active=false and unit levels.
				traceState.active=false;
				traceState.sampleInterval=arrayWrapper.getSampleInterval();
				traceState.firstSampleCoord=arrayWrapper.getFirstSampleCoord_WithShifts();
				traceState.noiseLevel=1.0f;
				traceState.amplitudeScale=1.0f;
				traceState.gainScale=1.0f;
				traceState.clipLevel=1.0f;
				if (traceState.smoothedSamples==null)
					traceState.smoothedSamples=new float[sampleCount];
				else if (traceState.smoothedSamples.length != sampleCount)
					traceState.smoothedSamples=new float[sampleCount];
				// Only traces with more than 10 samples that report themselves okay are counted
				// toward okTraceCount, which work compares with the group size.
				if (arrayWrapper.length() > 10 && trace.traceOkay()) {
					okTraceCount += 1;
					traceState.active=true;
					// Grows with 100 extra samples of headroom, so slightly longer traces later do
					// not force a reallocation each time.
					if (sampleBuffer.length <= arrayWrapper.length())
						sampleBuffer=new float[100+arrayWrapper.length()];
					arrayWrapper.copyToArray(sampleBuffer);
					traceState.interpolator.prepareInput(sampleBuffer,traceState.firstSampleCoord,traceState.sampleInterval);
					for (index=0;index < sampleCount;index += 1) {
						// Fixed grid starting at startOffset with a spacing of 4.0. For example,
						// -300 gives -300, -296, -292 and so on.
						float sampleCoord=(float)(startOffset + index * 4.0f);
						traceState.smoothedSamples[index]=traceState.interpolator.interpolate(sampleCoord);
					}
					traceState.noiseLevel=renormalizer.computeNoiseLevel(traceState.smoothedSamples,noiseLength);
					// A window noisier than the threshold is zeroed, so that trace adds nothing to
					// the 2D FFT.
					if (traceState.noiseLevel > noiseThreshold) {
						for (index=0;index < sampleCount;index += 1) {
							traceState.smoothedSamples[index]=0.0f;
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected void work(Ensemble ensemble) throws Exception {
		try {
			outputEnsemble=ensemble;
			// Percent parameters are scaled to fractions. For example, the default 20 becomes 0.2
			// and 35 becomes 0.35.
			filterLowPercent=0.01 * parameters.double_get(strings[24],20.0);
			filterHighPercent=0.01 * parameters.double_get(strings[11],35.0);
			startOffset=parameters.double_get_range(strings[2], -300.0, -2000.0, 0.0);
			windowLength=parameters.double_get_range(strings[15], 500.0, 200.0, 2000.0);
			// Window length in samples on the 4.0 grid. For example, 500 gives (int)(0.5+125) =
			// 125 samples.
			sampleCount=(int)(0.5+windowLength/4.0);
			noiseWindow=parameters.double_get_range(strings[32], 200.0, 50.0, 2000.0);
			noiseThreshold=parameters.double_get_range(strings[6], 0.2, 0.01, 0.99);
			EnsembleGroupManager groupManager=new EnsembleGroupManager();
			groupManager.setParentEnsemble(outputEnsemble);
			// Splits the ensemble into groups by an integer header; each group is processed on its
			// own.
			groupManager.prepareGroupsBasedOnInteger(strings[23],strings[26]);
			for (int groupIndex=0;groupIndex<groupManager.groups.size();groupIndex++) {
				
				Ensemble e=((EnsembleGroupManager.GroupInfo)groupManager.groups.get(groupIndex)).ensemble;
				// Sorting before estimateNoise fixes the trace order, so trace positions line up
				// with traceStates and with the FFT columns.
				e.sortInt(0,strings[0],strings[7],strings[0],strings[30]);
				// Check if enough traces
				if (e.traceCount()<5)
					continue;
				// estimate the noise level for each trace
				estimateNoise(e);
				
				// 2D FFT filter over the sampled windows of all traces of the group
				FFT_2D_Wrapper groupFft=new FFT_2D_Wrapper();
				// The FFT filter runs only when every trace in the group passed the checks in
				// estimateNoise; otherwise the group is left as it is.
				if (okTraceCount==e.traceCount()) {
					// One column per trace and sampleCount rows, so the filter acts across both
					// time and trace.
					groupFft.setExternalDimensions(sampleCount,okTraceCount);
					for (int i=0;i<okTraceCount;i++) {
						groupFft.insertColumn_Float(i, traceStates.get(i).smoothedSamples);
					}
					groupFft.forward();
					// The high fraction is passed before the low fraction.
					groupFft.filter(filterHighPercent, filterLowPercent);
					groupFft.inverse();
					for (int i=0;i<okTraceCount;i++) {
						groupFft.getColumn_Float(i,traceStates.get(i).smoothedSamples);
					}
					applyFilter(e);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// A failure is recorded on the worker instead of being thrown, and groups not reached
			// by then are left unprocessed.
			workSucceeded=false;
			errorMessage=ex.getMessage();
		}
	}
	
	public int outputCount() {
		return 1;
	}
	/**
	 * Index 0 becomes valid once work has stored an ensemble; every other index is invalid.
	 */
	public boolean outputValid(int outputIndext) throws Exception {
		try {
			switch (outputIndext) {
			case 0:
				return outputEnsemble !=null;
			}
			return false;
		} catch (Exception ex) {
			throw wrapError(ex);
		}
	}
	public String outputName(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
			case 0:
				return strings[28];
			}
			// Indexes other than 0 get a fallback name instead of an exception.
			return strings[17];
		} catch (Exception ex) {
			throw wrapError(ex);
		}
	}
	@Override
	public Ensemble output(int outputIndex) throws Exception {
		try {
			switch (outputIndex) {
			case 0:
				return outputEnsemble;
			}
			return null;
		} catch (Exception ex) {
			throw wrapError(ex);
		}
	}
	public void reloadEditorWidgetFromParams() {
	}
	
	/**
	 * Returns the exception unchanged, so callers rethrow the original exception.
	 */
	private static Exception wrapError(Exception ex) {
		return ex;
	}
}
