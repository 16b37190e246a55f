package com.SoldeBex.Data.Seismic;

/**
 * An interpolator of the samples of a trace (CubicTraceInterpolator is one). Its holders call it through the
 * implementing class: the type itself declares nothing.
 */
public interface ITraceInterpolator
{
}
