package com.macrovision.flexlm;

/**
 * Stand-in for the FlexLM licence client, which cannot be had: the error a refused licence request raises.
 */
public class FlexlmException extends Exception
{
	public FlexlmException(String message)
	{
		super(message);
	}
}
