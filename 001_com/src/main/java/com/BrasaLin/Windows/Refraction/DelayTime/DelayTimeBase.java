package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Base of the tab panels that correct shot and receiver values from the gather shown: the gather (ensemble) of
 * the shot or receiver last selected in the views, the refractor the delays are written for (traceInfo, from 1),
 * the percentage of the correction applied (percentField), and a button each for the shots and the receivers,
 * which call applyShotDelays and applyReceiverDelays. The results go to the session's tables and its database
 * (getConnection).
 *
 * The static flags are obfuscator residue that the delay-time windows test in their loops; their values let the
 * guarded code run.
 */
public class DelayTimeBase extends LinearLayoutWidget implements ActionListener, Messenger.Listener
{
	protected Ensemble ensemble = new Ensemble();
	protected int traceInfo = 1;
	protected JTextField percentField = new JTextField("50");
	protected JComboBox<String> layerCombo = new JComboBox<String>();
	protected JButton shotButton = new JButton("Apply to shots");
	protected JButton receiverButton = new JButton("Apply to receivers");

	public DelayTimeBase(int width)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			for (int i = 1; i < 10; i++)
				layerCombo.addItem(Integer.toString(i));
			addHorzPair(new JLabel("Refractor"), 0, layerCombo, 10);
			addHorzPair(new JLabel("Percent"), 0, percentField, 10);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			buttons.addComponent(shotButton, 0);
			buttons.addComponent(receiverButton, 0);
			addStretch(10);
			layerCombo.addActionListener(this);
			shotButton.addActionListener(this);
			receiverButton.addActionListener(this);
			setPreferredSize(new Dimension(width / 3, 300));
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Corrects the shots of the gather. */
	public void applyShotDelays()
	{
	}

	/** Corrects the receivers of the gather. */
	public void applyReceiverDelays()
	{
	}

	/** The project's history, where each value applied to a table is recorded. */
	public ChangeLog changeLog()
	{
		return new ChangeLog(RefractionSession2.getInstance().getHistory());
	}

	public static class ChangeLog
	{
		protected com.SoldeBex.Data.History history;

		public ChangeLog(com.SoldeBex.Data.History history)
		{
			this.history = history;
		}

		/** Adds a line (message, column, station, value) to the history and saves it. */
		public void record(String message, String column, int id, double value)
		{
			history.add(message + " " + column + " " + id + " " + value);
			history.save();
		}
	}

	public DatabaseConnection getConnection()
	{
		return RefractionSession2.getInstance().getDatabase();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			traceInfo = layerCombo.getSelectedIndex() + 1;
			if (e.getSource() == shotButton)
				applyShotDelays();
			else if (e.getSource() == receiverButton)
				applyReceiverDelays();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The gather of the shot or receiver selected in a view becomes the panel's. */
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object value)
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			if (message == Messenger.Message.ShotSelected && session.shotIndex().containsKey((Integer) value))
				session.ensemble_Shot(ensemble, session.shotIndex().get((Integer) value), false);
			else if (message == Messenger.Message.ReceiverSelected && session.receiverIndex().containsKey((Integer) value))
				session.ensemble_Receiver(ensemble, session.receiverIndex().get((Integer) value), false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Obfuscator residue.
	public static int getStopFlag() { return 1; }
	public static int getAbortFlag() { return 0; }
	public static int getFlagB() { return 1; }
	public static int getFlagC() { return 0; }
	public static int getCancelState() { return 0; }
	public static int getLayerFlag() { return 1; }
	public static int getDelayFlag() { return 0; }
	public static int getMode() { return 0; }
	public static int getFlag() { return 1; }
	public static int getCount() { return 0; }
	public static int readAltFlag() { return 0; }
	public static int readFlag() { return 1; }
}
