package com.SoldeBex.Data.Model;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * The first-arrival time across a profile, from a point at depth sourceDepth under its first column to a point at
 * depth receiverDepth under its last, in an elliptically anisotropic medium: the profile's first parameter is the
 * vertical velocity, its second the horizontal one (the vertical one when there is none). A path element (dx, dz)
 * takes sqrt(dx² / vh² + dz² / vv²), the velocities taken at its middle. forward_method1 finds the quickest path
 * through the nodes of the profile (steps to the 16 nearest neighbour directions); forward_method2 takes the
 * straight path, in steps of a tenth of the node spacing. minTime() is the last time found (seconds for
 * velocities in units per second).
 */
public class Model3D_Profile_SimpleAnalysis
{
	protected double minTime = Double.NaN;

	public double minTime()
	{
		return minTime;
	}

	protected static double slownessTime(Model3D_Profile p, double x, double z, double dx, double dz)
	{
		double vv = p.valueAt(0, x, z);
		double vh = p.parameterCount() > 1 ? p.valueAt(1, x, z) : vv;
		return Math.sqrt(dx * dx / (vh * vh) + dz * dz / (vv * vv));
	}

	/** The quickest path through the nodes (Dijkstra's search). */
	public void forward_method1(Model3D_Profile p, double sourceDepth, double receiverDepth)
	{
		int nc = p.columns(), nr = p.rows();
		double hx = p.columnSpacing(), hz = p.rowSpacing();
		int start = (int) Math.max(0, Math.min(nr - 1, Math.round(sourceDepth / hz)));
		int end = (nc - 1) * nr + (int) Math.max(0, Math.min(nr - 1, Math.round(receiverDepth / hz)));
		double[] time = new double[nc * nr];
		Arrays.fill(time, Double.POSITIVE_INFINITY);
		time[start] = 0.0;
		int[][] steps = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 }, { 2, 1 }, { 1, 2 }, { 2, -1 }, { 1, -2 } };
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
		queue.add(new double[] { 0.0, start });
		while (!queue.isEmpty())
		{
			double[] head = queue.poll();
			int node = (int) head[1];
			if (head[0] > time[node])
				continue;
			if (node == end)
				break;
			int c = node / nr, r = node % nr;
			for (int[] s : steps)
				for (int sign = -1; sign <= 1; sign += 2)
				{
					int c2 = c + sign * s[0], r2 = r + sign * s[1];
					if (c2 < 0 || c2 >= nc || r2 < 0 || r2 >= nr)
						continue;
					double t = head[0] + slownessTime(p, 0.5 * (c + c2) * hx, 0.5 * (r + r2) * hz, (c2 - c) * hx, (r2 - r) * hz);
					int next = c2 * nr + r2;
					if (t < time[next])
					{
						time[next] = t;
						queue.add(new double[] { t, next });
					}
				}
		}
		minTime = time[end];
	}

	/** The straight path. */
	public void forward_method2(Model3D_Profile p, double sourceDepth, double receiverDepth)
	{
		double length = p.offset(), dz = receiverDepth - sourceDepth;
		int n = (int) Math.max(1, Math.ceil(10.0 * Math.hypot(length / p.columnSpacing(), dz / p.rowSpacing())));
		double t = 0.0;
		for (int i = 0; i < n; i++)
		{
			double f = (i + 0.5) / n;
			t += slownessTime(p, f * length, sourceDepth + f * dz, length / n, dz / n);
		}
		minTime = t;
	}
}
