package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class NumPyExporter {

    protected int columnCount;
    protected ArrayList<float[]> rows = new ArrayList<float[]>();
    protected int startIndex, endIndex;
    protected String basePath;

    public NumPyExporter(String inBasePath) {
        String[] table = getStringTable();
        basePath = inBasePath;
        if (table == null) {
            ExceptionMonitor.setStringTable(new String[5]);
        }
    }

    public void prep(int inStartIndex, int inEndIndex, int numAttributes) {
        try {
            columnCount = 3 + numAttributes;

            startIndex = inStartIndex;
            endIndex = inEndIndex;

            rows.clear();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void add(int index, float x, float y, float[] attributes) {
        String[] table = getStringTable();
        try {
            float[] row = new float[columnCount];

            row[0] = index;
            row[1] = x;
            row[2] = y;

            for (int i = 0; i < attributes.length; i++) {
                row[i + 3] = attributes[i];
                if (table == null)
                    return;
            }

            rows.add(row);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void finish() {
        String[] table = getStringTable();
        try {
            String filename = basePath + "" + startIndex + constants[4] + endIndex +
                    constants[5];

            File f = new File(filename);
            if (f.exists()) {
                boolean deleteFile = f.delete();
                if (!deleteFile)
                    throw new Exception(
                            constants[9] + filename);
            }

            FileOutputStream fos = new FileOutputStream(f);
            FileChannel fc = fos.getChannel();

            String magicValue = constants[3];
            byte[] magic = magicValue.getBytes(StandardCharsets.UTF_8);
            byte majorVer = 1;
            byte minorVer = 0;
            String descrValue = constants[7];
            byte[] descrBytes = descrValue.getBytes(StandardCharsets.UTF_8);
            String headerValue = constants[0];
            byte[] headerBytes = headerValue.getBytes(StandardCharsets.UTF_8);
            String nl = "\n";

            String closingValue = constants[2];
            String shapeValue = constants[6] + rows.size() + "" + columnCount + closingValue;
            byte[] shapeBytes = shapeValue.getBytes(StandardCharsets.UTF_8);

            byte[] closing = nl.getBytes(StandardCharsets.UTF_8);

            // leading 0x93 byte, magic, two version bytes, two length bytes, header text
            int len = 1 + magic.length + 1 + 1 + 2 + descrBytes.length + headerBytes.length + shapeBytes.length + closing.length;
            int spaces = 0;

            if (len % 16 != 0)
                spaces = 16 - (len % 16);

            byte[] spacesBuffer = null;
            if (spaces > 0) {
                spacesBuffer = new byte[spaces];
                for (int i = 0; i < spaces; i++)
                    spacesBuffer[i] = 32;
            }

            short payloadLength = (short) (len + spaces - 10);

            byte[] payloadLenByte = new byte[2];
            payloadLenByte[0] = (byte) payloadLength;
            payloadLenByte[1] = (byte) (payloadLength >> 8);

            int totalBytes = len + spaces + 4 * rows.size() * columnCount;

            ByteBuffer bb = ByteBuffer.allocate(totalBytes);

            bb.order(ByteOrder.LITTLE_ENDIAN);

            bb.put((byte) 0x93);
            bb.put(magic);
            bb.put(majorVer);
            bb.put(minorVer);
            bb.put(payloadLenByte);
            bb.put(descrBytes);
            bb.put(headerBytes);
            bb.put(shapeBytes);
            if (spacesBuffer == null || table != null) {
                if (spacesBuffer != null) {
                    bb.put(spacesBuffer);
                }
                bb.put(closing);
            }

            write:
            {
                for (float[] f0 : rows) {
                    if (table == null)
                        break write;
                    for (int c = 0; c < f0.length; c++) {
                        bb.putFloat(f0[c]);

                        if (Float.isNaN(f0[c])) {
                            System.out.println(constants[8] + f0[0] + constants[1] + (c - 3));
                        }
                    }
                }

                bb.flip();
                fc.write(bb);
            }
            fc.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    private static String[] stringTable;
    private static final String[] constants;
    // Decodes the string table.
    static {
        String[] decoded = new String[10];
        String[] initialTable = new String[2];
        int count = 0;
        setStringTable(initialTable);
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0018';
        int pos = -1;
        outer:
        while (true) {
            if (encodedLength == 0) { constants = decoded; break; }
            int seed = 119;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int xorSeed = seed;
                int k = 0;
                while (true) {
                    if (charCount <= k) {
                        String value = new String(chars).intern();
                        switch (mode) {
                        case 0:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < encodedLength) {
                                chunkLength = encoded.charAt(pos);
                                break;
                            }
                            constants = decoded;
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < encodedLength) {
                                chunkLength = encoded.charAt(pos);
                                continue outer;
                            }
                            encoded = "";
                            encodedLength = "".length();
                            chunkLength = '\u000e';
                            pos = -1;
                            break;
                        }
                        seed = 61;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        nextMode = 0;
                        break;
                    }
                    int key;
                    switch (k % 7) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 40;
                        break;
                    case 3:
                        key = 125;
                        break;
                    case 4:
                        key = 38;
                        break;
                    case 5:
                        key = 91;
                        break;
                    default:
                        key = 51;
                        break;
                    }
                    chars[k] = (char) (chars[k] ^ (xorSeed ^ key));
                    k++;
                }
            }
        }
    }

    public static void setStringTable(String[] stringTableValue) {
        stringTable = stringTableValue;
    }

    public static String[] getStringTable() {
        return stringTable;
    }
}
