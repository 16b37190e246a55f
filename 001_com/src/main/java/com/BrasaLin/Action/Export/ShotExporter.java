package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class ShotExporter extends ActionBase
{
	protected NumPyExporter numPyExporter;
	
	protected Table_Abstract shotTable = RefractionSession2.getInstance().getShotTable();
	protected Ensemble ensemble = new Ensemble();
	
	public String outputPath;
	
	public ShotExporter()
	{
		
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try 
		{
			String message = shotExportActionStringTable[17];
			progressMonitor.setMessage_Level1(message);
			
			this.numPyExporter = new NumPyExporter(outputPath);
			
			int shotNumIndex = this.shotTable.column_indexOfColumn(shotExportActionStringTable[16]);
			for(int s = 0; s < this.shotTable.row_count(); s++)
			{
				boolean missingData = this.shotTable.getBool(s, shotNumIndex);
				
				if(!missingData)
				{
					exportShot(s);
					progressMonitor.setPercentDone( (100.0 * (s+1) / this.shotTable.row_count()) );
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Passes the active traces of one shot row to the NumPy exporter.
	 * @param shotRow
	 */
	protected void exportShot(int shotRow)
	{
		try
		{
			Table_Abstract shotTable = this.shotTable;
			
			int shotColIndex = shotTable.column_indexOfColumn(shotExportActionStringTable[13]);
			int shotValue = shotTable.getInt(shotRow, shotColIndex);
			
			RefractionSession2.getInstance().ensemble_Shot(this.ensemble, shotValue, true);
			
			// Sort the traces. 
			this.ensemble.sortInt(0, shotExportActionStringTable[21], shotExportActionStringTable[3], 
					shotExportActionStringTable[2], shotExportActionStringTable[22] );
			
			// Compute the offset values.
			Tools_Ensemble.computeAzimuthAndOffset(this.ensemble);
			
			// Verify that the shot contains active traces. 
			int activeTraces = 0;
			for(int e = 0; e < this.ensemble.traceCount(); e++)
			{
				EnsembleTrace etrace = this.ensemble.trace(e);
				
				if(etrace.hasData() && etrace.traceOkay())
					activeTraces++;
			}
			if(activeTraces == 0)
			{
				System.out.println( shotExportActionStringTable[31] + shotValue + shotExportActionStringTable[23] + shotValue );
				return;
			}

			// Get the header entry numbers to read.
			EnsembleHeaderDictionary header = this.ensemble.dictionary();
			int sampleRateDtEntry = header.getEntryIndex(shotExportActionStringTable[15], shotExportActionStringTable[18]);
			int channelNumberEntry = this.ensemble.dictionary().getEntryIndex(shotExportActionStringTable[6], shotExportActionStringTable[14]);
			int ensembleEntry = this.ensemble.dictionary().getEntryIndex(shotExportActionStringTable[2], shotExportActionStringTable[4]);
			int offsetEntry = this.ensemble.dictionary().getEntryIndex(shotExportActionStringTable[6], shotExportActionStringTable[28] );
			
			int currentEnsemble = 0;
			boolean finishedEnsemble = false;
			boolean newNumpyEnsemble = true;
			

			float headerDt = this.ensemble.trace(0).data().getSampleInterval();
				
			// Write all of the traces. 
			for(int t = 0; t < this.ensemble.traceCount(); t++)
			{ 
				EnsembleTrace etrace = this.ensemble.trace(t);
				
				if(!etrace.hasData() || !etrace.traceOkay())
					continue;

				int currentTrace = etrace.header().getInt(ensembleEntry);
				if(newNumpyEnsemble)
				{
					this.numPyExporter.prep(shotValue, currentTrace, etrace.data().length());
					currentEnsemble = currentTrace;
					finishedEnsemble = false;
					newNumpyEnsemble = false;
				}
				
				if(currentTrace == currentEnsemble)
				{
					int channel = etrace.header().getInt(channelNumberEntry);
					float offset = etrace.header().getFloat(offsetEntry);
					
					float header_dt = etrace.header().getFloat(sampleRateDtEntry);
					float startingSample = header_dt / headerDt;
					this.numPyExporter.add(channel, startingSample, offset, etrace.normalize() );
				}
				
				// The next trace written decides whether this group ends.
				int next = t + 1;
				while(next < this.ensemble.traceCount() && (!this.ensemble.trace(next).hasData() || !this.ensemble.trace(next).traceOkay()))
					next++;
				if(next == this.ensemble.traceCount())
					finishedEnsemble = true;
				else if( this.ensemble.trace(next).header().getInt(ensembleEntry) != currentTrace)
					finishedEnsemble = true;
				
				if(finishedEnsemble)
				{
					this.numPyExporter.finish();
					newNumpyEnsemble = true;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Writes the active traces of one shot row to a file.
	 * @param shotRow
	 * @param filename
	 */
	@Deprecated
	protected void writeSegy(int shotRow, String filename)
	{
		try
		{
			Table_Abstract shotTable = RefractionSession2.getInstance().getShotTable();
			
			int shotColIndex = shotTable.column_indexOfColumn(shotExportActionStringTable[19]);
			int shotValue = shotTable.getInt(shotRow, shotColIndex);
			
			Ensemble ensemble = new Ensemble();
			RefractionSession2.getInstance().ensemble_Shot(ensemble, shotValue, true);
			
			// Sort the traces. 
			ensemble.sortInt(0, shotExportActionStringTable[2], shotExportActionStringTable[4], 
					shotExportActionStringTable[2], shotExportActionStringTable[30] );
			
			// Compute the offset values.
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			int activeTraces = 0;
			int traceLength = ensemble.trace(0).data().length();
			// Four header values precede the samples of each trace.
			int segyTraceLength = 4 + traceLength;
			
			int zIndex = ensemble.dictionary().getEntryIndex(shotExportActionStringTable[6], shotExportActionStringTable[7]);
			int xIndex = ensemble.dictionary().getEntryIndex(shotExportActionStringTable[6], shotExportActionStringTable[29]);
			
			int ensembleEntry = ensemble.dictionary().getEntryIndex(shotExportActionStringTable[2], shotExportActionStringTable[4] );
			int yIndex = ensemble.dictionary().getEntryIndex(shotExportActionStringTable[6], shotExportActionStringTable[1] );
			
			// Verify that the shot contains active traces. 
			for(int e = 0; e < ensemble.traceCount(); e++)
			{
				EnsembleTrace etrace = ensemble.trace(e);
				
				if(etrace.hasData() && etrace.traceOkay())
					activeTraces++;
			}
			if(activeTraces == 0)
			{
				System.out.println( shotExportActionStringTable[27] );
				return;
			}
					
			File segyFile = new File(filename);
			if(segyFile.exists())
			{
				if(!segyFile.delete())
					throw new Exception(shotExportActionStringTable[0] + filename);
			}
			
			FileOutputStream fileStream = new FileOutputStream(segyFile);
			FileChannel writeChannel = fileStream.getChannel();
			
			byte[] header = shotExportActionStringTable[11].getBytes( StandardCharsets.UTF_8 );
			byte mhc = (byte)(0x93);
			byte revMajorDefT = (byte)(0x01);
			byte revMinorDefT = (byte)(0x00);
			byte[] EBCDICLine = shotExportActionStringTable[12].getBytes( StandardCharsets.UTF_8 );
			byte[] extendHeader = shotExportActionStringTable[20].getBytes( StandardCharsets.UTF_8 );
			byte[] standardLine = (shotExportActionStringTable[10] + activeTraces + "" + segyTraceLength + shotExportActionStringTable[5]).getBytes( StandardCharsets.UTF_8 );
			String newLineCharacter = "\n";
			byte[] newLine = newLineCharacter.getBytes( StandardCharsets.UTF_8 );
			
			
			int headerLineLength = 1 + header.length + 1 + 1 + 2 + EBCDICLine.length + extendHeader.length + standardLine.length + newLine.length;
			int fillerLength =0;
			if(headerLineLength % 16 != 0)
				fillerLength = 16 - (headerLineLength % 16);
			
			int lineSize = headerLineLength + fillerLength;
			short dataSize =  (short) (lineSize - 10) ;
			byte[] dataBytes = new byte[2];
			dataBytes[0] = (byte)(dataSize);
			dataBytes[1] = (byte)(dataSize >> 8);
			
			int fileSize = lineSize + (4 * activeTraces) * segyTraceLength;
			ByteBuffer writeBuffer = ByteBuffer.allocate(fileSize);
			writeBuffer.order( ByteOrder.LITTLE_ENDIAN );
			writeBuffer.put(mhc);
			writeBuffer.put(header);
			writeBuffer.put(revMajorDefT);
			writeBuffer.put(revMinorDefT);
			writeBuffer.put(dataBytes);
			writeBuffer.put(EBCDICLine);
			writeBuffer.put(extendHeader);
			writeBuffer.put(standardLine);
			if(fillerLength > 0)
			{
				byte[] filler = new byte[fillerLength];
				for(int i = 0; i < fillerLength; i++)
					filler[i] = (byte)(' ');
				writeBuffer.put(filler);
			}
			writeBuffer.put(newLine);
			
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace etrace = ensemble.trace(t);
				
				if(!etrace.hasData() || !etrace.traceOkay())
					continue;
				
				
				float z = etrace.header().getInt(ensembleEntry);
				float x = etrace.header().getInt(xIndex);
				float y = etrace.header().getFloat(yIndex);
				float averageElev = etrace.header().getFloat(zIndex);
				writeBuffer.putFloat(z);
				writeBuffer.putFloat(x);
				writeBuffer.putFloat(averageElev);
				writeBuffer.putFloat(y);
				float[] values = etrace.normalize();
					
				for(int s = 0; s < etrace.data().length(); s++)
				{
					float v = values[s];
					writeBuffer.putFloat(v);
				}
			}
			
			
			writeBuffer.flip();
			writeChannel.write(writeBuffer);
			writeChannel.close();
			fileStream.flush();
			fileStream.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void printFileHeader(String filename)
	{
		try
		{
			RandomAccessFile stream = new RandomAccessFile(filename, "r");
			long streamSize = stream.length();
			ByteBuffer headerBuffer = ByteBuffer.allocate( (int) streamSize );
			stream.read( headerBuffer.array() );
			headerBuffer.order( ByteOrder.LITTLE_ENDIAN );
			byte mhc = headerBuffer.get();
			int magicHeaderCode = mhc & 0xFF;
			byte[] idBytes = new byte[5];
			for(int b =0; b < idBytes.length; b++)
				idBytes[b] = headerBuffer.get();
			String idString = new String(idBytes);
			byte majorRevisionNumber = headerBuffer.get();
			byte minorRevisionNumber = headerBuffer.get();
			short traceHeaderSize = headerBuffer.getShort();
			
			System.out.println(shotExportActionStringTable[32] + magicHeaderCode );
			System.out.println(shotExportActionStringTable[25] + idString);
			System.out.println(shotExportActionStringTable[24] + (majorRevisionNumber & 0xFF) );
			System.out.println(shotExportActionStringTable[26] + (minorRevisionNumber  & 0xFF) );
			System.out.println(shotExportActionStringTable[8] + traceHeaderSize);
			
			byte[] descriptionBytes = new byte[traceHeaderSize];
			headerBuffer.get(descriptionBytes);
			String description = new String(descriptionBytes);
			description.toCharArray();
			System.out.println(shotExportActionStringTable[9] + description);
			
			stream.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	private static final String[] shotExportActionStringTable;
	static {
		String[] table = new String[33];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0013';
		int offset = -1;
		outer:
		while (true)
		{
			if (encodedLength == 0) { shotExportActionStringTable = table; break outer; }
			int key = 114;
			offset++;
			String part = encoded.substring(offset, offset + partLength);
			int mode = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					char c = chars[i];
					int n;
					switch (i % 7)
					{
					case 0:
						n = 30;
						break;
					case 1:
						n = 60;
						break;
					case 2:
						n = 35;
						break;
					case 3:
						n = 37;
						break;
					case 4:
						n = 114;
						break;
					case 5:
						n = 81;
						break;
					default:
						n = 102;
						break;
					}
					chars[i] = (char)(c ^ (key ^ n));
				}
				String s = new String(chars).intern();
				switch (mode)
				{
				case 0:
					table[count++] = s;
					if ((offset += partLength) < encodedLength)
					{
						partLength = encoded.charAt(offset);
						break;
					}
					shotExportActionStringTable = table;
					break outer;
				default:
					table[count++] = s;
					if ((offset += partLength) < encodedLength)
					{
						partLength = encoded.charAt(offset);
						continue outer;
					}
					encoded = "";
					encodedLength = encoded.length();
					partLength = '\u0007';
					offset = -1;
					break;
				}
				key = 70;
				offset++;
				part = encoded.substring(offset, offset + partLength);
				mode = 0;
			}
		}
	}
	

}
