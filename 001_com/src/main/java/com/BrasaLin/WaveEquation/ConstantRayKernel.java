package com.BrasaLin.WaveEquation;

/** The propagator of the migration's kernels 2 and 3: each step with the second-order (mode 0) or fourth-order (mode 1) Laplacian. */
public class ConstantRayKernel extends LinearRayKernel
{
	@Override
	public void step(ImagingGrid grid, double interval, int mode)
	{
		super.step(grid, interval, mode == 1 ? 4 : 2);
	}
}
