package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.List;

/**
 * What the Echos wizards work on, handed in by the one that opens them: the project's shot and receiver tables, and
 * the surveys (by name) whose shot and receiver tables take the columns the wizard carries over.
 */
public interface DataSource
{
	Table_Abstract getShotTable();

	Table_Abstract getRecTable();

	/** The number of surveys, and the name of each. */
	int getCount();

	String getItem(int index);

	/** The index of the survey of that name whose shot (receiver) table is known, -1 when none. */
	int findShotIndex(String name);

	int findRecIndex(String name);

	/** The shot (receiver) table of the survey of that index. */
	Table_Abstract getShotTarget(int index);

	Table_Abstract getRecTarget(int index);

	/** Keeps the names of the columns carried over to the survey's table. */
	void setTraceNames(Table_Abstract target, String name, List<String> traceNames);
}
