package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The layered depth model read from a first-break line drawn over offset: each segment of the line (offset m,
 * time ms) is a refraction branch whose slope gives its layer's velocity and whose intercept time gives, by the
 * intercept-time formula, the thickness of the layer above. rebuild() computes the layers; painted as a section
 * (offset across, depth down), one band per layer coloured by velocity, blended between layers when smooth.
 */
public class InteractiveModelPaintable implements Painter
{
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	/** Per layer: velocity (m/s) and the depth of its top (m); the last layer has no bottom. */
	public double[] velocities = new double[0], depths = new double[0];
	public boolean smooth = false;
	protected double width = 1.0;

	public void clear()
	{
		points.clear();
		velocities = new double[0];
		depths = new double[0];
	}

	public void addPoint(double offset, double time)
	{
		points.add(new double[] { Math.abs(offset), time });
	}

	/** Computes the layers from the line; segments that do not speed up with depth end the model. */
	public void rebuild()
	{
		ArrayList<Double> v = new ArrayList<Double>(), z = new ArrayList<Double>();
		double sum = 0.0;
		width = 1.0;
		for(int i = 1; i < points.size(); i++)
		{
			double[] a = points.get(i - 1), b = points.get(i);
			width = Math.max(width, Math.max(a[0], b[0]));
			if(b[1] <= a[1] || b[0] <= a[0]) break;
			double slowness = (b[1] - a[1]) / (b[0] - a[0]) / 1000.0;
			double velocity = 1.0 / slowness;
			if(!v.isEmpty() && velocity <= v.get(v.size() - 1)) break;
			double intercept = (a[1] - slowness * 1000.0 * a[0]) / 1000.0;
			if(v.isEmpty())
				z.add(0.0);
			else
			{
				double t = intercept;
				for(int j = 0; j < v.size() - 1; j++)
					t -= 2 * (z.get(j + 1) - z.get(j)) * Math.sqrt(1 / (v.get(j) * v.get(j)) - slowness * slowness);
				int n = v.size() - 1;
				double h = t / (2 * Math.sqrt(1 / (v.get(n) * v.get(n)) - slowness * slowness));
				z.add(z.get(n) + Math.max(0.0, h));
			}
			v.add(velocity);
		}
		velocities = v.stream().mapToDouble(Double::doubleValue).toArray();
		depths = z.stream().mapToDouble(Double::doubleValue).toArray();
	}

	public boolean isVisible(int id) { return velocities.length > 0; }
	public int getLayer(int id) { return 0; }
	public void prepare(DataSeries data) {}
	public void applyRange(Range_Double z, int id) { for(double v : velocities) z.expandRange(v); }

	public void applyRanges(Range_Double x, Range_Double y, int id)
	{
		if(velocities.length == 0) return;
		x.expandRange(0.0);
		x.expandRange(width);
		y.expandRange(0.0);
		y.expandRange(Math.max(1.0, 1.5 * depths[depths.length - 1]));
	}

	public void draw(DataSeries data, int id)
	{
		if(data.layer != 0 || velocities.length == 0) return;
		Graphics2D g = data.graphics;
		AxisOrientation axes = data.orientation;
		double bottom = Math.max(1.0, 1.5 * depths[depths.length - 1]);
		int x0 = (int) Math.round(axes.toScreenX(0.0)), x1 = (int) Math.round(axes.toScreenX(width));
		for(int i = 0; i < velocities.length; i++)
		{
			int top = (int) Math.round(axes.toScreenY(depths[i]));
			int low = (int) Math.round(axes.toScreenY(i + 1 < depths.length ? depths[i + 1] : bottom));
			Color c = color(i);
			g.setPaint(smooth && i + 1 < velocities.length ? new GradientPaint(0, top, c, 0, low, color(i + 1)) : c);
			g.fillRect(Math.min(x0, x1), Math.min(top, low), Math.abs(x1 - x0), Math.abs(low - top));
			g.setColor(Color.BLACK);
			g.drawLine(x0, top, x1, top);
			g.drawString(Math.round(velocities[i]) + " m/s", Math.min(x0, x1) + 5, Math.min(top, low) + 15);
		}
	}

	protected Color color(int layer)
	{
		return Color.getHSBColor(0.15f + 0.5f * layer / Math.max(1, velocities.length), 0.35f, 1f);
	}
}
