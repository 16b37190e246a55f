package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: the studies an Echos install holds.
 * An install with no data holds none.
 */
public class XtStudyInfoList
{
}
