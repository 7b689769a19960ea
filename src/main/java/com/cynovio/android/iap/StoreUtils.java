package com.cynovio.android.iap;

/**
 * Store price helpers.
 */
public class StoreUtils {

    /**
     * A store price in micros (millionths of the currency unit) as an amount: 1990000 gives 1.99.
     */
    public static float microsToAmount(long micros) {
        // A float keeps about seven significant digits, so amounts above roughly 100000 lose their
        // cents.
        return micros / 1000000f;
    }
}
