package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Ensemble.Worker.SequenceXmlStore;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edits a sequence of workers: the list of its workers, a button that adds a worker from the registry, buttons
 * that remove the selected worker or move it up or down, a check box that switches it on or off, and the editor
 * of the selected worker below. Every change reaches the sequence's listeners through the sequence.
 */
public class SequenceWidget extends JPanel implements SequenceAddButton.WorkerSelectionListener, ActionListener,
		ListSelectionListener, GenericObjectListener.Listener
{
	/** The add button offers every registered worker (false), or returns at once (true). */
	protected static boolean showAll = false;
	/** The add button shows its icon only. */
	protected static boolean advancedMode = false;

	protected EnsembleWorker_Sequence sequence;
	protected DefaultListModel<EnsembleWorker_Base> listModel = new DefaultListModel<EnsembleWorker_Base>();
	protected JList<EnsembleWorker_Base> list = new JList<EnsembleWorker_Base>(listModel);
	protected SequenceAddButton addButton;
	protected JButton removeButton = new JButton("Remove");
	protected JButton upButton = new JButton("Up");
	protected JButton downButton = new JButton("Down");
	protected JCheckBox enabledCheck = new JCheckBox("On");
	protected JPanel editorPanel = new JPanel(new BorderLayout());
	protected boolean updating = false;

	public static boolean isShowAll()
	{
		return showAll;
	}

	public static boolean isAdvancedMode()
	{
		return advancedMode;
	}

	@SuppressWarnings("unchecked")
	public SequenceWidget(String title, EnsembleWorker_Sequence.SequenceType type)
	{
		super(new BorderLayout());
		try
		{
			if (title != null)
				setBorder(BorderFactory.createTitledBorder(title));
			sequence = new EnsembleWorker_Sequence(type);
			sequence.addListener(this);
			addButton = new SequenceAddButton(sequence, true, this);
			list.setCellRenderer(new SequenceCellRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(this);
			JPanel buttons = new JPanel(new GridLayout(1, 5));
			buttons.add(addButton);
			for (JComponent c : new JComponent[] { removeButton, upButton, downButton, enabledCheck })
			{
				buttons.add(c);
				((javax.swing.AbstractButton) c).addActionListener(this);
			}
			JPanel top = new JPanel(new BorderLayout());
			top.add(buttons, BorderLayout.NORTH);
			top.add(new JScrollPane(list), BorderLayout.CENTER);
			add(top, BorderLayout.NORTH);
			add(editorPanel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public EnsembleWorker_Sequence getWorker()
	{
		return sequence;
	}

	public EnsembleWorker_Sequence getSequence()
	{
		return getWorker();
	}

	public EnsembleWorker_Sequence getSequenceWorker()
	{
		return getWorker();
	}

	/** Replaces the sequence's workers by those saved in the file (none when it does not exist). */
	public void loadSequence(String path)
	{
		SequenceXmlStore.loadSequenceQuietly(sequence, path);
		refreshList();
	}

	public void saveSequence(String path)
	{
		SequenceXmlStore.saveSequenceToFile(sequence, path);
	}

	/** The add button's choice: a new worker goes after the selected one. */
	public void onWorkerChosen(EnsembleWorker_Base worker)
	{
		int index = sequence.getSelectedIndex();
		sequence.insert(index < 0 ? sequence.size() : index + 1, worker);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			int index = list.getSelectedIndex();
			if (index < 0)
				return;
			if (e.getSource() == removeButton)
				sequence.remove(index);
			else if (e.getSource() == upButton)
				sequence.move(index, -1);
			else if (e.getSource() == downButton)
				sequence.move(index, 1);
			else if (e.getSource() == enabledCheck && !updating)
			{
				sequence.worker(index).enabled = enabledCheck.isSelected();
				sequence.handleGenericObjectListener(sequence.worker(index), null);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Shows the selected worker's editor. */
	public void valueChanged(ListSelectionEvent e)
	{
		if (updating || e.getValueIsAdjusting())
			return;
		try
		{
			sequence.setSelectedIndex(list.getSelectedIndex());
			showEditor();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void showEditor() throws Exception
	{
		editorPanel.removeAll();
		int index = list.getSelectedIndex();
		if (index >= 0)
		{
			EnsembleWorker_Base worker = sequence.worker(index);
			updating = true;
			enabledCheck.setSelected(worker.enabled);
			updating = false;
			JComponent editor = worker.hasEditorWidget() ? worker.editorWidget() : null;
			if (editor != null)
				editorPanel.add(editor, BorderLayout.CENTER);
		}
		editorPanel.revalidate();
		editorPanel.repaint();
	}

	/** The sequence changed: the list follows it. */
	public void handleGenericObjectListener(Object sender, Object data)
	{
		if (sender == sequence)
			refreshList();
	}

	protected void refreshList()
	{
		try
		{
			updating = true;
			listModel.clear();
			for (int i = 0; i < sequence.size(); i++)
				listModel.addElement(sequence.worker(i));
			int index = sequence.getSelectedIndex();
			if (index >= 0 && index < listModel.size())
				list.setSelectedIndex(index);
			updating = false;
			showEditor();
		}
		catch (Exception e)
		{
			updating = false;
			ExceptionMonitor.add(e);
		}
	}
}
