/*
 * Holds the contents of a binary delay-time file: header values (magic, time range, interval,
 * valueCount, flag), two record maps keyed by integers, labelled groups and an Ensemble. Each
 * Record reads and writes itself through a RandomAccessFile as a magic int, a type int and a body
 * that depends on the type. On read the number of samples comes from the enclosing file's
 * valueCount, so that value must be set before read is called. Errors go to ExceptionMonitor; read
 * rethrows them but write does not.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DelayTimeFile {
	protected class Group {
		public String label = "";
		public ArrayList<Record> records = new ArrayList<Record>();
	}
	protected class Record {
		public int id;
		public int count;
		public double start;
		public double scale = 1.0;
		/**
		 * Not part of the layout that read or write handles.
		 */
		public float missingValue = -9999.0f;
		public float[] samples;

		public void read(RandomAccessFile fp) throws Exception {
			boolean enabled = DelayTimeModel2.isEnabled();
			try {
				int magic = fp.readInt();
				try {
					// A magic mismatch throws messages[0] before the type is read.
					if(magic != DelayTimeFile.this.magic) throw new Exception(messages[0]);
				} catch(Exception ex) {
					throw ex;
				}
				int type = fp.readInt();
				try {
					// The type 1000 layout is id, count, start and then valueCount floats, with no
					// scale, so scale keeps 1.0. With valueCount 3 a record takes 4+4+4+4+8+12 =
					// 36 bytes.
					if(type == 1000) {
						this.id = fp.readInt();
						this.count = fp.readInt();
						this.start = fp.readDouble();
						this.samples = new float[valueCount];
						for(int i = 0; i < valueCount; i++) {
							this.samples[i] = fp.readFloat();
							// When disabled, read returns after the first sample. The other slots
							// stay 0 and the file pointer stops partway through the record.
							if(!enabled) return;
						}
						if(enabled) return;
					}
				} catch(Exception ex) {
					throw ex;
				}
				try {
					// Type 1001 is the 1000 layout with a scale double after start.
					if(type == 1001) {
						this.id = fp.readInt();
						this.count = fp.readInt();
						this.start = fp.readDouble();
						this.scale = fp.readDouble();
						this.samples = new float[valueCount];
						for(int i = 0; i < valueCount; i++) {
							this.samples[i] = fp.readFloat();
							if(!enabled) return;
						}
						if(enabled) return;
					}
				} catch(Exception ex) {
					throw ex;
				}
				try {
					if(type == 1002) {
						this.id = fp.readInt();
						this.count = fp.readInt();
						this.start = fp.readDouble();
						this.scale = fp.readDouble();
						// Type 1002 has the same header as 1001, but its samples are read as one
						// block into the shared buffer and then taken out with absolute getFloat
						// at offset 4*i.
						ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 4 * valueCount);
						fp.read(buffer.array(), 0, 4 * valueCount);
						this.samples = new float[valueCount];
						for(int i = 0; i < valueCount; i++) {
							this.samples[i] = buffer.getFloat(4 * i);
							if(!enabled) return;
						}
						if(enabled) return;
					}
				} catch(Exception ex) {
					throw ex;
				}
				try {
					// Any type other than 1000, 1001 or 1002 reaches this line and throws
					// messages[1].
					throw new Exception(messages[1]);
				} catch(Exception ex) {
					throw ex;
				}
			}
			catch(Exception ex) {
				// Every failure, including a bad magic or type, is recorded here and then passed
				// on to the caller.
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

		public void write(RandomAccessFile file) {
			boolean enabled = DelayTimeModel2.isEnabled();
			try {
				file.writeInt(magic);
				// The type is fixed at 1002, so only the third branch writes. The sample count
				// comes from samples.length, not valueCount, so samples must not be null.
				int type = 1002;
				file.writeInt(type);
				try {
					if(type == 1000) {
						file.writeInt(this.id);
						file.writeInt(this.count);
						file.writeDouble(this.start);
						for(int i = 0; i < this.samples.length; i++) {
							file.writeFloat(this.samples[i]);
							if(!enabled) return;
						}
					}
				} catch(Exception ex) {
					throw ex;
				}
				try {
					if(type == 1001) {
						file.writeInt(this.id);
						file.writeInt(this.count);
						file.writeDouble(this.start);
						file.writeDouble(this.scale);
						for(int i = 0; i < this.samples.length; i++) {
							file.writeFloat(this.samples[i]);
							if(!enabled) return;
						}
					}
				} catch(Exception ex) {
					throw ex;
				}
				try {
					if(type == 1002) {
						file.writeInt(this.id);
						file.writeInt(this.count);
						file.writeDouble(this.start);
						file.writeDouble(this.scale);
						ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 4 * this.samples.length);
						for(int i = 0; i < this.samples.length; i++) {
							buffer.putFloat(4 * i, this.samples[i]);
							// When disabled, write returns before the block is written. Magic,
							// type and header are then in the file without their samples.
							if(!enabled) return;
						}
						file.write(buffer.array(), 0, 4 * this.samples.length);
					}
				} catch(Exception ex) {
					throw ex;
				}
			}
			catch(Exception ex) {
				// The error is recorded but not rethrown, so a caller cannot tell that the write
				// failed.
				ExceptionMonitor.add(ex);
			}
		}

		private static final String[] messages;

		// decodes the string table
		static {
			String[] decoded = new String[2];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			// Works like the column table's loop, but with one block and a fixed value of 43
			// combined with the seven-position key.
			char chunkLength = '\u0010';
			int pos = -1;
			while(true) {
				if(dataLength == 0) break;
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for(int i = 0; i < chars.length; i++) {
					int key;
					switch(i % 7) {
						case 0: key = 88; break;
						case 1: key = 58; break;
						case 2: key = 47; break;
						case 3: key = 12; break;
						case 4: key = 33; break;
						case 5: key = 17; break;
						default: key = 10; break;
					}
					chars[i] = (char) (chars[i] ^ (43 ^ key));
				}
				decoded[count++] = new String(chars).intern();
				if((pos += chunkLength) >= dataLength) break;
				chunkLength = data.charAt(pos);
			}
			messages = decoded;
		}
	}

	/**
	 * Written at the start of every record and compared with the value read back at the start of
	 * every record.
	 */
	protected int magic = 2770071;
	protected double startTime;
	protected double endTime;
	protected double interval;
	/**
	 * The number of samples each Record.read expects, whatever the record's count field holds.
	 */
	protected int valueCount;
	protected int flag;

	protected HashMap_Integers<Record> primaryRecords = new HashMap_Integers<Record>();
	protected HashMap_Integers<Record> secondaryRecords = new HashMap_Integers<Record>();

	protected float[] values = new float[10];
	protected ArrayList<Group> groups = new ArrayList<Group>();
	protected Ensemble ensemble = new Ensemble();
}
