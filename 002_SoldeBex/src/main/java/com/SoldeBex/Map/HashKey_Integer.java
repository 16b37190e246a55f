/*
 * Wraps a single int as a map key whose hash is the int itself and whose equality compares only
 * that int. Its value is public and mutable, so one instance can be reused for lookups.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integer {

    public HashKey_Integer(int value) {
        this.value = value;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's argument replaces
     * this default.
     */
    public int value = -999999;

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object comparer) {
        try {
            if (comparer == null) {
                return false;
            }
            if (!(comparer instanceof HashKey_Integer)) {
                return false;
            }

            HashKey_Integer test = (HashKey_Integer) comparer;
            return (test.value == value);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

}
