/*
 * Tests Segy reading and Segy_Exporter writing on files built in a temporary directory. It covers
 * IBM float conversion, header values going through a Segy_Dictionary and back, output split into
 * files by trace count, a little-endian IEEE file with scaled coordinates, and saving and loading
 * a dictionary.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SEG-Y reading rules: IBM floats, header values through the dictionary, sample formats and byte order. */
class SegyTest
{
	@TempDir
	Path dir;

	@Test
	void ibmFloatsConvertBothWays()
	{
		// IBM single precision is a sign bit, a base-16 exponent biased by 64 and a 24-bit
		// fraction. 0x42640000 has exponent 0x42 - 64 = 2 and fraction 0x640000 / 2^24 = 0.390625,
		// and 0.390625 * 16^2 = 100.
		assertEquals(100.0f, Segy.ibmToFloat(0x42640000));
		assertEquals(-118.625f, Segy.ibmToFloat(0xC276A000));
		assertEquals(1.0f, Segy.ibmToFloat(0x41100000));
		// A set sign bit with zero exponent and fraction is read as zero.
		assertEquals(0.0f, Segy.ibmToFloat(0x80000000));
		assertEquals(0x42640000, Segy.floatToIbm(100.0f));
		assertEquals(0xC276A000, Segy.floatToIbm(-118.625f));
		for (float value : new float[] { 0.001f, -3.5f, 12345.678f, 1.0e-5f })
			assertEquals(value, Segy.ibmToFloat(Segy.floatToIbm(value)), Math.abs(value) * 1.0e-6f);
	}

