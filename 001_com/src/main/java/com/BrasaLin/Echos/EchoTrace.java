package com.BrasaLin.Echos;

/**
 * One column that an Echos table page carries from the project's table to a survey's table, by its name.
 */
public class EchoTrace
{
	protected String name;

	public EchoTrace(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
