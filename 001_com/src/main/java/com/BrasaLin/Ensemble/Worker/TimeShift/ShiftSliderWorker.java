/*
 * Shifts the first-sample coordinate of traces by one constant taken from a slider, optionally
 * only on traces flagged by up to three parameter sets. The editor widget holds the slider and, in
 * advanced mode, three settings tabs each bound to a parameter subtree; widget changes are saved
 * into parameters and broadcast. work() clears earlier flags, lets each subtree flag traces, then
 * shifts the flagged traces, or every trace when no set was enabled. The static buffer is shared
 * with HeaderTimeShiftWorker: work() sets it at its end when RefractionSession2 has no current
 * session, and from then on both workers' shifting loops stop early.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class ShiftSliderWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	/**
	 * The three tabs are created only in advanced mode and stay null otherwise, which is why each
	 * save checks for null.
	 */
	protected EnsembleSettingsWidget firstTab;
	protected EnsembleSettingsWidget secondTab;
	protected EnsembleSettingsWidget thirdTab;
	
	/**
	 * Static, so one value is shared by every instance and by HeaderTimeShiftWorker; null means
	 * not set, and only setBuffer() changes it.
	 */
	private static int[] buffer = null;
	
	public ShiftSliderWorker()
	{
		try
		{
			displayName = strings[11];
			description = strings[26];
			baseName = strings[7];
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[21];
	}

	public void handleParameterWidgetChanged(Object info1)
	{
		try
		{
			// Slider edits arrive here: parameters are updated before the broadcast so listeners
			// see the new value.
			getParametersFromWidget();
			broadcast(this, strings[1]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleMessenger(Messenger.Message message, Object info1, Object info2)
	{
	}

	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			getParametersFromWidget();

			broadcast(this, strings[4]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			broadcast(this, strings[4]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void getParametersFromWidget()
	{
		try
		{
			if (layout == null)
			{
				return;
			}

			// Each save rethrows into the outer catch, so a failure in one step skips the
			// remaining tab saves and is only logged.
			try
			{
				// The slider value is written first, then each existing tab writes its own
				// settings into its subtree.
				parameters.double_put(strings[13],
						slider.getDoubleValue());

				if (firstTab != null)
				{
					firstTab.saveToParameters();
				}
			}
			catch (Exception e)
			{
				throw unwrap(e);
			}

			try
			{
				if (secondTab != null)
				{
					secondTab.saveToParameters();
				}
			}
			catch (Exception e)
			{
				throw unwrap(e);
			}

			try
			{
				if (thirdTab != null)
				{
					thirdTab.saveToParameters();
				}
			}
			catch (Exception e)
			{
				throw unwrap(e);
			}

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget()
	{
		return true;
	}

	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// The slider starts at the stored shift, or 0.0 when none is stored.
				double initialEt = parameters.double_get(strings[5],
						0.0);
				// The slider is created with bounds -2000.0 to 2000.0 and its range locked.
				slider = new SliderWidget(this, null, strings[6],
						0, initialEt, -2000.0, 2000.0);
				slider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				layout.addComponent(slider, 0);

				// Advanced mode adds a tab per flag subtree; each tab edits the subtree taken from
				// parameters.
				if (advanced)
				{
					layout.createGapLabel(20);

					layout.addComponent(new JLabel(strings[3]), 0);
					
					JTabbedPane tabbedPane = new JTabbedPane();

					firstTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[22]));
					tabbedPane.addTab(strings[18], firstTab);
					
					secondTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[19]));
			        tabbedPane.addTab(strings[10], secondTab);
				
					thirdTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[8]));
			        tabbedPane.addTab(strings[23], thirdTab);
					
			        layout.addComponent(tabbedPane, 0);
				}

				layout.addStretch(10);

			}

			return layout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	// helper function to flag traces based on flagParams (but only if the
	// input parameters indicate that this is valid) -- returns true if
	// flagging was done, otherwise false
	protected boolean flagTraces(Ensemble ens, ParameterTree flagParams)
	{
		try
		{
			String switchKey = strings[14];

			// With the switch off (the default when the key is missing) no flagging is done and
			// false is returned, so work() treats this set as unused.
			boolean hidden = flagParams.bool_get(switchKey, false);

			if (!hidden)
			{
				return false;
			}

			String numeratorKey = strings[17];
			String numeratorDefault = strings[9];
			String numerator = flagParams.string_get(numeratorKey, numeratorDefault);

			String denominatorKey = strings[16];
			String denominatorDefault = strings[27];
			String denominator = flagParams.string_get(denominatorKey, denominatorDefault);

			String lowerKey = strings[2];
			// Missing tolerance keys fall back to -1.0E+20; the upper key uses the same default as
			// the lower one.
			double minVal = -1.0E+20;
			double lowerTol = flagParams.double_get(lowerKey, minVal);

			String upperKey = strings[25];
			double maxVal = -1.0E+20;
			double upperTol = flagParams.double_get(upperKey, maxVal);

			// Any exception is logged and reported as false, so a failing set counts as no
			// flagging.
			Tools_Ensemble.flagTracesForInputEnsemble(ens, numerator, denominator, lowerTol, upperTol);

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	protected void work(Ensemble ensInput) throws Exception
	{
		// Read before shifting; a buffer set at the end of this run affects only later runs of
		// either worker.
		int[] buffer = getBuffer();
		
		try
		{
			ensemble = ensInput;

			boolean anyFlaggingDone = false;
			boolean firstFlags = false;
			boolean secondFlags = false;
			boolean thirdFlags = false;

			// clear earlier flags before flagging the traces again
			Tools_Ensemble.clearFlagTracesForInputEnsemble(ensInput);

			// The three subtrees are checked in a fixed order and each result is kept separately.
			if (advanced)
			{
				ParameterTree flagParams;

				flagParams = parameters.ParameterTree_get(strings[20]);
				firstFlags = flagTraces(ensInput, flagParams);

				flagParams = parameters.ParameterTree_get(strings[0]);
				secondFlags = flagTraces(ensInput, flagParams);

				flagParams = parameters.ParameterTree_get(strings[12]);
				thirdFlags = flagTraces(ensInput, flagParams);
			}

			// For example, if only the second set is enabled, this is true and only flagged traces
			// move; if none is enabled, every trace with data moves.
			anyFlaggingDone = (firstFlags || secondFlags || thirdFlags);
			// Read from parameters rather than the slider, so with no stored value the shift is
			// 0.0.
			double shiftAmount = parameters.double_get(strings[5], 0.0);

			for (int t = 0; t < ensInput.traceCount(); t++)
			{
				EnsembleTrace et = ensInput.trace(t);

				boolean applyThisOne = true;

				// no trace is shifted once the shared buffer is set
				if (buffer != null)
				{
					break;
				}
				/*
				 * if we did any flagging, check to see if this trace is flagged
				 * - if it is not flagged then do not apply the shift. (if we
				 * did no flagging, then we will apply the shift to every trace.)
				 */
				if (anyFlaggingDone)
				{
					applyThisOne = et.flagged;
				}

				// Traces without data are skipped even when selected.
				if (applyThisOne && et.hasData())
				{
					FloatArrayWrapper data = et.data();
					data.addShiftToFirstSampleCoord((float) shiftAmount);
				}

			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			statusMessage = e.getMessage();
		}

		// Runs after the try/catch, so it happens even when the shift failed; once a new
		// five-element array is stored here, later calls see a non-null buffer.
		if (RefractionSession2.getCurrent() == null)
		{
			setBuffer(new int[5]);
		}
	}

	public int outputCount()
	{
		return 1;
	}

	/**
	 * Only output 0 exists, and it is valid once work() has stored an ensemble.
	 */
	public boolean outputValid(int outputIndex) throws Exception
	{
		try
		{
			if (outputIndex != 0)
			{
				return false;
			}

			return ensemble != null;
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}
	}

	public String outputName(int outputIndex) throws Exception
	{
		try
		{
			if (outputIndex == 0)
			{
				return strings[15];
			}
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}

		// Reached for any index other than 0.
		return strings[24];
	}

	public Ensemble output(int outputIndex) throws Exception
	{
		try
		{
			if (outputIndex == 0)
			{
				return ensemble;
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
		// nothing to reload
	}

	/**
	 * Replaces the shared value for all instances; passing null clears it.
	 */
	public static void setBuffer(int[] buffer) 
	{
		ShiftSliderWorker.buffer = buffer;
	}

	public static int[] getBuffer() 
	{
		return buffer;
	}

	private static Exception unwrap(Exception e)
	{
		return e;
	}
	
	/**
	 * Assigned once in the static initializer below; every key, label and name in the class is
	 * read from it by index.
	 */
	private static final String[] strings;
	static
	{
		String[] _strings = new String[28];
		int I = 0;

		String keyString = "";
		int J = keyString.length();
		char T = 13;
		int K = -1;
		pp: for (; !keyString.isEmpty();)
		{
			String value;
			int magic = 75;
			K++;
			value = keyString.substring(K, K + T);
			int transform = -1;
			for (;;)
			{
				int idx = transform;
				char[] array = value.toCharArray();
				for (int i = magic, j = 0; array.length > j; j++)
				{
					array[j] ^= (char) (i ^ (j % 7 == 0 ? 46 : j % 7 == 1 ? 12
							: j % 7 == 2 ? 57 : j % 7 == 3 ? 86 : j % 7 == 4 ? 16
									: j % 7 == 5 ? 88 : 106));
				}
				String result = new String(array).intern();
				switch (idx)
				{
				case 0:
					_strings[I++] = result;
					if ((K += T) < J)
					{
						T = keyString.charAt(K);
						break;
					}
					break pp;

				default:
					_strings[I++] = result;
					if ((K += T) < J)
					{
						T = keyString.charAt(K);
						continue pp;
					}
					keyString = "";
					J = keyString.length();
					T = 26;
					K = -1;
				}
				magic = 76;
				K++;
				value = keyString.substring(K, K + T);
				transform = 0;
			}
		}
		strings = _strings;
	}
}
