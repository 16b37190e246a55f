package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticExporter extends ActionBase
{
	public String outputPrefix;		
	public ParameterTree parameters;
	

	protected SyntheticCreator creator;
	
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[29];
		int count = decodeStrings("", '\u000b', 8, decoded, 0);
		decodeStrings("", '\u0018', 97, decoded, count);
		strings = decoded;
	}
	
	public SyntheticExporter()
	{
		usesParameters = false;
		title = strings[2];
		usesParameters = false;
		flags = 512;
	}
	
	//--------------------------------------------------------------------------
	// EXPORT
	//--------------------------------------------------------------------------
		
	@Override
	public boolean execute(IProgressMonitor m)
	{				
		try
		{
			// PREPARE FILENAMES
			String shotFilename 		= outputPrefix + strings[28];
			String recFilename 			= outputPrefix + strings[3];
			
			String pickFilename 		= outputPrefix + strings[17];

			// DELETE PREV FILES
			File pickFile = new File(pickFilename);
			if (pickFile.exists())
			{
				boolean delSuc = pickFile.delete();
				if (!delSuc) try {
					throw new Exception(strings[26] + pickFilename); } catch (Exception exc) {throw wrapException(exc);}
			}
			File shotFile = new File(shotFilename);
			if (shotFile.exists())
			{
				boolean delSuc = shotFile.delete();
				if (!delSuc) try {
					throw new Exception(strings[24] + shotFilename); } catch (Exception exc) {throw wrapException(exc);}
			}
			File recFile = new File(recFilename);
			if (recFile.exists())
			{
				boolean delSuc = recFile.delete();
				if (!delSuc) try {
					throw new Exception(strings[24] + recFilename); } catch (Exception exc) {throw wrapException(exc);}
			}
			File outputFolder = new File(outputPrefix);
			if (outputFolder.exists())
			{
				boolean delSuc = outputFolder.delete();
				if (!delSuc) try {
					throw new Exception(strings[24] + outputPrefix); } catch (Exception exc) {throw wrapException(exc);}
			}

			// CREATE GEOMETRY TABLES
			creator = new SyntheticCreator();
			
			creator.createGeometry(parameters);
			creator.setVelocityModel(parameters);
		
			Table_Abstract shotTable = creator.getShotTable();
			Table_Abstract receiverTable = creator.getReceiverTable();
			int shotCount = shotTable.row_count();
			int recCount = receiverTable.row_count();
			
			try
			{
				System.out.println(strings[20] + Integer.toString(shotCount));
				System.out.println(strings[22] + Integer.toString(recCount));

				// OUTPUT PREFIX
				boolean madePath = outputFolder.mkdir();
				if (!madePath) throw new Exception(strings[21] + outputPrefix);
			}
			catch (Exception exc) {throw wrapException(exc);}
			
			// WRITE SHOTS
			System.out.println(strings[18]);
			writeTableBinary(shotTable, shotFile);
			
			// WRITE RECEIVERS
			System.out.println(strings[15]);
			writeTableBinary(receiverTable, recFile);
			
			// WRITE PICKS TABLE
			System.out.println(strings[12]);
			writeBinaryPicks(pickFile);
			
			System.out.println(strings[1]);
			
			
			return true;
		}
		catch (Exception exc)
		{
			ExceptionMonitor.add(exc);
			return false;
		}
	}
	
	
	//--------------------------------------------------------------------------
	// WRITE TABLE BINARY
	//--------------------------------------------------------------------------
	
	private void writeTableBinary(Table_Abstract table, File toFile) throws Exception
	{
		String[] temp_SharedStringTable = ShotExportAction.getSharedStringTable();
		
		try
		{

			FileOutputStream fileOutputStream = new FileOutputStream(toFile);
			try
			{
				
				if (!toFile.exists())
				{
					try
					{
						if (!toFile.createNewFile())
							throw new Exception(strings[9] + toFile.getAbsolutePath());
					}
					catch (Exception exc) { throw wrapException(exc);	}
				}
						
				FileChannel fc = fileOutputStream.getChannel();
				
				
				// ALLOCATE	
				int sz1 = 1341;
				int rowCount = table.row_count();
				int rowBytes = 72;
				int arraySize = rowCount * rowBytes;
				ByteBuffer bb = ByteBuffer.allocate(arraySize);
				bb.order(ByteOrder.LITTLE_ENDIAN);		
				
			
				int UTMXColIndex = table.column_indexOfColumn(table.name() + strings[8]);
				
				int SourcePosIndex = table.column_indexOfColumn(strings[16]);
				int SSIndex = table.column_indexOfColumn(strings[11]);
				int DSIndex = table.column_indexOfColumn(strings[0]);
				int SRSIndex = table.column_indexOfColumn(strings[23]);
				
				int rnctIdx = table.column_indexOfColumn(strings[7]);
				int SREIndex = table.column_indexOfColumn(strings[25]);
				int BURIndex = table.column_indexOfColumn(strings[13]);
				
				int TopMIdx  = -999;
				if (table.column_exists(strings[4]))
					TopMIdx = table.column_indexOfColumn(strings[6]);
				
				int BotMIdx  = -999;
				if (table.column_exists(strings[5]))
					BotMIdx = table.column_indexOfColumn(strings[14]);
					
				int BurVIdx  = -999;
				if (table.column_exists(strings[10]))
					BurVIdx = table.column_indexOfColumn(strings[19]);
					
				
				
				writeBuffer:
				{
					for (int r = 0; r < rowCount; r++)
					{
						// WRITE RECORD INFO
						try
						{
						bb.putInt(90909);
						
						bb.putInt(table.getInt(r, UTMXColIndex));				
						bb.putInt(table.getInt(r, SSIndex));	
						bb.putInt(table.getInt(r, DSIndex));
						bb.putInt(table.getInt(r, SRSIndex));
						bb.putInt(table.getInt(r, SourcePosIndex));	
						
						bb.putDouble(table.getDouble(r, rnctIdx));
						bb.putDouble(table.getDouble(r, SREIndex));
						bb.putDouble(table.getDouble(r, BURIndex));
						}
						catch (Exception exc) {throw wrapException(exc);}

						// TopM
						if (temp_SharedStringTable == null) break writeBuffer;

						try
						{
						if (TopMIdx >= 0)
							bb.putDouble(table.getDouble(r, TopMIdx));
						else
							bb.putDouble(0.0f);
						}
						catch (Exception exc) {throw wrapException(exc);}

						
						// BotM
						try
						{
						if (BotMIdx >= 0)
							bb.putDouble(table.getDouble(r, BotMIdx));
						else
							bb.putDouble(0.0f);
						}
						catch (Exception exc) {throw wrapException(exc);}
						
						// BurV
						try
						{
						if (BurVIdx >= 0)
							bb.putDouble(table.getDouble(r, BurVIdx));
						else
							bb.putDouble(0.0f);
						}
						catch (Exception exc) {throw wrapException(exc);}
						
						
						
						
						if (temp_SharedStringTable == null) break;
					}
			
					// DO WRITE
					bb.flip();
					fc.write(bb);
				}
				
				
				// CLOSE
				fc.close();
				fileOutputStream.flush();
				fileOutputStream.close();	
			}				
			catch (Exception exc) {throw wrapException(exc);}
		}
		catch (Exception exc){throw exc;}
	}
	
	private void writeBinaryPicks(File toFile) throws Exception
	{
		try
		{

	        FileOutputStream fileOutputStream = new FileOutputStream(toFile);
	        try
	        {
				
				if (!toFile.exists())
				{
					try
					{
						if (!toFile.createNewFile())
							throw new Exception(strings[27] + toFile.getAbsolutePath());
					}
					catch (Exception exc) { throw wrapException(exc);	}
				}
	 			
	            // ALLOCATE
	            int recSize = 12;
	            FileChannel fc = fileOutputStream.getChannel();
	            ByteBuffer bb = ByteBuffer.allocate(recSize);
	            bb.order(ByteOrder.LITTLE_ENDIAN);
	                        		                

	            // WRITE TABLE
	            creator.createBinaryPicks(bb, fc);
	            

	            // WRAP UP
	            fc.close();
	            fileOutputStream.flush();
	            fileOutputStream.close();
	        }
	        catch (Exception exc){throw wrapException(exc);}
		}
		catch (Exception exc){throw exc;}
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
					case 0: mask = 5; break;
					case 1: mask = 8; break;
					case 2: mask = 51; break;
					case 3: mask = 82; break;
					case 4: mask = 39; break;
					case 5: mask = 13; break;
					default: mask = 103; break;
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
