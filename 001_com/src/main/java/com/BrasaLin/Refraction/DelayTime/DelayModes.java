package com.BrasaLin.Refraction.DelayTime;

/**
 * How the delay of a shot is taken (the session's delay mode): the software chooses between the shot's solved delay
 * and its uphole time, the uphole time alone, or none. indexOf / toIndex and fromIndex give the position of a mode
 * in the mode selectors of the dialogs.
 */
public class DelayModes
{
	public enum DelayMode
	{
		SoftwareDeterminesBest("Software determines best"), JustUseUpholeTime("Just use uphole time"), None("None");

		public final String Description;

		DelayMode(String description)
		{
			Description = description;
		}
	}

	public static int indexOf(DelayMode mode)
	{
		return mode == null ? 0 : mode.ordinal();
	}

	public static int toIndex(DelayMode mode)
	{
		return indexOf(mode);
	}

	/** The mode at that position; out of range, the first. */
	public static DelayMode fromIndex(int index)
	{
		DelayMode[] modes = DelayMode.values();
		return index >= 0 && index < modes.length ? modes[index] : modes[0];
	}
}
