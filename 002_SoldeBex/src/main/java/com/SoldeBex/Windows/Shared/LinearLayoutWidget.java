/*
 * Builds Swing forms by adding widgets one after another into a single GridBagLayout row or
 * column, where the count field gives each new child the next cell, so children appear in call
 * order. Every create method makes a widget, attaches the listener if one is given, passes it to
 * addComponent with its stretch and returns it. Nested widgets from createVertical,
 * createHorizontal and createGridLayoutWidget are placed first and filled by the caller
 * afterwards. The labelled rows are horizontal children holding a label and a field that takes the
 * spare width.
 */
package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A panel that lines its children up in one row (Horizontal) or one column (Vertical).
 * Each child gets a stretch value: the share of the spare room along the line it takes (0 keeps its preferred size).
 * The spacing is the gap kept around and between the children; a non-null title draws a titled border.
 */
public class LinearLayoutWidget extends JPanel
{
	public enum Direction { Horizontal, Vertical }

	private final Direction direction;
	private final int spacing;
	/**
	 * Cells used so far, by components and stretch fillers alike. It is the grid index of the next
	 * child and is only ever increased, so removing a child through JPanel leaves its index
	 * unused.
	 */
	private int count;

	public LinearLayoutWidget(Direction direction, int spacing, String title)
	{
		super(new GridBagLayout());
		this.direction = direction;
		this.spacing = spacing;
		// With a title the panel gets only the titled border, so spacing then sets just the gaps
		// between children, not an outer margin.
		if(title != null)
			setBorder(BorderFactory.createTitledBorder(title));
		else if(spacing > 0)
			setBorder(BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing));
	}

	public static LinearLayoutWidget vert(int spacing, String title)
	{
		return new LinearLayoutWidget(Direction.Vertical, spacing, title);
	}

	public static LinearLayoutWidget horz(int spacing, String title)
	{
		return new LinearLayoutWidget(Direction.Horizontal, spacing, title);
	}

	/**
	 * Containers, including nested LinearLayoutWidgets since they are JPanels, may take both
	 * directions of their cell. Plain controls such as buttons and fields are at most widened.
	 */
	static boolean fillsBoth(Component c)
	{
		return c instanceof JScrollPane || c instanceof JSplitPane || c instanceof JTabbedPane || c instanceof JPanel;
	}

	public void addComponent(Component c, int stretch)
	{
		GridBagConstraints g = new GridBagConstraints();
		// The first child gets no leading gap because the empty border already gives the margin.
		// With spacing 4 in a column, children 0, 1 and 2 get top insets 0, 4 and 4.
		int gap = count == 0 ? 0 : spacing;
		if(direction == Direction.Vertical)
		{
			g.gridx = 0;
			g.gridy = count;
			// In a column every child spans the full width, and stretch shares out the spare
			// height. Children with stretch 1 and 3 get a quarter and three quarters of it.
			g.weightx = 1.0;
			g.weighty = stretch;
			g.insets = new Insets(gap, 0, 0, 0);
			// A container fills its cell's height only when stretched; anything else keeps its
			// preferred height and is only widened.
			g.fill = stretch > 0 && fillsBoth(c) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
			g.anchor = GridBagConstraints.NORTHWEST;
		}
		else
		{
			g.gridx = count;
			g.gridy = 0;
			g.weightx = stretch;
			g.weighty = 1.0;
			g.insets = new Insets(0, gap, 0, 0);
			// Containers fill both directions even with stretch 0. Other controls widen only when
			// stretched and otherwise keep their preferred size, anchored left.
			g.fill = fillsBoth(c) ? GridBagConstraints.BOTH : (stretch > 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE);
			g.anchor = GridBagConstraints.WEST;
		}
		count++;
		add(c, g);
		// Lays the panel out again so a child added to a panel already on screen appears.
		revalidate();
	}

	/**
	 * Puts an invisible zero-size label in the next cell with weight only along the line. If it is
	 * the only weighted cell, it takes all the spare room and keeps the earlier children packed at
	 * the start.
	 */
	public void addStretch(int stretch)
	{
		JLabel filler = new JLabel();
		filler.setMinimumSize(new Dimension(0, 0));
		filler.setPreferredSize(new Dimension(0, 0));
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = direction == Direction.Vertical ? 0 : count;
		g.gridy = direction == Direction.Vertical ? count : 0;
		g.weightx = direction == Direction.Vertical ? 0.0 : stretch;
		g.weighty = direction == Direction.Vertical ? stretch : 0.0;
		g.fill = GridBagConstraints.BOTH;
		count++;
		add(filler, g);
	}

	public void addHorzPair(JComponent first, int firstStretch, JComponent second, int secondStretch)
	{
		// The pair row is nested with no title and stretch 0, using this widget's spacing, and is
		// not returned.
		LinearLayoutWidget pair = createHorizontal(spacing, null, 0);
		pair.addComponent(first, firstStretch);
		pair.addComponent(second, secondStretch);
	}

	public LinearLayoutWidget createLinearLayoutWidget(Direction d, int childSpacing, String title, int stretch)
	{
		// The child is added with the given stretch before the caller fills it, so it sits after
		// every child added so far.
		LinearLayoutWidget child = new LinearLayoutWidget(d, childSpacing, title);
		addComponent(child, stretch);
		return child;
	}

	public LinearLayoutWidget createVertical(int childSpacing, String title, int stretch)
	{
		return createLinearLayoutWidget(Direction.Vertical, childSpacing, title, stretch);
	}

	public LinearLayoutWidget createHorizontal(int childSpacing, String title, int stretch)
	{
		return createLinearLayoutWidget(Direction.Horizontal, childSpacing, title, stretch);
	}

	public GridLayoutWidget createGridLayoutWidget(int childSpacing, String title, int stretch)
	{
		GridLayoutWidget child = new GridLayoutWidget(childSpacing, title);
		addComponent(child, stretch);
		return child;
	}

	public GridLayoutWidget createGridLayoutWidget(int childSpacing, int stretch)
	{
		return createGridLayoutWidget(childSpacing, null, stretch);
	}

	/** alignment is a SwingConstants value (LEFT, CENTER, RIGHT). */
	public JLabel createLabel(String text, int alignment, int stretch)
	{
		JLabel label = new JLabel(text, alignment);
		addComponent(label, stretch);
		return label;
	}

	public JLabel createGapLabel(int size)
	{
		// A fixed empty square of size pixels with stretch 0. In a row it keeps that size; in a
		// column it is still widened across.
		JLabel label = new JLabel();
		Dimension d = new Dimension(size, size);
		label.setMinimumSize(d);
		label.setPreferredSize(d);
		addComponent(label, 0);
		return label;
	}

	public JButton createButton(String text, ActionListener listener, int stretch)
	{
		JButton button = new JButton(text);
		if(listener != null)
			button.addActionListener(listener);
		addComponent(button, stretch);
		return button;
	}

	public JCheckBox createCheckBox(String text, int stretch, ItemListener listener)
	{
		JCheckBox box = new JCheckBox(text);
		if(listener != null)
			box.addItemListener(listener);
		addComponent(box, stretch);
		return box;
	}

	public JTextField createTextField(String text, ActionListener listener, int stretch)
	{
		JTextField field = new JTextField(text);
		if(listener != null)
			field.addActionListener(listener);
		addComponent(field, stretch);
		return field;
	}

	/** A labelled text field on a row of its own. */
	public JTextField createSubTextField(String label, String text, ActionListener listener)
	{
		LinearLayoutWidget row = createHorizontal(spacing, null, 0);
		row.addComponent(new JLabel(label), 0);
		// The label has stretch 0 and the field 10, so the field takes all of the row's spare
		// width.
		return row.createTextField(text, listener, 10);
	}

	/** A labelled combo box on a row of its own. */
	public JComboBox<String> createSubComboBox(String label, ActionListener listener)
	{
		LinearLayoutWidget row = createHorizontal(spacing, null, 0);
		row.addComponent(new JLabel(label), 0);
		JComboBox<String> combo = new JComboBox<String>();
		if(listener != null)
			combo.addActionListener(listener);
		row.addComponent(combo, 10);
		return combo;
	}
}
