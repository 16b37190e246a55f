/*
 * Saves a JobRecord to a file with JobRecord.save and reads it back with JobRecord.load, checking
 * that each field set before saving returns unchanged. A file that is too short, or whose last
 * byte has been overwritten, is expected to load as null rather than as a record or an exception.
 */
package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JobRecordTest
{
    @Test
    public void aSavedRecordReadsBackWithAllItsRanges(@TempDir Path dir) throws Exception
    {
        JobRecord record = new JobRecord();
        record.setName("stack");
        record.setStatus(JobStatus.FinishedHalted);
        record.addRange(1, 2);
        record.addRange(3, 4);
        record.addRange(5, 6);
        // The message is stamped at 7 and the progress at 9. The loaded updated time is expected
        // to be 9, the time given to updateProgress.
        record.recordMessage("halted", new Date(7));
        record.updateProgress(0.5, new Date(9));
        record.setComplete(true);
        String path = dir.resolve("r").toString();
        JobRecord.save(path, record);

        JobRecord loaded = JobRecord.load(path);
        assertEquals(record.getUuid(), loaded.getUuid());
        assertEquals("stack", loaded.getName());
        assertEquals(JobStatus.FinishedHalted, loaded.getStatus());
        assertEquals("halted", loaded.getMessage());
        assertEquals(0.5, loaded.getProgress());
        assertEquals(9, loaded.getUpdatedTime().getTime());
        assertEquals(true, loaded.isComplete());
        // All three ranges come back in the order they were added, so the third reads 5 to 6.
        assertEquals(3, loaded.getRanges().size());
        assertEquals(5, loaded.getRanges().get(2).start);
        assertEquals(6, loaded.getRanges().get(2).end);
        // No error was set, so none is expected after loading.
        assertNull(loaded.getError());
    }

    @Test
    public void aShortOrDamagedFileIsNoRecord(@TempDir Path dir) throws Exception
    {
        // Twenty zero bytes are expected to load as null rather than throw.
        Path shortFile = Files.write(dir.resolve("short"), new byte[20]);
        assertNull(JobRecord.load(shortFile.toString()));

        String path = dir.resolve("damaged").toString();
        JobRecord.save(path, new JobRecord());
        try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
        {
            // The last byte of a properly saved record is overwritten with 0. The load below is
            // expected to detect the change.
            file.seek(file.length() - 1);
            file.write(0);
        }
        assertNull(JobRecord.load(path));
    }
}
