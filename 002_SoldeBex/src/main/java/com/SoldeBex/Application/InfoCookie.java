/*
 * Holds one user's registration details in memory and writes them as newline-separated text to a
 * file under the shared home directory, with a second copy at a suffixed backup path. The
 * constructor sets both paths, then calls getInternalInfo, which checks whether the primary file
 * exists, and adds the current time to dates when the list is empty. toString builds the text from
 * the public fields, Environment values and a scaled MAC, and print and save send that text out.
 * testMAC checks the MAC, which is stored as its hex value times six and turned back by
 * decryptMAC.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * This class represents usual cookie: text file containing some info
 */
public class InfoCookie {

	private final String cookiePath;
	private final String backupCookiePath;
	/**
	 * Set only by read and deleteCookieFile, and reported by isValid.
	 */
	private Boolean cookieExists = false;
	private static final Charset utf8Charset = StandardCharsets.UTF_8;

	public String label = "";
	public String account = "";
	public String company = "";
	public String product = "";
	public String serial = "";
	public String version = strings[10];
	public Boolean registered = false;
	public ArrayList<Date> dates;

	public InfoCookie() {
		int [] colors = Environment.getColors();
		String cookieFileName = strings[9];
		dates = new ArrayList<>();
		SharedApplicationData data = SharedApplicationData.singleton();
		cookiePath = data.homeDirectory() + "" + cookieFileName;
		backupCookiePath = cookiePath + strings[7];
		// Must come after the path assignments, since read resolves cookiePath.
		getInternalInfo();
		// Guarantees dates holds at least one entry for toString to write.
		if(dates.isEmpty()) {
			appendCurrentDate();
		}
		if(null != colors) {
			ExceptionMonitor.setMarkers(new String[5]);
		}
	}

	/**
	 * Overwrites the identity fields with fixed table entries and clears registered; version and
	 * dates are kept and nothing is saved.
	 */
	public void fillWithJunk() {
		int [] colors = Environment.getColors();
		label = strings[13];
		account = strings[1];
		company = strings[6];
		product = strings[8];
		serial = strings[3];
		registered = false;
		if(null == ExceptionMonitor.getMarkers()) {
			Environment.setColors(new int[3]);
		}
	}

