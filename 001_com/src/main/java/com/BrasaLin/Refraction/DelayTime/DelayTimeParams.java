package com.BrasaLin.Refraction.DelayTime;

/** The delay-time wizard's settings under the name its data and refractor pages use: they are DelayTimeSettings. */
public class DelayTimeParams extends DelayTimeSettings
{
}
