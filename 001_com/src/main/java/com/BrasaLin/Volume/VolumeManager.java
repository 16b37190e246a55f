/*
 * Keeps one shared volume project: its name and path, a data folder and a database folder under
 * that path, a database connection, a polygon area filter saved to a file, and an action manager.
 * Callers get it through getInstance, then either open an existing path or create a new one under
 * the shared project path; both end in initialize, which fills the folder fields and the
 * connection. VolumeData builds each data set's path from getDataDirectory, which stays null until
 * open or create has run.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionSession2;
import com.BrasaLin.Windows.Action.ProgressDialog;
import com.BrasaLin.Windows.Java2D.Paintables.AreaFilter;

import java.awt.Color;

public class VolumeManager {
	public String label;
	protected String volumeName = null;
	protected String volumePath;
	protected String dataDirectory;
	protected String databaseDirectory;

	// geometry
	protected DatabaseConnection database;

	// paintables
	protected AreaFilter paintable = new AreaFilter();
	protected String paintableFile = "";

	// ActionManager
	protected ActionManager actionManager = new ActionManager();

	/**
	 * Set only by getInstance on first use and never cleared.
	 */
	protected static VolumeManager instance;

	public DatabaseConnection getDatabase() {
		return database;
	}

	public AreaFilter getPaintable() {
		return paintable;
	}

	public void notifyPolygonModified() {
		try {
			paintable.save(paintableFile);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, paintable);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected VolumeManager() {
		try {

			// Black at alpha 128 of 255, so the polygon fill is drawn half transparent.
			paintable.fillColor = new Color(0, 0, 0, 128);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static VolumeManager getInstance() {
		try {

			if (instance == null)
				instance = new VolumeManager();

			return instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	public void attachActionHandler() {
		try {
			new ProgressDialog(actionManager);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Replaces any queued actions with this single action, then builds a new progress dialog on
	 * the manager.
	 */
	public void setAction(ActionBase action) {
		try {
			actionManager.clear();
			actionManager.add(action);

			attachActionHandler();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getVolumePath() {
		return volumePath;
	}

	public String getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * Needs volumePath already set. It fails if that path does not exist, but creates either
	 * subfolder when missing. Errors are recorded and rethrown, so open and create fail as well.
	 */
	protected void initialize() throws Exception {
		String cString[] = VolumeData.getStrings();

		try {
			if (!Tools_FileSystem.exists_path(volumePath))
				throw new Exception(strings[2]);

			// file system folder
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[1]);
			databaseDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[4]);

			// geometry database
			String dbFileName = databaseDirectory + "" + strings[0];
			database = JdbcTools.openDefaultDatabase(false, dbFileName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		if (cString == null)
			RefractionSession2.setFlags(new int[2]);
	}

	public void open(String volumeName, String volumePath) throws Exception {
		try {
			this.volumeName = volumeName;
			this.volumePath = volumePath;

			initialize();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void create(String volumeName) throws Exception {
		try {
			// Because volumeName is set before initialize runs, any earlier open or create, even a
			// failed one, makes this throw.
			if (this.volumeName != null)
				throw new Exception(strings[3]);

			// ok to proceed
			this.volumeName = volumeName;
			volumePath = SharedApplicationData.singleton().volumeProjectPath() + "" + this.volumeName;
			initialize();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	private static final int[] STRING_MASK = { 105, 112, 88, 64, 126, 123, 97 };

	private static final String[] strings;

	static {
		// Two batches fill these slots; the second call starts writing at the index the first one
		// returned.
		String[] decoded = new String[5];
		int count = decodeStrings("", '\n', 70, decoded, 0);
		decodeStrings("", '\u0010', 28, decoded, count);
		strings = decoded;
	}

	// each entry is a length character followed by that many masked characters
	private static int decodeStrings(String packed, char firstLength, int key, String[] out, int count) {
		int length = packed.length();
		char entryLength = firstLength;
		int pos = -1;
		while (true) {
			if (++pos >= length) return count;
			// With firstLength 10, characters 0 to 9 form the first entry and character 10 gives
			// the next entry's length.
			char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// Each character is XORed with key XOR STRING_MASK[n % 7], so the mask repeats
				// every seven characters.
				chars[n] = (char) (chars[n] ^ (key ^ STRING_MASK[n % 7]));
			}
			out[count++] = new String(chars).intern();
			if ((pos += entryLength) >= length)
				return count;
			entryLength = packed.charAt(pos);
		}
	}
}
