/*
 * Opens a directory that holds a SEGY file, an index file and a data file, and loads ensembles of
 * traces chosen by a pair of integer keys. The constructor builds the three paths from the
 * directory name plus fixed suffixes, checks that all three exist and that the SEGY file is
 * usable, then reads IndexRecords from the index file into entries. Each record is keyed by its
 * startIndex and length, and loaded becomes true only after all of this succeeds. loadEnsemble
 * uses a record's keyCount and sortOrder to pick a run of consecutive traces, then attaches one
 * int per trace, read from the data file, as a new header value.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class EnsembleSorter
{
	protected Segy                     segy;
	protected String                   basePath, segyPath, indexPath, dataPath;
	protected boolean                  loaded;
	/**
	 * Scratch list of trace numbers reused across loadEnsemble calls. It starts at 200 entries and
	 * is replaced when a record needs more.
	 */
	protected long[]                   traceIndices;
   protected HashMap_Integers<IndexRecord> entries;
   protected ArrayList<IndexRecord>        indexRecords;

   /////////////////////////////////////////////////////////////////////////////////////////////
   
   public  boolean isLoaded()   { return loaded; }


   public EnsembleSorter(String directoryName)
   {
   	loaded=false;
   		
   	segy=new Segy();
   		
   	basePath="";
   	segyPath="";
   	indexPath="";
   	dataPath="";

   	traceIndices=new long[200];
   	entries=new HashMap_Integers<IndexRecord>();
   	indexRecords=new ArrayList<IndexRecord>();

   	try
   	{
   		basePath=directoryName;
   		// directoryName is concatenated exactly as given, so it must already end with a separator
   		// if the suffix needs one.
   		segyPath=basePath + "" + labels[5];
   		indexPath=basePath + "" + labels[4];
   		dataPath=basePath + "" + labels[6];

   		if(!Tools_FileSystem.exists_file(segyPath)) return;
   		if(!Tools_FileSystem.exists_file(indexPath)) return;
   		if(!Tools_FileSystem.exists_file(dataPath)) return;
   		
   		segy.setFileName(segyPath);
   		
   		if(!segy.isFileOK()) return;
   		
   	   RandomAccessFile raf=new RandomAccessFile(indexPath, labels[3]);
   	   int n=raf.readInt();
   	   
   	   // The index file must start with the int 1000, followed by a record count and then that
   	   // many records. Any other leading value closes the file and leaves loaded false.
   	   if(n==1000)
   	   {
   	   	n=raf.readInt();
   	   	
   	   	for(int i=0; i<n; i++)
   	   	   indexRecords.add(new IndexRecord(raf));

   	   	raf.close();
   	   	
   	   	for(IndexRecord record : indexRecords)
   	   	   entries.put(record, record.startIndex, record.length);
   	   	
   	   	loaded=true;
   	   }
   	   else
   	   	raf.close();
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   }
   
   
   public void loadEnsemble(Ensemble ensemble, int code1, int code2)
   {
   	try
   	{
   		if(!containsEntry(code1, code2)) return;

   		IndexRecord record=entries.get(code1, code2);
         
         // A new array gets 100 spare slots, so slightly larger records later do not force another
         // allocation.
         if(traceIndices.length<record.sortOrder) traceIndices=new long[record.sortOrder+100];
   		
   		// A record covers sortOrder consecutive traces starting at keyCount: keyCount 40 with
   		// sortOrder 3 loads traces 40, 41 and 42.
   		for(int i=0; i<record.sortOrder; i++)
   		   traceIndices[i]=i+record.keyCount;
   		
   		segy.populateEnsemble(ensemble, traceIndices, record.sortOrder, false, true);
   		
   		ByteBuffer buffer=ByteBuffer_Shared.buffer(0, 1000+Integer.BYTES*record.sortOrder);
   		RandomAccessFile raf=new RandomAccessFile(dataPath, labels[1]);
   		// The data file holds one int per trace, so in the same example this seeks to byte 160 and
   		// reads 12 bytes.
   		raf.seek(Integer.BYTES*record.keyCount);
   		raf.read(buffer.array(), 0, Integer.BYTES*record.sortOrder);
   		raf.close();
   		
   		// Registers an Int header field in the ensemble's dictionary; the returned code addresses
   		// that value in every trace header.
   		int code=ensemble.dictionary().addEntry(labels[0], labels[2], DataType.Int);
   		
   		for(int i=0; i<ensemble.traceCount(); i++)
   		{
   			// Trace i receives the i-th int read from the data file.
   			int n=buffer.getInt(Integer.BYTES*i);
   			ensemble.trace(i).header().putLong(code, n);
   		}
   	}
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }
   }
   
   
   public boolean containsEntry(int code1, int code2)
   {
   	try
   	{  return entries.containsKey(code1, code2);  }
   	catch(Exception e)
   	{  ExceptionMonitor.add(e);  }

   	// Reached only when the lookup threw.
   	return false;
   }
   
   private static final String[] labels;

   // Decodes the XOR-masked label table, stored in two packed parts.
   static
   {
      String[] decoded=new String[7];
      int count=0;
      String[] packed={"", ""};
      int[] firstChunkLength={5, 8};
      int[] seed={72, 87};

      for(int part=0; part<packed.length; part++)
      {
         int chunkLength=firstChunkLength[part];
         int index=-1;

         while(!packed[part].isEmpty())
         {
            index++;
            char[] chars=packed[part].substring(index, index+chunkLength).toCharArray();

            for(int k=0; k<chars.length; k++)
            {
               int key;
               switch(k%7)
               {
                  case 0:  key=69; break;
                  case 1:  key=78; break;
                  case 2:  key=95; break;
                  case 3:  key=34; break;
                  case 4:  key=26; break;
                  case 5:  key=8;  break;
                  default: key=71; break;
               }
               chars[k]=(char)(chars[k]^(seed[part]^key));
            }

            decoded[count++]=new String(chars).intern();

            if((index+=chunkLength)>=packed[part].length()) break;

            chunkLength=packed[part].charAt(index);
         }
      }

      labels=decoded;
   }
}
