/*
 * Builds synthetic traces by sampling a wavefield that is stepped through time on a 3-D velocity
 * grid. The migrate method first copies each gather trace into two output traces with copied
 * headers. It then sizes the grid around the last accepted source position and fills it from the
 * shared ray tracer's velocities. Finally, it steps the kernel chosen by kernelType once per
 * sample and records one grid sample per step into every odd-indexed output trace. The ensembles
 * and grid are fields, so their contents after migrate returns can be read through the getters.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.RayTracer;
import com.BrasaLin.Refraction.RefractionSession2;

public class WaveEquationMigration
	{
	protected Ensemble auxEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();
	protected Ensemble gatherEnsemble = new Ensemble();
	protected ImagingGrid grid = new ImagingGrid();
	public LinearRayKernel constantKernel = new LinearRayKernel();
	public WavefieldSampler linearKernel = new WavefieldSampler();
	public ConstantRayKernel cubicKernel = new ConstantRayKernel();
	public double maxTime = 1000;
	public double windowLength = 300;
	public double gridSpacing = 50;
	public double resampleInterval = 0.25;
	/**
	 * Padding is applied on every side, both horizontally and below the shallowest elevation.
	 */
	public int padding = 10;	// number of grid nodes used as padding
	/**
	 * Values 0 to 3 select a kernel in migrate. Any other value initializes and steps no kernel,
	 * but the grid is still sampled each time step.
	 */
	public int kernelType = 0;

	private static final String[] strings;

	// decodes the string table
	static
		{
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\b';
		int offset = -1;
		int key = 58;
		boolean lastBlock = false;
		while (true)
			{
			if (packedLength == 0) break;
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++)
				{
				int mask;
				switch (idx % 7)
					{
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 53;
						break;
					case 2:
						mask = 9;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 101;
						break;
					default:
						mask = 96;
						break;
					}
				chars[idx] = (char)(chars[idx] ^ (key ^ mask));
				}
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength)
				{
				chunkLength = packed.charAt(offset);
				continue;
				}
			if (lastBlock) break;
			// the remaining entries come from a second block with its own key
			packed = "";
			packedLength = "".length();
			chunkLength = '\t';
			offset = -1;
			key = 118;
			lastBlock = true;
			}
		strings = decoded;
		}

	public Ensemble getAuxEnsemble() {return auxEnsemble;}
	
	public Ensemble getOutputEnsemble() {return outputEnsemble;}
	
	public Ensemble getGatherEnsemble() {return gatherEnsemble;}
	
	public ImagingGrid getGrid() {return grid;}
	
	/**
	 * All outputs are written to the fields. Any exception is passed to ExceptionMonitor and stops
	 * the run where it fails, which can leave the output traces and grid partly written.
	 */
	public void migrate()
		{
		try
			{
			int k;
			float aSamples[] = new float[2];
			float aa[] = new float[2];
			float az[][][];
			double dx, dy, dz, az0, ax0, ay0;
			double ratio, min, max;
			float depth;
			// The output ensemble is emptied before traces are appended, so output indices start
			// at zero and come in pairs.
			gatherEnsemble.sortDouble(0, strings[18], strings[9]);
			outputEnsemble.clearTraces(false);
			int positionKey = outputEnsemble.dictionary().addEntry(strings[7],strings[10],DataType.Double);
			int gatherXKey1 = gatherEnsemble.dictionary().addEntry(strings[18],strings[1],DataType.Double);
			int traceTime1X = outputEnsemble.dictionary().addEntry(strings[18],strings[1],DataType.Double);
			int alongLineX1 = gatherEnsemble.dictionary().addEntry(strings[5],strings[6],DataType.Double);
			int gatherXKey2 = outputEnsemble.dictionary().addEntry(strings[3],strings[8],DataType.Double);
			int gatherYKey1 = gatherEnsemble.dictionary().addEntry(strings[3],strings[0],DataType.Double);
			int gatherYKey2 = outputEnsemble.dictionary().addEntry(strings[3],strings[11],DataType.Double);
			int gatherZKey1 = gatherEnsemble.dictionary().addEntry(strings[3],strings[17],DataType.Double);
			int gatherZKey2 = outputEnsemble.dictionary().addEntry(strings[3],strings[15],DataType.Double);
			int recXKey1 = gatherEnsemble.dictionary().addEntry(strings[4],strings[8],DataType.Double);
			int recXKey2 = outputEnsemble.dictionary().addEntry(strings[13],strings[8],DataType.Double);
			int recYKey1 = gatherEnsemble.dictionary().addEntry(strings[13],strings[11],DataType.Double);
			int recYKey2 = outputEnsemble.dictionary().addEntry(strings[13],strings[11],DataType.Double);
			int recZKey1 = gatherEnsemble.dictionary().addEntry(strings[13],strings[15],DataType.Double);
			int recZKey2 = outputEnsemble.dictionary().addEntry(strings[13],strings[15],DataType.Double);
					
			double posWithinEnsemble = 0.0;
			double deltaPos = 0.15;
			
			max = -Double.MAX_VALUE;
			min = Double.MAX_VALUE;
			// These defaults are used only if no gather trace sets them. After the loop they hold
			// the last values written, not a per-trace value.
			double sourceX = 0.0, sourceY = 0.0, sourceZ = 0.0;
			float sampleInterval = 4.0f;
			int sampleCount = 20;

			for (int i=0; i < gatherEnsemble.traceCount(); i++) // step through gather positions
				{
				EnsembleTrace t = gatherEnsemble.trace(i);
				// The buffer is reallocated only when the trace length changes.
				if (aa.length != t.data().length()) aa = new float[t.data().length()];
				t.data().copyToArray(aa);
				
				sampleInterval = t.data().getSampleInterval();
				// For example, 300 / 4 = 75, plus 0.5 gives 75.5, which truncates to 75 samples.
				sampleCount = (int)(0.5 + windowLength / sampleInterval);
				if (aSamples.length != sampleCount) aSamples = new float[sampleCount];
				// The buffer is zeroed and then filled, so shorter traces end in zeros and longer
				// ones are cut to sampleCount.
				for (k=0; k < aSamples.length; k++) aSamples[k] = 0;
				for (k=0; k < Math.min(sampleCount, aa.length); k++) aSamples[k] = aa[k];
						
				double shotTime = t.header().getDouble(gatherXKey1);
				// Only traces whose value under gatherXKey1 is below maxTime add outputs. They
				// also update the source position and the elevation range.
				if (shotTime < maxTime)
					for (int index=0; index <= 1; index++) // two output traces per gather position
						{
						// The even-indexed trace of each pair sits at i - 0.15 and the odd-indexed
						// one at i + 0.15. Only the odd ones are overwritten in the time loop.
						posWithinEnsemble = i-deltaPos;
						if (index == 1) posWithinEnsemble = i + deltaPos;
					
						EnsembleTrace out = outputEnsemble.addTrace();
						out.data().setSampleInterval(sampleInterval);
						
						out.data().insertArray(aSamples, sampleCount);
						sourceX = t.header().getDouble(alongLineX1);
						sourceY = t.header().getDouble(gatherYKey1);
						sourceZ = t.header().getDouble(gatherZKey1);
						// The range covers both the gatherZKey1 and recZKey1 values over the
						// accepted traces, and it sets the grid's vertical extent.
						min = Math.min(min, t.header().getDouble(gatherZKey1));
						min = Math.min(min, t.header().getDouble(recZKey1));
						max = Math.max(max, t.header().getDouble(gatherZKey1));
						max = Math.max(max, t.header().getDouble(recZKey1));
					
						out.header().putDouble(positionKey, posWithinEnsemble);
						out.header().putDouble(gatherXKey2, t.header().getDouble(alongLineX1));
						out.header().putDouble(gatherYKey2, t.header().getDouble(gatherYKey1));
						out.header().putDouble(gatherZKey2, t.header().getDouble(gatherZKey1));
						out.header().putDouble(recXKey2, t.header().getDouble(recXKey1));
						out.header().putDouble(recYKey2, t.header().getDouble(recYKey1));
						out.header().putDouble(recZKey2, t.header().getDouble(recZKey1));
						out.header().putDouble(traceTime1X, t.header().getDouble(gatherXKey1));
						}
				}
			
			ratio = maxTime / gridSpacing;
			int iRatio = padding + (int)ratio;
			// With the defaults, 1000 / 50 = 20, plus padding 10 gives 30, so the grid is 1 + 2 *
			// 30 = 61 nodes along each horizontal axis.
			int nNx = 1 + 2 * iRatio;

			RayTracer rt = RefractionSession2.getInstance().getRayTracer();
			float xx[] = rt.getDepths();
			depth = xx[xx.length-1];
			// The bottom is the last entry of the ray tracer's depths below min, plus padding
			// nodes. For example, with min 100, max 300, depth 2000, spacing 50 and padding 10,
			// az0 = -2400, ratio = 54 and nNz = 64.
			az0 = min - depth;
			az0 = az0 - padding * gridSpacing;
			ratio = (max - az0) / gridSpacing;
			int nNz = padding + (int)ratio;

			System.out.format(strings[2], min, max, az0, depth, nNz);

			// This places the last source x and y at node iRatio, which is the centre of the nNx
			// nodes.
			ax0 = sourceX - iRatio * gridSpacing;
			ay0 = sourceY - iRatio * gridSpacing;
			grid.setNodeCounts(nNx, nNx, nNz);
			grid.setAngle(0.0);
			grid.setSpacing(gridSpacing);
			grid.setOrigin(ax0, ay0, az0);
			az = grid.getArray(strings[12]);

			// fill the grid with 1000 / velocity at every node
			for (int ix=0; ix < nNx; ix++)
				{
				for (int iy=0; iy < nNx; iy++)
					{
					for (int iz=0; iz < nNz; iz++)
						{
						dx = ax0 + ix * gridSpacing;
						dy = ay0 + iy * gridSpacing;
						dz = az0 + iz * gridSpacing;
	
						// The ray tracer is evaluated at each node's coordinates, and its velocity
						// field is read back. dx is reused to hold that velocity.
						rt.evaluate(dx, dy, dz, true, true);
						dx = rt.velocity;
	
						az[ix][iy][iz] = (float)(1000.0 / dx);
						}
					}
				}

			// The public field is overwritten, so later calls start from the adjusted value. When
			// it is finer than the sample interval, it is rounded so it divides that interval
			// evenly. For example, 4 / 0.3 = 13.3, plus 0.5 truncates to 13, and 4 / 13 gives
			// about 0.3077.
			if (resampleInterval >= sampleInterval) resampleInterval = sampleInterval;
			else
				{
				iRatio = (int)(0.5 + sampleInterval / resampleInterval);
				resampleInterval = sampleInterval / iRatio;
				}
	
			if (kernelType == 0)
			{constantKernel.initialize(grid, sourceX, sourceY, sourceZ, resampleInterval);
			constantKernel.setBoundary(grid, padding, 0.5);}

			if (kernelType == 1)
			{linearKernel.initialize(grid, sourceX, sourceY, sourceZ, resampleInterval);
			linearKernel.setBoundary(grid, padding, 0.5);}
		
			if (kernelType == 2)
			{cubicKernel.initialize(grid, sourceX, sourceY, sourceZ, resampleInterval);
			// Types 2 and 3 share cubicKernel and its 0.006 boundary factor. They differ only in
			// the last argument passed to step.
			cubicKernel.setBoundary(grid, padding, 0.006);}

			if (kernelType == 3)
			{cubicKernel.initialize(grid, sourceX, sourceY, sourceZ, resampleInterval);
			cubicKernel.setBoundary(grid, padding, 0.006);}

			for (int time=0; time < sampleCount; time++)
				{
				System.out.println(String.format(strings[16],
											  time, sampleCount, sampleInterval, resampleInterval));

				for (int index=1; index < outputEnsemble.traceCount(); index += 2)
					{
					EnsembleTrace t = outputEnsemble.trace(index);

					sourceX = t.header().getDouble(recXKey2);
					sourceY = t.header().getDouble(recYKey2);
					sourceZ = t.header().getDouble(recZKey2);

					// locate must come before sample, because sample reads at the position that
					// locate set.
					grid.locate(sourceX, sourceY, sourceZ, true);

					// The whole trace is read back so that samples from earlier time steps are
					// kept, and only index time is replaced.
					t.data().copyToArray(aSamples);
					// store the grid value at this position as the sample for the current time step
					aSamples[time] = grid.sample(strings[14]);
					t.data().insertArray(aSamples, aSamples.length);
					}
			
				// The kernel is advanced after sampling, so time step 0 records the grid before
				// any step has run.
				if (kernelType == 0) constantKernel.step(grid, sampleInterval);
				if (kernelType == 1) linearKernel.step(grid, sampleInterval);
				if (kernelType == 2) cubicKernel.step(grid, sampleInterval, 0);
				if (kernelType == 3) cubicKernel.step(grid, sampleInterval, 1);
				}
			} catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
		}
	}
