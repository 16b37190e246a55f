package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry extends AbstractTableModel
{

    public ExceptionMonitorEntry(Exception exception1)
    {
        try
        {
            exception = exception1;
            Date d = new Date();
            timestamp = d.toString();
            stackTrace = exception1.getStackTrace();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public StackTraceElement[] getStackTraceArray()
    {
        return stackTrace;
    }

    public int getRowCount()
    {
        if(stackTrace == null)
            return 0;
        else
            return stackTrace.length;
    }

    public int getColumnCount()
    {
        if(stackTrace == null)
            return 0;
        else
            return 4;
    }

    public Object getValueAt(int row, int col)
    {
        try
        {
            if(stackTrace == null)
                return "";
            try
            {
                if(row < 0 || row >= getRowCount())
                    return "";
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }
            try
            {
                if(col < 0 || col >= 4)
                    return "";
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }
            if(col == 0)
                return stackTrace[row].getClassName();
            if(col == 1)
                return stackTrace[row].getFileName();
            if(col == 2)
                return Integer.toString(stackTrace[row].getLineNumber());
            if(col == 3)
                return stackTrace[row].getMethodName();
            else
                return "";
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    public String getColumnName(int col)
    {
        try
        {
            if(col == 0)
                return columnNames[3];
            if(col == 1)
                return columnNames[1];
            if(col == 2)
                return columnNames[4];
            if(col == 3)
                return columnNames[2];
            else
                return columnNames[0];
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return columnNames[5];
    }

    private static Exception wrapException(Exception pX)
    {
        return pX;
    }

    public Exception exception;
    public String timestamp;
    protected StackTraceElement stackTrace[];
    private static final String columnNames[];

    static 
    {
        String token[] = new String[6];
        int n = 0;
        // Column names are stored in two packed blocks of length-prefixed, XOR-encoded pieces
        String packed[] = { "", "" };
        int firstLengths[] = { '\n', '\u000b' };
        int keys[] = { 64, 27 };
        int mask[] = { 126, 20, 73, 22, 42, 23, 42 };
        for(int block = 0; block < packed.length; block++)
        {
            String data = packed[block];
            int length = data.length();
            int pieceLength = firstLengths[block];
            int pos = 0;
            while(length > 0)
            {
                char chars[] = data.substring(pos, pos + pieceLength).toCharArray();
                for(int i = 0; i < chars.length; i++)
                    chars[i] = (char)(chars[i] ^ (keys[block] ^ mask[i % 7]));
                token[n++] = new String(chars).intern();
                pos += pieceLength;
                if(pos >= length)
                    break;
                pieceLength = data.charAt(pos);
                pos++;
            }
        }
        columnNames = token;
    }
}
