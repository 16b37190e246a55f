/*
 * Collects echo settings through a multi-step wizard, then runs the echo calculation on the shot
 * and receiver tables and reports counts or errors in message dialogs. A constructor builds one
 * EchoSettings object and hands it to every step panel, so whatever the user enters in the wizard
 * is read back from that object in runWizard. initialize must finish before runWizard, because
 * runWizard reads the steps list, the two table pages and the data source that initialize stores.
 * Titles, step captions and dialog text come from the static table of 29 strings, by index.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoCalculator;
import com.BrasaLin.Echos.EchoContext;
import com.BrasaLin.Echos.EchoFormat;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Windows.Wizard.Wizard;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoRunner {
	
	Wizard wizard;
	TablePage shotPage;
	TablePage recPage;
	InfoPanel configStep;
	OptionPanel echoStep;
	SourceComboWidget setupStep;
	ArrayList<Wizard.WizardStep> steps;
	EchoSettings settings;
	DataSource tableSource;
	String label;
	
	/**
	 * Takes the survey tag from the caller and leaves out the source-selection step.
	 */
	public EchoRunner(String filterName, String surveyName, String scriptName, String lineLabel, int lineNumber, DataSource source)
	{
		try
		{
			label = filterName;
			initialize(false, surveyName, scriptName, lineLabel, lineNumber, source);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Passes an empty survey tag and puts the source-selection step first in the wizard.
	 */
	public EchoRunner(String filterName, String scriptName, String lineLabel, int lineNumber, DataSource source)
	{
		try
		{
			label = filterName;
			initialize(true, "", scriptName, lineLabel, lineNumber, source);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Filled once at class load and read only by position; any slot the loop does not fill stays
	 * null.
	 */
	private static final String[] strings;
	static {
		// Builds the table segment by segment: each segment's characters are XORed with the
		// segment key combined with one of seven constants picked by position, and the result is
		// interned into the next free slot.
		String[] tempArray = new String[29];
		int arrayInd = 0;
		String encoded;
		int stringLength;
		int offset = -1;
		int currentShift;
		int currentXORKey;
		boolean lastSegment = false;
		String currentString;
		char[] charArray;
		int charArrayLength;
		int i;
		
		encoded = "";
		stringLength = encoded.length();
		currentShift = 24;
		currentXORKey = 38;
		offset += 1;
		currentString = stringLength == 0 ? "" : encoded.substring(offset, offset + currentShift);
		charArray = currentString.toCharArray();
		charArrayLength = charArray.length;
		
		i = 0;
		
		while (true)
		{
			if (stringLength == 0) { strings = tempArray; break; } else if (charArrayLength <= i)
			{
				tempArray[arrayInd++] = (new String(charArray)).intern();
				
				// After a segment is stored, the offset moves past it, and the character found
				// there gives the length of the next segment.
				if ((offset += currentShift) < stringLength)
					currentShift = (int)encoded.charAt(offset);
				else if (lastSegment)
				{
					strings = tempArray;
					break;
				}
				else
				{
					// Switch over to the second encoded segment.
					encoded = "";
					stringLength = encoded.length();
					// The second encoded segment has its own starting length and key, and
					// lastSegment makes running out of it end the loop.
					currentShift = 21;
					currentXORKey = 49;
					offset = -1;
					lastSegment = true;
				}
				
				offset += 1;
				currentString = encoded.substring(offset, offset + currentShift);
				charArray = currentString.toCharArray();
				charArrayLength = charArray.length;
				i = 0;
				
			}
			else
			{
				// With key 38, position 0 uses 38 ^ 38 = 0 and leaves that character unchanged,
				// while position 7 wraps back to the same constant.
				switch (i % 7)
				{
					case 0:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 38));
						break;
					case 1:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 104));
						break;
					case 2:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 86));
						break;
					case 3:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 91));
						break;
					case 4:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 73));
						break;
					case 5:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 33));
						break;
					default:
						charArray[i] = (char)(charArray[i] ^ (currentXORKey ^ 65));
						break;
				}
				i += 1;
			}
		}
	}

	/**
	 * addSetup decides whether a source-selection step leads the list; the other four steps are
	 * then appended in fixed order: info, options, shot table, receiver table.
	 */
	void initialize(boolean addSetup, String surveyName, String scriptName, String lineLabel, int lineNumber, DataSource source)
	{
		try		
		{
			tableSource = source;
			
			// Initialize the steps associated with this runner.
			try
			{
				// Sharing this one object across all panels means edits made in any step land in
				// the same place that runWizard later reads.
				settings = new EchoSettings();

				settings.tag    = surveyName;
				settings.notes  = scriptName;
				settings.name   = lineLabel;
				settings.rank   = lineNumber;
				settings.source = EchoContext.defaultSource();
				settings.target = EchoContext.defaultTarget();
				
				configStep = new InfoPanel(settings);
				echoStep   = new OptionPanel(settings);
				shotPage   = new TablePage(false, strings[1], strings[13], settings, source, true);
				recPage    = new TablePage(false, strings[2], strings[17], settings, source, true);
				setupStep  = new SourceComboWidget(settings, source);
				
				steps = new ArrayList <Wizard.WizardStep>();
				if (addSetup)
					steps.add(new Wizard.WizardStep(setupStep, strings[4], strings[14]));
			}
			catch (Exception e)
			{
				// Rethrowing hands the failure to the outer catch, which logs it; steps may then
				// be null or only partly built.
				throw e;
			}
			
			steps.add(new Wizard.WizardStep(configStep, strings[8], strings[7]));
			steps.add(new Wizard.WizardStep(echoStep, strings[5], strings[6]));
			steps.add(new Wizard.WizardStep(shotPage, strings[11], strings[22]));
			steps.add(new Wizard.WizardStep(recPage, strings[28], strings[26]));
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns true when the wizard was completed, even if a calculation then failed, and false
	 * when it was cancelled or an exception reached the outer catch.
	 */
	public boolean runWizard()
	{
		// When not set, only the first result dialog is shown.
		boolean showResults = EchoSettings.isDisabled();

		try
		{
			// Show the wizard with the collected steps.
			wizard = new Wizard(steps, strings[21], 800, 700);
			wizard.run();
			
			if (wizard.completed)
			{
				EchoResult shotResult = null;
				EchoResult recResult = null;
				
				EchoContext shotContext = shotPage.getContext();
				EchoContext recContext = recPage.getContext();
				
				boolean shotFailed = false;
				boolean recFailed = false;
				
				Exception recException = null;
				Exception shotException = null;
				
				Table_Abstract shotTable = tableSource.getShotTable();
				Table_Abstract recTable = tableSource.getRecTable();

				// Read after the wizard closes, so it uses the tag as the shared settings hold it
				// then, after any step may have changed it.
				int tableId = tableSource.findShotIndex(settings.tag);
				
				Table_Abstract shotTarget = tableSource.getShotTarget(tableId);
				Table_Abstract recTarget  = tableSource.getRecTarget(tableId);

				try
				{
					// A missing survey throws here; the outer catch logs it and the method returns
					// false without showing a dialog.
					if (settings.survey == null)
						throw new Exception(strings[19]);
				}
				catch (Exception e)
				{
					throw e;
				}

				String lineValue = EchoFormat.findLineValue(settings.rank, settings.survey);
				
				try
				{
					shotResult = EchoCalculator.calculate(shotTable, shotTarget, shotContext, settings.notes, lineValue, settings.name);
				}
				catch (Exception e)
				{
					shotFailed = true;
					shotException = e;
					
					ExceptionMonitor.add(e);
				}
				
				try
				{
					// The receiver calculation is attempted only after the shot calculation
					// succeeds, so at most one of the two failure flags is ever set.
					if (!shotFailed)
						recResult = EchoCalculator.calculate(recTable, recTarget, recContext, settings.notes, lineValue, settings.name);
				}
				catch (Exception e)
				{
					recFailed = true;
					recException = e;
					
					ExceptionMonitor.add(e);
				}
				
				// Given that order, exactly one of the three dialogs appears per completed run,
				// whichever value showResults holds: the summary, the shot error or the receiver
				// error.
				if (!shotFailed && !recFailed)
				{
					// Create a message box.
					StringBuilder builder = new StringBuilder();
					builder.append(strings[0]);
					builder.append(strings[16] + Integer.toString(shotResult.totalCount) + "\n");
					builder.append(strings[10] + label + strings[18] + Integer.toString(shotResult.surveyCount) + "\n");
					builder.append(strings[3] + Integer.toString(shotResult.matchedCount) + "\n");
					builder.append(strings[27] + Integer.toString(shotResult.skippedCount) + "\n");
					builder.append(strings[23] + Integer.toString(recResult.totalCount) + "\n");
					builder.append(strings[20] + label + strings[9] + Integer.toString(recResult.surveyCount) + "\n");
					builder.append(strings[12] + Integer.toString(recResult.matchedCount) + "\n");
					builder.append(strings[24] + Integer.toString(recResult.skippedCount) + "\n");
					JOptionPane.showMessageDialog(null, builder.toString());
					
					if (!showResults)
						return true;
				}
				
				if (shotFailed)
				{
					// Create a message box.
					StringBuilder builder = new StringBuilder();
					builder.append(strings[25]);
					// The dialog shows the message of the exception the shot calculation threw,
					// after the text at strings[25].
					builder.append(shotException.getMessage());
					JOptionPane.showMessageDialog(null, builder.toString());
					
					if (!showResults)
						return true;
				}

				if (recFailed)
				{
					// Create a message box.
					StringBuilder builder = new StringBuilder();
					builder.append(strings[15]);
					builder.append(recException.getMessage());
					JOptionPane.showMessageDialog(null, builder.toString());
				}
				return true;
			}
			else
				return false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

}
