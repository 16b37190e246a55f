/*
 * Provides shared fonts for the application. One set is a group of fixed static fonts built once
 * when the class loads, from family names decoded in the static block. The other is a single
 * lazily created instance that derives fonts from the main application frame's font by adding a
 * size offset. Derived fonts are cached per offset, so repeated calls with the same offset return
 * the same Font object.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

/**
* A suite of generic fonts for use throughout applications
*/
public class FontCatalog {
	public static final Font tinyFont;
	public static final Font monoFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	public static final Font captionFont;
	public static final Font bodyFont;
	public static final Font subtitleFont;
	public static final Font headingFont;
	public static final Font titleFont;
	public static final Font alternateFont;
	
	/**
	 * Derived fonts keyed by size offset; the constructor seeds offset 0 with the frame's own
	 * font.
	 */
	protected HashMap<HashKey_Integer, Font> fontCache = new HashMap<>();
	/**
	 * Reused for every lookup so that a cache hit needs no new key object.
	 */
	protected HashKey_Integer lookupKey = new HashKey_Integer(0);
	protected Font baseFont;
		
	//Decodes the font family names and builds the fonts
	static{
		// Three family names: index 0 for tinyFont, 1 for caption through title, 2 for
		// alternateFont.
		String[] strings = new String[3];
		int idx = 0;
		String encoded = "";
		int length = "".length();
		char shift = '\t';
		int pos = -1;
		while(length > 0){
			pos++;
			// Each chunk's length comes from the character just before it; the initial shift gives
			// the first chunk's length.
			char[] val = encoded.substring(pos, pos + shift).toCharArray();
			for(int j=0; j < val.length; j++){
				int mask;
				switch(j % 7){
				case 0: mask = 78; break;
				case 1: mask = 75; break;
				case 2: mask = 111; break;
				case 3: mask = 91; break;
				case 4: mask = 68; break;
				case 5: mask = 72; break;
				default: mask = 2; break;
				}
				// Each character is XORed with 45 combined with a mask that cycles on the position
				// modulo 7.
				val[j] = (char)(val[j] ^ (45 ^ mask));
			}
			strings[idx++] = new String(val).intern();
			// After a chunk, pos points at the next length character, and the pos++ at the top of
			// the loop steps past it.
			if((pos += shift) < length){
				shift = encoded.charAt(pos);
				continue;
			}
			break;
		}
		// Style 0 is Font.PLAIN, and sizes run from 10 up to 20 points.
		tinyFont = new Font(strings[0], 0, 10);
		captionFont = new Font(strings[1], 0, 10);
		bodyFont = new Font(strings[1], 0, 12);
		subtitleFont = new Font(strings[1], 0, 14);
		headingFont = new Font(strings[1], 0, 16);
		titleFont = new Font(strings[1], 0, 20);
		alternateFont = new Font(strings[2], 0, 10);
		instance = null;
	}
	
	protected FontCatalog(){
		try{
			JFrame parent = SharedApplicationData.singleton().appFrame();
			// If the frame cannot be reached, the exception is logged and baseFont stays null.
			baseFont = parent.getFont();
			fontCache.put( new HashKey_Integer(0), baseFont );
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public static Font scaledFont(int changeInSize){
		try{
			FontCatalog fc = FontCatalog.getInstance();
			return fc.deriveFont(changeInSize);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	protected Font deriveFont(int changeInSize){
		try{
			Font c;
			// Setting lookupKey's value before containsKey makes lookupKey stand for the requested
			// offset.
			lookupKey.value = changeInSize;
			if (fontCache.containsKey(lookupKey) ){
				c = fontCache.get( lookupKey );
			}
			else{
				// The size is the base size plus the offset, with family and style kept; for
				// example, a 12-point base and an offset of 4 give a 16-point font.
				c = new Font(baseFont.getName(), baseFont.getStyle(), baseFont.getSize() + changeInSize);
				// Stores a fresh key, because the shared lookupKey is overwritten on the next
				// call.
				fontCache.put( new HashKey_Integer(changeInSize), c );
			}
			
			return c;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
			
		// Reached only after an exception, and it falls back to the unscaled base font.
		return baseFont;
	}
	
	public static FontCatalog getInstance(){
		try{
			if (instance == null){
				instance = new FontCatalog();
			}
			
			return instance;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	protected static FontCatalog instance;
}
