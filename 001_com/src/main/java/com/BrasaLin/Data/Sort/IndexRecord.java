/*
 * Holds one index entry and reads or writes it in a fixed binary layout. The layout is an int
 * check value, an int version that must be 1000, four ints for startIndex, length, sortOrder and
 * keyCount, and a long position, making 32 bytes in all. writeTo emits the fields in the same
 * order the stream constructor reads them, so the two must change together. Read and write
 * failures are recorded with ExceptionMonitor and then rethrown to the caller.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class IndexRecord
{
   public  long         position;
   public  int          startIndex;
   public  int          length;
   public  int          sortOrder;
   public  int          keyCount;
   /**
    * Written first in every record and compared on reading, so a stream that is misaligned or in
    * another format is rejected.
    */
   protected int        magic=54564565;

   /////////////////////////////////////////////////////////////////////////////////////////
   
   public IndexRecord(int startIndex, int length)
   {
   	this.sortOrder=0;
   	
   	// The value -9999 marks keyCount and position as not yet assigned; sortOrder starts at 0.
   	this.keyCount=-9999;
   	this.position=-9999L;
   	this.startIndex=startIndex;
   	this.length=length;
   }
   
   public IndexRecord(RandomAccessFile raf) throws Exception
   {
   	try
   	{
   	   this.sortOrder=0;
   	
   	   this.keyCount=-9999;
   	   this.position=-9999L;

   	   int n=raf.readInt();
   	   // A wrong check value or version throws before any field is read, so a caller reading
   	   // several records stops at the first bad one.
   	   if(n!=magic) throw new Exception(strings[0]);

   	   int version=raf.readInt();
   	   if(version!=1000) throw new Exception(strings[1]);
   	   
   	   this.startIndex=raf.readInt();
   	   this.length=raf.readInt();
   	   this.sortOrder=raf.readInt();
   	   this.keyCount=raf.readInt();
   	   // The long comes last, matching the write order in writeTo.
   	   this.position=raf.readLong();
   	}
   	catch(Exception e)
   	{
   		ExceptionMonitor.add(e);
   		throw e;
   	}
   }
   
   public void writeTo(RandomAccessFile raf) throws Exception
   {
   	try
   	{
      	int version=1000;
   	   
         raf.writeInt(magic);
         raf.writeInt(version);

         // Fields are written only for version 1000, matching the version check in the reading
         // constructor.
         if(version==1000)
         {
            raf.writeInt(startIndex);
            raf.writeInt(length);
            raf.writeInt(sortOrder);
            raf.writeInt(keyCount);
            raf.writeLong(position);
         }
   	}
   	catch(Exception e)
   	{
   		ExceptionMonitor.add(e);
   		throw e;
   	}
   }
   
   ///////////////////////////////////////////////////////////////
   
   private static final String[] strings;

   // Decodes the XOR-masked message table.
   static
   {
      String[] decoded=new String[2];
      int count=0;
      String packed="";
      int chunkLength=16;
      int index=-1;

      while (!packed.isEmpty())
      {
         index++;
         char[] chars=packed.substring(index, index+chunkLength).toCharArray();

         for(int k=0; k<chars.length; k++)
         {
            int key;
            switch(k%7)
            {
               case 0:  key=5;   break;
               case 1:  key=121; break;
               case 2:  key=80;  break;
               case 3:  key=18;  break;
               case 4:  key=84;  break;
               case 5:  key=79;  break;
               default: key=118; break;
            }
            chars[k]=(char)(chars[k]^(54^key));
         }

         decoded[count++]=new String(chars).intern();

         // As in the other tables, the char after each chunk gives the length of the next chunk,
         // and the index++ at the top of the loop skips over it.
         if((index+=chunkLength)>=packed.length()) break;

         chunkLength=packed.charAt(index);
      }

      strings=decoded;
   }
}
