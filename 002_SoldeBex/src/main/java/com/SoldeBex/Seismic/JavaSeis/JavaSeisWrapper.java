/*
 * Holds the description of an opened JavaSeis dataset: path, validity, dimension count,
 * per-dimension counts, sizes and a raw header table. Subclasses fill it through the protected
 * fields, and callers read it through the accessors. A static int array shared by all instances is
 * created when the class loads. Construction replaces it with a new three-element array whenever
 * ExceptionMonitor's state is null.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper
{

    public JavaSeisWrapper()
    {
        int current[] = getSharedCache();
        isValid = false;
        numDimensions = 0;
        ready = true;
        if(ExceptionMonitor.getState() == null)
            setSharedCache(new int[3]);
    }

    public void setJavaSeisPath(String newValue)
    {
    }

    public String path()
    {
        return filePath;
    }

    public boolean valid()
    {
        return isValid;
    }

    public int numDimensions()
    {
        return numDimensions;
    }

    /**
     * Returns the stored array itself, so a caller's writes change this wrapper's counts.
     */
    public long[] counts()
    {
        return counts;
    }

    protected void loadEnsemble()
        throws Exception
    {
    }

    public Table_Abstract rawHeaderTable()
    {
        return headerTable;
    }

    public boolean load_Cube_Volume_Frame(int x, int y, int pageIndex)
        throws Exception
    {
        return true;
    }

    public static void setSharedCache(int cache[])
    {
        sharedCache = cache;
    }

    public static int[] getSharedCache()
    {
        return sharedCache;
    }

    protected String filePath;
    protected boolean isValid;
    protected int numDimensions;
    protected long counts[];
    public int sizes[];
    protected boolean ready;
    protected Table_Abstract headerTable;
    private static int sharedCache[];
    static 
    {
        // sharedCache is declared above this block and has no initializer, so it is still null
        // here and a three-element array is always installed at class load.
        if(getSharedCache() == null)
        {
            int i[] = new int[3];
            setSharedCache(i);
        }
    }
}
