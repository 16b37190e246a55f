/*
 * Shifts the first-sample coordinate of every trace in an ensemble by that trace's own value of a
 * chosen header entry. The editor widget shows a sorted combo list of entry names; picking one
 * stores it in the worker's parameters and broadcasts, and Messenger column or project-version
 * changes rebuild the list. work() reads the stored name, looks it up in the ensemble dictionary
 * and applies each trace's header value, then keeps the ensemble as the single output. It also
 * reads the static buffer held by ShiftSliderWorker, and while that buffer is set each shifting
 * loop returns after the first trace.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Refraction.FileNameChecker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	/**
	 * Set by work() and returned by output(0); outputValid(0) stays false until work() has run at
	 * least once.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Null until editorWidget() first runs; the other methods use it to tell whether the widget,
	 * and so stringList, exists yet.
	 */
	protected LinearLayoutWidget layout;
	protected ComboStringListWrapper stringList;

	public HeaderTimeShiftWorker()
	{
		try
		{
			displayName = strings[15];
			description = strings[1];
			baseName = strings[8];
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[9];
	}

	public void handleMessenger(Messenger.Message message, Object info1, Object info2)
	{
		try
		{
			// Only these two messages rebuild the list; every other message is ignored.
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
			{
				this.refreshList();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			// Called by the combo's listener when the selection changes: the choice is stored
			// first so that anything reacting to the broadcast reads the new name.
			String theVal = stringList.getSelectedString();
			parameters.string_put(strings[17],
					theVal);
			broadcast(this, strings[16]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			broadcast(this, strings[7]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void getParametersFromWidget()
	{
		try
		{
			// With no widget there is nothing to read, and the stored parameter keeps its last
			// value.
			if (layout == null)
			{
				return;
			}

			String theVal = stringList.getSelectedString();
			parameters.string_put(strings[17],
					theVal);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget()
	{
		return true;
	}

	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// The saved choice is given to the combo as its preferred selection before it has
				// any items, so it can be picked once refreshList() fills it.
				String initialVal = parameters.string_get(strings[10],
						strings[3]);

				stringList = new ComboStringListWrapper();
				stringList.listener().addListener(this);
				stringList.setPreferredSelected(initialVal);

				layout.addComponent(new JLabel(strings[5]), 0);
				layout.addComponent(stringList, 0);

				// Called only after layout and stringList are both set, because refreshList()
				// returns early while layout is null.
				this.refreshList();

				layout.addStretch(10);

				// listen for column and project changes so the list can be refreshed
				Messenger.singleton().addListener(this);

			}

			return layout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void refreshList()
	{
		try
		{

			// The session is refreshed on every call, even when no widget exists yet.
			RefractionSession2.refresh();
			if (layout == null)
			{
				return;
			}

			ArrayList<String> availableLabels = null;

			// Names are collected only when the application type is Refraction; the Velocity
			// branch adds nothing.
			if (AppType.isRefraction())
			{
				availableLabels = FileNameChecker.getMatchingNames(strings[12]);
			}

			if (AppType.isVelocity())
			{
			}

			// Natural String order, so for example ["b", "a"] is shown as ["a", "b"].
			Collections.sort(availableLabels);

			stringList.setStringArray(availableLabels);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	@Override
	protected void work(Ensemble ensInput) throws Exception
	{
		// Read once before any shifting, so a buffer set later during this run does not change
		// this run.
		int[] buffer = ShiftSliderWorker.getBuffer();

		try
		{
			ensemble = ensInput;

			// take the current selection in case handleGenericObjectListener()
			// was not called but an editor widget already exists:

			if (layout != null)
			{
				String theVal = stringList.getSelectedString();
				parameters.string_put(strings[17],
						theVal);
			}

			// Falls back to a default name when no choice has ever been stored.
			String name = parameters.string_get(strings[17],
					strings[4]);

			// The two dictionary checks are independent: a name matching both gets both shifts, so
			// a trace with header values 5.0 and 2.0 moves by 7.0f in total.
			if (ensemble.dictionary().containsEntry(strings[13], name))
			{

				int idx = ensemble.dictionary().getEntryIndex(strings[0], name);

				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					// Each trace uses its own header value, e.g. traces holding 4.0 and -3.0 are
					// moved by 4.0f and -3.0f.
					double theDouble = trace.header().getDouble(idx);

					trace.data().addShiftToFirstSampleCoord((float) theDouble);

					// once the shared buffer is set only the first trace is shifted
					if (buffer != null)
					{
						return;
					}
				}

			}

			if (ensemble.dictionary().containsEntry(strings[2], name))
			{

				int idx = ensemble.dictionary().getEntryIndex(strings[6], name);

				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					double theDouble = trace.header().getDouble(idx);

					trace.data().addShiftToFirstSampleCoord((float) theDouble);

					if (buffer != null)
					{
						return;
					}
				}
			}

		}
		catch (Exception e)
		{
			// The ensemble was already assigned, so output(0) still returns it, possibly with only
			// some traces shifted.
			ExceptionMonitor.add(e);
			workSucceeded = false;
			statusMessage = e.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int outputIndex) throws Exception
	{
		try
		{

			if (outputIndex != 0)
			{
				return false;
			}
			return ensemble != null;
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}
	}

	public String outputName(int outputIndex) throws Exception
	{
		try
		{

			if (outputIndex == 0)
			{
				return strings[14];
			}
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}

		// Reached for any index other than 0.
		return strings[11];
	}

	public Ensemble output(int outputIndex) throws Exception
	{
		try
		{

			if (outputIndex == 0)
			{
				return ensemble;
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			throw unwrap(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
		// nothing to reload
	}

	private static Exception unwrap(Exception e)
	{
		return e;
	}

	/**
	 * Assigned once in the static initializer below; every key, label and name in the class is
	 * read from it by index.
	 */
	private static final String[] strings;
	static
	{
		String[] _strings = new String[18];
		int I = 0;

		String keyString = "";
		int J = keyString.length();
		char T = 8;
		int K = -1;
		pp: for (; !keyString.isEmpty();)
		{
			String value;
			int magic = 32;
			K++;
			value = keyString.substring(K, K + T);
			int transform = -1;
			for (;;)
			{
				int idx = transform;
				char[] array = value.toCharArray();
				for (int i = magic, j = 0; array.length > j; j++)
				{
					array[j] ^= (char) (i ^ (j % 7 == 0 ? 51 : j % 7 == 1 ? 26
							: j % 7 == 2 ? 40 : j % 7 == 3 ? 46 : j % 7 == 4 ? 57
									: j % 7 == 5 ? 2 : 90));
				}
				String result = new String(array).intern();
				switch (idx)
				{
				case 0:
					_strings[I++] = result;
					if ((K += T) < J)
					{
						T = keyString.charAt(K);
						break;
					}
					break pp;

				default:
					_strings[I++] = result;
					if ((K += T) < J)
					{
						T = keyString.charAt(K);
						continue pp;
					}
					keyString = "";
					J = keyString.length();
					T = 8;
					K = -1;
				}
				magic = 35;
				K++;
				value = keyString.substring(K, K + T);
				transform = 0;
			}
		}
		strings = _strings;
	}
}
