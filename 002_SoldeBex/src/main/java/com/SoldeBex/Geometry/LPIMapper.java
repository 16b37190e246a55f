package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper {

    protected Column_Int ids;
    protected Column_Int firstKeys;
    protected Column_Int secondKeys;
    protected Column_Int thirdKeys;
    protected int entryCount;
    protected HashMap_Integers<Integer> map;
    public boolean firstKeyEnabled = true;
    public boolean thirdKeyEnabled = true;

    private static final String[] STRINGS;

    // Decodes the class's string table when the class is loaded.
    static {
        String[] table = new String[15];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\n';
        int position = -1;
        int key = 107;
        boolean secondPart = false;
        while (length > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
            } else if (!secondPart) {
                data = "";
                length = data.length();
                chunkLength = '\u000e';
                position = -1;
                key = 34;
                secondPart = true;
            } else {
                break;
            }
        }
        STRINGS = table;
    }

    public int count() {
        return entryCount;
    }

    public LPIMapper() {
        entryCount = 0;
        map = new HashMap_Integers<>();
        try {
            ids = new Column_Int(STRINGS[9]);
            firstKeys = new Column_Int(STRINGS[4]);
            secondKeys = new Column_Int(STRINGS[3]);
            thirdKeys = new Column_Int(STRINGS[7]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void prepEnsembleID(Ensemble ensemble, String dictionaryName) {

        try {

            int idItem = ensemble.dictionary().addEntry(STRINGS[14], dictionaryName + STRINGS[8], DataType.Int);
            int nameItem = ensemble.dictionary().addEntry(dictionaryName, dictionaryName + STRINGS[9], DataType.Int);

            int firstKeyIndex = -9999;
            if (ensemble.dictionary().containsEntry(dictionaryName, STRINGS[11])) {
                firstKeyIndex = ensemble.dictionary().getEntryIndex(dictionaryName, STRINGS[6]);
            }
            int secondKeyIndex = -9999;
            if (ensemble.dictionary().containsEntry(dictionaryName, STRINGS[10])) {
                secondKeyIndex = ensemble.dictionary().getEntryIndex(dictionaryName, STRINGS[0]);
            }
            int thirdKeyIndex = -9999;
            if (ensemble.dictionary().containsEntry(dictionaryName, STRINGS[12])) {
                thirdKeyIndex = ensemble.dictionary().getEntryIndex(dictionaryName, STRINGS[2]);
            }

            for (int t = 0; t < ensemble.traceCount(); ++t) {
                Column_Abstract traceReader = ensemble.trace(t).header();

                int firstKey = -9999;
                if (firstKeyIndex >= 0) {
                    firstKey = traceReader.getInt(firstKeyIndex);
                }

                int secondKey = -9999;
                if (secondKeyIndex >= 0) {
                    secondKey = traceReader.getInt(secondKeyIndex);
                }

                int thirdKey = -9999;
                if (thirdKeyIndex >= 0) {
                    thirdKey = traceReader.getInt(thirdKeyIndex);
                }

                int ID = getID(firstKey, secondKey, thirdKey);

                traceReader.putInt(idItem, ID);
                traceReader.putInt(nameItem, ID);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public void read(String fileName) {
        try {

            RandomAccessFile reader = new RandomAccessFile(fileName, STRINGS[5]);

            int version = 0;
            version = reader.readInt();

            if (version == 1000) {
                entryCount = reader.readInt();
                firstKeyEnabled = reader.readBoolean();
                thirdKeyEnabled = reader.readBoolean();
                ids.read(reader);
                firstKeys.read(reader);
                secondKeys.read(reader);
                thirdKeys.read(reader);
            }

            reader.close();

            for (int i = 0; i < entryCount; ++i) {
                int id = ids.getInt(i);
                int firstKey = firstKeys.getInt(i);
                int secondKey = secondKeys.getInt(i);
                int thirdKey = thirdKeys.getInt(i);
                map.put(new Integer(id), firstKey, secondKey, thirdKey);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void save(String fileName) {
        try {

            RandomAccessFile writer = new RandomAccessFile(fileName, STRINGS[1]);

            int version = 1000;
            writer.writeInt(version);

            if (version == 1000) {
                writer.writeInt(entryCount);
                writer.writeBoolean(firstKeyEnabled);
                writer.writeBoolean(thirdKeyEnabled);
                ids.save(writer);
                firstKeys.save(writer);
                secondKeys.save(writer);
                thirdKeys.save(writer);
            }

            writer.close();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public int getID(int firstKey, int secondKey, int thirdKey) throws Exception {

        try {
            if (!firstKeyEnabled) {
                firstKey = -9999;
            }
            if (!thirdKeyEnabled) {
                thirdKey = -9999;
            }
            return (int) map.get(firstKey, secondKey, thirdKey);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void add(int ID, int firstKey, int secondKey, int thirdKey) throws Exception {

        try {
            if (!firstKeyEnabled) {
                firstKey = -9999;
            }
            if (!thirdKeyEnabled) {
                thirdKey = -9999;
            }

            if (map.containsKey(firstKey, secondKey, thirdKey)) {
                throw new Exception(STRINGS[13]);
            }

            ids.putInt(entryCount, ID);
            firstKeys.putInt(entryCount, firstKey);
            secondKeys.putInt(entryCount, secondKey);
            thirdKeys.putInt(entryCount, thirdKey);
            ++entryCount;
            map.put(new Integer(ID), firstKey, secondKey, thirdKey);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }

    }
}
