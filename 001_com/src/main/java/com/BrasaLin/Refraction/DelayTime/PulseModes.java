package com.BrasaLin.Refraction.DelayTime;

/**
 * How the session's delay value (ms) is used for the source pulse: not at all, added to the picks, or subtracted
 * from them. indexOf and fromIndex give the position of a mode in the value dialog's selector.
 */
public class PulseModes
{
	public enum PulseMode
	{
		None("None"), Add("Add the delay value"), Subtract("Subtract the delay value");

		public final String Description;

		PulseMode(String description)
		{
			Description = description;
		}
	}

	public static int indexOf(PulseMode mode)
	{
		return mode == null ? 0 : mode.ordinal();
	}

	/** The mode at that position; out of range, the first. */
	public static PulseMode fromIndex(int index)
	{
		PulseMode[] modes = PulseMode.values();
		return index >= 0 && index < modes.length ? modes[index] : modes[0];
	}
}
