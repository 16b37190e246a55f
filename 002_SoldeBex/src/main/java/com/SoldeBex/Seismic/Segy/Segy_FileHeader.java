package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.table.AbstractTableModel;

/**
 * The 400-byte binary file header of a SEG-Y file (bytes 3201-3600), and a table of its main values. The
 * byte order is big-endian by the standard; a file whose format code only makes sense little-endian is
 * read little-endian.
 */
public class Segy_FileHeader extends AbstractTableModel
{
	/** Byte position in the file (1 based), size in bytes and label of the values the table shows. */
	protected static final Object[][] FIELDS = {
		{ 3201, 4, "Job identification number" },
		{ 3205, 4, "Line number" },
		{ 3209, 4, "Reel number" },
		{ 3213, 2, "Data traces per ensemble" },
		{ 3215, 2, "Auxiliary traces per ensemble" },
		{ 3217, 2, "Sample interval (microseconds)" },
		{ 3219, 2, "Original sample interval" },
		{ 3221, 2, "Samples per trace" },
		{ 3223, 2, "Original samples per trace" },
		{ 3225, 2, "Data sample format code" },
		{ 3227, 2, "Ensemble fold" },
		{ 3229, 2, "Trace sorting code" },
		{ 3255, 2, "Measurement system" },
		{ 3501, 2, "SEG-Y revision" },
		{ 3503, 2, "Fixed length trace flag" },
		{ 3505, 2, "Extended textual headers" } };

	public byte[] bytes = new byte[400];
	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	/** Sample interval in microseconds. */
	public int sampleInterval;
	/** Samples per trace. */
	public int traceSize;
	/** 1 IBM float, 2 int32, 3 int16, 5 IEEE float, 8 int8. */
	public int sampleFormat = 1;
	public int extendedHeaders;

	public static boolean isKnownFormat(int format)
	{
		return format == 1 || format == 2 || format == 3 || format == 5 || format == 8;
	}

	public static int bytesPerSample(int format)
	{
		return format == 3 ? 2 : format == 8 ? 1 : 4;
	}

	/** Takes the 400 header bytes and reads the values from them. */
	public void read(byte[] header)
	{
		bytes = header.clone();
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		byteOrder = ByteOrder.BIG_ENDIAN;
		if (!isKnownFormat(buffer.order(byteOrder).getShort(24)) && isKnownFormat(buffer.order(ByteOrder.LITTLE_ENDIAN).getShort(24)))
			byteOrder = ByteOrder.LITTLE_ENDIAN;
		buffer.order(byteOrder);
		sampleInterval = buffer.getShort(16) & 0xffff;
		traceSize = buffer.getShort(20) & 0xffff;
		sampleFormat = buffer.getShort(24);
		extendedHeaders = Math.max(0, (int) buffer.getShort(304));
	}

	/** Puts the values into the header bytes, in the header's byte order. */
	public byte[] write()
	{
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(byteOrder);
		buffer.putShort(16, (short) sampleInterval);
		buffer.putShort(20, (short) traceSize);
		buffer.putShort(24, (short) sampleFormat);
		buffer.putShort(304, (short) extendedHeaders);
		return bytes;
	}

	public int value(int row)
	{
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(byteOrder);
		int position = (Integer) FIELDS[row][0] - 3201;
		return (Integer) FIELDS[row][1] == 4 ? buffer.getInt(position) : buffer.getShort(position);
	}

	@Override
	public int getRowCount()
	{
		return FIELDS.length;
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(int column)
	{
		return column == 0 ? "Byte" : column == 1 ? "Value" : "Description";
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return column == 0 ? FIELDS[row][0] : column == 1 ? (Object) value(row) : FIELDS[row][2];
	}
}
