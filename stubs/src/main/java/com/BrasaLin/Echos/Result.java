package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the outcome of a call
 * (0 is success) with its message.
 */
public class Result
{
	protected int code;
	protected String message;

	public Result(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
