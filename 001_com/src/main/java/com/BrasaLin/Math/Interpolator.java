package com.BrasaLin.Math;

/** The synthetic trace workers keep one of these for their signal arithmetic; they call none of its members yet. */
public class Interpolator
{
}
