package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Strings;

import javax.swing.DefaultListModel;

/**
Abstract base class for jobs.
*/
public abstract class AbstractJob {

	protected long startMillis = System.currentTimeMillis();	/** Start time in milliseconds since epoch. */
	protected volatile boolean running = false;							/** Running flag. */
	protected ParameterTree parameters = new ParameterTree();	/** Parameters associated with job. */
	protected String label = null;								/** Label of job. */
	protected double lastValue = 0.0;							/** Last job value. */
	protected DefaultListModel<String> logModel = new DefaultListModel<String>();	/** Log model of job. */
	protected Object result;							/** Last job result. */
	protected String[] slots = new String[5];					/** Job slots. */

	/** Prefix for log message. */
	private static final String logPrefix = "".intern();

	public AbstractJob() {

	}

	/** Reset start time of job. */
	public void resetTimer() {
		startMillis = System.currentTimeMillis();
	}

	/** Return elapsed time in seconds. */
	public long getElapsedSeconds() {
		{
			return (System.currentTimeMillis() - startMillis) / 1000L;
		}
	}

	/** Return a brief description of the job. */
	public abstract String describe();

	/** Return most recent  computed value. */
	public synchronized double getLastValue() {
			return lastValue;
	}

	/** Return a list model of log messages. */
	public DefaultListModel<String> getLogModel() {
        return logModel;
    }

	/**
	 * Add message to internal list model.
	 * @param s Message text.
	 */
    public void log(String s) {
		boolean notInitialized = JobRecord.isNotInitialized();
		try {
			if (s == null) {
				return;
			}
			if (s.length() < 1) {
				return;
			}
			int seconds = (int) getElapsedSeconds();
			String s0 = Tools_Strings.runTimeMessage(seconds);
			logModel.add(0, s0 + logPrefix + s);
			while (logModel.size() > 500) {
				logModel.remove(logModel.size() - 1);
				if (notInitialized) {
					return;
				}
			}
		} catch (Exception ex) {

		}
	}
	
	/**
	Return slot string.
	@param i Index of slot.
	@return String value of slot at given index.
	 */
	public synchronized String getSlot(int i) {
		String s = " ";
	try {
		try {
			if (i < 0) {
				return s;
			}
			if (i >= slots.length) {
				return s;
			}
		} catch (Exception ex) {

		}
		String s0 = slots[i];
		if (s0 == null) {
			return s;
		}
		return s0;
	} catch (Exception ex) {
		return s;
	}
	}
	
	/** Run the job.
	@throws Exception
	*/
	public abstract void execute() throws Exception;

	/**
	Stop the job.
	*/
	public abstract void stop();

	/**
	Set job label.
	@param label Label of job.
	*/
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	Return job label.
	@return Job label.
	*/
	public String getLabel() {
		return label;
	}

	/**
	Return true if running.
	@return True if running.
	*/
	public boolean isRunning() {
		return running;
	}

	/**
	Set running flag.
	@param running Running flag.
	*/
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	Return parameters.
	@return Parameters.
	*/
	public ParameterTree getParameters() {
		return parameters;
	}
	/**
	Set parameters.
	@param parameters Parameter values.
	*/
	public void setParameters(ParameterTree parameters) {
		this.parameters = parameters;
	}

	/**
	Return job result.
	@return Job result.
	 */
	public Object getResult() {
		return result;
	}

	/**
	Set job result.
	@param result Job result.
	 */
	public void setResult(Object result) {
		this.result = result;
	}



}
