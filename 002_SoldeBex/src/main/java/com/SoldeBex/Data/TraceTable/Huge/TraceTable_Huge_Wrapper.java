package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.TraceTable.TraceTable_Wrapper;

/**
 * The trace table of a folder with its shot and receiver indices (TraceTable_Wrapper under the name the
 * import actions use): opening it after an import builds the indices that are missing.
 */
public class TraceTable_Huge_Wrapper extends TraceTable_Wrapper
{
	public TraceTable_Huge_Wrapper(String path)
	{
		super(path);
	}
}
