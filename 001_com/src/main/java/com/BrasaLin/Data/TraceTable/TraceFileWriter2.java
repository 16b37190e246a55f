package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileWriter2 extends TraceTableScanner
{
	public int columnIndex = -9999;
	public float threshold = -9999.0f;
	public boolean enabled = false;

	protected int openedIndex = -9999;
	protected boolean columnsResolved = false;
	protected int timeColumn2;
	protected int depthColumn;

	protected int lastTimeValue = -999;
	protected int lastDepthValue = -999;

	protected BufferedWriter writer;

	protected String pairFormat;
	protected String valueFormat;
	protected String emptyValue;
	protected String notes;

	protected RefractionSession2.FileEntry traceSource = null;

	//the pairFormat takes the two integer column values of the row
	//the valueFormat takes one integer, the rounded amplitude
	//the emptyValue is written when the amplitude is not positive
	public TraceFileWriter2() throws Exception
	{
		pairFormat = labels[11];
		valueFormat = labels[0];
		emptyValue = labels[7];
	}

	@Override
	public void finish() throws Exception
	{
		try
		{
			if(writer != null)
				writer.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void processRow() throws Exception
	{
		// flag from the base class; it changes which branches are taken below
		int commit = TraceTableScanner.commit();
		try
		{
			try
			{
				if(!columnsResolved)
				{
					columnsResolved = true;
					timeColumn2 = shotTable.column_indexOfColumn(labels[4]);
					depthColumn = shotTable.column_indexOfColumn(labels[12]);
				}
			}
			catch(Exception ex)
			{
				throw wrapException2(ex);
			}

			if(qValue < 0)
				return;

			if(openedIndex != qValue)
			{
				try
				{
					if(writer != null)
						writer.close();
				}
				catch(Exception ex)
				{
					throw wrapException2(ex);
				}
				openTraceFile();
			}
			if(writer == null)
				return;

			int outputTimeValue = shotTable.getInt(shotRow, timeColumn2);
			int outputDepthValue = shotTable.getInt(shotRow, depthColumn);
			try
			{
				if((outputTimeValue != lastTimeValue) || (outputDepthValue != lastDepthValue))
				{
					lastTimeValue = outputTimeValue;
					lastDepthValue = outputDepthValue;
					writer.write(String.format(pairFormat, lastTimeValue, lastDepthValue));
					writer.newLine();
				}
			}
			catch(Exception ex)
			{
				throw wrapException2(ex);
			}
			try
			{
				if(amplitude > 0.0f)
				{
					int rounded = (int)(0.5f + amplitude);
					writer.write(String.format(valueFormat, rounded));
					writer.newLine();
					if(commit != 0)
						return;
				}
				writer.write(emptyValue);
				writer.newLine();
			}
			catch(Exception ex)
			{
				throw wrapException2(ex);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void openTraceFile()
	{
		try
		{
			lastTimeValue = -999;
			lastDepthValue = -999;
			writer = null;
			openedIndex = qValue;
			traceSource = refractionData.getFileEntry(openedIndex);
			if(traceSource == null)
				return;

			Date now = new Date();
			String date = now.toString();
			String path = traceSource.path + labels[10];
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(labels[2]);
			writer.newLine();
			writer.write(labels[8]);
			writer.newLine();
			writer.write(labels[5] + date);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(labels[16]);
			writer.newLine();
			writer.write(labels[9]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(labels[13]);
			writer.newLine();
			writer.write(labels[3]);
			writer.newLine();
			writer.write(labels[14]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(labels[6]);
			writer.newLine();
			writer.write(labels[15]);
			writer.newLine();
			writer.write("");
			writer.newLine();
			writer.write(labels[1]);
			writer.newLine();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			writer = null;
			return;
		}
	}

	private static Exception wrapException2(Exception exception)
	{
		return exception;
	}

	private static final String[] labels;
	static
	{
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		outer:
		while(true)
		{
			if (packedLength == 0) { labels = decoded; break outer; }
			int key = 116;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int pass = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while(true)
				{
					if(charCount <= charIndex)
					{
						String value = new String(chars).intern();
						switch(pass)
						{
						case 0:
							decoded[count++] = value;
							if((position += chunkLength) < packedLength)
							{
								chunkLength = packed.charAt(position);
								break;
							}
							labels = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if((position += chunkLength) < packedLength)
							{
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = "".length();
							chunkLength = '\u001f';
							position = -1;
							break;
						}
						key = 79;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch(charIndex % 7)
					{
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 110;
						break;
					case 4:
						mask = 25;
						break;
					case 5:
						mask = 11;
						break;
					default:
						mask = 75;
						break;
					}
					chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
}
