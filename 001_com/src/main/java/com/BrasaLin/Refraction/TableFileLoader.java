/*
 * Loads per-id double values from fixed-column text files into the session's receiver and shot
 * tables. loadValuesIntoTable maps the table's key column to row numbers and appends a new double
 * column set to -9999.0. It then matches each file line's id against that map, writes the parsed
 * value into the matching row and saves the table through the session's table saver. Rows with no
 * matching line keep -9999.0, and lines whose id is not in the table are ignored.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class TableFileLoader {
	/**
	 * loadValuesIntoTable catches its own exceptions, so a failure loading the receiver table does
	 * not stop the shot table from loading.
	 */
	public static void loadReceiverAndShotTables() {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			String filename = strings[0];
			loadValuesIntoTable(filename, model.receiverTable());
			filename = strings[3];
			loadValuesIntoTable(filename, model.shotTable());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public static void loadValuesIntoTable(String filename, Table_Abstract table) {
		try {
			RefractionSession2 model = RefractionSession2.getInstance();
			HashMap_Integer index = new HashMap_Integer();
			int keyIndex = table.column_indexOfColumn(strings[4]);
			for (int i=0; i<table.row_count(); i++) {
				int value = table.getInt(i, keyIndex);
				// When a key repeats, a message is printed and the later row replaces the earlier
				// one in the map.
				if (index.containsKey(value))
					System.out.println(strings[2] + value);
				index.put(value, i);
			}
			int outputColumnIndex = table.column_append(strings[1], DataType.Double);
			for (int i=0; i<table.row_count(); i++) {
				table.putDouble(i, outputColumnIndex, -9999.0);
			}
			BufferedReader buffer = new BufferedReader(new FileReader(filename));
			String line = buffer.readLine();
			while (line != null) {
				if (line.startsWith("")) {
					// The id comes from characters 12 to 19 and the value from characters 25 to
					// 34. A shorter line, or an id field padded with spaces (which
					// Integer.parseInt rejects), throws; the catch then stops reading and the save
					// is skipped.
					String sid_string = line.substring(12, 20);
					String value_string = line.substring(25, 35);
					int sid_value = Integer.parseInt(sid_string);
					double double_value = Double.parseDouble(value_string);
					if (index.containsKey(sid_value)) {
						int rowIndex = index.get(sid_value);
						table.putDouble(rowIndex, outputColumnIndex, double_value);
					}
				}
				line = buffer.readLine();
			}
			// The save runs only after every line has been read.
			model.getTableSaver().save(table, strings[5]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	private static String[] strings = new String[6];
	// Decodes the class's string table: each part holds length-prefixed segments.
	static {
		String[] decrypted = new String[6];
		int decryptedIndex = 0;
		String encrypted = "";
		int encryptedLength = encrypted.length();
		int length = 61;
		int key = 102;
		boolean secondPart = false;
		int i = -1;
		while (!encrypted.isEmpty()) {
			i++;
			char[] chars = encrypted.substring(i, i + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0: mask = 68; break;
					case 1: mask = 122; break;
					case 2: mask = 90; break;
					case 3: mask = 54; break;
					case 4: mask = 104; break;
					case 5: mask = 34; break;
					default: mask = 114; break;
				}
				chars[k] ^= key ^ mask;
			}
			decrypted[decryptedIndex++] = new String(chars).intern();
			if ((i += length) < encryptedLength) {
				length = encrypted.charAt(i);
				continue;
			}
			if (secondPart) break;
			secondPart = true;
			encrypted = "";
			encryptedLength = encrypted.length();
			length = 11;
			key = 85;
			i = -1;
		}
		strings = decrypted;
	}
}
