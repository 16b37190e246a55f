package com.BrasaLin.Math.Filter;

/** A trapezoid band-pass: zero below lowStop, rising to one at lowPass, one to highPass, zero from highStop (Hz). */
public class BandpassDesigner
{
	protected float lowStop = 5.0f, lowPass = 10.0f, highPass = 35.0f, highStop = 45.0f;

	public void setCorners(float lowStop, float lowPass, float highPass, float highStop)
	{
		this.lowStop = lowStop;
		this.lowPass = lowPass;
		this.highPass = highPass;
		this.highStop = highStop;
	}

	/** The gain of the band-pass at frequency f (Hz). */
	public double response(double f)
	{
		if (f <= lowStop || f >= highStop)
			return 0.0;
		if (f < lowPass)
			return (f - lowStop) / Math.max(1e-6, lowPass - lowStop);
		if (f > highPass)
			return (highStop - f) / Math.max(1e-6, highStop - highPass);
		return 1.0;
	}
}