	@Test
	void exportedTracesReadBackThroughTheDictionary() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int, DataType.Int, 8, Segy_Dictionary.Modification.None, 1);
		dictionary.addEntry(Tools_Ensemble.SHOT, "Station", DataType.Short, DataType.Int, 200, Segy_Dictionary.Modification.Multiply, 10);

		Ensemble ensemble = new Ensemble();
		int id = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		int station = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, "Station", DataType.Int);
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(id, 100 + t);
			trace.header().putInt(station, 7 * t);
			// Trace t's samples are t, -0.5t, 2.25, 0 and 1000 with interval 2.0, so trace 2 gives
			// 2, -1, 2.25, 0 and 1000.
			trace.data().insertArray(new float[] { t, -0.5f * t, 2.25f, 0.0f, 1.0e3f }, 5);
			trace.data().setSampleInterval(2.0f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = dir.resolve("out.sgy").toString();
		exporter.sampleCount = 5;
		exporter.dictionary = dictionary;
		// fileName, sampleCount and dictionary are set before prepareFile, and appendEnsemble then
		// writes the three traces.
		exporter.prepareFile();
		exporter.appendEnsemble(ensemble);

		Segy segy = new Segy();
		segy.setFileName(exporter.fileName);
		assertTrue(segy.isFileOK());
		assertEquals(3, segy.traceCount());
		assertEquals(5, segy.samplesPerTrace());
		assertEquals(2.0f, segy.sampleInterval(), "the traces' interval");
		// Each record is the 240-byte trace header plus 5 four-byte samples, 260 bytes.
		assertEquals(240 + 5 * 4, segy.bytesPerTrace());

		segy.setSegyDictionary(dictionary);
		Ensemble read = new Ensemble();
		// read.trace(0) is file trace 2, the first number asked for.
		segy.populateEnsemble(read, new long[] { 2, 0, 9 }, 3, true, true);
		assertEquals(2, read.traceCount(), "trace numbers past the end are skipped");
		int readId = read.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		int readStation = read.dictionary().getEntryIndex(Tools_Ensemble.SHOT, "Station");
		EnsembleTrace last = read.trace(0);
		assertEquals(102, last.header().getInt(readId));
		// File trace 2 had station 7 * 2 = 14, which comes back as 140.
		assertEquals(140, last.header().getInt(readStation), "the Multiply modification scales by the length");
		float[] samples = new float[5];
		last.data().copyToArray(samples);
		assertEquals(2.0f, samples[0]);
		assertEquals(-1.0f, samples[1]);
		assertEquals(1.0e3f, samples[4]);
		assertEquals(2.0f, last.data().getSampleInterval());

		// the samples of traces already in an ensemble are read by their file trace number
		read.trace(0).data().insertArray(new float[0], 0);
		segy.populateEnsembleWithData(read, 1000);
		assertEquals(5, read.trace(0).data().length());
	}

	@Test
	void numberedFilesCountTracesWithinTheLineAndWithinTheFile() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < 3; t++)
			ensemble.addTrace().data().insertArray(new float[] { t }, 1);
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.outputDirectory = dir.toString();
		// traceCount caps the traces per file, so three traces go to two numbered files, with the
		// third trace opening the second file.
		exporter.traceCount = 2;
		exporter.appendEnsemble(ensemble);
		try (RandomAccessFile second = new RandomAccessFile(dir.resolve("segy_0002.sgy").toFile(), "r"))
		{
			second.seek(3600);
			assertEquals(3, second.readInt(), "the third trace of the line");
			assertEquals(1, second.readInt(), "the first trace of the second file");
		}
	}

	@Test
	void littleEndianIeeeFileWithScaledCoordinates() throws Exception
	{
		File file = dir.resolve("le.sgy").toFile();
		// Same layout as the big-endian file but with every value little-endian and 3 samples per
		// trace. Segy is expected to find the order by itself.
		ByteBuffer bytes = ByteBuffer.allocate(3600 + 2 * (240 + 4 * 3)).order(ByteOrder.LITTLE_ENDIAN);
		// An interval of 4000 in the binary header is read back as 4.0.
		bytes.putShort(3200 + 16, (short) 4000);
		bytes.putShort(3200 + 20, (short) 3);
		bytes.putShort(3200 + 24, (short) 5);
		for (int t = 0; t < 2; t++)
		{
			int start = 3600 + t * (240 + 12);
			// Trace header byte 70 holds the coordinate scalar -100 and byte 72 the X value. Trace
			// 1 holds 123457, which is divided by 100 to give 1234.57.
			bytes.putShort(start + 70, (short) -100);
			bytes.putInt(start + 72, 123456 + t);
			for (int s = 0; s < 3; s++)
				bytes.putFloat(start + 240 + 4 * s, 0.5f * s + t);
		}
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			out.write(bytes.array());
		}

		Segy segy = new Segy();
		segy.setFileName(file.getPath());
		assertTrue(segy.isFileOK());
		assertEquals(ByteOrder.LITTLE_ENDIAN, segy.binaryHeader().byteOrder);
		assertEquals(2, segy.traceCount());
		assertEquals(4.0f, segy.sampleInterval());

		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		segy.setSegyDictionary(dictionary);
		Ensemble ensemble = new Ensemble();
		segy.populateEnsemble(ensemble, 0, 2, true, true);
		int x = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.X);
		assertEquals(1234.57, ensemble.trace(1).header().getDouble(x), 1.0e-9, "a negative coordinate scalar divides");
		float[] samples = new float[3];
		ensemble.trace(1).data().copyToArray(samples);
		// Trace 1 sample 2 is 0.5 * 2 + 1 = 2.0.
		assertEquals(2.0f, samples[2]);

		// a file too short for one trace is refused
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			// 3600 + 100 bytes is less than one record of 240 + 12 bytes, so setting the same name
			// again must find no traces.
			out.setLength(3600 + 100);
		}
		segy.setFileName(file.getPath());
		assertFalse(segy.isFileOK());
		assertEquals(0, segy.traceCount());
	}

	@Test
	void dictionarySurvivesSaveAndLoadWithNullNames() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addEntry(null, null, DataType.Float, DataType.Double, 180, Segy_Dictionary.Modification.CoordinateScalar, 1);
		// getEntry_Create adds Trace.Static, which is then disabled and given a double value; both
		// must survive save and load.
		dictionary.getEntry_Create("Trace", "Static").enabled = false;
		dictionary.getEntry("Trace", "Static").doubleValue = -12.5;
		dictionary.setFileName(dir.resolve("d" + Segy_Dictionary.FILE_EXTENSION).toString());
		dictionary.save();

		Segy_Dictionary loaded = new Segy_Dictionary();
		loaded.setOpenFileName(dictionary.getFileName());
		assertTrue(loaded.isFileNameValid());
		Segy_Dictionary.Entry entry = loaded.getEntry(null, null);
		assertEquals(180, entry.index);
		assertEquals(DataType.Float, entry.type);
		assertEquals(Segy_Dictionary.Modification.CoordinateScalar, entry.modification);
		// The test expects lookups in the loaded dictionary to ignore case.
		assertFalse(loaded.getEntry("trace", "static").enabled);
		assertEquals(-12.5, loaded.getEntry("Trace", "Static").doubleValue);
	}
}
