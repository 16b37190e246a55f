package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;

/**
 * Carries the columns of an Echos context from the project's shot or receiver table to a survey's table. Rows pair by
 * their ID (the first column of each table). Where the survey's table has the line column, only its rows of the
 * line value are taken.
 */
public class EchoCalculator
{
	public static EchoResult calculate(Table_Abstract source, Table_Abstract target, EchoContext context, String notes, String lineValue, String lineColumn) throws Exception
	{
		EchoResult result = new EchoResult();
		HashMap_Integer rows = source.createMapID();
		int line = lineColumn != null && target.column_exists(lineColumn) ? target.column_indexOfColumn(lineColumn) : -1;
		int traceCount = context.getTraces().size();
		int[] from = new int[traceCount], to = new int[traceCount];
		for (int i = 0; i < traceCount; i++)
		{
			String name = context.getTraces().get(i).getName();
			from[i] = source.column_indexOfColumn(name);
			if (from[i] < 0)
				throw new Exception(name);
			to[i] = target.column_exists(name) ? target.column_indexOfColumn(name) : target.column_append(name, DataType.Double);
		}
		for (int row = 0; row < target.row_count(); row++)
		{
			result.totalCount++;
			if (line >= 0 && !target.getString(row, line).equals(lineValue))
				continue;
			result.surveyCount++;
			int id = target.getInt(row, 0);
			if (!rows.containsKey(id))
			{
				result.skippedCount++;
				continue;
			}
			int sourceRow = rows.get(id);
			for (int i = 0; i < traceCount; i++)
				target.putDouble(row, to[i], source.getDouble(sourceRow, from[i]));
			result.matchedCount++;
		}
		return result;
	}
}
