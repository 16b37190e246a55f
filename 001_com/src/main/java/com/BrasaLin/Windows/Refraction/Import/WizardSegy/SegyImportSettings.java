/*
 * Holds the SEG-Y import wizard's parameters as public fields that the wizard pages read and write
 * directly. The constructor sets the working defaults. loadSettings reads most fields from a
 * ParameterTree, falling back to its own defaults, and saveSettings writes them back. Several load
 * fallbacks differ from the constructor values, for example minOffset 1000 against 2000 and
 * autoDetect true against false. Parameter keys come from a static table through text(i), and a
 * static debug flag is shared by every instance.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionDebug;

import java.util.ArrayList;

/** Settings of the SEG-Y import wizard, loaded from and saved to a ParameterTree. */
public class SegyImportSettings {
	/** The list of options. */
	public ArrayList<Option> options = new ArrayList<Option>();
	public String projectName, groupKey, headerKey;
	public ArrayList<String> keyList;
	
	public Segy_Dictionary dictionary;
	public boolean useDefaults;

	/**
	 * pageCount, useDefaults, sourceIndex, receiverIndex and options are not read or written by
	 * loadSettings or saveSettings.
	 */
	public int pageCount;
	public boolean autoDetect;
	public boolean strictCheck;
	public float minOffset;
	public float offsetStep;
	public boolean verifyOnLoad;
	
	public float maxOffset;
	public float minTimeSpan;
	public boolean useRefraction;
	public float minDistance;
	public float spacingMeters;
	public boolean offsetMode;
	public float offsetMin, offsetMax;
	public boolean ignoreGaps;
	public float sampleRate;
	public int sourceIndex, receiverIndex;
	
	/**
	 * The constructor's values hold until loadSettings replaces them.
	 */
	public SegyImportSettings () {
		groupKey = text(36);
		headerKey = text(8);
		keyList = null;
		
		boolean debug = isDebug();
		dictionary = new Segy_Dictionary();
		useDefaults = false;	
			
		pageCount = 2;
		autoDetect = false;
		strictCheck = false;
		minOffset = 2000f;
		offsetStep = 4f;
		verifyOnLoad = false;		
		
		maxOffset = 5000f;
		minTimeSpan = 200f;
		useRefraction = false;
		minDistance = 100;
		spacingMeters = 10;
		offsetMode = false;
		
		offsetMin = 0f;
		offsetMax = 50000f;
		ignoreGaps = false;
		sampleRate = 25f;
		
		sourceIndex = 0;
		receiverIndex = 0;
		
		// The debug report runs only when the static flag was set before construction.
		if (debug) RefractionDebug.report (new int[3]);
	}
	
	/** Load all of the settings. */
	public void loadSettings (ParameterTree p) {
		// An exception stops loading at that field, so every later field keeps its earlier value.
		try {
			projectName = p.string_get (text(12), text(21));
			groupKey = p.string_get (text(40), text(39));
			headerKey = p.string_get (text(20), text(39));
			keyList = p.stringList_get (text(16));
			
			String path = p.string_get (text(19), text(39));
			// The dictionary's file name comes only from the stored path.
			dictionary.setOpenFileName (path);
			
			// Numbers are stored as doubles and narrowed to float on load.
			sampleRate = (float)p.double_get (text(27), 25);
			minOffset = (float)p.double_get (text(24), 1000);
			offsetStep = (float)p.double_get (text(29), 4);
			maxOffset = (float)p.double_get (text(3), 5000);
			minTimeSpan = (float)p.double_get (text(13), 300);
			minDistance = (float)p.double_get (text(23), 10);
			spacingMeters = (float)p.double_get (text(26), 10);
			offsetMin = (float)p.double_get (text(34), 0);
			offsetMax = (float)p.double_get (text(0), 10000);
			
			ignoreGaps = p.bool_get (text(15), false);
			autoDetect = p.bool_get (text(32), true);
			strictCheck = p.bool_get (text(37), false);
			verifyOnLoad = p.bool_get (text(7), false);
			useRefraction = p.bool_get (text(42), false);
			offsetMode = p.bool_get (text(41), false);
		}
		catch (Exception e) { ExceptionMonitor.add (e); }			
	}

