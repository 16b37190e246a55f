/*
 * Copies each SEG-Y file named by the rows' qValue into a new file under outputBase, writing
 * values from the shot, receiver and trace tables into each trace's bytes on the way. processRow
 * runs once per row; its first call resolves which table and column feeds each ColumnSetting. When
 * qValue changes, openSegy copies the 3600-byte file header and reads the first block of traces
 * into buffer. Each later row patches its trace's slot in that block, applying the trace's scale
 * factors, and a full block is written out before the next is read. Rows must arrive in trace
 * order, since traceIndex only counts up.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Refraction.Database.ColumnMappingDialog.ColumnSetting;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class TraceFileWriter extends TraceTableScanner {
	public int headerIndex = -9999;
	public float scale = -9999;
	public boolean initialized = false;
	protected ArrayList<ColumnSetting> columns;
	protected String outputBase;
	protected boolean loaded = false;
	/**
	 * Index of the SEG-Y entry now open; -9999 matches no qValue, so the first row with a
	 * non-negative qValue opens a file.
	 */
	protected int segyIndex = -9999;
	protected com.BrasaLin.Refraction.RefractionSession2.FileEntry segyEntry = null;
	protected Segy segy = null;
	/**
	 * Trace size from the binary header, used as the byte length of one trace in all buffer and
	 * file offsets.
	 */
	protected int sampleCount;
	protected ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	/**
	 * Maximum number of traces held in buffer at once.
	 */
	protected int blockSize = 2000;
	/**
	 * Traces actually loaded in the current block; fewer than blockSize for the last block of a
	 * file.
	 */
	protected int blockCount = 0;
	/**
	 * Slot of the current trace within the block; reset to 0 after each flush.
	 */
	protected int blockTraceIndex;
	/**
	 * File-wide index of the next trace expected, compared with each row's timeValue.
	 */
	protected int traceIndex;
	protected ByteBuffer buffer;
	/**
	 * Byte offset of the current trace inside buffer, used by readScaleFactors.
	 */
	protected int bufferOffset;
	protected double scaleY = 1;
	protected double scaleX = 1;
	protected String outputPath;

	public TraceFileWriter(String path,
			ArrayList<ColumnSetting> columnSettings) throws Exception {
		final int flag = TraceTableScanner.runFlag();
		try {

			columns = columnSettings;
			outputBase = path;

			for (ColumnSetting setting : columns) {

				boolean hide = false;

				try

				{
					{
						setting.shotColumn = setting.columnName
								.equalsIgnoreCase(columnNames2[9]);
						setting.receiverColumn = setting.columnName
								.equalsIgnoreCase(columnNames2[8]);
						setting.traceColumn = setting.columnName
								.equalsIgnoreCase(columnNames2[2]);
						setting.columnType = DataType.Int;
						setting.useScaleX = setting.sourceColumn
								.equalsIgnoreCase(columnNames2[1]);

						if (flag == 0)
							return;

						if (setting.sourceColumn.equalsIgnoreCase(columnNames2[3])
								|| setting.sourceColumn.equalsIgnoreCase(columnNames2[10]))
							hide = true;

					}
				} catch (Exception Ex) {
					throw Ex;
				}
				{
					setting.useScaleY = hide;
				}
				if (setting.receiverColumn) {
				}

			}
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
			throw Ex;
		}
	}

	private static final String[] columnNames2;

	// Decodes the packed message and column-name table in two passes.
	static {
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\t';
		int position = -1;
		int key = 113;
		boolean lastPart = false;
		while (true) {
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + partLength)
					.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 48;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 24;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 3;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '2';
			position = -1;
			key = 61;
			lastPart = true;
		}
		columnNames2 = decoded;
	}

	@Override
	public void finish() throws Exception {
	}

	/**
	 * Runs once, because loaded is set before the loop, even when a lookup fails. For each
	 * setting, it resets found, classifies the target as a shot, receiver or trace column, and
	 * looks sourceColumn up in the matching table. When the column exists, it records its index
	 * and type; otherwise found stays false and processRow skips the setting. Exceptions are
	 * logged and not rethrown.
	 */
	protected void resolveColumns() {
		final int flag = TraceTableScanner.checkFlag();
		try {

			loaded = true;
			for (ColumnSetting setting : columns) {

				boolean hide = false;

				try {
					{
						setting.found = false;
						setting.shotColumn = setting.columnName
								.equalsIgnoreCase(columnNames2[15]);
						setting.receiverColumn = setting.columnName
								.equalsIgnoreCase(columnNames2[6]);
						setting.traceColumn = setting.columnName
								.equalsIgnoreCase(columnNames2[11]);
						// Int is the default type, replaced by the table's column type when the
						// lookup succeeds.
						setting.columnType = DataType.Int;
						setting.useScaleX = setting.sourceColumn
								.equalsIgnoreCase(columnNames2[0]);

						if (flag != 0)
							return;

						if (setting.sourceColumn.equalsIgnoreCase(columnNames2[7])
								|| setting.sourceColumn.equalsIgnoreCase(columnNames2[4]))
							hide = true;

					}
				} catch (Exception Ex) {
					throw Ex;
				}
				try {
					{
						setting.useScaleY = hide;
					}
					if (setting.receiverColumn) {
						try {
							if (receiverTable.column_exists(setting.sourceColumn)) {
								setting.found = true;
								setting.columnIndex = receiverTable
										.column_indexOfColumn(setting.sourceColumn);
								setting.columnType = receiverTable
										.column_type(setting.columnIndex);
							}
						} catch (Exception Ex) {
							throw Ex;
						}

					}

					if (setting.shotColumn) {
						try {
							if (shotTable.column_exists(setting.sourceColumn)) {
								setting.found = true;
								setting.columnIndex = shotTable
										.column_indexOfColumn(setting.sourceColumn);
								setting.columnType = shotTable
										.column_type(setting.columnIndex);
							}
						} catch (Exception Ex) {
							throw Ex;
						}

					}

					if (setting.traceColumn) {
						try {
							if (traceTable.column_exists(setting.sourceColumn)) {
								setting.found = true;
								setting.columnIndex = traceTable
										.column_indexOfColumn(setting.sourceColumn);
								setting.columnType = traceTable
										.column_type(setting.columnIndex);
							}
						} catch (Exception Ex) {
							throw Ex;
						}

					}

				} finally {

				}
				if (flag != 0)
					return;

			}
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
		}

	}

	/**
	 * Reads two signed 16-bit scalars at bytes 68 and 70 of the current trace and uses the SEG-Y
	 * convention: a positive value above 1 multiplies, a negative value below -1 divides, and -1,
	 * 0 or 1 leave the factor at 1. For example, -100 gives 0.01 and 10 gives 10. Both factors are
	 * reset first, so a trace never inherits the previous trace's scalars.
	 */
	protected void readScaleFactors() {

		try {
			scaleY = 1;
			scaleX = 1;

			int index1 = bufferOffset + 68;
			int index2 = bufferOffset + 70;

			int v = buffer.getShort(index1);

			try {

				if (v > 1)
					scaleX = v;

			} catch (Exception Ex) {
				throw Ex;
			}

			try {

				if (v < -1)
					scaleX = -1.0 / v;

			} catch (Exception Ex) {
				throw Ex;
			}
			v = buffer.getShort(index2);

			try {

				if (v > 1)
					scaleY = v;

			} catch (Exception Ex) {
				throw Ex;
			}

			try {

				if (v < -1)
					scaleY = -1.0 / v;

			} catch (Exception Ex) {
				throw Ex;
			}
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
		}

	}

	@Override
	public void processRow() throws Exception {
		final int flag = TraceTableScanner.runFlag();
		try {

			try {
				if (!loaded)
					resolveColumns();
			} catch (Exception Ex) {
				throw Ex;
			}

			if (qValue < 0)
				return;

			try {
				// A new qValue switches files; openSegy resets the trace counters and loads the
				// first block.
				if (segyIndex != qValue)
					openSegy();
			} catch (Exception Ex) {
				throw Ex;
			}

			if (segy == null) {
				System.out
						.println(columnNames2[13]);
				return;
			}

			try {
				// A row whose trace number differs from the expected one drops the file, so all
				// further rows for this qValue print the message above and return until qValue
				// changes.
				if (timeValue != traceIndex) {
					System.out.println(columnNames2[14]);
					segy = null;
					return;
				}
			} catch (Exception Ex) {
				throw Ex;
			}

			// sampleCount is a byte length, so slot 3 with 240-byte traces starts at byte 720.
			bufferOffset = sampleCount * blockTraceIndex;

			readScaleFactors();

			Iterator<ColumnSetting> iterator = columns.iterator();
			int filled;
			while (true) {
				if (!iterator.hasNext()) {
					blockTraceIndex++;
					traceIndex++;
					filled = blockTraceIndex;
					break;
				}
				ColumnSetting setting = iterator.next();
				// When several target flags are set, the last assignment below wins.
				filled = setting.found ? 1 : 0;

				if (flag == 0)
					break;

				if (!setting.found)
					continue;

				double v = 0;
				int iv = 0;

				if (setting.shotColumn) {
					if (setting.columnType == DataType.Int) {
						iv = shotTable.getInt(shotRow, setting.columnIndex);
						v = iv;
					} else {
						v = shotTable.getDouble(shotRow, setting.columnIndex);
						// Non-integer values are truncated after adding 0.1, so 4.93 becomes 5 but
						// 4.85 becomes 4.
						iv = (int) (v + 0.1);
					}
				}

				if (setting.traceColumn) {
					if (setting.columnType == DataType.Int) {
						iv = traceTable.getInt(rowIndex, setting.columnIndex);
						v = iv;
					} else {
						v = traceTable.getFloat(rowIndex,
								setting.columnIndex);
						iv = (int) (v + 0.1);
					}
				}

				if (setting.receiverColumn) {
					if (setting.columnType == DataType.Int) {
						iv = receiverTable.getInt(receiverRow,
								setting.columnIndex);
						v = iv;
					} else {
						v = receiverTable.getDouble(
								receiverRow, setting.columnIndex);
						iv = (int) (v + 0.1);
					}
				}

				// Scaled values are rounded to nearest; if both flags are set, both factors apply.
				if (setting.useScaleX) {
					v *= scaleX;
					iv = (int) (v + 0.5);
				}

				if (setting.useScaleY) {
					v *= scaleY;
					iv = (int) (v + 0.5);
				}

				// setting.length is taken as a 1-based byte position within the trace, so length 9
				// writes at byte 8 of the slot.
				final int base = blockTraceIndex
						* sampleCount + setting.length - 1;

				if (setting.dataType == DataType.Short)
					buffer.putShort(base, (short) iv);
				else if (setting.dataType == DataType.Int)
					buffer.putInt(base, iv);
				else if (setting.dataType == DataType.Float)
					buffer.putFloat(base, (float) v);
			}

			// Flush a full block and read the next one from the source SEG-Y file.
			if (filled >= blockCount) {
				RandomAccessFile output = new RandomAccessFile(
						outputPath, columnNames2[5]);

				// traceIndex already points past the block, so subtracting blockCount gives the
				// block's first trace. With 2000-trace blocks, the first flush seeks to 3600.
				output.seek(3600L + (long) (traceIndex - blockCount)
						* sampleCount);

				output.write(buffer.array(), 0, blockCount
						* sampleCount);

				output.close();

				blockTraceIndex = 0;

				if (traceIndex >= segy.traceCount()) {

					segy = null;
					return;
				}

				final long position = 3600L + (long) traceIndex
						* sampleCount;

				final RandomAccessFile input = new RandomAccessFile(
						segyEntry.path, "r");

				input.seek(position);

				blockCount = blockSize;

				// Clips the last block to the traces left, e.g. traceIndex 4000 of 4500 traces
				// gives blockCount 500.
				if (traceIndex + blockCount - 1 >= (int) segy
						.traceCount()) {

					blockCount = (int) segy.traceCount() - 1
							- traceIndex + 1;

				}

				input.read(buffer.array(), 0, blockCount
						* sampleCount);

				input.close();
			}

		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
			throw Ex;
		}
	}

	/**
	 * Leaves segy null when the entry is missing, is not a Segy, or any step throws, and
	 * processRow then skips the rows. On success, it sets up the buffer with the file's byte order
	 * so that putShort, putInt and putFloat match the file. It copies the 3600-byte header to the
	 * output, then reads the first block into the same buffer, overwriting the header bytes.
	 */
	protected void openSegy() {

		try {

			segy = null;

			segyIndex = qValue;
			segyEntry = refractionData.getFileEntry(segyIndex);

			if (segyEntry != null)

			{
				try {
					if (segyEntry.content instanceof Segy)
						segy = (Segy) segyEntry.content;
				} catch (Exception Ex) {
					throw Ex;
				}

			}

			if (segy == null)
				return;

			byteOrder = segy.binaryHeader().byteOrder;
			sampleCount = segy.binaryHeader().traceSize;

			final int bufferSize = sampleCount * blockSize;

			buffer = ByteBuffer_Shared.buffer(0, bufferSize);
			buffer.order(byteOrder);

			RandomAccessFile input = new RandomAccessFile(segyEntry.path, "r");

			input.read(buffer.array(), 0, 3600);

			// The entry name is appended directly, so outputBase must already end with any
			// separator it needs.
			outputPath = outputBase + "" + segyEntry.name;

			RandomAccessFile output = new RandomAccessFile(outputPath,
					columnNames2[12]);

			output.write(buffer.array(), 0, 3600);

			output.close();

			blockTraceIndex = 0;
			traceIndex = 0;

			blockCount = blockSize;

			if (traceIndex + blockCount - 1 >= (int) segy.traceCount()) {

				blockCount = (int) segy.traceCount() - 1 - traceIndex + 1;

			}

			// The read continues from byte 3600, where the header read left the file pointer.
			input.read(buffer.array(), 0, blockCount * sampleCount);

			input.close();

		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
			segy = null;
		}
	}

}
