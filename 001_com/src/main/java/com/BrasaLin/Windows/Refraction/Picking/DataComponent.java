package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The section and gather views of the picking menu: the traces whose value in a trace-table column (an integer
 * column: a shot, receiver, bin or line number) lies in a range, shown and picked as in the shot view. The menu
 * sets SharedApplicationData.v to the kind of view before it opens one.
 */
public class DataComponent extends ShotComponent
{
	protected JComboBox<String> columnCombo;
	protected JTextField fromField;
	protected JTextField toField;
	protected JButton showButton;

	public DataComponent()
	{
		super(PickPlaneEnum.Offset);
	}

	@Override
	protected JComponent createSelector() throws Exception
	{
		columnCombo = new JComboBox<String>();
		fromField = new JTextField("1", 6);
		toField = new JTextField("1", 6);
		showButton = new JButton("Show");
		ITraceTable_Wrapper data = RefractionSession2.getInstance().getDataset();
		if (data != null)
			for (String name : data.traceTable().columns("Int"))
				columnCombo.addItem(name);
		LinearLayoutWidget selector = LinearLayoutWidget.horz(3, null);
		selector.addComponent(columnCombo, 10);
		selector.addHorzPair(new JLabel("From"), 0, fromField, 5);
		selector.addHorzPair(new JLabel("To"), 0, toField, 5);
		selector.addComponent(showButton, 0);
		showButton.addActionListener(this);
		return selector;
	}

	/** Shows the traces of the range. */
	protected void loadRange() throws Exception
	{
		RefractionSession2 session = RefractionSession2.getInstance();
		int from = (int) Tools_Widget.extractDouble(fromField, 1, -1.0e9, 1.0e9);
		int to = (int) Tools_Widget.extractDouble(toField, from, -1.0e9, 1.0e9);
		gather.clearTraces(false);
		session.getDataset().populateEnsemble(gather, (String) columnCombo.getSelectedItem(), Math.min(from, to), Math.max(from, to));
		session.refreshEnsemble(gather);
		showGather();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == showButton)
				loadRange();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getTitle() { return "Traces"; }
}
