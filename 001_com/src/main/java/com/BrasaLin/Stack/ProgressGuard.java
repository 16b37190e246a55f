package com.BrasaLin.Stack;

import java.util.ArrayList;

/**
 * A stacked trace source under a key: the stacks (mean traces) built so far, each with its fold, and where each
 * lies on the map. The moveout analysis compares gathers with it; the stack window draws it on its map, where a
 * stack is selected (select) or erased by its screen position; profiles and volumes read its values by position.
 */
public class ProgressGuard implements com.BrasaLin.Windows.Java2D.Painter
{
	public final String key;
	public final ArrayList<float[]> stacks = new ArrayList<float[]>();
	public final ArrayList<Integer> folds = new ArrayList<Integer>();

	public ProgressGuard(String key)
	{
		this.key = key;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// The stacks placed on the map: the position (x, y) of each stack (stacks without one lie at the origin), their
	// time sampling, the stack selected on the map (selection, null when none) and the map's last drawing.
	public final ArrayList<double[]> positions = new ArrayList<double[]>();
	public double startTime = 0.0, sampleInterval = 4.0;
	public java.awt.geom.Point2D.Double selection;
	protected com.BrasaLin.Windows.Java2D.AxisOrientation drawn;

	/** The number of stacks. */
	public int count() { return stacks.size(); }
	public int getCount() { return count(); }

	/** Sets the time of the first sample and the sample interval (ms) of the stacks, and the sample count read. */
	public void setup(double startTime, double sampleInterval, int sampleCount)
	{
		this.startTime = startTime;
		this.sampleInterval = sampleInterval;
	}

	public void clear()
	{
		stacks.clear();
		folds.clear();
		positions.clear();
		selection = null;
	}

	/** Adds a stack of that fold at x, y. */
	public void add(double x, double y, float[] stack, int fold)
	{
		stacks.add(stack);
		folds.add(fold);
		while (positions.size() < stacks.size() - 1)
			positions.add(new double[] { 0.0, 0.0 });
		positions.add(new double[] { x, y });
	}

	protected double[] position(int i)
	{
		return i < positions.size() ? positions.get(i) : new double[] { 0.0, 0.0 };
	}

	/** The index of the stack nearest x, y; -1 without stacks. */
	public int nearest(double x, double y)
	{
		int best = -1;
		for (int i = 0; i < stacks.size(); i++)
			if (best < 0 || Math.hypot(position(i)[0] - x, position(i)[1] - y) < Math.hypot(position(best)[0] - x, position(best)[1] - y))
				best = i;
		return best;
	}

	/** The samples of the stack nearest x, y (a copy); null without stacks. */
	public float[] stackAt(double x, double y)
	{
		int i = nearest(x, y);
		return i < 0 ? null : stacks.get(i).clone();
	}

	/** The value of the stack nearest x, y at the time (linear between samples, 0 outside). */
	public double valueAt(double x, double y, double time)
	{
		int i = nearest(x, y);
		if (i < 0)
			return 0.0;
		float[] s = stacks.get(i);
		double f = (time - startTime) / sampleInterval;
		int k = (int) Math.floor(f);
		if (k < 0 || k >= s.length)
			return 0.0;
		return k + 1 < s.length ? s[k] + (f - k) * (s[k + 1] - s[k]) : s[k];
	}

	/** The stacks as values of a velocity field: the value nearest x, y at time (or depth) z. */
	public double velocityAt(double x, double y, double z)
	{
		return valueAt(x, y, z);
	}

	/** Reads the stacks of a text file: one stack a line, its x, y and then its samples. */
	public void load(String fileName) throws Exception
	{
		clear();
		for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(fileName)))
		{
			String[] parts = line.trim().split("[\\s,;]+");
			if (parts.length < 2 || parts[0].isEmpty())
				continue;
			float[] samples = new float[parts.length - 2];
			for (int k = 0; k < samples.length; k++)
				samples[k] = Float.parseFloat(parts[k + 2]);
			add(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), samples, 1);
		}
	}

	/** Selects the stack drawn within 10 pixels of the screen point; false when there is none. */
	public boolean select(int screenX, int screenY)
	{
		int i = atScreen(screenX, screenY);
		selection = i < 0 ? null : new java.awt.geom.Point2D.Double(position(i)[0], position(i)[1]);
		return selection != null;
	}

	/** Drops the stacks drawn within 10 pixels of the screen point. */
	public void erase(int screenX, int screenY)
	{
		for (int i; (i = atScreen(screenX, screenY)) >= 0;)
		{
			stacks.remove(i);
			folds.remove(i);
			if (i < positions.size())
				positions.remove(i);
		}
	}

	protected int atScreen(int px, int py)
	{
		if (drawn == null)
			return -1;
		int best = -1;
		double bestDistance = 10.0;
		for (int i = 0; i < stacks.size(); i++)
		{
			double d = Math.hypot(drawn.toScreenX(position(i)[0]) - px, drawn.toScreenY(position(i)[1]) - py);
			if (d <= bestDistance)
			{
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	public boolean isVisible(int id) { return !stacks.isEmpty(); }
	public int getLayer(int id) { return 1; }
	public void prepare(com.BrasaLin.Windows.Java2D.DataSeries data) {}
	public void applyRange(com.SoldeBex.Shared.Range_Double z, int id) {}

	public void applyRanges(com.SoldeBex.Shared.Range_Double x, com.SoldeBex.Shared.Range_Double y, int id)
	{
		for (int i = 0; i < stacks.size(); i++)
		{
			x.expandRange(position(i)[0]);
			y.expandRange(position(i)[1]);
		}
	}

	/** Marks each stack's position, the selected one larger and red. */
	public void draw(com.BrasaLin.Windows.Java2D.DataSeries data, int id)
	{
		drawn = data.orientation;
		if (data.layer != 0)
			return;
		for (int i = 0; i < stacks.size(); i++)
		{
			int px = (int) Math.round(drawn.toScreenX(position(i)[0])), py = (int) Math.round(drawn.toScreenY(position(i)[1]));
			boolean selected = selection != null && selection.x == position(i)[0] && selection.y == position(i)[1];
			data.graphics.setColor(selected ? java.awt.Color.RED : java.awt.Color.DARK_GRAY);
			int r = selected ? 5 : 3;
			data.graphics.fillOval(px - r, py - r, 2 * r + 1, 2 * r + 1);
		}
	}
}