	/** Save all of the settings. */
	public void saveSettings (ParameterTree p) {
		// An exception stops saving at that point, and the values already written stay in the
		// tree.
		try {
			try {
				p.string_put (text(33), projectName);
				p.string_put (text(22), groupKey);
				p.string_put (text(14), headerKey);
				// A null keyList writes nothing, so any list already stored in the tree is left as
				// it was.
				if (keyList != null)p.stringList_put (text(17), keyList);
			} catch (Exception e2) {throw e2;}
			
			// The path is saved from the dictionary itself, so a file chosen in the wizard is
			// persisted even though no field holds it.
			p.string_put (text(10), dictionary.getFileName());
			p.double_put (text(31), sampleRate);
			p.double_put (text(2), minOffset);
			p.double_put (text(4), offsetStep);
			p.double_put (text(18), maxOffset);
			p.double_put (text(38), minTimeSpan);
			p.double_put (text(11), minDistance);
			p.double_put (text(1), spacingMeters);
			p.double_put (text(5), offsetMin);
			p.double_put (text(30), offsetMax);
			
			p.bool_put (text(9), ignoreGaps);
			p.bool_put (text(6), autoDetect);
			p.bool_put (text(25), strictCheck);
			p.bool_put (text(43), verifyOnLoad);
			p.bool_put (text(35), useRefraction);
			p.bool_put (text(28), offsetMode);		
		}
		catch (Exception e) { ExceptionMonitor.add (e); }
	}


	private static final String[] lookupStrings;
	/**
	 * The flag is shared by all instances and is set to false while the class initialises.
	 */
	private static boolean debugFlag;

	// Decodes the stored setting keys
	static {
		// The table has 44 slots, so text(i) accepts indices 0 to 43.
		String[] decoded = new String[44];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setDebug (false);
		int partLength = '\t';
		int position = -1;
		int key = 61;
		boolean secondPart = false;
		while (data.length() > 0) {
			position++;
			char[] chars = data.substring (position, position + partLength).toCharArray();
			// Each character is XORed with the part's key combined with this class's seven-step
			// mask.
			for (int index = 0; index < chars.length; index++) chars[index] = (char)(chars[index] ^ (key ^ mask (index)));
			decoded[count++] = new String (chars).intern();
			position += partLength;
			if (position < dataLength) {partLength = data.charAt (position); continue;}
			if (secondPart) break;
			data = "";
			dataLength = "".length();
			partLength = '\t';
			position = -1;
			key = 25;
			secondPart = true;
		}
		lookupStrings = decoded;
	}

	/**
	 * Uses its own seven-value cycle, different from the page's table.
	 */
	private static int mask (int index) {
		switch (index % 7) {
			case 0: return 113;
			case 1: return 82;
			case 2: return 79;
			case 3: return 10;
			case 4: return 80;
			case 5: return 121;
			default: return 120;
		}
	}

	private static String text (int i) {return lookupStrings[i];}

	/** An option entry with integer values and text properties. */
	public static class Option {
		/**
		 * Every numeric bound starts at 1 and every text at empty until the caller sets it.
		 */
		public int minValue = 1;
		public int maxValue = 1;
		public int stepValue = 1;
		public int count = 1;
		public String label = "";  //$NON-NLS-1$
		public String unit = "";   //$NON-NLS-1$
		public String description = ""; //$NON-NLS-1$
	}
	/** Sets the debug mode flag. */
	public static void setDebug (boolean to) {debugFlag = to;}
	public static boolean isDebug() {return debugFlag;}
	/**
	 * Always the negation of isDebug, so the two never agree.
	 */
	public static boolean isRelease () {return !isDebug();}
}
