package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Chooses the shot (or, by coordinates, the receiver) whose gather is picked, from the view menu: by the station
 * nearest to coordinates (Coords), by its value in a column of the table (FFID, CombinedLinePoint) or by its values
 * in two columns (FFIDPointNumber, LinePoint); the columns are chosen among the table's. The station found (its
 * ID, the table's first column) is sent to the open views; with broadcast off a new shot or receiver view is opened
 * for it first.
 */
public class SelectionPickDialog extends JDialog implements ActionListener
{
	public enum PickMode
	{
		Coords, FFID, FFIDPointNumber, CombinedLinePoint, LinePoint
	}

	protected boolean broadcast;
	protected PickMode mode;
	protected boolean shots;
	protected Table_Abstract table;

	protected JComboBox<String> firstColumn = new JComboBox<String>(), secondColumn = new JComboBox<String>();
	protected JTextField firstField = new JTextField("", 10), secondField = new JTextField("", 10);
	protected JButton okButton = new JButton("OK"), cancelButton = new JButton("Cancel");

	public boolean accepted = false;
	public int selectedId = -1;

	public SelectionPickDialog(boolean broadcast, PickMode mode, boolean shots)
	{
		this.broadcast = broadcast;
		this.mode = mode;
		this.shots = shots;
		try
		{
			RefractionSession2 session = RefractionSession2.getInstance();
			table = shots ? session.shotTable() : session.receiverTable();
			for (String name : table.column_listOfNames())
			{
				firstColumn.addItem(name);
				secondColumn.addItem(name);
			}
			GridLayoutWidget grid = new GridLayoutWidget(3, null);
			if (mode == PickMode.Coords)
			{
				grid.addSimple(0, new JLabel(Tools_Ensemble.X), firstField);
				grid.addSimple(1, new JLabel(Tools_Ensemble.Y), secondField);
			}
			else
			{
				grid.addSimple(0, firstColumn, firstField);
				if (mode == PickMode.FFIDPointNumber || mode == PickMode.LinePoint)
					grid.addSimple(1, secondColumn, secondField);
			}
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(grid, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setTitle(mode.toString());
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		accepted = false;
		setVisible(true);
	}

	/** The row of the station the fields name; -1 when none does. */
	protected int find() throws Exception
	{
		double a = Tools_Widget.extractDouble(firstField, 0.0, -1.0e12, 1.0e12);
		double b = Tools_Widget.extractDouble(secondField, 0.0, -1.0e12, 1.0e12);
		if (mode == PickMode.Coords)
		{
			int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y), best = -1;
			double bestDistance = Double.MAX_VALUE;
			for (int row = 0; row < table.row_count(); row++)
			{
				double d = Math.hypot(table.getDouble(row, x) - a, table.getDouble(row, y) - b);
				if (d < bestDistance)
				{
					bestDistance = d;
					best = row;
				}
			}
			return best;
		}
		boolean two = mode == PickMode.FFIDPointNumber || mode == PickMode.LinePoint;
		int first = firstColumn.getSelectedIndex(), second = secondColumn.getSelectedIndex();
		for (int row = 0; first >= 0 && row < table.row_count(); row++)
			if (table.getDouble(row, first) == a && (!two || (second >= 0 && table.getDouble(row, second) == b)))
				return row;
		return -1;
	}

	/** Sends the station the fields name to the views (opening one first when not broadcasting). */
	public boolean apply() throws Exception
	{
		int row = find();
		if (row < 0)
			return false;
		selectedId = table.getInt(row, 0);
		if (!broadcast && SharedApplicationData.singleton().getComponentManager() != null)
			SharedApplicationData.singleton().getComponentManager().showComponent(
					(shots ? ShotComponent.class : ReceiverComponent.class).getName(), null, null, false);
		if (shots)
			Messenger.broadcastShotSelected(this, selectedId);
		else
			Messenger.broadcastReceiverSelected(this, selectedId);
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				if (!apply())
				{
					JOptionPane.showMessageDialog(this, "No station matches.", getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				accepted = true;
			}
			setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
