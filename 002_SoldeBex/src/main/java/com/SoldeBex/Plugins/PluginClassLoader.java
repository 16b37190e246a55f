/*
 * Loads a plugin class from a single jar file, using a URLClassLoader whose parent is the loader
 * of this class. loadPlugin decodes the jar path, scans the jar entries to choose a class name,
 * and loads that class through this loader. It then creates an instance and returns it only if it
 * implements IPlugin; in every other case it returns null. The static block fills a string table
 * that loadPlugin uses for the decoding charset, entry filters and console messages.
 * PluginManager's debug level decides whether the first jar entry or a filtered match is chosen.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader
{
  protected String className = "";
  protected String jarPath;
  protected URL url;
  /**
   * Filled once by the static block; loadPlugin reads fixed indexes 0 to 9.
   */
  static private final String[] decodedStrings;

  static
  {
    // Strings are kept XOR-encoded in two blocks of length-prefixed segments
    String[] strings = new String[10];
    int count = 0;
    String block = "";
    int blockLength = block.length();
    int segmentLength = 21;
    int position = -1;
    int key = 43;
    boolean lastBlock = false;
    while (block.length() > 0)
    {
      // Each segment's characters are XORed with key ^ mask, with the mask cycling through seven
      // values by index. The character after a segment gives the length of the next segment. Once
      // the first block ends, the second block is read with its own key and first length, and the
      // loop ends after it.
      position++;
      char[] chars = block.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0:
            mask = 100;
            break;
          case 1:
            mask = 123;
            break;
          case 2:
            mask = 118;
            break;
          case 3:
            mask = 101;
            break;
          case 4:
            mask = 126;
            break;
          case 5:
            mask = 37;
            break;
          default:
            mask = 28;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      strings[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < blockLength)
      {
        segmentLength = block.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      block = "";
      blockLength = block.length();
      segmentLength = 12;
      position = -1;
      key = 125;
      lastBlock = true;
    }
    decodedStrings = strings;
  }

  public
  PluginClassLoader(URL _url)
  {
    // The parent is the loader that loaded this class, so IPlugin resolves to the same class
    // inside the jar and the instanceof check below can succeed.
    super(new URL[]{_url}, PluginClassLoader.class.getClassLoader());
    int dbgFlag = PluginManager.getDebugLevel();
    this.url = _url;
    this.jarPath = _url.getPath();
    // A debug level of 0 initialises the ExceptionMonitor with a two-element array of nulls.
    if (dbgFlag == 0)
    {
      String[] args = new String[2];
      ExceptionMonitor.initialize(args);
    }
  }

  public
  IPlugin loadPlugin()
  {
    int dbgFlag = PluginManager.getDebugLevel();
    String tempName;
    try
    {
      // URL.getPath can keep percent-escapes such as %20, so the path is decoded before JarFile
      // opens it.
      jarPath = URLDecoder.decode(jarPath, PluginClassLoader.decodedStrings[3]);

      JarFile jarFile = new JarFile(jarPath);
      Enumeration e = jarFile.entries();

      String loadName = null;
      while (e.hasMoreElements())
      {
        JarEntry je = (JarEntry)e.nextElement();
        tempName = je.getName();
        if (dbgFlag == 0)
        {
          // Without a debug level the first entry is used as is
          loadName = tempName;
          break;
        }
        // Entries containing decodedStrings[6] are skipped. Later matching entries overwrite
        // className, so the last match in jar order is the one loaded.
        if (tempName.contains(PluginClassLoader.decodedStrings[6]))
          continue;
        if (tempName.endsWith(PluginClassLoader.decodedStrings[8]) && (tempName.contains(PluginClassLoader.decodedStrings[7]) || tempName.contains(PluginClassLoader.decodedStrings[9]) || tempName.contains(PluginClassLoader.decodedStrings[2]) || tempName.contains(PluginClassLoader.decodedStrings[4])))
        {
          className = tempName;
        }
      }

      // loadName is still null only when the debug level is nonzero. If no entry matched,
      // className is empty, substring throws, and the catch below returns null.
      if (loadName == null)
      {
        // Trim the six-character file extension
        className = className.substring(0, className.length() - 6);
        className = className.replace("", "");
        loadName = className;
      }

      // Loaded with initialize set to true, so the class's static initialisers run now, inside
      // this loader.
      Class<?> c = Class.forName(ClassNameResolver.resolve(loadName), true, this);

      if (c != null)
      {
        System.out.println(PluginClassLoader.decodedStrings[0]+c.getCanonicalName());
        // Needs an accessible no-argument constructor; any failure here goes to the catch block.
        Object o = c.newInstance();	// creates an instance of it
        System.out.println(PluginClassLoader.decodedStrings[5]+IPlugin.class.getName());
        if (o instanceof IPlugin)
        {
          return (IPlugin)o; 	// returns it as the plugin interface
        }
        // Reached when the class loaded but does not implement IPlugin; the method then returns
        // null.
        System.out.println(PluginClassLoader.decodedStrings[1]);
      }
    }
    catch (Exception ex)
    {
      // Every failure is recorded rather than thrown, so callers must expect null.
      ExceptionMonitor.add(ex);
    }

    return null;
  }
}
