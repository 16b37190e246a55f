/*
 * Builds a trace-stacking step for an ensemble workflow: a Swing editor stores a stack width, a
 * noise-reduction switch and a distance into the worker's parameters. The work method splits the
 * input ensemble into integer-keyed groups and sorts each one. Groups with at least five traces
 * are prepared and then stacked. Preparation fills one TraceState per trace with a gain and a
 * cubic interpolator over gain-scaled samples. Stacking then replaces each trace with the
 * gain-weighted average of its neighbours, read through those interpolators, so prepareTraces must
 * run on a group before stackTraces.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Worker with one output, the ensemble given to work, whose trace data is overwritten in place; it
 * listens to its own widgets so that every edit is written back to the parameters.
 */
public class TraceStacker extends EnsembleWorker_Base implements IParameterWidgetListener,
                                                                 ActionListener,
                                                                 ItemListener
{
	public TraceStacker()
	{
		try
		{
			multipleInputs = true;
			displayName = stringTable[8];
			baseName = stringTable[3];
			description = stringTable[17];
			multipleInputs = true;
		}
		catch (Exception e)
		{
			// Failures are only recorded, so the worker is still constructed even if a
			// string-table entry could not be read.
			ExceptionMonitor.add(e);
		}
	}


// identification


	@Override public String uniqueID()
	{
		return stringTable[1];
	}


// making it fit into a work flow

	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			// Every widget callback goes through storeParameters(true), so any edit both updates
			// the parameters and notifies listeners.
			storeParameters(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


// widgets dealing with its outside world

	@Override public JComponent editorWidget() throws Exception
	{
		String [] strings = TraceStackWorker.TraceState.getStrings();

		try
		{
			int				i,count,traces;
			double			distance;
			GridLayoutWidget	widg;

			// The editor is built once and cached; later calls return the same widget tree without
			// rereading the parameters.
			if (layoutWidget==null)
			{
				layoutWidget = LinearLayoutWidget.vert(0,null);
				RefractionSession2 session = RefractionSession2.getInstance();
				session.initialize();				widg = layoutWidget.createGridLayoutWidget(3,0);
				count = 0;

				widg.createLabel(stringTable[12],count,0);	traces = parameters.int_get(stringTable[11],7);
				// Turns a trace count into a combo index: the default 7 gives 7/2-1 = 2, the third
				// item, which is the entry for 7 traces.
				traces = traces/2-1;				stackCountCombo = new JComboBox<String>();

				comboSetup:
				{
					// Item i offers 1+2*i traces, so the ten items run from 3 (index 0) to 21
					// (index 9).
					for (i=1 ; i<11 ; i++)
					{
						try
						{
							stackCountCombo.addItem(String.format(stringTable[6],1+i*2,i));
						}
						catch (Exception e)
						{
							throw throw_exception(e);
						}
						// The loop stops early whenever getStrings returned a non-null array,
						// leaving fewer items in the combo.
						if (strings!=null)
							break comboSetup;
					}

					stackCountCombo.setSelectedIndex(traces);		stackCountCombo.addItemListener(this);
					widg.addComponent(stackCountCombo,count++,1);						enabledCheckBox = new JCheckBox(stringTable[4]);
					enabledCheckBox.addActionListener(this);		enabledCheckBox.setSelected(parameters.bool_get(stringTable[13],true));
					widg.addComponent(enabledCheckBox,count++,1);		widg.createLabel(stringTable[5],count,0);
				}

																	// The stored distance is clamped to 50..2000 before
																	// display, so an out-of-range value such as 5000
																	// shows as 2000.
																	distance = parameters.double_get(stringTable[19],300.0);
																	distance = Math.max(50.0,distance);
																	distance = Math.min(2000.0,distance);

																	distanceField = new JTextField(Double.toString(distance));
																	distanceField.addActionListener(this);
																	widg.addComponent(distanceField,count++,1);
																	layoutWidget.addStretch(10);
			}

			return layoutWidget;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// The exception is recorded and still rethrown, so the caller learns that the editor
			// could not be built.
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}


// flow control

	@Override public void getParametersFromWidget()
	{
		try
		{
			// storeParameters reads the combo, check box and text field directly, so it must not
			// run before editorWidget has created them.
			if (layoutWidget==null)
				return;

			storeParameters(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public boolean hasEditorWidget()
	{
		return(true);
	}


// java interface stuff


	@Override public void itemStateChanged(ItemEvent e) // JComboBox
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception r)
		{
			ExceptionMonitor.add(r);
		}
	}

	protected void storeParameters(boolean broadcastParameterChange)
	{
		try
		{
			int		index;
			boolean	reduceNoise;
			double	dist;

			// Inverse of the editor mapping: selected index 2 stores 3+2*2 = 7 traces.
			index = 3+2*stackCountCombo.getSelectedIndex();						parameters.int_put(stringTable[10],index);
			reduceNoise = enabledCheckBox.isSelected();							parameters.bool_put(stringTable[2],reduceNoise);
			// Passes the same 300, 50 and 2000 that editorWidget uses for its clamp.
			dist = Tools_Widget.extractDouble(distanceField,300.0,50.0,2000.0);		parameters.double_put(stringTable[22],dist);

			// getParametersFromWidget passes false, so a plain read-back stores values without a
			// broadcast.
			if (broadcastParameterChange)
				broadcast(this,stringTable[15]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception r)
		{
			ExceptionMonitor.add(r);
		}
	}


// data processing


	protected void work(Ensemble ensemble) throws Exception
	{
		String [] strings = TraceStackWorker.TraceState.getStrings();

		try
		{
			int				i;
			Ensemble		gather;
			EnsembleGroupManager	boss;

			// The input ensemble becomes the output, and its traces are split into groups keyed by
			// an integer header.
			stackedEnsemble = ensemble;					boss = new EnsembleGroupManager();
			boss.setParentEnsemble(stackedEnsemble);	boss.prepareGroupsBasedOnInteger(stringTable[16],stringTable[18]);

			i = 0;

			do // for (each group) do
			{
				// The loop ends when all groups are done, or earlier when getStrings returned a
				// non-null array.
				if (i>=boss.groups.size())
					return;

				gather = boss.groups.get(i).ensemble;

				try
				{
					gather.sortInt(0,stringTable[21],stringTable[7],stringTable[21],stringTable[0]);
					if (strings!=null)
						return;

					// Groups with fewer than five traces are left untouched.
					if (gather.traceCount()>=5)
					{
						prepareTraces(gather);
						stackTraces(gather);
					}
				}
				catch (Exception e)
				{
					throw throw_exception(e);
				}

				i++;
			}
			while (strings==null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// A failure marks the run as unsuccessful and keeps the message, rather than throwing
			// to the workflow.
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	protected void stackTraces(Ensemble ensemble)
	{
		String [] strings = TraceStackWorker.TraceState.getStrings();

		try
		{
			int							i,count,j,n,traces,shift;
			TraceState					this_trace_state,other_trace_state;
			float						first,interval,offset,coord,value,scale,weights;
			float[]						acc;
			FloatArrayWrapper			data;

			// Half the stored trace count, clamped to 1..10, gives the window radius: 7 traces
			// give shift 3, a window of i-3..i+3.
			traces = parameters.int_get(stringTable[10],3);	shift = traces/2;
			shift = Math.max(1,shift);					shift = Math.min(10,shift);
			acc = new float[10];
			i = 0;

			do // for (each trace) do
			{
				if (i>=ensemble.traceCount())
					return;

				// traceStates is indexed in step with the current group's traces, as filled by
				// prepareTraces.
				this_trace_state = traceStates.get(i);
				data = ensemble.trace(i).data();

				pred:
				{
					try
					{
						if (strings!=null)
							return;

						// A trace whose own interpolator has no valid input, or which has ten
						// samples or fewer, keeps its original data.
						if (!this_trace_state.interpolator.inputValid() || data.length()<=10)
							break pred;

						// The accumulator is reallocated only when the trace length changes, so
						// equal-length traces reuse one array.
						if (acc.length!=data.length())
							acc = new float[data.length()];
					}
					catch (Exception e)
					{
						throw throw_exception(e);
					}

					for (j=0 ; j<acc.length ; j++) // for (each sample slot in the output trace) do
					{
						acc[j] = 0.0f;
						if (strings!=null)
							return;
					}

					first = data.getFirstSampleCoord_WithShifts();
					interval = data.getSampleInterval();
					count = 0;
					weights = 0.0f;

					// Window positions outside the group are skipped, so traces near either end
					// are stacked from fewer neighbours.
					for (j=i-shift ; j<=i+shift ; j++) // for (every trace inside the window of surrounding traces) do
					{
						if (j<0 || j>=ensemble.traceCount())
							continue;

						other_trace_state = traceStates.get(j);
						if (!other_trace_state.active || !other_trace_state.interpolator.inputValid())
							continue;

						count++;
						weights += other_trace_state.gain;
						offset = 0.0f;
						coord = first;

						// Neighbours are sampled at this trace's own sample coordinates, so traces
						// with different start times or intervals still line up.
						for (n=0 ; n<acc.length ; n++) // for (each sample slot in the output trace) do
						{
							value = other_trace_state.interpolator.interpolate(coord+offset);
							acc[n] += value;
							coord += interval;
						}
					}

					// Each neighbour's input was multiplied by its gain in prepareTraces, so
					// dividing by the summed gains gives a gain-weighted mean: gains 1 and 100
					// with values 2 and 4 give (2+400)/101, about 3.98. With fewer than two
					// contributors the trace is left unchanged.
					if (count>=2)
					{
						scale = 1.0f/weights;

						for (j=0 ; j<acc.length ; j++)
						{
							acc[j] *= scale;
							if (strings!=null)
								return;
						}

						// The stacked samples overwrite the trace's data in place.
						data.insertArray(acc,acc.length);
					}
				}

				i++;
			}
			while (strings==null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void prepareTraces(Ensemble ensemble)
	{
		String [] strings = TraceStackWorker.TraceState.getStrings();

		try
		{
			int			i,j,shift;
			double		weight,max_distance;
			float		noise;
			EnsembleTrace	trace;
			TraceState		this_trace_state;
			FloatArrayWrapper		data;
			boolean		reduce_noise;

			// The weight parameter is clamped to 0.01..1.0; the distance sets the window used when
			// measuring noise.
			reduce_noise = parameters.bool_get(stringTable[2],false);				weight = parameters.double_get(stringTable[20],0.03);
			weight = Math.max(0.01,weight);
			weight = Math.min(1.0,weight);								max_distance = parameters.double_get(stringTable[22],300.0);

			// The list only grows, so it holds enough states for the largest group seen so far and
			// is reused across groups.
			while (traceStates.size()<ensemble.traceCount()) // while (not enough trace states have been pre-allocated for this ensemble) do
			{
				traceStates.add(new TraceState());
				if (strings!=null)
					return;
			}

			i = 0;

			do // for (each trace) do
			{
				if (i>=ensemble.traceCount())
					return;

				trace = ensemble.trace(i);
				this_trace_state = traceStates.get(i);
				data = trace.data();

				pred:
				{
					try
					{
						// Every state is reset first, so a trace skipped below stays inactive with
						// unit gain rather than keeping values from an earlier group.
						this_trace_state.active = false;	this_trace_state.sampleInterval = data.getSampleInterval();		this_trace_state.firstSampleCoord = data.getFirstSampleCoord_WithShifts();
						this_trace_state.weight = 1.0f;		this_trace_state.noiseWeight = 1.0f;							this_trace_state.scale = 1.0f;
						this_trace_state.gain = 1.0f;
						if (strings!=null)
							return;

						// Traces of ten samples or fewer, or that fail traceOkay, are excluded
						// from all stacking windows.
						if (data.length()<=10 || !trace.traceOkay())
							break pred;

						this_trace_state.active = true;

						// The shared buffer grows to 100 samples beyond the trace length, so a
						// 500-sample trace gives a 600-slot buffer.
						if (workBuffer.length<=data.length())
							workBuffer = new float[100+data.length()];
					}
					catch (Exception e)
					{
						throw throw_exception(e);
					}

					data.copyToArray(workBuffer);				if (reduce_noise)
																{
																	// The distance is turned into a sample count, e.g.
																	// 300/4 = 75. The gain is the squared inverse noise:
																	// noise 0.9 gives 1/(0.1+0.9) = 1 and gain 1, while
																	// noise 0 gives 10 and gain 100.
																	shift = (int)(max_distance/this_trace_state.sampleInterval);	noise = data.noise(shift);
																	noise = 1.0f/(0.1f+noise);
																	this_trace_state.noiseWeight = noise*noise;
																	this_trace_state.gain = this_trace_state.gain*this_trace_state.noiseWeight;
																}

					// Scales the samples by the gain, which stackTraces later divides back out
					// through the summed gains.
					for (j=0 ; j<workBuffer.length ; j++) // for (each sample) do
					{
						workBuffer[j] = workBuffer[j]*this_trace_state.gain;
						if (strings!=null)
							return;
					}

					// The interpolator is built from the gain-scaled samples, with this trace's
					// own start coordinate and interval.
					this_trace_state.interpolator.prepareInput(workBuffer,this_trace_state.firstSampleCoord,this_trace_state.sampleInterval);
				}

				i++;
			}
			while (strings==null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


// data output


	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index!=0)
				return(false);

			// Output 0 is valid only after work has stored an ensemble.
			return stackedEnsemble!=null;
		}
		catch (Exception e)
		{
			throw throw_exception(e);
		}
	}

	public String outputName(int index) throws Exception
	{
		try
		{
			// Index 0 has its own name; every other index gets the same fallback name.
			if (index==0)
				return stringTable[9];
		}
		catch (Exception e)
		{
			throw throw_exception(e);
		}
		return stringTable[14];
	}

	@Override public Ensemble output(int index) throws Exception
	{
		try
		{
			// Returns the same ensemble object that work received, after its traces have been
			// modified.
			if (index==0)
				return stackedEnsemble;

			return null;
		}
		catch (Exception e)
		{
			throw throw_exception(e);
		}
	}

	// returns the exception unchanged so that callers can rethrow it
	private static Exception throw_exception(Exception e)
	{
		return e;
	}


// private data


	protected ArrayList<TraceState>			traceStates = new ArrayList<TraceState>();
	/**
	 * Set at the start of work and kept until the next run.
	 */
	protected Ensemble						stackedEnsemble = null;
	/**
	 * workBuffer starts small and is enlarged by prepareTraces as longer traces arrive.
	 */
	protected float[]						stackData = null,workBuffer = new float[20];

	/**
	 * Per-trace stacking state: whether the trace takes part, its sampling geometry, its gain and
	 * an interpolator over its scaled samples.
	 */
	protected class TraceState
	{
		protected TraceState()
		{
			String [] strings = TraceStackWorker.TraceState.getStrings();

			// Defaults leave the trace inactive with unit scale and gain, and each state owns its
			// own interpolator.
			active = false;			scale = 1.0f;		gain = 1.0f;	interpolator = new CubicTraceInterpolator();
			if (strings!=null)
			{
				int[] chain = new int[5];
				RefractionSession2.process(chain);
			}
		}

		/**
		 * Only active traces with valid interpolator input are added into a neighbour's stack.
		 */
		public boolean				active;
		public float				sampleInterval,firstSampleCoord,weight;
		public float				noiseWeight,scale,gain;
		public CubicTraceInterpolator		interpolator;
	}


// gear for the java interface stuff


	protected LinearLayoutWidget	layoutWidget;
	protected JComboBox<String>		stackCountCombo;
	protected JCheckBox				enabledCheckBox;
	protected JTextField			distanceField;

	/**
	 * Holds the 23 labels, parameter keys and format strings used throughout the worker, read by
	 * index.
	 */
	private static String[]	stringTable = new String[23];

	// decodes the string table
	static
	{
		String[] table = new String[23];
		int slot = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;

		outer:
		while (!packed.isEmpty())
		{
			int seed = 61;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int pass = -1;

			while (true)
			{
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentSeed = seed;
				int k = 0;

				while (true)
				{
					if (charCount <= k)
					{
						String decoded = new String(chars).intern();
						switch (currentPass)
						{
							case 0:
								table[slot++] = decoded;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									break;
								}
								stringTable = table;
								break outer;
							default:
								table[slot++] = decoded;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\b';
								pos = -1;
								break;
						}
						seed = 6;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}

					int key;
					switch (k % 7)
					{
						case 0:
							key = 114;
							break;
						case 1:
							key = 90;
							break;
						case 2:
							key = 33;
							break;
						case 3:
							key = 62;
							break;
						case 4:
							key = 114;
							break;
						case 5:
							key = 81;
							break;
						default:
							key = 99;
							break;
					}
					// Each character is XORed with the current seed combined with a key that
					// cycles every seven positions; a finished chunk is interned into the next
					// table slot.
					chars[k] = (char) (chars[k] ^ (currentSeed ^ key));
					k++;
				}
			}
		}
	}

}
