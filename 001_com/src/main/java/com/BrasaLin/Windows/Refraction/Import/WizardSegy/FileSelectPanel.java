/*
 * A wizard page for choosing the SEG-Y dictionary file that the shared settings object holds. The
 * user either picks a save path, which resets the dictionary to its default entries, or opens an
 * existing file. After either choice, validatePage checks the dictionary and enables the run
 * button only for a valid pre-stack file. The run button then broadcasts through the listener. All
 * displayed texts come from the static table read by text(i).
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Wizard page that creates a new SEG-Y dictionary file or opens an existing one. */
public class FileSelectPanel extends LinearLayoutWidget implements WizardPage, ActionListener	{
	/** The original settings that we will work with. */
	protected SegyImportSettings settings;

	/** Broadcasts the run request */
	protected GenericObjectListener listener = new GenericObjectListener();
	
	/** Show the selected file */
	protected JTextField pathField = new JTextField ("");
	
	/** Buttons for a new file, opening a file and running. */
	protected JButton saveButton, openButton, runButton;
	
	/** Messages as to validity of the file */
	protected JLabel statusLabel = new JLabel (" "), 
			messageLabel = new JLabel (" ");  //$NON-NLS-1$

	/**
	 * Builds a vertical stack in this order: a bevelled banner, a gap, a row with the read-only
	 * path, a row with the open and new buttons, the message label, a gap, then the run row with
	 * its status label. Exceptions are recorded rather than rethrown, so the page is still
	 * returned if layout stops partway.
	 */
	public FileSelectPanel (SegyImportSettings se) {
		super (Direction.Vertical, 3, null);
		
		try {
			this.settings = se;
			String label; LinearLayoutWidget horiz;
			
			label = text(3);
			JLabel guiLabel = new JLabel (label);
			guiLabel.setBorder (BorderFactory.createRaisedBevelBorder());
			this.addComponent (guiLabel, 0);
			createGapLabel (30);
			
			horiz = createHorizontal (0, text(8), 0);
			horiz.addComponent (pathField, 10);
			// The path is only ever set by the file actions below, so the field stays in step with
			// the dictionary's file name.
			pathField.setEditable (false);

			horiz = createHorizontal (0, null, 0);
			openButton = horiz.createButton (text(10), this, 0);
			saveButton = horiz.createButton (text(0), this, 0);
			horiz.addStretch (10);		
			
			this.addComponent (messageLabel, 0);
			createGapLabel (30);
			
			horiz = createHorizontal (0, text(4), 0);
			runButton = horiz.createButton (text(5), this, 0);
			horiz.addComponent (statusLabel, 10);
			
			this.addStretch (10);
		}
		catch (Exception e) { ExceptionMonitor.add (e); }
	}

	@Override
	public void reset () {}
	
	@Override
	public GenericObjectListener getListener() {return listener;	}

	/** Check that the file name is valid and show whether the file is a valid pre-stack file; run is enabled only for one. */
	@Override
	public boolean validatePage() {
		boolean debug = SegyImportSettings.isDebug();
		
		try {
			// Run is disabled before any check, so every failing or exceptional path leaves it
			// off.
			runButton.setEnabled (false);
			statusLabel.setText ("");
			
			// Only an invalid file name or an exception returns false; an existing but
			// non-pre-stack file still returns true with run disabled.
			if (!settings.dictionary.isFileNameValid()) {
				messageLabel.setForeground (Color.red);
				messageLabel.setText (text(11));
				return false;	
			}
			
			messageLabel.setText (" ");
			if (settings.dictionary.isValidPreStack()) { 
				runButton.setEnabled (true);
				statusLabel.setForeground (Color.blue);
				statusLabel.setText (text(7));
				// In debug mode a valid file falls through, so run stays enabled while the status
				// is overwritten with the red text.
				if (!debug) return true;
			}

			statusLabel.setForeground (Color.red);
			statusLabel.setText (text(1));
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add (e); }
		return false;
	}
	
	@Override
	public void onEnter() {}
	
	@Override
	public void applySettings() {
		// Nothing is copied into the settings here, because the file actions already wrote
		// straight into the shared dictionary.
		try {validatePage ();}
		catch (Exception e) { ExceptionMonitor.add (e); }
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The run button only broadcasts; it does not revalidate, relying on run being enabled
			// only after a successful check.
			if (e.getSource() == runButton)	{listener.broadcast (this, text(2)); return;}
			
			if (e.getSource() == saveButton)	{
				String path = Tools_Chooser.getSaveFileName (Segy_Dictionary.EXTENSIONS);
				// A null path means the chooser returned no file, and the current dictionary is
				// left untouched.
				if (path == null) return;
	
				// The dictionary is cleared before the defaults are added, so a new file never
				// keeps entries from the previously opened one.
				settings.dictionary.removeAll();
				settings.dictionary.addDefaultEntries();
				settings.dictionary.setFileName (path);
				pathField.setText (path);
				validatePage();
				return;
			}
			
			// Events from any other source are ignored.
			if (e.getSource() != openButton) return;

			FileNameExtensionFilter filter = new FileNameExtensionFilter (text(9), Segy_Dictionary.EXTENSIONS);
			String fName = Tools_Chooser.getFileName (text(6), filter);
			if (fName == null) return;
			
			settings.dictionary.setOpenFileName (fName);			
			// Shows the name as the dictionary reports it after opening, not the chosen string
			// itself.
			pathField.setText (settings.dictionary.getFileName());
			validatePage();
		}
		catch (Exception e2) { ExceptionMonitor.add (e2); }		
	}

	private static final String[] strings;

	// Decodes the stored display texts
	static {
		// The table has 12 slots, so text(i) accepts indices 0 to 11.
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = '\u0017';
		int position = -1;
		int key = 9;
		boolean secondPart = false;
		while (data.length() > 0) {
			position++;
			char[] chars = data.substring (position, position + partLength).toCharArray();
			// Each character is XORed with the part's key combined with the seven-step mask for
			// its position.
			for (int index = 0; index < chars.length; index++) chars[index] = (char)(chars[index] ^ (key ^ mask (index)));
			decoded[count++] = new String (chars).intern();
			position += partLength;
			// The character after each part gives the next part's length.
			if (position < dataLength) {partLength = data.charAt (position); continue;}
			if (secondPart) break;
			data = "";
			dataLength = "".length();
			partLength = '\r';
			position = -1;
			key = 90;
			secondPart = true;
		}
		strings = decoded;
	}

	/**
	 * Returns one of seven values, cycling with the character position.
	 */
	private static int mask (int index) {
		switch (index % 7) {
			case 0: return 13;
			case 1: return 52;
			case 2: return 73;
			case 3: return 87;
			case 4: return 43;
			case 5: return 75;
			default: return 49;
		}
	}

	private static String text (int i) {return strings[i];}
}
