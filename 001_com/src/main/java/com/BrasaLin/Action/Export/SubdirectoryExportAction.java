/*
 * Runs a pick export once for each project subdirectory, into a matching subdirectory of
 * outputDirectory. The names come either from a listing of the statics project path or, when
 * non-empty, from the caller's subdirectories list, where each name gets a fixed suffix unless it
 * already ends with one. For each name whose path exists, it strips that suffix, opens a new
 * RefractionSession2 for it, and hands the session to an ExportAction.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession2;

import java.util.ArrayList;

public class SubdirectoryExportAction extends ActionBase {
	
	public String 	outputDirectory;
	public ArrayList<String> subdirectories;
	
	
	public SubdirectoryExportAction() 
	{
		usesParameters = false;
		title = stringTable[2];
		usesParameters = false;
		flags = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor) {

		try 
		{
			String projectPath = SharedApplicationData.staticsProjectPath();

			ArrayList<String> subDirs = Tools_FileSystem.subdirectories(projectPath, false);
			// A non-empty caller list fully replaces the directory listing; a null or empty list
			// keeps the listing.
			if (subdirectories != null && subdirectories.size() > 0) {
				subDirs.clear();
				for (String dir : subdirectories) {
					if (dir.endsWith(stringTable[3]) )
						subDirs.add(dir);
					else
						subDirs.add(dir + stringTable[0]);
				}
			}
			
			for (String dir: subDirs) {
				
				System.out.println(stringTable[1] + dir);
				
				String subdir = projectPath + "" + dir;
				
				// Names whose path is missing are skipped without error.
				if (!Tools_FileSystem.exists_path(subdir))
					continue;

				if (dir.endsWith(stringTable[0]))
				{
					int end_pos = dir.length() - stringTable[0].length();
					dir = dir.substring(0, end_pos);
				}
				
				// A separate session is created for each subdirectory, so the exports do not share
				// session state.
				RefractionSession2 refraction = new RefractionSession2(dir, true);
				
				ExportAction pickExporter = new ExportAction();
				pickExporter.refraction = refraction;
				
				pickExporter.useFilter = false;
				// confirmSubDirectoryExists supplies the per-subdirectory output folder; the
				// result of execute is not checked, so the loop goes on after a failed export.
				pickExporter.outputDirectory =  Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, dir);
				pickExporter.execute(monitor);
			}
			
			return true;

		} catch (Exception e) {
			// An exception stops the remaining subdirectories and the method returns false without
			// setting failed or errorMessage.
			ExceptionMonitor.add(e);
		}
				
		return false;
	}

	private static final String[] stringTable = decodeStrings();

	// Decodes the packed string table; each segment is preceded by its length character
	private static String[] decodeStrings() {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segmentLength = 6;
		int key = 11;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			if (length == 0) return table;
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 29;
						break;
					case 1:
						mask = 40;
						break;
					case 2:
						mask = 19;
						break;
					case 3:
						mask = 10;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 105;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += segmentLength;
			if (pos < length) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				return table;
			}
			packed = "";
			length = packed.length();
			segmentLength = 26;
			key = 120;
			lastPart = true;
			pos = -1;
		}
	}
    
}
