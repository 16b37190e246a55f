package com.SoldeBex.Tools;

import com.SoldeBex.Seismic.Segy.Segy;

import java.nio.ByteBuffer;

/** Reads big-endian IBM floats out of byte arrays. */
public class Tools_ByteArray
{
	/** The IBM float stored at the byte offset. */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		return Segy.ibmToFloat(ByteBuffer.wrap(bytes).getInt(offset));
	}

	/** Fills the values with the IBM floats the bytes hold, four bytes each. */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		for(int i = 0; i < values.length && 4 * i + 3 < bytes.length; i++)
			values[i] = extractFloatUsingIBM(bytes, 4 * i);
	}
}
