/*
 * Packs an ensemble of traces into an in-memory zip archive of NumPy-style array entries and
 * returns its bytes. gatherToNpz allocates the eight static per-trace arrays, then writes the
 * sample matrix first through addTraceDataNumpy, which also fills those arrays from each trace
 * header. It then writes each array as its own entry through the addNumpy overloads. Every entry
 * starts with the same header sequence: a 0x93 byte, text from the string table built in the
 * static initializer, version 1.0, a two-byte little-endian length, space padding and a newline.
 * The element bytes follow, produced through shared ByteBuffers, so the call order matters and one
 * export must finish before another starts.
 */
package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NumPy{

    /**
     * Per-trace header values, one slot per trace. gatherToNpz sizes them to the trace count,
     * addTraceDataNumpy fills them, and gatherToNpz then hands each to addNumpy; this float array
     * holds the value read with getFloat.
     */
    protected static float[] headerFloats;
    /**
     * The seven long arrays take the other header entries in the order addTraceDataNumpy reads
     * them, so each array index is the trace index.
     */
    protected static long[] headerLongs1;
    protected static long[] headerLongs2;
    protected static long[] headerLongs3;
    protected static long[] headerLongs4;
    protected static long[] headerLongs5;
    protected static long[] headerLongs6;
    protected static long[] headerLongs7;

    /**
     * Reused scratch buffers; ByteBuffer.allocate gives big-endian order, so every element is
     * written most significant byte first.
     */
    private static final ByteBuffer longBuffer = ByteBuffer.allocate(Long.BYTES);
    private static final ByteBuffer floatBuffer = ByteBuffer.allocate(Float.BYTES);
    /**
     * Table read by fixed index for the magic text, dtype and shape text, dictionary lookup keys
     * and zip entry names; built once by the static block below.
     */
    private static final String[] strings;

    // Decodes the string table
    static{
        String[] decoded = new String[34];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int key = 69;
        boolean secondSource = false;
        // Walks a source string made of chunks, each preceded by one char that holds the chunk's
        // length; chunkLength starts with the length of the first chunk.
        while(sourceLength > 0){
            // Steps past the length char; starting position at -1 lets the first chunk begin at
            // index 0.
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for(int charIndex = 0; charIndex < chars.length; charIndex++){
                int mask;
                // The mask cycles with period 7 over the chunk position, so the same character
                // decodes differently depending on where it sits in the chunk.
                switch(charIndex % 7){
                    case 0:
                        mask = 62;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                // Each char is XORed with the source's key combined with the position mask; the
                // second source uses a different key.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // After the chunk, position sits on the next length char, which is read before the
            // next pass.
            if(position < sourceLength){
                chunkLength = source.charAt(position);
                continue;
            }
            // Once the second source is used up the loop ends; otherwise it resets position and
            // key and continues with the second source, appending to the same array.
            if(secondSource){
                break;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\n';
            position = -1;
            key = 53;
            secondSource = true;
        }
        strings = decoded;
    }

    /**
     * Writes one float array entry: the header, then the first lenght values of the parameter
     * array, each as 4 big-endian bytes. The parameter shadows the static headerFloats field, so
     * only the passed array is read.
     */
    public static void addNumpy(ZipOutputStream zipOutputStream, float[] headerFloats, int lenght) throws IOException {
        try{
            int MinLength = 16;
            int paddingSize = 0;

            String magic = strings[15];
            byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);

            //Major version
            byte version1 = 0x01;
            //Minor version
            byte version2 = 0x00;

            String descr = strings[10];
            byte[] descrBytes = descr.getBytes(StandardCharsets.UTF_8);

            String wordOrder = strings[16];
            byte[] wordOrderBytes = wordOrder.getBytes(StandardCharsets.UTF_8);

            String dimensions = strings[14] + lenght + "" + 1 + strings[28];
            byte[] dimensionsBytes = dimensions.getBytes(StandardCharsets.UTF_8);

            String newLine = "\n";
            byte[] newLineBytes = newLine.getBytes(StandardCharsets.UTF_8);

            // Counts every byte the header will hold before padding: the 0x93 byte, the magic, 2
            // version bytes, 2 length bytes, the three text parts and the newline.
            int headerSize = 1 + magicBytes.length + 2 + 2 + descrBytes.length + wordOrderBytes.length + dimensionsBytes.length + newLineBytes.length;

            // Pads up to the next multiple of 16. For example, 118 bytes leaves remainder 6, so 10
            // spaces are added for a total of 128; an exact multiple gets no padding.
            if(headerSize % MinLength != 0){
                int remainder = headerSize % MinLength;
                paddingSize = MinLength - remainder;
            }

            byte[] headerSizeBytes = new byte[2];
            // Stores the total less the fixed 10-byte preamble that precedes the header text. In
            // the example, 128 - 10 = 118, written as bytes 0x76 then 0x00, low byte first.
            headerSize = (short) (headerSize + paddingSize - 10);
            headerSizeBytes[0] = (byte) headerSize;
            headerSizeBytes[1] = (byte) (headerSize >> 8);

            zipOutputStream.write((byte) 0x93);
            zipOutputStream.write(magicBytes);
            zipOutputStream.write(version1);
            zipOutputStream.write(version2);
            zipOutputStream.write(headerSizeBytes);
            zipOutputStream.write(descrBytes);
            zipOutputStream.write(wordOrderBytes);
            zipOutputStream.write(dimensionsBytes);

            // Padding goes between the shape text and the newline, so the newline stays the last
            // header byte.
            if(paddingSize > 0){
                byte[] paddingBytes = new byte[paddingSize];
                for(int i = 0; i < paddingSize; i++){
                    paddingBytes[i] = 0x20;
                }
                zipOutputStream.write(paddingBytes);
            }
            zipOutputStream.write(newLineBytes);

            // Element bytes follow the header with no separator; lenght must not exceed the array
            // size.
            for(int k = 0; k < lenght; k++){
                byte[] write = float2ByteArray(headerFloats[k]);
                zipOutputStream.write(write);
            }
        }catch (Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Same layout as the float overload, but with its own dtype and shape strings and 8 big-endian
     * bytes per long.
     */
    public static void addNumpy(ZipOutputStream zipOutputStream, long[] Longs, int lenght) throws IOException {
        try{
            int MinLength = 16;
            int paddingSize = 0;

            String magic = strings[5];
            byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);

            //Major version
            byte version1 = 0x01;
            //Minor version
            byte version2 = 0x00;

            String descr = strings[23];
            byte[] descrBytes = descr.getBytes(StandardCharsets.UTF_8);

            String wordOrder = strings[26];
            byte[] wordOrderBytes = wordOrder.getBytes(StandardCharsets.UTF_8);

            String dimensions = strings[21] + lenght + "" + 1 + strings[9];
            byte[] dimensionsBytes = dimensions.getBytes(StandardCharsets.UTF_8);

            String newLine = "\n";
            byte[] newLineBytes = newLine.getBytes(StandardCharsets.UTF_8);

            int headerSize = 1 + magicBytes.length + 2 + 2 + descrBytes.length + wordOrderBytes.length + dimensionsBytes.length + newLineBytes.length;

            if(headerSize % MinLength != 0){
                int remainder = headerSize % MinLength;
                paddingSize = MinLength - remainder;
            }

            byte[] headerSizeBytes = new byte[2];
            headerSize = (short)(headerSize + paddingSize - 10);
            headerSizeBytes[0] = (byte) headerSize;
            headerSizeBytes[1] = (byte) (headerSize >> 8);

            zipOutputStream.write((byte) 0x93);
            zipOutputStream.write(magicBytes);
            zipOutputStream.write(version1);
            zipOutputStream.write(version2);
            zipOutputStream.write(headerSizeBytes);
            zipOutputStream.write(descrBytes);
            zipOutputStream.write(wordOrderBytes);
            zipOutputStream.write(dimensionsBytes);


            if(paddingSize > 0){
                byte[] paddingBytes = new byte[paddingSize];
                for(int i = 0; i < paddingSize; i++){
                    paddingBytes[i] = 0x20;
                }
                zipOutputStream.write(paddingBytes);
            }
            zipOutputStream.write(newLineBytes);

            for(int k = 0; k < lenght; k++){
                byte[] write = long2ByteArray(Longs[k]);
                zipOutputStream.write(write);
            }
        }catch (Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Writes the sample matrix entry and, while walking the traces, fills the static header
     * arrays, which gatherToNpz must already have sized to at least the trace count.
     */
    public static void addTraceDataNumpy(ZipOutputStream zipOutputStream, Ensemble ensemble) throws Exception {
        try{
            int minLength = 16;
            int paddingSize = 0;

            String magic = strings[5];
            byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);

            //Major version
            byte version1 = 0x01;
            //Minor version
            byte version2 = 0x00;

            String descr = strings[11];
            byte[] descrBytes = descr.getBytes(StandardCharsets.UTF_8);

            String wordOrder = strings[26];
            byte[] wordOrderBytes = wordOrder.getBytes(StandardCharsets.UTF_8);

            String nTracesString = ensemble.traceCount() + "";

            // The row count is the trace count and the column count is the sample count of trace
            // 0, so every trace is expected to have that many samples.
            String dimensions = strings[21] + nTracesString + "" + ensemble.trace(0).data().length() + strings[9];
            byte[] dimensionsBytes = dimensions.getBytes(StandardCharsets.UTF_8);

            String newLine = "\n";
            byte[] newLineBytes = newLine.getBytes(StandardCharsets.UTF_8);

            int headerSize = 1 + magicBytes.length + 2 + 2 + descrBytes.length + wordOrderBytes.length + dimensionsBytes.length + newLineBytes.length;

            if(headerSize % minLength != 0){
                int remainder = headerSize % minLength;
                paddingSize = minLength - remainder;
            }

            byte[] headerSizeBytes = new byte[2];
            headerSize = (short)(headerSize + paddingSize - 10);
            headerSizeBytes[0] = (byte) headerSize;
            headerSizeBytes[1] = (byte) (headerSize >> 8);

            zipOutputStream.write((byte) 0x93);
            zipOutputStream.write(magicBytes);
            zipOutputStream.write(version1);
            zipOutputStream.write(version2);
            zipOutputStream.write(headerSizeBytes);
            zipOutputStream.write(descrBytes);
            zipOutputStream.write(wordOrderBytes);
            zipOutputStream.write(dimensionsBytes);

            if(paddingSize > 0){
                byte[] paddingBytes = new byte[paddingSize];
                for(int i = 0; i < paddingSize; i++){
                    paddingBytes[i] = 0x20;
                }
                zipOutputStream.write(paddingBytes);
            }
            zipOutputStream.write(newLineBytes);

            // Runs before the dictionary lookups, so the offset and azimuth entries read below
            // hold freshly computed values.
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);

            // Resolves each header entry to an index once, outside the trace loop, then reuses
            // that index for every trace.
            int sourceX = ensemble.dictionary().getEntryIndex(strings[25], strings[18]);
            int sourceY = ensemble.dictionary().getEntryIndex(strings[17], strings[1]);
            int receiverX = ensemble.dictionary().getEntryIndex(strings[8], strings[20]);
            int receiverY = ensemble.dictionary().getEntryIndex(strings[31], strings[22]);
            int lineNumber = ensemble.dictionary().getEntryIndex(strings[31], strings[29]);
            int shotPointNumber = ensemble.dictionary().getEntryIndex(strings[4], strings[0]);
            int offset = ensemble.dictionary().getEntryIndex(strings[7], strings[33]);
            int azimuth = ensemble.dictionary().getEntryIndex(strings[7], strings[32]);

            for(int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++){
                EnsembleTrace trace = ensemble.trace(traceIndex);

                // This entry is read as a float and goes to headerFloats; all the other entries
                // are read as longs.
                float sourceXFloat = trace.header().getFloat(sourceX);
                long sourceYLong = trace.header().getLong(sourceY);
                long receiverXLong = trace.header().getLong(receiverX);
                long receiverYLong = trace.header().getLong(receiverY);
                long lineNumberLong = trace.header().getLong(lineNumber);
                long shotPointNumberLong = trace.header().getLong(shotPointNumber);
                long offsetLong = trace.header().getLong(offset);
                long azimuthLong = trace.header().getLong(azimuth);

                headerFloats[traceIndex] = sourceXFloat;
                headerLongs1[traceIndex] = sourceYLong;
                headerLongs2[traceIndex] = receiverXLong;
                headerLongs3[traceIndex] = receiverYLong;
                headerLongs4[traceIndex] = lineNumberLong;
                headerLongs5[traceIndex] = shotPointNumberLong;
                headerLongs6[traceIndex] = offsetLong;
                headerLongs7[traceIndex] = azimuthLong;

                // Samples are written row by row, trace after trace, which matches the
                // rows-by-columns shape written in the header.
                for(int sampleIndex = 0; sampleIndex < trace.data().length(); sampleIndex++){
                    float sample = trace.data().getSample(sampleIndex);

                    byte[] write = float2ByteArray(sample);
                    zipOutputStream.write(write);
                }
            }


        }catch (Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Returns the finished archive bytes, or null after recording the failure with
     * ExceptionMonitor. The trace entry must be written first because it fills the arrays the
     * later entries write.
     */
    public static byte[] gatherToNpz(Ensemble ensemble) {
        try{
            int metaColumns = ensemble.traceCount();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

            // Reallocates the shared arrays on every call, so a concurrent export would overwrite
            // another's values.
            headerFloats = new float[metaColumns];
            headerLongs1 = new long[metaColumns];
            headerLongs2 = new long[metaColumns];
            headerLongs3 = new long[metaColumns];
            headerLongs4 = new long[metaColumns];
            headerLongs5 = new long[metaColumns];
            headerLongs6 = new long[metaColumns];
            headerLongs7 = new long[metaColumns];

            ZipEntry zipEntry = new ZipEntry(strings[19]);
            zipOutputStream.putNextEntry(zipEntry);
            addTraceDataNumpy(zipOutputStream, ensemble);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[24]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerFloats, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[12]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs1, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[30]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs2, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[13]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs3, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[3]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs4, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[6]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs5, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[2]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs6, metaColumns);
            zipOutputStream.closeEntry();

            zipEntry = new ZipEntry(strings[27]);
            zipOutputStream.putNextEntry(zipEntry);
            addNumpy(zipOutputStream, headerLongs7, metaColumns);
            zipOutputStream.closeEntry();

            // finish writes the zip's central directory; without it the returned bytes would not
            // be a complete archive.
            zipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        }catch (Exception e){
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Returns the buffer's backing array itself, the same array on every call, so the caller must
     * write it out before the next conversion.
     */
    public static byte[] float2ByteArray(float value) {
        return floatBuffer.putFloat(0, value).array();
    }

    /**
     * Same reuse rule as float2ByteArray: the 8-byte array is overwritten by the next call.
     */
    public static byte[] long2ByteArray(long value) {
        return longBuffer.putLong(0, value).array();
    }
}
