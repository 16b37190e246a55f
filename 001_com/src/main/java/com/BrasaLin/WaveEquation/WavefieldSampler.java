package com.BrasaLin.WaveEquation;

/** The propagator with the fourth-order Laplacian (the migration's kernel 1). */
public class WavefieldSampler extends LinearRayKernel
{
	public WavefieldSampler()
	{
		order = 4;
	}
}
