/*
 * Holds one shared set of application-wide settings and gives access to it through `singleton()`.
 * Building that instance finds a usable home directory. It tries a stored user preference first,
 * then a subdirectory of a directory named by a system property, then an environment variable, and
 * finally a directory chooser. `setHomePath` then loads the parameter trees and the SQL history
 * and script lists from files under that directory. The path helpers, `appendSQL` and
 * `saveParameterTree` all build on `homePath`, so they give usable results only after
 * `setHomePath` has accepted a directory. Every key, file name and command comes from
 * `stringTable`, which the static initializer fills before any instance exists.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData 
{
	/**
	 * Returns true only when a marker file exists under the home directory. The file name is
	 * appended to the home path with no separator added. Calling `singleton()` here may build the
	 * instance first, and any exception is printed and gives false.
	 */
	public static boolean allowTestCode() 
	{
		try 
		{
			// test code is enabled when the file exists in the home directory
			//
			SharedApplicationData sad = SharedApplicationData.singleton();
			String hp = sad.homeDirectory();
			String fn = hp + "" + stringTable[9];
			if(Tools_FileSystem.exists_file(fn))
				return(true);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		// test code not allowed by default
		//
		return false;
	}
	
	
	public String label;
	public int counter;

    public int toolBarHeight()
    {
    	return toolBarSize;
    }
    public void setToolBarHeight(int val)
    {
    	// Clamps only from below, so 10 becomes 15 while 40 stays 40.
    	toolBarSize = Math.max(val, 15);
    }
    
    public int windowLayout()
    {
    	return layout;
    }
    
    public boolean gravityOkay()
    {
    	return gravity;
    }
    
    /**
     * Upper-cases the statement and picks the target list and file by a case-insensitive id match.
     * The script list also gets two regex replacements. An id matching neither list leaves
     * everything unchanged.
     */
    public void appendSQL(String listId, String sql)
    {
    	int state = GenericObjectListener.getState();
    	try
    	{
    		ArrayList<String> list = null;
    		String fileName = null;
    		sql = sql.toUpperCase();
    		
    		if(listId.equalsIgnoreCase(stringTable[44]))
    		{
    			list = sqlHistory;
    			fileName = sqlHistoryPath;
    		}
 
    		if(listId.equalsIgnoreCase(stringTable[10]))
    		{
        		// `replaceAll` treats its first argument as a regular expression, not as literal
        		// text.
        		sql = sql.replaceAll(stringTable[23], stringTable[13]);
        		sql = sql.replaceAll(stringTable[33], stringTable[41]);
    			list = sqlScripts;
    			fileName = sqlScriptPath;
    		}

    		if(list == null)
    			return;
    		
    		list.add(sql);

    		// `FileWriter` without the append flag truncates the file, so each call rewrites every
    		// list entry and the file mirrors the in-memory list.
    		BufferedWriter wr = new BufferedWriter(new FileWriter(fileName));
    		
    		for(String s : list)
    		{
        		wr.write(s);
        		wr.newLine();
        		
        		if(state != 0)
        			return;
    		}
    		
    		wr.close();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Returns the live list rather than a copy, so a caller's changes reach what `appendSQL` later
     * writes. An unmatched id yields null.
     */
    public ArrayList<String> getListSQL(String listId)
    {
    	try
    	{
    		ArrayList<String> list = null;

    		if(listId.equalsIgnoreCase(stringTable[5]))
    			return(sqlHistory);

    		if(listId.equalsIgnoreCase(stringTable[35]))
    			list = sqlScripts;

    		return(list);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return(null);
    }
    
    /**
     * Reads from the user-root preference node and falls back to an empty string. A failure goes
     * to `ExceptionMonitor` and also returns the empty string.
     */
    public String getEchosUser()
    {
    	String echosUser = "";
   	
    	try 
    	{
    		Preferences prefs = Preferences.userRoot();
    		echosUser = prefs.get(stringTable[21], "");
    	} 
    	catch (Exception ex) 
    	{
    		ExceptionMonitor.add(ex);
    	}
    	
    	return echosUser;
    }

    public void setEchosUser(String echosUser)
    {
    	try 
    	{
    		// `flush` forces the new value out to the preference store right away instead of
    		// leaving it to be written later.
    		Preferences prefs = Preferences.userRoot();
    		prefs.put(stringTable[7], echosUser);
    		prefs.flush();
    	} 
    	catch (Exception ex) 
    	{
    		ExceptionMonitor.add(ex);
    	}
    }
    
    public String getOS()
    {
    	return osName;
    }
    
    public boolean isWindows()
    {
    	try
    	{
    		// Tests only the prefix of the lower-cased OS name. Any exception results in false.
    		return(osName.toLowerCase().startsWith(stringTable[24]));
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return(false);
    }

    public String databaseDriver()
    {
    	return(driverName);
    }
    
    /**
     * Ignores null and keeps the previous driver. Any name other than the three accepted ones, or
     * any exception, falls back to the table entry that is also the field's initial value.
     */
    public void setDatabaseDriver(String driver)
    {
    	try
    	{
    		if(driver == null)
    			return;
    		
    		driverName = driver;
    		
    		if(driverName.equalsIgnoreCase(stringTable[20]) ||
    		   driverName.equalsIgnoreCase(stringTable[15]) ||
    		   driverName.equalsIgnoreCase(stringTable[14]))
    		{
    			// good to go
    		}
    		else
    			driverName = stringTable[14];
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		driverName = stringTable[14];
    	}
    }

	protected SharedApplicationData(IAppDataOverride appDataOverride) 
	{
		int state = GenericObjectListener.verifyState();
		
		try 
		{
			if(appDataOverride != null)
				this.appDataOverride = appDataOverride;

			// The second argument to `getProperty` is used when the property is missing, so
			// `osName` gets a value either way.
			osName = System.getProperty(stringTable[31], stringTable[39]);
			
			Preferences prefs = Preferences.userRoot();
			// -2 stands in when no session id has been stored. It overwrites the field's own
			// initializer, because field initializers run before this body.
			lastSessionId = prefs.getInt(stringTable[29], -2);
			layout = prefs.getInt(stringTable[3], defaultLayout);

			Map<String, String> env = System.getenv();
			String homePath = null;

			homePath = prefs.get(stringTable[12], "");
			
			// Each fallback runs only when the previous candidate failed `checkHomePath`.
			if(!checkHomePath(homePath))
			{
				try
				{
					Properties sysProps = System.getProperties();
					boolean bi = sysProps.containsKey(stringTable[28]);
				    if(bi) 
				    {
						String jh = sysProps.getProperty(stringTable[45]);

						homePath = Tools_FileSystem.confirmSubDirectoryExists(jh, stringTable[42]);
				    }
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					homePath = "";
				}
			}
			
			if(!checkHomePath(homePath) && env.containsKey(stringTable[17]))
			{
				homePath = env.get(stringTable[1]);
			}
			
			// Keeps asking the user for a directory until `checkHomePath` accepts one, then hands
			// it to `setHomePath`, which loads everything stored under it.
			for(;;)
			{
				if(!checkHomePath(homePath))
				{
					homePath = Tools_Chooser.getDirectory(stringTable[32]);
					
					if(state == 0)
						break;
					
					continue;
				}
				
				setHomePath(homePath);
				
				try 
				{
				   // `Class.forName` loads the named class and runs its static initializer. A
				   // failure is only printed and construction goes on.
				   Class.forName(stringTable[43]);
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
				
				break;
			}
			
			try 
			{
			  Class.forName(stringTable[8]);
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	public int lastSessionId = -2;

	public void startAnotherApplication(String cmdLine, int lastSessionId)
	{
	}
	
	/**
	 * Writes any key/value pair to the user-root preference node and flushes it. Errors are
	 * printed, not thrown.
	 */
	public void saveUserPreference(String prefKey, String prefValue)
	{
		try
		{
    		Preferences prefs = Preferences.userRoot();
    		prefs.put(prefKey, prefValue);
    		prefs.flush();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	/**
	 * Compares names case-insensitively, so with two names differing only in case, the first one
	 * in the map's iteration order wins. No match returns null.
	 */
	public String getEnvironmentVariable(String varName)
	{
		int state = GenericObjectListener.getState();

		try 
		{
			Map<String, String> env = System.getenv();

		    for (String envName : env.keySet())
		    {
		    	if(envName.equalsIgnoreCase(varName))
		    		return(env.get(envName));

		    	if(state != 0)
		    		return(null);
		    }
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		return(null);
	}
	
	/**
	 * Resolves a named subdirectory under the current `homePath`. Errors go to `ExceptionMonitor`
	 * and give null.
	 */
	public String homeSubDirectory(String homeDirectoryName) 
	{
		try 
		{
			return Tools_FileSystem.confirmSubDirectoryExists(homePath, homeDirectoryName);
		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
		
		return(null);
	}

	public static String coordinateInterpolationProjectsPath() 
	{
		return singleton().homeSubDirectory(stringTable[25]);
	}
	
	public static String avoProjectPath() 
	{
		return singleton().homeSubDirectory(stringTable[27]);
	}
	
	/**
	 * When an override object is present, its projects path replaces the home subdirectory.
	 * `residualProjectPath` follows the same rule.
	 */
	public static String staticsProjectPath() 
	{
		if(singleton().appDataOverride == null)
			return singleton().homeSubDirectory(stringTable[16]);
		else
			return singleton().appDataOverride.overrideProjectsPath();
	}

	public static String volumeProjectPath() 
	{
		return singleton().homeSubDirectory(stringTable[2]);
	}
	
	public static String velocityProjectPath() 
	{
		return singleton().homeSubDirectory(stringTable[36]);
	}
	
	public static String geometryProjectPath() 
	{
		return singleton().homeSubDirectory(stringTable[11]);
	}
	
	public static String residualProjectPath() 
	{
		if(singleton().appDataOverride == null)
			return singleton().homeSubDirectory(stringTable[18]);
		else
			return singleton().appDataOverride.overrideProjectsPath();
	}
	
	public static String residualDataPath() 
	{
		return singleton().homeSubDirectory(stringTable[0]);
	}

	public static String residualScratch() 
	{
		return singleton().homeSubDirectory(stringTable[19]);
	}

	public String homeDirectory()
	{
		return homePath;
	}

	/**
	 * Creates the instance on the first call. Later calls can install an override only when none
	 * is set yet, so an existing override is never replaced. An exception during creation returns
	 * null.
	 */
	public static SharedApplicationData singleton(IAppDataOverride appDataOverride) 
	{
		int state = GenericObjectListener.verifyState();
		
		try 
		{
			if (instance == null) 
			{
				instance = new SharedApplicationData(appDataOverride);
				
				if(state != 0)
					return(instance);
			} 
			else 
			{
				if (appDataOverride != null && instance.appDataOverride() == null)
					instance.appDataOverride = appDataOverride;
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return(null);
		}

		return instance;
	}

	public static SharedApplicationData singleton() 
	{
		try
		{
			// Passing null means this form never installs an override.
			return SharedApplicationData.singleton(null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Rejects null, missing, unwritable or unreadable paths. For an accepted path it ensures a
	 * subdirectory exists, so merely checking a candidate can create that subdirectory.
	 */
	protected boolean checkHomePath(String appPath) 
	{
		try
		{
			if (appPath == null)
				return false;
	
			if (Tools_FileSystem.exists_path(appPath) == false)
				return false;
	
			File file = new File(appPath);
	
			if (!file.canWrite())
				return false;
	
			if (!file.canRead())
				return false;
	
			Tools_FileSystem.confirmSubDirectoryExists(appPath, stringTable[46]);
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Does nothing unless the path passes `checkHomePath`. On success it stores the path as a
	 * preference, then derives every file path by plain concatenation onto the home path.
	 */
	public void setHomePath(String homePath) 
	{
		int state = GenericObjectListener.verifyState();
		
		try 
		{
			if (!checkHomePath(homePath))
				return;

			this.homePath = homePath;
			Preferences prefs = Preferences.userRoot();
			prefs.put(stringTable[38], this.homePath);
			prefs.flush();

			guiDirectory = homeSubDirectory(stringTable[34]);

			parameterFilePath = this.homePath + "" + stringTable[40];

			boolean saveParameters = true;

			// When the parameter file is absent, the save below writes the current tree out, so a
			// first run leaves a parameter file behind.
			if (Tools_FileSystem.exists_file(parameterFilePath)) 
			{
				parameters.read(parameterFilePath);
				
				if(state != 0)
					saveParameters = false;
			}

			if(saveParameters)
				parameters.save(parameterFilePath);	
			
			// tricon marker
			//
			String triconPath = this.homePath + "" + stringTable[4];
			// The flag records only whether the marker path exists. Nothing inside it is read.
			tricon = Tools_FileSystem.exists_path(triconPath);
			
			extraParameterPath = this.homePath + "" + stringTable[26];

			// Extra parameters are only read here. This class has no method that saves them.
			if (Tools_FileSystem.exists_file(extraParameterPath)) 
			{
				extraParameters.read(extraParameterPath);				
			}
			
			sqlHistoryPath = this.homePath + "" + stringTable[22];
			sqlScriptPath = this.homePath + "" + stringTable[30];
			
			// Lines are appended to whatever the list already holds, so each file line becomes one
			// list entry.
			if(Tools_FileSystem.exists_file(sqlHistoryPath))
			{
				BufferedReader br = new BufferedReader(new FileReader(sqlHistoryPath));
				
				String line = br.readLine();
				
				while(true)
				{
					if(line == null)
					{
						br.close();
						break;
					}
					
					sqlHistory.add(line);
					line = br.readLine();
					
					if(state == 0)
						break;
				}
			}

			if(Tools_FileSystem.exists_file(sqlScriptPath))
			{
				BufferedReader br = new BufferedReader(new FileReader(sqlScriptPath));
				
				String line = br.readLine();
				
				while(line != null)
				{
					sqlScripts.add(line);
					line = br.readLine();
					
					if(state == 0)
						return;
				}
				
				br.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public ParameterTree getParameterTree() 
	{
		return parameters;
	}

	/**
	 * Writes to the path set by the last accepted `setHomePath`. Before that, the path is an empty
	 * string.
	 */
	public void saveParameterTree() 
	{
		try
		{
			parameters.save(parameterFilePath);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public String defaultGuiDirectory() 
	{
		return guiDirectory;
	}
	
	public void setComponentManager(IComponentManager componentManager)
	{
		this.componentManager = componentManager;
	}
	
	public IComponentManager getComponentManager()
	{
		return componentManager;
	}
	
	public JFrame appFrame()
	{
		return frame;
	}
	
	public void setAppFrame(JFrame frame)
	{
		this.frame = frame;
	}

	public void launchBatch(int indexSize)
	{
		try
		{
			// Clamps the size into 64..4096, so 10 becomes 64, 5000 becomes 4096 and 512 is
			// unchanged.
			indexSize = Math.max(indexSize, 64);
			indexSize = Math.min(indexSize, 4096);
			
			// The clamped size fills both placeholders of the command template. `exec` starts the
			// process and does not wait for it to finish.
			String cmd = String.format(stringTable[6], indexSize, indexSize);
			System.out.println(stringTable[37] + cmd);
			Runtime rt = Runtime.getRuntime();			
			rt.exec(cmd);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	protected IAppDataOverride appDataOverride = null;
	public static int maxEntries;
	public static int initialCount;
	public static boolean enableLogging;
	public static boolean verbose;
	public static boolean strictMode;
	public static boolean autoSave;
	public static boolean useCache;
	public static boolean headless;
	public static boolean testMode;
	public static int processorCount = 1;
	public static boolean sei2DProject;
	
	protected String osName = "";
	protected int toolBarSize = 15;
	protected String homePath = "";
	protected String guiDirectory = "";
	protected JFrame frame = null;
	protected IComponentManager componentManager;
	public String description = null;
	public HashMap<String, String> settingsMap = null;
	public Object userData = null;
	
	public static int defaultLayout;
	/**
	 * Named values for the window layout, which `windowLayout()` returns after it is read from
	 * preferences.
	 */
	public static final int standardLayout = 0, tabLayout = 1, gridLayout = 2;
	public int layoutOrientation = 0;
	public String selectedItem = null;
	public String v = null;
	public static boolean j = false;
	public static int statusWarning;
	public static int statusError;
	
	protected int layout = defaultLayout;
	protected boolean gravity = true;
	
	protected ParameterTree parameters = new ParameterTree();
	protected String parameterFilePath = "";

	protected ParameterTree extraParameters = new ParameterTree();
	protected String extraParameterPath;
	
	protected String sqlHistoryPath;
	protected String sqlScriptPath;
	protected ArrayList<String> sqlHistory = new ArrayList<String>();
	protected ArrayList<String> sqlScripts = new ArrayList<String>();
	
	/**
	 * Safe to read `stringTable` here, because the static initializer finishes before any instance
	 * field is set.
	 */
	protected String driverName = stringTable[14];
	
	protected boolean tricon = false;
	
	protected int lineNumberWidth = 3;
	
	protected static SharedApplicationData instance;
	
    public void setLineNumberLength(int length)
    {
    	lineNumberWidth = length;
    }

	public int lineNumberLength()
    {
    	return lineNumberWidth;
    }

	public boolean isTricon() 
	{
		return tricon;
	}

	public IAppDataOverride appDataOverride() 
	{
		return appDataOverride;
	}

	/**
	 * Filled once by the static initializer. Each key, path fragment, regex and command is picked
	 * by its index into this 47-slot array.
	 */
	private final static String[] stringTable;

    /**
     * Reads two packed sources in turn. Each source is a sequence of chunks, and each chunk after
     * the first is preceded by one character that gives its length. Every chunk becomes one
     * interned table entry.
     */
    static
    {
    	// decode the packed string table, chunk by chunk
    	//
    	String[] table = new String[47];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = '\f';
    	int position = -1;
    	int key = 4;
    	boolean lastPart = false;
    	
    	for(;packedLength > 0;)
    	{
    		position++;
    		// `position` starts at -1 and is incremented first, so the first chunk starts at 0.
    		// After each chunk it lands on the length character, which the next increment skips.
    		String chunk = packed.substring(position, position + chunkLength);
    		char[] chars = chunk.toCharArray();
    		
    		for(int index = 0; index < chars.length; index++)
    		{
    			int mask;
    			
    			// The mask cycles through seven values by the character's index within its chunk,
    			// so index 8 uses the mask for 8 % 7 = 1. It is combined with the source's key.
    			switch(index % 7)
    			{
    				case 0:
    					mask = 103;
    					break;
    				case 1:
    					mask = 68;
    					break;
    				case 2:
    					mask = 91;
    					break;
    				case 3:
    					mask = 82;
    					break;
    				case 4:
    					mask = 43;
    					break;
    				case 5:
    					mask = 73;
    					break;
    				default:
    					mask = 49;
    					break;
    			}
    			
    			chars[index] = (char)(chars[index] ^ (key ^ mask));
    		}
    		
    		table[count++] = new String(chars).intern();
    		
    		position += chunkLength;
    		
    		// When no characters remain, the loop switches once to the second source, which has
    		// its own key and first chunk length, and then stops.
    		if(position < packedLength)
    		{
    			chunkLength = packed.charAt(position);
    			continue;
    		}
    		
    		if(lastPart)
    			break;
    		
    		// continue with the second packed string
    		//
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = '\t';
    		position = -1;
    		key = 80;
    		lastPart = true;
    	}
    	
    	stringTable = table;
    	
    	// These assignments run after the table is built and set the static defaults, including
    	// `defaultLayout`, which instances copy into `layout`.
    	maxEntries = 1000;
    	initialCount = 1;
    	enableLogging = false;
    	verbose = false;
    	strictMode = false;
    	autoSave = false;
    	useCache = true;
    	headless = false;
    	testMode = false;
    	instance = null;
    	defaultLayout = 0;
    	statusWarning = 1;
    	statusError = 2;
    }
}
