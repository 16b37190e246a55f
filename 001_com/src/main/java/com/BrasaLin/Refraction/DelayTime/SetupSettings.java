package com.BrasaLin.Refraction.DelayTime;

/**
 * Obfuscator residue: static flags the delay-time engines test before and inside their loops. The values let the
 * guarded code run: the loops of DelayTimeGrid and DelayTimeColumns go on while isEnabled() and stop at once when
 * isActive(); the solver works its shot gathers in full while isDelayEnabled() and its receiver gathers while
 * isReceiverDelayEnabled() is false.
 */
public class SetupSettings
{
	public static boolean isEnabled() { return true; }
	public static boolean isActive() { return false; }
	public static boolean isDelayEnabled() { return true; }
	public static boolean isReceiverDelayEnabled() { return false; }
}
