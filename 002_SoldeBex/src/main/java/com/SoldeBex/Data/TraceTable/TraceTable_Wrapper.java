package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Wrapper implements ITraceTable_Wrapper {
	protected TraceTable_Huge traceTable;

	protected TraceTable_TwoColumnIndexer gridIndexer;
	protected TraceTable_SingleColumnIndexer shotIndex;
	protected TraceTable_SingleColumnIndexer receiverIndex;
	protected Column_Long rowIndices;
	protected int matchCount;

	public TraceTable_SingleColumnIndexer receiverIndexer() {
		return receiverIndex;
	}
	
	public TraceTable_SingleColumnIndexer shotIndexer() {
		return shotIndex;
	}
	
	public TraceTable_Wrapper(final String path) {
		rowIndices = new Column_Long();

		try {
			matchCount = 0;
			traceTable = new TraceTable_Huge(path, lookupStrings[12]);
			receiverIndex = new TraceTable_SingleColumnIndexer(path, lookupStrings[3]);

			if (!receiverIndex.valid()) {
				try {
					if (traceTable.column_exists(lookupStrings[3]))
						createIndex(receiverIndex, lookupStrings[3]);
				} catch (Exception e1) {
					throw wrapException(e1);
				}
			}
			shotIndex = new TraceTable_SingleColumnIndexer(path, lookupStrings[7]);
			if (!shotIndex.valid()) {
				try {
					if (traceTable.column_exists(lookupStrings[7]))
						createIndex(shotIndex, lookupStrings[7]);
				} catch (Exception e1) {
					throw wrapException(e1);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void recreateReceiverIndex() {
		try {
			createIndex(receiverIndex, lookupStrings[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void exportColumn(String columnName, boolean int_out) {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			if (!traceTable.column_exists(columnName))
				return;

			final int col_inx = traceTable.column_indexOfColumn(columnName);
			final DataType dataType = traceTable.column_type(col_inx);
			final boolean isInt = (dataType == DataType.Int) || (dataType == DataType.Short);
			final String path = traceTable.path() + "" + columnName + lookupStrings[11];

			final PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(path)));

			try {
				for (int row = 0; row < traceTable.rowCount(); row++) {
					if (tableConstructTracer != null)
						return;
					if (isInt)
						pw.println(Integer.toString(traceTable.getInt(row, col_inx)));
					else {
						final float f = traceTable.getFloat(row, col_inx);

						if (int_out)
							pw.println(Integer.toString(Math.round(f)));
						else
							pw.println(Float.toString(f));
					}
					if (row % 100000 == 0)
						System.out.println(" " + row);
					if (tableConstructTracer != null)
						break;
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}
			pw.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void recomputeGridIndexer() {
		try {
			createDoubleIndex(gridIndexer, lookupStrings[0], lookupStrings[1]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void populateEnsemble(final Ensemble e, String match_column, int start_match, int end_match, String make_column, int make_start, int make_end) throws Exception {
		try {
			System.currentTimeMillis();

			traceTable.populateEnsemble(e, match_column, start_match, end_match, make_column, make_start, make_end);

			System.currentTimeMillis();
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			throw e1;
		}
	}

	@Override
	public void prepareIndexColumn(String columnName, int start, int end) throws Exception {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			matchCount = 0;

			try {
				if (columnName.equalsIgnoreCase(lookupStrings[7]) && shotIndex.valid()) {
					for (int shot = start; shot <= end; shot++) {
						matchCount = shotIndex.get(shot, matchCount, rowIndices);
						if (tableConstructTracer != null)
							break;
					}
				} else {
					if (columnName.equalsIgnoreCase(lookupStrings[3]) && receiverIndex.valid()) {
						for (int group = start; group <= end; group++) {
							matchCount = receiverIndex.get(group, matchCount, rowIndices);
							if (tableConstructTracer != null)
								break;
						}
					} else {
						final int match_col = traceTable.column_indexOfColumn(columnName);

						for (int row = 0; row < traceTable.rowCount(); row++) {
							final int curVal = traceTable.getInt(row, match_col);

							if (tableConstructTracer != null)
								return;

							try {
								if (curVal >= start && curVal <= end) {
									rowIndices.putInt(matchCount, row);
									matchCount++;
								}
							} catch (Exception e1) {
								throw wrapException(e1);
							}

							if (tableConstructTracer != null)
								break;
						}
					}
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void setIntValueUsingPreparedIndices(String colName, int value) throws Exception {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			if (!traceTable.column_exists(colName))
				return;
			final int col_inx = traceTable.column_indexOfColumn(colName);

			for (int i = 0; i < matchCount; i++) {
				try {
					int row = rowIndices.getInt(i);

					traceTable.putInt(row, col_inx, value);
				} catch (Exception e1) {
					throw wrapException(e1);
				}

				if (tableConstructTracer != null)
					break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void populateEnsemble(final Ensemble e, String columnName, int start, int end) throws Exception {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			try {
				if (columnName.equalsIgnoreCase(lookupStrings[7]) && shotIndex.valid()) {
					matchCount = 0;
					for (int shot = start; shot <= end; shot++) {
						matchCount = shotIndex.get(shot, matchCount, rowIndices);
						if (tableConstructTracer != null)
							return;
					}
					traceTable.populateEnsemble(e, rowIndices, matchCount);
					return;
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}

			try {
				if (columnName.equalsIgnoreCase(lookupStrings[3]) && receiverIndex.valid()) {
					matchCount = 0;
					for (int group = start; group <= end; group++) {
						matchCount = receiverIndex.get(group, matchCount, rowIndices);
						if (tableConstructTracer != null)
							return;
					}
					traceTable.populateEnsemble(e, rowIndices, matchCount);
					return;
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}
			traceTable.populateEnsemble(e, columnName, start, end);
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			throw e1;
		}
	}

	public void populateEnsemble(final Ensemble e, String columnName, List<Integer> values) throws Exception {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			try {
				if (columnName.equalsIgnoreCase(lookupStrings[5]) && shotIndex.valid()) {
					matchCount = 0;
					for (int v : values) {
						matchCount = shotIndex.get(v, matchCount, rowIndices);
						if (tableConstructTracer != null)
							return;
					}
					traceTable.populateEnsemble(e, rowIndices, matchCount);
					return;
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}

			try {
				if (columnName.equalsIgnoreCase(lookupStrings[4]) && receiverIndex.valid()) {
					matchCount = 0;
					for (int v : values) {
						matchCount = receiverIndex.get(v, matchCount, rowIndices);
						if (tableConstructTracer != null)
							return;
					}
					traceTable.populateEnsemble(e, rowIndices, matchCount);
					return;
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}
			traceTable.populateEnsemble(e, columnName, values);
		} catch (Exception e1) {
			ExceptionMonitor.add(e1);
			throw e1;
		}
	}

	public void createDoubleIndex(TraceTable_TwoColumnIndexer index, final String colZero, final String colOne) throws Exception {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			final Runtime rt = Runtime.getRuntime();

			index.clear();
			if (!traceTable.column_exists(colZero))
				return;

			if (!traceTable.column_exists(colOne))
				return;
			final int row_ct = (int) traceTable.rowCount();
			final long baseline_memory = rt.freeMemory();

			System.out.println(lookupStrings[9] + Integer.toString((int) (baseline_memory - rt.freeMemory())));

			index.prepare_FirstPass(row_ct);
			System.out.println(lookupStrings[6] + Integer.toString((int) (baseline_memory - rt.freeMemory())));
			final int first_col = traceTable.column_indexOfColumn(colZero);
			final int second_col = traceTable.column_indexOfColumn(colOne);

			for (int row = 0; row < row_ct; row++) {
				final int valueZero = traceTable.getInt(row, first_col);
				final int valueOne = traceTable.getInt(row, second_col);

				try {
					index.add_FirstPass(valueZero, valueOne);
				} catch (Exception e1) {
					throw wrapException(e1);
				}
				if (tableConstructTracer != null)
					break;
			}
			System.out.println(lookupStrings[2] + Integer.toString((int) (baseline_memory - rt.freeMemory())));
			index.prepare_SecondPass();
			System.out.println(lookupStrings[8] + Integer.toString((int) (baseline_memory - rt.freeMemory())));

			for (int row = 0; row < row_ct; row++) {
				final int valueZero = traceTable.getInt(row, first_col);
				final int valueOne = traceTable.getInt(row, second_col);

				try {
					index.add_SecondPass(valueZero, valueOne, row);
				} catch (Exception e1) {
					throw wrapException(e1);
				}
				if (tableConstructTracer != null)
					return;
			}
			System.out.println(lookupStrings[10] + Integer.toString((int) (baseline_memory - rt.freeMemory())));
			index.finished_SecondPass();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void createIndex(TraceTable_SingleColumnIndexer index, final String colZero) throws Exception {
		final String[] tableConstructTracer = TraceTable_TwoColumnIndexer.getStrings();

		try {
			index.clear();
			if (!traceTable.column_exists(colZero))
				return;
			final int row_ct = (int) traceTable.rowCount();

			index.prepare_FirstPass(row_ct);
			final int first_col = traceTable.column_indexOfColumn(colZero);

			for (int row = 0; row < row_ct; row++) {
				final int valueZero = traceTable.getInt(row, first_col);

				try {
					index.add_FirstPass(valueZero);
				} catch (Exception e1) {
					throw wrapException(e1);
				}
				if (tableConstructTracer != null)
					break;
			}
			index.prepare_SecondPass();
			for (int row = 0; row < row_ct; row++) {
				final int valueZero = traceTable.getInt(row, first_col);

				try {
					index.add_SecondPass(valueZero, row);
				} catch (Exception e1) {
					throw wrapException(e1);
				}
				if (tableConstructTracer != null)
					return;
			}
			index.finished_SecondPass();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public String path() {
		return traceTable.path();
	}

	@Override
	public ITraceTable traceTable() {
		return traceTable;
	}

	@Override
	public void recreateIndexers() {
		try {
			createIndex(shotIndex, lookupStrings[7]);
			createIndex(receiverIndex, lookupStrings[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static Exception wrapException(Exception e1) {
		return e1;
	}

	private static final String[] lookupStrings;

	// Decodes the packed string table at class load time.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0006';
		int pos = -1;
		outer: while (true) {
			if (packedLength == 0) { lookupStrings = decoded; break outer; }
			int key = 39;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								lookupStrings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u000b';
								pos = -1;
								break;
						}
						key = 25;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 120;
							break;
						case 1:
							mask = 50;
							break;
						case 2:
							mask = 13;
							break;
						case 3:
							mask = 53;
							break;
						case 4:
							mask = 20;
							break;
						case 5:
							mask = 106;
							break;
						default:
							mask = 86;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
