package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.AVO.AvoProject;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A window panel that runs a list of actions with their progress shown (a progress panel on an action worker),
 * for the component manager. load starts the actions of the manager given, or of the window's mode: those of the
 * AVO project (Refraction) or of the open session (Session).
 */
public class RefractionWindow extends JPanel implements ActionListener
{
	public enum RefractionWindowMode { Refraction, Session }

	public RefractionWindowMode mode = RefractionWindowMode.Session;
	protected ActionWorker worker;
	protected ProgressPanel progressPanel;
	protected Timer timer = new Timer(500, this);

	public RefractionWindow()
	{
		super(new BorderLayout());
	}

	/** Starts the actions of the manager (null: of the window's mode). */
	public void load(ActionManager manager)
	{
		try
		{
			if (manager == null)
				manager = mode == RefractionWindowMode.Refraction ? AvoProject.getInstance().getActionManager()
						: RefractionSession2.getInstance().getActionManager();
			worker = new ActionWorker();
			worker.setActionManager(manager);
			removeAll();
			progressPanel = new ProgressPanel(worker);
			add(progressPanel, BorderLayout.CENTER);
			revalidate();
			worker.startWork();
			timer.start();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ActionWorker getWorker()
	{
		return worker;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (progressPanel != null)
			progressPanel.refresh();
		if (worker != null && worker.isFinished())
			timer.stop();
	}
}
