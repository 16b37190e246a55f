/*
 * Shows optional prompts about picks and delay-time tables, each a ChoiceDialog whose selection
 * opens the delay-time tool, the picks table dialog, or the pick dialog. A single instance is
 * created on demand and dropped by reset. Every prompt method returns at once while the static
 * enabled flag is false. That flag is set true in the static initializer and then overwritten by
 * each constructor from the shared application parameter tree. Exceptions in the prompt methods go
 * to ExceptionMonitor instead of reaching the caller.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeController;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeTablePanel;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;
import com.BrasaLin.Windows.Shared.ChoiceDialog;

public class PickRefractionController
{
	public static boolean enabled;
	protected static PickRefractionController instance = null;
	protected TextAccumulator accumulator = new TextAccumulator();
	
	protected PickRefractionController()
	{
		try
		{
            // The stored setting defaults to true; if the read throws, enabled keeps its previous
            // value.
            enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[10], true);
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static PickRefractionController getInstance()
	{
		try
		{
			// Created lazily, so the setting is read on the first call and again after reset.
			if (instance == null)
				instance = new PickRefractionController();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return instance;
	}
	
	public void init()
	{
	}

	/** Drop the controller; the next getInstance() reads the settings again. */
	public static void reset()
	{
		instance = null;
	}
	
	public void checkPicks()
	{
		try
		{
			if (!enabled)
				return;
			RefractionSession2 m = RefractionSession2.getInstance();
			DelayTimeModel dtm = m.getDelayTables();
			int numTables = dtm.getTableCount();
			// Without any delay tables there is nothing to offer, so no dialog is shown.
			if (numTables < 1)
				return;
			

			ChoiceDialog.ChoiceList choices;
			
			choices = new ChoiceDialog.ChoiceList();
			String gotoDelayTime = strings[5];
			String noThanks = strings[2];
			
			String gotoDelayTimeMessage = strings[16];
			choices.addItem(
					strings[12],
					gotoDelayTimeMessage, 
					gotoDelayTime
			);
			
			// The entry with an empty label returns noThanks; any choice other than gotoDelayTime
			// leaves the method without further action.
			choices.addItem("", null, noThanks);
			
			ChoiceDialog cd = new ChoiceDialog(null, null, strings[3], choices);
			// selectedChoice is compared, ignoring case, with the string passed as the third
			// argument to addItem.
			if (cd.selectedChoice.equalsIgnoreCase(gotoDelayTime))
				DelayTimeController.getInstance().open();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void checkPickAndStatus()
	{
		try
		{
			if (!enabled)
				return;
			RefractionSession2 m = RefractionSession2.getInstance();
			DelayTimeModel dtm = m.getDelayTables();
			int numTables = dtm.getTableCount();
			
			ChoiceDialog.ChoiceList choices;
			
			choices = new ChoiceDialog.ChoiceList();
			String editPickTables = strings[4];
			String gotoDelayTime = strings[8];
			String noThanks = strings[2];
			
			String message = strings[7];
			// With at least one delay table, the picks entry gets a different message, and a
			// second entry for the delay-time tool is added below it.
			if (numTables >= 1)
				message = strings[11];
			choices.addItem(
					strings[0],
					message, 
					editPickTables
			);
			if (numTables >= 1)
			{
				message = strings[1];
				choices.addItem(strings[3], message, gotoDelayTime);
			}
			
			choices.addItem("", null, noThanks);
			
			ChoiceDialog cd = new ChoiceDialog(strings[6], null, strings[3], choices);
			if (cd.selectedChoice.equalsIgnoreCase(editPickTables))
				new DelayTimeDialog(DelayTimeTablePanel.Kind.Picks, false);
			if (cd.selectedChoice.equalsIgnoreCase(gotoDelayTime))
				DelayTimeController.getInstance().open();

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void applyPicks(String appliedPickState)
	{
		try
		{
			if (!enabled)
				return;
			ChoiceDialog.ChoiceList appliedPicksChoices;
			appliedPicksChoices = new ChoiceDialog.ChoiceList();
			String noU = strings[15];
			String justGo = strings[9];
			// appliedPickState is inserted into the format string and shown in the dialog, then
			// passed on to the pick dialog.
			String appliedPickString = String.format(strings[17], appliedPickState);
			appliedPicksChoices.addItem(
					strings[13],
					appliedPickString, 
					noU
			);
			appliedPicksChoices.addItem("", null, justGo);
			ChoiceDialog cd = new ChoiceDialog(null, null, strings[14], appliedPicksChoices);
			if (cd.selectedChoice.equalsIgnoreCase(noU))
			{
				PickDialog pd = PickDialog.getInstance();
				pd.showDialog(appliedPickState);
				// Listeners are told only when the pick dialog reports it finished, not when it is
				// cancelled.
				if (pd.done)
				{
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	private static final String[] strings;
	static
	{
		// Unpacks the string table; after each segment one char gives the next segment's length.
		String[] result = new String[18];
		int count = 0;
		String[] packs = { "", "" };
		int[] firstLengths = { 17, 101 };
		int[] keys = { 29, 111 };
		int[] mask = { 86, 44, 30, 70, 39, 22, 36 };
		// count carries across passes, so the segments of the second pack follow those of the
		// first in result, and each pass uses its own key combined with the shared mask.
		for (int pass = 0; pass < packs.length; pass++)
		{
			String packed = packs[pass];
			int length = packed.length();
			int segmentLength = firstLengths[pass];
			int position = -1;
			while (true)
			{
				if (length == 0) break;
				position++;
				char[] chars = packed.substring(position, position + segmentLength).toCharArray();
				for (int k = 0; k < chars.length; k++)
					chars[k] = (char) (chars[k] ^ (keys[pass] ^ mask[k % 7]));
				result[count++] = new String(chars).intern();
				if ((position += segmentLength) >= length)
					break;
				segmentLength = packed.charAt(position);
			}
		}

		strings = result;
		// Runs before any constructor, so enabled is true until an instance reads the stored
		// setting.
		enabled = true;
	}

	protected class TextAccumulator
	{
		/**
		 * This strings is the inner class's own table, which hides the outer one. needsReset
		 * starts true, so the first append or build replaces this text.
		 */
		protected String text = strings[4];
		protected boolean needsReset = true;
		
		private static final String[] strings;
		static
		{
			// Unpacks the string table; after each segment one char gives the next segment's length.
			String[] result = new String[6];
			int count = 0;
			String[] packs = { "", "" };
			int[] firstLengths = { 10, 13 };
			int[] keys = { 109, 27 };
			int[] mask = { 103, 123, 102, 119, 30, 26, 40 };
			for (int pass = 0; pass < packs.length; pass++)
			{
				String packed = packs[pass];
				int length = packed.length();
				int segmentLength = firstLengths[pass];
				int position = -1;
				while (true)
				{
					if (length == 0) break;
					position++;
					char[] chars = packed.substring(position, position + segmentLength).toCharArray();
					for (int k = 0; k < chars.length; k++)
						chars[k] = (char) (chars[k] ^ (keys[pass] ^ mask[k % 7]));
					result[count++] = new String(chars).intern();
					if ((position += segmentLength) >= length)
						break;
					segmentLength = packed.charAt(position);
				}
			}

			strings = result;
		}
		
		public void reset()
		{
			// Starts a fresh block; needsReset stays false until build closes it.
			text = strings[1];
			needsReset = false;
		}
		
		public String build()
		{
			if (needsReset)
				reset();
			// Closes the block and marks it so the next append or build begins a new one.
			text += strings[2];
			needsReset = true;
			return text;
		}
		
		public String append(String s, boolean lastLine)
		{
			try
			{
				if (needsReset)
					reset();
				text += (s + strings[5]);
				// A non-final line returns the fixed strings[0], and the final line returns the
				// whole text built so far.
				return lastLine ? build() : strings[0];
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return strings[3];
			}
		}
	}
}