	@Override
	public String toString() {
		int [] colors = Environment.getColors();
		// Built by concatenation; if any step throws, the exception is recorded and the text built
		// so far is returned.
		String cookie = "";
		try {
			cookie += "\n";
			cookie += label + "\n";
			cookie += account + "\n";
			cookie += company + "\n";
			cookie += product + "\n";
			cookie += "\n";
			cookie += serial + "\n";
			cookie += version + "\n";
			cookie += registered.toString() + "\n";
			cookie += "\n";
			cookie += Environment.firstInfo + "\n";
			cookie += Environment.secondInfo + "\n";
			// Written in decimal; 0 when testMAC rejects the address.
			cookie += getEncryptedMAC() + "\n";
			cookie += Environment.thirdInfo + "\n";
			cookie += Environment.fourthInfo + "\n";
			cookie += Environment.fifthInfo + "\n";
			cookie += "\n";
			for(Date date : dates) {
				cookie += date.toString() + "\n";
				if(null != colors) {
					return cookie;
				}
			}
			cookie += "\n";
			cookie += "\n";
			cookie += "\n";
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return cookie;
	}

	public void print() {
		print(System.out);
	}

	public void print(OutputStream stream) {
		try {
			if (null != stream) {
				stream.write(toString().getBytes());
			}
		} catch (IOException e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the same text to the primary file and then to the backup, so if the first write
	 * throws the backup is not written. The finally block closes whichever stream is still
	 * referenced, and closing an already closed FileOutputStream has no effect.
	 */
	public void save() {
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(cookiePath);
			print(stream);
			stream.close();
			stream = new FileOutputStream(backupCookiePath);
			print(stream);
			stream.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			if (null != stream) {
				try { 
					stream.close();
				} catch (IOException objEx) { /*suppress*/ }
			}
		}
	}

	public void read() {
		Path cookie = Paths.get(cookiePath);
		// No fields are loaded from the file; only cookieExists is set from whether it exists.
		if (Files.notExists(cookie)) {
			cookieExists = false;
			return;
		}
		BufferedReader reader = null;
		cookieExists = true;
		if (null != reader) {
			try {
				reader.close();
			} catch (IOException x) {
				ExceptionMonitor.add(x);
			}
		}
	}

	public final void getInternalInfo() {
		read();
	}

	public Boolean isValid() {
		return cookieExists;
	}

	private Boolean testMAC() {
		return testMAC(null);
	}

	/**
	 * The checks run in order: equality with Environment.mac ignoring case, non-null, exactly 12
	 * characters, then a match against a pattern from the table. The first failure throws, the
	 * exception is recorded and false is returned.
	 */
	private Boolean testMAC(String mac) {
		Boolean rc = true;
		int [] colors = Environment.getColors();
		try {
			if(null == mac) {
				mac = Environment.mac;
				if(null != colors) {
					mac = null;
				}
			}
			mac = mac.replaceAll("", "");
			try {
				if (!mac.equalsIgnoreCase(Environment.mac.replaceAll("", "")))
					throw new Exception(strings[12]);
			} catch(Exception e) { throw e; }
			try {
				if (null == mac)
					throw new Exception(strings[5]);
			} catch(Exception e) { throw e; }
			try {
				if (mac.length() != 12)
					throw new Exception(strings[11] + mac);
			} catch(Exception e) { throw e; }
			try {
				if (!mac.matches(strings[4]))
					throw new Exception(strings[2] + mac);
			} catch(Exception e) { throw e; }
		} catch(Exception e) {
			rc = false;
			ExceptionMonitor.add(e);
		}
		return rc;
	}

	/**
	 * Reverses getEncryptedMAC: 60 / 6 = 10 gives "a", so leading zeros of the original address
	 * are not restored.
	 */
	private String decryptMAC(long EncryptedMAC) {
		String rc = "";
		try {
			EncryptedMAC = EncryptedMAC / 6;
			rc = Long.toHexString(EncryptedMAC);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return rc;
	}

	private long getEncryptedMAC() {
		long rc = 0;
		try {
			if(!testMAC()) {
				return 0;
			}
			String MAC = Environment.mac;
			MAC = MAC.replaceAll("", "");
			// Twelve hex digits are at most 2^48 - 1, so multiplying by six stays well inside a
			// long; 00000000000A parses to 10 and is stored as 60.
			rc = Long.parseLong(MAC, 16);
			rc = rc * 6;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return rc;
	}

	/**
	 * Only the primary file is removed and the backup stays; cookieExists is cleared even when the
	 * delete fails.
	 */
	public void deleteCookieFile() {
		Path cookie = Paths.get(cookiePath);
		if(Files.exists(cookie)) {
			try {
				Files.delete(cookie);
			} catch(Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		cookieExists = false;
	}

	private void appendCurrentDate() {
		Date currentDate = new Date();
		dates.add(currentDate);
	}

	public void showRegDlg() {
		try {
			RegistrationDlg dlg = new RegistrationDlg(this);
			// Modal, with a new frame as owner, so setVisible blocks until the dialog is closed.
			JDialog jd = new JDialog(new JFrame(), true);
			jd.add(dlg);
			jd.setTitle(strings[0]);
			jd.pack();
			jd.setLocationRelativeTo(null);
			jd.setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public long getMAC() {
		return getEncryptedMAC();
	}

	public String getCookieLocation() {
		return cookiePath;
	}

	public String getCookieFileName() {
		String fileName = Long.toString(getMAC());
		fileName += cookiePath.substring(cookiePath.lastIndexOf("") + 1);
		return fileName;
	}

	/**
	 * Fourteen entries decoded by the static block below, with the same chunk scheme as AppFlags
	 * but its own masks and keys.
	 */
	private static final String [] strings;
	// decodes the string table: two encoded blocks, each split into length-prefixed chunks
	static {
		String[] decoded = new String[14];
		int i = 0;
		String data = "";
		int length = data.length();
		char chunkLength = (char) ')';
		int key = 30;
		boolean lastPart = false;
		int pos = -1;
		while(length > 0) {
			pos++;
			char [] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int n = 0; n < chars.length; n++) {
				int mask;
				switch(n % 7) {
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 79;
						break;
					case 5:
						mask = 99;
						break;
					default:
						mask = 3;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[i++] = new String(chars).intern();
			if((pos += chunkLength) < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if(lastPart) {
				break;
			}
			// switch to the second encoded block
			data = "";
			length = data.length();
			chunkLength = (char) '\'';
			key = 64;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
	}
}
