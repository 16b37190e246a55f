package guard;

import com.BrasaLin.Refraction.RefractionSession2;

/**
 * Obfuscator residue: guard values the guarded methods fetch first and test against null. None is ever null, so
 * the guarded code runs.
 */
public class ExecutionGuard
{
	public static class State
	{
		public String[] tokens()
		{
			return new String[0];
		}
	}

	public static final State state = new State();

	public static String[] state()
	{
		return state.tokens();
	}

	public static class Registry
	{
		public static RefractionSession2[] sessions()
		{
			return new RefractionSession2[] { RefractionSession2.getInstance() };
		}
	}
}
