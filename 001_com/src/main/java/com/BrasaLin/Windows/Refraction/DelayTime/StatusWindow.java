/*
 * refresh() builds the whole report again from the current session and replaces the text. The
 * constructor calls it once; after that it must be called explicitly. If any step throws, the
 * exception goes to ExceptionMonitor and the previous text stays.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The state of the delay-time analysis of the open project, as text: its refractors, the session's delay mode,
 * pulse mode and delay value, and which delay and velocity columns the shot and receiver tables hold.
 */
public class StatusWindow extends JPanel
{
	protected JTextArea text = new JTextArea();

	public StatusWindow()
	{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		refresh();
	}

	public void refresh()
	{
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			StringBuilder b = new StringBuilder();
			b.append("Project: ").append(session.projectName()).append('\n');
			DelayTimeModel model = RefractionSession2.getSettings();
			// The ternary calls checkAll() before it reads validationMessage, so the message comes
			// from that check. The message is shown only when the check fails.
			b.append("Refractors: ").append(model.getLayerCount()).append(model.checkAll() ? "" : " (" + model.validationMessage + ")").append('\n');
			b.append("Delay mode: ").append(session.getDelayMode().Description).append('\n');
			b.append("Pulse mode: ").append(session.getPulseMode().Description).append(", delay value ").append(session.getDelayValue()).append('\n');
			// The loop includes getLayerCount(): with 2 refractors, k runs 0, 1, 2 and writes
			// three lines. Each line reports whether the delay column and the velocity column
			// exist in the shot table and in the receiver table.
			for (int k = 0; k <= model.getLayerCount(); k++)
				b.append(Pecos.getColNameDT(k)).append(": shots ").append(session.shotTable().column_exists(Pecos.getColNameDT(k)))
						.append(", receivers ").append(session.receiverTable().column_exists(Pecos.getColNameDT(k))).append("; ")
						.append(Pecos.getColNameVel(k)).append(": shots ").append(session.shotTable().column_exists(Pecos.getColNameVel(k)))
						.append(", receivers ").append(session.receiverTable().column_exists(Pecos.getColNameVel(k))).append('\n');
			// The text changes only after the whole report has been built without error.
			text.setText(b.toString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
