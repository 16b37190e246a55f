/*
 * Maps int keys to int values through a java.util.HashMap keyed by HashKey_Integer. Lookups reuse
 * one mutable key instance by setting its value, while put stores a fresh key object. The reused
 * instance therefore never sits inside the map and can change freely.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Integer {

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /**
     * Shared lookup key. Each method overwrites its value before use, so its contents matter only
     * within one call.
     */
    protected HashKey_Integer key;
    protected HashMap<HashKey_Integer, Integer> map;

    public HashMap_Integer() {
        key = new HashKey_Integer(0);
        map = new HashMap<HashKey_Integer, Integer>();
    }

    public boolean containsKey(int key0) {
        try {
            key.value = key0;
            return map.containsKey(key);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    public void remove(int key0) {
        try {
            key.value = key0;
            if (map.containsKey(key)) {
                map.remove(key);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Unlike containsKey, a missing key is an error here. The exception message is errorPrefix
     * followed by the key; it is logged and then rethrown to the caller.
     */
    public int get(int key0) throws Exception {
        try {
            key.value = key0;
            if (!map.containsKey(key)) {
                throw new Exception(errorPrefix + key0);
            }
            return (int) map.get(key);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void put(int key0, int value) {
        try {
            // Removing first matters because java.util.HashMap.put keeps the old key object when
            // it replaces a value. This way the newly built key is the one stored.
            remove(key0);
            map.put(new HashKey_Integer(key0), new Integer(value));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Set once by the static initializer below and used only at the start of get's missing-key
     * message.
     */
    private static final String errorPrefix;

    // Decodes the error message prefix when the class is loaded.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; ++i) {

            int shiftValue;

            switch (i % 7) {
                case 0:
                    shiftValue = 104;
                    break;
                case 1:
                    shiftValue = 44;
                    break;
                case 2:
                    shiftValue = 97;
                    break;
                case 3:
                    shiftValue = 44;
                    break;
                case 4:
                    shiftValue = 19;
                    break;
                case 5:
                    shiftValue = 50;
                    break;
                default:
                    shiftValue = 60;
                    break;
            }

            chars[i] = (char) (chars[i] ^ (51 ^ shiftValue));
        }

        errorPrefix = new String(chars).intern();
    }

}
