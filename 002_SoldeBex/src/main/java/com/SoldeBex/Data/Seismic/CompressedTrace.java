package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class CompressedTrace {
	
	public int inline, xline;
	public long offset;
	public float minValue, maxValue;
	public int groupCount = 0, groupSize = 0;
	public float[] scales;
	public byte[] packedData;
	
	public CompressedTrace(int inInline, int inXline, long inOffset, float inMinVal, float inMaxVal, int inGroupCount, int inGroupSize, float[] reconstructedTraceData) {
	    String abort = SparseCmpGatherManager.getAbortReason();
		try{
			inline = inInline;
			xline = inXline;
			offset = inOffset;
			minValue = inMinVal;
			maxValue = inMaxVal;
			groupCount = inGroupCount;
			groupSize = inGroupSize;
			
			scales = new float[groupCount];
			packedData = new byte[groupCount * groupSize];
			
			int i, j, k;
			for(i = 0; i < groupCount; i ++){
				float maxAbsVal = 1.0e-25f;
				int idx0 = i * groupSize;
				if(abort != null) return;
				for(j = 0; j < groupSize; j ++){
					k = j + idx0;
					if(k < reconstructedTraceData.length)
						maxAbsVal = Math.max(maxAbsVal, Math.abs(reconstructedTraceData[k]));
					if(abort != null) return;
				}
				float scale = 125.0f / maxAbsVal;
				for(j = 0; j < groupSize; j ++){
					k = j + idx0;
					packedData[k] = 0;
					if(abort != null) return;
					if(k < reconstructedTraceData.length)
						packedData[k] = (byte) (scale * reconstructedTraceData[k]);
				}
				scales[i] = scale;
				if(abort != null) return;
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public CompressedTrace(RandomAccessFile raf) throws Exception {
		try{
			read(raf);
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void getData(float[] reconstructedTraceData) throws Exception {
	    String abort = SparseCmpGatherManager.getAbortReason();
		try{
			int i, j;
			boolean aborted = false;
			for(i = 0; i < groupCount; i ++){
				float invScale = 1.0f / scales[i];
				if(abort != null){
					aborted = true;
					break;
				}
				for(j = 0; j < groupSize; j ++){
					int k = j + i * groupSize;
					if(k < reconstructedTraceData.length)
						reconstructedTraceData[k] = invScale * packedData[k];
					if(abort != null) break;
				}
			}
			for(i = aborted ? 0 : packedData.length; i < reconstructedTraceData.length; i ++){
				reconstructedTraceData[i] = 0;
				if(abort != null) return;
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void read(RandomAccessFile raf) throws Exception {
	    String abort = SparseCmpGatherManager.getAbortReason();
		try{
			int format = raf.readInt();
						
			if(format != 0x605f){
				throw new Exception(constants[1]); 
			}
			
			int version = raf.readInt();
			
			if(version == 1001){
				inline = raf.readInt();
				xline = raf.readInt();
				offset = raf.readLong();
				int inGroupCount = raf.readInt();
				int inGroupSize = raf.readInt();
				minValue = raf.readFloat();
				maxValue = raf.readFloat();
				checkGroupDimensions(raf, inGroupCount, inGroupSize);
				if(scales == null || groupCount != inGroupCount){
					packedData = null;
					groupCount = inGroupCount;
					scales = new float[groupCount];
				}
				if(packedData == null || inGroupSize != groupSize){
					groupSize = inGroupSize;
					packedData = new byte[groupCount * groupSize];
				}
				
				int i;
				for(i = 0; i < groupCount; i ++){
					scales[i] = raf.readFloat();
					if(abort != null) throw new Exception(constants[0]);
				}
				raf.read(packedData, 0, packedData.length);
				if(abort != null) throw new Exception(constants[0]);
			}else if(version == 1000){
				inline = raf.readInt();
				xline = raf.readInt();
				offset = raf.readInt();
				int inGroupCount = raf.readInt();
				int inGroupSize = raf.readInt();
				minValue = raf.readFloat();
				maxValue = raf.readFloat();
				checkGroupDimensions(raf, inGroupCount, inGroupSize);
				if(scales == null || groupCount != inGroupCount){
					packedData = null;
					groupCount = inGroupCount;
					scales = new float[groupCount];
				}
				if(packedData == null || inGroupSize != groupSize){
					groupSize = inGroupSize;
					packedData = new byte[groupCount * groupSize];
				}
				int i;
				for(i = 0; i < groupCount; i ++){
					scales[i] = raf.readFloat();
					if(abort != null) throw new Exception(constants[0]);
				}
				raf.read(packedData, 0, packedData.length);
				if(abort != null) throw new Exception(constants[0]);
			}else{
				throw new Exception(constants[0]);				
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	private static void checkGroupDimensions(RandomAccessFile raf, int count, int size) throws Exception {
		long packedBytes = (long) count * size;
		long remaining = raf.length() - raf.getFilePointer();
		if(count < 0 || size < 0 || packedBytes > Integer.MAX_VALUE
				|| 4L * count + packedBytes > remaining){
			throw new Exception("Invalid trace group dimensions: " + count + " x " + size);
		}
	}
	
	public void write(RandomAccessFile raf) throws Exception {
        String abort = SparseCmpGatherManager.getAbortReason();
		try{
			int format = 0x000060;
			int version = 0x0003e9;
			format = (format << 8) + 0x5f;
			raf.writeInt(format);
			raf.writeInt(version);
			if(version == 1001){
				raf.writeInt(inline);
				raf.writeInt(xline);
				raf.writeLong(offset);
				raf.writeInt(groupCount);
				raf.writeInt(groupSize);
				raf.writeFloat(minValue);
				raf.writeFloat(maxValue);
				
				int i;
				for(i = 0; i < groupCount; i ++){
					raf.writeFloat(scales[i]);
					if(abort != null) return;
				}
				raf.write(packedData, 0, packedData.length);
			}
			
		}catch(Exception e){
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	private static String[] constants = new String[2];
	// Decodes the string table.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		outer:
		while (!encoded.isEmpty()) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int charCount = chars.length;
			int k = 0;
			while (true) {
				if (charCount <= k) {
					decoded[count++] = new String(chars).intern();
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						break;
					}
					constants = decoded;
					break outer;
				}
				int key;
				switch (k % 7) {
				case 0:
					key = 65;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 121;
					break;
				case 4:
					key = 63;
					break;
				case 5:
					key = 37;
					break;
				default:
					key = 57;
					break;
				}
				chars[k] = (char) (chars[k] ^ (31 ^ key));
				k++;
			}
		}
	}
}
