/*
 * Builds one shared table of twenty column descriptors, created on first use. Each descriptor has
 * a tag, header, units and description, made by appending the column index to a prefix string from
 * the static names table. The static block fills names in up to two passes and copies some of its
 * entries into the public key constants. The static getters such as getName call getInstance and
 * then the matching instance accessor, so the first call to any of them builds the table. An index
 * outside 0 to 19 throws ArrayIndexOutOfBoundsException.
 */
package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeColumns2 {

	/**
	 * Holder for four strings. It is a non-static inner class, so it needs an enclosing instance,
	 * and only the constructor creates it.
	 */
	protected class Column {
		String header;
		String units;
		String description;
		String tag;
	}

	protected static DelayTimeColumns2 instance;
	/**
	 * Always has length 20, but only columns[0] is filled when the model is disabled at
	 * construction.
	 */
	public Column[] columns;

	private static final String[] names;
	public static final String nameKey;
	public static final String unitKey;
	public static final String tagKey;
	public static final String keyFirst;
	public static final String keySecond;
	public static final String keyThird;
	public static final String keyFourth;
	public static final String keyFifth;
	public static final String keySixth;
	public static final String keySeventh;
	public static final String keyEighth;

	// decodes the string table, which is stored in two blocks with different seeds
	static {
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Sets the length of the first chunk. Each later chunk's length is the character that
		// comes just before that chunk in data.
		char chunkLength = '\u0017';
		int pos = -1;
		int seed = 30;
		boolean secondPart = false;
		while(true) {
			if(dataLength == 0) break;
			// Moves past the length character. On the first pass it moves from -1 to 0.
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int key;
				// The key repeats every seven positions within the chunk and is combined with the
				// seed of the current block.
				switch(i % 7) {
					case 0: key = 63; break;
					case 1: key = 67; break;
					case 2: key = 15; break;
					case 3: key = 50; break;
					case 4: key = 108; break;
					case 5: key = 38; break;
					default: key = 56; break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			// After moving past the chunk, the character at pos gives the next chunk's length if
			// data remains.
			if((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// Once the second block is used up the loop ends. Otherwise the loop switches to the
			// second block with its own first length and seed. Results keep going into the same
			// decoded array, so their indices follow on from the first block's entries.
			if(secondPart) break;
			data = "";
			dataLength = "".length();
			chunkLength = '\f';
			pos = -1;
			seed = 37;
			secondPart = true;
		}
		names = decoded;
		// The key constants take fixed slots. Slots 1, 5, 12 and 14 are used instead as the
		// prefixes in the constructor.
		unitKey = names[7];
		tagKey = names[11];
		keySecond = names[2];
		keyThird = names[4];
		nameKey = names[13];
		keyFourth = names[8];
		keySeventh = names[9];
		keyFirst = names[0];
		keySixth = names[6];
		keyFifth = names[3];
		keyEighth = names[10];
	}

	protected DelayTimeColumns2() {
		boolean enabled = DelayTimeModel2.isEnabled();
	   	columns = new Column[20];
	   	for(int i = 0; i < columns.length; i++) {
	   		columns[i] = new Column();
	   		columns[i].tag = names[12] + Integer.toString(i);
	   		columns[i].header = names[1] + Integer.toString(i);
	   		columns[i].units = names[5] + Integer.toString(i);
	   		columns[i].description = names[14] + Integer.toString(i);
	   		// When disabled, the loop stops after column 0. The other nineteen entries stay null,
	   		// so the accessors throw NullPointerException for any index from 1 up.
	   		if(!enabled) break;
	   	}
   	}

	/**
	 * Creates the instance on the first call and reuses it after that. If the constructor throws,
	 * the trace is printed and null is returned, and then the static getters throw
	 * NullPointerException.
	 */
	public static DelayTimeColumns2 getInstance() {
		try {
			if(instance == null) {
		   		instance = new DelayTimeColumns2();
			}
			return instance;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String nameAt(int index) {
		return columns[index].header;
	}

	public static String getName(int index) {
		return getInstance().nameAt(index);
	}

	public String unitAt(int index) {
		return columns[index].units;
	}

	public static String getUnit(int index) {
		return getInstance().unitAt(index);
	}

	public String descriptionAt(int index) {
		return columns[index].description;
	}

	public static String getDescription(int index) {
		return getInstance().descriptionAt(index);
	}

	public String tagAt(int index) {
		return columns[index].tag;
	}

	public static String getTag(int index) {
		return getInstance().tagAt(index);
	}

}
