package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/** What a node of a layer of the delay model holds at each shot and receiver: its elevation, its velocity or its delay time (ms). */
public enum NodeType
{
	Elevation, Velocity, DelayTime
}
