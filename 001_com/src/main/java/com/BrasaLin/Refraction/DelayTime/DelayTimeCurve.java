package com.BrasaLin.Refraction.DelayTime;

/**
 * A flat-layered velocity model under one station: layer i (from 0, the top) has velocities[i] and thicknesses[i];
 * refractorCount refractors lie below the top layer, refractor k at the base of layer k - 1 with velocities[k].
 * delayTime(k) is the station's delay (ms) for a head wave along refractor k: the sum over the layers above it of
 * thickness * sqrt(1/v_i^2 - 1/v_k^2). Thicknesses in the units of the velocities per second.
 */
public class DelayTimeCurve
{
	public int refractorCount = 1;
	public double[] velocities = new double[10];
	public double[] thicknesses = new double[10];

	/** The delay (ms) of refractor k (1..refractorCount); 0 for k below 1 or a layer without a faster refractor. */
	public double delayTime(int k)
	{
		double delay = 0.0;
		for (int i = 0; i < k && i < thicknesses.length; i++)
		{
			double vi = velocities[i], vk = velocities[k];
			if (vi <= 0.0 || vk <= vi)
				continue;
			delay += thicknesses[i] * Math.sqrt(1.0 / (vi * vi) - 1.0 / (vk * vk));
		}
		return 1000.0 * delay;
	}
}
