package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;

/**
 * A refractor model over the project's trace grid, fitted bin by bin to the first breaks: in each bin the picks
 * (time t over offset x) are fitted by t = t0 + 1000 x / V. computeTimes solves each bin for its refractor
 * velocity V and intercept time t0 (bins with too few picks keep the starting velocity and the intercept of the
 * starting thickness); computeLayers shows the intercept times on the map. The picks come from the trace-table
 * column named by pickColumn (the project's pick column by default).
 */
public class SeismicModelPainter extends BinGeometry
{
	/** The picked bin: its centre on the screen (pickX, pickY) and in the world (offsetX, offsetY). */
	public double pickX, pickY, offsetX, offsetY;
	public String pickColumn;

	protected double velocity = 5000.0, thickness = 300.0;
	protected double[][][] sums = new double[0][0][5];
	protected float[][] velocities = new float[0][0], intercepts = new float[0][0];
	protected boolean valid = false;
	protected AxisOrientation lastAxes;

	/** Takes the project's trace grid and forgets the fit. */
	public void initialize()
	{
		Grid3D_Conversion g = RefractionSession2.getInstance().traceGrid();
		originX = g.originX;
		originY = g.originY;
		inlineAtOrigin = g.inlineAtOrigin;
		crosslineAtOrigin = g.crosslineAtOrigin;
		inlineIncrement = g.inlineIncrement;
		crosslineIncrement = g.crosslineIncrement;
		inlineBinSize = g.inlineBinSize;
		crosslineBinSize = g.crosslineBinSize;
		inlineAngle = g.inlineAngle;
		computeInternals(false);
		minInline = g.inlineMin();
		maxInline = g.inlineMax();
		minCrossline = g.crosslineMin();
		maxCrossline = g.crosslineMax();
		reset();
	}

	public void reset()
	{
		float[][] v = getValues();
		sums = new double[v.length][v.length == 0 ? 0 : v[0].length][5];
		fill(0.0f);
		valid = false;
	}

	public boolean isValid()
	{
		return valid;
	}

	/** The starting model: refractor velocity (m/s) and the thickness (m) above it. */
	public void setVelocityAndDepth(double velocity, double thickness)
	{
		this.velocity = velocity;
		this.thickness = thickness;
	}

	/** Adds a pick: time (ms) at offset (m) for a trace whose midpoint is (x, y). */
	public void add(double x, double y, double offset, double time)
	{
		setWorldLocation(x, y);
		if (row < 0 || column < 0 || row >= sums.length || column >= sums[row].length)
			return;
		double[] s = sums[row][column];
		s[0] += 1;
		s[1] += offset;
		s[2] += time;
		s[3] += offset * offset;
		s[4] += offset * time;
	}

	public void computeTimes()
	{
		velocities = new float[sums.length][];
		intercepts = new float[sums.length][];
		for (int r = 0; r < sums.length; r++)
		{
			velocities[r] = new float[sums[r].length];
			intercepts[r] = new float[sums[r].length];
			for (int c = 0; c < sums[r].length; c++)
			{
				double[] s = sums[r][c];
				double d = s[0] * s[3] - s[1] * s[1];
				double slope = s[0] >= 2 && d > 1e-9 ? (s[0] * s[4] - s[1] * s[2]) / d : 0.0;
				if (slope > 0)
				{
					velocities[r][c] = (float) (1000.0 / slope);
					intercepts[r][c] = (float) ((s[2] - slope * s[1]) / s[0]);
				}
				else
				{
					velocities[r][c] = (float) velocity;
					intercepts[r][c] = (float) (2000.0 * thickness / velocity);
				}
			}
		}
	}

	public void computeLayers()
	{
		float[][] v = getValues();
		for (int r = 0; r < Math.min(v.length, intercepts.length); r++)
			for (int c = 0; c < Math.min(v[r].length, intercepts[r].length); c++)
				v[r][c] = intercepts[r][c];
		valid = intercepts.length > 0;
	}

	/** Picks the bin under the screen point (px, py) as last painted, and fills the ensemble with its traces. */
	public void update(Ensemble ensemble, double px, double py)
	{
		try
		{
			if (lastAxes == null)
				return;
			setWorldLocation(lastAxes.toWorldX(px), lastAxes.toWorldY(py));
			int inline = inlineNode, crossline = crosslineNode;
			offsetX = getWorldX(inline, crossline);
			offsetY = getWorldY(inline, crossline);
			pickX = lastAxes.toScreenX(offsetX);
			pickY = lastAxes.toScreenY(offsetY);
			RefractionSession2.getInstance().ensemble_Bin3D(ensemble, inline, crossline, 0, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void draw(DataSeries data, int id)
	{
		lastAxes = data.orientation;
		super.draw(data, id);
	}
}
