package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Windows.Shared.RangeWidget;

/**
 * Copies the picks of one trace-table column into another (the pick dialog): a trace's source value is written to
 * the target column where the trace passes every criterion added, the area checks, the offset range (rangeSetting
 * of RangeWidget, rangeStart to rangeEnd) and, with the layer limit on, carries a pick of that refractor of the
 * delay-time layer tables (layer 0: any). A source value not above mustExceed is no pick: with clearMissing the
 * target gets missingValue there, else it is left. With extend, offset (ms) is added to each pick copied.
 */
public class PickColumnScanner extends TraceTableScanner
{
	public boolean extend = false;
	public float offset = 0.0f;
	public double rangeStart = 0.0, rangeEnd = 0.0;
	public int rangeSetting = RangeWidget.ALL;

	protected String sourceName, targetName;
	protected int sourceColumn = -1, targetColumn = -1;
	protected boolean limitLayer;
	protected int layer;
	protected boolean clearMissing;
	protected float missingValue, mustExceed;

	public PickColumnScanner(ITraceTable table, String sourceName, String targetName, boolean limitLayer, int layer,
			boolean clearMissing, float missingValue, float mustExceed) throws Exception
	{
		this.sourceName = sourceName;
		this.targetName = targetName;
		this.limitLayer = limitLayer;
		this.layer = layer;
		this.clearMissing = clearMissing;
		this.missingValue = missingValue;
		this.mustExceed = mustExceed;
		sourceColumn = table.column_indexOfColumn(sourceName);
		targetColumn = table.column_indexOfColumn(targetName);
	}

	@Override
	public void processRow() throws Exception
	{
		for (RangeCriterion criterion : matches)
			if (!criterion.inRange)
				return;
		if ((checkStart && !startInRegion) || (checkEnd && !endInRegion) || (checkMid && !midInRegion))
			return;
		if (!RangeWidget.accepts(rangeSetting, rangeStart, rangeEnd, distance))
			return;
		if (limitLayer && layer > 0 && delayResult != layer)
			return;
		float value = traceTable.getFloat(rowIndex, sourceColumn);
		if (value <= mustExceed)
		{
			if (clearMissing)
				traceTable.putFloat(rowIndex, targetColumn, missingValue);
			return;
		}
		traceTable.putFloat(rowIndex, targetColumn, extend ? value + offset : value);
	}

	@Override
	public void finish() throws Exception
	{
	}
}
