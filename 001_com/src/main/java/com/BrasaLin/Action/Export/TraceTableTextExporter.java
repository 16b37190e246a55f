package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.BufferedWriter;
import java.io.FileWriter;

// Exports the project's trace table to a text file
public class TraceTableTextExporter extends ActionBase
{
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[10];
		int count = decodeStrings("", '\u0005', 120, decoded, 0);
		decodeStrings("", '\u000e', 32, decoded, count);
		strings = decoded;
	}
	
	//--------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------
	public TraceTableTextExporter()
	{
		usesParameters = true;
		title = strings[4];
		usesParameters = false;
		flags = 512;
	}
	
	
	//--------------------------------------------------------------------------
	// PREPARE
	// - override
	//--------------------------------------------------------------------------
	@Override
	protected void initialize()
	{
	}
	

	//--------------------------------------------------------------------------
	// EXPORT
	//--------------------------------------------------------------------------
	@Override
	public boolean execute(IProgressMonitor m)
	{

		String[] temp_SharedStringTable = ShotExportAction.getSharedStringTable();
		
		try
		{			
			// CREATE FILENAME
			String filename = parameters.string_get(strings[2], strings[0]);
			RefractionSession2 session = RefractionSession2.getInstance();
			
			
			ITraceTable traceTbl = session.getDataset().traceTable();
			
			String path = session.projectPath();
										
			// ENSURE PATH EXISTS
			path = Tools_FileSystem.confirmSubDirectoryExists(path, strings[8]);
			
			filename = path + "" + filename + strings[5];
			
			
			// EXPORT TRACE TABLE
			m.setMessage_Level1(strings[9]);
	
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
			
			// COLUMNS
			header:
			{
				for (int c = 0; c < traceTbl.column_count(); c++)
				{
					try
					{
						if (temp_SharedStringTable == null) break header;

						try
						{
						if (c >= 1)	bw.write("");
						}
						catch (Exception exc) {throw wrapException(exc);}
						
									
						// WRITE COLUMN NAME
						String value = traceTbl.column_name(c);
						
						// ADD TYPE
						if (traceTbl.column_type(c) == DataType.Int) value += strings[3];
						if (traceTbl.column_type(c) == DataType.Float) value += strings[7];
						if (traceTbl.column_type(c) == DataType.Double) value += strings[1];
						if (traceTbl.column_type(c) == DataType.Long) value += strings[6];
						
						bw.write(value);
					}
					catch (Exception exc) {throw exc;}
				}
				bw.newLine();
			}
			
			
			// ALL RECORDS
			for (long r = 0; r < traceTbl.rowCount(); r++)
			{
				if (temp_SharedStringTable == null) return false;

				// ALL COLUMNS
				for (int c = 0; c < traceTbl.column_count(); c++)
				{
					try
					{
					if (c >= 1)	bw.write("");
					}
					catch (Exception exc) {throw wrapException(exc);}
							
					
					// WRITE VALUE
					String value = traceTbl.getString(r, c);
					bw.write(value);
				}
				bw.newLine();
				
				if (r % 1000 == 0) 
				{
					double pctDone = 100.0 * r / (traceTbl.rowCount() + 1);
					m.setPercentDone(pctDone);
				}
			}
			
			
			// WRAP UP 
			bw.close();
			
			return true;
		}
		catch (Exception exc)
		{
			// ADD TO EXC MONITOR
			ExceptionMonitor.add(exc);
			errorMessage = exc.getMessage();
			failed = true;
			return false;
		}
	}
	
	// Splits a packed blob into length-prefixed chunks and unmasks each chunk
	private static int decodeStrings(String packed, int firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			if (packed.length() == 0) return count;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int idx = 0; idx < chars.length; idx++)
			{
				int mask;
				switch (idx % 7)
				{
					case 0: mask = 103; break;
					case 1: mask = 7; break;
					case 2: mask = 119; break;
					case 3: mask = 29; break;
					case 4: mask = 36; break;
					case 5: mask = 21; break;
					default: mask = 94; break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	private static Exception wrapException(Exception exc)
	{
		return exc;
	}

}
