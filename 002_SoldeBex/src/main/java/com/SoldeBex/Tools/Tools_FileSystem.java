package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File and folder helpers. Folder paths handed back end with the file separator, so that a name can be
 * appended to them directly. Null pieces of a path are joined as Java joins them.
 */
public class Tools_FileSystem
{
	public static boolean exists_file(String path)
	{
		return path != null && new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		return path != null && new File(path).isDirectory();
	}

	protected static String withSeparator(String path)
	{
		return path.isEmpty() || path.endsWith(File.separator) || path.endsWith("/") ? path : path + File.separator;
	}

	/** Makes the folder parent/sub when missing; its path (ending with the separator), or null when it can't be made. */
	public static String confirmSubDirectoryExists(String parent, String sub)
	{
		try
		{
			String path = withSeparator(withSeparator(String.valueOf(parent)) + sub);
			File f = new File(path);
			if(!f.isDirectory() && !f.mkdirs())
				return null;
			return path;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected static ArrayList<String> list(String folder, boolean directories, boolean fullPath, boolean recursive)
	{
		ArrayList<String> result = new ArrayList<String>();
		File[] entries = folder == null ? null : new File(folder).listFiles();
		if(entries == null)
			return result;
		Arrays.sort(entries);
		for(File f : entries)
		{
			if(f.isDirectory() == directories)
				result.add(fullPath ? f.getPath() : f.getName());
			if(recursive && f.isDirectory())
				for(String s : list(f.getPath(), directories, true, true))
					result.add(fullPath ? s : s.substring(withSeparator(folder).length()));
		}
		return result;
	}

	/** The names (or full paths) of the folders in the folder, sorted. */
	public static ArrayList<String> subdirectories(String folder, boolean fullPath)
	{
		return list(folder, true, fullPath, false);
	}

	/** The names (or full paths) of the files in the folder (and, when recursive, below it), sorted. */
	public static ArrayList<String> files(String folder, boolean fullPath, boolean recursive)
	{
		return list(folder, false, fullPath, recursive);
	}

	/** Closes a file left open by a failed read or write (none when null); a failure to close is recorded too. */
	public static void closeAfterFailure(java.io.Closeable file)
	{
		try
		{
			if(file != null)
				file.close();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deletePathIfExists(String path)
	{
		if(path == null || !new File(path).exists())
			return;
		try(Stream<Path> walk = Files.walk(new File(path).toPath()))
		{
			for(Path p : (Iterable<Path>)walk.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static void deleteFile(String path)
	{
		if(path != null)
			new File(path).delete();
	}

	/** Copies the folder source/sub with all it holds to target/sub. */
	public static void copySubdirectory(String source, String target, String sub)
	{
		Path from = new File(withSeparator(String.valueOf(source)) + sub).toPath();
		Path to = new File(withSeparator(String.valueOf(target)) + sub).toPath();
		try(Stream<Path> walk = Files.walk(from))
		{
			for(Path p : (Iterable<Path>)walk::iterator)
			{
				Path dest = to.resolve(from.relativize(p).toString());
				if(Files.isDirectory(p))
					Files.createDirectories(dest);
				else
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The last name of the path (a trailing separator aside). */
	public static String getObjectName(String path)
	{
		return path == null ? null : new File(path).getName();
	}

	public static String convertToUnixFileName(String path)
	{
		return path == null ? null : path.replace('\\', '/');
	}
}
