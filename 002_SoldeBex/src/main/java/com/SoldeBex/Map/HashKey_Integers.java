/*
 * Holds a composite map key of one to four ints, where count records how many are in use. setKey
 * fills the leading keys and sets the hash to their sum. equals compares count first and then only
 * the keys in use.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integers {

    protected int key1;
    protected int key2;
    protected int key3;
    protected int key4;
    protected int count = 0;
    /**
     * Field initializers run before the constructor body, and every constructor calls a setKey
     * overload, so these defaults are always replaced.
     */
    protected int hash = -999999;

    public HashKey_Integers(int key1) {
        setKey(key1);
    }

    public HashKey_Integers(int key1, int key2) {
        setKey(key1, key2);
    }

    public HashKey_Integers(int key1, int key2, int key3) {
        setKey(key1, key2, key3);
    }

    public HashKey_Integers(int key1, int key2, int key3, int key4) {
        setKey(key1, key2, key3, key4);
    }

    public int keyCount() {
        return count;
    }

    public int key1() {
        return key1;
    }

    public int key2() {
        return key2;
    }

    public int key3() {
        return key3;
    }

    public int key4() {
        return key4;
    }

    /**
     * Keys beyond the new count keep values from any earlier, longer setKey call. equals ignores
     * them because it reads only the first count keys.
     */
    public void setKey(int key1) {
        this.key1 = key1;
        count = 1;
        hash = key1;
    }

    public void setKey(int key1, int key2) {
        this.key1 = key1;
        this.key2 = key2;
        count = 2;
        hash = key1 + key2;
    }

    public void setKey(int key1, int key2, int key3) {
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        count = 3;
        hash = key1 + key2 + key3;
    }

    public void setKey(int key1, int key2, int key3, int key4) {
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        this.key4 = key4;
        count = 4;
        hash = key1 + key2 + key3 + key4;
    }

    /**
     * Summing lets different keys share a hash; for example, (1,2,3) and (3,2,1) both give 6, and
     * equals tells them apart. Because setKey changes this value, a key must not be reset while it
     * is stored in a hash map.
     */
    @Override
    public int hashCode() {

        return hash;
    }

    @Override
    public boolean equals(Object comparer) {
        try {
            if (comparer == null) {
                return false;
            }
            if (!(comparer instanceof HashKey_Integers)) {
                return false;
            }

            HashKey_Integers test = (HashKey_Integers) comparer;

            // Checking count keeps (5) apart from (5,0), even though both hash to 5.
            if (test.keyCount() != count) {
                return false;
            }

            if (count == 1) {
                return (key1 == test.key1);
            } else if (count == 2) {
                return (key1 == test.key1) && (key2 == test.key2);
            } else if (count == 3) {
                return (key1 == test.key1) && (key2 == test.key2) && (key3 == test.key3);
            } else if (count == 4) {
                return (key1 == test.key1) && (key2 == test.key2) && (key3 == test.key3) && (key4 == test.key4);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

}
