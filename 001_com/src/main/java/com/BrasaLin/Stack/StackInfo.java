package com.BrasaLin.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

/**
 * The settings of a profile's stacks, kept in a file beside them: the time window (top to bottom, in ms), the
 * sample rate and count of a stacked trace, the offset range stacked, and whether the stacks were computed.
 * The file is read when the object is made.
 */
public class StackInfo
{
	public double topTime = 0.0;
	public double bottomTime = 1000.0;
	public double sampleRate = 4.0;
	public int sampleCount = 251;
	public double leftOffset = 0.0;
	public double rightOffset = 1000.0;
	public boolean computed = false;
	protected String path;

	public StackInfo(String path)
	{
		this.path = path;
		try
		{
			if (!Tools_FileSystem.exists_file(path))
				return;
			ParameterTree tree = new ParameterTree();
			tree.read(path);
			topTime = tree.double_get("topTime", topTime);
			bottomTime = tree.double_get("bottomTime", bottomTime);
			sampleRate = tree.double_get("sampleRate", sampleRate);
			sampleCount = tree.int_get("sampleCount", sampleCount);
			leftOffset = tree.double_get("leftOffset", leftOffset);
			rightOffset = tree.double_get("rightOffset", rightOffset);
			computed = tree.bool_get("computed", computed);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void save()
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put("topTime", topTime);
		tree.double_put("bottomTime", bottomTime);
		tree.double_put("sampleRate", sampleRate);
		tree.int_put("sampleCount", sampleCount);
		tree.double_put("leftOffset", leftOffset);
		tree.double_put("rightOffset", rightOffset);
		tree.bool_put("computed", computed);
		tree.save(path);
	}

	/** The window and sampling make a stack: at least two samples over a window of some length. */
	public boolean isValid()
	{
		return sampleCount > 1 && bottomTime > topTime && sampleRate > 0.0;
	}

	public boolean isComputed()
	{
		return computed;
	}

	public double getTopTime() { return topTime; }
	public double getStartTime() { return getTopTime(); }
	public double getBottomTime() { return bottomTime; }
	public double getEndTime() { return getBottomTime(); }
	public double getSampleRate() { return sampleRate; }
	public int getSampleCount() { return sampleCount; }
	public double getLeftOffset() { return leftOffset; }
	public double getRightOffset() { return rightOffset; }
}
