package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that places its children in the cells of a grid by (row, column), with weights for the spare room
 * (weightY, weightX) and spans in cells (height, width). The spacing is the gap around each cell.
 */
public class GridLayoutWidget extends JPanel
{
	private final int spacing;

	public GridLayoutWidget(int spacing)
	{
		this(spacing, null);
	}

	public GridLayoutWidget(int spacing, String title)
	{
		super(new GridBagLayout());
		this.spacing = spacing;
		if(title != null)
			setBorder(BorderFactory.createTitledBorder(title));
	}

	public void addComponent(Component c, int row, int col, double weightY, double weightX, int height, int width)
	{
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = row;
		g.gridx = col;
		g.weighty = weightY;
		g.weightx = weightX;
		g.gridheight = height;
		g.gridwidth = width;
		g.fill = LinearLayoutWidget.fillsBoth(c) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		g.anchor = GridBagConstraints.WEST;
		int half = spacing / 2;
		g.insets = new Insets(half, half, spacing - half, spacing - half);
		add(c, g);
		revalidate();
	}

	public void addComponent(Component c, int row, int col, double weightY, double weightX)
	{
		addComponent(c, row, col, weightY, weightX, 1, 1);
	}

	public void addComponent(Component c, int row, int col)
	{
		addComponent(c, row, col, 0.0, col == 0 ? 0.0 : 1.0, 1, 1);
	}

	/**
	 * Puts the given components in one row, one column each from the left. The components may be followed
	 * by as many numbers, the horizontal weight of each; without them the first column keeps its size.
	 */
	public void addSimple(int row, Object... items)
	{
		int n = 0;
		while(n < items.length && !(items[n] instanceof Number))
			n++;
		for(int col = 0; col < n; col++)
		{
			double weight = n + col < items.length ? ((Number)items[n + col]).doubleValue() : (col == 0 ? 0.0 : 1.0);
			if(items[col] != null)
				addComponent((Component)items[col], row, col, 0.0, weight, 1, 1);
		}
	}

	public JLabel createLabel(String text, int row, int col, double weightY, double weightX)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, col, weightY, weightX);
		return label;
	}

	public JLabel createLabel(String text, int row, int col)
	{
		JLabel label = new JLabel(text);
		addComponent(label, row, col);
		return label;
	}

	public JTextField createTextField(String text, int row, int col, double weightY, double weightX, int height, int width)
	{
		JTextField field = new JTextField(text);
		addComponent(field, row, col, weightY, weightX, height, width);
		return field;
	}

	public JButton createButton(String text, ActionListener listener, int row, int col)
	{
		JButton button = new JButton(text);
		if(listener != null)
			button.addActionListener(listener);
		addComponent(button, row, col);
		return button;
	}
}
