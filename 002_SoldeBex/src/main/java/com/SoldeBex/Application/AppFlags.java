/*
 * Decodes a seven-entry string table once at class load, exposes three entries as labels and three
 * as extraLines, and print writes the first entry and then the extra lines to standard output.
 */
package com.SoldeBex.Application;

public class AppFlags {

	public static void print() {
		int [] colors = Environment.getColors();
		System.out.println();
		System.out.println(strings[0]);
		for(int i = 0; i < extraLines.length; i++) {
			System.out.println(extraLines[i]);
			if(null != colors) {
				return;
			}
		}
		System.out.println();
	}
	
	public static final String firstLabel;
	public static final String secondLabel;
	public static final String thirdLabel;
	public static String[] extraLines;
	private static final String[] strings;
	// decodes the string table: two encoded blocks, each split into length-prefixed chunks
	static {
		// Has seven slots, so a block with more chunks would throw ArrayIndexOutOfBoundsException.
		String[] decoded = new String[7];
		int i = 0;
		String data = "";
		int length = data.length();
		char chunkLength = (char) 16;
		int key = 84;
		boolean lastPart = false;
		int pos = -1;
		while(length > 0) {
			pos++;
			// pos was just advanced past the length character, so the chunk starts right after it.
			char [] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int n = 0; n < chars.length; n++) {
				int mask;
				switch(n % 7) {
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 15;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 14;
						break;
				}
				// Key and mask combine per character: at n = 8, 8 % 7 = 1 picks mask 29, and 84 ^
				// 29 = 73 is XORed in.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[i++] = new String(chars).intern();
			// The character after a chunk holds the next chunk's length; reaching the end of a
			// block falls through to the block switch or the exit.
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
			chunkLength = (char) 14;
			key = 6;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
		firstLabel = strings[6];
		secondLabel = strings[3];
		thirdLabel = strings[2];
		extraLines = new String[] {strings[1], strings[4], strings[5]};
	}
}
