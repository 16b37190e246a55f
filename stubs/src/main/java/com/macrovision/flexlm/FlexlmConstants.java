package com.macrovision.flexlm;

/**
 * Stand-in for the FlexLM licence client, which cannot be had: the constants interface its callers implement.
 * Nothing is read from it.
 */
public interface FlexlmConstants
{
}
