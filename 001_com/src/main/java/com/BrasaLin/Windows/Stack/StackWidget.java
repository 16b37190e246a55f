package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Stack.SeismicLineStack;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Chooses one of the project's profile lines (the session's line stack), or makes new ones with the forward
 * model along the line of the project's receivers (first to last). The listener hears when the choice changes.
 * The static flags are guards the forward model and the shot export read: batch runs go on, no stop is asked,
 * one run is made at a time.
 */
public class StackWidget extends LinearLayoutWidget implements ActionListener
{
	protected GenericObjectListener events = new GenericObjectListener();
	protected JComboBox<String> profileBox = new JComboBox<String>();
	protected JButton newButton;
	protected boolean singleMode;
	protected int traceCount;
	protected boolean filling;

	public static boolean isBatchMode() { return true; }
	public static boolean isStopRequested() { return false; }
	public static boolean isSingleRunOnly() { return true; }

	public StackWidget(boolean singleMode, GenericObjectListener.Listener listener, int traceCount)
	{
		super(Direction.Vertical, 3, null);
		this.singleMode = singleMode;
		this.traceCount = traceCount;
		try
		{
			events.addListener(listener);
			addComponent(profileBox, 0);
			profileBox.addActionListener(this);
			newButton = createButton("New profile", this, 0);
			addStretch(10);
			reload();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the profiles of the line stack anew, keeping the one chosen when it is still there. */
	public void reload()
	{
		Object chosen = profileBox.getSelectedItem();
		filling = true;
		try
		{
			profileBox.removeAllItems();
			for (String name : RefractionSession2.getInstance().lineStack().getNames())
				profileBox.addItem(name);
			if (chosen != null)
				profileBox.setSelectedItem(chosen);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		filling = false;
	}

	/** The profile chosen; null when there is none. */
	public SeismicProfile getProfile()
	{
		SeismicLineStack stack = RefractionSession2.getInstance().lineStack();
		int index = profileBox.getSelectedIndex();
		return index < 0 || index >= stack.getCount() ? null : stack.getEntry(index);
	}

	/** Runs the forward model from the first to the last receiver and chooses the profile it made. */
	protected void createProfile() throws Exception
	{
		Table_Abstract receivers = RefractionSession2.getInstance().receiverTable();
		if (receivers.row_count() < 2)
			return;
		int x = receivers.column_indexOfColumn(Tools_Ensemble.X), y = receivers.column_indexOfColumn(Tools_Ensemble.Y);
		int last = receivers.row_count() - 1;
		ForwardModelDialog dialog = new ForwardModelDialog(receivers.getDouble(0, x), receivers.getDouble(0, y),
				receivers.getDouble(last, x), receivers.getDouble(last, y), singleMode, 0.0, traceCount);
		reload();
		if (dialog.result != null)
			profileBox.setSelectedIndex(profileBox.getItemCount() - 1);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == newButton)
				createProfile();
			else if (e.getSource() == profileBox && !filling)
				events.broadcast(this, getProfile());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
