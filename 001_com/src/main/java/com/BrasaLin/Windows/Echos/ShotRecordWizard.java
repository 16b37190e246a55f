/*
 * Collects settings through a multi-step Swing wizard, then runs EchoCalculator on the shot table
 * and then the receiver table, and shows the counts or the failure reason in dialogs. Both
 * constructors store the shot name and call setup, which builds one EchoSettings object shared by
 * every panel, so choices made in one step are visible to later steps. run() uses the steps built
 * by setup; it reads the contexts from the two table pages and looks up target tables by the index
 * found for settings.tag. Exceptions go to ExceptionMonitor rather than to the caller. Labels and
 * messages come from a static strings table filled when the class loads.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoCalculator;
import com.BrasaLin.Echos.EchoContext;
import com.BrasaLin.Echos.EchoFormat;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Windows.Wizard.Wizard;
import com.BrasaLin.Windows.Wizard.Wizard.WizardStep;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ShotRecordWizard {

	/**
	 * Uses the given tag and builds the wizard without the source-selection step.
	 */
	public ShotRecordWizard(String shotName, String tag, String notes, String name, int rank, DataSource source) {
		try {
			this.shotname = shotName;
			setup(false, tag, notes, name, rank, source);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Passes an empty tag and asks setup to put the source-selection step first.
	 */
	public ShotRecordWizard(String shotName, String notes, String name, int rank, DataSource source) {
		try {
			this.shotname = shotName;
			setup(true, "", notes, name, rank, source);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	Wizard wizard;
	TablePage shotPanel;
	TablePage recPanel;
	InfoPanel infoPanel;
	OptionPanel optionPanel;
	SourceComboWidget sourcePanel;
	ArrayList<Wizard.WizardStep> steps;
	/**
	 * One instance shared by all panels, so values set in any step are read back in run().
	 */
	EchoSettings settings;
	DataSource source;
	String shotname;

	/**
	 * The order of steps in the list is the order the wizard shows them, so the optional source
	 * step must be added before the others.
	 */
	void setup(boolean needsFileSelector, String tag, String notes, String name, int rank, DataSource source) {

		try {
			this.source = source;

			// creates the settings default for passing between the panels
			settings = new EchoSettings();
			settings.tag = tag;
			settings.notes = notes;
			settings.name = name;
			settings.rank = rank;
			settings.source = EchoContext.defaultSource();
			settings.target = EchoContext.defaultTarget();

			// instanciates the panels to be used for each step and track their
			// settings
			infoPanel = new InfoPanel(settings);
			optionPanel = new OptionPanel(settings);
			// Both table pages get the same settings and data source; their contexts are read
			// separately after the wizard finishes.
			shotPanel = new TablePage(false, strings[1], strings[2], settings, source, false);
			recPanel = new TablePage(false, strings[0], strings[15], settings, source, false);

			// an optional panel for source selection
			sourcePanel = new SourceComboWidget(settings, source);

			// create the list of steps to iterate over in the wizard
			steps = new ArrayList<WizardStep>();
			if (needsFileSelector) {
				steps.add(new WizardStep(sourcePanel, strings[11], strings[19]));
			}
			// add the settings and panels
			steps.add(new WizardStep(infoPanel, strings[16], strings[4]));
			steps.add(new WizardStep(optionPanel, strings[9], strings[17]));
			steps.add(new WizardStep(shotPanel, strings[28], strings[26]));
			steps.add(new WizardStep(recPanel, strings[5], strings[3]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns true whenever the wizard completed and no exception escaped. Returns false if the
	 * wizard was not completed or an exception reached the outer catch.
	 */
	public boolean run() {

		boolean returnvalue = false;
		// Read once, before the wizard runs, and used only to choose between early returns below.
		boolean hide = EchoSettings.isDisabled();

		try {

			// creates a wizard and runs through the pages, recording any new
			// setting
			wizard = new Wizard(steps, strings[21], 800, 700);
			wizard.run();

			// continue only if the wizard was completed
			if (wizard.completed) {

				// the results of the calculations
				EchoResult shotresults = null;
				EchoResult recresults = null;

				EchoContext stn = shotPanel.getContext();
				EchoContext rtn = recPanel.getContext();

				// tracks that both operations completed succesfully
				boolean shotfailed = false;
				boolean recfailed = false;

				// tracks the exceptions if any occur
				Exception shotexception = null;
				Exception recexception = null;

				// tables to be updated
				Table_Abstract t_echoshot = source.getShotTable();
				Table_Abstract t_echorec = source.getRecTable();
				Table_Abstract t_echosurveyshot;
				Table_Abstract t_echosurveyrec;

				// populate the parents
				int parent = source.findShotIndex(settings.tag);
				t_echosurveyshot = source.getShotTarget(parent);
				t_echosurveyrec = source.getRecTarget(parent);

				// if no survey was set an exception will be thrown and the
				// calculations will fail
				try {
					// A missing survey is rethrown to the outer catch, so run() returns false and
					// no result dialog appears.
					if (settings.survey == null) {
						throw new Exception(strings[23]);
					}
				} catch (Exception e) {
					throw e;
				}

				// extract the line name to be searched for
				String line = EchoFormat.findLineValue(settings.rank, settings.survey);

				// run the calculation on shots
				try {
					shotresults = EchoCalculator.calculate(t_echoshot, t_echosurveyshot, stn, settings.notes,
							line, settings.name);
				} catch (Exception e) {
					// Failures are recorded rather than thrown, so the report stage can show the
					// exception message.
					shotfailed = true;
					shotexception = e;
					ExceptionMonitor.add(e);
				}

				// run the calculation on receivers if the shot table
				// calculations were a success
				try {
					// The receiver run is skipped after a shot failure, so recfailed stays false
					// and only the shot failure message is shown.
					if (!shotfailed) {
						recresults = EchoCalculator.calculate(t_echorec, t_echosurveyrec, rtn, settings.notes,
								line, settings.name);
					}
				} catch (Exception e) {
					recfailed = true;
					recexception = e;
					ExceptionMonitor.add(e);
				}

				// on success present the results
				try {
					if (shotfailed || recfailed) {

					} else {
						// Each line is a label followed by a count. For example, shot totalCount
						// 120 gives strings[20] then "120" and a newline. The shot name is placed
						// inside both survey-count lines.
						StringBuilder sb = new StringBuilder();
						sb.append(strings[22]);
						sb.append(strings[20] + Integer.toString(shotresults.totalCount) + "\n");
						sb.append(strings[7] + shotname + strings[18] + Integer.toString(shotresults.surveyCount) + "\n");
						sb.append(strings[14] + Integer.toString(shotresults.matchedCount) + "\n");
						sb.append(strings[6] + Integer.toString(shotresults.skippedCount) + "\n");
						sb.append(strings[10] + Integer.toString(recresults.totalCount) + "\n");
						sb.append(strings[27] + shotname + strings[24] + Integer.toString(recresults.surveyCount) + "\n");
						sb.append(strings[8] + Integer.toString(recresults.matchedCount) + "\n");
						sb.append(strings[25] + Integer.toString(recresults.skippedCount) + "\n");

						// present the message
						JOptionPane.showMessageDialog(null, sb.toString());

						if (!hide) {
							return true;
						}
					}

					// or the reason for failure
					if (shotfailed) {
						// When hide is set, control goes on to the recfailed check. That check is
						// false because the receiver run was skipped, so the method reaches the
						// final return true.
						StringBuilder sb = new StringBuilder();
						sb.append(strings[12]);
						sb.append(shotexception.getMessage());
						JOptionPane.showMessageDialog(null, sb.toString());
						if (!hide) {
							return true;
						}
					}

					if (recfailed) {
						StringBuilder sb = new StringBuilder();
						sb.append(strings[13]);
						sb.append(recexception.getMessage());
						JOptionPane.showMessageDialog(null, sb.toString());
						return true;
					}

				} catch (Exception e) {
					// Sends any dialog or formatting error to the outer catch, which makes run()
					// return false.
					throw e;
				}
				return true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return returnvalue;
	}
	/**
	 * Filled once in the static block; indexes 0 to 28 are used above.
	 */
	private static final String[] strings;
	static {
		// Holds 29 entries, one per index used in this class.
		String[] buildarray = new String[29];
		int index = 0;
		int stringswitch = -1;
		String data = "";
		int max = data.length();
		char counterasbyte = 18;
		int i = -1;
		outer: while (true) {
			int bytekey = 104;
			if (++i >= max) { strings = buildarray; break; }
			// Each segment starts at i and is counterasbyte characters long. After a segment is
			// stored, i moves past it, and the character there gives the next segment's length.
			String modifieddatasequence = data.substring(i, i + counterasbyte);
			stringswitch = -1;
			while (true) {
				char[] datasequencecharacterstream = modifieddatasequence.toCharArray();
				int datasequencecharstreamlength = datasequencecharacterstream.length;
				char[] decodingarray = datasequencecharacterstream;
				int keyintvalue = bytekey;
				for (int charbyte = 0; datasequencecharstreamlength > charbyte; charbyte++) {
					char[] operational = decodingarray;
					int operationalint = keyintvalue;
					int optemplate = charbyte;
					int opbitmask;
					// The mask cycles every 7 characters; each character is XORed with the key
					// XORed with that mask.
					switch (charbyte % 7) {
					case 0:
						opbitmask = 27;
						break;
					case 1:
						opbitmask = 3;
						break;
					case 2:
						opbitmask = 90;
						break;
					case 3:
						opbitmask = 33;
						break;
					case 4:
						opbitmask = 51;
						break;
					case 5:
						opbitmask = 104;
						break;
					default:
						opbitmask = 32;
						break;
					}
					operational[optemplate] = ((char) (operational[optemplate] ^ (operationalint ^ opbitmask)));
				}

				// Interned, so equal entries share one String instance.
				String setting = new String(decodingarray).intern();
				int cachestringswitch = stringswitch;
				switch (cachestringswitch) {
				case 0:
					// Second-pass segments stay in this inner loop with key 58 until the data runs
					// out, and then the table is published.
					buildarray[(index++)] = setting;
					i += counterasbyte;
					if (i < max) {
						counterasbyte = data.charAt(i);
					} else {
						strings = buildarray;
						break outer;
					}
					break;
				default:
					// First-pass segments continue the outer loop, which resets the key to 104 for
					// each segment.
					buildarray[(index++)] = setting;
					i += counterasbyte;
					if (i < max) {
						counterasbyte = data.charAt(i);
						continue outer;
					}
					// When the first data string is used up, reading restarts on a new data string
					// with segment length 16. i is set to -1 so the increment below starts at 0.
					data = "";
					max = data.length();
					counterasbyte = '\020';

					i = -1;
					break;
				}
				bytekey = 58;
				i++;
				modifieddatasequence = data.substring(i, i + counterasbyte);
				stringswitch = 0;
			}
		}
	}
}
