package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class RefractionPlot implements Painter {
    private static final String[] messages;

    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000f';
        int position = -1;
        nextChunk:
        while (true) {
            if (encodedLength == 0) { messages = decoded; layerKind = 1000; boundaryKind = 2000; gridKind = 2001; break nextChunk; }
            int key = 115;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                // each character is XORed with the string key and a rolling 7-value key
                while (index < chars.length) {
                    int keyByte;
                    switch (index % 7) {
                        case 0:
                            keyByte = 8;
                            break;
                        case 1:
                            keyByte = 120;
                            break;
                        case 2:
                            keyByte = 76;
                            break;
                        case 3:
                            keyByte = 66;
                            break;
                        case 4:
                            keyByte = 75;
                            break;
                        case 5:
                            keyByte = 84;
                            break;
                        default:
                            keyByte = 35;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ keyByte));
                    index++;
                }
                String s = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = s;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        messages = decoded;
                        layerKind = 1000;
                        boundaryKind = 2000;
                        gridKind = 2001;
                        break nextChunk;
                    default:
                        decoded[count++] = s;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue nextChunk;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u0017';
                        position = -1;
                        break;
                }
                key = 38;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }

    public static int layerKind;
    public static int boundaryKind;
    public static int gridKind;
    public double travelTime;
    public double offset;
    public double velocity;
    public int flags;
    public int state;
    public boolean hasDepthCorrection = false;
    public double correctionVelocity = 5000.0;
    public int getPointCount() { return pointCount; }
    public boolean isComputed() { return computed; }
    public String getStatusMessage() { return statusMessage; }
    public RefractionPlot() {
        boolean flag = Flags.isEnabled();
        if (RefractionSession2.getCurrentSession() == null) {
            Flags.setEnabled(!flag);
        }
    }
    public RefractionPlot(RandomAccessFile file) throws Exception {
        int flag = Flags.isEnabled() ? 1 : 0;
        try {
            int type = file.readInt();
            if (type != 1000) {
                throw new Exception(messages[3]);
            }
            travelTime = file.readDouble();
            offset = file.readDouble();
            velocity = file.readDouble();
            pointCount = file.readInt();
            int i = 0;
            do {
                if (i >= pointCount) {
                    return;
                }
                distances[i] = file.readDouble();
                times[i] = file.readDouble();
                i++;
            } while (flag == 0);
            RefractionSession2.update(new int[1]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public void write(RandomAccessFile file) {
        int flag = Flags.isEnabled() ? 1 : 0;
        try {
            int type = 1000;
            file.writeInt(type);
            if (type == 1000) {
                file.writeDouble(travelTime);
                file.writeDouble(offset);
                file.writeDouble(velocity);
                file.writeInt(pointCount);
                int i = 0;
                while (i < pointCount) {
                    file.writeDouble(distances[i]);
                    file.writeDouble(times[i]);
                    i++;
                    if (flag == 0) {
                        if (flag == 0) {
                            continue;
                        }
                        break;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void clearPoints() {
        pointCount = 0;
    }
    public void addPoint(double distance, double time) {
        try {
            try {
                if (verbose) {
                    System.out.println(messages[1]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            pending = false;
            computed = false;
            statusMessage = messages[6];
            if (pointCount < distances.length) {
                distances[pointCount] = distance;
                times[pointCount] = 0.001 * time;
                pointCount++;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    private static Exception wrapException(Exception e) {
        return e;
    }
    public void compute(boolean force) {
        int flag = Flags.isEnabled() ? 1 : 0;
        try {
            try {
                if (verbose) {
                    System.out.println(messages[4]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            pending = false;
            computed = false;
            if (pointCount < 1) {
                statusMessage = messages[2];
                return;
            }
            velocities[0] = distances[0] / times[0];
            if (RefractionSession2.getSettings().getLayerCount() <= 0) {
                computed = true;
                depths[0] = 200.0;
                topDepths[0] = 0.0;
                baseDepths[0] = topDepths[0] + depths[0];
                return;
            }

            int idx = 1;
            while (idx <= RefractionSession2.getSettings().getLayerCount()) {
                double dt = distances[idx] - distances[idx - 1];
                double dtt = times[idx] - times[idx - 1];
                try {
                    velocities[idx] = dt / dtt;
                    if (flag != 0) {
                        break;
                    }
                    if (velocities[idx] < 1.0005 * velocities[idx - 1]) {
                        statusMessage = messages[5];
                        return;
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }
                idx++;
                if (flag != 0) {
                    break;
                }
            }

            double[] vel = velocities;
            double[] dist = distances;
            double[] dep = depths;
            double[] fst = firstTerm;
            double[] snd = secondTerm;

            double num = dist[0] * Math.sqrt(vel[1] * vel[1] - vel[0] * vel[0]);
            double den = 2.0 * (vel[1] + vel[0]);
            dep[0] = num / den;

            double f0 = dep[0] / (vel[0] * Math.sqrt(1.0 - vel[0] * vel[0] / (vel[1] * vel[1])));
            fst[0] = f0;

            double s0 = dep[0] * Math.sqrt(vel[0] * vel[0] / (vel[1] * vel[1] - vel[0] * vel[0]));
            snd[0] = s0;

            topDepths[0] = 0.0;
            baseDepths[0] = topDepths[0] + dep[0];
            topDepths[1] = baseDepths[0];
            baseDepths[1] = 1.1 * topDepths[1];
            dep[1] = baseDepths[1] - topDepths[1];

            int n = 1;
            do {
                if (n >= RefractionSession2.getSettings().getLayerCount()) {
                    break;
                }
                double fk = 2.0 * fst[n - 1];
                double term1 = (dist[n] - 2.0 * snd[n - 1]) / vel[n];
                fk = fk + term1;

                double g1 = dist[n] / vel[n + 1];

                double f = 0.0;
                double s = 0.0;
                if (flag != 0) {
                    break;
                }
                for (int p = 0; p < n; p++) {
                    double fp = dep[p] / (vel[p] * Math.sqrt(1.0 - vel[p] * vel[p] / (vel[n + 1] * vel[n + 1])));
                    f += fp;
                    double sp = dep[p] * Math.sqrt(vel[p] * vel[p] / (vel[n + 1] * vel[n + 1] - vel[p] * vel[p]));
                    s += sp;
                    if (flag == 0) {
                        if (flag != 0) {
                            break;
                        }
                        continue;
                    }
                    break;
                }

                double c1 = Math.sqrt(vel[n + 1] * vel[n + 1] / (vel[n + 1] * vel[n + 1] - vel[n] * vel[n]));
                double c = c1 / vel[n];
                double c2 = Math.sqrt(vel[n] * vel[n] / (vel[n + 1] * vel[n + 1] - vel[n] * vel[n]));
                double c3 = c2 / vel[n + 1];
                c = c - c3;

                double dnum = (fk - g1) / 2.0 - f + s / vel[n + 1];
                dep[n] = dnum / c;

                double fterm = dep[n] * (Math.sqrt(vel[n + 1] * vel[n + 1] / (vel[n + 1] * vel[n + 1] - vel[n] * vel[n])) / vel[n]);
                fst[n] = f + fterm;

                double sterm = dep[n] * Math.sqrt(vel[n] * vel[n] / (vel[n + 1] * vel[n + 1] - vel[n] * vel[n]));
                snd[n] = s + sterm;

                baseDepths[n] = topDepths[n] + dep[n];
                topDepths[n + 1] = baseDepths[n];
                baseDepths[n + 1] = 1.2 * topDepths[n + 1];

                n++;
                if (flag == 0) {
                    continue;
                }
                break;
            } while (flag == 0);

            computed = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public double evaluateMinTime(double x) {
        int flag = Flags.isAlternateEnabled() ? 1 : 0;

        try {
            double result = x / velocities[0];

            int i = 0;
            while (i <= RefractionSession2.getSettings().getLayerCount()) {
                double local = 2.0 * firstTerm[i];
                double localTerm = (x - 2.0 * secondTerm[i]) / velocities[i];
                local = local + localTerm;
                result = Math.min(local, result);

                if (flag == 0) {
                    return result;
                }
                i++;
                if (flag == 0) {
                    break;
                }
            }

            return 1000.0 * result;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return 0.0;
    }
    public double interpolateVelocity(double x) throws Exception {
        int eflag = Flags.isEnabled() ? 1 : 0;

        try {
            try {
                if (!computed) {
                    throw new Exception(messages[0]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            if (RefractionSession2.getSettings().getLayerCount() == 0) {
                return velocities[0];
            }
            else if (x <= 0.0) {
                return velocities[0];
            }
            else if (x >= baseDepths[RefractionSession2.getSettings().getLayerCount()]) {
                return velocities[RefractionSession2.getSettings().getLayerCount()];
            }
            else {
                int i = 0;
                while (i <= RefractionSession2.getSettings().getLayerCount()) {
                    try {
                        double value = x;

                        if (eflag != 0) {
                            return value;
                        }

                        if (value >= topDepths[i] && x <= baseDepths[i]) {
                            return velocities[i];
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    i++;
                    if (eflag != 0) {
                        break;
                    }
                }
            }

            computed = false;
            return 100.0;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    @Override
    public boolean isVisible(int seriesId) {
        return false;
    }
    @Override
    public int getLayer(int seriesId) {
        return 0;
    }
    @Override
    public void draw(DataSeries dataSeries, int seriesId) {
        try {
            if (!computed) {
                return;
            }

            if (seriesId == layerKind) {
                drawTimeCurve(dataSeries, seriesId);
                return;
            }
            else if (seriesId == boundaryKind) {
                drawZones(dataSeries, seriesId);
                return;
            }
            else if (seriesId == gridKind) {
                drawFronts(dataSeries, seriesId);
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void drawTimeCurve(DataSeries dataSeries, int seriesId) {
        int flag = Flags.isEnabled() ? 1 : 0;

        try {
            if (dataSeries.layer != 0) {
                return;
            }

            try {
                if (!computed) {
                    try {
                        if (verbose) {
                            System.out.println(messages[7]);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    return;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            AxisOrientation orientation = dataSeries.orientation;
            Graphics2D context = dataSeries.graphics;

            context.setStroke(StrokeStyles.thickStroke);
            context.setColor(Color.GREEN);

            double xScale = orientation.scaleX();
            double xOffset = orientation.offsetX();
            double yScale = orientation.scaleY();
            double yOffset = orientation.offsetY();

            int firstX = (int) (xScale * distances[0] + xOffset);
            double firstTime = 1000.0 * times[0];

            if (hasDepthCorrection) {
                firstTime -= 1000.0 * distances[0] / correctionVelocity;
            }

            int firstY = (int) (yScale * firstTime + yOffset);
            context.drawLine(0, 0, firstX, firstY);

            int i = 1;
            while (i <= RefractionSession2.getSettings().getLayerCount()) {
                int x1 = (int) (xScale * distances[i - 1] + xOffset);
                int x2 = (int) (xScale * distances[i] + xOffset);

                double time1 = 1000.0 * times[i - 1];
                double time2 = 1000.0 * times[i];

                int y1;
                int y2;

                try {
                    if (flag != 0) {
                        return;
                    }

                    if (hasDepthCorrection) {
                        time1 -= 1000.0 * distances[i - 1] / correctionVelocity;
                        time2 -= 1000.0 * distances[i] / correctionVelocity;
                    }

                    y1 = (int) (yScale * time1 + yOffset);
                    y2 = (int) (yScale * time2 + yOffset);
                } catch (Exception e) {
                    throw wrapException(e);
                }

                context.drawLine(x1, y1, x2, y2);

                i++;
                if (flag == 0) {
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void drawZones(DataSeries dataSeries, int seriesId) {
        int flag = Flags.isEnabled() ? 1 : 0;

        try {
            if (dataSeries.layer != 0) {
                return;
            }

            AxisOrientation orientation = dataSeries.orientation;
            Graphics2D context = dataSeries.graphics;

            context.setStroke(StrokeStyles.heavyStroke);
            context.setColor(color);

            double xScale = orientation.scaleX();
            double xOffset = orientation.offsetX();
            double yScale = orientation.scaleY();
            double yOffset = orientation.offsetY();

            int i = 0;
            do {
                if (i < RefractionSession2.getSettings().getLayerCount()) {
                    int x1 = (int) (xScale * velocities[i] + xOffset);
                    int x2 = (int) (xScale * velocities[i + 1] + xOffset);
                    int depth = (int) (yScale * baseDepths[i] + yOffset);

                    try {
                        context.drawLine(x1, depth, x2, depth);

                        i++;
                        if (flag != 0) {
                            break;
                        }
                        if (flag == 0) {
                            continue;
                        }
                        break;
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }

                i = 0;
                break;
            } while (flag == 0);

            do {
                if (i <= RefractionSession2.getSettings().getLayerCount()) {
                    int velocityX = (int) (xScale * velocities[i] + xOffset);
                    int topY = (int) (yScale * topDepths[i] + yOffset);
                    int baseY = (int) (yScale * baseDepths[i] + yOffset);

                    try {
                        if (flag != 0) {
                            return;
                        }

                        if (i == RefractionSession2.getSettings().getLayerCount()) {
                            baseY = 2000;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    context.drawLine(velocityX, topY, velocityX, baseY);

                    i++;
                    if (flag == 0) {
                        continue;
                    }
                    break;
                }
                break;
            } while (flag == 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void drawFronts(DataSeries dataSeries, int seriesId) {
        int flag = Flags.isEnabled() ? 1 : 0;

        try {
            if (dataSeries.layer != 0) {
                return;
            }

            if (!computed) {
                return;
            }

            AxisOrientation orientation = dataSeries.orientation;
            Graphics2D context = dataSeries.graphics;

            context.setStroke(StrokeStyles.mediumStroke);
            context.setColor(color);

            double xScale = orientation.scaleX();
            double xOffset = orientation.offsetX();
            double yScale = orientation.scaleY();
            double yOffset = orientation.offsetY();

            int i = 0;
            do {
                if (i < RefractionSession2.getSettings().getLayerCount()) {
                    int x1 = (int) (xScale * velocities[i] + xOffset);
                    int x2 = (int) (xScale * velocities[i + 1] + xOffset);
                    int depth = (int) (yScale * baseDepths[i] + yOffset);

                    try {
                        context.drawLine(x1, depth, x2, depth);

                        i++;
                        if (flag != 0) {
                            break;
                        }
                        if (flag == 0) {
                            continue;
                        }
                        break;
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }

                i = 0;
                break;
            } while (flag == 0);

            do {
                if (i <= RefractionSession2.getSettings().getLayerCount()) {
                    int velocityX = (int) (xScale * velocities[i] + xOffset);
                    int topY = (int) (yScale * topDepths[i] + yOffset);
                    int baseY = (int) (yScale * baseDepths[i] + yOffset);

                    try {
                        if (flag != 0) {
                            return;
                        }

                        if (i == RefractionSession2.getSettings().getLayerCount()) {
                            baseY = 2000;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    context.drawLine(velocityX, topY, velocityX, baseY);

                    i++;
                    if (flag == 0) {
                        continue;
                    }
                    break;
                }
                break;
            } while (flag == 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void applyRange(Range_Double range, int seriesId) {
    }
    @Override
    public void applyRanges(Range_Double xRange, Range_Double yRange, int seriesId) {
        try {
            if (seriesId == gridKind) {
                if (!computed) {
                    return;
                }

                xRange.expandRange(0.9 * velocities[0]);
                xRange.expandRange(1.1 * velocities[velocities.length - 1]);

                yRange.expandRange(-20.0);
                yRange.expandRange(50.0 + baseDepths[baseDepths.length - 1]);
            }

            try {
                if (seriesId != boundaryKind) {
                    return;
                }
                if (!computed) {
                    return;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            xRange.expandRange(0.9 * velocities[0]);
            xRange.expandRange(1.1 * velocities[RefractionSession2.getSettings().getLayerCount()]);
            yRange.expandRange(-20.0);
            yRange.expandRange(1.1 * baseDepths[RefractionSession2.getSettings().getLayerCount()]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void prepare(DataSeries dataSeries) {
    }
    public boolean verbose = true;

    protected boolean pending;
    protected boolean computed;
    protected String statusMessage = "";
    protected double[] distances = new double[100];
    protected double[] times = new double[100];

    protected double[] velocities = new double[100];
    protected double[] topDepths = new double[100];
    protected double[] baseDepths = new double[100];
    protected double[] depths = new double[500];

    protected int pointCount;
    protected double[] firstTerm = new double[100];
    protected double[] secondTerm = new double[100];
    public Color color = Color.blue;

}
