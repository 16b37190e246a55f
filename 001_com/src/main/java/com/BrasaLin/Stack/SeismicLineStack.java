package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Seismic.SeismicProfile;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.AxisOrientation;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.Painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Stack of SeismicLine objects.
 */

public class SeismicLineStack implements Painter {

	static private final String[] strings;

	// decode the string table
	static {
		String[] decoded = new String[7];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = ')';
		int pos = -1;
		outer: while (true) {
			if (sourceLength == 0) { strings = decoded; break outer; }
			int seed = 58;
			pos++;
			String chunk = source.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int n = chars.length;
				int currentSeed = seed;
				int k = 0;
				while (true) {
					if (n <= k) {
						String value = new String(chars).intern();
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0007';
								pos = -1;
								break;
						}
						seed = 126;
						pos++;
						chunk = source.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (k % 7) {
						case 0:
							mask = 48;
							break;
						case 1:
							mask = 76;
							break;
						case 2:
							mask = 42;
							break;
						case 3:
							mask = 120;
							break;
						case 4:
							mask = 21;
							break;
						case 5:
							mask = 26;
							break;
						default:
							mask = 42;
							break;
					}
					chars[k] = (char) (chars[k] ^ (currentSeed ^ mask));
					k++;
				}
			}
		}
	}

	protected String path;
	// ArrayList of SeismicLine objects. Potentially unlimited size.
	protected ArrayList<SeismicProfile> entries;
	// Redraw necessary?
	protected boolean visible;

	/**
	 * Constructor.
	 * @param path full Path to folder of stack
	 */
	public SeismicLineStack(String path) {
		try {
			entries = new ArrayList<SeismicProfile>();
			visible = true;
			this.path = path;
			reload();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Get number of entries.
	 * <br>Input
	 * <br>None.
	 * <br>Output
	 * <br>Number of entries.
	 */
	public int getCount() {
		return entries.size();
	}

	/**
	 * Get one entry.
	 * <br>Input
	 * <br>Entry number.
	 * <br>Output
	 * <br>SeismicLine.
	 */
	public SeismicProfile getEntry(int i) {
		try {
			return entries.get(i);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * get labels
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getLabels() {
		try {
			ArrayList<String> array = new ArrayList<String>();
			for (SeismicProfile profile : entries) {
				array.add(profile.getObjectName());
			}
			return array;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Get a list of names.
	 * <br>Input
	 * <br>None.
	 * <br>Output
	 * <br>ArrayList of names.
	 */
	public ArrayList<String> getNames() {
		try {
			ArrayList<String> array = new ArrayList<String>();
			for (SeismicProfile profile : entries) {
				array.add(profile.getBasePath());
			}
			return array;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Find free file name, starting with 10000.
	 * <br>Input
	 * <br>None.
	 * <br>Output
	 * <br>Index 10000 or higher.
	 */
	public int findFreeIndex() {
		try {
			int value = 10000;
			String name = strings[5] + Integer.toString(value);
			String path = this.path + "" + name;
			while (Tools_FileSystem.exists_path(path)) {
				value += 10000;
				name = strings[5] + Integer.toString(value);
				path = this.path + "" + name;
			}
			return value;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 10000;
	}

	/**
	 * Find free file name, numbered 1000 or higher.
	 * <br>Input
	 * <br>None.
	 * <br>Output
	 * <br>String res.
	 */
	public String findFreeName() {
		try {
			int value = 1000;
			String name = strings[6] + Integer.toString(value);
			String path = this.path + "" + name;
			while (Tools_FileSystem.exists_path(path)) {
				value = value + 1;
				name = strings[5] + Integer.toString(value);
				path = this.path + "" + name;
			}
			return name;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Validate name of new item.
	 * @param name
	 * @return true if valid
	 */
	public boolean validateName(String name) {
		try {
			if (name == null) {
				JOptionPane.showMessageDialog(null, strings[3], "", 0);
				return false;
			} else if (name.length() < 3) {
				JOptionPane.showMessageDialog(null, strings[4], "", 0);
				return false;
			} else if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				JOptionPane.showMessageDialog(null, strings[0], "", 0);
				return false;
			} else if (Tools_Strings.startsWithNumber(name)) {
				JOptionPane.showMessageDialog(null, strings[2], "", 0);
				return false;
			}
			String path = this.path + "" + name;
			if (Tools_FileSystem.exists_path(path)) {
				JOptionPane.showMessageDialog(null, strings[1], "", 0);
				return false;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
		return true;
	}

	/**
	 * Get full path.
	 * <br>Input
	 * <br>None.
	 * <br>Output
	 * <br>Path.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Find nearest SeismicLine.
	 * <br>Input
	 * <br>Coordinates.
	 * <br>Output
	 * <br>SeismicLine.
	 */
	public SeismicProfile findNearest(double x, double y) {
		try {
			SeismicProfile res = null;
			double dist = 1.0e50;
			for (SeismicProfile profile : entries) {
				double distA = profile.distanceToNearest(x, y);
				if (distA < dist) {
					res = profile;
					dist = distA;
				}
			}
			return res;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Find SeismicLine by name.
	 * <br>Input
	 * <br>Name.
	 * <br>Output
	 * <br>SeismicLine.
	 */
	public SeismicProfile findByShortName(String fName) {
		try {
			String name = path + "" + fName;
			return findByName(name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Find SeismicLine by name.
	 * <br>Input
	 * <br>Name.
	 * <br>Output
	 * <br>SeismicLine.
	 */
	public SeismicProfile findByName(String name) {
		try {
			visible = true;
			for (SeismicProfile profile : entries) {
				if (profile.getBasePath().equalsIgnoreCase(name)) {
					return profile;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Reload all files.
	 */
	public void reload() {
		try {
			visible = true;
			entries.clear();
			ArrayList<String> array = Tools_FileSystem.subdirectories(path, true);
			for (String name : array) {
				try {
					SeismicProfile item = new SeismicProfile(name);
					entries.add(item);
				} catch (Exception e) {
					// skip folders that cannot be loaded as a profile
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////
	// Painter
	////////////////////////

	/**
	 * Layer is visible.
	 * @param i index of layer group (0, 1, ..., n-1)
	 * @return true if layer group is visible
	 */
	@Override
	public boolean isVisible(int i) {
		return visible;
	}

	/**
	 * Get the layer that this group belongs to.
	 * @param i index of layer group (0, 1, ..., n-1)
	 * @return layer number (0, 1, ..., n-1)
	 */
	@Override
	public int getLayer(int i) {
		return 0;
	}

	/**
	 * Draw all objects.
	 * @param data holds the data that is drawn
	 * @param i index of layer group (0, 1, ..., n-1)
	 */
	@Override
	public void draw(DataSeries data, int i) {
		try {
			if (data.layer != 0) return;
			AxisOrientation as = data.orientation;
			Graphics2D g2 = data.graphics;
			double kx = as.scaleX();
			double sx = as.offsetX();
			double ky = as.scaleY();
			double sy = as.offsetY();
			for (SeismicProfile profile : entries) {
				g2.setColor(Color.BLACK);
				g2.setStroke(StrokeStyles.mediumStroke);
				int isx = (int)(kx * profile.getStartX() + sx);
				int isy = (int)(ky * profile.getStartY() + sy);
				int iex = (int)(kx * profile.getEndX() + sx);
				int iey = (int)(ky * profile.getEndY() + sy);
				g2.drawLine(isx, isy, iex, iey);
			}
			visible = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Apply the axis ranges that have been set.
	 * @param rx x-range
	 * @param ry y-range
	 * @param i index of layer group (0, 1, ..., n-1)
	 */
	@Override
	public void applyRanges(Range_Double rx, Range_Double ry, int i) {
	}

	/**
	 * Apply the axis range that has been set for the z axis.
	 * @param rz z-range
	 * @param i index of layer group (0, 1, ..., n-1)
	 */
	@Override
	public void applyRange(Range_Double rz, int i) {
	}

	/**
	 * Do preliminary calculations for this layer.
	 * @param data holds the data that is drawn
	 */
	@Override
	public void prepare(DataSeries data) {
	}
}
