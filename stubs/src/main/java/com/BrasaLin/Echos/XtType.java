package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the value types of trace headers.
 */
public enum XtType
{
	XtTypeInt, XtTypeFloat, XtTypeDouble, XtTypeString
}
