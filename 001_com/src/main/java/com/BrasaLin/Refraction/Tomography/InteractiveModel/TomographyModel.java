package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;
import com.BrasaLin.Windows.Java2D.RingBuffer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TomographyModel implements Painter {

    // String table for file access modes and error messages
    private static final String[] STRING_TABLE;

    static {
        String[] decoded = new String[4];
        int count = 0;

        // First packed block, decoded with key 34
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int position = -1;
        if (packedLength > 0) do {
            position++;
            decoded[count++] = decode(
                    packed.substring(position, position + chunkLength), 34);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            }
        } while (position < packedLength);

        // Second packed block, decoded with key 122
        packed = "";
        packedLength = packed.length();
        chunkLength = 11;
        position = -1;
        if (packedLength > 0) do {
            position++;
            decoded[count++] = decode(
                    packed.substring(position, position + chunkLength), 122);
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            }
        } while (position < packedLength);

        STRING_TABLE = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 113;
                    break;
                case 5:
                    mask = 14;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public TomographyModel(String newFilePath) {
        rays = new ArrayList<RefractionModel>();
        selectedRay = null;
        weights = new double[2];
        profiles = new ArrayList<Profile>();

        // Set painting stroke width
        stroke = new BasicStroke(2);

        // Set file path for loading/saving data
        RandomAccessFile fReader = null;
        try {
            filePath = newFilePath;
            if (Tools_FileSystem.exists_file(filePath)) {
                // Specify file path to load data from
                String sSource = filePath;

                // File access mode
                String sMode = STRING_TABLE[0];

                // Open/Close IO
                fReader = new RandomAccessFile(sSource, sMode);

                // Read first int
                int metaData;

                // Read metadata, if invalid do not read file
                metaData = fReader.readInt();
                if (metaData == 6172888) {

                    // Read subsequent ints
                    // Read version first to determine how to read other
                    // variables
                    int version = fReader.readInt();
                    if (version == 1000) {
                        // Read the number of rays
                        int rayCount = fReader.readInt();

                        // Read in each ray and add to running list
                        for (int i = 0; i < rayCount; i++) {
                            rays.add(new RefractionModel(fReader));
                        }
                    }
                    fReader.close();
                    if (version != 1000) {
                        throw new Exception(STRING_TABLE[2]);
                    }
                } else {
                    fReader.close();
                    throw new Exception(STRING_TABLE[3]);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            Tools_FileSystem.closeAfterFailure(fReader);
        }
    }

    protected ArrayList<RefractionModel> rays;

    protected String filePath;

    protected RefractionModel selectedRay;

    protected double[] weights;

    /**
     * Clears all rays
     */
    public void clear() {
        try {
            // Clear everything
            rays.clear();
            selectedRay = null;

            // Save file
            save();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Removes the nearest ray at client coordinates
     * 
     * @param clientX Horizontal pixel coordinate
     * @param clientY Vertical pixel coordinate
     */
    public void removeNearest(int clientX, int clientY) {
        try {
            // Reset selected ray
            selectedRay = null;

            // Iterate through all rays and find nearest point
            int offset = 3000;
            int nearestIndex = -1;
            for (int i = 0; i < rays.size(); i++) {
                RefractionModel ray = rays.get(i);
                int newOffset = Math.abs(clientX - ray.pixelX)
                        + Math.abs(clientY - ray.pixelY);
                if (newOffset < offset) {
                    offset = newOffset;
                    nearestIndex = i;
                }
            }

            // If found nearest point, remove
            if (nearestIndex >= 0) {
                rays.remove(nearestIndex);
            }

            // Save file
            save();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public RefractionModel getSelectedRay() {
        return selectedRay;
    }

    public RefractionModel getCurrentModel() { return getSelectedRay(); }

    protected ArrayList<Profile> profiles;

    public class Profile {
        public double originX;
        public double originY;

        public double startTime;

        public double[] samples; // Velocity samples equally spaced in depth
    }

    protected double totalLength;

    protected double spacing;

    public double[] values;

    public BasicStroke stroke;

    /**
     * Get the stored spacing
     */
    public double getSpacing() {
        return spacing;
    }

    /**
     * Builds ray profiles made up of equally spaced time samples to be used
     * later to perform back projection
     * 
     * @param totalLength depth of profiles
     * @param spacing Spacing deeper into model
     */
    public void buildProfiles(double totalLength, double spacing) {
        try {
            // Save spacing
            this.spacing = spacing;

            // Save total length
            this.totalLength = totalLength;

            // Clear any existing profiles
            profiles.clear();

            // Calculate number of samples
            int sampleCount = (int) (totalLength / spacing);

            double[] points = new double[10];
            values = new double[sampleCount];

            // Compute profiles for each ray in the model
            for (RefractionModel ray : rays) {
                if (ray.getPointCount() < 1)
                    continue;
                // Try to compute profiles
                ray.computeLayers();
                if (!ray.isValid())
                    continue;
                // Build curve
                ray.buildCurve();

                // Allocate profile
                Profile prof = new Profile();

                // Set profile origin
                prof.originX = ray.surfaceOffset;
                prof.originY = ray.surfaceLevel;

                // Starting time
                prof.startTime = ray.layerThickness;

                // Compute samples
                prof.samples = new double[sampleCount];

                // Evaluate for each sample time
                for (int sample = 0; sample < sampleCount; sample++) {
                    double depth = sample * spacing;

                    // Sample ray
                    prof.samples[sample] = ray.curveVelocity(depth);
                }

                // Add profile to running list
                profiles.add(prof);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Accumulates times associated with multiple rays at specified x and y
     * model coordinate
     * 
     * @param x Horizontal coordinate
     * @param y Vertical coordinate
     */
    public void accumulateValues(double x, double y) {
        try {
            double sum = 1e-60;
            for (int i = 0; i < values.length; i++) {
                values[i] = 0;
            }

            // Compute weighted sum over all profiles
            for (Profile prof : profiles) {
                // Compute horizontal and vertical offsets between point and
                // origin of profile
                double dx = x - prof.originX;
                double dy = y - prof.originY;

                // Distance between point and profile origin
                double separation = Math.sqrt(1 + dx * dx + dy * dy);

                // Weight falls off with the square of the shifted distance
                double weight = 1000 + separation;
                weight = 10000 / (weight * weight);

                // Update sum for later normalizing
                sum += weight;

                for (int sample = 0; sample < values.length; sample++) {
                    values[sample] += weight * prof.samples[sample];
                }
            }

            // Normalize profile
            for (int sample = 0; sample < values.length; sample++) {
                values[sample] /= sum;

            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Leaves the profile accumulateValues gave to its reader: the next one fills new values. */
    public void reset() {
        values = new double[values == null ? 0 : values.length];
    }

    public void backProject(double x, double y, double top, double spacing,
            double[] values) {
        try {
            if (weights.length != values.length) {
                weights = new double[values.length];
            }

            for (int i = 0; i < values.length; i++) {
                values[i] = 0;
                weights[i] = 1e-50;
            }

            // Compute weighted sum over all profiles
            for (Profile prof : profiles) {
                // Compute horizontal and vertical offsets between point and
                // origin of profile
                double dx = x - prof.originX;
                double dy = y - prof.originY;

                // Squared distance between point and profile origin
                double separation = 1 + dx * dx + dy * dy;

                // Weight falls off with the squared distance
                double weight = 10000 / separation;

                for (int i = 0; i < values.length; i++) {
                    // Convert time to depth taking the starting depth into
                    // consideration
                    double depth = top + spacing * i;

                    // Resample time from seed to match current depth value
                    double diff = prof.startTime - depth;

                    // Convert difference to time index
                    int sample = (int) (diff / this.spacing);

                    // Limit sample to acceptable bounds
                    sample = Math.max(0, sample);
                    sample = Math.min(sample, prof.samples.length - 1);

                    // Update estimate at this depth with weighted sample
                    values[i] += weight * prof.samples[sample];
                    weights[i] += weight;
                }
            }

            // Normalize profile
            for (int i = 0; i < values.length; i++) {
                values[i] /= weights[i];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Saves model to file
     */
    public void save() {
        RandomAccessFile fWriter = null;
        try {
            // Specify file path to save data to
            String sSource = filePath;

            // File access mode
            String sMode = STRING_TABLE[1];

            // Open/Close IO
            fWriter = new RandomAccessFile(sSource, sMode);

            int metaData;
            int version;

            // Save METADATA
            version = 1000;
            metaData = 6172888;
            fWriter.writeInt(metaData);
            fWriter.writeInt(version);

            if (version == 1000) {

                // Write the number of rays
                fWriter.writeInt(rays.size());

                // Write out each ray
                for (RefractionModel ray : rays) {
                    ray.save(fWriter);
                }

            }

            fWriter.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            Tools_FileSystem.closeAfterFailure(fWriter);
        }
    }

    public void recompute() {
        try {
            for (RefractionModel ray : rays) {
                ray.computeLayers();
                ray.buildCurve();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public int countMultiHit() {
        try {
            int count = 0;
            for (RefractionModel ray : rays) {
                if (ray.getPointCount() >= 2)
                    count++;
            }
            return count;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    public void pruneSparse() {
        try {
            // Reset selected ray
            selectedRay = null;

            // Iterate through all rays removing those with fewer than 2 points
            for (int i = rays.size() - 1; i >= 0; i--) {
                RefractionModel ray = rays.get(i);
                if (ray.getPointCount() < 2)
                    rays.remove(i);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void addRay(double modelX, double modelY, double thickness,
            double spacing) {
        try {
            // Remove single hits
            pruneSparse();

            // Find a ray adjacent to new point
            int nearestIndex = -9999;
            double nearestDist = 1e6;
            for (int i = 0; i < rays.size(); i++) {
                RefractionModel ray = rays.get(i);
                double dx = modelX - ray.surfaceOffset;
                double dy = modelY - ray.surfaceLevel;

                double dis = Math.sqrt(dx * dx + dy * dy);
                if (dis < spacing && dis < nearestDist)
                {
                    nearestIndex = i;
                    nearestDist = dis;
                }
            }

            // Either select the nearby ray or insert a new ray
            if (nearestIndex >= 0) {
                selectedRay = rays.get(nearestIndex);
            } else {
                selectedRay = new RefractionModel();
                selectedRay.surfaceOffset = modelX;
                selectedRay.surfaceLevel = modelY;
                selectedRay.layerThickness = thickness;
                rays.add(selectedRay);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes the client coordinates of the rays and draws them as circles,
     * marking the selected ray in red.
     */
    @Override
    public void draw(DataSeries seriesDriver, int textHeight) {
        try {
            // Paint rays on model
            if (seriesDriver.layer == 0) {
                // Get buffer object and graphic canvas
                RingBuffer ring = seriesDriver.buffer;

                // Get orientation data
                AxisOrientation orientation = seriesDriver.orientation;

                // Get graphics object
                Graphics2D g = seriesDriver.graphics;

                // Set stroke
                g.setStroke(stroke);

                // Compute modifiers for drawing
                double xScale = orientation.scaleX();
                double xOrigin = orientation.offsetX();
                double yScale = orientation.scaleY();
                double yOrigin = orientation.offsetY();

                // Draw rays
                int size = 15;
                int radius = size / 2;
                g.setColor(Color.green);
                for (RefractionModel ray : rays) {
                    ray.pixelX = (int) (xScale * ray.surfaceOffset + xOrigin);
                    ray.pixelY = (int) (yScale * ray.surfaceLevel + yOrigin);
                    g.fillOval(ray.pixelX - radius, ray.pixelY - radius, size, size);
                }

                // Paint active ray
                if (selectedRay != null) {
                    g.setColor(Color.red);
                    selectedRay.pixelX = (int) (xScale * selectedRay.surfaceOffset
                            + xOrigin);
                    selectedRay.pixelY = (int) (yScale * selectedRay.surfaceLevel
                            + yOrigin);
                    g.drawOval(selectedRay.pixelX - radius, selectedRay.pixelY
                            - radius, size, size);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Not used - exists for Painter contract
     */
    @Override
    public int getLayer(int textHeight) {
        return 0;
    }

    /**
     * Not used - exists for Painter contract
     */
    @Override
    public void applyRanges(Range_Double mXAxis, Range_Double mYAxis, int textHeight) {
    }

    /**
     * Not used - exists for Painter contract
     */
    @Override
    public void prepare(DataSeries seriesDriver) {
    }

    /**
     * Not used - exists for Painter contract
     */
    @Override
    public void applyRange(Range_Double neededYRange, int textHeight) {
    }

    /**
     * Not used - exists for Painter contract
     */
    @Override
    public boolean isVisible(int textHeight) {
        return false;
    }
}
