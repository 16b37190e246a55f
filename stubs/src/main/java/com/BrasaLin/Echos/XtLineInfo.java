package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: one line of a survey.
 */
public class XtLineInfo
{
	protected long id;
	protected long number;
	protected String name;
	protected String description;
	protected String fileName;

	public XtLineInfo(long id, long number, String name, String description, String fileName)
	{
		this.id = id;
		this.number = number;
		this.name = name;
		this.description = description;
		this.fileName = fileName;
	}

	public long getId()
	{
		return id;
	}

	public long getNumber()
	{
		return number;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getFileName()
	{
		return fileName;
	}
}
