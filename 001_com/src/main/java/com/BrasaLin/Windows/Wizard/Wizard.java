package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog that leads through its steps with Back, Next, Finish and Cancel.
 * run() shows it and returns when it ends; completed tells whether it was finished.
 */
@SuppressWarnings("serial")
public class Wizard extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/** One step: the page, its title and its description. */
	public static class WizardStep
	{
		public WizardPage page;
		public String title;
		public String description;

		public WizardStep(WizardPage page, String title, String description)
		{
			this.page = page;
			this.title = title;
			this.description = description;
		}
	}

	/** True when the wizard ended with Finish. */
	public boolean completed = false;

	protected ArrayList<WizardStep> steps;
	protected int current = -1;

	protected JLabel titleLabel = new JLabel(" ");
	protected JLabel descriptionLabel = new JLabel(" ");
	protected CardLayout cards = new CardLayout();
	protected JPanel pagePanel = new JPanel(cards);
	protected JButton backButton = new JButton("< Back");
	protected JButton nextButton = new JButton("Next >");
	protected JButton finishButton = new JButton("Finish");
	protected JButton cancelButton = new JButton("Cancel");

	public Wizard(ArrayList<WizardStep> steps, String title, int width, int height)
	{
		super((java.awt.Frame) null, title == null ? "" : title, true);

		try
		{
			this.steps = (steps == null) ? new ArrayList<WizardStep>() : steps;

			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2f));
			JPanel header = new JPanel(new BorderLayout(3, 3));
			header.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
			header.add(titleLabel, BorderLayout.NORTH);
			header.add(descriptionLabel, BorderLayout.CENTER);

			for (int i = 0; i < this.steps.size(); i++)
			{
				WizardStep step = this.steps.get(i);
				pagePanel.add((Component) step.page, Integer.toString(i));
				GenericObjectListener listener = step.page.getListener();
				if (listener != null) listener.addListener(this);
			}

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(backButton);
			buttons.add(nextButton);
			buttons.add(finishButton);
			buttons.add(cancelButton);
			backButton.addActionListener(this);
			nextButton.addActionListener(this);
			finishButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(header, BorderLayout.NORTH);
			getContentPane().add(pagePanel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);

			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent e)
				{
					cancel();
				}
			});
			setSize(width, height);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the wizard from its first step and returns when it ends. */
	public void run()
	{
		try
		{
			completed = false;
			if (steps.isEmpty()) return;
			showStep(0);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Returns the index of the step shown. */
	public int getCurrentStep()
	{
		return current;
	}

	/** Shows the step at index, letting its page load what it edits. */
	protected void showStep(int index)
	{
		try
		{
			current = index;
			WizardStep step = steps.get(index);
			step.page.onEnter();
			step.page.reset();
			titleLabel.setText(step.title == null ? " " : step.title);
			descriptionLabel.setText(step.description == null ? " " : step.description);
			cards.show(pagePanel, Integer.toString(index));
			boolean last = (index == steps.size() - 1);
			backButton.setEnabled(index > 0);
			nextButton.setEnabled(!last);
			finishButton.setEnabled(last);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Goes to the next step when the page shown is valid. */
	public void next()
	{
		try
		{
			if (current >= steps.size() - 1) return;
			WizardPage page = steps.get(current).page;
			if (!page.validatePage()) return;
			page.applySettings();
			showStep(current + 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Goes back one step, keeping the entries of the page left. */
	public void back()
	{
		try
		{
			if (current <= 0) return;
			steps.get(current).page.applySettings();
			showStep(current - 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Ends the wizard as completed when the page shown is valid. */
	public void finish()
	{
		try
		{
			if (current < 0) return;
			WizardPage page = steps.get(current).page;
			if (!page.validatePage()) return;
			page.applySettings();
			completed = true;
			dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Ends the wizard without completing it. */
	public void cancel()
	{
		completed = false;
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == backButton) back();
			else if (e.getSource() == nextButton) next();
			else if (e.getSource() == finishButton) finish();
			else if (e.getSource() == cancelButton) cancel();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** A page asks to run: the wizard finishes from the page shown. */
	@Override
	public void handleGenericObjectListener(Object sender, Object value)
	{
		finish();
	}
}
