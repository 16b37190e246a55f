/*
 * Maps world X/Y positions to integer inline/crossline node numbers and back, for a regular grid
 * whose inline axis is rotated by inlineAngle about a world origin. It can also grow an
 * inline/crossline bounding range from sampled points. Setters store the nine defining parameters
 * and then call computeInternals, which clamps them and caches the sine, cosine and reciprocals
 * that every conversion reads; computeInternals(true) also resets the range. Conversions write
 * their results into public fields instead of returning them, so callers read those fields
 * straight after the call. The nine parameters persist as a fixed binary record or as keyed
 * ParameterTree values, with failures passed to ExceptionMonitor.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

public class Grid3D_Conversion implements Serializable
{
	/**
	 * World coordinates of the node whose index is 0 on both axes; every rotation in this class
	 * pivots about this point.
	 */
	public double originX = 0.0;
	public double originY = 0.0;

	/**
	 * Line numbers given to the origin node; a node n steps away along an axis is numbered
	 * atOrigin + increment * n.
	 */
	public int inlineAtOrigin = 0;
	public int crosslineAtOrigin = 0;
	public int inlineIncrement = 1;
	public int crosslineIncrement = 1;

	/**
	 * Distance in world units between neighbouring nodes; computeInternals raises any value below
	 * 10 to 10.
	 */
	public double inlineBinSize = 25.0;
	public double crosslineBinSize = 25.0;

	/**
	 * Rotation of the inline axis from the world X axis, in radians because it goes straight into
	 * Math.cos and Math.sin; positive turns the inline axis towards +Y.
	 */
	public double inlineAngle = 0.0;

	/**
	 * Cached by computeInternals from the public parameters, so changing a public field directly
	 * leaves these stale until computeInternals runs again.
	 */
	protected double cosAngle = 0;
	protected double sinAngle = 0;
	protected double inlineScale = 1;
	protected double crosslineScale = 1;
	protected double invInlineBinSize = 1;
	protected double invCrosslineBinSize = 1;

	/**
	 * Node-number range, either set from counts by setBinCounts or grown by addToRangeFinder;
	 * computeInternals(true) and prepareRangeFinder overwrite it.
	 */
	protected int minInline = 0;
	protected int maxInline = 0;
	protected int numInline = 0;

	protected int minCrossline = 0;
	protected int maxCrossline = 0;
	protected int numCrossline = 0;

	/**
	 * Smallest rotated local offsets seen by the range finder, kept separately for each axis.
	 */
	public double minLocalInline = 0;
	public double minLocalCrossline = 0;
	/**
	 * World position of the corner formed by minLocalInline and minLocalCrossline, refreshed on
	 * each addToRangeFinder call.
	 */
	public double worldY = 0;
	public double worldX = 0;
	/**
	 * Filled once from lookupStrings by the static initializer at the end of the class.
	 */
	public static final String unusedStringKey;
	public final static String originXKey;
	public final static String originYKey;
	public static final String inlineAtOriginKey;
	public static final String crosslineAtOriginKey;
	public static final String inlineIncrementKey;
	public static final String crosslineIncrementKey;
	public static final String inlineBinSizeKey;
	public static final String crosslineBinSizeKey;
	public static final String inlineAngleKey;
	/**
	 * Scratch results shared by all conversion methods: each call overwrites them, so read them
	 * before the next conversion on the same instance.
	 */
	public double worldXAtInline = 0;
	public double worldYAtCrossline = 0;
	public double localInline = 0;
	public double localCrossline = 0;
	public int inlineIndex = 0;
	public int crosslineIndex = 0;
	public int inlineNode = 0;
	public int crosslineNode = 0;
	public int inlineOffset = 0;
	public int crosslineOffset = 0;
	/**
	 * Static, so one value is shared by every instance and by GridSmoother through guardCode.
	 */
	private static int moduloKey;
	/**
	 * Filled by the static initializer; its entries supply the ParameterTree keys and the error
	 * messages thrown by read.
	 */
	private static final String[] lookupStrings;

	public double inlineAngle()
	{
		return inlineAngle;
	} //   "()D"

	/**
	 * Because computeInternals is called with true, changing the angle also discards any range
	 * collected so far.
	 */
	public void setInlineAngle(double angle)
	{
		this.inlineAngle = angle;
		this.computeInternals(true);
	}  //  "(D)V"

	public void setInlineAtOrigin(int inline)
	{
		this.inlineAtOrigin = inline;
	}  //  "(I)V"

	public int inlineAtOrigin()
	{
		return this.inlineAtOrigin;
	}  //   "()I"

	public void setCrosslineAtOrigin(int crossline)
	{
		this.crosslineAtOrigin = crossline;
	}  //  "(I)V"

	public int crosslineAtOrigin()
	{
		return this.crosslineAtOrigin;
	}  //  "()I"

	public int crosslineIncrement()
	{
		return this.crosslineIncrement;
	}  //  "()I"

	public int inlineIncrement()
	{
		return this.inlineIncrement;
	}  // "()I"

	/**
	 * Sets the range to start at 0, so 100 inlines give minInline 0 and maxInline 99; a later
	 * computeInternals(true) wipes these values again.
	 */
	public void setBinCounts(int inlineCount, int crosslineCount)
	{
		this.minInline = 0;
		this.minCrossline = 0;
		this.numInline = inlineCount;
		this.numCrossline = crosslineCount;
		this.maxInline = this.minInline + this.numInline - 1;
		this.maxCrossline = this.minCrossline + this.numCrossline - 1;
	}  //  "(II)V"

	public int inlineMin()
	{
		return this.minInline;
	} // "()I"

	public int inlineMax()
	{
		return this.maxInline;
	}  //  "()I"

	public int crosslineMin()
	{
		return this.minCrossline;
	}  // "()I"

	public int crosslineMax()
	{
		return this.maxCrossline;
	}  //  "()I"

	/**
	 * Puts each minimum at its type's largest value and each maximum at its smallest, so the first
	 * point added sets all of them.
	 */
	public void prepareRangeFinder()
	{
		this.minLocalInline = Double.MAX_VALUE;
		this.minLocalCrossline = Double.MAX_VALUE;
		this.minCrossline = Integer.MAX_VALUE;
		this.maxCrossline = Integer.MIN_VALUE;
		this.minInline = Integer.MAX_VALUE;
		this.maxInline = Integer.MIN_VALUE;
	}  //  "()V"

	/**
	 * Converts the point with setWorldLocation and widens the node and local-offset ranges to
	 * include it, then recomputes worldX/worldY from the two local minima.
	 */
	public void addToRangeFinder(double x, double y)
	{
		this.setWorldLocation(x, y);
		int guard = guardCode();
		this.minInline = Math.min(this.minInline, this.inlineNode);
		this.maxInline = Math.max(this.maxInline, this.inlineNode);
		this.minCrossline = Math.min(this.minCrossline, this.crosslineNode);
		this.maxCrossline = Math.max(this.maxCrossline, this.crosslineNode);
		this.minLocalInline = Math.min(this.minLocalInline, this.localInline);
		this.minLocalCrossline = Math.min(this.minLocalCrossline, this.localCrossline);
		// Rotates the minimum local offsets back into world coordinates; the two minima may come
		// from different points, so this is the corner of the rotated bounding box, not
		// necessarily a sampled point.
		this.worldX = this.originX + this.cosAngle * this.minLocalInline - this.sinAngle * this.minLocalCrossline;
		this.worldY = this.originY + this.cosAngle * this.minLocalCrossline + this.sinAngle * this.minLocalInline;

		if (ExceptionMonitor.getGuardTokens() == null)
		{
			guard++;
			setGuard(guard);
		}
	}  //  "(DD)V"

	/**
	 * Adds the four corners of a square of side 2 * halfSize centred on the point, so the range
	 * covers the whole square and not only its centre.
	 */
	public void addToRangeFinder(double x, double y, double halfSize)
	{
		this.addToRangeFinder(x - halfSize, y - halfSize);
		this.addToRangeFinder(x - halfSize, y + halfSize);
		this.addToRangeFinder(x + halfSize, y - halfSize);
		this.addToRangeFinder(x + halfSize, y + halfSize);
	}  //  "(DDD)V"

	/**
	 * Derived from the collected range, unlike getNumInline, which returns the count stored by
	 * setBinCounts; it is 0 unless maxInline exceeds minInline, which includes the reset state.
	 */
	public int numInline()
	{
		return this.maxInline <= this.minInline ? 0 : this.maxInline - this.minInline + 1;
	}  //  "()I"

	public int numCrossline()
	{
		return this.maxCrossline <= this.minCrossline ? 0 : this.maxCrossline - this.minCrossline + 1;
	}  //  "()I"

	/**
	 * Uses the field defaults (25-unit bins, increments of 1, angle 0) and leaves the range in its
	 * reset state.
	 */
	public Grid3D_Conversion()
	{

		this.computeInternals(true);
		this.prepareRangeFinder();
	}

	/**
	 * The order matters: all parameters are stored before computeInternals, so the cached
	 * trigonometry and reciprocals reflect them.
	 */
	public Grid3D_Conversion(double originX, double originY, int inlineAtOrigin, int crosslineAtOrigin, int inlineIncrement, int crosslineIncrement, double inlineBinSize, double crosslineBinSize, double inlineAngle)
	{
		int guard = getGuard();
		this.originX = originX;
		this.originY = originY;
		this.inlineAtOrigin = inlineAtOrigin;
		this.crosslineAtOrigin = crosslineAtOrigin;
		this.inlineIncrement = inlineIncrement;
		this.crosslineIncrement = crosslineIncrement;
		this.inlineBinSize = inlineBinSize;
		this.crosslineBinSize = crosslineBinSize;
		this.inlineAngle = inlineAngle;
		this.computeInternals(true);
		this.prepareRangeFinder();
		if (guard == 0)
		{
			ExceptionMonitor.setGuardTokens(new String[4]);
		}
	}

	/**
	 * Copies only the nine defining parameters; the range, the local minima and the last
	 * conversion results start fresh in the copy because computeInternals(true) resets them.
	 */
	@Override
	public Grid3D_Conversion clone()
	{
		Grid3D_Conversion copy = new Grid3D_Conversion();
		copy.originX = this.originX;
		copy.originY = this.originY;
		copy.inlineAtOrigin = this.inlineAtOrigin;
		copy.crosslineAtOrigin = this.crosslineAtOrigin;
		copy.inlineIncrement = this.inlineIncrement;
		copy.crosslineIncrement = this.crosslineIncrement;
		copy.inlineBinSize = this.inlineBinSize;
		copy.crosslineBinSize = this.crosslineBinSize;
		copy.inlineAngle = this.inlineAngle;
		copy.computeInternals(true);
		return copy;
	}

	public void setBinSize(double inlineSize, double crosslineSize)
	{
		this.inlineBinSize = inlineSize;
		this.crosslineBinSize = crosslineSize;
		this.computeInternals(true);
	}  //  "(DD)V"

	public double crosslineBinSize()
	{
		return this.crosslineBinSize;
	}  //  "()D"

	public double inlineBinSize()
	{
		return this.inlineBinSize;
	}  //  "()D"

	/**
	 * Moving the origin also resets the collected range.
	 */
	public void setOrigin(double x, double y)
	{
		this.originX = x;
		this.originY = y;
		this.computeInternals(true);
	}  //  "(DD)V"

	public double originX()
	{
		return this.originX;
	}  //  "()D"

	public double originY()
	{
		return this.originY;
	}  //  "()D"

	/**
	 * Reads the layout written by save(RandomAccessFile): the header value 1000923, the version
	 * 1000, four ints, then five doubles. Failures are passed to ExceptionMonitor and rethrown.
	 */
	public void read(RandomAccessFile file) throws Exception
	{
		int guard = getGuard();
		try
		{
			int magic = file.readInt();

			try
			{
				// A header mismatch throws before any field is changed.
				if (1000923 != magic)
				{
					throw new Exception(lookupStrings[10]);
				}
			} catch (Exception e)
			{
				throw asException(e);
			}

			int version = file.readInt();

			try
			{
				// The nine fields are read in the same order that save writes them;
				// computeInternals then clamps them and resets the range.
				if (version == 1000)
				{
					this.inlineAtOrigin = file.readInt();
					this.crosslineAtOrigin = file.readInt();
					this.inlineIncrement = file.readInt();
					this.crosslineIncrement = file.readInt();
					this.originX = file.readDouble();
					this.originY = file.readDouble();
					this.inlineBinSize = file.readDouble();
					this.crosslineBinSize = file.readDouble();
					this.inlineAngle = file.readDouble();
					this.computeInternals(true);
					if (guard != 0)
					{
						return;
					}
				}

				throw new Exception(lookupStrings[17]);
			} catch (Exception e)
			{
				throw asException(e);
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}  //  "(Ljava/io/RandomAccessFile;)V"

	/**
	 * Writes a 64-byte record: two 4-byte header ints, four 4-byte ints and five 8-byte doubles.
	 * I/O errors go to ExceptionMonitor and are not rethrown.
	 */
	public void save(RandomAccessFile file)
	{
		try
		{
			int magic = 1000923;
			int version = 1000;

			try
			{
				file.writeInt(magic);
				file.writeInt(version);
				if (version == 1000)
				{
					file.writeInt(this.inlineAtOrigin);
					file.writeInt(this.crosslineAtOrigin);
					file.writeInt(this.inlineIncrement);
					file.writeInt(this.crosslineIncrement);
					file.writeDouble(this.originX);
					file.writeDouble(this.originY);
					file.writeDouble(this.inlineBinSize);
					file.writeDouble(this.crosslineBinSize);
					file.writeDouble(this.inlineAngle);
				}
			} catch (Exception e)
			{
				throw asException(e);
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}  //  "(Ljava/io/RandomAccessFile;)V"

	/**
	 * Stores the nine parameters as named entries in a ParameterTree file, with key names taken
	 * from lookupStrings.
	 */
	public void save(String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.int_put(lookupStrings[2], this.inlineAtOrigin);
			tree.int_put(lookupStrings[4], this.crosslineAtOrigin);
			tree.int_put(lookupStrings[3], this.inlineIncrement);
			tree.int_put(lookupStrings[13], this.crosslineIncrement);
			tree.double_put(lookupStrings[1], this.originX);
			tree.double_put(lookupStrings[14], this.originY);
			tree.double_put(lookupStrings[7], this.inlineBinSize);
			tree.double_put(lookupStrings[11], this.crosslineBinSize);
			tree.double_put(lookupStrings[9], this.inlineAngle);
			tree.save(path);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}  //  "(Ljava/lang/String;)V"

	/**
	 * Reads each parameter with 0 passed as the fallback; computeInternals afterwards lifts any
	 * zero increment to 1 and any zero bin size to 10. Errors go to ExceptionMonitor, leaving
	 * whatever fields were already assigned.
	 */
	public void read(String path)
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.read(path);
			this.inlineAtOrigin = tree.int_get(lookupStrings[6], 0);
			this.crosslineAtOrigin = tree.int_get(lookupStrings[15], 0);
			this.inlineIncrement = tree.int_get(lookupStrings[18], 0);
			this.crosslineIncrement = tree.int_get(lookupStrings[19], 0);
			this.originX = tree.double_get(lookupStrings[16], 0.0);
			this.originY = tree.double_get(lookupStrings[20], 0.0);
			this.inlineBinSize = tree.double_get(lookupStrings[12], 0.0);
			this.crosslineBinSize = tree.double_get(lookupStrings[8], 0.0);
			this.inlineAngle = tree.double_get(lookupStrings[5], 0.0);
			this.computeInternals(true);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}  //  "(Ljava/lang/String;)V"

	/**
	 * Must run after any change to the increments, bin sizes or angle, because every conversion
	 * reads the values cached here.
	 */
	public void computeInternals(boolean resetRange)
	{
		try
		{
			// Clamping the increments to at least 1 keeps the divisions in setInlineCrossline and
			// the reciprocals here from dividing by zero or flipping sign.
			this.inlineIncrement  = Math.max(this.inlineIncrement, 1);
			this.inlineScale  = 1.0D / this.inlineIncrement;
			this.crosslineIncrement  = Math.max(this.crosslineIncrement, 1);
			this.crosslineScale  = 1.0D / this.crosslineIncrement;
			this.cosAngle  = Math.cos(this.inlineAngle);
			this.sinAngle  = Math.sin(this.inlineAngle);
			// A bin size of 5 becomes 10, which bounds invInlineBinSize and invCrosslineBinSize at
			// 0.1.
			this.inlineBinSize  = Math.max(10.0D, this.inlineBinSize);
			this.crosslineBinSize  = Math.max(10.0D, this.crosslineBinSize);
			this.invInlineBinSize  = 1.0D / this.inlineBinSize;
			this.invCrosslineBinSize  = 1.0D / this.crosslineBinSize;
			if (resetRange)
			{
				this.prepareRangeFinder();
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}  //  "(Z)V"

	/**
	 * Rotates the offset from the origin into grid axes, rounds it to the nearest node, and
	 * numbers that node. inlineOffset and crosslineOffset are measured from the current range
	 * minimum.
	 */
	public void setWorldLocation(double x, double y)
	{
		try
		{
			this.worldXAtInline  = x;
			this.worldYAtCrossline  = y;
			double dx = x - this.originX;
			double dy = y - this.originY;
			// Applies the inverse of the rotation used by getWorldX and getWorldY, so a world
			// point converted there and back returns its local offsets.
			this.localCrossline  = this.cosAngle * dy - this.sinAngle * dx;
			this.localInline  = this.cosAngle * dx + this.sinAngle * dy;
			// With origin X 1000, angle 0, bin 25, inlineAtOrigin 100 and increment 2, x = 1060
			// gives localInline 60; 60 * 0.04 = 2.4 rounds to 2, and the node is 100 + 2 * 2 =
			// 104.
			this.inlineIndex   = (int) Math.round(this.localInline  * this.invInlineBinSize );
			this.crosslineIndex  = (int) Math.round(this.localCrossline  * this.invCrosslineBinSize );
			this.inlineNode   = this.inlineAtOrigin  + this.inlineIncrement  * this.inlineIndex ;
			this.crosslineNode   = this.crosslineAtOrigin  + this.crosslineIncrement  * this.crosslineIndex ;
			this.inlineOffset   = this.inlineNode  - this.minInline ;
			this.crosslineOffset   = this.crosslineNode  - this.minCrossline ;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}  //  "(DD)V"

	/**
	 * Inverse of setWorldLocation for integer node numbers: it fills the index, local offset and
	 * world position fields.
	 */
	public void setInlineCrossline(int inline, int crossline)
	{
		try
		{
			this.inlineNode  = inline;
			this.crosslineNode  = crossline;
			// Integer division truncates towards zero, so with atOrigin 100 and increment 2,
			// inline 105 gives index 2 and inline 95 gives index -2; nodes between grid steps snap
			// to the step nearer the origin.
			this.inlineIndex  = (this.inlineNode  - this.inlineAtOrigin ) / this.inlineIncrement ;
			this.crosslineIndex  = (this.crosslineNode  - this.crosslineAtOrigin ) / this.crosslineIncrement ;
			this.localInline  = this.inlineIndex  * this.inlineBinSize ;
			this.localCrossline  = this.crosslineIndex  * this.crosslineBinSize ;
			this.worldXAtInline  = this.originX  + this.localInline  * this.cosAngle  - this.localCrossline  * this.sinAngle ;
			this.worldYAtCrossline  = this.originY  + this.localInline  * this.sinAngle  + this.localCrossline  * this.cosAngle ;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}  //   "(II)V"

	/**
	 * Unlike setInlineCrossline, it accepts fractional line numbers and divides by the increment
	 * without rounding, so inline 105 with atOrigin 100, increment 2 and bin 25 gives localInline
	 * 62.5. It also overwrites localInline and localCrossline.
	 */
	public double getWorldY(double inline, double crossline)
	{
		try
		{
			this.localInline  = (inline - this.inlineAtOrigin ) * this.inlineScale  * this.inlineBinSize ;
			this.localCrossline  = (crossline - this.crosslineAtOrigin ) * this.crosslineScale  * this.crosslineBinSize ;
			return this.originY  + this.cosAngle  * this.localCrossline  + this.sinAngle  * this.localInline ;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0D;
		}
	}  //  "(DD)D"

	/**
	 * Same local offsets as getWorldY, rotated back onto the world X axis.
	 */
	public double getWorldX(double inline, double crossline)
	{
		try
		{
			this.localInline  = (inline - this.inlineAtOrigin ) * this.inlineScale  * this.inlineBinSize ;
			this.localCrossline  = (crossline - this.crosslineAtOrigin ) * this.crosslineScale  * this.crosslineBinSize ;
			return this.originX  + this.cosAngle  * this.localInline  - this.sinAngle  * this.localCrossline ;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0D;
		}
	}  //  "(DD)D"

	public int getMinInline()
	{
		return this.minInline;
	}  //  "()I"

	public int getMinCrossline()
	{
		return this.minCrossline;
	}  //  "()I"

	public int getMaxInline()
	{
		return this.maxInline;
	}  //  "()I"

	public int getMaxCrossline()
	{
		return this.maxCrossline;
	}  //  "()I"

	public int getCrosslineIncrement()
	{
		return this.crosslineIncrement;
	}  //  "()I"

	public int getInlineIncrement()
	{
		return this.inlineIncrement;
	}  //  "()I"

	/**
	 * Returns the count stored by setBinCounts, which numInline() ignores in favour of the range.
	 */
	public int getNumInline()
	{
		return this.numInline;
	}  //  "()I"

	public int getNumCrossline()
	{
		return this.numCrossline;
	}  //  "()I"

	/**
	 * Resets the range and then widens it by the square of half-width halfSize around each point;
	 * with an empty list the range stays in its reset state. Exceptions propagate to the caller.
	 */
	public void setGridRangeFromPoints(List<Point2D.Double> points, double halfSize) throws Exception
	{
		int guard = getGuard();

		try
		{
			int count = points.size();
			this.prepareRangeFinder();
			int index = 0;

			while (true)
			{
				if (index < count)
				{
					Point2D.Double point = points.get(index);
					double x = point.x;
					double y = point.y;

					try
					{
						this.addToRangeFinder(x, y, halfSize);
						++index;
						if (guard != 0)
						{
							continue;
						}

						if (guard == 0)
						{
							break;
						}
					} catch (Exception e)
					{
						throw asException(e);
					}
				}

				return;
			}
		} catch (Exception e)
		{
			throw e;
		}
	}

	// control-flow guard helpers

	public static void setGuard(int operation) {moduloKey = operation;}
	/**
	 * The shared static value from moduloKey; the static initializer sets it to 116, and
	 * addToRangeFinder may overwrite it.
	 */
	public static int getGuard() 				{return moduloKey;}
	/**
	 * Returns 76 only when the shared value is 0, and 0 otherwise.
	 */
	public static int guardCode() 				{if (getGuard() == 0) return 76; return 0;}
 	/**
 	 * Returns the same exception object, so rethrowing keeps its original type and stack trace.
 	 */
 	private static Exception asException(Exception e) {return e;}

	// decodes the packed lookup strings
	static
	{
		// Splits the packed text into chunks, each chunk's length given by the character that
		// precedes it. Every character is XORed with the salt combined with a key that cycles over
		// seven values, and the interned results are stored in order. A second pass with a new
		// salt appends further entries after the first.
		String[] decoded = new String[21];
		int count = 0;
		setGuard(116);
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0014';
		int pos = -1;
	decode:
		while (packedLength > 0)
		{
			int salt = 125;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int phase = -1;

			while (true)
			{
				int chunkPhase = phase;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;

				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (chunkPhase)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									break;
								}
								break decode;

							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									continue decode;
								}

								packed = "";
								packedLength = "".length();
								chunkLength = '\u0012';
								pos = -1;
								break;
						}

						salt = 98;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						phase = 0;
						break;
					}

					int key;
					switch (index % 7)
					{
						case 0:
							key = 24;
							break;
						case 1:
							key = 41;
							break;
						case 2:
							key = 35;
							break;
						case 3:
							key = 78;
							break;
						case 4:
							key = 1;
							break;
						case 5:
							key = 75;
							break;
						default:
							key = 31;
							break;
					}

					// XOR is its own inverse, so applying the same salt and key sequence again
					// would restore the packed characters.
					chars[index] = (char) (chars[index] ^ (salt ^ key));
					index++;
				}
			}
		}

		// The public key constants are simply named entries of the decoded table.
		lookupStrings = decoded;
		crosslineBinSizeKey = lookupStrings[8];
		inlineBinSizeKey = lookupStrings[12];
		crosslineAtOriginKey = lookupStrings[15];
		unusedStringKey = lookupStrings[0];
		originXKey = lookupStrings[16];
		originYKey = lookupStrings[20];
		crosslineIncrementKey = lookupStrings[19];
		inlineAngleKey = lookupStrings[5];
		inlineIncrementKey = lookupStrings[18];
		inlineAtOriginKey = lookupStrings[6];
	}
}
