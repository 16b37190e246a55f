/*
 * Keeps a named project's settings in a ParameterTree stored in a file, holding per-key values and
 * file paths under suffixed keys, plus a per-key cache of documents read from those paths.
 * Subclasses set name, directory and filePath, as GeometryData's constructor does, before the put
 * and get methods are used, since saving and default paths depend on them. putValue and
 * putFilePath write the tree to disk on every call, while getFilePath fills in a default path the
 * first time a key is asked for. The static initializer builds lookupStrings, copies five of them
 * into the public static fields and clears the shared token.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.util.HashMap;

public class SettingsStore 
{
	public static String loaded;
	public static String versionKey;
	public static String nameKey;
	public static String filePathSuffix;
	public static String valueSuffix;
	
	protected boolean isLoaded = false;
	
	protected String name;
	protected String directory;
	protected String filePath;
	
	protected ParameterTree parameters = new ParameterTree();
	
	public HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();
	/**
	 * One AsciiFormat per key, created on the first loadDocument call and written back by
	 * saveDocuments.
	 */
	protected HashMap<String, AsciiFormat> documentCache = new HashMap<String, AsciiFormat>();
	
	// Checked by the loaders; set to null when the class loads
	private static int[] token;
	private static final String[] lookupStrings;
	
	// Decodes the lookup strings: each piece after the first is preceded by its length,
	// and every piece is XOR-coded with the key of its part
	static
	{
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int pieceLength = 8;
		int key = 38;
		boolean lastPart = false;
		
		// The shared token starts cleared, so loaders run in full unless setToken is called later.
		setToken(null);
		
		int index = -1;
		while (packed.length() > 0)
		{
			index++;
			decoded[count++] = decodePiece(packed.substring(index, index + pieceLength), key);
			
			if ((index += pieceLength) < packed.length())
			{
				pieceLength = packed.charAt(index);
			}
			else if (lastPart)
			{
				break;
			}
			else
			{
				packed = "";
				pieceLength = 5;
				key = 45;
				index = -1;
				lastPart = true;
			}
		}
		
		lookupStrings = decoded;
		
		// Copied during class initialization, so the suffixes are set before any instance method
		// appends them.
		SettingsStore.loaded = lookupStrings[2];
		SettingsStore.versionKey = lookupStrings[0];
		SettingsStore.nameKey = lookupStrings[1];
		SettingsStore.filePathSuffix = lookupStrings[7];
		SettingsStore.valueSuffix = lookupStrings[5];
	}
	
	private static String decodePiece(String piece, int key)
	{
		char[] chars = piece.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int salt;
			switch (index % 7)
			{
			case 0:
				salt = 114;
				break;
			case 1:
				salt = 3;
				break;
			case 2:
				salt = 1;
				break;
			case 3:
				salt = 33;
				break;
			case 4:
				salt = 122;
				break;
			case 5:
				salt = 39;
				break;
			default:
				salt = 43;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ salt));
		}
		return new String(chars).intern();
	}
	
	public boolean isLoaded()
	{
		return isLoaded;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDirectory()
	{
		return directory;
	}
	
	public ParameterTree getParameters()
	{
		return parameters;
	}
	public ParameterTree getParameterTree() { return getParameters(); }
	
	public void saveParameters()
	{
		parameters.save(filePath);
	}
	
	public void putValue(String key, String value)
	{
		try
		{
			// The suffix keeps a key's value and its file path in separate tree entries: key k is
			// stored as k plus valueSuffix, and as k plus filePathSuffix.
			key = key + SettingsStore.valueSuffix;
			
			parameters.string_put(key, value);
			// Every put writes the whole tree to filePath straight away.
			saveParameters();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getValue(String key)
	{
		try
		{
			key = key + SettingsStore.valueSuffix;
			
			// lookupStrings[6] is returned for a missing key; lookupStrings[3] is returned only
			// when an exception is caught.
			return parameters.string_get(key, lookupStrings[6]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return lookupStrings[3];
		}
	}
	
	public void putFilePath(String key, String value)
	{
		try
		{
			key = key + SettingsStore.filePathSuffix;
			
			parameters.string_put(key, value);
			saveParameters();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getFilePath(String key)
	{
		try
		{
			String filePath = key + SettingsStore.filePathSuffix;
			
			// The first request for a key stores the default path directory + key +
			// lookupStrings[4] in the tree; it is not saved to disk until a later saveParameters.
			if (!parameters.string_exists(filePath))
			{
				String value = directory + "" + key + lookupStrings[4];
				parameters.string_put(filePath, value);
			}
			
			return parameters.string_get(filePath, lookupStrings[3]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return lookupStrings[3];
		}
	}
	
	public AsciiFormat loadDocument(String key)
	{
		try
		{
			if (!documentCache.containsKey(key))
			{
				AsciiFormat document = new AsciiFormat();
				String filePath = getFilePath(key);
				if (Tools_FileSystem.exists_file(filePath))
				{
					document.load(filePath);
				}
				// Set whether or not the file existed, so a new cached document always starts
				// unmodified.
				document.modified = false;
				
				documentCache.put(key, document);
			}
			
			return documentCache.get(key);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	public void saveDocuments()
	{
		int[] token = SettingsStore.getToken();
		try
		{
			for (String key : documentCache.keySet())
			{
				// Every key in keySet is already cached, so this returns the cached document
				// without reloading it.
				AsciiFormat document = loadDocument(key);
				document.save(getFilePath(key));
				// With a token set, only the first document in the key set is saved.
				if (token != null) return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Static, so the token is shared by every instance and every loader.
	 */
	public static void setToken(int[] token) { SettingsStore.token = token; }
	public static int[] getToken() { return token; }

}
