package com.BrasaLin.Echos;

/**
 * Stand-in for the Echos JNI wrapper, whose native library cannot be had: makes sample buffers and reads their values.
 */
public class TraceInfo
{
	public static ModelSet createModelSet(int size)
	{
		return new ModelSet(size);
	}

	public static float getAngle(ModelSet set, int index)
	{
		return set.values[index];
	}
}
