/*
 * Maps world X/Y coordinates into a local grid that is shifted by an origin, rotated by an angle
 * in radians, and divided into bins of a given size. The geometry setters and the readers all
 * store their values and then call computeInternals, which refreshes the cached cosine, sine and
 * inverse bin sizes and clears the two local-coordinate ranges. setWorldLocation uses those caches
 * and leaves its results in public fields, and addToRangeFinder reads those fields to grow the
 * ranges. The geometry can be stored in two ways: as a binary record in a RandomAccessFile, or as
 * named values in a ParameterTree file.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model2D
{
    public double originX, originY, binSizeX, binSizeY, angle;
    /**
     * Derived from angle and the bin sizes; they are only valid after computeInternals has run.
     */
    protected double inverseBinX, inverseBinY, cosAngle, sinAngle;
    public Range_Double rangeX, rangeY;

    public static final String keyUnused;
    public static final String originXKey;
    public static final String originYKey;
    public static final String binSizeXKey;
    public static final String binSizeYKey;
    public static final String angleKey;
    private static final String[] stringTable;

    // decodes the packed string table and the key constants taken from it
    static
    {
        String[] table = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char segmentLength = '\b';
        int key = 27;
        int index = -1;
        boolean secondPart = false;
        while (true)
        {
            if (packedLength == 0) break;
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(index);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0010';
            index = -1;
            key = 114;
            secondPart = true;
        }
        stringTable = table;
        keyUnused = stringTable[7];
        originYKey = stringTable[3];
        binSizeYKey = stringTable[0];
        angleKey = stringTable[6];
        binSizeXKey = stringTable[5];
        originXKey = stringTable[8];
    }

    public Model2D()
    {
        originX      = 0.0;
        originY      = 0.0;
        binSizeX     = 25.0;
        binSizeY     = 25.0;
        angle       = 0.0;
        inverseBinX = 1.0/binSizeX;
        inverseBinY = 1.0/binSizeY;
        // These zeros are replaced by the computeInternals call below, which sets cosAngle to 1
        // and sinAngle to 0 for the default angle of 0.
        cosAngle    = 0.0;
        sinAngle    = 0.0;
        rangeX      = new Range_Double();
        rangeY      = new Range_Double();
        computeInternals(true);
        prepareRangeFinder();
    }
    public void prepareRangeFinder()
    {
        rangeX.clearRange();
        rangeY.clearRange();
    }
    /**
     * Calls setWorldLocation, so it overwrites the public worldX, localX and binIndex fields as a
     * side effect, then widens the ranges with the local coordinates.
     */
    public void addToRangeFinder(final double x, final double y)
    {
        try
        {
            setWorldLocation(x, y);
            rangeX.expandRange(localX);
            rangeY.expandRange(localY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Adds the four corners of the square of half-width r around (x, y), so a disc of radius r
     * fits inside the ranges.
     */
    public void addToRangeFinder(final double x, final double y, final double r)
    {
        addToRangeFinder(x-r, y-r);
        addToRangeFinder(x-r, y+r);
        addToRangeFinder(x+r, y-r);
        addToRangeFinder(x+r, y+r);
    }
    @Override
    public Model2D clone()
    {
        // The new model's ranges start cleared, since the constructor and computeInternals(true)
        // both reset them; only the geometry is copied.
        Model2D m = new Model2D();
        m.originX = originX;
        m.originY = originY;
        m.binSizeX = binSizeX;
        m.binSizeY = binSizeY;
        m.angle = angle;
        m.computeInternals(true);
        return m;
    }

    public double angle()
    {
        return angle;
    }
    public void setAngle(double a)
    {
        angle = a;
        // Clears the ranges, because they hold local coordinates that change with the angle and
        // origin.
        computeInternals(true);
    }
    public void setBinSize(double sizeX, double sizeY)
    {
        binSizeX = sizeX;
        binSizeY = sizeY;
        computeInternals(true);
    }
    public double binSizeY()
    {
        return binSizeY;
    }
    public double binSizeX()
    {
        return binSizeX;
    }
    public void setOrigin(double oX, double oY)
    {
        originX = oX;
        originY = oY;
        computeInternals(true);
    }
    public double originX()
    {
        return originX;
    }
    public double originY()
    {
        return originY;
    }
    /**
     * The record layout is an int 1000923, an int version 1000, then originX, originY, binSizeX,
     * binSizeY and angle as doubles, the same order save writes them. The method returns normally
     * only when the version matches and marker is null; every other path throws. Each exception is
     * recorded and then rethrown, which differs from the other methods here, as they only record
     * it.
     */
    public void read(RandomAccessFile raf) throws Exception
    {
        String marker = Model3D_CoordinateConversion.getMarker();
        try
        {
            int k = raf.readInt();
            if (1000923 != k)
            {
                throw new Exception(stringTable[11]);
            }
            int v = raf.readInt();
            if (v == 1000)
            {
                originX = raf.readDouble();
                originY = raf.readDouble();
                binSizeX = raf.readDouble();
                binSizeY = raf.readDouble();
                angle = raf.readDouble();
                computeInternals(true);
                if (marker == null)
                {
                    return;
                }
            }
            throw new Exception(stringTable[4]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    /**
     * Writes the same layout that read(RandomAccessFile) expects. Failures are recorded and not
     * rethrown.
     */
    public void save(RandomAccessFile raf)
    {
        try
        {
            int k = 1000923;
            int v = 1000;
            raf.writeInt(k);
            raf.writeInt(v);
            if (v == 1000)
            {
                raf.writeDouble(originX);
                raf.writeDouble(originY);
                raf.writeDouble(binSizeX);
                raf.writeDouble(binSizeY);
                raf.writeDouble(angle);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void save(String s)
    {
        try
        {
            ParameterTree ti = new ParameterTree();
            ti.double_put(originXKey, originX);
            ti.double_put(originYKey, originY);
            ti.double_put(binSizeXKey, binSizeX);
            ti.double_put(binSizeYKey, binSizeY);
            ti.double_put(angleKey, angle);
            ti.save(s);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void read(String s)
    {
        try
        {
            ParameterTree ti = new ParameterTree();
            ti.read(s);
            // A missing entry falls back to 0.0, and a bin size of 0.0 then gives infinite inverse
            // bin sizes in computeInternals.
            originX = ti.double_get(stringTable[12], 0.0);
            originY = ti.double_get(stringTable[10], 0.0);
            binSizeX = ti.double_get(stringTable[1], 0.0);
            binSizeY = ti.double_get(stringTable[9], 0.0);
            angle = ti.double_get(stringTable[2], 0.0);
            computeInternals(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Double division by a zero bin size gives Infinity and does not throw, so the catch does not
     * detect that case.
     */
    public void computeInternals(boolean resetRange)
    {
        try
        {
            cosAngle    = Math.cos(angle);
            sinAngle    = Math.sin(angle);
            inverseBinX = 1.0/binSizeX;
            inverseBinY = 1.0/binSizeY;
            if (resetRange)
            {
                prepareRangeFinder();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Results of the most recent setWorldLocation call, shared by every caller; each call replaces
     * the previous values.
     */
    public double worldX;
    public double worldY;
    public double localX;
    public double localY;
    public int    binIndexX;
    public int    binIndexY;
    /**
     * Translates the point by the origin and then rotates it by minus the angle. Bins are centred
     * on multiples of the bin size because Math.round is used. For example, with origin (0, 0),
     * angle 0 and bin size 25, the world point (60, -10) gives local (60, -10) and bins
     * round(2.4)=2 and round(-0.4)=0.
     */
    public void setWorldLocation(final double wX, final double wY)
    {
        try
        {
            worldX  = wX;
            worldY  = wY;
            double dX = wX-originX;
            double dY = wY-originY;
            localX = cosAngle * dX + sinAngle*dY;
            localY = cosAngle * dY - sinAngle*dX;
            binIndexX = (int)Math.round(localX * inverseBinX);
            binIndexY = (int)Math.round(localY * inverseBinY);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
