package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns (EchoTrace) that an Echos table page carries from the project's shot or receiver table to a survey's
 * table; the wizards start from the default contexts of the source and the target, which carry none.
 */
public class EchoContext
{
	protected ArrayList<EchoTrace> traces = new ArrayList<EchoTrace>();

	public static EchoContext defaultSource()
	{
		return new EchoContext();
	}

	public static EchoContext defaultTarget()
	{
		return new EchoContext();
	}

	public void addTrace(EchoTrace trace)
	{
		traces.add(trace);
	}

	public List<EchoTrace> getTraces()
	{
		return traces;
	}
}
