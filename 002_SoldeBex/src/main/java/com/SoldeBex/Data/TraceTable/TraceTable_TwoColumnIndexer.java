/*
 * Builds and reads an on-disk index that maps a pair of integer keys to a list of integer values,
 * kept in two files named from a base name and two key-part strings. Building takes two passes
 * over the same rows. In the first pass, prepare_FirstPass and then add_FirstPass for each row
 * count the values per pair. In the second, prepare_SecondPass lays out one block per pair in
 * memory, add_SecondPass fills the values, and finished_SecondPass checks the counts and writes
 * both files. The constructor loads existing entry records, and get seeks to one pair's block in
 * the buffer file to copy its values out.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_TwoColumnIndexer
{
	protected String								bufferFilePath = "";
	protected String								entryFilePath = "";
	protected String								baseName;
	protected String								firstKeyPart;
	protected String								secondKeyPart;
	/**
	 * Reused mutable key for lookups, so no object is allocated per call; it must never be stored
	 * in entries, because the next setKey would change a key already inside the map.
	 */
	protected HashKey_Integers						lookupKey = new HashKey_Integers(0,0);
	protected HashMap<HashKey_Integers, Entry>		entries = new HashMap<HashKey_Integers, TraceTable_TwoColumnIndexer.Entry>();
	protected ByteBuffer							indexBuffer;
	/**
	 * Total number of values announced by prepare_FirstPass; it sizes the buffer and is checked
	 * against the filled counts in finished_SecondPass.
	 */
	protected int									expectedTotal = 0;
	protected int									spareCount = 0;
	protected int									bufferSize = 0;
	/**
	 * True only after both files were loaded or finished_SecondPass completed; clear resets it.
	 */
	protected boolean								valid = false;

	public boolean valid() { return valid; }

	public TraceTable_TwoColumnIndexer(String baseName, String firstKeyPart, String secondKeyPart)
		throws Exception
	{
		try
		{
			this.firstKeyPart = firstKeyPart;
			this.secondKeyPart = secondKeyPart;

			this.baseName = baseName;
			bufferFilePath = fileNameBuffer(baseName, firstKeyPart, secondKeyPart);
			entryFilePath = fileNameEntry(baseName, firstKeyPart, secondKeyPart);

			// Both files must exist to load the index; if either is missing, clear deletes the
			// other, so a lone leftover file never survives.
			if (Tools_FileSystem.exists_file(bufferFilePath))
			{
				try
				{
					if (Tools_FileSystem.exists_file(entryFilePath))
					{
						readEntries();
						valid = true;
						return;
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// Missing or incomplete files: start over with an empty index.
			clear();
		}
	    catch (Exception e)
	    {
	    	ExceptionMonitor.add(e);
	    	throw e;
	    }
	}

	/**
	 * Empties the in-memory entries and deletes both files; expectedTotal and indexBuffer are left
	 * as they are.
	 */
	public void clear()
		throws Exception
	{
	    try
	    {
			entries.clear();

			Tools_FileSystem.deleteFile(bufferFilePath);
			Tools_FileSystem.deleteFile(entryFilePath);

			valid = false;
		}
	    catch (Exception e)
	    {
	    	ExceptionMonitor.add(e);
	    	throw e;
	    }
	}

	protected void readEntries()
		throws Exception
	{
	    try
	    {
			entries.clear();

			RandomAccessFile entryFile = new RandomAccessFile(entryFilePath,strings[4]);

			// Magic number that the entry file must start with, followed by a format version;
			// finished_SecondPass writes the same pair.
			final int SPM = 434324;
			int m = entryFile.readInt();
			int v = entryFile.readInt();

			try
			{
				if (m != SPM)
				{
					entryFile.close();
					throw new Exception(strings[11]);
				}
			}
	        catch (Exception e)
	        {
	            throw e;
	        }

			// Only version 1000 is understood: a record count, then four ints per pair (firstKey,
			// secondKey, valueCount, offset), in the order finished_SecondPass writes them.
			switch (v)
			{
				case 1000:
					{
						int entryCount = entryFile.readInt();
						for (int z=0; z < entryCount; z++)
						{
							Entry e = new Entry(0,0);

							try
							{
								e.firstKey = entryFile.readInt();
								e.secondKey = entryFile.readInt();
								e.valueCount = entryFile.readInt();
								e.offset = entryFile.readInt();

								entries.put(new HashKey_Integers(e.firstKey,e.secondKey), e);
							}
					        catch (Exception x)
					        {
					            throw x;
					        }
						}
					}
					break;

				default:
					{
						entryFile.close();
						throw new Exception(strings[0]);
					}
			}

			entryFile.close();
		}
	    catch (Exception e)
	    {
	    	ExceptionMonitor.add(e);
	    	throw e;
	    }
	}

	public static String fileNameBuffer(String baseName, String firstKeyPart, String secondKeyPart)
	{
		return baseName + "" + strings[10] + firstKeyPart + "" + secondKeyPart + strings[7];
	}

	public static String fileNameEntry(String baseName, String firstKeyPart, String secondKeyPart)
	{
		return baseName + "" + strings[9] + firstKeyPart + "" + secondKeyPart	+ strings[3];
	}

	public int get(int firstKey, int secondKey, int outputPosition, Column_Abstract outputBuffer)
		throws Exception
	{
	    try
	    {
			lookupKey.setKey(firstKey,secondKey);

			// An unknown pair writes nothing and returns outputPosition unchanged.
			if (!entries.containsKey(lookupKey))	return outputPosition;

			Entry entry = entries.get(lookupKey);

			// A block is an 8-byte key-pair header plus 4 bytes per value, e.g. valueCount 3 reads
			// 20 bytes starting at entry.offset.
			int chunkSize = (8 + (4 * entry.valueCount));

			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, chunkSize);

			RandomAccessFile bufferFile = new RandomAccessFile(bufferFilePath,strings[5]);
			bufferFile.seek(entry.offset);
			bufferFile.read(buffer.array(), 0, chunkSize);
			bufferFile.close();

			// The block's stored header must match the requested keys, which catches an offset
			// that does not belong to this pair.
			int test1 = buffer.getInt();
			int test2 = buffer.getInt();

			try
			{
				if (test1 != firstKey)		throw new Exception(strings[2]);
			}
	        catch (Exception e)
	        {
	            throw e;
	        }

			try
			{
				if (test2 != secondKey)		throw new Exception(strings[6]);
			}
	        catch (Exception e)
	        {
	            throw e;
	        }

			// outputPosition counts int slots in outputBuffer, not bytes, and the returned
			// position follows the last value, so calls can append in sequence: start 10 with 3
			// values fills 10, 11, 12 and returns 13.
			int o = outputPosition;
			for (int z=0; z < entry.valueCount; z++)
			{
				int zz = buffer.getInt();
				outputBuffer.putInt(o, zz);
				o++;
			}
			outputPosition += entry.valueCount;

		}
	    catch (Exception e)
	    {
	    	ExceptionMonitor.add(e);
	    	throw e;
	    }

		return outputPosition;
	}

	/**
	 * Starts a rebuild by wiping entries and files; rowCount must equal the number of values added
	 * later, or finished_SecondPass throws.
	 */
	public void prepare_FirstPass(int rowCount)
		throws Exception
	{
	    try
	    {
	    	clear();

			expectedTotal = rowCount;
		}
	    catch (Exception e)
	    {
	    	ExceptionMonitor.add(e);
	    	throw e;
	    }
	}

	public void add_FirstPass(int firstKey, int secondKey)
		throws Exception
	{
	    try
	    {
		    try
		    {
				lookupKey.setKey(firstKey, secondKey);
				if (!entries.containsKey(lookupKey))
				{
					// A fresh key object is stored because lookupKey is mutated on the next call.
					entries.put(new HashKey_Integers(firstKey,secondKey), new Entry(firstKey, secondKey));
				}
			}
	        catch (Exception e)
	        {
	            throw e;
	        }

			Entry entry = entries.get(lookupKey);

			entry.valueCount++;
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	throw e;
        }
	}

	public void prepare_SecondPass()
		throws Exception
	{
	    try
	    {
            // One 8-byte header per pair plus 4 bytes per value, e.g. 2 pairs holding 5 values
            // need 16 + 20 = 36 bytes.
            bufferSize = (8 * entries.size()) + (4 * expectedTotal);

			indexBuffer = ByteBuffer.allocate(bufferSize);

			int offset = 0;
			// Blocks are packed back to back in map iteration order; each entry keeps its own
			// offset, so readers never depend on that order. A first pair with 2 values sits at 0
			// and the next at 16.
			for (Entry entry : entries.values())
			{
				entry.filledCount = 0;
				entry.offset = offset;

				indexBuffer.putInt(offset, entry.firstKey);
				indexBuffer.putInt(offset+4, entry.secondKey);

				offset += (8 + (4 * entry.valueCount));
			}
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	throw e;
        }
	}

	public void add_SecondPass(int firstKey, int secondKey, int value)
		throws Exception
	{
	    try
	    {
			lookupKey.setKey(firstKey, secondKey);
			Entry entry = entries.get(lookupKey);

			// Next free value slot in the pair's block, e.g. offset 16 with filledCount 1 gives 16
			// + 8 + 4 = 28.
			int position = entry.offset + 8 + (4 * entry.filledCount);

			try
			{
				indexBuffer.putInt(position, value);
			}
	        catch (Exception e)
	        {
	            throw e;
	        }

			entry.filledCount++;

			// The pair must have been counted in the first pass, and each pair takes at most as
			// many values as it was counted for.
			if (entry.filledCount > entry.valueCount)		throw new Exception(strings[1]);
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	throw e;
        }
	}

	public void finished_SecondPass()
		throws Exception
	{
	    try
	    {
			int totalFilled = 0;
			for (Entry entry : entries.values())
			{
				try
				{
					// Every pair must be filled exactly to its first-pass count, and the sum must
					// equal expectedTotal.
					if (entry.valueCount != entry.filledCount)	throw new Exception(strings[8]);
				}
		        catch (Exception e)
		        {
		            throw e;
		        }

				totalFilled += entry.valueCount;
			}

			try
			{
				if (totalFilled != expectedTotal)			throw new Exception(strings[12]);
			}
	        catch (Exception e)
	        {
	            throw e;
	        }

			// The buffer file is written before the entry file, and valid is set only after both
			// are closed.
			RandomAccessFile bufferFile = new RandomAccessFile(bufferFilePath,strings[5]);
			bufferFile.write(indexBuffer.array(), 0, bufferSize);
			bufferFile.close();

			// Releases the build buffer; another build must start again from prepare_FirstPass.
			indexBuffer = null;

			bufferFile = new RandomAccessFile(entryFilePath,strings[5]);

			final int SPM = 434324;
			final int v = 1000;

			bufferFile.writeInt(SPM);
			bufferFile.writeInt(v);

			switch (v)
			{
				case 1000:
					bufferFile.writeInt(entries.size());
					for (Entry entry : entries.values())
					{
						try
						{
							bufferFile.writeInt(entry.firstKey);
							bufferFile.writeInt(entry.secondKey);
							bufferFile.writeInt(entry.valueCount);
							bufferFile.writeInt(entry.offset);
						}
						catch (Exception e)
						{
							throw e;
						}
					}
					break;
			}

			bufferFile.close();

			System.gc();

			valid = true;
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        	throw e;
        }
	}

	/**
	 * One key pair's record: valueCount comes from the first pass or the entry file, filledCount
	 * is used only while building, and offset is the block's byte position in the buffer file.
	 */
	protected class Entry
	{
		public int		firstKey;
		public int		secondKey;
		public int		valueCount = 0;
		public int		filledCount = 0;
		public int		offset = 0;
		public Entry(int k1, int k2)
		{
			firstKey = k1;
			secondKey = k2;
		}
	}

	//begin static block
	private static String[] pendingStrings;
	/**
	 * Table of strings used as exception messages and as RandomAccessFile modes, filled once by
	 * the static block below.
	 */
	private static final String[] strings;
	public static void setStrings(String[] input) { pendingStrings = input; }
	public static String[] getStrings() { return pendingStrings; }
	private static Exception passThrough(Exception e) { return e; }
	// Decodes the class's string table: two length-prefixed chunks, each part XOR-masked.
	static
	{
	  	String[] strings_pre = new String[13];
	  	int count = 0;
	  	String composite = "";
	  	int l = composite.length();
	  	int s = 11;
	  	int p = -1;
	  	int key = 100;
	  	boolean secondChunk = false;
	  	setStrings(null);
	  	while (l > 0)
	  	{
	  		p++;
	  		char[] part = composite.substring(p, p + s).toCharArray();
	  		for (int z = 0; z < part.length; z++)
	  		{
	  			int mask;
	  			switch (z % 7)
	  			{
	  				case 0:		mask = 44;	break;
	  				case 1:		mask = 9;	break;
	  				case 2:		mask = 119;	break;
	  				case 3:		mask = 34;	break;
	  				case 4:		mask = 31;	break;
	  				case 5:		mask = 85;	break;
	  				default:	mask = 38;	break;
	  			}
	  			part[z] = (char) (part[z] ^ (key ^ mask));
	  		}
	  		strings_pre[count++] = new String(part).intern();

	  		p += s;
	  		if (p < l)
	  		{
	  			s = composite.charAt(p);
	  			continue;
	  		}
	  		if (secondChunk)	break;

	  		composite = "";
	  		l = composite.length();
	  		s = 18;
	  		p = -1;
	  		key = 65;
	  		secondChunk = true;
	  	}
	  	strings = strings_pre;
	}
	//end static block
}
