package com.BrasaLin.Refraction;

/** The trace event a pick is put on: a peak, a trough, or the first break itself (no event). */
public enum EventType
{
	Peak, Trough, NoEvent
}
