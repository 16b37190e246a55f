package com.BrasaLin.Windows.Java2D.Ensemble;

/** How an ensemble view spaces its traces: evenly, or at the value of a trace header (e.g. the offset). */
public enum SpacingMode
{
	UniformSpacing, TraceHeader
}
