/*
 * Produces ensembles one at a time from a chain of workers: worker 0 must be an ensemble source,
 * and each ensemble it yields is passed through every later worker in order. Setup is lazy, so the
 * first call to hasNext, next or reset runs prepare once through ensureStarted. The halt flag ends
 * iteration early. After a full pass, the progress fraction and status text are copied from the
 * source worker.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.BrasaLin.Action.Import.Model;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportFlags;

public class EnsembleSequenceIterator implements ResetableIterator<Ensemble>
{
	Model handler;
	Ensemble ensemble;
	boolean flag;
	protected EnsembleWorker_Sequence workers;
	protected EnsembleWorker_Base currentWorker;
	boolean failed;
	String errorMessage;
	String name;
	boolean initialized = false;
	boolean ready = false;
	
	boolean halt = false;
	String messageLevel2 = "";
	double percentDone;
	
	public EnsembleSequenceIterator(Model handler, boolean flag, EnsembleWorker_Sequence workers, String name)
	{
		this.handler = handler;
		this.flag = flag;
		this.workers = workers;
		this.name = name;
	}
	
	protected boolean prepare()
	{
		try
		{
			if (workers.size() < 1)
			{
				errorMessage = strings[1];
				// Sets failed and evaluates to false, so ensureStarted throws with the
				// errorMessage set just above.
				return (failed = true) == false;
			}
			
			currentWorker = workers.worker(0);
			
			ParameterTree importParameters = currentWorker.parameterTree();
			String ensembleType = importParameters.string_get(strings[0], ImportFlags.EnsembleType.Shot.name());
			// Worker 0 feeds the whole chain, so it must be able to yield ensembles itself.
			if (!currentWorker.isEnsembleSource())
			{
				errorMessage = strings[2];
				return (failed = true) == false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			return (failed = true) == false;
		}
		
		return true;
	}

	public boolean getHalt()
	{
		return halt;
	}

	public void setHalt(boolean halt)
	{
		this.halt = halt;
	}
	
	public String getMessageLevel2()
	{
		return messageLevel2;
	}
	
	public double getPercentDone()
	{
		return percentDone;
	}
	
	public boolean hasNext() throws Exception
	{
		ensureStarted();
		// A set halt flag ends iteration even while the source still has ensembles; reset clears
		// it.
		return currentWorker.hasMoreEnsembles() && !this.halt;
	}
	
	@Override
	public Ensemble next() throws Exception
	{
		boolean valid = FileNameChecker.isValid();
		ensureStarted();
		// Reached when an earlier prepare failed: initialized is already true, so prepare is not
		// retried and every later next throws the stored message.
		if (!ready)
			throw new Exception(errorMessage);
		Ensemble result = currentWorker.nextEnsemble();
		// Starts at 1 because worker 0 already produced result; each worker's output(0) becomes
		// the next worker's input.
		for (int i = 1; i < workers.size(); i++)
		{
			EnsembleWorker_Base worker = workers.worker(i);
			worker.performWork(result);
			result = worker.output(0);
			// When the check fails, only the first following worker runs and progress is not updated.
			if (!valid)
				return result;
		}
		percentDone = this.currentWorker.percentDone();
		messageLevel2 = this.currentWorker.statusMessage;
		return result;
	}
	
	void ensureStarted() throws Exception
	{
		if (!this.initialized)
		{
			// Set before prepare runs, so a failing prepare is attempted only once.
			this.initialized = true;
			boolean prepareResult = this.prepare();
			if (!prepareResult)
				throw new Exception(errorMessage);
			this.ready = prepareResult;
		}
	}
	
	public void reset() throws Exception
	{
		this.ensureStarted();
		
		this.halt = false;
		this.messageLevel2 = "";
		this.percentDone = 0.0;
		// Rewinds the source worker so hasNext and next can run over the sequence again from the
		// start.
		this.currentWorker.resetInputWorker();
	}

	private static final String[] strings;
	static
	{
		// Unpacks the string table; after each segment one char gives the next segment's length.
		String[] result = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segmentLength = 9;
		int[] mask = { 2, 35, 72, 126, 76, 122, 10 };
		int position = -1;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (1 ^ mask[k % 7]));
			result[count++] = new String(chars).intern();
			if ((position += segmentLength) >= length)
				break;
			segmentLength = packed.charAt(position);
		}

		strings = result;
	}
}
