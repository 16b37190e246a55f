package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.ITraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//-----------------------------------------------------

/**
 * Writes ensembles to an .xtg file: a 300 byte file header, the
 * header field dictionary, an optional trace index and the trace records.
 * Each trace record holds:
 * <ol>
 * <li>Trace number, stored samples, first sample time, sample interval
 * and largest absolute sample value</li>
 * <li>The trace header values (doubles)</li>
 * <li>The samples scaled to shorts</li>
 * </ol>
 *
 */
public class XtGeoWriter 
{
	
	public void enableTraceIndex(String indexKeyName,String primaryKeyName,int maxDifferentIndexes) {
		final boolean debug = isDebugEnabled();
		headerName = indexKeyName;
		headerKey = primaryKeyName;
		// Create a global array (one for each file) as traces are 
		// written an index recorded to the array
		indexEnabled = true;
		indexSlots = maxDifferentIndexes;
		indexWritten = 0;
		indexBytes = 20*indexSlots;
		indexBuffer = ByteBuffer.allocate(indexBytes);
		if(debug) {
			RefractionSession2.process(new int[4]);
		}
	}
	
	//#############################################################

	
	public XtGeoWriter(String fileNameToUse,int traceCapacity) {

		try {
			fileName = fileNameToUse;
			this.traceCapacity = traceCapacity;
			if(traceCapacity<100)
				this.traceCapacity = 100;
			
			// Delete existing file if any
			Tools_FileSystem.deleteFile(fileNameToUse);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeHeader() {
		
		final boolean debug = isDebugEnabled();
		
		try {
			
			// Create a header with updated value
			fileHeader.putInt(0, 5445789);
			fileHeader.putInt(4, 1000);
			fileHeader.putInt(8, 1001);
			fileHeader.putInt(12,traceCapacity);
			fileHeader.putInt(16,writtenTraces);
			fileHeader.putInt(20, headerDictionary.size());
			fileHeader.putInt(24,indexSlots);
			fileHeader.putInt(28,primaryKeyIndex);
			fileHeader.putInt(32,secondaryKeyIndex);
			fileHeader.putInt(36,tertiaryKeyIndex);
			
			fileHeader.putDouble(100, -9999.0);
			fileHeader.putDouble(108,  9999.0);
			fileHeader.putDouble(116, 1E10);
			
			
			RandomAccessFile raf = 
				new RandomAccessFile(fileName,STRINGS[2]);
		
			try {
				raf.seek(0);
				// Write the version and other constant values
				raf.write(fileHeader.array(), 0, 300);
				// Write the index contents (if enabled)
				if(indexSlots>0) {
					raf.seek(300+50*headerDictionary.size());
					raf.write(indexBuffer.array(),0,indexBytes);
				}
			}
			catch (Exception e) {
				throw e;
			}

			raf.close();
			
			for(int i = 0;i<headerDictionary.size();i++) {
				EnsembleHeaderDictionary.Entry e = headerDictionary.getEntry(i);
				String msg = String.format(STRINGS[1],
						e.table,e.column,minValues[i],maxValues[i]);
				System.out.println(msg);
				if(debug) return;

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeEnsemble(Ensemble ensemble, 
			int iKey1, int iKey2, int iKey3) {
		
		final boolean debug = isDebugEnabled();
		
		try {
			
			// ------------------------------------------------------------
			// Initialize internal arrays:
			try {
				// Copy the ensemble dictionary to check later in need
				if(headerDictionary==null) {
					prepareFile(ensemble);
				}
			}
			catch (Exception e) {
				throw e;
			}
			
			// ------------------------------------------------------------
			// Check that the dictionaries are compatible
			try {
				if(!headerDictionary.compare(ensemble.dictionary())) {
					throw new Exception(STRINGS[3]);
				}
			}
			catch (Exception e) {
				throw e;
			}
			
			// ------------------------------------------------------------
			// Check if user wants to store an Index
			// if so record the current start position
			
			final int totalTraces = ensemble.traceCount();
			
			
			if ( indexEnabled) {
				final int offset = indexWritten*20;
				indexBuffer.putInt(offset+0,  iKey1);
				indexBuffer.putInt(offset+4,  iKey2);
				indexBuffer.putInt(offset+8,  iKey3);
				indexBuffer.putInt(offset+12, totalTraces);
				indexBuffer.putInt(offset+16, writtenTraces);
				indexWritten++;
			}
			
			if(totalTraces<1) return;
			
			// ------------------------------------------------------------
			// Put the data into internal array
	 
			// Allocate data storage (Header values + data)
			final int bytesTraceData = totalTraces*traceRecordSize;
			
			
			try {
				if(bytesTraceData>bufferCapacity) {
					// Allocate data
					bufferCapacity = bytesTraceData 
							+ traceRecordSize*300;
					traceBuffer = ByteBuffer.allocate(bufferCapacity);
					traceBuffer.order(ByteOrder.nativeOrder());
				}
			}
			catch (Exception e) {
				throw e;
			}
			

			for(int t = 0;t<totalTraces;t++) {
				
				// Extract the trace
				EnsembleTrace trace = ensemble.trace(t);
				int offset = t*traceRecordSize;
				
				// Skip the default trace header values
				offset += 20;
				if(debug) return;
				
				// Insert all the trace header values
				int ns = 0;
				for(ns = 0;ns<headerDictionary.size();ns++) {
					int eIndex = headerIndexes[ns];
					double value = trace.header().getDouble(eIndex);
					try {
						traceBuffer.putDouble(offset+8*ns,value);
						minValues[ns] = Math.min(minValues[ns],value);
						maxValues[ns] = Math.max(maxValues[ns],value);
					}
					catch (Exception e) {
						throw e;
					}
				}
				
				// Put the short data in the buffer
				try {
					if(sampleBuffer.length<trace.data().length())
						sampleBuffer = new float[trace.data().length()];
				}
				catch (Exception e) {
					throw e;
				}
				trace.data().copyToArray(sampleBuffer);
				
				// Get the largest absolute value for scaling data
				// (Also limitting the number of samples to store in cube)
				ns = Math.min(trace.data().length(),traceCapacity);
				final float eps = 1e-8f;
				float absMax = eps;
				for(int i = 0;i<ns;i++) {
					absMax = Math.max(absMax,Math.abs(sampleBuffer[i]));
				}
				
				final float sFactor = 32000.0f/absMax;
				
				// Put the values in the buffer
				offset += headerDictionary.size()*8;
				int sOut;
				for(sOut = 0;sOut<ns;sOut++) {
					
					final short x = (short) (int) (sampleBuffer[sOut]*sFactor);
					try {
						traceBuffer.putShort(offset+sOut*2,x);
					}
					catch (Exception e) {
						throw e;
					}
				}
				
				// Fill with zeros if trace is too short
				while(sOut<traceCapacity) {
					try {
						traceBuffer.putShort(offset+sOut*2,(short) 0);
					}
					catch (Exception e) {
						throw e;
					}
					sOut++;
				}
				
				// Put the default trace header values
				offset = t*traceRecordSize;
				traceBuffer.putInt(offset+0, writtenTraces);
				traceBuffer.putInt(offset+4, ns);
				traceBuffer.putFloat(offset+8,trace.data().getFirstSampleCoord_WithShifts());
				traceBuffer.putFloat(offset+12,trace.data().getSampleInterval());
				traceBuffer.putFloat(offset+16,absMax);			
				
				
				// Trace written
				writtenTraces++;
			}
			
			// The whole ensemble is stored in internal buffer
			// Now store it in file
			// Append the traces to file
			RandomAccessFile raf = 
					new RandomAccessFile(fileName,STRINGS[2]);
			// Position at end of file
			raf.seek(raf.length());
			raf.write(traceBuffer.array(),0,bytesTraceData);
			raf.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// ##################################################################
	
	protected void prepareFile(Ensemble ensemble) {
		
		try {
			
			fileHeader.order(ByteOrder.nativeOrder());
			
			// Copy the header dictionary
			headerDictionary = ensemble.dictionary().createExactCopy();
			
			final int totalHeaderFields = headerDictionary.size();
			
			// Create a dictionary for all the values in file
			dictionaryByteSize = 50*totalHeaderFields;
			
			headerIndexes = new int[totalHeaderFields]; 
			dictionaryBytes = ByteBuffer.allocate(dictionaryByteSize);
			dictionaryBytes.order(ByteOrder.nativeOrder());
			
			// Initialize header fields names array
			byte[] byteArray = dictionaryBytes.array(); 
			
			int bIndex = 0;
			for(int i = 0;i<byteArray.length;i++) {
				try {
					byteArray[bIndex] = 0;
					bIndex++;
				}
				catch (Exception e) {
					throw e;
				}
			}
			
			// Copy the header fields
			for(int i = 0;i<headerDictionary.size();i++) {

				int index1 = 50*i;

				EnsembleHeaderDictionary.Entry perfectEntry = headerDictionary.getEntry(i);
				
				// Record the entry index to quickly get the values
				headerIndexes[i] = perfectEntry.index;

				// Copy name
				byte[] temp = perfectEntry.table.getBytes();
				for(int j = 0;j<perfectEntry.table.length();j++) {
					try {
						byteArray[index1+j] = temp[j];
					}
					catch (Exception e) {
						throw e;
					}
				}

				// Copy units
				index1 += 10;
				temp = perfectEntry.column.getBytes();
				for(int j = 0;j<perfectEntry.column.length();j++) {
					try {
						byteArray[index1+j] = temp[j];
					}
					catch (Exception e) {
						throw e;
					}
				}

				// Default Min and Max values
				minValues[i] = 1e+20;
				maxValues[i] = -1e+20;
			}

			// Allocate storage space for a few traces (to reduce I/O)
			// Variable trace record size in file
			traceHeaderBytes = 20;
			headerValueBytes = Double.BYTES*totalHeaderFields;
			sampleDataBytes = Short.BYTES*traceCapacity;
			traceRecordSize = headerValueBytes + sampleDataBytes
					+ traceHeaderBytes;  

			bufferCapacity = 2000*traceRecordSize;
			traceBuffer = ByteBuffer.allocate(bufferCapacity);
			traceBuffer.order(ByteOrder.nativeOrder());
			
			// If user indicated key headers, check if they can  be found
			final boolean checkPrimary = 
					indexEnabled
					&& headerDictionary.containsEntry(headerName,headerKey);
			
			try {
				if(checkPrimary) {
					// Find the index for the primary key
					indexBytes = indexSlots*20;
					primaryKeyIndex = headerDictionary.getEntryIndex(headerName,headerKey);
					
					// Allocate the memory to store the trace indexing
					indexBuffer = ByteBuffer.allocate(indexBytes);
					indexBuffer.order(ByteOrder.nativeOrder());
					
					// Reset the writing position counter 
					indexWritten = 0;
					
					// Fill the index buffer with default values
					for(int i = 0;i<indexSlots;i++) {
						try {
							int offset = 20*i;
							indexBuffer.putInt(offset+0, -9999);
							indexBuffer.putInt(offset+4, -9999);
							indexBuffer.putInt(offset+8, -9999);
							indexBuffer.putInt(offset+12,0);
							indexBuffer.putInt(offset+16,0);
						}
						catch (Exception e) {
							throw e;
						}
					}
				}
				else {
					indexEnabled = false;	
					indexSlots = 0;
				}
			}
			catch (Exception e) {
				throw e;
			}
			
			// Write the file header and the dictionary
			RandomAccessFile raf = 
					new RandomAccessFile(fileName,STRINGS[0]);
		
			try {
				raf.write(fileHeader.array(), 0, 300);
				raf.write(dictionaryBytes.array(), 0, dictionaryByteSize);

				// Write the index contents (if enabled)
				if(indexEnabled) {
					raf.write(indexBuffer.array(),0,indexBytes);
				}	
			}
			catch (Exception e) {
				throw e;
			}

			raf.close();

		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// #################################################################
	
	protected ITraceInterpolator interpolator = new CubicTraceInterpolator();
	
	// The file associated to the cube
	protected String fileName;
	
	// Maximum number of samples per trace
	protected int traceCapacity;
	
	// Number of traces written so far
	protected int writtenTraces = 0;
	
	// Buffer of the file header
	protected ByteBuffer fileHeader = ByteBuffer.allocate(300);
	
	protected EnsembleHeaderDictionary headerDictionary;
	protected ByteBuffer dictionaryBytes;
	protected int dictionaryByteSize = 0;
	
	// The indexes of the header fields in the current dictionay
	protected int[] headerIndexes;
	
	// The maximum and minimum values for each header field
	protected double[] maxValues = new double[300];
	protected double[] minValues = new double[300];
	
	// The size of a trace record (size of short*traceCapacity + double*total Headers
	// + default trace header values)
	protected int traceRecordSize;
	protected int headerValueBytes;
	protected int sampleDataBytes;
	protected int traceHeaderBytes;
	
	// Trace buffer size
	protected int bufferCapacity = 0;
	
	
	// Buffer of trace values
	protected ByteBuffer traceBuffer;
	
	// Index to track the different trace headers
	protected boolean indexEnabled = false;
	protected int indexSlots = 0;
	protected int indexWritten = 0;
	// Index record: three keys, the ensemble trace count
	// and the number of traces written before the ensemble
	protected int indexBytes = 0;
	protected ByteBuffer indexBuffer;
	
	// The index of the keys in header dictionary
	protected int primaryKeyIndex = -9999;
	protected int secondaryKeyIndex = -9999;
	protected int tertiaryKeyIndex = -9999;
	
	// Default header and key name to index
	protected String headerName = "";
	protected String label = "";
	protected String comment = "";
	protected String headerKey = "";
	protected String units = "";
	protected String format = "";
	
	// The buffer to store a trace during saving process
	protected float[] sampleBuffer = new float[100];

	private static boolean debugEnabled;
	
	private static final String[] STRINGS;
	
	static {
		setDebugEnabled(false);
		String[] decoded = new String[4];
		int count = unpack("", '\u0002', 107, decoded, 0);
		unpack("", '\u0002', 73, decoded, count);
		STRINGS = decoded;
	}
	
	// Decodes the length-prefixed, XOR-masked chunks of a packed string
	private static int unpack(String packed,int firstLength,int key,String[] out,int count) {
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		if (packed.isEmpty()) return count;
		while(true) {
			pos++;
			char[] chars = packed.substring(pos, pos+chunkLength).toCharArray();
			for(int i = 0;i<chars.length;i++) {
				int mask;
				switch(i%7) {
					case 0: mask = 6; break;
					case 1: mask = 61; break;
					case 2: mask = 84; break;
					case 3: mask = 73; break;
					case 4: mask = 84; break;
					case 5: mask = 55; break;
					default: mask = 101; break;
				}
				chars[i] = (char) (chars[i]^(key^mask));
			}
			out[count++] = new String(chars).intern();
			if((pos += chunkLength)>=length) return count;
			chunkLength = packed.charAt(pos);
		}
	}

	public static void setDebugEnabled(boolean value) {
		debugEnabled = value;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static boolean isDebugOff() {
		return !isDebugEnabled();
	}
	private static Exception wrapException(Exception e) {
		return e;
	}
	
	// #################################################################
}
