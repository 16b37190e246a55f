package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/**
This job is for computing.
*/
public class ComputeJob extends AbstractJob {

	/** Decoded string table. */
	private static final String[] strings;

	// Decode the packed string table.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 5;
		int position = -1;
		while (length > 0) {
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), 15);
			position += chunkLength;
			if (position >= length) {
				break;
			}
			chunkLength = encoded.charAt(position);
		}
		encoded = "";
		length = encoded.length();
		chunkLength = 5;
		position = -1;
		while (length > 0) {
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), 24);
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
					mask = 35;
					break;
				case 1:
					mask = 3;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 69;
					break;
				default:
					mask = 48;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/** Save a new job record to a JobManager temp directory and store its path in the job parameters.
	@param job Job.
	*/
	public static void saveJob(ComputeJob job) {
		try {
			String filePath = JobManager.getInstance().createTempDirectory();
			filePath += File.separator + strings[6];
			JobRecord record = new JobRecord();
			JobRecord.save(filePath, record);
			job.getParameters().string_put(strings[3], filePath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	

	/** Put default parameters and return them. */
	@Override
	public ParameterTree getParameters() {
		try {
			parameters.int_put(strings[1], 2000);
			parameters.int_put(strings[5], 1000000);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return parameters;
	}

	@Override
	public String describe() {
		return strings[2];
	}

	/** Run job.
	@throws Exception
	*/
	@Override
	public void execute() throws Exception {
		boolean notInitialized = JobRecord.isNotInitialized();
		try {
			int outer = parameters.int_get(strings[0], 2000);
			int inner = parameters.int_get(strings[4], 1000000);
			double sum = 0.0;
			double sum10 = 0.0;
			for (int o = 1; o <= outer; o++) {
				if (notInitialized) {
					return;
				}
				if (running) {
					return;
				}
				for (int i = 1; i < inner; i++) {
					double d = Math.log(1.0 + o + i);
					double d10 = Math.log10(1.0 + o + i);
					sum += d;
					sum10 += d10;
					while (sum > 1E10) {
						sum /= 10.0;
					}
					while (sum10 > 1E10) {
						sum10 /= 10.0;
					}
				}
			}
		} catch (Exception ex4) {
			throw ex4;
		}
	}

	/** Stop job. */
	@Override
	public void stop() {

	}

}
