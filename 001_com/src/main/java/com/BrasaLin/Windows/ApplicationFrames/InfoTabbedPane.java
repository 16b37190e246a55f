/*
 * Builds a tabbed info pane whose tab titles and descriptive texts come from a label table decoded
 * once in the static initializer. The constructor adds three info panels and a scrolled change-log
 * list, in that order. The TabContent getters return fixed slots of the same table, so the slot
 * order in the table and the indices used here must stay in step.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Shared.AdditionalInfoPanel;
import com.BrasaLin.Windows.Shared.MainInfoPanel;
import com.BrasaLin.Windows.Shared.SecondaryInfoPanel;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class InfoTabbedPane extends JTabbedPane implements TabContent
{
	/**
	 * Seven slots, filled once during class initialisation; every getter and the constructor read
	 * a fixed index from it.
	 */
	private static final String[] tabLabels;

	// ----------------------------------------------------------------
	// decode the tab labels from length-prefixed chunks
	static
	{
		final int[] mask = { 46, 32, 64, 62, 6, 26, 96 };
		final String[] labels = new String[7];
		int index = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Length of the first chunk; each later chunk's length is read from the character that
		// follows the previous chunk.
		int chunkLength = '\u0016';
		// Starts at -1 so that the increment at the top of the loop lands on 0 for the first chunk
		// and, on later passes, steps over the length-prefix character.
		int position = -1;
		int key = 18;
		boolean lastPart = false;

		while (!encoded.isEmpty())
		{
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				// Each character is XORed with the current key and a mask entry that repeats every
				// seven characters, e.g. index 9 uses mask[2].
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask[charIndex % 7]));
			}

			labels[index++] = new String(chars).intern();

			position += chunkLength;

			// When data remains, the character at this position is the length of the next chunk.
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			// Switches to the second part with its own key and first-chunk length; lastPart makes
			// the loop stop once that part runs out.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0016';
			position = -1;
			key = 43;
			lastPart = true;
		}

		tabLabels = labels;
	}
	// ----------------------------------------------------------------
	public String getTitle()
	{
		return InfoTabbedPane.tabLabels[6];
	}

	// ----------------------------------------------------------------
	public String getSubtitle()
	{
		return InfoTabbedPane.tabLabels[3];
	}

	// ----------------------------------------------------------------
	public String getDescription2()
	{
		return InfoTabbedPane.tabLabels[1];
	}

	// ----------------------------------------------------------------
	public boolean isTabEnabled()
	{
		return true;
	}

	// ----------------------------------------------------------------
	public InfoTabbedPane()
	{
		try
		{
			// Tab order here decides tab indices: the main panel comes first and the change log
			// last.
			this.addTab(InfoTabbedPane.tabLabels[0], new MainInfoPanel());
			this.addTab(InfoTabbedPane.tabLabels[5], new SecondaryInfoPanel());
			this.addTab(InfoTabbedPane.tabLabels[4], new AdditionalInfoPanel());

			final JList<String> changeLogList = new JList<>();
			// The list uses the change-log singleton's model directly, so later changes to that
			// model show up in this tab.
			changeLogList.setModel(ChangeLog_Flatirons.singleton().getListModel());

			final JScrollPane changeLogScrollPane = new JScrollPane();
			changeLogScrollPane.getViewport().setView(changeLogList);

			this.addTab(InfoTabbedPane.tabLabels[2], changeLogScrollPane);

		}
		catch (Exception x)
		{
			// A failure leaves the pane with whichever tabs were added before it.
			x.printStackTrace();
		}
	}
}
