/*
 * Turns a colon-separated MAC address into a decimal id string. It strips the colons and splits
 * the result into the first nine hex digits and the last three. The last three digits pick an
 * IdTable entry, and parsed parts of that entry are mixed with the first nine digits. Input that
 * does not leave exactly twelve hex digits throws instead of returning.
 */
package com.cynovio.android.info;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Arrays;

class IdTableParser {

    // The last three hex digits of the MAC select an id table entry whose parts are combined with the rest.
    static @NonNull String deriveDeviceId(@NonNull String mac) {
        char[] oui_nic = removeColons(mac);

        // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". That splits into "AABBCCDDE"
        // and "EFF", and "EFF" gives index 3839. The index is always in the range 0 to 4095.
        char[] oui = Arrays.copyOf(oui_nic, 9);
        char[] nic = Arrays.copyOfRange(oui_nic, 9, 12);

        long _oui = Long.parseLong(new String(oui), 16);
        long _nic = Long.parseLong(new String(nic), 16);

        char[] id_reference = IdTable.entries[(int) _nic].toCharArray();

        // Characters 0–7, 9–12, 14–17 and 19–22 of the entry are each parsed as hex. Characters 8,
        // 13 and 18 are skipped.
        char[] k = Arrays.copyOf(id_reference, 8);
        char[] a = Arrays.copyOfRange(id_reference, 9, 13);
        char[] b = Arrays.copyOfRange(id_reference, 14, 18);
        char[] c = Arrays.copyOfRange(id_reference, 19, 23);

        long kValue = Long.parseLong(new String(k), 16);
        long aValue = Long.parseLong(new String(a), 16);
        long bValue = Long.parseLong(new String(b), 16);
        long cValue = Long.parseLong(new String(c), 16);

        // The result is k*a + b + c + oui, computed in long arithmetic and then printed in
        // decimal.
        return String.valueOf((kValue * aValue) + bValue + cValue + _oui);
    }

    @VisibleForTesting
    static char[] removeColons(@NonNull String mac) {
        return mac.replace(":", "").toCharArray();
    }

}
