/*
 * Fits a layered velocity model to refraction first-arrival picks and paints it. Offset/time pairs
 * added with addPoint feed computeLayers, which takes one velocity per pick from successive slopes
 * and layer thicknesses from crossover and intercept times, then calls buildCurve to sample and
 * smooth a velocity-depth profile. buildGrid lays that profile over a RayPath grid and records
 * traced times at 60 receiver positions. Three flags gate the chain in order, valid, curveReady
 * and modelBuilt, and rerunning an earlier stage clears the later ones. The Painter methods draw
 * the traced times, the layer steps or the smoothed curve, chosen by data series ID.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class RefractionModel implements Painter {

	public boolean verbose = true;
	/**
	 * surfaceOffset, surfaceLevel and layerThickness are only written by save and read back by the
	 * file constructor.
	 */
	public double surfaceOffset;
	public double surfaceLevel;
	public double layerThickness;
	public int pixelX;
	public int pixelY;
	public boolean subtractDatum = false;
	public double datumDepth = 5000;
	/**
	 * Pick offsets in input order; computeLayers differences neighbouring entries, so picks are
	 * expected in increasing offset.
	 */
	protected double[] offsets = new double[100];
	/**
	 * Pick times in seconds, converted from the milliseconds passed to addPoint.
	 */
	protected double[] times = new double[100];
	protected int pointCount = 0;
	protected boolean modelBuilt = false;
	/**
	 * Receiver positions and their traced travel times from buildGrid, 60 pairs drawn by
	 * paintTravelTimes.
	 */
	protected double[] gridDepths = new double[60];
	protected double[] gridValues = new double[60];
	protected RayPath grid;
	protected boolean curveReady = false;
	/**
	 * 500 velocity samples at depths j times step, from 0 to maxRange; smoothedVelocities is only
	 * scratch for the smoothing passes.
	 */
	protected double[] sampledVelocities = new double[500];
	protected double[] smoothedVelocities = new double[500];
	protected double maxRange;
	protected double step;
	protected boolean valid = false;
	protected String status = "";
	protected int lastIndex;
	/**
	 * Per-layer arrays, filled up to lastIndex: velocity, half intercept time in seconds
	 * (correction[0] keeps its default 0), thickness, and the depth interval each layer covers.
	 */
	protected double[] velocities = new double[100];
	protected double[] correction = new double[100];
	protected double[] layerWidth = new double[100];
	protected double[] rangeStart = new double[100];
	protected double[] rangeEnd = new double[100];
	public Color curveColor = Color.BLUE;
	public static int TRAVEL_TIME_ID = 1000;
	public static int LAYER_ID = 2000;
	public static int CURVE_ID = 2001;
	/**
	 * Message table indexed by position, used for console traces, exception texts and status
	 * strings.
	 */
	private static final String[] strings;

	static {
		// Builds the message table from two packed blocks of length-prefixed parts
		String[] table = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 24;
		int pos = -1;
		int key = 66;
		boolean lastBlock = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 39;
					break;
				default:
					mask = 69;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = 11;
			pos = -1;
			key = 42;
		}
		strings = table;
	}

	public int getPointCount() {
		return pointCount;
	}

	public void reset() {
		pointCount = 0;
	}

	/**
	 * x is the offset and y a time in milliseconds, stored as seconds; any new pick invalidates
	 * the fitted model, and picks past the 100th are dropped after that.
	 */
	public void addPoint(double x, double y) {
		try {
			if (verbose)
				System.out.println(strings[2]);
			modelBuilt = false;
			valid = false;
			status = strings[8];
			if (pointCount >= offsets.length)
				return;
			offsets[pointCount] = x;
			times[pointCount] = (0.001 * y);
			pointCount = (1 + pointCount);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public RefractionModel() {
	}

	/**
	 * Reads the layout written by save: a signature int, a format int that must be 1000, three
	 * doubles, the pick count and that many offset/time pairs; the fitted model is not stored, so
	 * computeLayers must run again.
	 */
	public RefractionModel(RandomAccessFile file) throws Exception {
		try {
			int version;
			version = file.readInt();
			// file signature
			if (version != 10293839) throw new Exception(strings[1]);
			version = file.readInt();
			if (version != 1000)
				throw new Exception(strings[10]);
			surfaceOffset = file.readDouble();
			surfaceLevel = file.readDouble();
			layerThickness = file.readDouble();
			pointCount = file.readInt();
			for (int k = 0; k < pointCount; k++) {
				offsets[k] = file.readDouble();
				times[k] = file.readDouble();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void save(RandomAccessFile file) {
		try {
			int version = 10293839;
			file.writeInt(version);
			version = 1000;
			file.writeInt(version);
			if (version == 1000) {
				file.writeDouble(surfaceOffset);
				file.writeDouble(surfaceLevel);
				file.writeDouble(layerThickness);
				file.writeInt(pointCount);
				for (int k = 0; k < pointCount; k++) {
					file.writeDouble(offsets[k]);
					file.writeDouble(times[k]);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Needs curveReady from buildCurve and at least one pick; on any early return modelBuilt stays
	 * false.
	 */
	public void buildGrid() {
		try {
			modelBuilt = false;
			if (verbose)
				System.out.println(strings[4]);
			if (!curveReady)
				return;
			// Receivers reach 1.5 times the largest pick offset, e.g. last offset 300 gives
			// maxDepth 450.
			double maxDepth = 1.5D * offsets[pointCount - 1];
			int gridCol = 200;
			// Cell size is maxRange over 200 but at least 2; with maxRange 231.76 it rises from
			// 1.16 to 2, giving 116 columns and 10 + 225 = 235 rows for maxDepth 450.
			double hs = maxRange / gridCol;
			hs = Math.max(hs, 2.0D);
			gridCol = 1 + (int) (maxRange / hs);
			int gridDown = 10 + (int) (maxDepth / hs);
			if ((gridDown < 10) || (gridCol < 2))
				return;
			double maxOffset = (gridCol - 1) * hs;
			double xLeft = 0.0D - maxOffset;
			grid = new RayPath(hs, xLeft, gridCol, gridDown);
			double[] surfaceVelocities = new double[gridCol];
			double[] slopeGrid = new double[gridCol];
			// Columns run from xLeft up to 0, and each column takes the curve velocity at its
			// distance from x = 0, so the velocity-depth profile is laid out horizontally.
			for (int j = 0; j < gridCol; j++) {
				double x = xLeft + j * hs;
				double linex = 0.0D - x;
				surfaceVelocities[j] = curveVelocity(1.0D * linex);
			}
			// One pass of a three-point running mean across the columns; the two edge columns keep
			// their values.
			int repeat = 1;
			for (int r = 1; r <= repeat; r++) {
				for (int j = 0; j < gridCol; j++)
					slopeGrid[j] = surfaceVelocities[j];
				for (int j = 1; j < gridCol - 1; j++)
					surfaceVelocities[j] = ((slopeGrid[(j - 1)] + slopeGrid[j] + slopeGrid[(j + 1)]) / 3.0D);
			}
			for (int j = 0; j < gridCol; j++) {
				// Every row of a column gets the same slowness, 1000 divided by the column
				// velocity, stored as float.
				double slow = 1000.0D / surfaceVelocities[j];
				for (int k = 0; k < gridDown; k++)
					grid.slowness[k][j] = ((float) slow);
			}
			grid.bottomRow = (gridDown - 1);
			grid.initialize(-0.009999999776482582);
			// Receivers sit at evenly spaced positions from maxDepth/60 up to maxDepth, and each
			// one's travelTime is read right after its trace.
			for (int j = 0; j < gridDepths.length; j++) {
				double y = (j + 1) * maxDepth / gridDepths.length;
				grid.setReceiver((float) y);
				grid.trace(-0.10000000149011612, 100.0F);
				gridValues[j] = grid.travelTime;
				gridDepths[j] = y;
			}
			modelBuilt = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Piecewise-constant lookup into sampledVelocities at index 1 + floor(argument / step),
	 * clamped to the array; a zero or negative argument returns the first sample. With step
	 * 0.4645, an argument of 10 reads index 22.
	 */
	public double curveVelocity(double offset) throws Exception {
		try {
			if (!curveReady) throw new Exception(strings[0]);
			if (offset <= 0.0D) return (sampledVelocities[0]);
			int k = 1 + (int) (offset / step);
			k = Math.max(k, 0);
			k = Math.min(k, sampledVelocities.length - 1);
			return sampledVelocities[k];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void buildCurve() {
		try {
			if (verbose)
				System.out.println(strings[6]);
			curveReady = false;
			if (!valid)
				return;
			// The profile extends 200 beyond the top of the deepest layer's interval; e.g.
			// rangeEnd 31.76 gives maxRange 231.76 and step 231.76 / 499, about 0.4645.
			maxRange = (rangeEnd[lastIndex] + 200.0D);
			step = (maxRange / (sampledVelocities.length - 1));
			for (int j = 0; j < sampledVelocities.length; j++) {
				double x = j * step;
				sampledVelocities[j] = interpolateVelocity(x);
				// interpolateVelocity clears valid when a depth matches no layer, which ends the
				// sampling here with curveReady still false.
				if (!valid)
					return;
			}
			// Twenty passes of a five-point running mean; the first and last two samples are never
			// changed, so the curve's ends keep their raw layer velocities.
			int repeat = 20;
			for (int r = 1; r <= repeat; r++) {
				for (int j = 0; j < sampledVelocities.length; j++)
					smoothedVelocities[j] = sampledVelocities[j];
				for (int j = 2; j < sampledVelocities.length - 2; j++)
					sampledVelocities[j] = (0.2D * (smoothedVelocities[(j - 2)] + smoothedVelocities[(j - 1)] + smoothedVelocities[j] + smoothedVelocities[(j + 1)] + smoothedVelocities[(j + 2)]));
			}
			curveReady = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * First-arrival time in milliseconds: the least over each layer line of 2 * correction +
	 * offset / velocity, where layer 0 is the direct wave. With v0 = 2000, v1 = 4000 and
	 * correction[1] = 0.0125, offset 100 gives 50 on both lines, their crossover.
	 */
	public double computeTime(double offset) {
		try {
			double time = offset / velocities[0];
			for (int j = 0; j <= lastIndex; j++) {
				double layerTime = 2.0D * correction[j] + offset / velocities[j];
				time = Math.min(layerTime, time);
			}
			return 1e+003 * time;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0.0D;
		}
	}

	/**
	 * Returns the velocity of the layer whose depth interval holds the argument, clamped to the
	 * top and bottom layers; it throws when the model is not valid.
	 */
	public double interpolateVelocity(double depth) throws Exception {
		try {
			if (!valid) throw new Exception(strings[11]);
			if (lastIndex == 0)
				return velocities[0];
			if (depth <= 0.0D)
				return velocities[0];
			if (depth >= rangeEnd[lastIndex])
				return velocities[lastIndex];
			for (int j = 0; j <= lastIndex; j++) {
				if ((depth >= rangeStart[j]) && (depth <= rangeEnd[j]))
					return velocities[j];
			}

			// A depth in no interval marks the whole model invalid and returns a fixed 100.
			valid = false;
			return 100;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void computeLayers() {
		try {
			if (verbose)
				System.out.println(strings[7]);
			modelBuilt = false;
			curveReady = false;
			valid = false;
			if (pointCount < 1) {
				status = strings[3];
				return;
			}
			// Each pick yields one layer: the first velocity is the slope through the origin, e.g.
			// 100 over 0.05 s gives 2000.
			lastIndex = (pointCount - 1);
			velocities[0] = (offsets[0] / times[0]);
			if (lastIndex <= 0) {
				valid = true;
				layerWidth[0] = 200.0D;
				rangeStart[0] = 0.0D;
				rangeEnd[0] = (rangeStart[0] + layerWidth[0]);
				buildCurve();
				return;
			}
			for (int k = 1; k <= lastIndex; k++) {
				double off = offsets[k] - offsets[(k - 1)];
				double tim = times[k] - times[(k - 1)];
				this.velocities[k] = (off / tim);
				// Velocities must rise by at least 0.05 percent per layer, or the fit stops with a
				// status message and valid stays false.
				if (this.velocities[k] < 1.0005000000000001D * this.velocities[(k - 1)]) {
					status = strings[9];
					return;
				}
			}

			// The first pick offset is taken as the crossover distance, so thickness is half of it
			// times sqrt((v1 - v0)/(v1 + v0)); with picks (100, 50 ms) and (300, 100 ms), v1 =
			// 4000 and the first layer is 28.87 thick with correction[1] = 0.0125 s.
			layerWidth[0] = (0.5D * offsets[0] * (velocities[1] - velocities[0]) / Math.sqrt(velocities[1] * velocities[1] - velocities[0] * velocities[0]));
			correction[1] = (layerWidth[0] * Math.sqrt(velocities[1] * velocities[1] - velocities[0] * velocities[0]) / (velocities[1] * velocities[0]));
			rangeStart[0] = 0.0D;
			rangeEnd[0] = (rangeStart[0] + layerWidth[0]);
			rangeStart[1] = rangeEnd[0];
			// The deepest interval only gets a nominal extent: 1.1 times its top here, 1.2 times
			// inside the loop.
			rangeEnd[1] = (1.1000000000000001D * rangeStart[1]);
			layerWidth[1] = (rangeEnd[1] - rangeStart[1]);
			for (int k = 2; k <= lastIndex; k++) {
				// S is the intercept time of layer k found from the crossover at pick k - 1, where
				// the layer k - 1 and layer k lines meet; the shallower layers' known thicknesses
				// are subtracted from half of it and the rest divided by B gives the thickness of
				// layer k - 1.
				double L = offsets[(k - 1)] / velocities[(k - 1)] + 2.0D * correction[(k - 1)];
				double C = offsets[(k - 1)] / velocities[k];
				double S = L - C;
				double I_j = 0.0D;
				for (int j = 0; j <= k - 2; j++) {
					double A = layerWidth[j] * Math.sqrt(velocities[k] * velocities[k] - velocities[j] * velocities[j]) / (velocities[j] * velocities[k]);
					I_j += A;
				}

				double B = Math.sqrt(velocities[k] * velocities[k] - velocities[(k - 1)] * velocities[(k - 1)]) / (velocities[(k - 1)] * velocities[k]);
				layerWidth[(k - 1)] = ((0.5D * S - I_j) / B);
				// Thicknesses under 1 are raised to 1; a NaN or infinite result ends the fit with
				// valid still false.
				if (layerWidth[(k - 1)] < 1.0D)
					layerWidth[(k - 1)] = 1.0D;
				if ((Double.isNaN(layerWidth[(k - 1)])) || (Double.isInfinite(layerWidth[(k - 1)])))
					return;
				correction[k] = (I_j + layerWidth[(k - 1)] * B);
				rangeEnd[(k - 1)] = (rangeStart[(k - 1)] + layerWidth[(k - 1)]);
				rangeStart[k] = rangeEnd[(k - 1)];
				rangeEnd[k] = (1.2000000000000001D * rangeStart[k]);
			}

			valid = true;
			buildCurve();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isVisible(int code) {
		return false;
	}

	@Override
	public int getLayer(int code) {
		return 0;
	}

	@Override
	public void draw(final DataSeries series, final int dataSeriesID) {
		try {
			if (!valid)
				return;
			if (dataSeriesID == TRAVEL_TIME_ID) {
				paintTravelTimes(series, dataSeriesID);
				return;
			}
			if (dataSeriesID == LAYER_ID) {
				paintLayers(series, dataSeriesID);
				return;
			}
			if (dataSeriesID != CURVE_ID)
				return;
			paintCurve(series, dataSeriesID);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Plots traced time against receiver position, only once buildGrid has set modelBuilt.
	 */
	public void paintTravelTimes(final DataSeries series, int i) {
		try {
			if (series.layer != 0)
				return;
			if (!modelBuilt) {
				if (verbose)
					System.out.println(strings[5]);
				return;
			}
			AxisOrientation or = series.orientation;
			Graphics2D g = series.graphics;
			g.setStroke(StrokeStyles.thickStroke);
			g.setColor(Color.red);
			double m1 = or.scaleX();
			double c1 = or.offsetX();
			double m2 = or.scaleY();
			double c2 = or.offsetY();
			for (int j = 1; j < gridDepths.length; j++) {
				int x1 = (int) (m1 * gridDepths[(j - 1)] + c1);
				int x2 = (int) (m1 * gridDepths[j] + c1);
				double v1 = gridValues[(j - 1)];
				double v2 = gridValues[j];
				if (subtractDatum) {
					// With subtractDatum the time is reduced by 1000 * position / datumDepth, e.g.
					// 450 with datumDepth 5000 subtracts 90.
					v1 -= 1e+003 * gridDepths[(j - 1)] / datumDepth;
					v2 -= 1e+003 * gridDepths[j] / datumDepth;
				}
				int y1 = (int) (m2 * v1 + c2);
				int y2 = (int) (m2 * v2 + c2);
				g.drawLine(x1, y1, x2, y2);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Velocity runs along x and depth down y, one segment per neighbouring pair of samples.
	 */
	public void paintCurve(final DataSeries series, int i) {
		try {
			if (series.layer != 0)
				return;
			if (!curveReady)
				return;
			AxisOrientation or = series.orientation;
			Graphics2D g = series.graphics;
			g.setStroke(StrokeStyles.mediumStroke);
			g.setColor(curveColor);
			double m1 = or.scaleX();
			double c1 = or.offsetX();
			double m2 = or.scaleY();
			double c2 = or.offsetY();
			int unit = 7;
			int unit2 = unit / 2;
			for (int j = 1; j < sampledVelocities.length; j++) {
				int x1 = (int) (m1 * sampledVelocities[(j - 1)] + c1);
				int x2 = (int) (m1 * sampledVelocities[j] + c1);
				double v1 = step * (j - 1);
				double v2 = step * j;
				int y1 = (int) (m2 * v1 + c2);
				int y2 = (int) (m2 * v2 + c2);
				g.drawLine(x1, y1, x2, y2);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Horizontal segments join neighbouring layer velocities at each interface depth; vertical
	 * segments span each layer's interval.
	 */
	public void paintLayers(final DataSeries series, int i) {
		try {
			if (series.layer != 0)
				return;
			AxisOrientation or = series.orientation;
			Graphics2D g = series.graphics;
			g.setStroke(StrokeStyles.heavyStroke);
			g.setColor(curveColor);
			double m1 = or.scaleX();
			double c1 = or.offsetX();
			double m2 = or.scaleY();
			double c2 = or.offsetY();
			for (int j = 0; j < lastIndex; j++) {
				int x1 = (int) (m1 * velocities[j] + c1);
				int x2 = (int) (m1 * velocities[(j + 1)] + c1);
				int y = (int) (m2 * rangeEnd[j] + c2);
				g.drawLine(x1, y, x2, y);
			}
			for (int j = 0; j <= lastIndex; j++) {
				int x = (int) (m1 * velocities[j] + c1);
				int y1 = (int) (m2 * rangeStart[j] + c2);
				int y2 = (int) (m2 * rangeEnd[j] + c2);
				// the deepest layer is drawn open-ended
				if (j == lastIndex)
					y2 = 2000;
				g.drawLine(x, y1, x, y2);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void applyRanges(final Range_Double x, final Range_Double y,
			final int dataSeriesID) {
		try {
			// Widens the axes to 90 and 110 percent of the end velocities and from -20 to 50 past
			// the profile's full depth; for the curve ID the next test returns without further
			// change.
			if (dataSeriesID == CURVE_ID) {
				if (!curveReady)
					return;
				x.expandRange(0.90000000000000002D * sampledVelocities[0]);
				x.expandRange(1.1000000000000001D * sampledVelocities[(sampledVelocities.length - 1)]);
				y.expandRange(-20.0D);
				y.expandRange(50.0D + maxRange);
			}
			if (dataSeriesID != LAYER_ID)
				return;
			if (!valid)
				return;
			// For the layer plot the depth range stops at 110 percent of the deepest interval's
			// nominal end.
			x.expandRange(0.90000000000000002D * velocities[0]);
			x.expandRange(1.1000000000000001D * velocities[lastIndex]);
			y.expandRange(-20.0D);
			y.expandRange(1.1000000000000001D * rangeEnd[lastIndex]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void applyRange(Range_Double rangeLeft, int dataSeriesID) {
	}

	@Override
	public void prepare(DataSeries series) {
	}
}
