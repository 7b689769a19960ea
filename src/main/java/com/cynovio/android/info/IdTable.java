package com.cynovio.android.info;

/**
 * The table that the derived id is made from, one entry per value of the MAC address' last three
 * hex digits. Its rows are not in the code, so no id is derived.
 */
class IdTable {
    /**
     * An empty array, so every index into it is out of range.
     */
    static final String[] entries = new String[0];
}
