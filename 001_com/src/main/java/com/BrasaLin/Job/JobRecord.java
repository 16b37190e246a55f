package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class JobRecord {
	
	String uuid;				/** Unique identifier for job. */
	String name;				/** Name of job. */
	Date createdTime;			/** Date job record was created. */
	Date startTime;				/** Date job was started. */
	Date endTime;				/** Date job was ended. */
	Date updatedTime;			/** Date record last updated. */
	JobStatus status;			/** Status of job. */
	double progress;			/** Progress of job. */
	boolean complete;			/** True if job complete. */
	Exception error;			/** Any error job may have encountered. */
	String message;				/** Last message. */
	ArrayList<TimeRange> ranges;/** List of time ranges. */

	static int fileMagic = 62321;							/** Magic number for file format. */
	static HashMap<String,String> internPool = new HashMap<String,String>(); /** Map of unique strings. */
	private static boolean initialized = false;				/** True if module is initialized. */
	private static final String[] strings;					/** Decoded string table. */

	// Decode the packed string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		setInitialized(true);
		int chunkLength = 8;
		int position = -1;
		while (length > 0) {
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), 99);
			position += chunkLength;
			if (position >= length) {
				break;
			}
			chunkLength = encoded.charAt(position);
		}
		encoded = "";
		length = encoded.length();
		chunkLength = 4;
		position = -1;
		while (length > 0) {
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), 80);
			position += chunkLength;
			if (position >= length) {
				break;
			}
			chunkLength = encoded.charAt(position);
		}
		strings = decoded;
	}

	/**
	Decode one entry of the string table.
	@param chunk Encoded characters.
	@param key Key for this part of the table.
	@return Decoded, interned string.
	*/
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 111;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 71;
					break;
				default:
					mask = 56;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/**
	Constructor.
	*/
	public JobRecord() {
		boolean wasInitialized = isInitialized();
		status = JobStatus.Created;
		complete = false;
		progress = 0.0;
		uuid = "";
		name = "";
		error = null;
		message = "";
		ranges = new ArrayList<TimeRange>();
		createdTime = new Date();
		startTime = new Date();
		endTime = new Date();
		updatedTime = new Date();
		startTime.setTime(0L);
		startTime.setTime(0L);
		endTime.setTime(0L);
		updatedTime.setTime(0L);
		UUID randomUUID = UUID.randomUUID();
		uuid = randomUUID.toString();
		// Flip the module flag when RefractionSession2 has no current value.
		if (RefractionSession2.getCurrent() == null) {
			setInitialized(!wasInitialized);
		}
	}
	
	/**
	Return a string that represents the JobRecord.
	@return A human readable summary of the record.
	*/
	public String toString() {
		return strings[0];
	}
	
	/**
	Return name of job.
	@return Name of job.
	*/
	public String getName() {
		return name;
	}
	
	/**
	Set name of job.
	@param name Name of job.
	*/
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	Return status of job.
	@return Status of job.
	*/
	public JobStatus getStatus() {
		return status;
	}
	
	/**
	Set status of job.
	@param status Status of job.
	*/
	public void setStatus(JobStatus status) {
		this.status = status;
	}

	/**
	Return error of job.
	@return Error of job.
	*/
	public Exception getError() {
		return error;
	}

	/**
	Set error of job.
	@param error Error of job.
	*/
	public void setError(Exception error) {
		this.error = error;
	}

	/**
	Return message of job.
	@return Message of job.
	*/
	public String getMessage() {
		return message;
	}
	
	/**
	Return list of job time ranges.
	@return List of job time ranges.
	*/
	public ArrayList<TimeRange> getRanges() {
		return ranges;
	}
	
	/**
	Return created date of job.
	@return Created date of job.
	*/
	public Date getCreatedTime() {
		return createdTime;
	}
	
	/**
	Return start date of job.
	@return Start date of job.
	*/
	public Date getStartTime() {
		return startTime;
	}
	
	/**
	Set start date of job.
	@param startTime Start date of job.
	*/
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	/**
	Return end date of job.
	@return End date of job.
	*/
	public Date getEndTime() {
		return endTime;
	}

	/**
	Set end date of job.
	@param endTime End date of job.
	*/
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	/**
	Return date job was last updated.
	@return Date job was last updated.
	*/
	public Date getUpdatedTime() {
		return updatedTime;
	}
	
	/**
	Update job progress.
	@param progress Progress value.
	@param updatedTime Date of update.
	*/
	public void updateProgress(double progress, Date updatedTime) {
		this.progress = progress;
		this.updatedTime = updatedTime;
	}

	/**
	Get job progress.
	@return Progress value.
	*/
	public double getProgress() {
		return progress;
	}
	
	/**
	Save JobRecord to file.
	@param fileName File name.
	@param jobRecord Job record.
	@throws Exception
	*/
	public static void save(String fileName, JobRecord jobRecord) throws Exception {
		boolean notInitialized = isNotInitialized();
		FileOutputStream fileOutputStream = null;
		try {
			// Create byteArrayOutputStream for buffering file output, along with a DataOutputStream to process primitive data types.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

			// Write file magic.
			dataOutputStream.writeInt(fileMagic);

			// Write JobRecord fields.
			dataOutputStream.writeUTF(jobRecord.getUuid());
			dataOutputStream.writeUTF(jobRecord.getName());
			dataOutputStream.writeUTF(jobRecord.getStatusValue().toString());
			dataOutputStream.writeLong(jobRecord.getCreatedTime().getTime());
			dataOutputStream.writeLong(jobRecord.getStartTime().getTime());
			dataOutputStream.writeLong(jobRecord.getEndTime().getTime());
			dataOutputStream.writeLong(jobRecord.getUpdatedTime().getTime());
			dataOutputStream.writeBoolean(jobRecord.isComplete());
			dataOutputStream.writeDouble(jobRecord.getProgress());
			dataOutputStream.writeUTF(jobRecord.getMessage());

			// Write number of time ranges.
			int rangeCount = jobRecord.getRanges().size();
			dataOutputStream.writeInt(rangeCount);

			// Write time ranges.
			int ri0 = 0;
			boolean hasError;
			while (true) {
				if (ri0 < rangeCount) {
					TimeRange tr = jobRecord.getRanges().get(ri0);
					dataOutputStream.writeLong(tr.start);
					dataOutputStream.writeLong(tr.end);
					ri0++;
					if (notInitialized) {
						hasError = false;
						break;
					}
					if (!notInitialized) {
						continue;
					}
					RefractionSession2.process(new int[1]);
				}
				hasError = jobRecord.error != null;
				break;
			}

			// Write flag for error, followed by the serialized error.
			dataOutputStream.writeBoolean(hasError);
			if (hasError) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(jobRecord.error);
				oos.close();
				byte[] yourBytes = bos.toByteArray();
				int buflen = yourBytes.length;
				dataOutputStream.writeInt(buflen);
				dataOutputStream.write(yourBytes);
			}

			// Write magic.
			dataOutputStream.writeInt(fileMagic);

			// Close dataOutputStream.
			dataOutputStream.close();

			// Choose a temporary file name that does not exist yet.
			String tempFileName = fileName + strings[2];
			File file = new File(tempFileName);
			int rn0 = 1;
			while (file.exists()) {
				tempFileName = fileName + strings[1] + Integer.toString(rn0);
				file = new File(tempFileName);
				rn0++;
				if (notInitialized) {
					break;
				}
			}

			// Convert byte array to file.
			byte[] buffer = byteArrayOutputStream.toByteArray();

			// Write output file.
			fileOutputStream = new FileOutputStream(tempFileName);
			fileOutputStream.write(buffer, 0, buffer.length);
			fileOutputStream.close();
			fileOutputStream = null;

			// Copy temp file to actual file.
			Path fromPath = Paths.get(tempFileName);
			Path toPath = Paths.get(fileName);
			CopyOption[] options = new CopyOption[] {StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};
			Files.copy(fromPath, toPath, options);
			file.delete();
			
		} catch (Exception ex) {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	public static void ignore(String first, String second) {

	}
	
	/**
	Intern string.
	@param value String value.
	@return Interned string of value.
	*/
	public static String intern2(String value) {
		String internValue;
		synchronized(internPool) {
			internValue = internPool.get(value);
			if (internValue == null) {
				internPool.put(value, value);
				internValue = value;
			}
		}
		return internValue;
	}
	
	/**
	Load JobRecord from file.
	@param fileName Name of file.
	@return JobRecord, or null if the file is too short or its magic numbers do not match.
	@throws Exception If the file cannot be read or has no valid header.
	*/
	public static JobRecord load(String fileName) throws Exception {
		boolean wasInitialized = isInitialized();
		FileInputStream fileInputStream = null;
		try {
			JobRecord jobRecord = new JobRecord();
			
			// Open file as input stream.
			File file = new File(fileName);
			fileInputStream = new FileInputStream(fileName);
			int buflen = (int) file.length();
			
			// If file has fewer than 48 bytes, then something is off.
			if (buflen < 48) {
				fileInputStream.close();
				return null;
			}
			
			// Allocate space for buffer and read input stream into it.
			byte[] buffer = new byte[buflen];
			if (fileInputStream.read(buffer, 0, buflen) != buflen) {
				fileInputStream.close();
				return null;
			}
			fileInputStream.close();
			fileInputStream = null;
			
			// Create object streams for accessing buffer.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			
			// Read file magic.
			int fileMagic_Standard = dataInputStream.readInt();
			if (fileMagic_Standard != fileMagic) {
				return null;
			}

			// Skip to the end, read 4 bytes, make sure is same as standard magic.
			dataInputStream.reset();
			dataInputStream.skipBytes(buflen - 4);
			int fileMagic_Trailer = dataInputStream.readInt();
			if (fileMagic_Trailer != fileMagic) {
				return null;
			}

			// Reset back to beginning of buffer.
			dataInputStream.reset();

			// Check header magic.
			fileMagic_Standard = dataInputStream.readInt();
			if (fileMagic_Standard != fileMagic) {
				throw new Exception(strings[3] + fileName);
			}

			// Read JobRecord fields.
			jobRecord.uuid = dataInputStream.readUTF();
			jobRecord.name = dataInputStream.readUTF();
			String statusString = dataInputStream.readUTF();
			jobRecord.status = JobStatus.valueOf(statusString);
			long createdTime = dataInputStream.readLong();
			long startTime = dataInputStream.readLong();
			long endTime = dataInputStream.readLong();
			long updatedTime = dataInputStream.readLong();
			jobRecord.createdTime = new Date(createdTime);
			jobRecord.startTime = new Date(startTime);
			jobRecord.endTime = new Date(endTime);
			jobRecord.updatedTime = new Date(updatedTime);
			jobRecord.complete = dataInputStream.readBoolean();
			jobRecord.progress = dataInputStream.readDouble();
			jobRecord.message = dataInputStream.readUTF();

			// Read number of time ranges.
			int rangeCount = dataInputStream.readInt();
			
			// Read time ranges, then the error flag.
			int ri = 0;
			boolean is_error;
			while (true) {
				if (ri < rangeCount) {
					TimeRange tr = new TimeRange(dataInputStream.readLong(), dataInputStream.readLong());
					jobRecord.ranges.add(tr);
					ri++;
					if (!wasInitialized) {
						is_error = true;
						break;
					}
					if (wasInitialized) {
						continue;
					}
				}
				is_error = dataInputStream.readBoolean();
				break;
			}

			// Read serialized error.
			if (is_error) {
				int byteLength = dataInputStream.readInt();
				byte[] yourBytes = new byte[ byteLength ];

				dataInputStream.read(yourBytes, 0, byteLength);
				ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
				ObjectInputStream ois = new ObjectInputStream(bis);
				jobRecord.error = (Exception)ois.readObject();
			}

			// Check trailing magic.
			fileMagic_Standard = dataInputStream.readInt();
			if (fileMagic_Standard != fileMagic) {
				return null;
			}

			return jobRecord;
		} catch (Exception ex) {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	Record message for job.
	@param message Message text.
	@param timestamp Timestamp.
	*/
	public void recordMessage(String message, Date timestamp) {
		new JobEvent(message, timestamp.getTime());
		this.message = message;
	}
	
	/**
	Add time range for job.
	@param start Start time.
	@param end End time.
	*/
	public void addRange(long start, long end) {
		TimeRange timeRange = new TimeRange(start, end);
		ranges.add(timeRange);
	}
	
	/**
	Return UUID for job.
	@return UUID for job.
	*/
	public String getUuid() {
		return uuid;
	}
	
	/**
	Return true if job is complete.
	@return True if job is complete.
	*/
	public boolean isComplete() {
		return complete;
	}
	
	/**
	Set boolean for if job is complete.
	@param complete True if job is complete.
	*/
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	/**
	Return status of job.
	@return Status of job.
	*/
	public JobStatus getStatusValue() {
		return status;
	}
	
	/**
	Set status of job.
	@param status Status of job.
	*/
	public void setStatusValue(JobStatus status) {
		this.status = status;
	}

	/**
	Set module initialized flag.
	@param init Initialization flag.
	*/
	public static void setInitialized(boolean init) {
		initialized = init;
	}
	
	/**
	Return true if module initialized.
	@return True if module initialized.
	*/
	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	Return true if module not initialized.
	@return True if module not initialized.
	*/
	public static boolean isNotInitialized() {
		return isInitialized() != true;
	}

}
