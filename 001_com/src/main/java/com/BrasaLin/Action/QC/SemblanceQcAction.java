/*
 * Runs a semblance computation over a seismic profile one trace at a time. Each trace is read into
 * a reusable Ensemble, then preprocessed and scaled by the session. It then passes through the
 * configured worker, is stacked, and is fed to the semblance parameters. Results can be stored per
 * trace and saved with the profile's stack info, and optional per-trace HVA rows are gathered into
 * a grid handed to the profile. A static batch-mode flag, switched on when the class loads,
 * decides whether every trace is processed or the loop stops after computing the first one.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Stack.StackComputer;

public class SemblanceQcAction extends ActionBase
{
	/**
	 * Marks the action enabled with no parameter dialog; the marker call runs only when batch mode
	 * has been turned off by an earlier setBatchMode(false), because class loading turns it on.
	 */
	public SemblanceQcAction()
	{
		super();

		enabled = true;
		title = sessionTag;
		usesParameters = false;
		flags = 512;

		if (isBatchModeOff())
			RefractionSession2.setMarker(new int[4]);
	}

	public float[][] getHvaValues()
	{
		return hvaValues;
	}
	
	/**
	 * Must be assigned before execute; its trace count sizes both the semblance preparation and
	 * the HVA grid.
	 */
	public SeismicProfile profile;
	public StackComputer stacker = new StackComputer();
	/**
	 * Receives stacker at construction; execute stacks each trace into stacker before calling
	 * compute on this object.
	 */
	public SemblanceParameters semblanceCalc = new SemblanceParameters(stacker);

	public boolean storeResults = true;
	/**
	 * When true, execute fills hvaValues row by row, and offsets must then hold one entry per
	 * trace, indexed by trace number.
	 */
	public boolean computeHva = false;
	protected float[][] hvaValues;
	public double[] offsets;

	/**
	 * Must be set before execute; each trace's ensemble clone goes through its work call before
	 * stacking.
	 */
	public EnsembleWorker_Sequence worker;

	@Override
	protected void initialize()
	{
	}

	/**
	 * Shared by every instance and read by ZeroColumnAction too; the static block at the end of
	 * the class sets it to true during class loading.
	 */
	private static boolean batchMode;

	public static void setBatchMode(boolean i_batchMode)
	{
		batchMode = i_batchMode;
	}

	public static boolean isBatchMode()
	{
		return batchMode;
	}

	public static boolean isBatchModeOff()
	{
		return !isBatchMode();
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		boolean batch = isBatchMode();
		boolean result;

		try
		{
			// Get DataSession
			RefractionSession2 session = RefractionSession2.getInstance();

			// Process all traces
			Ensemble intensityEnsemble = new Ensemble();
			try
			{
				// Prepare the semblance computation
				semblanceCalc.prepare(profile.getTraceCount(), profile.getStackInfo());
				// One row per trace, each as wide as the semblance value count, so hvaValues[l]
				// can be filled in place for trace l.
				if (computeHva)
					hvaValues = new float[profile.getTraceCount()][semblanceCalc.getValueCount()];
			}
			catch (Exception e)
			{
				throw e;
			}

			// Progress after each trace is 100*l/traceCount, e.g. 50 after trace 25 of 50, so
			// inside the loop it reaches at most 100*(n-1)/n.
			for (int l = 0; (l < profile.getTraceCount()); l++)
			{
				try
				{
					// The same Ensemble is reused for every trace, so its traces are cleared
					// before the next read.
					intensityEnsemble.clearTraces(false);

					// Get the trace
					profile.readTrace(l, intensityEnsemble);

					session.preprocess(intensityEnsemble, true, true);

					session.scale(intensityEnsemble);

					// Stack worker
					Ensemble processedEnsemble = worker.work(intensityEnsemble.clone());

					try
					{
						stacker.stack(processedEnsemble, true);
						semblanceCalc.compute(80, 8);

						// Outside batch mode the loop ends here after the first trace, before its
						// result is stored or its HVA row computed.
						if (batch == false)
							break;

						if (storeResults)
						{
							semblanceCalc.store(l, profile.getStackInfo());
						}
					}
					catch (Exception e)
					{
						throw e;
					}

					try
					{
						if (computeHva)
							semblanceCalc.computeHva(offsets[l], hvaValues[l]);
					}
					catch (Exception e)
					{
						throw e;
					}

					// Update progress
					monitor.setPercentDone(100.0 * l / profile.getTraceCount());
				}
				catch (Exception e)
				{
					throw e;
				}

				if (batch == false)
					break;
			}

			try
			{
				// Saves the stack info once, after all per-trace store calls.
				if (storeResults)
					profile.getStackInfo().save();
			}
			catch (Exception e)
			{
				throw e;
			}

			try
			{
				// Update display
				if (storeResults)
					Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, null, null);
			}
			catch (Exception e)
			{
				throw e;
			}

			try
			{
				// The HVA grid and the semblance bounds are set on the profile before HvaComputed
				// is broadcast with this action as the sender.
				if (computeHva)
				{
					profile.grid = hvaValues;
					profile.maxBound = semblanceCalc.getMaxBound();
					profile.minBound = semblanceCalc.getMinBound();
					Messenger.broadcast(Messenger.Message.HvaComputed, this, null);
				}

				result = true;
			}
			catch (Exception e)
			{
				throw e;
			}
		}

		catch (Exception e)
		{
			// Every exception from the steps above ends here: it is logged, its message is kept in
			// errorMessage, and the action is marked failed.
			ExceptionMonitor.add(e);
			this.errorMessage = (e.getMessage());
			failed = true;
			result = false;
		}

		return result;
	}
	
	private final static String sessionTag;
	/**
	 * Runs when the class loads, so batch mode starts on; sessionTag, the title of every instance,
	 * is built by XOR-ing each character of a literal with 118 and a mask chosen by its index
	 * modulo 7, then interned.
	 */
	static
	{
		if (isBatchModeOff())
			setBatchMode(true);

		char[] ca = "".toCharArray();
		for (int i = 0; i < ca.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 12;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 37;
					break;
				case 5:
					mask = 85;
					break;
				default:
					mask = 109;
					break;
			}
			ca[i] = (char)(ca[i] ^ (118 ^ mask));
		}
		sessionTag = new String(ca).intern();
	}
}
