/*
 * Reads a file of fixed-length records into one reused ByteBuffer, in chunks of up to 50000
 * records. Each hasMoreData call loads the next chunk and advances recordPosition.
 * numberOfRowsInChunk tells how many records at the front of buffer() are current, reset rewinds
 * to the first record, and close releases the file. Errors are logged to ExceptionMonitor and
 * rethrown.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BinaryFileChunkScanner
{

    public BinaryFileChunkScanner(String filePath, int recordLength)
        throws Exception
    {
        // A result of 0 means GenericObjectListener's state is nonzero; only then is
        // ExceptionMonitor's state replaced below.
        int state = GenericObjectListener.verifyState();
        this.filePath = "";
        this.recordLength = 1;
        chunkRows = 50000;
        recordPosition = 0;
        rowsInChunk = 0;
        try
        {
            this.filePath = filePath;
            randomAccessFile = new RandomAccessFile(filePath, "");
            fileLength = randomAccessFile.length();
            this.recordLength = recordLength;
            // Integer division drops a trailing partial record: 1050 bytes of 100-byte records
            // gives 10 records, and the last 50 bytes are never read. A recordLength of 0 throws
            // ArithmeticException here.
            recordCount = (int)(fileLength / this.recordLength);
            // The buffer always holds a full chunk; for example, 240-byte records allocate
            // 12,000,000 bytes.
            chunkSize = this.recordLength * chunkRows;
            chunkBuffer = ByteBuffer.allocate(chunkSize);
            reset();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        try
        {
            if(state == 0)
                ExceptionMonitor.setState(new String[1]);
            return;
        }
        catch(Exception ex)
        {
            throw wrapException(ex);
        }
    }

    public ByteBuffer buffer()
    {
        return chunkBuffer;
    }

    public int numberOfRowsInChunk()
    {
        return rowsInChunk;
    }

    public boolean hasMoreData()
        throws Exception
    {
        try
        {
            if(recordPosition >= recordCount)
                return false;
            // The file is read from its current pointer, not from recordPosition, so changing the
            // public recordPosition does not seek. For example, 120000 records load 50000, 50000
            // and then 20000, and the fourth call returns false.
            int numRecordsAvailableToRead = recordCount - recordPosition;
            rowsInChunk = chunkRows;
            rowsInChunk = Math.min(rowsInChunk, numRecordsAvailableToRead);
            int numBytesToRead = rowsInChunk * recordLength;
            // Bytes are written into the backing array from index 0, so the buffer's position is
            // unchanged and bytes past rowsInChunk times recordLength still hold an earlier chunk.
            randomAccessFile.read(chunkBuffer.array(), 0, numBytesToRead);
            recordPosition += rowsInChunk;
            return true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reset()
        throws Exception
    {
        try
        {
            randomAccessFile.seek(0L);
            recordPosition = 0;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void close()
        throws Exception
    {
        try
        {
            randomAccessFile.close();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static Exception wrapException(Exception pX)
    {
        return pX;
    }

    protected String filePath;
    protected RandomAccessFile randomAccessFile;
    protected long fileLength;
    protected int recordLength;
    protected int recordCount;
    protected int chunkRows;
    protected int chunkSize;
    protected ByteBuffer chunkBuffer;
    public int recordPosition;
    public int rowsInChunk;
}
