package com.BrasaLin.Seismic;

/**
 * A trace waiting to be written to a profile point's file: its keys and its samples as shorts, which times
 * 1/scale give the amplitudes back.
 */
public class TraceRecord
{
	public int sortKey;
	public int inlineNumber;
	public int crosslineNumber;
	public float scale = 1.0f;
	public short[] samples;
}
