/*
 * Builds a Window menu in the given menu bar and handles its actions, with one instance listening
 * to every item it creates. The constructor reads the current window layout from
 * SharedApplicationData and adds close items and layout-switch items only for that layout; the
 * orientation items and the preference toggle are added in every case that gets that far.
 * actionPerformed writes layout and orientation choices to user Preferences and forwards close and
 * show commands to the shared component manager. Labels and preference keys come from menuLabels,
 * which the static initializer fills at class initialisation, before any constructor runs.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class WindowMenu implements ActionListener
{
	/**
	 * Items the current layout does not create stay null; actionPerformed compares event sources
	 * by identity, so a null field never matches a real source.
	 */
	protected JMenu windowMenu;
	protected JMenuItem tabLayoutItem;
	protected JMenuItem gridLayoutItem;
	protected JMenuItem closeAllItem;
	protected JMenuItem closeSelectedItem;
	protected JMenuItem showComponentItem;
	protected JMenuItem closeLeftItem;
	protected JMenuItem closeAllLeftItem;
	protected JMenuItem closeRightItem;
	protected JMenuItem closeAllRightItem;
	protected JMenuItem autoLayoutItem;
	protected JMenuItem horizontalLayoutItem;
	protected JMenuItem verticalLayoutItem;

	protected JCheckBoxMenuItem preferenceToggleItem;

	public WindowMenu(final JMenuBar menuBar)
	{
		final String setupMessage = SetupSettings.getSetupMessage();

		// The menu and toggle are created outside the try, so these fields are set even if a later
		// step fails.
		this.windowMenu = new JMenu(WindowMenu.menuLabels[26]);

		this.preferenceToggleItem = new JCheckBoxMenuItem(WindowMenu.menuLabels[23]);

		try
		{
			// Read once: tab, grid and standard layouts each get a different mix of close items
			// and switch targets.
			final int windowLayout = SharedApplicationData.singleton().windowLayout();

			menuBar.add(this.windowMenu);

			if (windowLayout == SharedApplicationData.tabLayout)
			{
				this.closeSelectedItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[3]);
				this.closeAllItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[0]);
				this.windowMenu.addSeparator();
			}

			if (windowLayout == SharedApplicationData.gridLayout)
			{
				this.closeLeftItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[17]);
				this.closeRightItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[4]);
				this.closeAllLeftItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[9]);
				this.closeAllRightItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[19]);
			}

			// The show item is created in every layout.
			this.showComponentItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[18]);

			this.windowMenu.addSeparator();

			if (windowLayout == SharedApplicationData.tabLayout)
			{
				this.gridLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[16]);
			}

			if (windowLayout == SharedApplicationData.standardLayout )
			{
				this.tabLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[2]);
				this.gridLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[5]);
			}

			if (windowLayout == SharedApplicationData.gridLayout)
			{
				this.tabLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[8]);
			}

			try
			{
				final Preferences preferences = Preferences.userRoot();
				// Defaults to true when the key has never been stored.
				final boolean tabbedMode = preferences.getBoolean(WindowMenu.menuLabels[15], true);

				this.windowMenu.addSeparator();

				this.preferenceToggleItem.addActionListener(this);

				this.windowMenu.add(this.preferenceToggleItem);

				// setState changes the selection without firing an ActionEvent, so registering the
				// listener first does not trigger actionPerformed here.
				this.preferenceToggleItem.setState(tabbedMode);
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}

			this.windowMenu.addSeparator();

			this.autoLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[12]);
			this.horizontalLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[13]);
			this.verticalLayoutItem = this.createItem(this.windowMenu, WindowMenu.menuLabels[7]);

			// Orientation 0, -1 and -2 map to the auto, horizontal and vertical items; the
			// matching item gets its alternate label and is marked selected.
			if (SharedApplicationData.singleton().layoutOrientation == 0)
			{
				this.autoLayoutItem.setText(WindowMenu.menuLabels[6]);
			}

			if (SharedApplicationData.singleton().layoutOrientation == -1)
			{
				this.horizontalLayoutItem.setText(WindowMenu.menuLabels[10]);
			}

			if (SharedApplicationData.singleton().layoutOrientation == -2)
			{
				this.verticalLayoutItem.setText(WindowMenu.menuLabels[1]);
			}

			this.autoLayoutItem.setSelected(SharedApplicationData.singleton().layoutOrientation == 0);
			this.horizontalLayoutItem.setSelected(SharedApplicationData.singleton().layoutOrientation == -1);
			this.verticalLayoutItem.setSelected(SharedApplicationData.singleton().layoutOrientation == -2);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	// ----------------------------------------------------------------
	protected JMenuItem createItem(final JMenu parentMenu, final String label)
	{
		try
		{
			JMenuItem returnItem = null;

			returnItem = new JMenuItem(label);

			parentMenu.add(returnItem);

			returnItem.addActionListener(this);

			return returnItem;
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}

		return null;
	}

	// ----------------------------------------------------------------
	public void actionPerformed(final ActionEvent event)
	{
		try
		{
			// preference change actions
			if (event.getSource() == this.preferenceToggleItem)
			{
				final Preferences preferences = Preferences.userRoot();
				final boolean tabbedMode = preferences.getBoolean(WindowMenu.menuLabels[25], true);

				// Stores the inverse of the value just read and syncs at once, then mirrors it in
				// the check box.
				preferences.putBoolean(WindowMenu.menuLabels[15], !tabbedMode);
				preferences.sync();

				this.preferenceToggleItem.setState(!tabbedMode);

				return;
			}

			final IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

			final Preferences preferences = Preferences.userRoot();

			// window layout actions
			if (event.getSource() == this.tabLayoutItem)
			{
				// Only the preference is written; nothing here rebuilds the menu or relayouts the
				// windows.
				preferences.putInt(WindowMenu.menuLabels[11], SharedApplicationData.tabLayout);
			}

			if (event.getSource() == this.gridLayoutItem)
			{
				preferences.putInt(WindowMenu.menuLabels[24], SharedApplicationData.gridLayout);
			}

			// layout menu actions
			if (event.getSource() == this.autoLayoutItem)
			{
				preferences.putInt(WindowMenu.menuLabels[14], 0);
			}

			if (event.getSource() == this.horizontalLayoutItem)
			{
				preferences.putInt(WindowMenu.menuLabels[21], -1);
			}

			if (event.getSource() == this.verticalLayoutItem)
			{
				preferences.putInt(WindowMenu.menuLabels[21], -2);
			}

			// Sync and flush run for every non-toggle event, including close and show actions that
			// wrote nothing.
			preferences.sync();
			preferences.flush();

			// Each item is a distinct object, so at most one of the branches below matches; only
			// the two close actions return early.
			if (event.getSource() == this.closeSelectedItem)
			{
				componentManager.closeSelectedComponent();
				return;
			}

			if (event.getSource() == this.closeAllItem)
			{
				componentManager.closeAllComponents();
				return;
			}

			if (event.getSource() == this.closeLeftItem)
			{
				componentManager.closeLeftSelectedComponent();
			}

			if (event.getSource() == this.closeRightItem)
			{
				componentManager.closeRightSelectedComponent();
			}

			if (event.getSource() == this.closeAllLeftItem)
			{
				componentManager.closeAllLeftComponents();
			}

			if (event.getSource() == this.closeAllRightItem)
			{
				componentManager.closeAllRightComponents();
			}

			if (event.getSource() == this.showComponentItem)
			{
				// Asks the component manager to open an InfoTabbedPane by its class name, with two
				// label strings and false.
				componentManager.showComponent(InfoTabbedPane.class.getName(), WindowMenu.menuLabels[22], WindowMenu.menuLabels[20], false);
			}

		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	/**
	 * Twenty-seven slots, filled once when the class initialises, before any constructor reads
	 * them.
	 */
	private static final String[] menuLabels;
	
	// decode the menu labels from length-prefixed chunks
	static
	{
		final int[] mask = { 47, 44, 67, 29, 81, 94, 71 };
		final String[] labels = new String[27];
		int menuLabelIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = '\u0011';
		int position = -1;
		int key = 28;
		boolean lastPart = false;

		// Same chunk scheme as the tab labels: each chunk is XORed with the key and a seven-entry
		// mask, then the next character gives the following chunk's length.
		while (!encoded.isEmpty())
		{
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask[charIndex % 7]));
			}

			labels[menuLabelIndex++] = new String(chars).intern();

			position += chunkLength;

			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			encoded = "";
			encodedLength = "".length();
			// The second part starts with a first chunk of 10 characters and key 97.
			chunkLength = '\n';
			position = -1;
			key = 97;
			lastPart = true;
		}

		menuLabels = labels;
	}
}
