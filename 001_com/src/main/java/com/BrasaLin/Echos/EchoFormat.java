/*
 * Loads a version-specific native library and exposes one shared XtParadigmEnvironment through
 * static state, plus helpers that open surveys and read their lines and file records. Callers
 * first run initialize(), which checks an environment variable and then calls loadNativeLibrary().
 * That method caches the outcome: a caught exception goes into initError, so later calls return
 * false at once, while a created environment makes later calls return true. getStudyInfo, getLines
 * and getFileRecords return null until the environment exists. All messages, names and path pieces
 * come from the strings table that the static initializer fills when the class loads.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.Launcher;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

// Purpose: This is a class that handles functions involving reading data from Echos format files
public class EchoFormat 
{
	
	////////////////////////////
	///// Member Variables /////
	////////////////////////////
	
	public static XtParadigmEnvironment environment;
	/**
	 * Holds the exception caught in loadNativeLibrary; once set, every later loadNativeLibrary
	 * call returns false without trying again.
	 */
	static Exception initError;
	/**
	 * Set only when System.load throws; that error is then wrapped in a plain Exception, so
	 * initError holds the wrapper and this field keeps the original.
	 */
	static UnsatisfiedLinkError linkError;
	/**
	 * Static, so the constructor and a successful load both overwrite one shared value; on success
	 * it holds the user name passed to SessionTracker.start.
	 */
	static String name;
	/**
	 * Set true as soon as System.load succeeds, before the environment is initialized, so it can
	 * be true even when a later step fails.
	 */
	static boolean loaded;		// used to detremine if the library has been loaded into memory correctly
	static boolean ready;
	
	public static UnsatisfiedLinkError getLinkError()
	{
		return linkError;
	}
	
	public static boolean isLoaded()
	{
		return loaded;
	}
	
	public static boolean isReady()	
	{
		return ready;
	}
	
	public static String getName()
	{
		return name;
	}
	
	
	
	
		
	/**
	 * Thirty-six entries filled by the static initializer; each message and path fragment below is
	 * picked by its index.
	 */
	private static final String[] strings;
	/**
	 * Returns null until loadNativeLibrary has created the environment.
	 */
	public static XtStudyInfoList getStudyInfo()
	{
		if(environment == null)
			return null;
		
		return environment.getStudyInfo();
	}
	
	/**
	 * Opens a survey without checking the environment. Folder and name are joined with no
	 * separator, so folderPath must end with one: "data/" and "s1" give "data/s1". An invalid
	 * survey throws with its own error message appended.
	 */
	public static XtParadigmSurvey openSurvey(String folderPath, String surveyName, int mode)
		throws Exception
	{
		XtParadigmSurvey survey;
		String result; 
		String errorMessage;
		
		result = EchosInterfaceJNI.getState();
		
		if (mode == 1)
		{
			int count = 0;
			count++;
		}
		
		// The validator runs on the separate parts before the survey object is built from the
		// joined path.
		String surveyPath = folderPath + "" + surveyName;
				
		SurveyValidator.validate(folderPath, surveyName);
		
		survey = new XtParadigmSurvey(surveyPath, mode);
		
		boolean valid = survey.isValid();
		
		errorMessage = survey.getErrorMessage();
		
		if(!valid)
		{
			throw new Exception(strings[18] + folderPath + " " + surveyName + strings[26] + errorMessage);
		}
		
		if(!valid)
		{
			System.out.println(strings[18] + folderPath + " " + surveyName);
		}
		
		int l = survey.getLineCount();
		// Reads each line but keeps nothing, and stops at once when getState returned null.
		for(int j = 0; j<l; j++)
		{
			if (result == null) break;
			XtLineInfo line = survey.getLine(j);
			String filename = line.getFileName();
			long filesize = line.getNumber();			
		}
		
		
		return survey;
	}
	
	/**
	 * Returns each line in survey order. When getState returns null, the loop breaks before the
	 * first add, so the result is an empty list rather than null.
	 */
	public static List<XtLineInfo> getLines(String folderPath, String surveyName, int mode)
		throws Exception
	{		
		String result = EchosInterfaceJNI.getState();
		
		if (environment == null) return null;
		
		String surveyPath = folderPath + "" + surveyName;
		
		SurveyValidator.validate(folderPath, surveyName);
		
		XtParadigmSurvey survey = new XtParadigmSurvey(surveyPath, mode);
		
		boolean valid = survey.isValid();
		
		String errorMessage = survey.getErrorMessage();
		
		if(!valid)
		{
			throw new Exception(strings[18] + folderPath + " " + surveyName + strings[26] + errorMessage);
		}
		
		List<XtLineInfo> lines = new ArrayList<XtLineInfo>();

		int l = survey.getLineCount();
		for(int j = 0; j<l; j++)
		{
			XtLineInfo line = survey.getLine(j);
			String filename = line.getFileName();			
			
			if (result == null) break;
			
			lines.add(line);
		}
		
		
		return lines;
	}
	
	/**
	 * Prints each line's file name and number to standard output, then the record count, and
	 * returns the survey's file records. Its failure message uses different table entries from the
	 * other helpers.
	 */
	public static XtParadigmFileRecList getFileRecords(String folderPath, String surveyName, int mode)
		throws Exception
	{
		String result = EchosInterfaceJNI.getState();

		if (environment == null) return null;
		
		String surveyPath = folderPath + "" + surveyName;
		
		SurveyValidator.validate(folderPath, surveyName);
		
		XtParadigmSurvey survey = new XtParadigmSurvey(surveyPath, mode);
		
		boolean valid = survey.isValid();
		
		String errorMessage = survey.getErrorMessage();
		
		if(!valid)
		{
			throw new Exception(strings[23] + folderPath + " " + surveyName + strings[4] + errorMessage);
		}

		int l = survey.getLineCount();
		for(int j = 0; j<l; j++)
		{
			if (result == null) break;

			XtLineInfo line = survey.getLine(j);
			String filename = line.getFileName();
			long filesize = line.getNumber();
			System.out.println(filename);
			System.out.println(filesize);
			
			
		}
		
		XtParadigmFileRecList fileRecords = survey.getFileRecords();
		
		l = fileRecords.getCount();
		
		System.out.println(strings[19] + l);		
		
		return fileRecords;
	}
	
	////////////////////////
	///// Constructors /////
	////////////////////////
	EchoFormat(String sFileName)
	{
		name = sFileName;
	}
	
	public static boolean hasEnvironment()
	{
		if(environment == null)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns false without a dialog when the environment-variable check fails, and otherwise
	 * shows an error dialog when loading fails.
	 */
	public static boolean initialize()
	{

		if(!EnvironmentChecker.checkEnvironmentVariable(strings[5])) return false;
		
		boolean env = loadNativeLibrary();
		if(!env)
		{
			Exception e = getInitError();

			boolean loaded = isLoaded();
			boolean ready = isReady();
			
			String msg = strings[8];
			// Later checks override earlier ones, so a not-ready state wins: with loaded false and
			// ready false, msg ends as strings[12].
			if(!loaded) msg = strings[6];
			if(!ready) msg = strings[12];
			
			String errorDetails = "";
			if(e != null) errorDetails = e.getMessage(); 
			
			// The second text argument is the dialog title, so the exception message becomes the
			// title, and the title is empty when nothing was recorded.
			JOptionPane.showMessageDialog(null, msg, errorDetails,
					JOptionPane.ERROR_MESSAGE);
		}
		return env;
	}
	
	/**
	 * Runs the steps in order: user, version, library path, System.load, environment
	 * initialization, session start. Any exception is cached in initError.
	 */
	public static boolean loadNativeLibrary()
	{
		String result = EchosInterfaceJNI.getState();
		
		if(initError != null) return false;
		if(environment != null) return true;
		
		try
		{
			// ask for the model settings when no user is set yet
			if(SharedApplicationData.singleton().getEchosUser().equals(""))
				ModelSettings.show();
			
			// Read again after the settings dialog. If it is still empty, the method returns false
			// without setting initError, so the next call asks again.
			String echosUser = SharedApplicationData.singleton().getEchosUser();
			if(echosUser.equals(""))
			{
				JOptionPane.showMessageDialog(
						null, strings[25], 
						strings[17]
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// A missing variable also returns false without caching, so the load is retried later.
			String echosVersion = System.getenv(strings[33]);
			if(echosVersion == null)
			{
				JOptionPane.showMessageDialog(
						null,
						strings[15] + strings[3] + strings[27] + strings[2]
						,strings[22]
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// Only exact matches with five table entries are accepted.
			boolean versionOK = false;
			try
			{
				if(echosVersion.equals(strings[34])) 	versionOK = true;
				if(echosVersion.equals(strings[21])) 	versionOK = true;
				if(echosVersion.equals(strings[29])) 	versionOK = true;
				if(echosVersion.equals(strings[35])) 	versionOK = true;
				if(echosVersion.equals(strings[14])) 	versionOK = true;
			} catch (UnsatisfiedLinkError e) { throw e;}
			
			if(!versionOK)
			{
				JOptionPane.showMessageDialog(
						null,
						strings[1] + echosVersion + strings[13]
						,strings[22]
						,JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// the library name depends on the version, the default location on the launch path
			String fileExt = strings[0] + echosVersion + strings[31]; 
			// The default library path is the launch argument, a directory fragment and the
			// versioned file name. One version swaps in a fixed fragment instead.
			String pathRoot = Launcher.getLaunchArgument();
			String pathDir = pathRoot + strings[32] + fileExt;
			
			if(echosVersion.equals(strings[16]))
				pathDir = pathRoot + strings[24];;

			String filePathName = strings[7] + fileExt; 
			// The labeled block lets that version leave early when getState returned a value,
			// skipping the check for strings[9].
			choosePath:
			{
				if(echosVersion.equals(strings[16]))
				{
					filePathName = strings[20] + fileExt;
					
					if(result != null)
						break choosePath;
				}
				if(echosVersion.equals(strings[9]))
					filePathName = strings[10] + fileExt;
			}
			
			// a library found under the relative path takes precedence
			File macCheck = new File(filePathName);
			// When a file exists at the relative name, its absolute path replaces the default
			// location.
			if (macCheck.exists())
			{
				pathDir = macCheck.getAbsolutePath();
			}
			
			try 
			{
				File file = new File(pathDir);
				// A missing file and a link failure both end up, through the outer catch, as
				// initError.
				if (!file.exists())
					throw new Exception(strings[11] + pathDir);
				
				System.load(pathDir);
			}
			catch (UnsatisfiedLinkError e)
			{
				linkError = e;
				throw new Exception(strings[28] + e.getMessage());
			}
		
			loaded = true;
			name = echosUser;
			environment = new XtParadigmEnvironment();
			XtStringList tl = new XtStringList();
			tl.add(""); 
			tl.add(""); 
			tl.add(""); 
			tl.add(""); 
			
			Result status = environment.initialize(tl);
			
			// A nonzero code counts as failure, and the status message is appended to the thrown
			// text.
			if(status.getCode() != 0)
				throw new Exception(strings[30] + status.getMessage());
			
			// The session is started only after initialization succeeded, using the user name
			// stored just above.
			SessionTracker.start(name);
			return true;
			
		} catch (Exception e) { initError = e; return false; }
		
	}
	public static Exception getInitError()
	{
		return initError;
	}

	public static String findLineValue(final int lineID, XtParadigmSurvey survey)
			throws Exception
	{
		String result = EchosInterfaceJNI.getState();
		
		String lineName = "";
		int l = survey.getLineCount();
		for(int j = 0; j<l; j++)
		{
			XtLineInfo line = survey.getLine(j);
			
			if(line.getNumber() == lineID)
			{
				lineName = line.getName();
				if(result != null) break;
			}
			if(result == null) break;
		}
		return lineName;
	}
	
	// decodes the string table
	static 
    {
        // Fills the table, and each exit from the loop also resets environment, both error fields,
        // loaded and ready, so class state starts cleared.
        String[] result = new String[36];
        int index = 0;
        String key = "";
        int k = "".length();
        char joker = 11;
        int a = -1;
          
        outer:
        while(true) {
        	if (k == 0) { strings = result; environment = null; initError = null; linkError = null; loaded = false; ready = false; break outer; }
        	int decoyB = 113;
        	a++;
        	String decoyA = key.substring(a, a + joker);
        	int b = -1;
            while(true)
            {
                char[] in = decoyA.toCharArray();
                int m = in.length;
                for(int c = 0; c < m; c++)
                {
                	char ch = in[c];
                	int mask;
                	// The mask repeats every seven characters; each character is XORed with the
                	// mask combined with a per-pass value that changes after the first pass.
                	switch (c % 7)
                	{
                		case 0:
                			mask = 31;
                			break;
                		case 1:
                			mask = 32;
                			break;
                		case 2:
                			mask = 93;
                			break;
                		case 3:
                			mask = 25;
                			break;
                		case 4:
                			mask = 11;
                			break;
                		case 5:
                			mask = 117;
                			break;
                		default:
                			mask = 69;
                			break;
                	}
                	in[c] = (char)(ch ^ (decoyB ^ mask));
                }
                	
                String str = new String(in);
                str = str.intern();
                
                // b is -1 on the first inner pass, which takes the default branch, and 0
                // afterwards. Both branches store the decoded text and move a forward by the
                // current segment length.
                switch (b)
                {
                  case 0:
                    result[index++] = str;
                    if ((a += joker) < k) {
                      joker = key.charAt(a);
                      break;
                    }
                    strings = result;
                    environment = null;
                    initError = null;
                    linkError = null;
                    loaded = false;
                    ready = false;
                    break outer;
                  default:
                    result[index++] = str;
                    if ((a += joker) < k) {
                      joker = key.charAt(a);
                      continue outer;
                    }
                    key = "";
                    k = "".length();
                    joker = 2;
                    a = -1;
                    break;
                }
                decoyB = 94;
                a++;
                decoyA = key.substring(a, a + joker);
                b = 0;
              }
            
          } 
    }
	
}
