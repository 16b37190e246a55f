package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * A step of an ensemble sequence. A source worker (isSource) produces the ensembles: prepareSource, then
 * nextEnsemble while hasMoreEnsembles. Every other worker takes an ensemble in performWork and hands its
 * results out through output(i). Workers tell their listeners (the sequence) of changes with broadcast.
 */
public abstract class EnsembleWorker_Base extends GenericObjectListener
{
	/** The name shown for the worker. */
	public String displayName = "";
	public String description = "";
	/** The group the registry files the worker under. */
	public String baseName = "";
	/** A worker that takes over the running of the whole sequence names its type here. */
	public String typeName = "";
	public boolean enabled = true;
	public boolean refractionOnly = false;
	public boolean isSource = false;
	public boolean acceptsInput = true;
	public boolean isSink = false;
	/** The worker has an editor of its own parameters. */
	public boolean hasEditor = false;
	/** The worker changes the samples of the traces it is given. */
	public boolean modifiesTraces = false;
	public boolean experimental = false;
	/** The worker works on what the user shows or picks in a panel. */
	public boolean interactive = false;
	public boolean multipleInputs = false;
	public boolean threadSafe = true;
	/** The header entry the worker writes its result to, and whether it has written one. */
	public String resultName = "";
	public boolean hasResult = false;
	/** Further settings single workers keep: their plot captions and icon, editor and display state. */
	public String xAxisCaption = "", yAxisCaption = "", iconPath = "", workerKey = "";
	public boolean validScale, tracesShown, modified, initialized, autoLoad, advanced;
	/** The sequence the worker belongs to. */
	public EnsembleWorker_Sequence sequence;

	public ParameterTree parameters = new ParameterTree();
	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
	protected GenericObjectListener.Listener parentSequence;

	/** Outcome of the last work, and the message of a failure. */
	public boolean workSucceeded = true;
	public String errorMessage = "";
	/** Progress message of a source worker. */
	public String statusMessage = "";

	public String uniqueID()
	{
		return getClass().getName();
	}

	/** The text the worker is listed under. */
	public String concat()
	{
		return displayName;
	}

	/** The header entry the worker writes, named by its result. */
	public String getColumnName()
	{
		return resultName;
	}

	/** The workers run in this program, not inside a host application. */
	public boolean getIsRunningInGeoSpark()
	{
		return false;
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	/** Appends the parameters to the node as a child element. */
	public void saveParametersInXmlNode(Element node)
	{
		node.appendChild(parameters.toElement(node.getOwnerDocument(), null));
	}

	/** Replaces the parameters by those saved in the node by saveParametersInXmlNode. */
	public void readParametersFromXmlNode(Element node)
	{
		Element saved = null;
		for (org.w3c.dom.Node child = node.getFirstChild(); child != null && saved == null; child = child.getNextSibling())
			if (child instanceof Element)
				saved = (Element) child;
		parameters = new ParameterTree();
		if (saved != null)
			parameters.fromElement(saved);
		reloadEditorWidgetFromParams();
	}

	/** A new worker of the same class with a copy of the parameters. */
	public EnsembleWorker_Base cloneWithParameterTree()
	{
		try
		{
			EnsembleWorker_Base clone = getClass().getDeclaredConstructor().newInstance();
			Element node = Tools_XML.createDocument().createElement("worker");
			saveParametersInXmlNode(node);
			clone.readParametersFromXmlNode(node);
			return clone;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	// processing
	//------------------------------------------------------------------------------------------------------------------

	protected void work(Ensemble ensemble) throws Exception
	{
	}

	/** Runs work on the ensemble; a failure is recorded in workSucceeded and errorMessage. */
	public void performWork(Ensemble ensemble)
	{
		workSucceeded = true;
		errorMessage = "";
		try
		{
			work(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount()
	{
		return 0;
	}

	public boolean outputValid(int index) throws Exception
	{
		return false;
	}

	public String outputName(int index) throws Exception
	{
		return "";
	}

	public Ensemble output(int index) throws Exception
	{
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------
	// source workers
	//------------------------------------------------------------------------------------------------------------------

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return false;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return 0.0;
	}

	/** Starts a source worker over from its first ensemble. */
	public void resetInputWorker()
	{
		prepareSource();
	}

	//------------------------------------------------------------------------------------------------------------------
	// workers that run the sequence themselves
	//------------------------------------------------------------------------------------------------------------------

	public void setParentSequence(GenericObjectListener.Listener sequence)
	{
		parentSequence = sequence;
	}

	/** Reads what the worker needs from the application's session before it runs the sequence. */
	public void readParameters(Object session)
	{
	}

	public int getIterationCount()
	{
		return 1;
	}

	/** Runs the parent sequence itself; a worker whose typeName asks for it does the running here. */
	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
	}

	//------------------------------------------------------------------------------------------------------------------
	// editing
	//------------------------------------------------------------------------------------------------------------------

	public boolean hasEditorWidget()
	{
		return false;
	}

	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	public void getParametersFromWidget()
	{
	}

	public void reloadEditorWidgetFromParams()
	{
	}
}
