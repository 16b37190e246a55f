/*
 * Runs randomized travel-time checks on an ImagingGrid and fits a rotated frame around a cloud of
 * points in a Model2D. The two simulation methods set up a 200 by 200 by 200 grid with two speeds.
 * They then repeatedly trace a random ray into a Model3D_Profile, apply four grid parameters to
 * it, run a Model3D_Profile_SimpleAnalysis forward pass, and print a closed-form time next to the
 * analyzer's minimum time. The instance side needs setup, then any number of addPoint calls, then
 * one optimizeAngle call, which uses the collected points to place the model's angle and origin.
 * The looping methods first read an ImagingGrid count that decides whether their loops go past one
 * pass.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.Model.Model2D;
import com.SoldeBex.Data.Model.Model3D_Profile;
import com.SoldeBex.Data.Model.Model3D_Profile_SimpleAnalysis;

import java.util.Random;

public class WaveSolver {
    /**
     * Filled once by the static initializer. Callers use entries by fixed index as parameter keys,
     * format patterns and a warning message, so reordering the table changes what every caller
     * uses.
     */
    private static final String[] strings;

    /**
     * Delegates to the fast variant only, so runSimulation and runRandomTrace run only when called
     * directly.
     */
    public static void run() {
        runFastSimulation();
    }

    /**
     * Returns the configured grid, or null when any step throws.
     */
    public static ImagingGrid runSimulation() {
        // When this count is zero, the grid is returned right after the first ray has received its
        // first three parameters, before the analyzer runs or anything is printed.
        int runNeighborCount = ImagingGrid.getRunNeighborCount();
        try {
            ImagingGrid scalarGrid = new ImagingGrid();
            Random random = new Random();
            double startX = 25.0;
            double startY = 25.0;
            int gridX = 200;
            int gridY = 200;
            int gridZ = 200;
            double x = 0.0;
            double y = 0.0;
            double z = 0.0;
            double dz = 0.0;
            scalarGrid.setOrigin(x, y, z);
            scalarGrid.setAngle(dz);
            scalarGrid.setSize(gridX, gridY, gridZ);
            float s0 = 10000.0f;
            float s = 12000.0f;
            // Speed s goes under one key and s0 under another, and two more keys are zeroed. These
            // keys differ from the ones runFastSimulation sets, yet both methods apply the same
            // four keys to the profile.
            scalarGrid.setParameter(strings[9], s);
            scalarGrid.setParameter(strings[7], s0);
            scalarGrid.setParameter(strings[0], 0.0f);
            scalarGrid.setParameter(strings[4], 0.0f);
            float sigma = 0.0f;
            Model3D_Profile profile = new Model3D_Profile();
            double diagonalLength = scalarGrid.getSpan();
            long startTime = System.currentTimeMillis();
            Model3D_Profile_SimpleAnalysis analyzer = new Model3D_Profile_SimpleAnalysis();
            int nTry = 0;
            while (nTry < 100) {
                double srcX = random.nextDouble() * scalarGrid.getWidth();
                double srcY = random.nextDouble() * scalarGrid.getHeight();
                double dstX = random.nextDouble() * scalarGrid.getWidth();
                double dstY = random.nextDouble() * scalarGrid.getHeight();
                scalarGrid.traceRay(profile, srcX, srcY, dstX, dstY);
                scalarGrid.applyParameter(profile, strings[10]);
                scalarGrid.applyParameter(profile, strings[8]);
                scalarGrid.applyParameter(profile, strings[5]);
                if (runNeighborCount == 0) {
                    return scalarGrid;
                }
                scalarGrid.applyParameter(profile, strings[1]);
                // Both depths fall between 2% and 98% of the span. With a span of 100 they lie
                // between 2 and 98, so md = mr - ml lies between -96 and 96.
                double mr = diagonalLength * (0.02 + 0.96 * random.nextDouble());
                double ml = diagonalLength * (0.02 + 0.96 * random.nextDouble());
                analyzer.forward_method1(profile, mr, ml);
                double mo = profile.offset();
                double md = mr - ml;
                // ds is the angle of the (mo, md) vector, and velocity blends s0 and s by cos² and
                // sin² of it. For md = 0, ds is 0 and velocity is s0 = 10000.
                double ds = Math.atan2(md, mo);
                double co2 = Math.cos(ds) * Math.cos(ds);
                double si2 = Math.sin(ds) * Math.sin(ds);
                double distance = Math.sqrt(mo * mo + md * md);
                double velocity = Math.sqrt(co2 * s0 * s0 + si2 * s * s);
                // For mo = 500 and md = 0: distance is 500, so Tharm = 1000·500/10000 = 50.
                double Tharm = 1000.0 * distance / velocity;
                double Tlinear = 1000.0 * analyzer.minTime();
                long currentTime = System.currentTimeMillis() - startTime;
                // The gap is expressed as a percent of Tharm: Tharm 50 and Tlinear 49 give 2.0. If
                // mo and md are both zero, Tharm is 0 and the double division yields an infinite
                // or NaN value instead of throwing.
                double pcd = 100.0 * (Tharm - Tlinear) / Tharm;
                // The pattern is filled in this order: try index, elapsed milliseconds, the two
                // times, their difference, the percent, and the two offsets.
                String message = String.format(strings[2], nTry, currentTime, Tharm, Tlinear, Tharm - Tlinear, pcd, mo, md);
                System.out.println(message);
                ++nTry;
                if (runNeighborCount == 0) break;
            }
            return scalarGrid;
        }
        catch (Exception mException) {
            mException.printStackTrace();
            return null;
        }
    }

    /**
     * Runs up to 200 tries. A nonzero neighbor count lets the loop continue, and zero stops it
     * after the first printed line. Exceptions are printed and nothing is returned.
     */
    public static void runFastSimulation() {
        int runNeighborCount = ImagingGrid.getRunNeighborCount();
        try {
            ImagingGrid scalarGrid = new ImagingGrid();
            Random random = new Random();
            double startX = 25.0;
            double startY = 25.0;
            int gridX = 200;
            int gridY = 200;
            int gridZ = 200;
            int nTry = 200;
            double x = 0.0;
            double y = 0.0;
            double z = 0.0;
            double dz = 0.0;
            scalarGrid.setOrigin(x, y, z);
            scalarGrid.setAngle(dz);
            scalarGrid.setSize(gridX, gridY, gridZ);
            float s0 = 10000.0f;
            float s = 12000.0f;
            scalarGrid.setParameter(strings[10], s);
            scalarGrid.setParameter(strings[8], s0);
            scalarGrid.setParameter(strings[5], 0.0f);
            scalarGrid.setParameter(strings[1], 0.0f);
            Model3D_Profile profile = new Model3D_Profile();
            double diagonalLength = scalarGrid.getSpan();
            long startTime = System.currentTimeMillis();
            Model3D_Profile_SimpleAnalysis analyzer = new Model3D_Profile_SimpleAnalysis();
            int n = 0;
            while (n < nTry) {
                double srcX = random.nextDouble() * scalarGrid.getWidth();
                double srcY = random.nextDouble() * scalarGrid.getHeight();
                double dstX = random.nextDouble() * scalarGrid.getWidth();
                double dstY = random.nextDouble() * scalarGrid.getHeight();
                // The depths are drawn before the ray is traced, unlike in runSimulation, so each
                // try consumes the random sequence in a different order from that method.
                double mr = diagonalLength * (0.02 + 0.96 * random.nextDouble());
                double ml = diagonalLength * (0.02 + 0.96 * random.nextDouble());
                scalarGrid.traceRay(profile, srcX, srcY, dstX, dstY);
                scalarGrid.applyParameter(profile, strings[10]);
                scalarGrid.applyParameter(profile, strings[8]);
                scalarGrid.applyParameter(profile, strings[5]);
                scalarGrid.applyParameter(profile, strings[1]);
                analyzer.forward_method2(profile, mr, ml);
                double mo = profile.offset();
                double md = mr - ml;
                double ds = Math.atan2(md, mo);
                double co2 = Math.cos(ds) * Math.cos(ds);
                double si2 = Math.sin(ds) * Math.sin(ds);
                double distance = Math.sqrt(mo * mo + md * md);
                double velocity = Math.sqrt(co2 * s0 * s0 + si2 * s * s);
                // Uses the elliptical form sqrt(mo²/s0² + md²/s²). For mo = 500 and md = 600, both
                // terms are 0.0025, giving Tharm ≈ 1000·0.0707 = 70.7.
                double Tharm = 1000.0 * Math.sqrt(mo * mo / (s0 * s0) + md * md / (s * s));
                double Tlinear = 1000.0 * analyzer.minTime();
                long currentTime = System.currentTimeMillis() - startTime;
                double pcd = 100.0 * (Tharm - Tlinear) / Tharm;
                String message = String.format(strings[3], n, currentTime, Tharm, Tlinear, Tharm - Tlinear, pcd, mo, md);
                // The inner handler rethrows, so a failure here reaches the outer catch and ends
                // the run.
                try {
                    System.out.println(message);
                    ++n;
                    if (runNeighborCount != 0) continue;
                    break;
                }
                catch (Exception exception) {
                    throw exception;
                }
            }
        }
        catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    /**
     * Collects an anchor point plus up to 400 random points in a new Model2D and then fits the
     * frame to them.
     */
    public static void runRandomTrace() {
        int runBoxCount = ImagingGrid.getRunBoxCount();
        try {
            Model2D model = new Model2D();
            WaveSolver solver = new WaveSolver();
            Random random = new Random();
            // dir is π/6. Each point is a uniform draw in a 4000 by 1000 rectangle rotated by dir
            // about (xt, yt).
            double dir = 0.5235987755982988;
            double x0 = 4000.0;
            double y0 = 1000.0;
            int countMax = 400;
            double xt = -1000.0;
            double yt = 0.0;
            // The anchor goes in first, so a full run stores 401 points and must grow past the 30
            // slots allocated in setup. The radius 0.001 is reused in every range-finder call.
            solver.setup(model, 0.001);
            solver.addPoint(xt, yt);
            int n = 0;
            while (n < countMax) {
                double xRand = x0 * random.nextDouble();
                double yRand = y0 * random.nextDouble();
                // With xRand = 4000 and yRand = 0, the point is (-1000 + 3464.1, 2000) = (2464.1,
                // 2000).
                double xi = xt + xRand * Math.cos(dir) - yRand * Math.sin(dir);
                double yi = yt + yRand * Math.cos(dir) + xRand * Math.sin(dir);
                solver.addPoint(xi, yi);
                ++n;
                // A nonzero box count returns after the first random point, so optimizeAngle never
                // runs.
                if (runBoxCount != 0) return;
            }
            solver.optimizeAngle();
        }
        catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    /**
     * Must precede addPoint because the point arrays are created here. A negative inertia is
     * clamped to 0, and the model origin is reset to (0, 0).
     */
    public void setup(Model2D modelToOptimize, double distanceIntertia) {
        try {
            this.model = modelToOptimize;
            this.model.setOrigin(0.0, 0.0);
            this.count = 0;
            this.radius = Math.max(0.0, distanceIntertia);
            this.xs = new double[30];
            this.ys = new double[30];
        }
        catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    public void addPoint(double x, double y) {
        int runBoxCount = ImagingGrid.getRunBoxCount();
        try {
            int i;
            if (this.count >= this.xs.length) {
                // When full, capacity becomes count·2 + 2000, so the first growth goes from 30 to
                // 2060 slots.
                int countNew = this.count * 2 + 2000;
                double[] new_c = new double[countNew];
                for (i = 0; i < this.count; ++i) {
                    new_c[i] = this.xs[i];
                    // A nonzero box count returns inside the copy before either array is replaced,
                    // so this point is not stored.
                    if (runBoxCount != 0) return;
                }
                this.xs = new_c;
                new_c = new double[countNew];
                for (i = 0; i < this.count; ++i) {
                    new_c[i] = this.ys[i];
                    if (runBoxCount != 0) return;
                }
                this.ys = new_c;
            }
            this.xs[this.count] = x;
            this.ys[this.count] = y;
            this.count = (int)((long)this.count + 1L);
        }
        catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    /**
     * Chooses the model angle by a coarse search followed by a narrowing refinement. It then sets
     * the origin at the minimum corner of the points in that frame.
     */
    public void optimizeAngle() {
        int runBoxCount = ImagingGrid.getRunBoxCount();
        try {
            int i;
            double angle;
            double cs;
            double sn;
            double angleMax;
            double rangeR;
            int j;
            double maxRange = 0.0;
            double bestAngle = 0.0;
            int nTry = 20;
            for (i = 0; i < nTry; ++i) {
                // In the coarse pass, 20 angles run from -π/2 to π/2 inclusive in steps of π/19.
                // The angle with the largest rangeX.range() is kept, and on a tie the earlier
                // angle wins.
                angle = -1.5707963267948966 + (double)i * 3.141592653589793 / (double)(nTry - 1);
                this.model.setAngle(angle);
                this.model.prepareRangeFinder();
                // A nonzero box count stops here, before any point is added for the first angle.
                if (runBoxCount != 0) return;
                for (j = 0; j < this.count; ++j) {
                    this.model.addToRangeFinder(this.xs[j], this.ys[j], this.radius);
                }
                if (!(this.model.rangeX.range() > maxRange)) continue;
                maxRange = this.model.rangeX.range();
                bestAngle = angle;
            }
            // refine around the best angle, narrowing the search window on each pass
            double low = bestAngle - 0.7853981633974483;
            double high = bestAngle + 0.7853981633974483;
            // minArea is set once for all passes, so a later pass moves bestAngle only by beating
            // every area seen in earlier passes.
            double minArea = Double.MAX_VALUE;
            nTry = 11;
            // Each of the 9 passes samples 11 angles across [low, high], then narrows the window
            // to 0.4 of its width around the best angle. Starting π/2 wide, the last pass spans
            // about 0.00103 rad in steps near 0.0001.
            for (int corner = 0; corner < 9; ++corner) {
                for (i = 0; i < nTry; ++i) {
                    angleMax = low + (double)i * (high - low) / (double)(nTry - 1);
                    this.model.setAngle(angleMax);
                    this.model.prepareRangeFinder();
                    for (j = 0; j < this.count; ++j) {
                        this.model.addToRangeFinder(this.xs[j], this.ys[j], this.radius);
                    }
                    // The score is the product of the two ranges, so this pass minimizes the box
                    // area, not the x extent used in the coarse pass.
                    rangeR = this.model.rangeX.range() * this.model.rangeY.range();
                    if (!(rangeR < minArea)) continue;
                    minArea = rangeR;
                    bestAngle = angleMax;
                }
                double width = high - low;
                low = bestAngle - 0.2 * width;
                high = bestAngle + 0.2 * width;
            }
            this.model.setAngle(bestAngle);
            this.model.prepareRangeFinder();
            cs = Math.cos(bestAngle);
            sn = Math.sin(bestAngle);
            for (i = 0; i < this.count; ++i) {
                this.model.addToRangeFinder(this.xs[i], this.ys[i], this.radius);
            }
            double xi = this.model.rangeX.rangeMin();
            double yi = this.model.rangeY.rangeMin();
            // The minimum corner found in the rotated frame is mapped back through the cosine and
            // sine of bestAngle to give the world origin. With bestAngle = 0 it is simply (xi,
            // yi).
            double rrMin = cs * xi - sn * yi;
            double zzMin = cs * yi + sn * xi;
            this.model.setOrigin(rrMin, zzMin);
            // Each point is re-projected from the new origin. A negative local coordinate prints
            // the warning entry but neither stops the loop nor changes the fit.
            for (i = 0; i < this.count; ++i) {
                this.model.setWorldLocation(this.xs[i], this.ys[i]);
                if (this.model.localX < 0.0 || this.model.localY < 0.0) {
                    System.out.println(strings[6]);
                }
            }
            // The point arrays are dropped here, so setup must run again before this instance
            // takes more points.
            this.xs = null;
            this.ys = null;
        }
        catch (Exception mException) {
            mException.printStackTrace();
        }
    }

    /**
     * xs and ys hold coordinates in parallel, valid only below count. radius is the inertia passed
     * with every point to the range finder.
     */
    protected Model2D model;
    protected double[] xs;
    protected double[] ys;
    protected double[] pointWeights;
    protected int count = 0;
    protected double radius;

    // Decodes the string table from two packed blocks, each with its own key.
    static {
        // Eleven slots cover the highest index callers use, which is 10.
        String[] decoded = new String[11];
        int decodedCount = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 8;
        int index = -1;
        // The key is XORed with a per-position mask, and the result is XORed into each char. The
        // mask cycles every 7 positions, so in an 8-char chunk position 7 reuses the mask of
        // position 0.
        int key = 36;
        boolean lastBlock = false;
        while (true) {
            if (packedLength == 0) break;
            index++;
            // The pre-increment skips one slot, then a chunk of chunkLength chars is cut. The char
            // right after each chunk supplies the next chunk's length.
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[decodedCount++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            // When the first block is exhausted, the second block is loaded with its own key and a
            // starting length of 9. When that block also ends, the loop stops.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            index = -1;
            key = 86;
            lastBlock = true;
        }
        strings = decoded;
    }
}
