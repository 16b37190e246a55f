package com.SoldeBex.Data;

/** An iteration that can be started again from the beginning. */
public interface ResetableIterator<T>
{
	boolean hasNext() throws Exception;

	T next() throws Exception;

	void reset() throws Exception;
}
