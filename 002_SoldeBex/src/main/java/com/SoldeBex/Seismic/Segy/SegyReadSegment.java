/*
 * Tracks a read position through a Segy file's traces together with a chosen header word and type.
 * Callers attach a file with setSegy, pick the header with setHeader, and test hasMoreEnsembles
 * before calling nextEnsemble. Both setters rewind through reset, and -9999 marks positions and
 * the header value as unset. Failures go to ExceptionMonitor: hasMoreEnsembles swallows them and
 * answers false, while nextEnsemble rethrows them.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SegyReadSegment
{

    public SegyReadSegment()
    {
        atStart = true;
        segyFile = null;
        traceIndex = -9999;
        lastTrace = -9999;
        headerWord = -9999;
        headerValue = -9999;
        headerType = DataType.Int;
        dataType = DataType.Int;
    }

    /**
     * When hasMoreEnsembles is false, this throws an Exception carrying errorMessage, which is
     * logged before it propagates. Otherwise it returns null.
     */
    public Ensemble nextEnsemble()
        throws Exception
    {
        try
        {
            try
            {
                if(!hasMoreEnsembles())
                    throw new Exception(errorMessage);
                return null;
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * The checks run in order: a file is attached, the file reports OK, it holds at least one
     * trace, and a header word of 0 or more has been set. At the start that is enough for true.
     * Afterwards it is true while lastTrace is below the final index: with 100 traces, lastTrace
     * 98 gives true and 99 gives false.
     */
    public boolean hasMoreEnsembles()
    {
        try
        {
            if(segyFile == null)
                return false;
            if(!segyFile.isFileOK())
                return false;
            if(segyFile.traceCount() < 1L)
                return false;
            if(headerWord < 0)
                return false;
            if(atStart)
                return true;
            return lastTrace < segyFile.traceCount() - 1L;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    public void reset()
    {
        atStart = true;
        traceIndex = -9999;
        lastTrace = -9999;
    }

    public void setHeader(int whichWord, DataType type)
    {
        try
        {
            headerWord = whichWord;
            headerType = type;
            headerValue = -9999;
            reset();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setSegy(Segy segy)
    {
        try
        {
            segyFile = segy;
            reset();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public Segy segy()
    {
        return segyFile;
    }

    private static Exception wrapException(Exception pX)
    {
        return pX;
    }

    protected boolean atStart;
    protected Segy segyFile;
    protected int traceIndex;
    protected int lastTrace;
    protected int headerWord;
    protected int headerValue;
    protected DataType headerType;
    protected DataType dataType;
    private static final String errorMessage = "".intern();

}
