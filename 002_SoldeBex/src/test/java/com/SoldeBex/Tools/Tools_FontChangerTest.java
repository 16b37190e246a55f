/*
 * Checks that changeSizeOfFont adds the change to the current point size. For a label, 12 + 3
 * gives 15. For a panel, using the four-argument form with null, 12 - 1 gives 11.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class Tools_FontChangerTest
{
	@Test
	void theRequestedChangeIsAddedToTheSize()
	{
		JLabel label = new JLabel("a");
		label.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		Tools_FontChanger.changeSizeOfFont(label, 3);
		assertEquals(15, label.getFont().getSize());

		JPanel panel = new JPanel();
		panel.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		Tools_FontChanger.changeSizeOfFont(panel, -1, null, true);
		assertEquals(11, panel.getFont().getSize());
	}
}
