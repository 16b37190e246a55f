/*
 * Builds a synthetic seismic survey in memory and derives first-break data from it. createGeometry
 * lays shots and receivers on two rectangular grids centred on a margin point, fills two tables
 * and builds ID-to-row indexes, while setVelocityModel loads three layer depths and four layer
 * velocities. Both must run before findReceivers, createEnsemble or createBinaryPicks, which read
 * those indexes, grid fields and velocities. findReceivers picks a block of receiver IDs around a
 * shot; createEnsemble turns that block into traces with source, receiver and bin headers and
 * either one-sample or summed-wavelet data; createBinaryPicks streams shot ID, receiver ID and
 * earliest refraction time to a file channel. A static batch flag is shared by all instances.
 */
package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator {


	//----------------------   VARIABLES   -----------------------------//

	// Tables
	protected Table_Abstract  shotTable;
	/**
	 * Both tables are Table_Memory instances made empty in the constructor; createGeometry appends
	 * their columns and rows, and the other methods look columns up again by name.
	 */
	protected Table_Abstract  receiverTable;

	// Indexes
	protected HashMap_Integer shotIndex;
	/**
	 * Built by createGeometry after its table is filled, then queried with IDs formed as grid
	 * position plus 1000, the same values createGeometry writes into the ID column, to get the
	 * table row passed to the getters.
	 */
	protected HashMap_Integer receiverIndex;

	// Geometry
	protected int             shotCount;
	protected int             receiverCount;
	/**
	 * findReceivers lowers this field to receiverCount when it is larger, so the cap stays in
	 * force for every later call.
	 */
	protected int             receiversPerShot;
	protected long            traceTotal;

	protected double          shotColumnSpacing;
	protected double          shotRowSpacing;
	protected double          receiverColumnSpacing;
	protected double          receiverRowSpacing;

	/**
	 * Derived in createGeometry from the counts and the ratio of row to column spacing;
	 * findReceivers relies on receiversPerRow and receiverRows matching the layout used to number
	 * receivers.
	 */
	protected int             shotsPerRow;
	protected int             receiversPerRow;
	protected int             shotRows;
	protected int             receiverRows;

	/**
	 * Lower corners of the shot and receiver grids, placed so each grid is centred on the point
	 * (xMargin, yMargin).
	 */
	protected double          shotOriginX;
	protected double          shotOriginY;
	protected double          receiverOriginX;
	protected double          receiverOriginY;

	/**
	 * xMargin and yMargin start as parameters but createGeometry may enlarge them so the origins
	 * stay at or above zero.
	 */
	protected double          xMargin;
	protected double          yMargin;
	protected double          shotExtentX;
	protected double          shotExtentY;
	protected double          receiverExtentX;
	protected double          receiverExtentY;

	/**
	 * Width and height, in grid cells, of the receiver block taken for one shot; recomputed on
	 * each findReceivers call.
	 */
	protected int             receiverSpanColumns;
	protected int             receiverSpanRows;
	/**
	 * Also sets the wavelet trace length in createEnsemble, divided by the 4 ms sample interval.
	 */
	protected double          maxOffset;

	// Velocity Model
	protected double          layerDepth1;
    protected double          layerDepth2;
    protected double          layerDepth3;
    /**
     * The refraction delay terms take square roots of differences such as velocity2 squared minus
     * velocity1 squared, so each deeper velocity must exceed every shallower one; otherwise the
     * result is NaN and the (int) cast of the minimum time gives 0.
     */
    protected double          velocity1;
    protected double          velocity2;
    protected double          velocity3;
    protected double          velocity4;

	// Defaults
	public  static final int DEFAULT_SHOT_COUNT               = 1000;
	public  static final int DEFAULT_RECEIVER_COUNT           = 2000;
	public  static final int DEFAULT_RECEIVERS_PER_SHOT       = 500;
	public  static final double DEFAULT_SHOT_COLUMN_SPACING    = 100.0;
	public  static final double DEFAULT_SHOT_ROW_SPACING       = 800.0;
	public  static final double DEFAULT_RECEIVER_COLUMN_SPACING= 100.0;
	public  static final double DEFAULT_RECEIVER_ROW_SPACING   = 800.0;
	public  static final double DEFAULT_RECEIVER_MARGIN        = 2000.0;
	public  static final double DEFAULT_X_MARGIN               = 100000.0;
	public  static final double DEFAULT_Y_MARGIN               = 100000.0;
	public  static final double DEFAULT_LAYER_DEPTH_1          = 300.0;
	public  static final double DEFAULT_LAYER_DEPTH_2          = 300.0;
	public  static final double DEFAULT_LAYER_DEPTH_3          = 300.0;
	public  static final double DEFAULT_VELOCITY_1             = 3000.0;
	public  static final double DEFAULT_VELOCITY_2             = 5000.0;
	public  static final double DEFAULT_VELOCITY_3             = 7000.0;
	public  static final double DEFAULT_VELOCITY_4             = 9000.0;

	/**
	 * Static, so setBatchMode in any instance or caller changes isInteractive for all of them.
	 */
	private static boolean BATCH_MODE   = false;

	//----------------------   CONSTRUCTORS   --------------------------//

	public SyntheticCreator()  {

		boolean bt = isInteractive();

			// Created with no columns; createGeometry must run before any method that looks up a
			// column index or a row.
			shotTable      = new Table_Memory();
			receiverTable  = new Table_Memory();

		if(ExceptionMonitor.getFlags() == null) setBatchMode(!bt);

	}


	//---------------   ENSEMBLE CREATION   ---------------------//

	public void createEnsemble(Ensemble ensemble, int shot, boolean wavelet)  {

		// Fills the given ensemble with one trace per receiver from findReceivers for the shot ID.
		// Headers are registered first, then shot values are read once and copied into every
		// trace, then receiver values and midpoint bins are set per trace. After that, offsets
		// come from Tools_Ensemble and data is made from the four-layer refraction times. Needs
		// createGeometry and setVelocityModel to have run; failures go to ExceptionMonitor, so the
		// ensemble can be left partly filled.
		int i;
		boolean bt = isInteractive();


		try  {

			// Add ensemble headers

			EnsembleHeaderDictionary dic = ensemble.dictionary();

			// Each addEntry returns the slot index later passed to putInt, putDouble or putBool;
			// source entries share one group name and receiver entries another, with the same
			// field names in both groups.
			int sLineEntry   = dic.addEntry(strings[48],strings[32], DataType.Int);
			int sPointEntry  = ensemble.dictionary().addEntry(strings[48],strings[31], DataType.Int);
			int sPointfEntry = ensemble.dictionary().addEntry(strings[48],strings[51], DataType.Int);
			int sXEntry      = ensemble.dictionary().addEntry(strings[48],strings[35], DataType.Double); // Coordinate
			int sYEntry      = ensemble.dictionary().addEntry(strings[48],strings[28], DataType.Double); // Coordinate
			int sZEntry      = ensemble.dictionary().addEntry(strings[48],strings[39], DataType.Double); // Coordinate
			int sStaticEntry = ensemble.dictionary().addEntry(strings[48],strings[36], DataType.Int);
			int sMuteEntry   = ensemble.dictionary().addEntry(strings[48],strings[46], DataType.Bool);

			int rLineEntry   = ensemble.dictionary().addEntry(strings[19],strings[32], DataType.Int);
			int rPointEntry  = ensemble.dictionary().addEntry(strings[19],strings[31], DataType.Int);
			int rPointfEntry = ensemble.dictionary().addEntry(strings[19],strings[51], DataType.Int);
			int rXEntry      = ensemble.dictionary().addEntry(strings[19],strings[35], DataType.Double); // Coordinate
			int rYEntry      = ensemble.dictionary().addEntry(strings[19],strings[28], DataType.Double); // Coordinate
			int rZEntry      = ensemble.dictionary().addEntry(strings[19],strings[39], DataType.Double); // Coordinate
			int rMuteEntry   = ensemble.dictionary().addEntry(strings[19],strings[46], DataType.Bool);

			// Every trace gets this flag set to 1 before its other headers are written.
			int tUsage       = ensemble.dictionary().addEntry(strings[4], strings[21], DataType.Int);    // Trace flag

			int oXEntry      = ensemble.dictionary().addEntry(strings[29],strings[44], DataType.Double); // Offset
			int oYEntry      = ensemble.dictionary().addEntry(strings[29],strings[47], DataType.Double); // Offset

			int xBinEntry    = ensemble.dictionary().addEntry(strings[29],strings[12], DataType.Int);
			int yBinEntry    = ensemble.dictionary().addEntry(strings[29],strings[26], DataType.Int);
			int minTime      = ensemble.dictionary().addEntry(strings[29],strings[22], DataType.Int);


			// Source information

			int sRow         = shotIndex.get(shot);

			// Column indexes are found by name in the tables built by createGeometry; the shot and
			// receiver lookups use the same names for coordinates and mute.
			int sLineCoord   = shotTable.column_indexOfColumn(strings[32]);
			int sPointCoord  = shotTable.column_indexOfColumn(strings[31]);
			int sPointIF     = shotTable.column_indexOfColumn(strings[51]);
			int sXCoord      = shotTable.column_indexOfColumn(strings[35]); // Coordinate
			int sYCoord      = shotTable.column_indexOfColumn(strings[28]); // Coordinate
			int sStaticCoord = shotTable.column_indexOfColumn(strings[36]);
			int sMuteCoord   = shotTable.column_indexOfColumn(strings[46]);

			int rLineCoord      = receiverTable.column_indexOfColumn(strings[32]);
			int rPointCoord     = receiverTable.column_indexOfColumn(strings[31]);
			int rPointIF        = receiverTable.column_indexOfColumn(strings[51]);
			int rXCoord         = receiverTable.column_indexOfColumn(strings[35]);
			int rYCoord         = receiverTable.column_indexOfColumn(strings[28]);
			int rMuteCoord      = receiverTable.column_indexOfColumn(strings[46]);

			// The shot row is read once here, because every trace in this ensemble shares the same
			// source.
			int sLine        = shotTable.getInt(sRow,sLineCoord);
			int sLinePnt     = shotTable.getInt(sRow,sPointCoord);
			int sPointf      = shotTable.getInt(sRow,sPointIF);
			double sX        = shotTable.getDouble(sRow,sXCoord);
			double sY        = shotTable.getDouble(sRow,sYCoord);
			int sStatic      = shotTable.getInt(sRow,sStaticCoord);
			boolean sMute    = shotTable.getBool(sRow,sMuteCoord);


			// Find valid receivers, populate receiver headers and trace headers

			int receivers[]  = findReceivers(shot);


			// Keeps the per-trace header fill together with computeAzimuthAndOffset, which runs
			// only once all traces already hold source and receiver coordinates.
			traces: {

			for(int receiver : receivers) {

			EnsembleTrace trace = ensemble.addTrace();
			// The receiver ID from findReceivers is mapped to its table row through the index
			// built by createGeometry.
			int rRow            = receiverIndex.get(receiver);

			int rLine           = receiverTable.getInt(rRow,rLineCoord);
			int rPoint          = receiverTable.getInt(rRow,rPointCoord);
			int rPointf         = receiverTable.getInt(rRow,rPointIF);
			double rX           = receiverTable.getDouble(rRow,rXCoord);
			double rY           = receiverTable.getDouble(rRow,rYCoord);
			boolean rMute       = receiverTable.getBool(rRow,rMuteCoord);


			// Trace header is valid

			trace.header().putInt(tUsage, 1);

			// Populate source header

			trace.header().putInt(sLineEntry, sLine);
			trace.header().putInt(sPointEntry, sLinePnt);
			trace.header().putInt(sPointfEntry, sPointf);
			trace.header().putDouble(sXEntry, sX);
			trace.header().putDouble(sYEntry, sY);
			// Elevation is written as the fixed 100.0 that createGeometry also stores in both
			// tables.
			trace.header().putDouble(sZEntry, 100.0);
			trace.header().putInt(sStaticEntry, sStatic);
			trace.header().putBool(sMuteEntry, sMute);

			// Populate receiver header

			trace.header().putInt(rLineEntry, rLine);
			trace.header().putInt(rPointEntry, rPoint);
			trace.header().putInt(rPointfEntry, rPointf);
			trace.header().putDouble(rXEntry, rX);
			trace.header().putDouble(rYEntry, rY);
			trace.header().putDouble(rZEntry, 100.0);
			trace.header().putBool(rMuteEntry, rMute);


			// Compute bins

			double oX        = (sX + rX)/2.0;
			double oY        = (sY + rY)/2.0;
			// Both bins divide the midpoint by the default shot column spacing of 100 and
			// truncate; e.g. sX 95600 and rX 93750 give oX 94675 and xBin 946.
			int xBin         = (int)(oX/DEFAULT_SHOT_COLUMN_SPACING);
			int yBin         = (int)(oY/DEFAULT_SHOT_COLUMN_SPACING);


			// Populate Trace Header

			try  {

				// Any failure here is rethrown to the outer catch, which stops the remaining
				// traces.
				trace.header().putDouble(oXEntry,oX);
				trace.header().putDouble(oYEntry,oY);
				trace.header().putInt(xBinEntry, xBin);
				trace.header().putInt(yBinEntry, yBin);

				if(!bt) break traces;

			}
			catch (Exception e) {
						throw e;
					}

		}

		// Compute Azimuth/Offset, place in trace header

		Tools_Ensemble.computeAzimuthAndOffset(ensemble);

		}

		EnsembleHeaderDictionary dic2 = ensemble.dictionary();
		// The offset slot is looked up by group and name because it was not added by this method;
		// its value is read back below for every trace.
		int offsetEntry               = dic2.getEntryIndex(strings[29], strings[38]);


		// Create traces: single-sample first-break traces or wavelets

		if(!wavelet) {

            // Non-wavelet mode stores the earliest arrival only in the header; the trace data is a
            // single zero sample.
            for(i = 0; i < ensemble.traceCount(); i++)  {

                EnsembleTrace trace = ensemble.trace(i);
                // A fresh one-sample array per trace; only its length matters, since the time
                // lives in the header.
                float[] data        = new float[1];

                double offset       = trace.header().getDouble(offsetEntry);

                // First refraction arrivals

                double refraction1  = 1000.0*offset/(velocity1);

                // Secind refraction arrivals: 1 layer
                // 300 m * 1000 m/km * sqrt(v2^2-v1^2)/(v1 * v2)

                double downcoming1  = 1000.0*layerDepth1*Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);
                // Times are in milliseconds with metres and metres per second. With defaults,
                // downcoming1 = 300000*4000/15000000 = 80 ms, so at offset 3000 refraction2 = 160
                // + 600 = 760 ms, while refraction1 = 1000 ms.
                double refraction2  = 2*downcoming1+(1000.0*offset)/velocity2;

                // Third refraction arrivals: 2 layers
                // (300 m * 1000 m/km * sqrt(v3^2 - v1^2)) / (v1 *v3) + (300 m * 1000 m/km * sqrt(v3^2 - v2^2))

                double downcoming2  = 1000.0*layerDepth1*Math.sqrt(velocity3*velocity3-velocity1*velocity1)/(velocity3*velocity1)+ (1000.0*layerDepth2*Math.sqrt(velocity3*velocity3-velocity2*velocity2))/(velocity3*velocity2);
                // Defaults give downcoming2 of about 90.35 + 41.99 = 132.34 ms, so at offset 3000
                // refraction3 is about 264.68 + 428.57 = 693.25 ms.
                double refraction3  = 2*downcoming2+(1000.0*offset)/(velocity3);

                // Fourth refraction arrivals:
                // (300 m * 1000 m/km * sqrt(v4^2 - v1^2)) / (v1 *v4) + (300 m * 1000 m/km * sqrt(v4^2 - v2^2)) / (v2 * v4) + (300 m/1000 m/k * sqrt (v4^2 - v3^2)) / (v4 * v3)

                double downcoming3   = (1000.0*layerDepth1*Math.sqrt(velocity4*velocity4-velocity1*velocity1))/(velocity4*velocity1)+(1000.0*layerDepth2*Math.sqrt(velocity4*velocity4-velocity2*velocity2))/(velocity4*velocity2) + 1000.0*layerDepth3*Math.sqrt(velocity4*velocity4-velocity3*velocity3)/(velocity4*velocity3);
                // Defaults give downcoming3 of about 94.28 + 49.89 + 26.94 = 171.11 ms, so at
                // offset 3000 refraction4 is about 342.22 + 333.33 = 675.55 ms.
                double refraction4   = 2*downcoming3+(1000.0*offset)/(velocity4);

                // The smallest of the four times is the first break; for offset 3000 that is
                // refraction4, stored as 675 after the int cast truncates.
                double t1            = Math.min(refraction1,refraction2);
                double t2            = Math.min(refraction3,refraction4);
                double t3            = Math.min(t1,t2);

                trace.header().putInt(minTime, (int) t3);

                trace.data().insertArray(data,1);
                // Interval 4 matches the 250 samples per second used in wavelet mode.
                trace.data().setSampleInterval(4);
                trace.data().setFirstSampleCoord(0);

                if(!bt) break;

            }
        }

        else {

				// Create impulses

				double sr = 1000.0/250;
				// sr is 4 ms; with the default maxOffset of 3000 the trace gets (int)(0.5 + 750) =
				// 750 samples, i.e. 3 s of data.
				int ns    = (int) (0.5+maxOffset/sr);
				// One buffer is allocated for the whole ensemble and zeroed at the start of each
				// trace before the four wavelets are summed into it.
				float[] f = new float[ns];



				for(i = 0 ; i < ensemble.traceCount(); i++) {

					EnsembleTrace trace = ensemble.trace(i);
					double offset       = trace.header().getDouble(offsetEntry);


					// Zero out trace

					Arrays.fill(f,0f);


					// First refraction arrivals

					double arrival1 = 1000.0*offset/(velocity1);

					if(!bt) return;


					// Wavelet Amplitude: Row

					for(int h = 0; h < f.length; h++) {

						// samp is the distance in seconds from sample time h*sr to the arrival;
						// the wavelet peaks at 100 when a sample falls on the arrival, and 12 ms
						// away it is about 100*exp(-1)*cos(1.714), roughly -5.3.
						float samp = (float) Math.abs(0.001*(arrival1-(h * sr)));
						float x    = samp/0.007f;
						float y    = (float)(Math.exp(0.0-samp/0.012f)*Math.cos(x)); // Exponentially damped cosine wavelet
						f[h]      += 100f*y;

						if(!bt) continue;

				    }


					// Second refraction arrivals: 1 layer
					// 300 m * 1000 m/km * sqrt(v2^2-v1^2)/(v1 * v2)

					double delta    = 1000.0*layerDepth1*Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);
					// Same two-way delay as the first-break path above, so wavelet peaks line up
					// with the times stored in the header.
					double arrival2 = 1000.0*offset/(velocity2) + 2*delta;


					// Wavelet Amplitude: Row

					for(int h=0; h < f.length; h++) {

						float sample1 = (float) Math.abs(0.001*(arrival2-(h * sr)));
						float x1      = sample1/0.007f;
						float y1      = (float)(Math.exp(0.0-sample1/0.012f)*Math.cos(x1));  // Exponentially damped cosine wavelet
						f[h]         += 100f*y1;

						if(!bt) continue;

				    }


					// Third refraction arrivals: 2 layers
					// (300 m * 1000 m/km * sqrt(v3^2 - v1^2)) / (v1 *v3) + (300 m * 1000 m/km * sqrt(v3^2 - v2^2))

					double delta2   = 1000.0*layerDepth1*Math.sqrt(velocity3*velocity3 - velocity1*velocity1)/(velocity3*velocity1) + 1000.0*layerDepth2*Math.sqrt(velocity3*velocity3 - velocity2*velocity2)/(velocity3*velocity2);
					// Second-layer refraction, delayed by the two-way travel through the two upper
					// layers.
					double arrival3 = 1000.0*offset/(velocity3) + 2*delta2;


					// Wavelet Amplitude: Row

					for(int h = 0; h < f.length; h++) {

						float sample2 = (float) Math.abs(0.001*(arrival3-(h * sr)));
						float x2      = sample2/0.007f;
						float y2      = (float)(Math.exp(0.0-sample2/0.012f)*Math.cos(x2));  // Exponentially damped cosine wavelet
						f[h]         += 100f*y2;

						if(!bt) continue;

				    }


					// Fourth refraction arrivals:
					// (300 m * 1000 m/km * sqrt(v4^2 - v1^2)) / (v1 *v4) + (300 m * 1000 m/km * sqrt(v4^2 - v2^2)) / (v2 * v4) + (300 m/1000 m/k * sqrt (v4^2 - v3^2)) / (v4 * v3)

					double delta3   = 1000.0*layerDepth1*Math.sqrt(velocity4*velocity4 - velocity1*velocity1)/(velocity4*velocity1) + 1000.0*layerDepth2*Math.sqrt(velocity4*velocity4 - velocity2*velocity2)/(velocity4*velocity2) +  1000.0*layerDepth3*Math.sqrt(velocity4*velocity4 - velocity3*velocity3)/(velocity4*velocity3);
					// Deepest refraction, delayed by travel through all three upper layers; at
					// long offsets its higher velocity makes it arrive first.
					double arrival4 = 1000.0*offset/(velocity4) + 2*delta3;


					// Wavelet Amplitude: Row

					for(int h=0; h < f.length; h++) {

						float sample3 = (float) Math.abs(0.001*(arrival4-(h * sr)));
						float x3      = sample3/0.007f;
						float y3      = (float)(Math.exp(0.0-sample3/0.012f)*Math.cos(x3)); // Exponentially damped cosine wavelet
						f[h]         += 100f*y3;

						if(!bt) continue;

				    }


					// Compute smallest traveltime

					double t1 = Math.min(arrival4,arrival3);
					// Same minimum as in the single-sample branch, written to the header as
					// truncated milliseconds.
					double t2 = Math.min(arrival2,arrival1);
					double t3 = Math.min(t1,t2);

					trace.header().putInt(minTime, (int) t3);

					// The buffer holds ns samples spaced sr milliseconds apart, starting at time
					// 0.
					trace.data().insertArray(f,ns);
					trace.data().setSampleInterval((float) sr);
					trace.data().setFirstSampleCoord(0);

					if(!bt) break;

				}
			}

		}
        catch (Exception e) {

			// Errors are recorded rather than thrown, so the caller gets back whatever traces were
			// built up to that point.
			ExceptionMonitor.add(e);

		}

	}

	/**
	 * Reads survey sizes, spacings and margins from parms (using the defaults when absent), sizes
	 * the shot and receiver grids so they are roughly square in distance, centres them on the
	 * margin point, then appends one row per shot and per receiver. Shot rows run along X and shot
	 * columns along Y, while receiver columns run along X and receiver rows along Y. The shot
	 * index is built after the shot rows and the receiver index after the receiver rows, so both
	 * must exist before findReceivers or createEnsemble is called.
	 */
	public void createGeometry(ParameterTree parms) {


		boolean bt = isInteractive();


		try  {


			// Parameters

			shotCount              = parms.int_get(strings[13], DEFAULT_SHOT_COUNT);
			// Each value falls back to the matching DEFAULT_ constant when the parameter is absent
			// from parms.
			receiverCount          = parms.int_get(strings[17],DEFAULT_RECEIVER_COUNT);
			receiversPerShot       = parms.int_get(strings[10],DEFAULT_RECEIVERS_PER_SHOT);
			shotColumnSpacing      = parms.double_get(strings[3],DEFAULT_SHOT_COLUMN_SPACING);
			shotRowSpacing         = parms.double_get(strings[43],DEFAULT_SHOT_ROW_SPACING);
			receiverColumnSpacing  = parms.double_get(strings[33],DEFAULT_RECEIVER_COLUMN_SPACING);
			receiverRowSpacing     = parms.double_get(strings[50],DEFAULT_RECEIVER_ROW_SPACING);
			xMargin                = parms.double_get(strings[11], DEFAULT_X_MARGIN);
			yMargin                = parms.double_get(strings[20], DEFAULT_Y_MARGIN);

			traceTotal             = shotCount * receiversPerShot;
			// 3000.0 is the fallback when the parameter is absent.
			maxOffset              = parms.double_get(strings[37], 3000.0);


			// Tables

			shotTable.setName(strings[40]);
			receiverTable.setName(strings[49]);

			// column_append returns the column index that the put calls below use.
			int sIDCoord       = shotTable.column_append(strings[8],DataType.Int);
			int sLineCoord     = shotTable.column_append(strings[14],DataType.Int);
			int sPointCoord    = shotTable.column_append(strings[18],DataType.Int);
			int sPointIF       = shotTable.column_append(strings[5],DataType.Int);
			int sXCoord        = shotTable.column_append(strings[23],DataType.Double);
			int sYCoord        = shotTable.column_append(strings[9],DataType.Double);
			int sZCoord        = shotTable.column_append(strings[0],DataType.Double);
			int sStaticCoord   = shotTable.column_append(strings[34],DataType.Int);
			int sMuteCoord     = shotTable.column_append(strings[6],DataType.Bool);

			int rIDCoord       = receiverTable.column_append(strings[24],DataType.Int);
			int rLineCoord     = receiverTable.column_append(strings[31],DataType.Int);
			int rPointCoord    = receiverTable.column_append(strings[32],DataType.Int);
			int rPointIF       = receiverTable.column_append(strings[51],DataType.Int);
			int rXCoord        = receiverTable.column_append(strings[35], DataType.Double);
			int rYCoord        = receiverTable.column_append(strings[28], DataType.Double);
			int rZCoord        = receiverTable.column_append(strings[39], DataType.Double);
			int rMuteCoord     = receiverTable.column_append(strings[46], DataType.Bool);


			// Geometry definition


			// Shot count in X, shot count in Y

			double shotXYRatio      = shotRowSpacing/shotColumnSpacing;
			// With defaults the ratio is 800/100 = 8, so 1000 shots give 8000 and a square root of
			// about 89.44.
			double shotCountProduct = shotCount*shotXYRatio;
			double shotXCount       = Math.sqrt(shotCountProduct);

			// Truncated to 89 shots per row for the defaults.
			shotsPerRow             = (int) Math.sqrt(shotCountProduct);


			// Receiver count in X, receiver in Y

			double recXYRatio       = receiverRowSpacing/receiverColumnSpacing;
			double recCountProduct  = receiverCount * recXYRatio;
			double recXCount        = Math.sqrt(recCountProduct);

			receiversPerRow         = (int) Math.sqrt(recCountProduct);


			// Number of rows

			shotRows      = (int) Math.ceil(shotCount/shotXCount);
			receiverRows  = (int) Math.ceil(receiverCount/recXCount);


			// Extent of shots in X, shots in Y, receivers in X, receivers in Y

			shotExtentX     = (shotRows-1)*shotRowSpacing;
			shotExtentY     = (shotsPerRow-1)*shotColumnSpacing;

			receiverExtentX = (receiversPerRow-1)*receiverColumnSpacing;
			receiverExtentY = (receiverRows-1)*receiverRowSpacing;


			// Largest extent in X, Y

			double maxExtentX = Math.max(shotExtentX,receiverExtentX);
			double maxExtentY = Math.max(shotExtentY,receiverExtentY);


			// If half the largest extent reaches the supplied margin,
			// add half the extent to the margin

			try  {

				// E.g. a margin of 5000 with a largest X extent of 12500: half is 6250, which is
				// at least 5000, so the margin becomes 11250 and the receiver origin lands at 5000
				// instead of below zero.
				if(maxExtentX/2.0 >= xMargin)  xMargin = (xMargin + maxExtentX/2.0);
			}
			catch (Exception e1) {
				throw e1;
			}

			try  {

				if(maxExtentY/2.0 >= yMargin)  yMargin = (yMargin + maxExtentY/2.0);
			}
			catch (Exception e1) {
				throw e1;
			}


			// Shot and receiver origins

			shotOriginX     = xMargin-(shotExtentX/2.0);
			shotOriginY     = yMargin-(shotExtentY/2.0);

			receiverOriginX = xMargin-(receiverExtentX/2.0);
			receiverOriginY = yMargin-(receiverExtentY/2.0);


			// Populate shot table

			shots: {

			for(int i = 0; i < shotCount; i++) {

				int ID           = i + 1000;
				int row          = i/shotsPerRow;
				int column       = i%shotsPerRow;

				// Line and point numbers

				int line         = row + 100;
				int point        = column + 100;

				// The shot row index moves in X by the row spacing and the column moves in Y by
				// the column spacing.
				double x         = row*shotRowSpacing + shotOriginX;
				double y         = column*shotColumnSpacing + shotOriginY;
				double z         = 100.0;
				// Each shot gets a distinct static value equal to its position plus one.
				int static1      = i+1;
				boolean mute     = false;

				int tableRow     = shotTable.row_increment();

				try  {

				shotTable.putInt(tableRow,sIDCoord,ID);

				shotTable.putInt(tableRow, sLineCoord,line);
				shotTable.putInt(tableRow, sPointCoord,point);
				shotTable.putInt(tableRow,sPointIF,1);

				shotTable.putDouble(tableRow,sXCoord,x);
				shotTable.putDouble(tableRow,sYCoord,y);
				shotTable.putDouble(tableRow,sZCoord,z);

				shotTable.putInt(tableRow, sStaticCoord,static1);
				shotTable.putBool(tableRow, sMuteCoord,mute);

				if(!bt) break shots;

				}
				catch (Exception e) {
					throw e;
				}

			}

			// Built only after all shot rows are written, so every shot ID can be resolved.
			shotIndex = shotTable.createMapID();

			}


			// Populate receiver table

			for(int i=0; i < receiverCount; i++) {

				// ID minus 1000 equals row*receiversPerRow + column; findReceivers depends on this
				// to turn grid positions into IDs.
				int ID       = i + 1000;
				int row      = i/receiversPerRow;
				int column   = i%receiversPerRow;
				int line     = row + 100;
				int point    = column + 100;

				// Unlike shots, the receiver column moves in X and the row moves in Y.
				double x     = column*receiverColumnSpacing + receiverOriginX;
				double y     = row*receiverRowSpacing + receiverOriginY;
				double z     = 100.0;
				boolean mute = false;

				int row1     = receiverTable.row_increment();

				try  {

				receiverTable.putInt(row1, rIDCoord, ID);
				receiverTable.putInt(row1, rLineCoord, line);
				receiverTable.putInt(row1, rPointCoord, point);
				receiverTable.putInt(row1, rPointIF, 1);

				receiverTable.putDouble(row1, rXCoord, x);
				receiverTable.putDouble(row1, rYCoord, y);
				receiverTable.putDouble(row1, rZCoord, z);
				receiverTable.putBool(row1, rMuteCoord, mute);

				if(!bt) return;

				}
				catch (Exception e) {
					throw e;
				}

			}

			// Built after the receiver loop, so the lookups in findReceivers callers and
			// createEnsemble see every receiver.
			receiverIndex  = receiverTable.createMapID();

		}
        catch (Exception e)  {
			// Failures are recorded, not thrown, which can leave the indexes unset and later
			// lookups failing.
			ExceptionMonitor.add(e);
		}

	}


	//--------------   RECEIVER SELECTION ------------------------//

	public int[] findReceivers(int shot)  {


		// Returns receiversPerShot receiver IDs taken from a block of the receiver grid around the
		// shot's position, shifted back inside the grid near its edges. When a block position
		// falls past the last receiver, substitutes come from the row above the block, the column
		// left of it, or the column right of it, in that order. Needs createGeometry to have run;
		// on failure the exception is recorded and null is returned.
		boolean bt = isInteractive();


		try {

			// Input a shot,  find valid receivers

			receiverSpanColumns   = (int) Math.sqrt(receiversPerShot*(receiverRowSpacing/receiverColumnSpacing));
			receiverSpanRows      = (int) Math.sqrt(receiversPerShot*(receiverColumnSpacing/receiverRowSpacing));
			// Sized before the cap below may lower receiversPerShot.
			int[] holder          = new int[receiversPerShot];

			// Retrieve the shot row from the index

			int row               = shotIndex.get(shot);

			// Retrieve the shot coordinates

			int xCoord            = shotTable.column_indexOfColumn(strings[35]);
			int yCoord            = shotTable.column_indexOfColumn(strings[28]);
			double x              = shotTable.getDouble(row,xCoord);
			double y              = shotTable.getDouble(row,yCoord);


			// Compute shot X,Y index compared to receiver origin

			int rY                = (int) ((y-receiverOriginY)/receiverRowSpacing);
			int rX                = (int) ((x-receiverOriginX)/receiverColumnSpacing);

			// Shot's receiver span

			int rowStart          = rY - (receiverSpanRows)/2;
			int rowEnd            = rY + (receiverSpanRows)/2;

			int columnStart       = rX - (receiverSpanColumns)/2;
			int columnEnd         = rX + (receiverSpanColumns)/2;


			// Shot at extremes of receiver grid, move box down

			if(rowEnd >= receiverRows) {

				// Near the far row edge the block is moved back so it ends on the last receiver
				// row.
				rowStart             = receiverRows-receiverSpanRows-1;
				rowEnd               = receiverRows-1;

			}

			if(columnEnd >= receiversPerRow) {

				columnStart          = receiversPerRow-receiverSpanColumns-1;
				rowEnd               = receiversPerRow-1;

			}


			// Shot at extreme lower-left of the receiver grid, move box up to grid origin

			if(rowStart < 0) rowStart      = 0;
			if(columnStart < 0) columnStart = 0;


			// More shot's receivers than receivers in the survey

			if(receiversPerShot > receiverCount) {

				// Asking for more receivers than exist selects the whole grid from its first cell.
				receiversPerShot     = receiverCount;
				receiverSpanColumns  = receiversPerRow;
				receiverSpanRows     = receiverRows;
				columnStart          = 0;
				rowStart             = 0;


			}


			// Populate receiver holder

			int ix = 0;

			// Positions are filled row-major inside the block: i/receiverSpanColumns is the row
			// offset and i%receiverSpanColumns is the column offset.
			for(int i = 0; i < receiversPerShot; i++) {

				int rTempRow      = i/receiverSpanColumns;
				rTempRow          = rowStart + rTempRow;

				int rTempColumn   = i%receiverSpanColumns;
				rTempColumn       = columnStart + rTempColumn;

				// Find receiver location in grid

				int y1            = receiversPerRow*rTempRow;
				// Same numbering as createGeometry, so index + 1000 is the receiver ID; e.g. row
				// 2, column 5 with 126 per row gives index 257 and ID 1257.
				int index         = rTempColumn + (y1);

				try  {
					// A negative index raises an exception that the outer catch records, and the
					// method then returns null.
					if(index < 0) throw new Exception(strings[45] + index);
				}
				catch (Exception e1) {
					throw e1;
				}

				// Positions beyond the last receiver are replaced so the result still holds
				// receiversPerShot entries.
				if(index >= receiverCount) {

					// Index is past the grid: take a receiver from the row before the span

					if(rowStart > 0) {

						// Uses the row just above the block, stepping one column to the right for
						// each substitute, counted by ix.
						int rTempNew    = rowStart-1;

						rTempNew        = rTempNew*receiversPerRow;

						int columnTemp  = columnStart + ix;

						int indexNew    = columnTemp+rTempNew;

						holder[i]       = indexNew + 1000;

						ix++;

						if(bt) continue;

					}

					// Otherwise take a receiver from the column left of the span

					try  {
                    	if(columnStart > 0) {
						int indexNew     = columnStart-1;

						// Uses the column just left of the block, stepping one row down for each
						// substitute.
						int row0         = rowStart+ix;

						placed: {

							if(row0 < receiverRows) {

								indexNew         = indexNew + row0*receiversPerRow;

								// Populate receiver holder

								holder[i]        = indexNew + 1000;

								ix++;

								if(bt) break placed;

							}

							// Past the last receiver row: wrap around, use the column right of the span

							int rowWrapped   = rowStart+ix-receiverRows;

							// When the stepped row passes the last receiver row, it wraps to the
							// top and uses the column just right of the block.
							int indexWrapped = (columnEnd+1) + rowWrapped*receiversPerRow;

							holder[i]        = indexWrapped + 1000;

							ix++;

						}

						if(bt) continue;

                    	}
            		}
            		catch (Exception e) {
                		throw e;
            		}


					// Otherwise take a receiver from the column right of the span

					int row1      = rowStart+ix;

					// Last option: the column just right of the block, stepping one row down for
					// each substitute.
					int index1    = columnEnd+1;

					index1        = index1 + row1*receiversPerRow;

					holder[i]     = index1 + 1000;

					ix++;

					if(!bt) holder[i] = index + 1000;

				}

				else holder[i] = index + 1000;

				if(!bt) break;

			}

			// Holds receiver IDs, not table rows; callers map them to rows through receiverIndex.
			return holder;


		} catch(Exception e) {

            ExceptionMonitor.add(e);

            // Callers that loop over the result without a null check will then fail.
            return null;

        }

	}


	//----------------   PICK FILE CREATION ---------------------//

	public void createBinaryPicks(ByteBuffer buffer, FileChannel channel) throws Exception {

		// Writes one pick record per shot/receiver pair with a positive first-break time, taking
		// shots in table order and receivers from findReceivers. Times come from the straight-line
		// source-receiver distance through the same four-layer model as createEnsemble, rather
		// than from a header offset. Needs createGeometry and setVelocityModel to have run; unlike
		// the other methods, exceptions are rethrown to the caller.
		long totalCount =0;
		// Create binary pick file


		boolean bt = isInteractive();


		try  {

			long outlierTotal  = 0;
			long traceCount    = 0;


			// Shot ID, coordinates and receiver column indexes are looked up by name for each shot
			// row.
			for(int i = 0; i < shotTable.row_count();i++) {

				// Retrieve the shot ID, X coordinate and Y coordinate

				int sIDCoord    = shotTable.column_indexOfColumn(strings[42]);
				int sXCoord     = shotTable.column_indexOfColumn(strings[35]);
				int sYCoord     = shotTable.column_indexOfColumn(strings[28]);

				int rXCoord     = receiverTable.column_indexOfColumn(strings[35]);
				int rYCoord     = receiverTable.column_indexOfColumn(strings[28]);
				int sID         = shotTable.getInt(i, sIDCoord);

				double sX       = shotTable.getDouble(i,sXCoord);
				double sY       = shotTable.getDouble(i,sYCoord);

				// Find valid receivers for the shot

				int[] receivers = findReceivers(sID);

				if(!bt) return;

				// Each receiver ID is mapped back to its table row to read its coordinates.
				for(int h: receivers) {


					// Compute the first break arrivals, populate

					int rRow     = receiverIndex.get(h);


					double rX    = receiverTable.getDouble(rRow,rXCoord);
					double rY    = receiverTable.getDouble(rRow,rYCoord);

					// First refraction arrivals

					double distance = Math.sqrt((sX-rX)*(sX-rX)+(sY-rY)*(sY-rY));

					// Distance in metres over velocity in metres per second, times 1000, gives
					// milliseconds; e.g. 3000 m at 3000 m/s is 1000 ms.
					double arrival1 = 1000.0*distance/(velocity1);

					// Second refraction arrivals: 1 layer
					// 300 m * 1000 m/km * sqrt(v2^2-v1^2)/(v1 * v2)

					double delay2   = 1000.0*layerDepth1*Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);

					double arrival2 = 1000.0*distance/(velocity2) + 2*delay2;

					// Third refraction arrivals: 2 layers
					// (300 m * 1000 m/km * sqrt(v3^2 - v1^2)) / (v1 *v3) + (300 m * 1000 m/km * sqrt(v3^2 - v2^2))

					double delay3   = 1000.0*layerDepth1*Math.sqrt(velocity3*velocity3 - velocity1*velocity1)/(velocity3*velocity1) + 1000.0*layerDepth2*Math.sqrt(velocity3*velocity3 - velocity2*velocity2)/(velocity3*velocity2);

					double arrival3 = 1000.0*distance/(velocity3) + 2*delay3;

					// Fourth refraction arrivals:
					// (300 m * 1000 m/km * sqrt(v4^2 - v1^2)) / (v1 *v4) + (300 m * 1000 m/km * sqrt(v4^2 - v2^2)) / (v2 * v4) + (300 m/1000 m/k * sqrt (v4^2 - v3^2)) / (v4 * v3)

					double delay4   = 1000.0*layerDepth1*Math.sqrt(velocity4*velocity4 - velocity1*velocity1)/(velocity4*velocity1) + 1000.0*layerDepth2*Math.sqrt(velocity4*velocity4 - velocity2*velocity2)/(velocity4*velocity2) +  1000.0*layerDepth3*Math.sqrt(velocity4*velocity4 - velocity3*velocity3)/(velocity4*velocity3);

					double arrival4 = 1000.0*distance/(velocity4) + 2.0*delay4;

					// Compute smallest traveltime

					double t1    = Math.min(arrival2,arrival1);
					double t2    = Math.min(arrival4,arrival3);
					double t3    = Math.min(t1,t2);

					// Zero times, such as a receiver at the shot position with a zero result, are
					// not written.
					if(t3 > 0.0) {

						// Write the pick information to buffer

						try
						{
							// Each record is 12 bytes: two ints and a float in the buffer's byte
							// order, so the buffer needs at least 12 bytes free.
							buffer.putInt(sID);             // Write shot ID
							buffer.putInt(h);               // Write receiver ID
							buffer.putFloat((float)t3);     // Write first-break time
							// Picks later than 1200 ms are counted and the total is printed at the
							// end.
							if(t3 > 1200) outlierTotal++;    // Update outlier counter


							traceCount++;                   // Record written trace

							// Large file console output: 5 Million traces

							if(traceCount > 5000000)
							{

								// Progress is printed in steps of five million, and the running
								// counter is reduced rather than reset so any excess carries into
								// the next step.
								totalCount = totalCount + 5000000;
								System.out.println(strings[25] + totalCount);

								traceCount = traceCount - 5000000;
							}

						}
						catch (Exception e1) {

                            throw e1;


						}

						// Write buffer to channel

						buffer.flip();

						// The buffer is flipped, written and cleared per record, so it never holds
						// more than one record between writes.
						channel.write(buffer);

						buffer.clear();


					}
				if(!bt) {
					ExceptionMonitor.setFlags(new String[5]);
					break;
				}

				}
			if(!bt) break;

			}


			// Display outlier count

			System.out.println(strings[27] + outlierTotal);
		}

		catch (Exception e)  {
			// Rethrown unchanged, so the caller sees the failure and the channel may hold only
			// part of the picks.
			throw e;
		}

	}


	//-----------  GET/SET  -------------------//


	public void setVelocityModel(ParameterTree parms)  {

		// Loads the model read by createEnsemble and createBinaryPicks; a missing parameter takes
		// its DEFAULT_ value, and a failure is recorded while the fields already read keep their
		// new values.
		try  {

			layerDepth1             = parms.double_get(strings[16], DEFAULT_LAYER_DEPTH_1);  // Layer 1 depth parameter
			layerDepth2             = parms.double_get(strings[15], DEFAULT_LAYER_DEPTH_2);  // Layer 2 depth parameter
			layerDepth3             = parms.double_get(strings[1], DEFAULT_LAYER_DEPTH_3);   // Layer 3 depth parameter

			velocity1               = parms.double_get(strings[7], DEFAULT_VELOCITY_1);      // Velocity layer 1
			velocity2               = parms.double_get(strings[30], DEFAULT_VELOCITY_2);     // Velocity layer 2
			velocity3               = parms.double_get(strings[2], DEFAULT_VELOCITY_3);      // Velocity layer 3
			velocity4               = parms.double_get(strings[41], DEFAULT_VELOCITY_4);     // Velocity layer 4
		}
		catch ( Exception e)  {ExceptionMonitor.add(e);}
	}

	public int shotCount() {
		return shotCount;
	}
	public Table_Abstract getShotTable () {
		return shotTable;
	}
	public Table_Abstract getReceiverTable() {
		return receiverTable;
	}
	/**
	 * Static, so the mode applies to every instance at once.
	 */
	public static void setBatchMode(boolean b)  {
		BATCH_MODE = b;
	}
	public static boolean isBatchMode()  { return BATCH_MODE; }
	/**
	 * Interactive is simply the negation of the batch flag.
	 */
	public static boolean isInteractive()  { return !isBatchMode(); }



	//----------------------       STRINGS       --------------------------//

	private static final String[] strings;

	// Decodes the string table when the class is loaded
	static {
		// 52 slots cover the highest index the methods use, 51.
		String[] decoded   = new String[52];
		int count          = 0;
		String source      = "";
		int sourceLength   = ""
				.length();
		// Sets the batch flag to false at class load, so isInteractive returns true until
		// setBatchMode is called.
		setBatchMode(false);
		char chunkLength   = '\t';
		int position       = -1;
		chunks: while (true) {
			if (sourceLength == 0) { strings = decoded; break chunks; }
			// The first source is processed with key 69; a second pass, set below, uses key 15.
			int key        = 69;
			position++;
			String chunk   = source.substring(position, position + chunkLength);
			int pass       = -1;
			while (true) {
				int mode       = pass;
				char[] chars   = chunk.toCharArray();
				int charCount  = chars.length;
				int index      = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									// Each chunk is preceded by one char giving its length, read
									// here to find the next chunk.
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								break chunks;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue chunks;
								}
								source       = "";
								sourceLength = ""
										.length();
								chunkLength  = '\u0013';
								position     = -1;
								break;
						}
						// Starts the second source with the new key; mode 0 then ends the loop
						// once that source is used up.
						key   = 15;
						position++;
						chunk = source.substring(position, position + chunkLength);
						pass  = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 91;
							break;
						case 1:
							mask = 101;
							break;
						case 2:
							mask = 114;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 77;
							break;
						case 5:
							mask = 6;
							break;
						default:
							mask = 72;
							break;
					}
					// Each char is XORed with key ^ mask, where the mask repeats over seven values
					// by position within the chunk.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
