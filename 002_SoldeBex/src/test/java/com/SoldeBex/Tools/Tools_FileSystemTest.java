/*
 * Runs the file-system helpers in one pass on a JUnit temporary folder, each step using the
 * folders made before it: it makes nested folders, lists files with and without recursion, copies
 * a folder and deletes one.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Tools_FileSystemTest
{
	@TempDir Path dir;

	@Test
	void foldersAreMadeListedCopiedAndDeleted() throws Exception
	{
		String root = dir.toString();
		String a = Tools_FileSystem.confirmSubDirectoryExists(root, "a");
		// The returned path ends in a separator, which is why later lines append names to it
		// directly.
		assertTrue(a.endsWith(File.separator));
		assertTrue(Tools_FileSystem.exists_path(a));
		String inner = Tools_FileSystem.confirmSubDirectoryExists(a, "inner");
		Files.writeString(new File(a + "one.txt").toPath(), "1");
		Files.writeString(new File(inner + "two.txt").toPath(), "2");

		assertEquals(Arrays.asList("one.txt"), Tools_FileSystem.files(a, false, false));
		assertEquals(Arrays.asList("inner" + File.separator + "two.txt", "one.txt"), Tools_FileSystem.files(a, false, true));
		assertEquals(Arrays.asList("inner"), Tools_FileSystem.subdirectories(a, false));

		String b = Tools_FileSystem.confirmSubDirectoryExists(root, "b");
		Tools_FileSystem.copySubdirectory(root, b, "a");
		assertTrue(Tools_FileSystem.exists_file(b + "a" + File.separator + "inner" + File.separator + "two.txt"));

		Tools_FileSystem.deletePathIfExists(a);
		assertFalse(new File(a).exists());
		// After the copy, b/a/one.txt is a file, so asking for a sub-folder under it gives null.
		assertNull(Tools_FileSystem.confirmSubDirectoryExists(b + "a" + File.separator + "one.txt", "x"), "a file can't hold a folder");
	}
}
