package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFile {

	static private final String[] strings;

	// decode the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		outer: while (true) {
			if (sourceLength == 0) { strings = decoded; break outer; }
			pos++;
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			int n = chars.length;
			int seed = 85;
			int k = 0;
			while (true) {
				if (n <= k) {
					String value = new String(chars).intern();
					decoded[count++] = value;
					if ((pos += chunkLength) < sourceLength) {
						chunkLength = source.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				}
				int mask;
				switch (k % 7) {
					case 0:
						mask = 37;
						break;
					case 1:
						mask = 90;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 5;
						break;
					default:
						mask = 9;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			}
		}
	}

	public EnsembleFile() {
	}

	/**
	 * Read ensemble from file.
	 * <br>Input
	 * <br>Path.
	 * <br>
	 * <br>Output
	 * <br>Ensemble.
	 */
	public Ensemble readEnsemble(String path) throws Exception {
		try {

			// open the file
			RandomAccessFile raf = new RandomAccessFile(path, strings[2]);

			// read the byte array from the file
			int N = (int)raf.length();
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, N);
			buffer.order(ByteOrder.BIG_ENDIAN);
			raf.read(buffer.array(), 0, N);
			raf.close();

			// test for ensemble marker
			int index = 0;
			int marker = buffer.getInt(index);
			if (marker == 1000) {
				// read ensemble file
				return decodeEnsemble(buffer);
			} else {
				// is not ensemble format
				throw new Exception(strings[1]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Decode ensemble from array of bytes.
	 * <br>Input
	 * <br>ByteBuffer.
	 * <br>
	 * <br>Output
	 * <br>Ensemble.
	 */
	protected Ensemble decodeEnsemble(ByteBuffer buffer) throws Exception {
		try {

			// create the ensemble
			Ensemble ensemble = new Ensemble();

			// indices
			int i1 = 0; // marker
			int i2 = 4; // sample interval
			int i3 = 8; // first sample coordinate
			int i4 = 12; // number of traces
			int i5 = 16; // number of samples
			int i6 = 20; // offset to traces

			// get marker (always 1000)
			int marker = buffer.getInt(i1);

			// get the trace parameters
			float sampleInterval = buffer.getFloat(i2);
			float firstSample = buffer.getFloat(i3);

			// get the number of traces and samples per trace
			int nTraces = buffer.getInt(i4);
			int nSamples = buffer.getInt(i5);

			// get the index of the first trace (usually 1000)
			int nStart = buffer.getInt(i6);

			// the traces must lie within the buffer
			long available = (long)buffer.limit() - nStart;
			if (nTraces < 0 || nSamples < 0 || nStart < 0 || available < 0
					|| nSamples > available / 4
					|| 4L * nTraces * nSamples > available) {
				throw new Exception(strings[1]);
			}

			// allocate memory for one trace
			float[] trace = new float[nSamples];

			// loop over traces
			for (int iTrace=0; iTrace<nTraces; ++iTrace) {
				// add trace to ensemble
				EnsembleTrace ensembleTrace = ensemble.addTrace();
				FloatArrayWrapper data = ensembleTrace.data();
				// index of first element
				i1 = nStart + iTrace * 4 * nSamples;
				// copy to float[]
				for (int iSample=0; iSample<nSamples; ++iSample) {
					trace[iSample] = buffer.getFloat(i1);
					i1 += 4;
				}
				// copy to FloatArray
				data.insertArray(trace, trace.length);
				// set header
				data.setFirstSampleCoord(firstSample);
				data.setSampleInterval(sampleInterval);
			}

			// return the ensemble
			return ensemble;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Write ensemble to file.
	 * <br>Input
	 * <br>Path.
	 * <br>Ensemble.
	 * <br>first coordinate.
	 * <br>sample interval.
	 * <br>number of samples.
	 * <br>
	 * <br>Output
	 */
	public void writeEnsemble(
		String path,
		Ensemble ensemble,
		float firstSample,
		float sampleInterval,
		int nSamples) throws Exception {
		// write ensemble to file
		try {

			// starting index for traces
			int nStart = 1000;

			// number of traces
			int nTraces = ensemble.traceCount();

			// create the buffer
			int N = nStart + 4 * nTraces * nSamples;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, N);
			buffer.order(ByteOrder.BIG_ENDIAN);

			// indices
			int i1 = 0; // marker
			int i2 = 4; // sample interval
			int i3 = 8; // first sample
			int i4 = 12; // number of traces
			int i5 = 16; // number of samples per trace
			int i6 = 20; // starting offset to traces

			// write header
			int marker = 1000;
			buffer.putInt(i1, marker);
			buffer.putFloat(i2, sampleInterval);
			buffer.putFloat(i3, firstSample);
			buffer.putInt(i4, nTraces);
			buffer.putInt(i5, nSamples);
			buffer.putInt(i6, nStart);

			// allocate memory for a trace
			float[] trace = new float[nSamples];

			// copy array of traces to buffer
			for (int iTrace=0; iTrace<nTraces; ++iTrace) {
				// get the next trace
				EnsembleTrace ensembleTrace = ensemble.trace(iTrace);
				FloatArrayWrapper data = ensembleTrace.data();
				int nData = data.length();
				// copy to float[]
				if (nData > 0) {
					data.copyToArray(trace);
				} else {
					for (int iSample=0; iSample<nSamples; ++iSample) {
						trace[iSample] = 0.0f;
					}
				}
				// index of first element
				i1 = nStart + iTrace * 4 * nSamples;
				// copy to buffer
				for (int iSample=0; iSample<nSamples; ++iSample) {
					buffer.putFloat(i1, trace[iSample]);
					i1 += 4;
				}
			}

			// open the file
			RandomAccessFile raf = new RandomAccessFile(path, strings[0]);

			// write the byte array to the file
			raf.write(buffer.array(), 0, N);
			raf.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
