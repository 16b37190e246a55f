package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconCatalog {

	protected ImageIcon expandIcon;
	protected ImageIcon collapseIcon;
	protected ImageIcon leafIcon;
	protected ImageIcon openIcon;
	protected ImageIcon closedIcon;
	protected ImageIcon warningIcon;
	protected ImageIcon errorIcon;
	protected static IconCatalog instance;

	private static boolean initialized;
	private static final String[] lookupStrings;

	static {
		// decodes the string table
		String[] strings = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setInitialized(false);
		char segmentLength = '\b';
		int position = -1;
		int key = 76;
		boolean lastPart = false;
		while (encodedLength > 0) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 63;
					break;
				case 1:
					mask = 90;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 67;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((position += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			encoded = "";
			encodedLength = "".length();
			segmentLength = '\u000b';
			position = -1;
			key = 113;
		}
		lookupStrings = strings;
		instance = null;
	}

	public URL loadResource(String name) {
		try {
			String targetName = lookupStrings[3] + name;
			return IconCatalog.class.getResource(targetName);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public static ImageIcon getOpenIcon() {
		return getInstance().openIcon;
	}

	public static ImageIcon getClosedIcon() {
		return getInstance().closedIcon;
	}

	public static ImageIcon getExpandIcon() {
		return getInstance().expandIcon;
	}

	public static ImageIcon getCollapseIcon() {
		return getInstance().collapseIcon;
	}

	public static ImageIcon getLeafIcon() {
		return getInstance().leafIcon;
	}

	public static ImageIcon getWarningIcon() {
		return getInstance().warningIcon;
	}

	public static ImageIcon getErrorIcon() {
		return getInstance().errorIcon;
	}

	protected IconCatalog() {
		try {
			expandIcon = new ImageIcon(loadResource(lookupStrings[2]));
			leafIcon = new ImageIcon(loadResource(lookupStrings[6]));
			collapseIcon = new ImageIcon(loadResource(lookupStrings[0]));
			openIcon = new ImageIcon(loadResource(lookupStrings[1]));
			closedIcon = new ImageIcon(loadResource(lookupStrings[7]));
			warningIcon = new ImageIcon(loadResource(lookupStrings[5]));
			errorIcon = new ImageIcon(loadResource(lookupStrings[4]));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public static IconCatalog getInstance() {
		try {
			if (instance == null)
				instance = new IconCatalog();
			return instance;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public static void setInitialized(boolean initialized) {
		IconCatalog.initialized = initialized;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isUninitialized() {
		return !isInitialized();
	}

}
