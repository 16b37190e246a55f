package com.BrasaLin.Windows;

import javax.swing.SwingUtilities;

/** Test helper: runs a body on the event thread, where Swing's components live, and passes on what it throws. */
public class OnEdt
{
	public interface Body
	{
		void run() throws Exception;
	}

	public static void run(Body body) throws Exception
	{
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				body.run();
			}
			catch (Throwable t)
			{
				thrown[0] = t;
			}
		});
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] instanceof Error)
			throw (Error) thrown[0];
	}
}
