/*
 * A wizard page that stacks three titled sections (filter, sort and trim) of check boxes and text
 * fields, and copies their values into the shared SegyImportSettings object when applySettings is
 * called. Each section's check boxes register the panel as their ActionListener, so every click,
 * and every entry to the page through onEnter, reruns updateEnabledStates to enable or disable the
 * dependent fields. The channel row arrays are allocated only in createFilterPanel, which the
 * constructor calls before anything can call updateEnabledStates. All label and item texts come
 * from the static strings table, which is filled when the class is initialised.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 SegyImportPanel: This panel provides components to let the user specify
 various options, such as filtering, etc.
 
 */

public class SegyImportPanel extends LinearLayoutWidget implements WizardPage,
	ActionListener, GenericObjectListener.Listener
{	
    //=== Variables ====================================================================================================

    protected SegyImportSettings settings;

    //--- Filter components ---------------------

    protected JCheckBox enableCheck = new JCheckBox (strings[29]);

    protected JTextField rateField = new JTextField (strings[14]);
    protected JTextField ratioField = new JTextField ("");
    protected JCheckBox gainCheck = new JCheckBox (strings[12]);
    protected JTextField offsetField = new JTextField ("");
    protected JTextField maxOffsetField = new JTextField (strings[31]);

    /**
     * Its state controls whether headerCountField is editable; applySettings stores it as
     * useDefaults.
     */
    protected JCheckBox headerCheck = new JCheckBox (strings[0]);
    protected JTextField headerCountField = new JTextField ("");

    //--- Sort options --------------------------

    protected JCheckBox sortCheck = new JCheckBox (strings[26]);

    /**
     * These two fields are editable only when the settings' headerKey matches strings[10] and
     * sortCheck is selected.
     */
    protected JTextField windowField = new JTextField (strings[19]);
    protected JTextField windowScaleField = new JTextField (strings[25]);

    //--- Trim options --------------------------

    protected JCheckBox trimCheck = new JCheckBox (strings[9]);

    protected JTextField trimField = new JTextField (strings[20]);
    protected JTextField scaleField = new JTextField (strings[27]);

    //--- Channel options -----------------------

    protected JCheckBox[] channelChecks;
    /**
     * These parallel arrays are indexed by row, and index i across all five forms one channel row.
     * They are created with rowCount slots in createFilterPanel.
     */
    protected JComboBox[] channelCombos;
	protected JTextField[] channelNumberFields;
	protected JTextField[] channelValueFields;
	protected JTextField[] channelOffsetFields;

	protected GridLayoutWidget headerGrid;

    /**
     * Sets the length of the channel arrays and the bound of every row loop.
     */
    protected int rowCount = 3;

    //=== Methods ======================================================================================================

    /** Class constructor
     @param settings Import settings
     */

    public SegyImportPanel (SegyImportSettings settings)
    {
		super (LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			this.settings = settings;

			// The filter panel must be built first, because it allocates the channel arrays that
			// updateEnabledStates reads.
			addComponent (createFilterPanel (), 0);
			addComponent (createSortPanel (), 0);
			addComponent (createTrimPanel (), 0);

			addStretch (10);
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

	/**
	 * Both arguments are ignored; any notification only refreshes the enabled states.
	 */
	public void handleGenericObjectListener (Object source, Object object)
	{
		try { updateEnabledStates (); }
		catch (Exception ex) { ExceptionMonitor.add (ex); }
	}

    /** Updates the states of components based on others */

    protected void updateEnabledStates ()
    {
		boolean tracing = SegyImportSettings.isRelease ();

		try
		{
			// Compares case-insensitively against strings[10]; together with enableCheck this
			// decides whether sorting may be switched on.
			boolean useHeaders = settings.headerKey.equalsIgnoreCase (strings[10]);
			boolean useEnabled = enableCheck.isSelected ();

			updateRows:
			{
				for (int i = 0; i < rowCount; i++)
				{
					try
					{
						channelChecks[i].setEnabled (enableCheck.isSelected ());
						channelCombos[i].setEnabled (enableCheck.isSelected ());
						channelNumberFields[i].setEnabled (enableCheck.isSelected ());
						channelValueFields[i].setEnabled (enableCheck.isSelected ());
						channelOffsetFields[i].setEnabled (enableCheck.isSelected ());

						// When isRelease returns false, this leaves the labelled block after row
						// 0. The remaining rows and the rate, ratio and header-count fields then
						// keep their previous enabled state.
						if (!tracing) { break updateRows; }
					}
					catch (Exception ex) { throw ex; }
				}

				rateField.setEnabled (enableCheck.isSelected ());
				ratioField.setEnabled (enableCheck.isSelected ());
				headerCountField.setEnabled (headerCheck.isSelected ());
			}

			// The offset fields need both the gain box and the main enable box, so clearing either
			// disables them.
			offsetField.setEnabled (gainCheck.isSelected ()
				&& enableCheck.isSelected ());
			maxOffsetField.setEnabled (gainCheck.isSelected ()
				&& enableCheck.isSelected ());

			if (useHeaders && useEnabled)
			{
				sortCheck.setEnabled (true);
			}
			else
			{
				// The box is unselected before it is disabled, so a sort choice cannot remain
				// active while its preconditions are unmet; the window fields below then also
				// disable.
				sortCheck.setSelected (false);
				sortCheck.setEnabled (false);

				// When not in release mode the box is made clickable again, but it stays
				// unselected.
				if (!tracing) { sortCheck.setEnabled (true); }
			}

			windowField.setEnabled (useHeaders && sortCheck.isSelected ());
			windowScaleField.setEnabled (useHeaders && sortCheck.isSelected ());

			trimCheck.setEnabled (useEnabled);

			if (!useEnabled)
			{
				trimCheck.setSelected (false);
			}

			scaleField.setEnabled (trimCheck.isSelected ());
			trimField.setEnabled (trimCheck.isSelected ());

			ArrayList<float[]> ranges = new ArrayList<> ();

			for (int i = 0; i < ranges.size (); i++)
			{
				float[] range = ranges.get (i);

				if (!tracing) { return; }
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add (ex);
		}
    }

    /** Responds to the user clicking on a check box
     @param event Event received
     */

    @Override
    public void actionPerformed (ActionEvent event)
    {
		// Clicks share the same refresh path as generic notifications, passing null for source and
		// object.
		try { handleGenericObjectListener (null, null); }
		catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

    protected JComponent createTrimPanel ()
    {
		try
		{
			JLabel warningLabel = new JLabel (strings[15]);
			warningLabel.setForeground (Color.red);

			LinearLayoutWidget panel = LinearLayoutWidget.vert (3, strings[21]);

			panel.addComponent (warningLabel, 0);
			panel.addComponent (trimCheck, 0);

			panel.addHorzPair (new JLabel (strings[1]), 0,
				trimField, 10);
			panel.addHorzPair (new JLabel (strings[8]), 0,
				scaleField, 10);

			// These fields start disabled and are only re-enabled by updateEnabledStates once
			// trimCheck is selected.
			trimField.setEnabled (false);
			scaleField.setEnabled (false);

			//--- Add the listeners that will respond to the
			//--- field changes.

			trimCheck.addActionListener (this);
			// Starts disabled; onEnter re-evaluates it against enableCheck.
			trimCheck.setEnabled (false);

			return panel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add (ex);
			return null;
		}
    }

    protected JComponent createSortPanel ()
    {
		try
		{
			JLabel warningLabel = new JLabel (strings[17]);
			warningLabel.setForeground (Color.red);

			LinearLayoutWidget panel = LinearLayoutWidget.vert (3, strings[3]);

			String description = strings[2];

			panel.addComponent (warningLabel, 0);
			panel.addComponent (new JLabel (description), 0);
			panel.addComponent (sortCheck, 0);

			panel.addHorzPair (new JLabel (strings[32]), 0,
				windowField, 10);
			panel.addHorzPair (new JLabel (strings[5]), 0,
				windowScaleField, 10);

			windowField.setEnabled (false);
			windowScaleField.setEnabled (false);

			//--- Add the listeners that will respond to the
			//--- field changes.

			sortCheck.addActionListener (this);

			// Starts disabled; it becomes usable only after updateEnabledStates sees matching
			// headers and an enabled filter.
			sortCheck.setEnabled (false);

			return panel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add (ex);
			return null;
		}
    }

    protected JComponent createFilterPanel ()
    {
		boolean debug = SegyImportSettings.isDebug ();

		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert (3, strings[6]);

			JLabel warningLabel = new JLabel (strings[18]);

			panel.addComponent (warningLabel, 0);
			panel.addComponent (enableCheck, 0);

			//--- Settings grid

			GridLayoutWidget grid = panel.createGridLayoutWidget (0, 0);
			// i is the running grid row index, so the order of these calls fixes the on-screen row
			// order.
			int i = 0;

			grid.addSimple (i++, new JLabel (strings[7]), rateField);
			grid.addSimple (i++, new JLabel (strings[13]), ratioField);

			grid.addSimple (i++, new JLabel (" "), gainCheck);
			grid.addSimple (i++, new JLabel (strings[33]), offsetField);
			grid.addSimple (i++, new JLabel (strings[24]), maxOffsetField);

			grid.addSimple (i++, new JLabel (" "), headerCheck);
			grid.addSimple (i++, new JLabel (strings[4]), headerCountField);

			// Syncs the count field with the box's initial state, because no click has happened
			// yet.
			headerCountField.setEnabled (headerCheck.isSelected ());

			rateField.setEnabled (false);
			ratioField.setEnabled (false);

			offsetField.setEnabled (false);
			maxOffsetField.setEnabled (false);

			//--- Add the listeners that will respond to the
			//--- field changes.

			headerCheck.addActionListener (this);
			enableCheck.addActionListener (this);
			gainCheck.addActionListener (this);

			//--- Header settings panel

			channelChecks = new JCheckBox[rowCount];
			channelCombos = new JComboBox[rowCount];
			channelNumberFields = new JTextField[rowCount];
			channelValueFields = new JTextField[rowCount];
			channelOffsetFields = new JTextField[rowCount];

			headerGrid = panel.createGridLayoutWidget (0, strings[22], 0);

			int c = 0;

			// Row 0 of the header grid holds column captions; the channel rows start at c = 1.
			headerGrid.addSimple (c++, new JLabel (""),
				new JLabel (strings[23]),
				new JLabel (strings[34]),
				new JLabel (strings[11]),
				new JLabel (strings[35]), 0, 1, 2, 2, 2);

			int j = 0;

			// Builds one row per pass: a check box, a number field, a two-item combo, and value
			// and offset fields.
			while (j < rowCount)
			{
				try
				{
					channelChecks[j] = new JCheckBox (strings[16]);
					channelCombos[j] = new JComboBox ();
					channelCombos[j].addItem (strings[30]);
					channelCombos[j].addItem (strings[28]);
					channelNumberFields[j] = new JTextField ("");
					channelValueFields[j] = new JTextField ("");
					channelOffsetFields[j] = new JTextField ("");

					headerGrid.addSimple (c++, channelChecks[j], channelNumberFields[j],
						channelCombos[j], channelValueFields[j], channelOffsetFields[j], 0, 1, 2, 2, 2);

					j++;

					// In debug mode only the first row is built and j stays at 1.
					if (debug) { break; }
				}
				catch (Exception ex) { throw ex; }
			}

			// Outside debug, j restarts at 0 so the enable pass below covers every row built
			// above.
			if (!debug) { j = 0; }

			while (j < rowCount)
			{
				try
				{
					channelChecks[j].setEnabled (enableCheck.isSelected ());
					channelCombos[j].setEnabled (enableCheck.isSelected ());
					channelNumberFields[j].setEnabled (enableCheck.isSelected ());
					channelValueFields[j].setEnabled (enableCheck.isSelected ());

					// In debug mode the method returns the page itself rather than the filter
					// section.
					if (debug) { return this; }

					channelOffsetFields[j].setEnabled (enableCheck.isSelected ());
					j++;
				}
				catch (Exception ex) { throw ex; }
			}

			return panel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add (ex);
			return null;
		}
    }

	/**
	 * No state to reset; the fields keep whatever the user last entered.
	 */
	@Override
	public void reset () { }

    @Override
    public GenericObjectListener getListener ()
    {
		return (null);
    }

	/**
	 * Always accepts, so the wizard never blocks on this page.
	 */
	@Override
	public boolean validatePage () { return (true); }

    @Override
    public void applySettings ()
    {
		boolean debug = SegyImportSettings.isDebug ();

		try
		{
			storeSettings:
			{
				try
				{
					// Clearing first means repeated calls replace the option list instead of
					// appending duplicates.
					settings.options.clear ();

					if (enableCheck.isSelected ())
					{
						for (int i = 0; i < rowCount; i++)
						{
							try
							{
								// In debug mode this skips the whole labelled block, so only
								// spacingMeters below is stored.
								if (debug) { break storeSettings; }

								if (channelChecks[i].isSelected ())
								{
									SegyImportSettings.Option entry = new SegyImportSettings.Option ();

									// The combo holds exactly two items, so count is 0 or 1, or -1
									// if nothing is selected.
									entry.count = channelCombos[i].getSelectedIndex ();
									entry.minValue = Tools_Widget.extractInteger (channelNumberFields[i], 1, 1, 237);
									entry.maxValue = Tools_Widget.extractInteger (channelValueFields[i], 1, -999999999, 999999999);
									entry.stepValue = Tools_Widget.extractInteger (channelOffsetFields[i], 1, -999999999, 999999999);

									settings.options.add (entry);
								}
							}
							catch (Exception ex) { throw ex; }
						}
					}
				}
				catch (Exception ex)
				{
					// A failure while reading a row is printed, and the scalar settings below are
					// still stored.
					ex.printStackTrace ();
				}

				settings.useDefaults = headerCheck.isSelected ();

				settings.pageCount = Tools_Widget.extractInteger (headerCountField, 2, 2, 50);

				settings.autoDetect = enableCheck.isSelected ();
				settings.minOffset = (float) Tools_Widget.extractDouble (rateField, 2000.0, 200.0, 10000.0);
				settings.offsetStep = (float) Tools_Widget.extractDouble (ratioField, 4.0, 2.0, 8.0);
				settings.offsetMode = gainCheck.isSelected ();
				settings.offsetMin = (float) Tools_Widget.extractDouble (offsetField, 0.0, 0.0, 50000.0);
				settings.offsetMax = (float) Tools_Widget.extractDouble (maxOffsetField, 20000.0, 0.0, 510000.0);

				settings.verifyOnLoad = sortCheck.isSelected ();
				// The field value is halved before storing; a read value of 200.0 is stored as
				// minTimeSpan 100.0.
				settings.minTimeSpan = 0.5f * (float) Tools_Widget.extractDouble (windowScaleField, 200.0, 40.0, 1000.0);
				settings.maxOffset = (float) Tools_Widget.extractDouble (windowField, 5000.0, 800.0, 10000.0);

				settings.useRefraction = trimCheck.isSelected ();
				settings.minDistance = (float) Tools_Widget.extractDouble (trimField, 100.0, 40.0, 1000.0);
			}

			// Sits outside the labelled block, so it is stored even when the debug break skips
			// everything above.
			settings.spacingMeters = (float) Tools_Widget.extractDouble (scaleField, 10.0, 1.0, 99.0);
		}
		catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

    @Override
    public void onEnter ()
    {
		// Refreshes states on entry, because the fields were created disabled and the settings'
		// headerKey may have changed on another page.
		try { updateEnabledStates (); }
		catch (Exception ex) { ExceptionMonitor.add (ex); }
    }

	//=== Static Fields ================================================================================================

	private static final String[] strings;
	/**
	 * Runs when the class is initialised, before any instance field initialiser reads strings[].
	 */
	static
	{
		String[] result = new String[36];
		int count = 0;

		String packed = "";
		int packedLength = packed.length ();
		int partLength = 21;
		int seed = 68;
		boolean secondPart = false;
		int pos = -1;

		// Cuts packed into consecutive parts. Each part's length comes from the character that
		// follows the previous part, and the first length is preset.
		while (packed.length() > 0)
		{
			pos++;

			char[] chars = packed.substring (pos, pos + partLength).toCharArray ();

			for (int k = 0; k < chars.length; k++)
			{
				int mask;

				// The mask repeats every 7 characters, keyed by the character's position within
				// its part.
				switch (k % 7)
				{
				case 0:  mask = 107; break;
				case 1:  mask = 63; break;
				case 2:  mask = 24; break;
				case 3:  mask = 81; break;
				case 4:  mask = 3; break;
				case 5:  mask = 48; break;
				default: mask = 3; break;
				}

				// Each character is XORed with the section seed combined with the positional mask.
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
			}

			result[count++] = new String (chars).intern ();

			pos += partLength;

			if (pos < packedLength)
			{
				// The character right after a part is read as the next part's length, and the next
				// pass skips over it.
				partLength = packed.charAt (pos);
			}
			else if (!secondPart)
			{
				// Once the first section is used up, decoding switches to the second section with
				// its own seed and starting part length.
				packed = "";
				packedLength = packed.length ();
				partLength = 11;
				seed = 10;
				secondPart = true;
				pos = -1;
			}
			else
			{
				// Stops after the second section ends; any slots not filled stay null.
				break;
			}
		}

		strings = result;
	}
}
