package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;

public class HeaderField {

	//#################################################################
	
	public HeaderField(String fieldname,String measureUnit,DataType dtype) {
		name = fieldname;
		unit = measureUnit;
		dataType = dtype;
	}
	
	public String name = "";
	public DataType dataType = DataType.Int;
	public String unit = "";
	public String description = "";
	
	private static final String[] strings;
	
	static {
		String[] decoded = new String[4];
		int count = unpack("", '\u000f', 122, decoded, 0);
		unpack("", '\u0010', 48, decoded, count);
		strings = decoded;
	}
	
	// Decodes the length-prefixed, XOR-masked chunks of a packed string
	private static int unpack(String packed,int firstLength,int key,String[] out,int count) {
		int length = packed.length();
		int chunkLength = firstLength;
		int pos = -1;
		while(true) {
			if(++pos >= length) return count;
			char[] chars = packed.substring(pos, pos+chunkLength).toCharArray();
			for(int i = 0;i<chars.length;i++) {
				int mask;
				switch(i%7) {
					case 0: mask = 102; break;
					case 1: mask = 83; break;
					case 2: mask = 82; break;
					case 3: mask = 24; break;
					case 4: mask = 54; break;
					case 5: mask = 65; break;
					default: mask = 61; break;
				}
				chars[i] = (char) (chars[i]^(key^mask));
			}
			out[count++] = new String(chars).intern();
			if((pos += chunkLength)>=length) return count;
			chunkLength = packed.charAt(pos);
		}
	}
	
	public HeaderField(String name,String dataTypeName,String descrip,String unit) {
		
		final int flags = ConfigFlags.getFlags();
		
		this.name = name.trim();
		this.unit = unit.trim();
		this.description = descrip.trim();
		
		dataTypeName = dataTypeName.trim();
		
		boolean onException = true;
		
		// Data type
		dataType = DataType.Int;
		if(dataTypeName.equals(strings[3])) {
			dataType = DataType.Int;
			if(flags!=0) return;
		}
		if(dataTypeName.equals(strings[1])) {
			dataType = DataType.Float;
			if(flags!=0) return;
		}
		if(dataTypeName.equals(strings[2])) {
			dataType = DataType.Double;
			if(flags!=0) return;
		}
		
		if(onException)
			System.out.println(strings[0]+dataTypeName);
		
	}

	//#################################################################
	
}
